/*
 * Forwards Kuaishou reward video interaction events to AdManager, using the content, context and
 * callback URL held by the RewardLoadListener that created it.
 */
package com.evveza.adreader.ad.kuaishou;

import com.kwad.sdk.api.KsRewardVideoAd;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.service.api.AdApi;

class RewardAdCallback implements KsRewardVideoAd.RewardAdInteractionListener {
    final RewardLoadListener outer;

    RewardAdCallback(RewardLoadListener outer) {
        this.outer = outer;
    }

    @Override
    public void onVideoSkipToEnd(long playDuration) {
    }

    @Override
    public void onAdClicked() {
        // A click goes through notifyLoaded, which reports an exposure and informs the first
        // unblocked slot for the site.
        AdManager.getInstance().notifyLoaded(this.outer.adContent);
    }

    @Override
    public void onPageDismiss() {
        // Dismissal goes through notifyClosed, which also posts the rewardclose event.
        AdManager.getInstance().notifyClosed(this.outer.adContent);
    }

    @Override
    public void onVideoPlayError(int code, int extra) {
    }

    @Override
    public void onVideoPlayEnd() {
    }

    @Override
    public void onVideoPlayStart() {
        // The rewardplay event and the per-slot play hooks run before the render report. Null
        // views are passed because the SDK shows the video itself.
        AdManager.getInstance().onRewardPlay(this.outer.context, this.outer.adContent);
        AdManager.getInstance().notifyRendered(this.outer.adContent, null, null);
    }

    @Override
    public void onRewardVerify() {
        // All slots get onReady, then the server is told of the reward with site id, provider and
        // callback URL. The catch keeps a failure here from reaching the SDK.
        try {
            AdManager.getInstance().notifyReady(this.outer.context, this.outer.adContent);
            AdApi.instance().reportRewardAdNotify(this.outer.context, this.outer.adContent.getSiteId(), this.outer.adContent.getCp(), this.outer.callBackUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRewardStepVerify(int taskType, int currentTaskStatus) {
    }
}
