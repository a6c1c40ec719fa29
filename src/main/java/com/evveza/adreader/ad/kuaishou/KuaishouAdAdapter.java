/*
 * Kuaishou adapter that initialises the SDK and picks a loader for each slot kind from fields of
 * AdContent. For most slot kinds, content type 2 uses template ads (draw when size type is 2, feed
 * otherwise) and any other type uses self-rendered native ads. Banner, native and block slots
 * always use feed for type 2. Rewarded, full-screen video and splash requests go to
 * RewardVideoLoader and SplashLoader.
 */
package com.evveza.adreader.ad.kuaishou;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;
import com.evveza.adreader.ad.base.BaseAdProvider;
import com.evveza.adreader.bean.ad.AdContent;

public class KuaishouAdAdapter extends BaseAdProvider {

	@Override
	public void init(Context context, Activity activity, String appId) {
		super.init(context, activity, appId);
		// The base class is initialised first, then the Kuaishou SDK with the given app id, a
		// fixed app name, download notifications on and the custom controller below.
		KsAdSDK.init(context, new SdkConfig.Builder()
				.appId(appId)
				.appName("示例书城")
				.showNotification(true) // 是否展示下载通知栏
				.customController(new KuaishouCustomController())
				.build());
	}

	@Override
	public void showBanner(AdContent adContent, ViewGroup container) {
		// Type 2 loads a feed template ad; every other type loads a self-rendered native ad.
		if (adContent.getType() == 2) {
			KuaishouFeedAds.loadFeedAd(activity, container, adContent);
		} else {
			KuaishouNativeAds.loadNativeAd(activity, container, adContent);
		}
	}

	@Override
	public void showInterstitial(AdContent adContent, ViewGroup container) {
		if (adContent.getType() == 2) {
			// Within type 2, size type 2 picks a draw ad; for example type 2 with size type 1
			// gives a feed ad, and type 1 gives a native ad whatever the size type.
			if (adContent.getSizeType() == 2) {
				KuaishouDrawAds.loadDrawAd(activity, container, adContent);
			} else {
				KuaishouFeedAds.loadFeedAd(activity, container, adContent);
			}
		} else {
			KuaishouNativeAds.loadNativeAd(activity, container, adContent);
		}
	}

	@Override
	public void showNative(AdContent adContent, ViewGroup container) {
		if (adContent.getType() == 2) {
			KuaishouFeedAds.loadFeedAd(activity, container, adContent);
		} else {
			KuaishouNativeAds.loadNativeAd(activity, container, adContent);
		}
	}

	@Override
	public void showDraw(AdContent adContent, ViewGroup container) {
		// Only video type 2 loads anything, a rewarded-style video that is shown at once with
		// empty extra JSON; other video types leave the slot empty.
		if (adContent.getVideoType() == 2) {
			RewardVideoLoader.loadRewardVideo(activity, adContent, "全屏视频", 1, "{}", true);
		}
	}

	@Override
	public void showCoupon(AdContent adContent, ViewGroup container) {
		if (adContent.getType() == 2) {
			if (adContent.getSizeType() == 2) {
				KuaishouDrawAds.loadDrawAd(activity, container, adContent);
			} else {
				KuaishouFeedAds.loadFeedAd(activity, container, adContent);
			}
		} else {
			KuaishouNativeAds.loadNativeAd(activity, container, adContent);
		}
	}

	@Override
	public void showPopup(AdContent adContent, ViewGroup container) {
		if (adContent.getType() == 2) {
			if (adContent.getSizeType() == 2) {
				KuaishouDrawAds.loadDrawAd(activity, container, adContent);
			} else {
				KuaishouFeedAds.loadFeedAd(activity, container, adContent);
			}
		} else {
			KuaishouNativeAds.loadNativeAd(activity, container, adContent);
		}
	}

	@Override
	public void showBlock(AdContent adContent, ViewGroup container) {
		if (adContent.getType() == 2) {
			KuaishouFeedAds.loadFeedAd(activity, container, adContent);
		} else {
			KuaishouNativeAds.loadNativeAd(activity, container, adContent);
		}
	}

	@Override
	public void showMixed(AdContent adContent, ViewGroup container) {
		if (adContent.getType() == 2) {
			if (adContent.getSizeType() == 2) {
				KuaishouDrawAds.loadDrawAd(activity, container, adContent);
			} else {
				KuaishouFeedAds.loadFeedAd(activity, container, adContent);
			}
		} else {
			KuaishouNativeAds.loadNativeAd(activity, container, adContent);
		}
	}

	@Override
	public void playVideo(AdContent adContent, ViewGroup container, String from, int playType, String extraString, boolean autoShow) {
		RewardVideoLoader.loadRewardVideo(activity, adContent, from, playType, extraString, autoShow);
	}

	@Override
	public void showOverlay(Activity activity, AdContent config, ViewGroup rootView, View disableBtn, boolean isHorizontal, int adRenderType) {
		// A new SplashLoader is made for each call, and the activity parameter hides the inherited
		// field.
		SplashLoader splashAdLoader = new SplashLoader();
		splashAdLoader.loadSplash(activity, rootView, config, isHorizontal, adRenderType);
	}
}
