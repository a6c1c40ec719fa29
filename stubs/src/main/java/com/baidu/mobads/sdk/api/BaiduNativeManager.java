/* Stand-in for the Baidu mobads ad SDK (com.baidu.mobads.sdk.api): no network; hands back a placeholder ad titled "Ad <place id>". */
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import standin.Placeholder;

/** Loads one self-rendered placeholder ad (XAdNativeResponse) per request. */
public class BaiduNativeManager {
    private final String placeId;

    public interface FeedAdListener {
        void onNativeLoad(List<NativeResponse> ads);

        void onNativeFail(int code, String message);

        void onNoAd(int code, String message);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }

    public interface PortraitVideoAdListener extends FeedAdListener {
        void onAdClick();
    }

    public BaiduNativeManager(Context context, String placeId, boolean cacheVideo, int timeoutMs) {
        this.placeId = placeId;
    }

    /** The placeholder ads have no video to cache. */
    public void setCacheVideoOnlyWifi(boolean onlyWifi) {
    }

    public void loadFeedAd(RequestParameters parameters, FeedAdListener listener) {
        Placeholder.post(() -> {
            listener.onNativeLoad(Collections.singletonList(new XAdNativeResponse(placeId)));
        });
    }

    public void loadPortraitVideoAd(RequestParameters parameters, PortraitVideoAdListener listener) {
        loadFeedAd(parameters, listener);
    }
}
