/*
 * Gives AdManager an AdViewHandler for image-slot ads in which only attachAll does work. It passes
 * the views to BaiduImageAdHelper.bindViews with the creating BaiduImageAdListener's content and
 * group. Every other call, attach and detach included, is empty.
 */
package com.evveza.adreader.ad.baidu;

import android.view.View;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.ad.cache.ViewsProvider;

class ImageViewCallback implements AdViewHandler {
    final BaiduImageAdListener outer;
    final NativeResponse response;

    ImageViewCallback(BaiduImageAdListener outer, NativeResponse response) {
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

    }

    @Override
    public void attachAll(View[] forClick) {
        BaiduImageAdHelper.bindViews(outer.content, outer.group, response, forClick);
    }

    @Override
    public void detach(View forRemove) {

    }

    @Override
    public void release() {

    }
}
