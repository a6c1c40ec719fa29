/*
 * CachedAd subtype built with a native flag; destroy only delegates to its parent.
 */
package com.evveza.adreader.ad.sdk;

import com.evveza.adreader.ad.base.CachedAd;

public class FeedAdVariant extends CachedAd {

    public FeedAdVariant(boolean isNative) {
        super(isNative);
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
