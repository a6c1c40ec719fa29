/*
 * Ad slot 32 that shows welcome ads through AdManager2 for a stored Activity. A show error hands
 * the failed content back to showWelcomeAd, and refreshAd asks for a new ad once setActivity has
 * run.
 */
package com.evveza.adreader.ad.chapter;

import android.app.Activity;

import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.cache.AdSlot;
import com.evveza.adreader.bean.ad.AdContent;

public class ActivityScreenAd extends AdSlot {

    /**
     * Set through setActivity; until then refreshAd does nothing.
     */
    private Activity activity;

    public ActivityScreenAd() {
        super(32);
    }

    @Override
    public void onShowError(AdContent error) {
        AdManager2.getInstance().showWelcomeAd(activity, error);
    }

    @Override
    public void onClosed(AdContent content) {
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void refreshAd() {
        if (this.activity != null) AdManager2.getInstance().showWelcomeAd(activity, null);
    }
}
