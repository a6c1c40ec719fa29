/*
 * Holds a loaded Kuaishou splash ad with its AdContent so it can be kept as a CachedAd, with the
 * fromCache flag passed to the base class.
 */
package com.evveza.adreader.ad.kuaishou;

import com.kwad.sdk.api.KsSplashScreenAd;
import com.evveza.adreader.ad.base.CachedAd;
import com.evveza.adreader.bean.ad.AdContent;

public class KuaishouSplashAdState extends CachedAd {
    /**
     * The SDK splash ad object; it stays null when the one-argument constructor is used.
     */
    public KsSplashScreenAd splashAd;

    public KuaishouSplashAdState(boolean fromCache) {
        super(fromCache);
    }

    /**
     * Sets the inherited content field and the splash ad; fromCache goes to the base class.
     */
    public KuaishouSplashAdState(boolean fromCache, AdContent content, KsSplashScreenAd splashView) {
        super(fromCache);
        this.content = content;
        this.splashAd = splashView;
    }

    @Override
    public void destroy() {

    }
}
