/*
 * Gives ad providers a shared Activity and a no-op default for every placement entry point, so a
 * subclass overrides only the placements it serves and every other call does nothing.
 * BaiduAdProvider, for example, leaves showRewardVideo, showFullScreen, showIcon and release as
 * no-ops. Callers use the same method set on any provider without checking support.
 */
package com.evveza.adreader.ad.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.bean.ad.AdContent;

public class BaseAdProvider {
    protected Activity activity;

    /**
     * Only the activity is kept; context and appId are left for subclasses. An override must call
     * super.init, or the activity stays null.
     */
    public void init(Context context, Activity activity, String appId) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Replaces the activity that later placement calls read.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void loadAd(AdContent adContent, ViewGroup adContainer) {}

    public void showBanner(AdContent adContent, ViewGroup adContainer) {}

    public void showInterstitial(AdContent adContent, ViewGroup adContainer) {}

    public void showFeed(AdContent adContent, ViewGroup adContainer) {}

    public void showSplash(AdContent adContent, ViewGroup adContainer) {}

    public void showVideo(AdContent adContent, ViewGroup adContainer) {}

    public void showNative(AdContent adContent, ViewGroup adContainer) {}

    public void showRewardVideo(AdContent adContent, ViewGroup adContainer) {}

    public void showDraw(AdContent adContent, ViewGroup adContainer) {}

    public void showCoupon(AdContent adContent, ViewGroup adContainer) {}

    public void showPopup(AdContent adContent, ViewGroup adContainer) {}

    public void showFullScreen(Activity activity, AdContent adContent) {}

    public void showEmbed(AdContent adContent, ViewGroup adContainer) {}

    public void showBlock(AdContent adContent, ViewGroup adContainer) {}

    public void showMixed(AdContent adContent, ViewGroup adContainer) {}

    public void playVideo(AdContent adContent, ViewGroup adContainer, String rewardName, int rewardAmount, String extra, boolean showImmediately) {}

    /**
     * Overrides may read these parameters differently; BaiduAdProvider treats the last int as a
     * type for SplashAdManager and ignores the box view.
     */
    public void showOverlay(Activity activity, AdContent adContent, ViewGroup adContainer, View boxView, boolean fullScreen, int percent) {}

    public void showIcon(AdContent adContent, ViewGroup adContainer) {}

    public void showFloat(AdContent adContent, ViewGroup adContainer) {}

    public void release() {}
}
