/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no network; hands back a placeholder ad titled "Ad <code id>". */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Placeholder;

/** Each load answers on the main thread: the placeholder ad, or onError when AdFill.fillAds is false. */
public class TTAdNative {
    /**
     * Every refusal carries this one code and message, whatever the cause, unlike the Pangle SDK,
     * which gives a code per cause.
     */
    static final int NO_AD = -1;
    static final String NO_AD_MESSAGE = "no ad";
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        default void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
        }
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        /** Newer form of onRewardVideoCached(); the older callers implement only that one. */
        default void onRewardVideoCached(TTRewardVideoAd ad) {
        }
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    private static int count(AdSlot slot) {
        return Math.max(1, slot.getAdCount());
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        Placeholder.post(() -> {
            if (!AdFill.fillAds) {
                listener.onError(NO_AD, NO_AD_MESSAGE);
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < count(slot); i++) ads.add(new TTNativeExpressAd(context, slot));
            listener.onNativeExpressAdLoad(ads);
        });
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        Placeholder.post(() -> {
            if (!AdFill.fillAds) {
                listener.onError(NO_AD, NO_AD_MESSAGE);
                return;
            }
            List<TTFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < count(slot); i++) ads.add(new TTFeedAd(context, slot));
            listener.onFeedAdLoad(ads);
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        Placeholder.post(() -> {
            if (!AdFill.fillAds) {
                listener.onError(NO_AD, NO_AD_MESSAGE);
                return;
            }
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd(slot);
            listener.onFullScreenVideoAdLoad(ad);
            // Cached follows the load at once in the same task here, while the Pangle SDK reports
            // it only after the video has been downloaded.
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        Placeholder.post(() -> {
            if (!AdFill.fillAds) {
                listener.onError(NO_AD, NO_AD_MESSAGE);
                return;
            }
            TTRewardVideoAd ad = new TTRewardVideoAd(slot);
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    /** Answers within the timeout, so onTimeout is never reported. */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMs) {
        Placeholder.post(() -> {
            if (!AdFill.fillAds) {
                listener.onError(NO_AD, NO_AD_MESSAGE);
                return;
            }
            listener.onSplashAdLoad(new TTSplashAd(context, slot));
        });
    }

    static List<TTImage> images(AdSlot slot) {
        // The picture is always 320 by 180 whatever size the slot asked for, where the Pangle SDK
        // gives the real image's size.
        return Collections.singletonList(new TTImage(Placeholder.imageUrl(slot.getCodeId()), 320, 180));
    }
}
