/*
 * Fetches a splash ad without showing it. On load it either shows the ad in the given container at
 * once or defers it as a SplashAdSession, depending on loadPolicy and on whether AdManager grants
 * the slot. The splashAD and splashContainer fields are shared between the SDK listener,
 * loadAndShowAd and the zoom-out hand-off to SplashFloatManager. The listener clears splashAD when
 * the ad is dismissed, has expired or is missing. Both the immediate and the deferred show choose
 * full-screen or normal display by getWay, register a view slot, and may attach the
 * download-confirm listener.
 */
package com.evveza.adreader.ad.display;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.util.AdError;
import com.evveza.adreader.ad.base.AdCacheHelper;
import com.evveza.adreader.ad.base.CachedAd;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.download.DownloadConfirmProvider;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.storage.AppPrefs;

/**
 * This class fetches a splash ad and then either shows it at once or wraps it in a
 * SplashAdSession for a later show. Sessions are tracked through the AdCacheHelper base.
 */
public class SplashAdLoader2 extends AdCacheHelper {
    /**
     * Set by loadSplash and read into each new session by loadAndShowAd, so a session keeps its ad
     * reference even after this field is cleared.
     */
    public SplashAD splashAD = null;
    /**
     * Container the ad was last shown in; on zoom-out its first child is taken as the ad view.
     */
    public ViewGroup splashContainer;

    public void loadAndShowAd(boolean needPreload, AdContent adContent, int ecpm) {
        // needPreload goes straight into the session, and the ad reference is captured now, before
        // the listener can null the field.
        SplashAdSession adSession = new SplashAdSession(needPreload);
        adSession.splashAd = splashAD;
        adSession.setAd(adContent, ecpm, new CachedAd.AdListener2() {
            @Override
            public void onAdLoaded() {
                // For multi-level 3 content, a loss notification carrying the configured ecpm
                // level and reason 1 is sent when the session reports it has loaded.
                if (adSession.content.getIsMultiLevel() == 3) {
                    adSession.splashAd.sendLossNotification(adSession.content.getEcpmLevel(), 1, "");
                }
            }

            @Override
            public void onAdShow(Activity activity, ViewGroup adContainer) {
                // Runs the same steps as the immediate show in loadSplash, but on the session's
                // own ad and content, and sends a win notification last for multi-level 3.
                showCachedAd(adSession);
                if (adSession.content.getWay() == 2) {
                    adSession.splashAd.showFullScreenAd(adContainer);
                } else {
                    adSession.splashAd.showAd(adContainer);
                }
                splashContainer = adContainer;

                if (EvveZaApplication.getInstance().showAdDownloadDlgState == 1 &&
                        adSession.content.getShowDlPopup() == 1) {
                    adSession.splashAd.setDownloadConfirmListener(DownloadConfirmProvider.listener);
                }

                AdSlot3 slot3 = new AdSlot3(null);
                slot3.setAdContent(adSession.content);
                AdManager.getInstance().requestViews(adSession.content, null, slot3);

                if (adSession.content.getIsMultiLevel() == 3) {
                    adSession.splashAd.sendWinNotification(adSession.content.getEcpmLevel());
                }
            }
        });

        // The session is handed to loadCachedAd; nothing is shown here.
        loadCachedAd(adSession);
    }

    public void loadSplash(Context context, ViewGroup adContainer, final AdContent adContent, boolean needPreload, final int loadPolicy) {
        // Without a context, nothing is created and no callback fires.
        if (context == null) {
            return;
        }


        adContent.getIsMultiLevel();
        int timeout = adContent.getLoadTimeout();
        // A missing or non-positive timeout falls back to 3000 ms; for example, 0 becomes 3000.
        if (timeout <= 0) {
            timeout = 3000;
        }
        splashAD = new SplashAD(context, adContent.getPlaceId(),
                new SplashADZoomOutListener() {
                    @Override
                    public void onZoomOut() {
                        // Marks the zoom-out and hands the ad, its view and the activity's decor
                        // view to SplashFloatManager. This requires the context to be an Activity
                        // and the ad to have already been shown into splashContainer.
                        SplashFloatManager.getInstance().zoomedOut = true;
                        SplashFloatManager.getInstance().attachSplashAd(splashAD, splashContainer.getChildAt(0), ((Activity) context).getWindow().getDecorView());
                        AdManager.getInstance().notifySkipped(adContent);
                    }

                    @Override
                    public void onZoomOutPlayFinish() {

                    }
                    @Override
                    public boolean isSupportZoomOut() {
                        return true;
                    }
                    @Override
                    public void onADDismissed() {
                        // Dismissal is reported as a skip, the same call used on zoom-out.
                        AdManager.getInstance().notifySkipped(adContent);
                        splashAD = null;
                    }

                    @Override
                    public void onADPresent() {

                    }

                    @Override
                    public void onADClicked() {
                        // A click is reported through notifyLoaded.
                        AdManager.getInstance().notifyLoaded(adContent);
                    }

                    @Override
                    public void onADTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onADExposure() {
                        AdManager.getInstance().notifyRendered(adContent, null, null);
                    }

                    @Override
                    public void onADLoaded(long expireTimestamp) {
                        // the loaded ad has already expired
                        if(expireTimestamp < SystemClock.elapsedRealtime()) {

                            // The content goes to cacheAd with the policy, the error goes to
                            // AdManager with code -1, and the field is cleared so loadAndShowAd
                            // cannot pick up the expired ad.
                            cacheAd(loadPolicy, adContent);
                            AdManager.getInstance().onShowError(adContent, -1,
                                    "preload ad timeout ");
                            splashAD = null;
                            return;
                        }
                        // For multi-level 3 the numeric ECPM is used. Otherwise the ECPM level
                        // string is parsed only when it is all digits, so "250" gives 250, while
                        // an empty or non-numeric string leaves 0.
                        int ecpm = 0;
                        if (adContent.getIsMultiLevel() == 3) {
                            ecpm = splashAD.getECPM();
                        } else {
                            String ecpmLevel = splashAD.getECPMLevel();
                            if (!TextUtils.isEmpty(ecpmLevel) && TextUtils.isDigitsOnly(ecpmLevel)) {
                                ecpm = Integer.parseInt(splashAD.getECPMLevel());
                            }
                        }

                        // The raw value is stored before the fallback, so the real level can be 0
                        // while the ecpm passed on falls back to the configured level.
                        adContent.setRealEcpmLevel(ecpm);
                        if (ecpm <= 0) {
                            ecpm = adContent.getEcpmLevel();
                        }
                        // Policy 4 always defers the ad into a session, without claiming the slot.
                        if (loadPolicy == 4) {
                            loadAndShowAd(true, adContent, ecpm);
                            return;
                        }

                        // If AdManager refuses the slot, the result is reported as preempt. Policy
                        // 3 keeps the ad as a deferred session; any other policy drops it.
                        if (!AdManager.getInstance().claimSlot(adContent)) {
                            BiReporter.reportAdResult(context, adContent, true, "preempt");
                            if (loadPolicy == 3) {
                                loadAndShowAd(true, adContent, ecpm);
                            }
                            return;
                        }
                        // Before direct display, the ad is passed to showCachedAd as a session
                        // built from this content and ad.
                        showCachedAd(new SplashAdSession(true, adContent, splashAD));
                        AdSlot3 slot3 = new AdSlot3(null);
                        slot3.setAdContent(adContent);
                        AdManager.getInstance().requestViews(adContent, null, slot3);
                        // Display needs a non-null ad, and this field is the one that the dismiss
                        // and error paths clear.
                        if (splashAD != null) {
                            if (adContent.getWay() == 2) {
                                splashAD.showFullScreenAd(adContainer);
                            } else {
                                splashAD.showAd(adContainer);
                            }


                            splashContainer = adContainer;

                            if (EvveZaApplication.getInstance().showAdDownloadDlgState == 1 &&
                                    adContent.getShowDlPopup() == 1) {
                                splashAD.setDownloadConfirmListener(DownloadConfirmProvider.listener);
                            }
                        }
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        // For multi-level 3 a loss with reason 3 is sent. It is wrapped in try so
                        // a failure there does not skip the cleanup and error report below.
                        if (adContent.getIsMultiLevel() == 3) {
                            try {
                                splashAD.sendLossNotification(splashAD.getECPM(), 3, "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        splashAD = null;
                        cacheAd(loadPolicy, adContent);
                        AdManager.getInstance().onShowError(adContent, adError.getErrorCode(),
                                adError.getErrorMsg());
                    }

                }, timeout);

        // Preloading runs only when the stored preload time has expired, and the new time is saved
        // right after, so the saved time limits how often it runs.
        if (AppPrefs.isGdtPreloadExpired()) {
            splashAD.preLoad();
            AppPrefs.saveGdtPreloadTime();
        }

        // Only fetches; showing happens in onADLoaded or later through a session. getWay 2 selects
        // the full-screen variant, matching the show calls.
        if (adContent.getWay() == 2) {
            splashAD.fetchFullScreenAdOnly();
        } else {
            splashAD.fetchAdOnly();
        }
    }
}
