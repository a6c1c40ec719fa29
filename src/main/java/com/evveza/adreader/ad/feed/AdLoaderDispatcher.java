/*
 * Ad provider that sends each display request to one of three loaders. loadAd and showBlock go to
 * AdInfoHelper, which has no size handling. Native, coupon, popup and mixed requests go to
 * SizedAdInfoHelper, and overlays go to a new PartnerAdController.
 */
package com.evveza.adreader.ad.feed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.ad.base.BaseAdProvider;
import com.evveza.adreader.bean.ad.AdContent;

public class AdLoaderDispatcher extends BaseAdProvider {

    /**
     * Only delegates, so the activity field the helpers receive is whatever the base class stores
     * here.
     */
    @Override
    public void init(Context context, Activity activity, String appKey) {
        super.init(context, activity, appKey);
    }

    @Override
    public void loadAd(AdContent adContent, ViewGroup container) {
        // The helpers cast this context to Activity, so the activity field must be set by init
        // first.
        AdInfoHelper.loadAd(activity, adContent, container);
    }

    @Override
    public void showNative(AdContent adContent, ViewGroup container) {
        SizedAdInfoHelper.loadAd(activity, adContent, container);
    }

    @Override
    public void showCoupon(AdContent adContent, ViewGroup container) {
        SizedAdInfoHelper.loadAd(activity, adContent, container);
    }

    @Override
    public void showPopup(AdContent adContent, ViewGroup container) {
        SizedAdInfoHelper.loadAd(activity, adContent, container);
    }

    @Override
    public void showBlock(AdContent adContent, ViewGroup container) {
        AdInfoHelper.loadAd(activity, adContent, container);
    }

    @Override
    public void showMixed(AdContent adContent, ViewGroup container) {
        SizedAdInfoHelper.loadAd(activity, adContent, container);
    }

    /**
     * The activity parameter shadows the field, so overlays use the caller's activity. The
     * controller is created per call and not kept, so this class holds no per-ad state.
     */
    @Override
    public void showOverlay(Activity activity, AdContent adContent, ViewGroup maskView, View adView, boolean isCached, int type) {
        PartnerAdController controller = new PartnerAdController();
        controller.loadAd(activity, maskView, adContent, isCached, type);
    }

    /**
     * The provider keeps no resources of its own, so there is nothing to release here.
     */
    @Override
    public void release() {
    }
}
