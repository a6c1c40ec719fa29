/*
 * Receives the result of a Klevin rewarded ad request and either shows the ad at once or hands
 * AdManager a slot whose callback shows it later. The same object is passed to
 * RewardEventListener, which reads its fields for the events after loading.
 */
package com.evveza.adreader.ad.klevin;

import android.content.Context;

import com.tencent.klevin.ads.ad.RewardAd;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.bean.ad.AdContent;

class RewardLoadListener implements RewardAd.RewardAdLoadListener {
	final Context context;
	final AdContent content;
	/**
	 * Copied from the autoShow argument of KlevinRewardAds.loadRewardAd.
	 */
	final boolean showDirectly;
	final String extra;

	RewardLoadListener(Context context, AdContent content, boolean showDirectly, String extra) {
		this.context = context;
		this.content = content;
		this.showDirectly = showDirectly;
		this.extra = extra;
	}

	@Override
	public void onAdLoaded(RewardAd ad) {
		// A null or invalid ad is reported as a load error with code 0 and an empty message.
		if (ad != null && ad.isValid()) {
			// The event listener is attached before show can run, so the first show event is not
			// missed.
			ad.setListener(new RewardEventListener(this));
			if (showDirectly) {
				AdSlot3 adSlot = new AdSlot3(null);
				adSlot.setAdContent(content);
				// The slot is registered with AdManager before show, with no container and no
				// view.
				AdManager.getInstance().requestViews(content, null, adSlot);
				ad.show();
			} else {
				// 不直接展示，由回调触发展示
				AdSlot3 adSlot = new AdSlot3(null, () -> ad.show());
				adSlot.setAdContent(content);
				AdManager.getInstance().requestViews(content, null, adSlot);
			}
		} else {
			AdManager.getInstance().onLoadError(context, content, showDirectly, 0, "");
		}
	}

	@Override
	public void onVideoPrepared(RewardAd rewardAd) {

	}

	@Override
	public void onAdLoadError(int code, String message) {
		AdManager.getInstance().onLoadError(context, content, showDirectly, code, message);
	}
}
