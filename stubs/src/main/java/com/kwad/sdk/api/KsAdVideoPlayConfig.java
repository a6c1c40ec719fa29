/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.kwad.sdk.api;

public class KsAdVideoPlayConfig {
    private final boolean videoSoundEnable;

    private KsAdVideoPlayConfig(boolean videoSoundEnable) {
        this.videoSoundEnable = videoSoundEnable;
    }

    public boolean isVideoSoundEnable() {
        return videoSoundEnable;
    }

    public static class Builder {
        private boolean videoSoundEnable;

        public Builder videoSoundEnable(boolean enable) {
            videoSoundEnable = enable;
            return this;
        }

        public Builder dataFlowAutoStart(boolean autoStart) {
            return this;
        }

        public KsAdVideoPlayConfig build() {
            return new KsAdVideoPlayConfig(videoSoundEnable);
        }
    }
}
