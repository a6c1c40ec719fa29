/*
 * Relays the playback events of a loaded Klevin rewarded ad to AdManager, reading context,
 * content, show mode and extra data from the RewardLoadListener that created it.
 */
package com.evveza.adreader.ad.klevin;

import com.tencent.klevin.ads.ad.RewardAd;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.service.api.AdApi;

class RewardEventListener implements RewardAd.RewardAdListener {
	final RewardLoadListener loadListener;

	RewardEventListener(RewardLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	@Override
	public void onAdShow() {
		// Play is reported before render so AdManager sees the playback start ahead of the render
		// notice.
		AdManager.getInstance().onRewardPlay(loadListener.context, loadListener.content);
		AdManager.getInstance().notifyRendered(loadListener.content, null, null);
	}

	@Override
	public void onVideoComplete() {

	}

	@Override
	public void onAdClick() {
		// Clicks are reported through notifyLoaded, as in the native ad paths.
		AdManager.getInstance().notifyLoaded(loadListener.content);
	}

	@Override
	public void onAdClosed() {
		AdManager.getInstance().notifyClosed(loadListener.content);
	}

	@Override
	public void onAdError(int code, String message) {
		// Playback errors reuse the load-error path, so AdManager receives the same showDirectly
		// flag as a failed load.
		AdManager.getInstance().onLoadError(loadListener.context, loadListener.content, loadListener.showDirectly, code, message);
	}

	@Override
	public void onReward() {
		// The reward first notifies AdManager, then reports to the server with site id, cp and the
		// extra string; an exception in either is printed and stops the remaining step.
		try {
			AdManager.getInstance().notifyReady(loadListener.context, loadListener.content);
			AdApi.instance().reportRewardAdNotify(loadListener.context, loadListener.content.getSiteId(), loadListener.content.getCp(), loadListener.extra);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAdSkip() {

	}
}
