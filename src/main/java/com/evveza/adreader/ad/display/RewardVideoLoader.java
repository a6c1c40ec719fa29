/*
 * Loads one express reward video and links its lifecycle to AdManager. Once loaded, the ad is
 * either shown at once or handed to AdManager inside an AdSlot3 whose callback shows it later.
 * Load errors go to onLoadError, closing to notifyClosed, clicks to notifyLoaded, and the reward
 * to notifyReady plus a report through AdApi. onShow and onExpose share one flag, so onRewardPlay
 * fires once per load.
 */
package com.evveza.adreader.ad.display;

import android.app.Activity;

import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.comm.util.AdError;
import com.evveza.adreader.ad.download.DownloadConfirmProvider;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.service.api.AdApi;

import java.util.Map;

public class RewardVideoLoader {
    /**
     * The callbacks read this field, so each load needs its own loader instance, as GdtAdSource
     * creates.
     */
    private ExpressRewardVideoAD rewardVideoAd;

    public void loadRewardVideo(Activity activity, AdContent content, String rewardName, int rewardAmount, String extra, boolean showImmediately) {
        // The content is marked as adType 2 before loading.
        content.adType = 2;
        rewardVideoAd = new ExpressRewardVideoAD(activity, content.getPlaceId(), new ExpressRewardVideoAdListener() {
            // Set by whichever of onShow or onExpose comes first, so onRewardPlay is reported only
            // once.
            private boolean rewardPlayReported;

            @Override
            public void onAdLoaded() {
                // The immediate path registers the content with AdManager, then shows the ad, and
                // attaches the download-confirm listener after showAD.
                if (showImmediately) {
                    AdSlot3 slot3 = new AdSlot3(null);
                    slot3.setAdContent(content);
                    AdManager.getInstance().requestViews(content, null, slot3);
                    rewardVideoAd.showAD(activity);
                    if (EvveZaApplication.getInstance().showAdDownloadDlgState == 1 && content.getShowDlPopup() == 1)
                        rewardVideoAd.setDownloadConfirmListener(DownloadConfirmProvider.listener);
                } else {
                    // 延后展示：由广告位回调时再调用 showAD()
                    AdSlot3 adSlot3 = new AdSlot3(null, () -> {
                        // On the deferred path the download-confirm listener is attached before
                        // showAD.
                        if (EvveZaApplication.getInstance().showAdDownloadDlgState == 1 && content.getShowDlPopup() == 1)
                            rewardVideoAd.setDownloadConfirmListener(DownloadConfirmProvider.listener);
                        rewardVideoAd.showAD(activity);
                    });
                    adSlot3.setAdContent(content);
                    AdManager.getInstance().requestViews(content, null, adSlot3);
                }
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onClose() {
                AdManager.getInstance().notifyClosed(content);
            }

            @Override
            public void onError(AdError error) {
                // showImmediately is passed on, so AdManager knows whether a display was waiting
                // on this load.
                AdManager.getInstance().onLoadError(activity, content,  showImmediately, error.getErrorCode(), error.getErrorMsg());
            }

            @Override
            public void onExpose() {
                if (!rewardPlayReported) {
                    rewardPlayReported = true;
                    AdManager.getInstance().onRewardPlay(activity, content);
                }
                AdManager.getInstance().notifyRendered(content, null, null);
            }

            @Override
            public void onClick() {
                AdManager.getInstance().notifyLoaded(content);
            }

            @Override
            public void onReward(Map<String, Object> map) {
                try {
                    // Readiness is reported first, then the reward is sent to the server with the
                    // caller's extra. Any exception is printed so that the callback itself does
                    // not throw.
                    AdManager.getInstance().notifyReady(activity, content);
                    AdApi.instance().reportRewardAdNotify(activity, content.getSiteId(), content.getCp(), extra);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onShow() {
                if (!rewardPlayReported) {
                    rewardPlayReported = true;
                    AdManager.getInstance().onRewardPlay(activity, content);
                }
            }
        });
        rewardVideoAd.loadAD();
    }
}
