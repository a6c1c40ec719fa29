/*
 * Loads a splash ad sized to the screen and hands it to AdManager, wrapped in a
 * PangleSplashContent whose show callback places the view into a container. Errors and timeouts
 * during loading are reported through onShowError. A loaded ad goes to showSplash, which registers
 * it via requestViews. The two boolean fields are shared by every callback of this instance and
 * are never reset, so a second ad shown through the same instance is never added to a container.
 */
package com.evveza.adreader.ad.loader;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.evveza.adreader.ad.base.CachedAd;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.ScreenUtils;

/**
 * @Description 开屏广告加载/展示
 **/
public class SplashAdLoader {
    /**
     * Set on the first onAdShow, even when that call then returns early, so the view is added at
     * most once.
     */
    private boolean splashShown = false;
    /**
     * Set when the cached ad expires; from then on, skip and time-over events no longer call
     * notifySkipped.
     */
    private boolean adClosed = false;

    private void showSplash(TTSplashAd ad, AdContent content) {
        PangleSplashContent ttSplashContent = new PangleSplashContent(true);
        ttSplashContent.splashAd = ad;
        ttSplashContent.setAdWithExtended(content, 0, new CachedAd.ExtendedAdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdExpired() {
                adClosed = true;
            }

            @Override
            public void onAdShow(Activity activity, ViewGroup container) {
                // This guard runs before the null checks, so a first call with a null container
                // uses up the only chance to add the view.
                if (splashShown) {
                    return;
                }
                splashShown = true;
                if (ad == null || container == null) {
                    return;
                }
                final View splashView = ad.getSplashView();
                // A view that already has a parent is left where it is, and no interaction
                // listener is attached in that case.
                if (splashView.getParent() != null) {
                    return;
                }
                container.addView(splashView);

                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        AdManager.getInstance().notifyLoaded(content);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        AdManager.getInstance().notifyRendered(content, container, view);
                    }

                    @Override
                    public void onAdSkip() {
                        if (!adClosed)
                            AdManager.getInstance().notifySkipped(content);
                    }

                    @Override
                    public void onAdTimeOver() {
                        if (!adClosed)
                            AdManager.getInstance().notifySkipped(content);
                    }
                });
            }
        });

        // Registration happens right after wrapping, not at display time; the container only
        // arrives later through onAdShow.
        AdSlot3 adSlot3 = new AdSlot3(null);
        adSlot3.setStrategy(ttSplashContent);
        adSlot3.setAdContent(content);
        AdManager.getInstance().requestViews(content, null, adSlot3);
    }

    public void loadSplash(Context context, TTAdManager ttAdManager, ViewGroup container, AdContent content) {
        if (context == null) return;

        TTAdNative ttSplashAdNative = ttAdManager.createAdNative(context);
        int width = ScreenUtils.getScreenWidth(context);
        // Height is the screen height minus 60dp; for example, a 1080x2340 screen at density 3
        // gives 1080x2160.
        int height = ScreenUtils.getScreenHeight(context) - AppHelper.dpToPx(60.0F);
        if (width <= 0 || height <= 0) {
            AdManager.getInstance().onShowError(content, -1, "广告尺寸异常");
            return;
        }
        int downloadType = 0;
        if (EvveZaApplication.getInstance().showAdDownloadDlgState == 1 && content.getShowDlPopup() == 1)
            downloadType = 1;
        content.setFlipSwitch(1);
        content.setFlipSwitchV(1);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(content.getPlaceId())
                .setSupportDeepLink(true)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setImageAcceptedSize(width, height)
                .setDownloadType(downloadType)
                .build();

        // A zero or negative timeout from the placement falls back to 3000 ms.
        int overtime = content.getLoadTimeout();
        if (overtime <= 0) overtime = 3000;
        // Exceptions thrown synchronously by loadSplashAd are printed, and no error is reported to
        // AdManager for them.
        try {
            ttSplashAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                @MainThread
                @Override
                public void onError(int code, String message) {
                    AdManager.getInstance().onShowError(content, code, message);
                }

                @Override
                @MainThread
                public void onTimeout() {
                    AdManager.getInstance().onShowError(content, -1, "timeout");
                }

                @MainThread
                @Override
                public void onSplashAdLoad(TTSplashAd ad) {
                    showSplash(ad, content);
                }
            }, overtime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
