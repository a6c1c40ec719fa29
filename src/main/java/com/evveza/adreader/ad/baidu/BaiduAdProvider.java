/*
 * Routes each ad placement call to Baidu-side helpers, which load into the given container using
 * the Activity stored by init. Most placements take BaiduFeedHelper.loadFeedAd with a false final
 * argument. loadAd, showCoupon and showBlock use BaiduImageAdHelper instead. showMixed chooses a
 * loader by style string, reward videos go through RewardVideoLoader, and showOverlay uses
 * SplashAdManager. Apart from showOverlay and registerSplashFocus, every call reads the activity
 * field, so init must run first. registerSplashFocus hooks the SDK's splash enter transition and
 * logs show and click events through BiLogManager.
 */
package com.evveza.adreader.ad.baidu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.baidu.mobads.sdk.api.SplashAd;
import com.evveza.adreader.activity.SplashActivity;
import com.evveza.adreader.ad.base.BaseAdProvider;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.bean.ad.AdContent;

import java.util.HashMap;
import java.util.Map;

public class BaiduAdProvider extends BaseAdProvider {
    @Override
    public void init(Context context, Activity activity, final String appId) {
        // super.init stores the Activity that the helper calls below read from the activity field.
        super.init(context, activity, appId);

        // Every init call builds and initialises an SDK config for the given appId.
        BDAdConfig baConfig = new BDAdConfig.Builder().setAppsid(appId).build(context);
        baConfig.init();

        // These are static setters on the SDK class, and they run after the config is initialised
        // on every init call.
        MobadsPermissionSettings.setPermissionReadDeviceID(true);
        MobadsPermissionSettings.setPermissionAppList(true);
    }

    @Override
    public void loadAd(AdContent adContent, ViewGroup adContainer) {
        // showCoupon and showBlock take this same image path; the container and content pass
        // through unchanged.
        BaiduImageAdHelper.loadImageAd(activity, adContainer, adContent);
    }

    @Override
    public void showBanner(AdContent adContent, ViewGroup adContainer) {
        // Banner, interstitial, feed, splash, native, popup, embed and float all share this call
        // with false as the last argument; showVideo is the only feed call that passes true.
        BaiduFeedHelper.loadFeedAd(activity, adContainer, adContent, false);
    }

    @Override
    public void showInterstitial(AdContent adContent, ViewGroup adContainer) {
        BaiduFeedHelper.loadFeedAd(activity, adContainer, adContent, false);
    }

    @Override
    public void showFeed(AdContent adContent, ViewGroup adContainer) {
        BaiduFeedHelper.loadFeedAd(activity, adContainer, adContent, false);
    }

    @Override
    public void showSplash(AdContent adContent, ViewGroup adContainer) {
        BaiduFeedHelper.loadFeedAd(activity, adContainer, adContent, false);
    }

    @Override
    public void showVideo(AdContent adContent, ViewGroup adContainer) {
        // This differs from the other feed placements only in the true last argument.
        BaiduFeedHelper.loadFeedAd(activity, adContainer, adContent, true);
    }

    @Override
    public void showNative(AdContent adContent, ViewGroup adContainer) {
        BaiduFeedHelper.loadFeedAd(activity, adContainer, adContent, false);
    }

    @Override
    public void showDraw(AdContent adContent, ViewGroup adContainer) {
        // Only video type 2 loads anything. It passes "{}" as the extra string and true as the
        // show flag.
        if (adContent.getVideoType() == 2) {
            RewardVideoLoader loader = new RewardVideoLoader();
            loader.load(activity, adContent, "{}", true);
        }
    }

    @Override
    public void showCoupon(AdContent adContent, ViewGroup adContainer) {
        BaiduImageAdHelper.loadImageAd(activity, adContainer, adContent);
    }

    @Override
    public void showPopup(AdContent adContent, ViewGroup adContainer) {
        BaiduFeedHelper.loadFeedAd(activity, adContainer, adContent, false);
    }

    @Override
    public void showEmbed(AdContent adContent, ViewGroup adContainer) {
        BaiduFeedHelper.loadFeedAd(activity, adContainer, adContent, false);
    }

    @Override
    public void showBlock(AdContent adContent, ViewGroup adContainer) {
        BaiduImageAdHelper.loadImageAd(activity, adContainer, adContent);
    }

    @Override
    public void showMixed(AdContent adContent, ViewGroup adContainer) {
        // Dispatch by style: "mixed" loads a portrait video, "splash" runs SplashAdLoader with
        // false, "adSplash" runs it with true, and any other style falls back to the feed path.
        // getStyle() is the receiver of equals, so it must not be null.
        if (adContent.getStyle().equals("mixed"))
        {
            NativeAdHelper.loadPortraitVideo(activity, adContainer, adContent, false);
        } else if (adContent.getStyle().equals("splash"))
        {
            new SplashAdLoader().load(activity, adContainer, adContent, false);
        } else if (adContent.getStyle().equals("adSplash")) {
            new SplashAdLoader().load(activity, adContainer, adContent, true);
        } else {
            BaiduFeedHelper.loadFeedAd(activity, adContainer, adContent, false);
        }
    }

    @Override
    public void playVideo(AdContent adContent, ViewGroup adContainer, String rewardName, int rewardAmount, String extra, boolean showImmediately) {
        // Only adContent, extra and showImmediately reach the loader; the container, reward name
        // and reward amount are not passed on.
        RewardVideoLoader loader = new RewardVideoLoader();
        loader.load(this.activity, adContent, extra, showImmediately);
    }

    @Override
    public void showOverlay(Activity activity, AdContent adContent, ViewGroup adContainer, View view, boolean posTop, int type) {
        // With no activity, nothing is loaded.
        if (activity == null)
            return;
        // A SplashActivity is passed to the splash manager as itself; any other activity is
        // replaced by its application context. Both paths pass true and the caller's type.
        if (activity instanceof SplashActivity) {
            SplashAdManager manager = new SplashAdManager();
            manager.loadSplash(activity, adContainer, adContent, true, type);
        } else {
            SplashAdManager manager = new SplashAdManager();
            manager.loadSplash(activity.getApplicationContext(), adContainer, adContent, true, type);
        }
    }

    @Override
    public void showFloat(AdContent adContent, ViewGroup adContainer) {
        BaiduFeedHelper.loadFeedAd(activity, adContainer, adContent, false);
    }

    /**
     * Registers the given enter and leave animations with the SDK's splash transition. Only icon
     * show and click log events, both tagged with cp "bd". Close and landing-page close do
     * nothing.
     */
    public void registerSplashFocus(Activity activity, int enterAnim, int leaveAnim) {
        SplashAd.registerEnterTransition(activity, enterAnim, leaveAnim, new SplashAd.SplashFocusAdListener() {
            @Override
            public void onAdIconShow() {
                HashMap<String, String> params = new HashMap<>();
                params.put("cp", "bd");
                // The payload is built from params, with 0 and an empty string as the other
                // arguments, and is then saved under the show event.
                Map<String, Object> d = BiLogManager.getInstance().generateDataFromMap(0, "", params);
                BiLogManager.getInstance().saveEvent("46-1-1", "show", d);
            }

            @Override
            public void onAdClick() {
                HashMap<String, String> params = new HashMap<>();
                params.put("cp", "bd");
                Map<String, Object> d = BiLogManager.getInstance().generateDataFromMap(0, "", params);
                BiLogManager.getInstance().saveEvent("46-1-2", "click", d);
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onLpClosed() {
            }
        });
    }
}
