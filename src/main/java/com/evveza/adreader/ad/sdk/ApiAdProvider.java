/*
 * Routes each display request to an ad helper. Block and mixed placements both go to
 * NativeAdHelper and differ only in its block flag. Overlay placements go to a fresh
 * SplashAdProvider.
 */
package com.evveza.adreader.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.ad.base.BaseAdProvider;
import com.evveza.adreader.bean.ad.AdContent;

public class ApiAdProvider extends BaseAdProvider {

    @Override
    public void init(Context context, Activity activity, String appId) {
        super.init(context, activity, appId);
    }

    @Override
    public void showBlock(AdContent content, ViewGroup container) {
        // Uses the activity field held by the base class, not a method parameter.
        NativeAdHelper.loadNativeAd(activity, container, content, true);
    }

    @Override
    public void showMixed(AdContent content, ViewGroup container) {
        NativeAdHelper.loadNativeAd(activity, container, content, false);
    }

    @Override
    public void showOverlay(
            Activity activity, AdContent content, ViewGroup container, 
            View anchor, boolean showHull, int position) {
        // The showHull flag is passed on as loadSplashAd's cache argument, and the overlay's own
        // activity parameter is used here.
        new SplashAdProvider().loadSplashAd(activity, container, content, showHull, position);
    }
}
