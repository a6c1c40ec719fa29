/*
 * Adapter that sends block, mixed and overlay placements to JingZhunTongExpressFeed,
 * JingZhunTongNativeFeed and JingZhunTongSplash, each of which loads and binds its own ad on every
 * call. Setup is left to the base class, and the only state it touches is the static splash ad
 * that release clears.
 */
package com.evveza.adreader.ad.base.jingzhuntong;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.ad.base.BaseAdProvider;
import com.evveza.adreader.bean.ad.AdContent;

public class JingZhunTongAdapter extends BaseAdProvider {

    @Override
    public void init(Context context, Activity mainActivity, String app_id) {
        super.init(context, mainActivity, app_id);
    }

    @Override
    public void showBlock(AdContent adContent, ViewGroup container) {
        JingZhunTongExpressFeed.loadExpressFeed(this.activity,container,adContent);
    }

    @Override
    public void showMixed(AdContent adContent, ViewGroup container) {
        JingZhunTongNativeFeed.loadNativeFeed(activity,container,adContent);

    }

    @Override
    public void showOverlay(Activity activity, AdContent adContent, ViewGroup container, View clickView, boolean isVideo, int type) {
        // isVideo is passed as the splash loader's isLoadedMust flag, which decides whether a
        // no-ad result is reported as an error.
        JingZhunTongSplash.loadSplash(activity,container,adContent,isVideo,type);
    }

    @Override
    public void release() {
        // Clearing the static field drops the last splash ad, so a load callback that arrives
        // later finds it null and skips showAd.
        if (JingZhunTongSplash.splashAd !=null) {
            JingZhunTongSplash.splashAd =null;
        }
        super.release();
    }
}
