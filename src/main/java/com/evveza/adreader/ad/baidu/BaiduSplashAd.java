/*
 * Wraps an SDK SplashAd in a CachedAd so a cache can hold it with its content and later release it
 * through destroy.
 */
package com.evveza.adreader.ad.baidu;

import com.baidu.mobads.sdk.api.SplashAd;
import com.evveza.adreader.ad.base.CachedAd;
import com.evveza.adreader.bean.ad.AdContent;

public class BaiduSplashAd extends CachedAd {
    public SplashAd splashAd;

    public BaiduSplashAd(boolean cacheable) {
        super(cacheable);
    }

    public BaiduSplashAd(boolean cacheable, AdContent content, SplashAd splashAd) {
        super(cacheable);
        this.content = content;
        this.splashAd = splashAd;
    }

    @Override
    public void destroy() {
        // Clearing the reference after destroy makes a repeated call do nothing.
        if (splashAd != null) {
            splashAd.destroy();
            splashAd = null;
        }
    }
}
