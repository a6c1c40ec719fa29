/*
 * AdViewHandler for a self-rendered feed ad. It forwards attachAll to
 * SogouFeedLoader.bindInteraction with the listener's AdContent and container and the ad data it
 * was built with; the other handler calls do nothing.
 */
package com.evveza.adreader.ad.base.sogou;

import android.view.View;

import com.evrovan.feedads.api.opensdk.SGSelfRenderingData;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.ad.cache.ViewsProvider;

class SogouFeedClickListener implements AdViewHandler {
    final SogouFeedListener outer;
    final SGSelfRenderingData data ;
    SogouFeedClickListener(SogouFeedListener outer, SGSelfRenderingData data) {
        this.outer =outer;
        this.data =data;
    }

    @Override
    public void attach(View container) {

    }

    @Override
    public void attachAll(View[] viewsToAttach) {
        // Reads the listener's final fields at call time, so every attachAll uses the same
        // AdContent and container as the original load.
        SogouFeedLoader.bindInteraction(outer.adContent,outer.container,data,viewsToAttach);
    }

    @Override
    public void detach(View viewsToDetach) {

    }

    @Override
    public void setListener(ViewsProvider listener) {

    }

    @Override
    public void release() {

    }

    @Override
    public void resume() {

    }
}
