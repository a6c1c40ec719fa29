/* Stand-in for the Huawei HMS ads SDK (com.huawei.hms.ads): no network; hands back a placeholder ad titled "Ad <ad id>". */
package com.huawei.hms.ads.nativead;

import com.huawei.hms.ads.VideoConfiguration;

public class NativeAdConfiguration {
    private final boolean requestMultiImages;

    private NativeAdConfiguration(boolean requestMultiImages) {
        this.requestMultiImages = requestMultiImages;
    }

    public boolean isRequestMultiImages() {
        return requestMultiImages;
    }

    public static class Builder {
        private boolean requestMultiImages;

        public Builder setRequestCustomDislikeThisAd(boolean request) {
            return this;
        }

        public Builder setVideoConfiguration(VideoConfiguration configuration) {
            return this;
        }

        public Builder setRequestMultiImages(boolean request) {
            requestMultiImages = request;
            return this;
        }

        public NativeAdConfiguration build() {
            return new NativeAdConfiguration(requestMultiImages);
        }
    }
}
