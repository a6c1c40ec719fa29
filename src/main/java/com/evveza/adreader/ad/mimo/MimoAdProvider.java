/*
 * Sends display requests to the Mimo SDK helpers. Block, mixed and native requests load a native
 * ad into the given container. Video and draw requests load a reward video through the activity
 * inherited from the base provider, without the container.
 */
package com.evveza.adreader.ad.mimo;

import android.view.ViewGroup;

import com.evveza.adreader.ad.base.BaseAdProvider;
import com.evveza.adreader.bean.ad.AdContent;

public class MimoAdProvider extends BaseAdProvider {

    @Override
    public void showBlock(AdContent content, ViewGroup container) {
            MimoNativeAdHelper.loadNativeAd(activity, container, content);
    }

    @Override
    public void showMixed(AdContent content, ViewGroup container) {
            MimoNativeAdHelper.loadNativeAd(activity, container, content);
    }

    @Override
    public void showCoupon(AdContent content, ViewGroup container) {

    }

    @Override
    public void showPopup(AdContent content, ViewGroup container) {

    }

    @Override
    public void playVideo(AdContent content, ViewGroup container, String extra, int type, String extraData, boolean showNow) {
            // extraData, not extra, is handed on and later goes into the reward report; showNow
            // decides whether the video plays as soon as loading ends.
            RewardVideoAdHelper.loadRewardVideo(activity, content, extraData, showNow);
    }

    @Override
    public void showNative(AdContent content, ViewGroup container) {
            MimoNativeAdHelper.loadNativeAd(activity, container, content);
    }

    @Override
    public void showDraw(AdContent content, ViewGroup container) {
            // Draw requests reuse the reward flow with an empty JSON object as extra data and
            // always play at once.
            RewardVideoAdHelper.loadRewardVideo(activity, content, "{}", true);
    }

    @Override
    public void showIcon(AdContent content, ViewGroup container) {

    }
}
