/* Stand-in for the Tencent Klevin ad SDK (com.tencent.klevin.ads.ad): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.tencent.klevin.ads.ad;

import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;

import standin.Placeholder;

/**
 * A rewarded video: show() opens the placeholder full screen over the activity on screen; closing it reports
 * complete, the reward, then closed.
 */
public class RewardAd {
    private final String posId;
    private RewardAdListener listener;
    private boolean shown;

    public interface RewardAdLoadListener {
        void onAdLoaded(RewardAd ad);

        void onVideoPrepared(RewardAd ad);

        void onAdLoadError(int code, String message);
    }

    public interface RewardAdListener {
        void onAdShow();

        void onVideoComplete();

        void onAdClick();

        void onAdClosed();

        void onAdError(int code, String message);

        void onReward();

        void onAdSkip();
    }

    private RewardAd(String posId) {
        this.posId = posId;
    }

    public static void load(RewardAdRequest request, RewardAdLoadListener listener) {
        Placeholder.post(() -> {
            RewardAd ad = new RewardAd(String.valueOf(request.posId));
            listener.onAdLoaded(ad);
            listener.onVideoPrepared(ad);
        });
    }

    /** True until the ad has been shown once. */
    public boolean isValid() {
        return !shown;
    }

    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    public void show() {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null || shown) {
            if (listener != null) Placeholder.post(() -> listener.onAdError(-2, "no activity on screen, or shown already"));
            return;
        }
        shown = true;
        Placeholder.showFullScreen(activity, posId, () -> {
            if (listener != null) listener.onAdClick();
        }, () -> {
            if (listener == null) return;
            listener.onVideoComplete();
            listener.onReward();
            listener.onAdClosed();
        });
        if (listener != null) Placeholder.post(listener::onAdShow);
    }
}
