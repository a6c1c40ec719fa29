/*
 * Package-private ApiListener implementation with an empty body and no members.
 */
package com.evveza.adreader.storage;

import com.evveza.adreader.service.api.base.ApiListener;

class AdResponseListener implements ApiListener {
}
