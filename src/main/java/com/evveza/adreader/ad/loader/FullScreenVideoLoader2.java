/*
 * Loads one full-screen video ad for a placement and plays it as soon as it arrives. The SDK theme
 * is set from the reader's night mode before the native loader is created, and then a single-ad
 * slot is requested. Once the ad loads, its interaction callbacks are wired to AdManager
 * notifications. On a MainActivity the ad only plays while that activity is running and no dialog
 * is showing. A played ad is registered with AdManager through requestViews, and a load failure
 * goes to onShowError.
 */
package com.evveza.adreader.ad.loader;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.ui.main.MainActivity;
import com.evveza.adreader.util.RaffleDialogManager;

/**
 * @Description 全屏视频广告加载/展示
 **/
public class FullScreenVideoLoader2 {

    public static void loadFullScreenVideo(Activity activity, AdContent content, TTAdManager ttAdManager) {
        // Download type 1 needs both the app-wide flag and this placement's popup flag to be 1;
        // any other combination sends 0.
        int downloadType = 0;
        if (EvveZaApplication.getInstance().showAdDownloadDlgState == 1 && content.getShowDlPopup() == 1)
            downloadType = 1;

        ReadSettingInfo readSetting = AppPrefs.getReadSetting();
        // With no saved settings, the shared TTAdManager keeps whatever theme it had before.
        if (readSetting != null) {
            if (readSetting.isNight()) {
                ttAdManager.setThemeStatus(1);
            } else {
                ttAdManager.setThemeStatus(0);
            }
        }
        TTAdNative ttAdNative = ttAdManager.createAdNative(activity);

        // Requests exactly one ad at a fixed 220x390 express size, under the placement id taken
        // from content.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(content.getPlaceId())
                .setAdCount(1)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(220, 390)
                .setDownloadType(downloadType)
                .build();
        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                AdManager.getInstance().onShowError(content, code, message);
            }

            @Override
            public void onFullScreenVideoCached() {

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // The listener is attached before showFullScreenVideoAd, so show and close events
                // are not missed. Showing maps to notifyRendered, a bar click to notifyLoaded and
                // closing to notifySkipped.
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        AdManager.getInstance().notifyRendered(content, null, null);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        AdManager.getInstance().notifyLoaded(content);
                    }

                    @Override
                    public void onAdClose() {
                        AdManager.getInstance().notifySkipped(content);
                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });

                boolean shouldShow = true;
                // Activities other than MainActivity always play the ad. A MainActivity that is
                // not running, or for which RaffleDialogManager reports a dialog, sets shouldShow
                // to false, and the loaded ad is then dropped with no AdManager call.
                if (activity instanceof MainActivity) {
                    MainActivity mainActivity = ((MainActivity) activity);
                    if (mainActivity.isRunning
                            && RaffleDialogManager.getInstance().isNoDialogShowing((FragmentActivity) activity)) {
                        shouldShow = true;
                    } else {
                        shouldShow = false;
                    }
                }
                if (shouldShow) {
                    ad.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                    AdSlot3 adSlot3 = new AdSlot3(null);
                    adSlot3.setAdContent(content);
                    AdManager.getInstance().requestViews(content, null, adSlot3);
                }
            }
        });
    }
}
