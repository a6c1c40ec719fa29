/*
 * Loads a splash ad into an already laid-out container and either renders it at once or keeps it
 * for later through the inherited cache helper. Rendering binds the click-eye listener, hands the
 * view to SplashClickEyeManager, records the ad with showCachedAd, adds the view, registers it
 * with requestViews and forwards clicks, shows, skips and time-outs to AdManager. The loadSplashAd
 * mode picks the path: mode 4 always goes to the cache, and other modes render when
 * AdManager.claimSlot succeeds. When the claim fails, only mode 3 keeps the ad. Clicks and
 * click-eye animation starts are logged as BI events only while click-eye is enabled.
 */
package com.evveza.adreader.ad.loader;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.ISplashClickEyeListener;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.evveza.adreader.ad.base.AdCacheHelper;
import com.evveza.adreader.ad.base.CachedAd;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;

import java.util.HashMap;

/**
 * @Description 开屏广告点睛服务
 **/
public class SplashClickEyeLoader extends AdCacheHelper {

    private void renderSplash(TTSplashAd ad, Activity activity, ViewGroup container, AdContent content) {
        final View splashView = ad.getSplashView();
        bindClickEye(activity, container, ad, splashView);
        showCachedAd(new PangleSplashContent(true, content, ad));
        container.addView(splashView);

        AdSlot3 adSlot3 = new AdSlot3(null);
        adSlot3.setAdContent(content);
        AdManager.getInstance().requestViews(content, null, adSlot3);

        // Skip and time-over both report notifySkipped; unlike SplashAdLoader, there is no closed
        // flag here to suppress them.
        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                AdManager.getInstance().notifyLoaded(content);
                // The flag is whatever the SDK last passed to isSupportSplashClickEye, held in the
                // shared SplashClickEyeManager.
                if (SplashClickEyeManager.getInstance().isClickEyeEnabled()) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("cp", "tt");
                    BiLogManager.getInstance().saveEvent("46-1-2",
                            "click", BiLogManager.getInstance().generateDataFromMap(0, "", params));
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                AdManager.getInstance().notifyRendered(content, container, view);
            }

            @Override
            public void onAdSkip() {
                AdManager.getInstance().notifySkipped(content);
            }

            @Override
            public void onAdTimeOver() {
                AdManager.getInstance().notifySkipped(content);
            }
        });
    }

    private void bindClickEye(Activity activity, ViewGroup container, TTSplashAd ad, View splashView) {
        // A null ad or view skips both the listener and the attach step, so the manager keeps the
        // splash it already had.
        if (ad == null || splashView == null) return;
        ad.setSplashClickEyeListener(new ISplashClickEyeListener() {

            @Override
            public boolean isSupportSplashClickEye(boolean isSupport) {
                SplashClickEyeManager.getInstance().setClickEyeEnabled(isSupport);
                return false;
            }

            @Override
            public void onSplashClickEyeAnimationStart() {
                if (SplashClickEyeManager.getInstance().isClickEyeEnabled()) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("cp", "tt");
                    BiLogManager.getInstance().saveEvent("46-1-1",
                        "show", BiLogManager.getInstance().generateDataFromMap(0, "", params));
                }
            }

            @Override
            public void onSplashClickEyeAnimationFinish() {

            }
        });
        // The decor view's size becomes the fallback container size for the later move animation.
        SplashClickEyeManager.getInstance().attach(ad, splashView, activity.getWindow().getDecorView());
    }

    /**
     * Wraps a loaded ad so the cache helper can show it later. When shown, it renders into
     * whatever activity and container onAdShow supplies, using the ad and content held by the
     * wrapper.
     */
    public void showPreemptSplash(boolean immediately, AdContent content, int materialLevel, TTSplashAd ad) {
        PangleSplashContent ttSplashContent = new PangleSplashContent(immediately);
        ttSplashContent.splashAd = ad;
        ttSplashContent.setAd(content, materialLevel, new CachedAd.AdListener2() {
            @Override
            public void onAdShow(Activity activity, ViewGroup container) {
                renderSplash(ttSplashContent.splashAd, activity, container, ttSplashContent.content);
            }

            @Override
            public void onAdLoaded() {

            }
        });
        loadCachedAd(ttSplashContent);
    }

    /**
     * 加载穿山甲开屏广告
     * @param context 上下文
     * @param container 用于存放广告的布局
     * @param content 广告位数据
     */
    public void loadSplashAd(Context context, TTAdManager ttAdManager, ViewGroup container, AdContent content, boolean immediatelyTitle, int loadSplashAd) {
        if (context == null) return;

        TTAdNative ttSplashAdNative = ttAdManager.createAdNative(context);
        // The container must already be measured; before layout its size is 0, and the load fails
        // with onShowError.
        int width = container.getWidth();
        int height = container.getHeight();
        if (width <= 0 || height <= 0) {
            AdManager.getInstance().onShowError(content, -1, "广告尺寸异常");
            return;
        }
        int downloadType = 0;
        if (EvveZaApplication.getInstance().showAdDownloadDlgState == 1 && content.getShowDlPopup() == 1)
            downloadType = 1;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(content.getPlaceId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .setDownloadType(downloadType)
                .build();

        int overtime = content.getLoadTimeout();
        // Falls back to a 3000 ms timeout when the placement sets none or a negative one.
        if (overtime <= 0) overtime = 3000;
        try {
            ttSplashAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                @MainThread
                @Override
                public void onError(int code, String message) {
                    // Both failure paths pass the mode and content to cacheAd before reporting the
                    // error.
                    cacheAd(loadSplashAd, content);
                    AdManager.getInstance().onShowError(content, code, message);
                }

                @Override
                @MainThread
                public void onTimeout() {
                    cacheAd(loadSplashAd, content);
                    AdManager.getInstance().onShowError(content, -1, "timeout");
                }

                @MainThread
                @Override
                public void onSplashAdLoad(TTSplashAd ad) {
                    int materialLevel = content.getEcpmLevel();
                    // Mode 4 always caches through showPreemptSplash. When the claim fails, mode 3
                    // reports a preempt result and caches the ad, while any other mode reports the
                    // result and drops the ad.
                    if (loadSplashAd == 4)
                        showPreemptSplash(true, content, materialLevel, ad);
                    else {
                        if (AdManager.getInstance().claimSlot(content)) {
                            // Direct rendering casts the context to Activity, so callers on this
                            // path must pass one.
                            renderSplash(ad, (Activity) context, container, content);
                        } else {
                            BiReporter.reportAdResult(context, content, true, "preempt");
                            if (loadSplashAd == 3) {
                                showPreemptSplash(true, content, materialLevel, ad);
                            }
                        }
                    }
                }

            }, overtime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
