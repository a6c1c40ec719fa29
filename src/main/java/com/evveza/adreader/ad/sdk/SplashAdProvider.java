/*
 * Loads a splash ad into a container that must be a SplashView and forwards the result to
 * AdManager. A one-element flag array records whether the ad loaded, so a dismissal is reported as
 * a skip only after a successful load. Load failures cache the request by position and report an
 * error. On success, position 4 goes straight to requestFeedAd. For other positions the ad must
 * claim its slot from AdManager before display listeners are attached and its views are requested.
 */
package com.evveza.adreader.ad.sdk;

import android.content.Context;
import android.view.ViewGroup;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.splash.SplashAdDisplayListener;
import com.huawei.hms.ads.splash.SplashView;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.base.AdCacheHelper;
import com.evveza.adreader.bean.ad.AdContent;

public class SplashAdProvider extends AdCacheHelper {
    
    /**
     * The content and eCPM level arguments are not read; only the cache flag reaches the new
     * FeedAdVariant.
     */
    public void requestFeedAd(boolean cache, AdContent content, int ecpmLevel) {
        loadCachedAd(new FeedAdVariant(cache));
    }
    
    public void loadSplashAd(Context context, ViewGroup container, AdContent content, boolean cache, int position) {
        if (context == null) {
            return;
        }
        
        // The cast fails with an exception if the container is not a SplashView.
        SplashView splashView = (SplashView) container;
        splashView.setMediaNameResId(R.string.tag_ad_huawei);
        splashView.setAudioFocusType(1);
        
        // An array is used because the anonymous listener cannot reassign a captured local
        // variable but can change an array element.
        boolean[] loaded = new boolean[] {
                false
        };
        
        AdParam adParam = new AdParam.Builder().build();
        splashView.load(content.getPlaceId(), 1, adParam, new SplashView.SplashAdLoadListener() {
            
            public void onAdDismissed() {
                if (loaded[0]) {
                    AdManager.getInstance().notifySkipped(content);
                }
            }
            
            public void onAdFailedToLoad(int error) {
                loaded[0] = false;
                cacheAd(position, content);
                AdManager.getInstance().onShowError(content, 0, "");
            }
            
            public void onAdLoaded() {
                loaded[0] = true;
                int ecpmLevel = content.getEcpmLevel();
                
                // Position 4 never claims a slot or attaches display listeners; it only requests a
                // feed ad.
                if (position == 4) {
                    requestFeedAd(true, content, ecpmLevel);
                    return;
                }
                
                // When the slot cannot be claimed, a "preempt" result is reported and the splash
                // is not set up for display. Only position 3 then falls back to a feed ad.
                if (!AdManager.getInstance().claimSlot(content)) {
                    BiReporter.reportAdResult(context, content, true, "preempt");
                    if (position == 3) {
                        requestFeedAd(true, content, ecpmLevel);
                    }
                    return;
                }
                
                // The display listener is attached only after the slot is claimed, so clicks and
                // impressions are reported only for the ad that won the slot.
                splashView.setAdDisplayListener(new SplashAdDisplayListener() {
                    
                    public void onAdClick() {
                        super.onAdClick();
                        EvveZaApplication.getInstance().setHideOpenAd(true);
                        AdManager.getInstance().notifyLoaded(content);
                    }
                    
                    public void onAdShowed() {
                        super.onAdShowed();
                        AdManager.getInstance().notifyRendered(content, container, null);
                    }
                });
                
                showCachedAd(new FeedAdVariant(true));
                
                // The slot is built with a null argument, and views are requested with a null
                // container.
                AdSlot3 adSlot = new AdSlot3(null);
                adSlot.setAdContent(content);
                AdManager.getInstance().requestViews(content, null, adSlot);
            }
        });
    }
}
