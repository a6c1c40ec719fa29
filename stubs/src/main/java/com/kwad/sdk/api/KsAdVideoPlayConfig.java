/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.kwad.sdk.api;

/** How an ad's video plays; the placeholder ads are images. */
public class KsAdVideoPlayConfig {
    private KsAdVideoPlayConfig() {
    }

    public static class Builder {
        public Builder videoSoundEnable(boolean enable) {
            return this;
        }

        public Builder dataFlowAutoStart(boolean autoStart) {
            return this;
        }

        public KsAdVideoPlayConfig build() {
            return new KsAdVideoPlayConfig();
        }
    }
}
