/*
 * Loads a partner splash ad through SplashAdManager and decides whether to show it now or pass it
 * to the inherited cache. loadAd creates the manager with a listener and starts loading. The
 * listener routes the loaded ad by type: type 4 always goes to showAd. Other types first try
 * AdManager.claimSlot and show at once if they win it. The partnerAd field is shared by the
 * listener and the holders, and it is set to null on no-ad and on dismissal.
 */
package com.evveza.adreader.ad.feed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.evveza.adreader.ad.base.AdCacheHelper;
import com.evveza.adreader.ad.base.CachedAd;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.service.ad.partner.EvveZa.ad.SplashAdManager;
import com.evveza.adreader.service.ad.partner.EvveZa.ad.EvveZaAdListener;

public class PartnerAdController extends AdCacheHelper {
    /**
     * Set by loadAd, read by the listener and copied into each PartnerAdHolder when the holder is
     * made.
     */
    @SuppressLint("StaticFieldLeak")
    public SplashAdManager partnerAd = null;

    /**
     * The holder keeps its own reference to the manager, so clearing partnerAd later doesn't
     * affect a queued ad. When onAdShow fires, the holder is marked shown, the splash is placed in
     * the given container and AdManager is told about it through requestViews with no container.
     */
    public void showAd(boolean isCached, AdContent adContent, int markEcpm) {
        PartnerAdHolder cachedAd = new PartnerAdHolder(isCached);
        cachedAd.partnerAd = partnerAd;
        cachedAd.setAd(adContent, markEcpm, new CachedAd.AdListener2() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdShow(Activity activity, ViewGroup container) {
                showCachedAd(cachedAd);
                cachedAd.partnerAd.showSplash(container);
                AdSlot3 adSlot = new AdSlot3(null);
                adSlot.setAdContent(cachedAd.content);
                AdManager.getInstance().requestViews(cachedAd.content, null, adSlot);
            }

        });
        loadCachedAd(cachedAd);
    }

    public void loadAd(Context context, ViewGroup container, AdContent adContent, boolean isCached, int type) {
        // The field is assigned before loadAd at the end of this method, so the listener can see
        // the manager once a load result arrives.
        partnerAd = new SplashAdManager(context, adContent.getAppKey(), adContent.getPlaceId(), new EvveZaAdListener() {
            @Override
            public void onADLoaded() {
                AdContent content = adContent;
                int markEcpm = content.getEcpmLevel();
                // Type 4 goes to showAd without claiming the slot. For any other type the ad is
                // shown only if claimSlot returns true.
                if (type == 4) {
                    showAd(true, content, markEcpm);
                } else {
                    boolean isFirstShow = AdManager.getInstance().claimSlot(content);
                    if (isFirstShow) {
                        showCachedAd(new PartnerAdHolder(true, content, partnerAd));
                        AdSlot3 adSlot = new AdSlot3(null);
                        adSlot.setAdContent(content);
                        AdManager.getInstance().requestViews(content, null, adSlot);
                        // The field may already be null if a no-ad or dismiss callback cleared it.
                        if (partnerAd != null) {
                            partnerAd.showSplash(container);
                        }
                    } else {
                        // A lost slot is reported as preempted. Only type 3 then passes the ad to
                        // showAd. Other types, for example type 1, are reported and then dropped.
                        BiReporter.reportAdResult(context, content, true, "preempt");
                        if (type == 3) {
                            showAd(true, content, markEcpm);
                        }
                    }
                }

            }

            @Override
            public void onNoAD(int code, String msg) {
                partnerAd = null;
                // The placement type and content go to the inherited cacheAd before the partner's
                // code and message reach AdManager.
                cacheAd(type, adContent);
                AdManager.getInstance().onShowError(adContent, code, msg);
            }

            @Override
            public void onADExposure() {
                AdManager.getInstance().notifyRendered(adContent, null, null);
            }

            @Override
            public void onADClicked() {
                AdManager.getInstance().notifyLoaded(adContent);
            }

            @Override
            public void onADDismissed() {
                // Dismissal reports the ad as skipped and drops the manager reference, so a later
                // load must create a new manager.
                AdManager.getInstance().notifySkipped(adContent);
                partnerAd = null;
            }
        });
        partnerAd.loadAd();
    }
}
