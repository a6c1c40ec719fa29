/*
 * Relays reward video playback events to AdManager, reading the context, placement and extra data
 * from the RewardVideoLoadListener that created it. Display reports both a reward play and a
 * render, and a video error becomes a load error with code 1. Skipping calls notifyPrepared.
 */
package com.evveza.adreader.ad.loader;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.service.api.AdApi;

class RewardInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {

    final RewardVideoLoadListener listener;
    RewardInteractionListener(RewardVideoLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdShow() {
        AdManager.getInstance().onRewardPlay(listener.context, listener.content);
        AdManager.getInstance().notifyRendered(listener.content, null, null);
    }

    @Override
    public void onAdVideoBarClick() {
        AdManager.getInstance().notifyLoaded(listener.content);
    }

    @Override
    public void onAdClose() {
        AdManager.getInstance().notifyClosed(listener.content);
    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onVideoError() {
        AdManager.getInstance().onLoadError(listener.context, listener.content, listener.showNow, 1, "onVideoError");
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
        // Verification marks the placement ready and reports it to the server with its site id,
        // source and the mediaExtra sent with the request. Any exception is printed rather than
        // thrown back into the SDK callback.
        try {
            AdManager.getInstance().notifyReady(listener.context, listener.content);
            AdApi.instance().reportRewardAdNotify(listener.context, listener.content.getSiteId(),//广告位ID
                    listener.content.getCp(),//广告来源
                    listener.mediaExtra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSkippedVideo() {
        AdManager.getInstance().notifyPrepared(listener.context, listener.content);
    }
}
