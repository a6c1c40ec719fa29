/*
 * Receives the full-screen video load result and reports errors to AdManager. On success, it
 * registers a view-less AdSlot3 with AdManager, attaches the interaction listener and then shows
 * the ad. Its three fields are read back by FullScreenVideoInteractionListener.
 */
package com.evveza.adreader.ad.loader;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.bean.ad.AdContent;

class FullScreenVideoListener implements TTAdNative.FullScreenVideoAdListener {
    final AdContent content;
    final Context context;
    final ViewGroup group;

    FullScreenVideoListener(AdContent content, Context context, ViewGroup group) {
        this.content = content;
        this.context = context;
        this.group = group;
    }

    @Override
    public void onError(int code, String message) {
        AdManager.getInstance().onShowError(content, code, message);
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
        // The slot holds no view and requestViews gets no container, since the SDK shows the video
        // itself in the activity passed below.
        AdSlot3 slot = new AdSlot3(null);
        slot.setAdContent(content);
        AdManager.getInstance().requestViews(content, null, slot);
        // The listener is set before showing so that the show callback is received, and the cast
        // that follows requires the stored context to be an Activity.
        ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new FullScreenVideoInteractionListener(this));
        ttFullScreenVideoAd.showFullScreenVideoAd((Activity) context);
    }

    @Override
    public void onFullScreenVideoCached() {
    }

    @Override
    public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

    }
}
