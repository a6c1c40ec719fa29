/*
 * Handles the load result of one reward video and decides when it plays. With showNow set, views
 * are requested from AdManager and the ad shows at once. Otherwise the show call is stored in the
 * slot as a deferred action. A load failure goes to AdManager.onLoadError together with the
 * showNow flag.
 */
package com.evveza.adreader.ad.mimo;

import android.app.Activity;
import android.content.Context;

import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.bean.ad.AdContent;

class RewardLoadListener implements RewardVideoAd.RewardVideoLoadListener {
    final Context context;
    final AdContent content;
    final boolean showNow;
    final String extraData;
    final RewardVideoAd ad;

    RewardLoadListener(Context context, AdContent content, boolean showNow, String extraData, RewardVideoAd ad) {
        this.context = context;
        this.content = content;
        this.showNow = showNow;
        this.extraData = extraData;
        this.ad = ad;
    }

    @Override
    public void onAdRequestSuccess() {
    }

    @Override
    public void onAdLoadSuccess() {
        RewardVideoAd.RewardVideoInteractionListener listener = new RewardInteractionListener(this);
        if (showNow) {
            AdSlot3 slot = new AdSlot3(null);
            slot.setAdContent(content);
            AdManager.getInstance().requestViews(content, null, slot);
            // The cast holds because RewardVideoAdHelper starts a load only when the context is an
            // Activity.
            ad.showAd((Activity) context, listener);
        } else {
            // Playback starts only when this action stored in the slot is invoked.
            AdSlot3 slot = new AdSlot3(null, () -> {
                ad.showAd((Activity) context, listener);
            });
            slot.setAdContent(content);
            AdManager.getInstance().requestViews(content, null, slot);
        }
    }

    @Override
    public void onAdLoadFailed(int errorCode, String errorMsg) {
        AdManager.getInstance().onLoadError(context, content, showNow, errorCode, errorMsg);
    }
}
