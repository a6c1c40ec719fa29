/*
 * Adapter that routes mixed slots to Klevin native ads and rewarded video playback to Klevin
 * reward ads, passing the activity field inherited from BaseAdProvider as the context.
 */
package com.evveza.adreader.ad.klevin;

import android.view.ViewGroup;

import com.evveza.adreader.ad.base.BaseAdProvider;
import com.evveza.adreader.bean.ad.AdContent;

public class KlevinAdAdapter extends BaseAdProvider {
	@Override
	public void showMixed(AdContent adContent, ViewGroup container) {
		KlevinNativeAds.loadNativeAd(activity, container, adContent);
	}

	@Override
	public void playVideo(AdContent adContent, ViewGroup container, String from, int playType, String extraString, boolean autoShow) {
		// Only the content, extra string and autoShow flag reach the loader; container, from and
		// playType do not affect the request.
		KlevinRewardAds.loadRewardAd(activity, adContent, extraString, autoShow);
	}
}
