/*
 * Declares the single feed-loading call a FeedView's presenter provides.
 */
package com.evveza.adreader.ui.feedpage;

public interface FeedPresenter {
    void loadFeed(String chanId, String page, String pageSize, String feedModuleId, boolean refresh);
}
