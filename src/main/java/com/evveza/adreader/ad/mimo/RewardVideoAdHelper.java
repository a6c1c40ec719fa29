/*
 * Starts loading a Mimo reward video for the content's place id. It returns with no callback at
 * all when the context is not an Activity, because showing the ad later casts the context to one.
 */
package com.evveza.adreader.ad.mimo;

import android.app.Activity;
import android.content.Context;

import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.evveza.adreader.bean.ad.AdContent;

public class RewardVideoAdHelper {


    public static void loadRewardVideo(Context context, AdContent content, String ext, boolean needPlay) {
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        RewardVideoAd rewardVideoAd = new RewardVideoAd();
        rewardVideoAd.loadAd(content.getPlaceId(), new RewardLoadListener(context, content, needPlay, ext, rewardVideoAd));
    }


}
