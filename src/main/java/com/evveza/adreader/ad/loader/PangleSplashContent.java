/*
 * Cache entry that pairs an AdContent with its loaded splash ad. The cache flag goes to the base
 * class, and destroy adds nothing to the base cleanup.
 */
package com.evveza.adreader.ad.loader;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.evveza.adreader.ad.base.CachedAd;
import com.evveza.adreader.bean.ad.AdContent;

public class PangleSplashContent extends CachedAd {

    public TTSplashAd splashAd = null;

    public PangleSplashContent(boolean cacheAd) {
        super(cacheAd);
    }

    public PangleSplashContent(boolean cacheAd, AdContent content, TTSplashAd splashAd) {
        super(cacheAd);
        this.content = content;
        this.splashAd = splashAd;
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
