/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.kwad.sdk.api;

import java.util.ArrayList;
import java.util.List;

import standin.Placeholder;

/** Each load answers on the main thread with the placeholder ads. */
public class KsLoadManager {
    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> ads);
    }

    public interface DrawAdListener {
        void onError(int code, String msg);

        void onDrawAdLoad(List<KsDrawAd> ads);
    }

    public interface NativeAdListener {
        void onError(int code, String msg);

        void onNativeAdLoad(List<KsNativeAd> ads);
    }

    private interface Maker<T> {
        T make(String posId);
    }

    KsLoadManager() {
    }

    private static <T> List<T> ads(KsScene scene, Maker<T> maker) {
        List<T> ads = new ArrayList<>();
        for (int i = 0; i < Math.max(1, scene.getAdNum()); i++) ads.add(maker.make(String.valueOf(scene.getPosId())));
        return ads;
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        // Unlike the Kuaishou SDK, no request is sent and onError is never called; the ads come
        // back on a posted task, made by ads(), which gives at least one ad even when the scene
        // asks for none.
        Placeholder.post(() -> {
            List<KsRewardVideoAd> ads = ads(scene, KsRewardVideoAd::new);
            listener.onRequestResult(ads.size());
            listener.onRewardVideoAdLoad(ads);
        });
    }

    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
        Placeholder.post(() -> {
            listener.onRequestResult(1);
            listener.onSplashScreenAdLoad(new KsSplashScreenAd(String.valueOf(scene.getPosId())));
        });
    }

    public void loadFeedAd(KsScene scene, FeedAdListener listener) {
        Placeholder.post(() -> {
            listener.onFeedAdLoad(ads(scene, KsFeedAd::new));
        });
    }

    public void loadDrawAd(KsScene scene, DrawAdListener listener) {
        Placeholder.post(() -> {
            listener.onDrawAdLoad(ads(scene, KsDrawAd::new));
        });
    }

    public void loadNativeAd(KsScene scene, NativeAdListener listener) {
        Placeholder.post(() -> {
            listener.onNativeAdLoad(ads(scene, KsNativeAd::new));
        });
    }
}
