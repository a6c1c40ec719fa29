/*
 * Sends native, block and mixed requests to TuishuAdHelper.loadAdView with the inherited activity.
 * Draw, coupon, popup, video and icon requests produce nothing.
 */
package com.evveza.adreader.ad.tuishu;

import android.view.ViewGroup;

import com.evveza.adreader.ad.base.BaseAdProvider;
import com.evveza.adreader.bean.ad.AdContent;

public class TuishuAdProvider extends BaseAdProvider {

    @Override
    public void showNative(AdContent content, ViewGroup container) {
        // The helper chooses its behaviour from the content's site id, so one call serves all
        // three request kinds.
        TuishuAdHelper.loadAdView(activity, container, content);
    }

    @Override
    public void showDraw(AdContent content, ViewGroup container) {

    }

    @Override
    public void showBlock(AdContent content, ViewGroup container) {
        TuishuAdHelper.loadAdView(activity, container, content);
    }

    @Override
    public void showMixed(AdContent content, ViewGroup container) {
        TuishuAdHelper.loadAdView(activity, container, content);
    }

    @Override
    public void showCoupon(AdContent content, ViewGroup container) {

    }

    @Override
    public void showPopup(AdContent content, ViewGroup container) {

    }

    @Override
    public void playVideo(AdContent content, ViewGroup container, String isShell, int recallType, String extra, boolean showDialog) {

    }

    @Override
    public void showIcon(AdContent content, ViewGroup container) {

    }
}
