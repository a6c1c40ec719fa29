/*
 * Loads Baidu splash ads and either shows them at once or hands them to the AdCacheHelper base,
 * depending on the ec argument and on AdManager.claimSlot. The instance field splashAd holds the
 * ad from the latest loadSplash and is read by the listener when that ad loads. On load, an ecpm
 * level is worked out; for ec 4, or for a lost claim with ec 3, the ad is wrapped and passed
 * through loadForShow to loadCachedAd. In every other case a won claim shows the ad in the
 * caller's container. Failures destroy the ad, call cacheAd with ec and report onShowError.
 */
package com.evveza.adreader.ad.baidu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.evveza.adreader.ad.base.AdCacheHelper;
import com.evveza.adreader.ad.base.CachedAd;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.util.AppHelper;

public class SplashAdManager extends AdCacheHelper {
    @SuppressLint("StaticFieldLeak")
    public SplashAd splashAd;

    /**
     * Wraps the current splashAd with the given level and passes it to loadCachedAd. When the
     * wrapper's onAdShow is called, the ad goes through showCachedAd, is shown in the container
     * given there, and a view-less slot is registered with AdManager.
     */
    public void loadForShow(boolean isPreLoad, AdContent adContent, int level) {
        BaiduSplashAd ad = new BaiduSplashAd(isPreLoad);
        // The field is read now, so a later loadSplash does not change which ad this wrapper
        // shows.
        ad.splashAd = splashAd;
        ad.setAd(adContent, level, new CachedAd.AdListener2() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdShow(Activity activity, ViewGroup container) {
                showCachedAd(ad);
                ad.splashAd.show(container);

                AdSlot3 slot3 = new AdSlot3(null);
                slot3.setAdContent(ad.content);
                AdManager.getInstance().requestViews(ad.content, null, slot3);
            }
        });
        loadCachedAd(ad);
    }

    public void loadSplash(Context context, ViewGroup container, AdContent content, boolean isPreLoad, int ec) {
        if (context == null) {
            return;
        }

        int timeout = content.getLoadTimeout();
        if (timeout <= 0) {
            timeout = 3000;
        }

        try {
            RequestParameters.Builder builder = new RequestParameters.Builder();
            builder.addExtra("timeout", "" + timeout);
            builder.addExtra("displayDownloadInfo", "true");
            if (EvveZaApplication.getInstance().showAdDownloadDlgState == 1) {
                builder.addExtra("use_dialog_frame", "true");
            } else {
                builder.addExtra("use_dialog_frame", "false");
            }

            splashAd = new SplashAd(context, content.getPlaceId(), builder.build(), new SplashInteractionListener() {
                @Override
                public void onAdDismissed() {
                    // Dismiss and landing-page close both report notifySkipped.
                    AdManager.getInstance().notifySkipped(content);
                }

                @Override
                public void onAdFailed(String reason) {
                    // The field is destroyed and cleared before cacheAd and the error report run.
                    if (splashAd != null) {
                        splashAd.destroy();
                        splashAd = null;
                    }
                    cacheAd(ec, content);
                    AdManager.getInstance().onShowError(content, 0, reason);
                }

                @Override
                public void onAdPresent() {
                    AdManager.getInstance().notifyRendered(content, container, null);
                }

                @Override
                public void onAdClick() {
                    AdManager.getInstance().notifyLoaded(content);
                }

                @Override
                public void onAdCacheSuccess() {
                }

                @Override
                public void onAdCacheFailed() {

                }

                @Override
                public void onLpClosed() {
                    AdManager.getInstance().notifySkipped(content);
                }

                @Override
                public void onADLoaded() {
                    // The SDK's ecpm level is used only when it is a non-empty digit string
                    // accepted by isDigits and parses to a positive number; otherwise the
                    // content's configured level applies. For example, "120" gives 120, while an
                    // empty string or "0" falls back to getEcpmLevel().
                    int currEc = 0;
                    String ttCacheGet = splashAd.getECPMLevel();
                    if (!TextUtils.isEmpty(ttCacheGet) && AppHelper.isDigits(ttCacheGet)) {
                        currEc = Integer.parseInt(ttCacheGet);
                    }

                    if (currEc <= 0) {
                        currEc = content.getEcpmLevel();
                    }

                    // ec 4 always takes the cache path, without trying to claim the slot.
                    if (ec == 4) {
                        loadForShow(true, content, currEc);
                        return ;
                    }

                    // A lost claim is reported as a preempt result. Only ec 3 then keeps the ad
                    // through loadForShow; with any other ec the ad is dropped.
                    if (!AdManager.getInstance().claimSlot(content)) {
                        BiReporter.reportAdResult(context, content, true, "preempt");
                        //如果被抢， 但是是缓存得了，那么放入缓存
                        if (ec == 3) {
                            loadForShow(true, content, currEc);
                        }
                        return ;
                    }
                    // A won claim wraps the ad, passes it to showCachedAd, then shows it in the
                    // caller's container and registers a view-less slot.
                    BaiduSplashAd ad = new BaiduSplashAd(true, content, splashAd);
                    showCachedAd(ad);
                    splashAd.show(container);

                    AdSlot3 slot3 = new AdSlot3(null);
                    slot3.setAdContent(content);
                    AdManager.getInstance().requestViews(content, null, slot3);
                }
            });

            // 发起开屏广告请求
            splashAd.load();

        } catch (Exception exception) {
            // Exceptions from construction or load take the same cache-then-report path as
            // onAdFailed, but nothing is destroyed.
            cacheAd(ec, content);
            AdManager.getInstance().onShowError(content, 0, exception.getMessage());
        }
    }
}
