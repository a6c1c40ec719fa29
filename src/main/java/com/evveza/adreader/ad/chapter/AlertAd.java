/*
 * Ad slot that, once content is rendered, opens an alert window for the content's app key on the
 * constructor's activity and listener; closeAd asks the ad manager to preload the free ad.
 */
package com.evveza.adreader.ad.chapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.cache.AdSlot;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.view.dlg.AlertWindow;

public class AlertAd extends AdSlot {
    
    public AlertAd(Activity activity, AlertWindow.AlertWindowListener listener) {
        super(8);
        this.dialogListener = listener;
        this.activity = activity;
    }

    Activity activity;

    private AlertWindow.AlertWindowListener dialogListener;

    @Override
    public void onRendered(AdContent content, ViewGroup container, View ignored) {
        // The container and view are ignored; the alert window is built from the activity and
        // listener passed at construction.
        AlertWindow.showAlert(activity, content.getAppKey(), dialogListener);
    }

    public void closeAd() {
        AdManager2.getInstance().preloadFreeAd();
    }

}
