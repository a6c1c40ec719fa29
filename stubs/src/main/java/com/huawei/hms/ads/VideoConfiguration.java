/* Stand-in for the Huawei HMS ads SDK (com.huawei.hms.ads): no network; hands back a placeholder ad titled "Ad <ad id>". */
package com.huawei.hms.ads;

public class VideoConfiguration {
    private final boolean startMuted;

    private VideoConfiguration(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public boolean isStartMuted() {
        return startMuted;
    }

    public static class Builder {
        private boolean startMuted;

        public Builder setCustomizeOperateRequested(boolean requested) {
            return this;
        }

        public Builder setStartMuted(boolean muted) {
            startMuted = muted;
            return this;
        }

        public VideoConfiguration build() {
            return new VideoConfiguration(startMuted);
        }
    }
}
