/*
 * Fetches a splash ad, claims the shared display slot when it arrives, and only then shows it in
 * the container; impressions, clicks and dismissals are forwarded to AdManager. The current ad is
 * kept in a static field that the callbacks and the adapter's release clear, so one splash is
 * tracked at a time.
 */
package com.evveza.adreader.ad.base.jingzhuntong;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;

import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.service.ad.partner.JingZhunTong.ad.SplashADListener;
import com.evveza.adreader.service.ad.partner.JingZhunTong.ad.SplashAd;

public class JingZhunTongSplash {

    @SuppressLint("StaticFieldLeak")
    public static SplashAd splashAd;

    public static void loadSplash(Context context, ViewGroup container,  AdContent adContent, boolean isLoadedMust, int splashType) {
        splashAd = new SplashAd(context, adContent.getAppKey(), adContent.getPlaceId(), new SplashADListener() {
            @Override
            public void onADDismissed() {
                // Dismissal is reported through notifySkipped, as close callbacks are in the other
                // loaders.
                AdManager.getInstance().notifySkipped(adContent);
                splashAd = null;
            }

            @Override
            public void onNoAD(int errorCode, String msg) {
                splashAd = null;
                // When isLoadedMust is true the error report is suppressed, so the caller hears
                // nothing when no ad is available.
                if (!isLoadedMust) {
                    AdManager.getInstance().onShowError(adContent, errorCode, msg);
                }
            }

            @Override
            public void onADLoaded() {
                final boolean result = AdManager.getInstance().claimSlot(adContent);
                // Another ad already holds the slot: the loss is logged as "preempt" and this ad
                // is never shown.
                if (!result) {
                    if (context != null)
                        BiReporter.reportAdResult(context, adContent, true, "preempt");
                    return;
                }

                // register the ad without a view
                AdSlot3 adSlot = new AdSlot3(null);
                adSlot.setAdContent(adContent);
                AdManager.getInstance().requestViews(adContent, null, adSlot);

                // The field may have been cleared by release or another callback before loading
                // finished; in that case nothing is shown.
                if (splashAd != null) {
                    splashAd.showAd(container);
                }
            }

            @Override
            public void onADExposure() {
                AdManager.getInstance().notifyRendered(adContent, null, null);
            }

            @Override
            public void onADClicked() {
                AdManager.getInstance().notifyLoaded(adContent);
            }
        });
        // This call only fetches; display waits for onADLoaded so that the slot claim happens
        // first.
        splashAd.fetchAdOnly();
    }
}
