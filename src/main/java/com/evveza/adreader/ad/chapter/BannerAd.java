/*
 * Ad slot that hands display to the ad manager's raffle ad: show() starts it with no content once
 * an activity is set, and a show error asks for it again with the failed content.
 */
package com.evveza.adreader.ad.chapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.cache.AdSlot;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.storage.AppPrefs;

public class BannerAd extends AdSlot {
    
    public BannerAd() {
        super(47);
    }
    
    private Activity activity;

    @Override
    public void onShowError(AdContent content) {
        // Uses the activity from setActivity, so null is passed on if that was never called.
        AdManager2.getInstance().showRaffleAd(activity, content);
    }

    @Override
    public void onClosed(AdContent content) {

    }

    @Override
    public View[] requestViews(AdContent content, ViewGroup container, AdSlot3 adSlot3) {
        // Each view request counts one welfare insert-ad display in preferences and returns null
        // instead of views.
        AppPrefs.incrementWelfareInsertAdShowTimes();
        return null;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        if (activity == null) return;
        AdManager2.getInstance().showRaffleAd(activity, null);
    }

}
