/*
 * Starts loading one Klevin rewarded video for a placement, marking the content as adType 2 first;
 * RewardLoadListener then decides whether it is shown at once or on demand.
 */
package com.evveza.adreader.ad.klevin;

import android.content.Context;

import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.evveza.adreader.bean.ad.AdContent;

public class KlevinRewardAds {
	/**
	 * 加载激励视频
	 */
	public static void loadRewardAd(Context context, AdContent content, String extraString, boolean autoShow) {
		content.adType = 2;
		final RewardAdRequest.Builder builder = new RewardAdRequest.Builder();
		// Long.valueOf throws NumberFormatException for a non-numeric placement id before the
		// request is built.
		builder.setRewardTrigger(5).setPosId(Long.valueOf(content.getPlaceId())).setAdCount(1);
		RewardAdRequest rewardAdRequest = builder.build();
		RewardAd.load(rewardAdRequest, new RewardLoadListener(context, content, autoShow, extraString));
	}

}
