package com.evveza.ad.base.response.ad;

/**
 * Bidding result calls shared by native and module ad responses.
 */
public interface YYAdBidding {

    /**
     * 竞价胜利，填充该广告对应的真实价格
     *
     * @param winPrice: 广告对应的真实出价
     */
    void biddingWin(int winPrice);

    /**
     * 竞价失败
     */
    void biddingLoess(int winPrice, String lossReason);
}
