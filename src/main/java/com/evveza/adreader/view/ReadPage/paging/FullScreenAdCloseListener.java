/*
 * Runs when the full-screen ad closes: first it drops every pending callback and message on the ad
 * view's handler, so none fire after closing, then it notifies the view's close listener.
 */
package com.evveza.adreader.view.ReadPage.paging;

import com.evveza.adreader.ad.cache.AdAction;

class FullScreenAdCloseListener implements AdAction {
    final FullScreenAdView fullScreenAdView;

    FullScreenAdCloseListener(FullScreenAdView fullScreenAdView) {
        this.fullScreenAdView = fullScreenAdView;
    }

    @Override
    public void run() {
        fullScreenAdView.handler.removeCallbacksAndMessages(null);
        fullScreenAdView.adCloseListener.onAdClosed();
    }
}
