/* Stand-in for the Tencent Klevin ad SDK (com.tencent.klevin.ads.ad): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.tencent.klevin.ads.ad;

public class RewardAdRequest {
    final long posId;
    final int rewardTrigger;

    private RewardAdRequest(long posId, int rewardTrigger) {
        this.posId = posId;
        this.rewardTrigger = rewardTrigger;
    }

    public static class Builder {
        private long posId;
        private int rewardTrigger;

        public Builder setRewardTrigger(int rewardTrigger) {
            this.rewardTrigger = rewardTrigger;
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
            return new RewardAdRequest(posId, rewardTrigger);
        }
    }
}
