/*
 * Lets AdManager drive a feed ad's views through the AdViewHandler calls. attach registers a view
 * for exposure and clicks, attachAll sets click handlers, and detach asks the SDK to record an
 * impression on the view being removed. resume, setListener and release do nothing. Context, group
 * and content come from the BaiduFeedListener passed in.
 */
package com.evveza.adreader.ad.baidu;

import android.view.View;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.ad.cache.ViewsProvider;

class FeedViewCallback implements AdViewHandler {
    final BaiduFeedListener outer;
    final NativeResponse response;

    FeedViewCallback(BaiduFeedListener outer, NativeResponse response) {
        this.outer = outer;
        this.response = response;
    }
    
    @Override
    public void resume() {

    }

    @Override
    public void setListener(ViewsProvider callback) {

    }

    @Override
    public void attach(View forAttach) {
        BaiduFeedHelper.bindInteraction(outer.context, response, forAttach, outer.group, outer.content);
    }

    @Override
    public void attachAll(View[] forClick) {
        BaiduFeedHelper.bindClickListeners(response, outer.content, forClick);
    }

    @Override
    public void detach(View forRemove) {
        BaiduFeedHelper.trackImpression(outer.context, response, forRemove, outer.group, outer.content);
    }

    @Override
    public void release() {

    }
}
