/*
 * Forwards full-screen video playback events to AdManager, using the content, context and
 * container held by the FullScreenVideoListener that created it. Show, bar click, close,
 * completion and skip each map to one or two AdManager calls.
 */
package com.evveza.adreader.ad.loader;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.evveza.adreader.ad.cache.AdManager;

class FullScreenVideoInteractionListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    final FullScreenVideoListener listener;

    FullScreenVideoInteractionListener(FullScreenVideoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdShow() {
        // On show, onRewardPlay runs before notifyRendered, and notifyRendered also receives the
        // listener's container.
        AdManager.getInstance().onRewardPlay(listener.context, listener.content);
        AdManager.getInstance().notifyRendered(listener.content, listener.group, null);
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
        AdManager.getInstance().notifyReady(listener.context, listener.content);
    }

    @Override
    public void onSkippedVideo() {
        AdManager.getInstance().notifyPrepared(listener.context, listener.content);
    }
}
