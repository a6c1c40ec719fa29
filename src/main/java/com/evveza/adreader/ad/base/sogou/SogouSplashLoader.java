/*
 * Loads a splash ad and either shows it now or hands it to the inherited ad cache, depending on
 * splashType and on whether the display slot can be claimed. loadSplash does the fetch.
 * showSplashWithEcpm wraps a loaded ad as a cache entry whose show callback later calls
 * showSplashView. showSplashView builds the skippable splash view, records it with showCachedAd,
 * adds it to the container and registers it with AdManager.
 */
package com.evveza.adreader.ad.base.sogou;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.feedads.api.AdClient;
import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.api.opensdk.SGAdNative;
import com.evrovan.feedads.api.opensdk.SGSplashAd;
import com.evveza.adreader.ad.base.AdCacheHelper;
import com.evveza.adreader.ad.base.CachedAd;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.bean.ad.AdContent;

public class SogouSplashLoader extends AdCacheHelper {

	/**
	 * Stores the ad with its ecpm through loadCachedAd instead of displaying it; when the cache
	 * later calls onAdShow, the ad is rendered into the ViewGroup given at that point.
	 */
	public void showSplashWithEcpm(boolean isAllSuccess, AdContent adContent, int ecpm, SGSplashAd splashAd) {
		SogouSplashData data = new SogouSplashData(isAllSuccess);
		data.splashAd = splashAd;
		data.setAd(adContent, ecpm, new CachedAd.AdListener2() {
			@Override
			public void onAdShow(Activity activity, ViewGroup viewGroup) {
				showSplashView(data.splashAd, data.content, viewGroup);
			}

			@Override
			public void onAdLoaded() {
				
			}
		});
		loadCachedAd(data);
	}

	/**
	 * container must be non-null because the splash view is added to it; AdManager is given a
	 * viewless AdSlot3 and a null container.
	 */
	public void showSplashView(SGSplashAd splashAd, AdContent adContent, ViewGroup container) {

		boolean isCanSkip =true;//是否跳过广告
		View splashView = splashAd.setCanSkip(isCanSkip)
				.setCanSkip(isCanSkip)
				.getSGSplashView(new SGSplashAd.AdInteractionListener() {
					@Override
					public void onAdExposure() {
						AdManager.getInstance().notifyRendered(adContent, container, null);
					}

					@Override
					public void onAdClick() {
						AdManager.getInstance().notifyLoaded(adContent);
					}

					@Override
					public void onAdClickDownLoad() {
						AdManager.getInstance().notifyLoaded(adContent);
					}

					@Override
					public void onAdClickSkip() {

					}

					@Override
					public void onAdClose() {
						AdManager.getInstance().notifySkipped(adContent);
					}

					@Override
					public void onAdShow() {

					}

					@Override
					public void onAdTick(int secondsLeft) {

					}

					@Override
					public void onAdTimeOver() {

					}

					@Override
					public void onNext() {

					}

					@Override
					public void onAdError(SGAdError sgAdError) {

						AdManager.getInstance().onShowError(adContent, 0, sgAdError.getErrorMessage());
					}
				});

		showCachedAd(new SogouSplashData(true, adContent, splashAd));

		container.addView(splashView);
		AdSlot3 adSlot3 = new AdSlot3(null);
		adSlot3.setAdContent(adContent);
		AdManager.getInstance().requestViews(adContent, null, adSlot3);
	}

	public void loadSplash(final Context context, final ViewGroup container, final AdContent adContent, final boolean isLoadedMust, final int splashType) {

		// Without a context nothing is fetched and no error is reported.
		if (context == null) return;

		AdClient adClient = AdClient.newClient(context).pid(adContent.getAppKey()).mid(adContent.getPlaceId())
				.addAdTemplate(118)
				.addAdTemplate(218).create();
		try {
			int timeout = adContent.getLoadTimeout();
			// A timeout of zero or less falls back to 3000 before it is passed to the fetch.
			if (timeout <= 0) {
				timeout = 3000;
			}
			if (context instanceof Activity) {
				adClient.with().fetchSGSplashAd(new SGAdNative.SGSplashAdListener() {
					@Override
					public void onSGSplashLoad(SGSplashAd sgSplashAd) {
						int ecpm = adContent.getEcpmLevel();

						// splashType 4 always caches the ad without claiming the slot; other types
						// claim the slot and show the ad on success. On a lost claim, type 3 still
						// caches the ad, and other types drop it after logging "preempt".
						if (splashType == 4) {
							showSplashWithEcpm(true, adContent, ecpm, sgSplashAd);
						} else {
							final boolean result = AdManager.getInstance().claimSlot(adContent);
							if (!result) {
								BiReporter.reportAdResult(context, adContent, true, "preempt");
								if (splashType == 3) {
									showSplashWithEcpm(true, adContent, ecpm, sgSplashAd);
								}
								return;
							}

							showSplashView(sgSplashAd, adContent, container);
						}
					}

					@Override
					public void onError(SGAdError sgAdError) {

						// cacheAd is called with the splash type before the error reaches
						// AdManager.
						cacheAd(splashType, adContent);
						AdManager.getInstance().onShowError(adContent, 0, sgAdError.getErrorMessage());
					}
				}, timeout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
