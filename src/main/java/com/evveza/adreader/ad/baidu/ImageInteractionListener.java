/*
 * Forwards SDK interaction events for an image-slot template view to AdManager, using the content
 * and group of the BaiduImageAdListener that created it. Exposure becomes notifyRendered with that
 * view and an SDK-reported click becomes notifyLoaded; all other events are ignored.
 */
package com.evveza.adreader.ad.baidu;

import com.baidu.mobads.sdk.api.FeedNativeView;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.evveza.adreader.ad.cache.AdManager;

class ImageInteractionListener implements NativeResponse.AdInteractionListener {
    final BaiduImageAdListener outer;
    final FeedNativeView feedView;

    ImageInteractionListener(BaiduImageAdListener outer, FeedNativeView feedView) {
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
