/*
 * Forwards SDK interaction events for a template feed view to AdManager, using the content and
 * group of the BaiduFeedListener that created it. Exposure becomes notifyRendered with that
 * template view and an SDK-reported click becomes notifyLoaded; all other events are ignored.
 */
package com.evveza.adreader.ad.baidu;

import com.baidu.mobads.sdk.api.FeedNativeView;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.evveza.adreader.ad.cache.AdManager;

class FeedInteractionListener implements NativeResponse.AdInteractionListener {
    final BaiduFeedListener outer;
    final FeedNativeView feedView;

    FeedInteractionListener(BaiduFeedListener outer, FeedNativeView feedView) {
        this.outer = outer;
        this.feedView = feedView;
    }

    @Override
    public void onAdUnionClick() {

    }

    @Override
    public void onADExposed() {
        AdManager.getInstance().notifyRendered(outer.content, outer.group, feedView);
    }

    @Override
    public void onAdClick() {
        AdManager.getInstance().notifyLoaded(outer.content);
    }

    @Override
    public void onADExposureFailed(int reason) {

    }

    @Override
    public void onADStatusChanged() {

    }
}
