/*
 * Module ad response adding nothing beyond the bidding callbacks.
 */
package com.evveza.ad.base.response.ad;

public interface YYModuleAdResponse extends YYAdBidding {
}
