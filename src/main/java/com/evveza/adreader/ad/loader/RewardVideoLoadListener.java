/*
 * Receives the reward video load result and reports failures through AdManager.onLoadError. On
 * success it attaches a RewardInteractionListener and registers the ad with AdManager. The showNow
 * flag decides whether playback starts right away or is deferred.
 */
package com.evveza.adreader.ad.loader;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.bean.ad.AdContent;

class RewardVideoLoadListener implements TTAdNative.RewardVideoAdListener {
    /**
     * Must be an Activity by the time an ad loads, because showRewardVideoAd casts it.
     */
    final Context context;
    final AdContent content;
    final boolean showNow;
    final String mediaExtra;

    RewardVideoLoadListener(Context context, AdContent content, boolean showNow, String mediaExtra) {
        this.context = context;
        this.content = content;
        this.showNow = showNow;
        this.mediaExtra = mediaExtra;
    }

    @Override
    public void onError(int code, String message) {
        AdManager.getInstance().onLoadError(context, content, showNow, code, message);
    }


    @Override
    public void onRewardVideoCached() {}

    @Override
    public void onRewardVideoCached(TTRewardVideoAd ad) {}

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
        //在获取到广告后展示

        ttRewardVideoAd.setRewardAdInteractionListener(new RewardInteractionListener(this));
        // Immediate mode registers the slot first and then plays the ad. Otherwise the play call
        // is wrapped in a lambda handed to AdSlot3, so nothing plays here and the captured ad
        // waits for that action to run.
        if (showNow) {
            AdSlot3 adSlot3 = new AdSlot3(null);
            adSlot3.setAdContent(content);
            AdManager.getInstance().requestViews(content, null, adSlot3);
            ttRewardVideoAd.showRewardVideoAd((Activity) context);
        } else {
            AdSlot3 adSlot3 = new AdSlot3(null, ()-> {
                ttRewardVideoAd.showRewardVideoAd((Activity) context);
            });
            adSlot3.setAdContent(content);
            AdManager.getInstance().requestViews(content, null, adSlot3);
        }
    }
}
