/*
 * Singleton that posts BI data to a caller-given URL through ApiEngine.
 */
package com.evveza.adreader.service.api;

import android.content.Context;

import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;

import java.util.Map;

public class BiApi {

    private static volatile BiApi mApi;

    private BiApi() {
    }

    public static BiApi instance() {
        if (mApi == null) {
            synchronized (BiApi.class) {
                if (mApi == null) {
                    mApi = new BiApi();
                }
            }
        }
        return mApi;
    }

    public void biPostAsync(Context context, String url, Map<String, String> params, final ApiListener listener) {
        // The URL is used as given. The final flag is false here, where the other API classes pass
        // true.
        ApiEngine.postFormASync(context, url, params, listener, null, false);
    }

}
