/*
 * Splash ad slot that reports its lifecycle to an AdLoadListener and handles the jump past the
 * splash. showSplash resets the ad manager, registers the splash activity and starts a splash with
 * callbacks; when views are requested it counts a splash load, pauses the manager's other showing,
 * keeps the content and reports it loaded. A show error shows the same content again in the skip
 * container. unregister destroys the manager's current ad and releases the provider adapter for
 * the kept content, and startTargetActivity opens the next screen, through the Baidu splash when
 * one is active.
 */
package com.evveza.adreader.ad.chapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.SplashAd;
import com.evveza.adreader.ad.base.BaseAdProvider;
import com.evveza.adreader.ad.baidu.BaiduSplashAd;
import com.evveza.adreader.ad.cache.AdLoadListener;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.cache.AdSlot;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.storage.AppPrefs;

public class SplashSkipAd extends AdSlot {

    private AdLoadListener listener;
    private AdContent adContent;

    public SplashSkipAd(AdLoadListener listener) {
        super(1);
        this.listener = listener;
    }

    @Override
    public void onLoaded(AdContent content) {
        listener.adClick();
    }

    @Override
    public void onClosed(AdContent content) {
        listener.closed(content);
    }

    @Override
    public void onShowError(AdContent content) {
        // Passes no skip view, so the repeat uses only the container from setSkipContainer.
        showAdContent(content, null);
    }

    @Override
    public void onRendered(AdContent content, ViewGroup container, View skipView) {
        listener.showed(content);
    }

    @Override
    public View[] requestViews(AdContent content, ViewGroup container, AdSlot3 adSlot3) {
        AppPrefs.incrementSplashAdLoadCount();
        AdManager2.getInstance().pauseShowing();
        // Kept for unregister, the countdown and startTargetActivity, which all act on the last
        // requested content.
        adContent = content;
        listener.onLoaded(content);
        return null;
    }

    @Override
    public void unregister() {
        // The base cleanup runs first; the current ad is destroyed even when no content was ever
        // requested.
        super.unregister();
        if (AdManager2.getInstance().currentAd != null) {
            AdManager2.getInstance().currentAd.destroy();
        }
        if (adContent == null) {
            return;
        }
        // The adapter is looked up by the content's provider name and app key; a missing one
        // leaves nothing to release.
        BaseAdProvider adapter = AdManager2.getInstance().getAdapter(adContent.getCp(), adContent.getAppKey());
        if (adapter == null) {
            return;
        }
        adapter.release();
    }

    private ViewGroup skipContainer;
    private TextView skipView;

    public void setSkipContainer(ViewGroup skipContainer) {
        this.skipContainer = skipContainer;
    }

    public void showSplash(Activity activity, ViewGroup adContainer, View skipView) {
        AdManager2.getInstance().resetState();
        AdManager2.getInstance().setSplashActivity(activity);
        AdManager2.getInstance().showSplashWithCallback(null, adContainer, skipView, false, listener);
    }

    protected void showAdContent(AdContent adContent, View optionalSkipView) {
        // The container stays null until setSkipContainer is called.
        AdManager2.getInstance().showSplashAd(adContent, skipContainer, optionalSkipView, false);
    }

    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message shows the remaining seconds, decrements and reposts after 1 s. Starting
            // at 5, it shows 5 to 1, then closes the splash on the next tick.
            if (countdown <= 0) {
                AdManager.getInstance().notifySkipped(adContent);
            } else {
                if (skipView != null) {
                    String text = countdown + "s | 跳过";
                    SpannableString spannableString = new SpannableString(text);
                    // Colours only the first character, which is the whole number while it has one
                    // digit.
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    skipView.setText(spannableString);
                }
                countdown--;
                countdownHandler.sendEmptyMessageDelayed(1, 1000L);
            }
        }
    };

    private int countdown = 5;

    public boolean startTargetActivity(Activity activity, Intent toEnd) {
        if (adContent != null) {
            // Only a Baidu splash whose provider matches the manager's current ad and that holds a
            // live SplashAd jumps through the SDK; every other path starts the intent here and
            // returns true.
            if (adContent.getCp().equals("baidu") && AdManager2.getInstance().currentAd != null) {
                if (AdManager2.getInstance().currentAd.content.getCp().equals(adContent.getCp())) {
                    BaiduSplashAd currentAd = (BaiduSplashAd) AdManager2.getInstance().currentAd;
                    SplashAd baiduSplashAd = currentAd.splashAd;
                    if (baiduSplashAd != null) {
                        // The SDK is given the intent and its callback finishes the passed
                        // activity; the splash is destroyed right after the hand-off, and false
                        // tells the caller not to start the activity itself.
                        baiduSplashAd.finishAndJump(toEnd, () -> {
                            activity.finish();
                        });
                        currentAd.splashAd.destroy();
                    } else {
                        activity.startActivity(toEnd);
                        return true;
                    }
                    // 会在百度SDK里调跳转，不需要重复打开
                    return false;
                } else {
                    activity.startActivity(toEnd);
                    return true;
                }
            } else {
                activity.startActivity(toEnd);
                return true;
            }
        } else {
            // With no content this branch falls through to the final return true.
            activity.startActivity(toEnd);
        }
        return true;
    }

}
