/* Stand-in for the Tencent Klevin ad SDK (com.tencent.klevin.ads.ad): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.tencent.klevin.ads.ad;

public class RewardAdRequest {
    final long posId;

    private RewardAdRequest(long posId) {
        this.posId = posId;
    }

    public static class Builder {
        private long posId;

        /** The placeholder video rewards on close, whatever the trigger. */
        public Builder setRewardTrigger(int rewardTrigger) {
            return this;
        }

        public Builder setPosId(long posId) {
            this.posId = posId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            return this;
        }

        public RewardAdRequest build() {
            return new RewardAdRequest(posId);
        }
    }
}
