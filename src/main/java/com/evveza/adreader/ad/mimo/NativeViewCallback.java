/*
 * Handler given to AdSlot3 for views attached later. attachAll registers them on the same NativeAd
 * and AdContent that the load listener holds, and the other hooks do nothing.
 */
package com.evveza.adreader.ad.mimo;

import android.view.View;

import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.ad.cache.ViewsProvider;

class NativeViewCallback implements AdViewHandler {
    final NativeLoadListener listener;

    NativeViewCallback(NativeLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void attach(View clickView) {

    }

    @Override
    public void attachAll(View[] clickViews) {
        MimoNativeAdHelper.registerClickViews(listener.content, listener.ad, clickViews);
    }

    @Override
    public void detach(View clickView) {

    }

    @Override
    public void setListener(ViewsProvider listener) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void release() {

    }
}
