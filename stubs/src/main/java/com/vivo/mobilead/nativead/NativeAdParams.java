/* Stand-in for the vivo ad SDK (com.vivo.ad, com.vivo.mobilead): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.vivo.mobilead.nativead;

public class NativeAdParams {
    final String posId;
    final int adCount;

    private NativeAdParams(String posId, int adCount) {
        this.posId = posId;
        this.adCount = adCount;
    }

    public static class Builder {
        private final String posId;
        private int adCount = 1;

        public Builder(String posId) {
            this.posId = posId;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public NativeAdParams build() {
            return new NativeAdParams(posId, adCount);
        }
    }
}
