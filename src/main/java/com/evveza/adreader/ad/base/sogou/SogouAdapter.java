/*
 * Maps each placement kind to the feed or splash loader with fixed template pairs, so callers
 * never handle template IDs. Each call is wrapped so that an exception thrown while starting a
 * load is printed and swallowed instead of reaching the caller, and this class does not report it
 * to AdManager.
 */
package com.evveza.adreader.ad.base.sogou;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.ad.base.BaseAdProvider;
import com.evveza.adreader.bean.ad.AdContent;

public class SogouAdapter extends BaseAdProvider {

    @Override
    public void init(Context context, Activity mainActivity, String app_id) {
        super.init(context, mainActivity, app_id);
    }

    @Override
    public void loadAd(AdContent adContent,ViewGroup viewGroup) {
        try {
            // loadAd, showNative, showCoupon and showPopup share the pair 103/203; showBlock and
            // showIcon use 101/201.
            SogouFeedLoader.loadFeed(activity,viewGroup,adContent,  103, 203);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showNative(AdContent adContent, ViewGroup container) {
        try {
            SogouFeedLoader.loadFeed(activity,container,adContent,103, 203);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showCoupon(AdContent adContent, ViewGroup container) {
        try {
            SogouFeedLoader.loadFeed(activity,container,adContent,103, 203);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showPopup(AdContent adContent, ViewGroup container) {
        try {
            SogouFeedLoader.loadFeed(activity,container,adContent,103, 203);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showInterstitial(AdContent adContent, ViewGroup container) {

    }

    @Override
    public void showBlock(AdContent adContent, ViewGroup container) {
        try {
            SogouFeedLoader.loadFeed(activity,container,adContent,  101, 201);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMixed(AdContent adContent, ViewGroup container) {
        try {
            // Four templates: loadFeedWithTemplates requests 105 and 205 ahead of 103 and 203, and
            // the template of the returned ad decides whether a video or an image slot is built.
            SogouFeedLoader.loadFeedWithTemplates(activity,container,adContent, 103,
                    203, 105,
                    205);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showOverlay(Activity activity, AdContent adContent, ViewGroup container, View clickView, boolean isLoadedMust, int splashType) {
        try {
            // isLoadedMust and splashType pass through unchanged; in the loader, splashType
            // decides whether a loaded ad is shown now or handed to the cache.
            new SogouSplashLoader().loadSplash(activity,container,adContent,isLoadedMust,splashType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showIcon(AdContent adContent, ViewGroup container) {
        try {
            SogouFeedLoader.loadFeed(activity,container,adContent, 101, 201);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
