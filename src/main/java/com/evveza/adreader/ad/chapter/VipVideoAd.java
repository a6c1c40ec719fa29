/*
 * VIP reward-video slot driven through the ad manager's free ad. requestAd preloads while nothing
 * is held, requestViews keeps the ad wrapper and the time it arrived, and show() plays that
 * wrapper if it is at most 1800 seconds old or else asks the manager for a fresh free ad, clearing
 * the wrapper either way. Completion of a site 14 video stores a reward view time and records the
 * view.
 */
package com.evveza.adreader.ad.chapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.cache.AdShowable;
import com.evveza.adreader.ad.cache.AdSlot;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.storage.AppPrefs;

public class VipVideoAd extends AdSlot {

    public VipVideoAd() {
        super(14);
    }

    private AdShowable popup;
    private long showTime;
    private VideoAdListener listener;
    private int retryCount = 0;

    @Override
    public void onReady(Context context, AdContent content) {
        if (content.getSiteId() == 14) {
            // Stores now plus the content time read as seconds; for example time 30 stores current
            // epoch milliseconds plus 30000.
            AppPrefs.saveRewardVideoViewTime(content.getTime() * 1000 + System.currentTimeMillis());
            AppPrefs.recordRewardVideoTimes(14);
            if (listener != null) listener.onVideoCompleted(context, content);
        }
    }

    @Override
    public void onRewardPlay(Context context, AdContent content) {
        content.getSiteId();
    }

    @Override
    public void onError(Context context, AdContent content, boolean showImmediately) {
        // With content the free ad is requested again; without it, an activity context opens the
        // VIP web page instead and other contexts do nothing.
        if (content != null) AdManager2.getInstance().showFreeAd(content, showImmediately, false);
        else if (context instanceof Activity) {
            WebViewActivity.show((Activity) context, ActionUrl.URL_AD_VIP, "account", "");
        }
    }

    @Override
    public View[] requestViews(AdContent content, ViewGroup container, AdSlot3 adSlot3) {
        popup = adSlot3.adViewWrapper;
        // Seconds since the epoch, compared in show() against the 1800 second limit.
        showTime = System.currentTimeMillis() / 1000;
        return null;
    }

    @Override
    public ViewSize measureSize(AdContent content, ViewGroup container) {
        int width = content.getWidth() > 0 ? content.getWidth() : 690;
        int height = content.getHeight() > 0 ? content.getHeight() : 338;
        return new ViewSize(width, height);
    }

    public void requestAd(boolean videoDirectly) {
        if (!AdManager2.getInstance().canShowFreeAd()) return;

        boolean want = popup == null;
        // retryCount is never reset in this class, so at most three preload requests are made per
        // instance.
        if (retryCount >= 3) want = false;
        if (want) {
            retryCount++;
            AdManager2.getInstance().showFreeAd(null, false, videoDirectly);
        }
    }

    public void setListener(VideoAdListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (popup != null) {
            long now = System.currentTimeMillis() / 1000;
            // A preloaded ad is only reused within 1800 seconds
            if (now - showTime <= 1800) {
                popup.show();
            } else {
                AdManager2.getInstance().showFreeAd(null, true, false);
            }
        } else {
            AdManager2.getInstance().showFreeAd(null, true, false);
        }
        popup = null;
    }

}
