/*
 * Handles the outcome of a Kuaishou reward video load. Failures and unusable results go to
 * AdManager.onLoadError. A usable ad gets a RewardAdCallback, and an AdSlot3 carrying the content
 * goes to AdManager.requestViews. The video either shows at once or waits inside the bid until
 * someone runs its action.
 */
package com.evveza.adreader.ad.kuaishou;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.bean.ad.AdContent;

import java.util.List;

class RewardLoadListener implements KsLoadManager.RewardVideoAdListener {
    /**
     * These fields are package-visible so RewardAdCallback can read them.
     */
    final AdContent adContent;
    final String callBackUrl;
    final Context context;
    final boolean showImmediately;

    RewardLoadListener(Context context, AdContent adContent, boolean showImmediately, String callBackUrl) {
        this.context = context;
        this.adContent = adContent;
        this.showImmediately = showImmediately;
        this.callBackUrl = callBackUrl;
    }

    @Override
    public void onRequestResult(int adNumber) {
    }

    @Override
    public void onError(int code, String message) {
        // The SDK's code and message pass through unchanged, and the slot learns whether an
        // immediate show was asked for.
        AdManager.getInstance().onLoadError(this.context, this.adContent, this.showImmediately, code, message);
    }

    @Override
    public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
        KsRewardVideoAd rewardVideoAd;
        // An empty list, a null first ad or a disabled ad ends here, and the slot gets an
        // error callback.
        if (list == null || list.size() <= 0 || (rewardVideoAd = list.get(0)) == null || !rewardVideoAd.isAdEnable()) {
            // Reported as "-1_no ad available".
            AdManager.getInstance().onLoadError(this.context, this.adContent, this.showImmediately, -1, "no ad available");
            return;
        }
        // Set before any show, so start, close and reward events reach AdManager.
        rewardVideoAd.setRewardAdInteractionListener(new RewardAdCallback(this));
        if (this.showImmediately) {
            // requestViews reports success and offers the bid to the site's slot; the video then
            // shows whatever that call returns. The context must be an Activity for the cast to
            // succeed.
            AdSlot3 adBid = new AdSlot3(null);
            adBid.setAdContent(this.adContent);
            AdManager.getInstance().requestViews(this.adContent, null, adBid);
            rewardVideoAd.showRewardVideoAd((Activity) this.context, null);
            return;
        }
        // show is deferred until the bid is chosen
        AdSlot3 adBid2 = new AdSlot3(null, () -> {
            rewardVideoAd.showRewardVideoAd((Activity) this.context, null);
        });
        adBid2.setAdContent(this.adContent);
        AdManager.getInstance().requestViews(this.adContent, null, adBid2);
    }
}
