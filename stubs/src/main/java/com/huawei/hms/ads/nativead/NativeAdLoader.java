/* Stand-in for the Huawei HMS ads SDK (com.huawei.hms.ads): no network; hands back a placeholder ad titled "Ad <ad id>". */
package com.huawei.hms.ads.nativead;

import android.content.Context;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;

import standin.Placeholder;

/** Loads one placeholder native ad and hands it to the loaded listener; no ad is reported to the AdListener. */
public class NativeAdLoader {
    private final String adId;
    private final NativeAdLoadedListener loadedListener;
    private final AdListener adListener;

    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    private NativeAdLoader(Builder builder) {
        adId = builder.adId;
        loadedListener = builder.loadedListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdParam param) {
        Placeholder.post(() -> {
            if (loadedListener != null) loadedListener.onNativeAdLoaded(new NativeAd(adId, adListener));
        });
    }

    public static class Builder {
        private final String adId;
        private NativeAdLoadedListener loadedListener;
        private AdListener adListener;

        public Builder(Context context, String adId) {
            this.adId = adId;
        }

        public Builder setNativeAdLoadedListener(NativeAdLoadedListener listener) {
            loadedListener = listener;
            return this;
        }

        public Builder setAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder setNativeAdOptions(NativeAdConfiguration configuration) {
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader(this);
        }
    }
}
