/*
 * A cached ad entry that keeps the SplashAdManager together with the inherited content so the ad
 * can be shown later. destroy only drops the manager reference.
 */
package com.evveza.adreader.ad.feed;

import com.evveza.adreader.ad.base.CachedAd;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.service.ad.partner.EvveZa.ad.SplashAdManager;

public class PartnerAdHolder extends CachedAd {
    public SplashAdManager partnerAd;

    public PartnerAdHolder(boolean isCached) {
        super(isCached);
    }

    public PartnerAdHolder(boolean cached, AdContent adContent, SplashAdManager partnerAd) {
        super(cached);
        this.content = adContent;
        this.partnerAd = partnerAd;
    }

    @Override
    public void destroy() {
        partnerAd = null;
    }
}
