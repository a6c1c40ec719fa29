/*
 * Loads a Baidu rewarded video for one AdContent and reports its lifecycle to AdManager. Once the
 * video has downloaded, a view-less AdSlot3 is handed to requestViews: with show true the ad is
 * displayed at once, otherwise the slot carries a callback that displays it later. When playback
 * completes, the reward is marked ready and reported to the server together with the caller's
 * extraData.
 */
package com.evveza.adreader.ad.baidu;

import android.content.Context;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.service.api.AdApi;

public class RewardVideoLoader {
    /**
     * Holds the latest ad so the listener can call show on it; a second load on the same instance
     * replaces it.
     */
    private RewardVideoAd ad;

    public void load(Context context, AdContent content, String extraData, boolean show) {
        // Rewarded content is always marked as type 2 before the request is made.
        content.adType = 2;
        ad = new RewardVideoAd(context, content.getPlaceId(), new RewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onVideoDownloadSuccess() {
                if (show) {
                    AdSlot3 slot3 = new AdSlot3(null);
                    slot3.setAdContent(content);
                    AdManager.getInstance().requestViews(content, null, slot3);
                    ad.show();
                } else {
                    // The deferred callback reads the field only when it runs, so it shows
                    // whatever ad this loader holds at that moment.
                    AdSlot3 slot3 = new AdSlot3(null, () -> ad.show());
                    slot3.setAdContent(content);
                    AdManager.getInstance().requestViews(content, null, slot3);
                }
            }

            @Override
            public void onVideoDownloadFailed() {
                // Both download failure and general failure report a load error with code 1 and
                // pass the show flag through.
                AdManager.getInstance().onLoadError(context, content, show, 1, "onVideoError");
            }

            @Override
            public void playCompletion() {
                // Exceptions from either call are only printed, so a failed report does not
                // propagate out of the SDK callback.
                try {
                    AdManager.getInstance().notifyReady(context, content);
                    AdApi.instance().reportRewardAdNotify(context, content.getSiteId(), content.getCp(), extraData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdShow() {
                AdManager.getInstance().onRewardPlay(context, content);
                // onRewardPlay runs before notifyRendered, and neither a container nor a view is
                // passed.
                AdManager.getInstance().notifyRendered(content, null, null);
            }

            @Override
            public void onAdClick() {
                AdManager.getInstance().notifyLoaded(content);
            }

            @Override
            public void onAdClose(float playProgress) {
                AdManager.getInstance().notifyClosed(content);
            }

            @Override
            public void onAdFailed(String reason) {
                AdManager.getInstance().onLoadError(context, content, show, 1, "onVideoError:" + reason);
            }
            @Override
            public void onAdSkip(float playProgress) {

            }

            @Override
            public void onRewardVerify(boolean verified) {

            }

            @Override
            public void onAdLoaded() {

            }
        }, false);
        // The request starts right after construction, and every result arrives through the
        // listener above.
        ad.load();
    }
}
