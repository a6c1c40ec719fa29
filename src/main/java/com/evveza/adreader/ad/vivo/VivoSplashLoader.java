/*
 * Loads a splash ad into one static field shared with the adapter. The load timeout defaults when
 * unset. The SDK listener turns no-ad, present, dismiss and click events into AdManager calls, and
 * closes and clears the static ad on failure.
 */
package com.evveza.adreader.ad.vivo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.vivo.ad.model.AdError;
import com.vivo.ad.splash.SplashAdListener;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.splash.SplashAdParams;
import com.vivo.mobilead.splash.VivoSplashAd;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.bean.ad.AdContent;

public class VivoSplashLoader {
    /**
     * Each load replaces this field without closing the previous ad; VivoSplashAdapter.release
     * closes whatever it holds.
     */
    @SuppressLint("StaticFieldLeak")
    public static VivoSplashAd splashAd;

    public static void loadSplashAd(Context context, ViewGroup adContainer, AdContent content, boolean hasToggleBtn, int toggleDelay) {
        if (context == null) {
            return;
        }
        // A timeout of zero or less falls back to 3000 ms. For example, getLoadTimeout() returning
        // -1 gives a 3000 ms fetch timeout.
        int fetchTimeout = content.getLoadTimeout();
        if (fetchTimeout <= 0) {
            fetchTimeout = 3000;
        }
        SplashAdParams adParams = new SplashAdParams.Builder(content.getPlaceId())
                .setFetchTimeout(fetchTimeout)
                .setAppTitle("示例应用")
                .setAppDesc("做你阅读的朋友")
                .setBackUrlInfo(new BackUrlInfo("", ""))        // 返回地址信息
                .setSplashOrientation(1)                    // 开屏方向
                .build();

        splashAd = new VivoSplashAd((Activity) context, new SplashAdListener() {
            @Override
            public void onNoAD(AdError error) {
                // The null check matters because the field is static and may have been cleared by
                // release, or replaced by another load, before this callback runs.
                if (splashAd != null) {
                    splashAd.close();
                    splashAd = null;
                }
                AdManager.getInstance().onShowError(content, error.getErrorCode(), error.getErrorMsg());
            }

            @Override
            public void onADPresent() {
                AdManager.getInstance().notifyRendered(content, adContainer, null);
            }

            @Override
            public void onADDismissed() {
                AdManager.getInstance().notifySkipped(content);
            }

            @Override
            public void onADClicked() {
                // A click is reported to AdManager through notifyLoaded.
                AdManager.getInstance().notifyLoaded(content);
            }
        }, adParams);

        // Runs after the field is assigned, so every listener callback reads the ad this call
        // created unless another load has replaced it.
        splashAd.loadAd();
    }
}
