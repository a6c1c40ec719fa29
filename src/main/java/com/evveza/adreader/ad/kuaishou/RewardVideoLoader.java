/*
 * Starts a Kuaishou reward video load for one ad and routes the result to RewardLoadListener.
 */
package com.evveza.adreader.ad.kuaishou;

import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsScene;
import com.evveza.adreader.bean.ad.AdContent;

public class RewardVideoLoader {
    public static void loadRewardVideo(Context context, AdContent adContent, String activityName, int bookId, String callBackUrl, boolean showImmediately) {
        adContent.adType = 2;
        // getPlaceId() must be a decimal long or parseLong throws. One ad is requested per load.
        KsScene scene = new KsScene.Builder(Long.parseLong(adContent.getPlaceId())).adNum(1).build();
        KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new RewardLoadListener(context, adContent, showImmediately, callBackUrl));
    }
}
