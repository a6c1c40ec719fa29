/*
 * Loads Kuaishou splash ads and either queues them through the AdCacheHelper methods or renders
 * them into a container. In mode 4 every loaded ad is queued. In other modes the ad renders only
 * if AdManager.claimSlot succeeds; when preempted, mode 3 still queues it. Rendering builds the
 * SDK view with a listener that forwards click, show and skip events to AdManager, passes a state
 * to showCachedAd, requests views, then adds the view to the parent.
 */
package com.evveza.adreader.ad.kuaishou;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.evveza.adreader.ad.base.AdCacheHelper;
import com.evveza.adreader.ad.base.CachedAd;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.bean.ad.AdContent;

public class SplashLoader extends AdCacheHelper {

    public void enqueueSplash(final boolean preload, final AdContent adContent, int ecpm, KsSplashScreenAd splashAd) {
        // The state holds the preload flag, the SDK ad and its ecpm. Its listener renders later
        // into whatever activity and parent onAdShow is given, using the state's content.
        final KuaishouSplashAdState state = new KuaishouSplashAdState(preload);
        state.splashAd = splashAd;
        state.setAd(adContent, ecpm, new CachedAd.AdListener2() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdShow(Activity activity, ViewGroup parent) {
                renderSplash(state.splashAd, activity, state.content, parent);
            }
        });
        loadCachedAd(state);
    }

    public void renderSplash(KsSplashScreenAd splashAd, Context context, final AdContent adContent, ViewGroup parent) {
        // The view is built before the state is shown and before requestViews, and it joins the
        // parent last.
        View view = splashAd.getView(context, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
            @Override
            public void onAdClicked() {
                // A click is forwarded through notifyLoaded, as in the reward callback.
                AdManager.getInstance().notifyLoaded(adContent);
            }

            @Override
            public void onAdShowError(int code, String message) {
                AdManager.getInstance().onShowError(adContent, code, message);
            }

            @Override
            public void onAdShowStart() {
                AdManager.getInstance().notifyRendered(adContent, null, null);
            }

            @Override
            public void onAdShowEnd() {
            }

            @Override
            public void onDownloadTipsDialogShow() {
            }

            @Override
            public void onDownloadTipsDialogDismiss() {
            }

            @Override
            public void onDownloadTipsDialogCancel() {
            }

            @Override
            public void onSkippedAd() {
                // A skip reaches every slot for the site through onClosed, blocked or not.
                AdManager.getInstance().notifySkipped(adContent);
            }
        });

        // showCachedAd receives a fresh state holding the same content and ad.
        KuaishouSplashAdState state = new KuaishouSplashAdState(true, adContent, splashAd);
        showCachedAd(state);

        // The bid has no deferred action, and the views returned are not used.
        AdSlot3 adBid = new AdSlot3(null);
        adBid.setAdContent(adContent);
        AdManager.getInstance().requestViews(adContent, null, adBid);

        // 把SplashView 添加到ViewGroup中
        parent.addView(view);
    }

    public void loadSplash(final Context context, final ViewGroup parent, final AdContent adContent, boolean isHorizontal, final int mode) {
        // A null context returns silently, with no callback to any slot.
        if (context == null) {
            return;
        }
        KsScene scene = new KsScene.Builder(Long.parseLong(adContent.getPlaceId())).build();
        KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int code, String message) {
                // The mode and content go to cacheAd before the failure is reported as a show
                // error, which also tells AdManager2 of a load error.
                cacheAd(mode, adContent);
                AdManager.getInstance().onShowError(adContent, code, message);
            }

            @Override
            public void onRequestResult(int adNumber) {

            }


            @Override
            public void onSplashScreenAdLoad(KsSplashScreenAd ksSplashScreenAd) {
                int ecpm = ksSplashScreenAd.getECPM();
                // An SDK ECPM of 0 or below falls back to the content's configured level.
                if (ecpm <= 0) {
                    ecpm = adContent.getEcpmLevel();
                }
                // Mode 4 skips claimSlot, so the showed flag is left untouched.
                if (mode == 4) {
                    enqueueSplash(true, adContent, ecpm, ksSplashScreenAd);
                    return;
                }

                // another request already took this site's slot
                if (!AdManager.getInstance().claimSlot(adContent)) {
                    // The load counts as a success with message "preempt". Only mode 3 keeps the
                    // ad, by queueing it; other modes drop it.
                    BiReporter.reportAdResult(context, adContent, true, "preempt");
                    if (mode == 3) {
                        enqueueSplash(true, adContent, ecpm, ksSplashScreenAd);
                    }
                    return;
                }
                // The showed flag set by claimSlot stays on until releaseSlot is called for the
                // site.
                renderSplash(ksSplashScreenAd, context, adContent, parent);
            }
        });
    }
}
