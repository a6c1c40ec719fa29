/*
 * Builds a reward video request for a placement and starts loading it; RewardVideoLoadListener
 * handles the results. The ad size comes from AdManager.measureSize. A missing or non-positive
 * size ends the load with an error before any SDK call is made.
 */
package com.evveza.adreader.ad.loader;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.storage.AppPrefs;

/**
 * @Description 激励视频广告加载
 **/
public class RewardVideoLoader {
    public static void loadRewardVideo(Context context, TTAdManager ttAdManager, AdContent content,
                                       String rewardName, int amount, String mediaExtra, boolean immediately) {
        // The shared content object is changed in place to ad type 2 before it is measured.
        content.adType = 2;
        com.evveza.adreader.ad.cache.AdSlot.ViewSize viewSize = AdManager.getInstance().measureSize(content, null);
        if (viewSize == null || viewSize.width <= 0 || viewSize.height <= 0) {
            // A size such as 0x640 fails here with code 0, and nothing is requested from the SDK.
            AdManager.getInstance().onLoadError(context, content, immediately, 0, "adViewSize is 0");
            return;
        }
        int downloadType = 0;
        if (EvveZaApplication.getInstance().showAdDownloadDlgState == 1 && content.getShowDlPopup() == 1)
            downloadType = 1;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(content.getPlaceId())
                .setAdCount(1)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(viewSize.width, viewSize.height)
                .setImageAcceptedSize(viewSize.width, viewSize.height)
                .setRewardName(rewardName)  //奖励的名称
                .setRewardAmount(amount)   //奖励的数量
                .setUserID(AppPrefs.getUserId())//用户id
                .setMediaExtra(mediaExtra) //附加参数
                .setOrientation(1)   //期望视频的播放方向
                .setDownloadType(downloadType)
                .build();

        // The loader is created with the application context, but the listener keeps the caller's
        // context, which must be an Activity for playback.
        ttAdManager.createAdNative(context.getApplicationContext()).loadRewardVideoAd(adSlot, new RewardVideoLoadListener(context, content, immediately, mediaExtra));
    }
}
