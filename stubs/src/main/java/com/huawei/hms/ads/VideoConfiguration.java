/* Stand-in for the Huawei HMS ads SDK (com.huawei.hms.ads): no network; hands back a placeholder ad titled "Ad <ad id>". */
package com.huawei.hms.ads;

/** How an ad's video plays; the placeholder ads are images. */
public class VideoConfiguration {
    private VideoConfiguration() {
    }

    public static class Builder {
        public Builder setCustomizeOperateRequested(boolean requested) {
            return this;
        }

        public Builder setStartMuted(boolean muted) {
            return this;
        }

        public VideoConfiguration build() {
            return new VideoConfiguration();
        }
    }
}
