/*
 * Reacts to playback events of one Mimo reward video, using the context, content, show flag and
 * extra data held by its RewardLoadListener. Presentation is reported both as a reward play and as
 * a render. A click goes through notifyLoaded, and a failure is reported as a load error with code
 * 1.
 */
package com.evveza.adreader.ad.mimo;

import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.service.api.AdApi;

class RewardInteractionListener implements RewardVideoAd.RewardVideoInteractionListener {
    final RewardLoadListener outer;

    RewardInteractionListener(RewardLoadListener outer) {
        this.outer = outer;
    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onReward() {
        // notifyReady runs before the server report, so if it throws, the report is skipped. Both
        // calls are caught and printed, so no exception escapes into the SDK callback.
        try {
            AdManager.getInstance().notifyReady(outer.context, outer.content);
            AdApi.instance().reportRewardAdNotify(outer.context,
                    outer.content.getSiteId(), outer.content.getCp(), outer.extraData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdPresent() {
        AdManager.getInstance().onRewardPlay(outer.context, outer.content);
        AdManager.getInstance().notifyRendered(outer.content, null, null);
    }

    @Override
    public void onAdDismissed() {

    }

    @Override
    public void onAdFailed(String message) {
        AdManager.getInstance().onLoadError(outer.context, outer.content, outer.showNow,
                1, "onVideoError");
    }

    @Override
    public void onAdClick() {
        AdManager.getInstance().notifyLoaded(outer.content);
    }

    @Override
    public void onPicAdEnd() {
    }

    @Override
    public void onVideoPause() {
    }
}
