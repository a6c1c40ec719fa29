/*
 * Passes ads to the AdManager2 singleton: finished loads go to onConcurrentAdFinished, and a shown
 * ad becomes its current ad.
 */
package com.evveza.adreader.ad.base;

import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.bean.ad.AdContent;

public abstract class AdCacheHelper {
    public void cacheAd(int type, AdContent adContent) {
        // Only types 3 and 4 are forwarded. The wrapper is non-cacheable, has type 0 whatever type
        // came in, and has no loadTime set.
        if (type != 3 && type != 4) return;

        CachedAd cachedAd = new CachedAd(false);
        cachedAd.content = adContent;
        cachedAd.type = 0;
        AdManager2.getInstance().onConcurrentAdFinished(cachedAd);
    }

    public void loadCachedAd(CachedAd cachedAd) {
        AdManager2.getInstance().onConcurrentAdFinished(cachedAd);
    }

    public void showCachedAd(CachedAd cachedAd) {
        AdManager2.getInstance().setCurrentAd(cachedAd);
    }

}
