/*
 * Callback for a finished ad load that receives the resulting AdContent, on top of the AdCallback
 * contract.
 */
package com.evveza.adreader.ad.cache;

import com.evveza.adreader.bean.ad.AdContent;

public interface AdLoadListener extends AdCallback {
    void onLoaded(AdContent adContent);
}
