/*
 * Callbacks a feed screen implements to receive loaded feed data or a load error, with the refresh
 * flag echoed back.
 */
package com.evveza.adreader.ui.feedpage;

import com.evveza.adreader.ui.BaseView;
import com.evveza.adreader.bean.bookstore.BookStoreFeedBean;

public interface FeedView extends BaseView<FeedPresenter> {

    void showFeed(BookStoreFeedBean storeFeedBean, boolean refresh);

    void showError(boolean refresh);
}
