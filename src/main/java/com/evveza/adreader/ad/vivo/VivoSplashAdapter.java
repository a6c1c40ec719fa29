/*
 * Provider that sends three placement kinds to the native and splash loaders and, on release,
 * closes any splash ad still held in the splash loader's static field.
 */
package com.evveza.adreader.ad.vivo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.mobilead.splash.VivoSplashAd;
import com.evveza.adreader.ad.base.BaseAdProvider;
import com.evveza.adreader.bean.ad.AdContent;

public class VivoSplashAdapter extends BaseAdProvider {

    @Override
    public void showBlock(AdContent content, ViewGroup adContainer) {
        VivoNativeLoader.loadNativeAd(activity, adContainer, content);
    }

    @Override
    public void showMixed(AdContent content, ViewGroup container) {
        VivoNativeLoader.loadNativeAd(activity, container, content);
    }

    @Override
    public void showOverlay(Activity activity, AdContent content, ViewGroup container, View overlayView, boolean allowAdVideo, int overlayToggleDelay) {
        // hasToggleBtn is always true here; allowAdVideo and overlayView are not passed on.
        VivoSplashLoader.loadSplashAd(activity, container, content, true, overlayToggleDelay);
    }

    /**
     * The shared splash is closed and cleared before the base class releases its own state, so a
     * later release finds null and skips the close.
     */
    @Override
    public void release() {
        VivoSplashAd splashAd = VivoSplashLoader.splashAd;
        if (splashAd != null) {
            splashAd.close();
            VivoSplashLoader.splashAd = null;
        }
        super.release();
    }
}
