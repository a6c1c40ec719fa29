/*
 * Implements ApiListener with empty failure and response callbacks, so whatever it receives is
 * discarded.
 */
package com.evveza.adreader.activity;

import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;

class EmptyApiListener implements ApiListener {
    EmptyApiListener(ReadActivity activity) {
    }

    @Override
    public void onFailure(int code, String msg) {

    }

    @Override
    public void onResponse(ApiResponse response) {

    }
}
