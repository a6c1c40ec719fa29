/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no network; hands back a placeholder ad titled "Ad <code id>". */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import standin.Placeholder;

/** Shows the placeholder full screen; closing it reports the video complete, the reward verified, then closed. */
public class TTRewardVideoAd {
    private final AdSlot slot;
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        /** Newer event; the older callers do not implement it. */
        default void onSkippedVideo() {
        }

        /** Older three-argument form, which the older callers implement instead. */
        default void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
        }

        default void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            onRewardVerify(rewardVerify, rewardAmount, rewardName);
        }
    }

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        Placeholder.showFullScreen(activity, slot.getCodeId(), () -> {
            if (listener != null) listener.onAdVideoBarClick();
        }, () -> {
            if (listener == null) return;
            listener.onVideoComplete();
            listener.onRewardVerify(true, slot.getRewardAmount(), slot.getRewardName(), 0, "");
            listener.onAdClose();
        });
        if (listener != null) Placeholder.post(listener::onAdShow);
    }
}
