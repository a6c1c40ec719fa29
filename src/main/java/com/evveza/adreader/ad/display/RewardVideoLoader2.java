/*
 * Loads one reward video ad and reports its lifecycle to AdManager. When showAd is set, the ad is
 * shown as soon as it loads; otherwise a slot is registered whose callback shows it later. The
 * listener reads the rewardVideoAD field rather than a local, so its callbacks act on the ad
 * created by the most recent loadAd call.
 */
package com.evveza.adreader.ad.display;

import android.content.Context;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.download.DownloadConfirmProvider;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.service.api.AdApi;

import java.util.Map;

public class RewardVideoLoader2 {
    /**
     * Replaced on every loadAd call.
     */
    private RewardVideoAD rewardVideoAD;


    public void loadAd(Context context, AdContent adContent, String adId, int type, String ext, boolean showAd) {
        // Set before loading, so every later AdManager call for this content sees adType 2.
        adContent.adType = 2;
        rewardVideoAD = new RewardVideoAD(context, adContent.getPlaceId(), new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                if (showAd) {
                    // The slot is registered through requestViews before the video is shown. The
                    // download-confirm listener is set only after showAD, and only when both the
                    // app flag and the content flag are 1.
                    AdSlot3 slot3 = new AdSlot3(null);
                    slot3.setAdContent(adContent);
                    AdManager.getInstance().requestViews(adContent, null, slot3);
                    rewardVideoAD.showAD();

                    if (EvveZaApplication.getInstance().showAdDownloadDlgState == 1 &&
                            adContent.getShowDlPopup() == 1) {
                        rewardVideoAD.setDownloadConfirmListener(DownloadConfirmProvider.listener);
                    }

                } else {
                    // show later, once the slot asks for it
                    AdSlot3 slot3 = new AdSlot3(null, () -> {
                        rewardVideoAD.showAD();
                    });
                    slot3.setAdContent(adContent);
                    AdManager.getInstance().requestViews(adContent, null, slot3);
                }
            }

            @Override
            public void onADExpose() {
                // Exposure is reported both as a reward play and as a render.
                AdManager.getInstance().onRewardPlay(context, adContent);
                AdManager.getInstance().notifyRendered(adContent, null, null);
            }

            @Override
            public void onADClick() {
                // A click is reported through notifyLoaded.
                AdManager.getInstance().notifyLoaded(adContent);
            }

            @Override
            public void onADClose() {
                AdManager.getInstance().notifyClosed(adContent);
            }

            @Override
            public void onVideoCached() {

            }

            public void onVideoComplete() {

            }

            @Override
            public void onReward(Map<String, Object> map) {
                // Exceptions are caught so a failure in either report does not escape the SDK
                // callback; if notifyReady throws, the server report is skipped.
                try {
                    AdManager.getInstance().notifyReady(context, adContent);
                    AdApi.instance().reportRewardAdNotify(context, adContent.getSiteId(), adContent.getCp(), ext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(AdError adError) {
                // The showAd flag is passed along with the SDK's error code and message.
                AdManager.getInstance().onLoadError(context, adContent, showAd, adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void onADShow() {

            }
        });

        // The listener is already attached through the constructor, so loading starts only after
        // every callback is in place.
        rewardVideoAD.loadAD();
    }
}
