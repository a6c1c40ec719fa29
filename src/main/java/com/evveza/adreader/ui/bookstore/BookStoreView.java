/*
 * Receives bookstore load results: a parsed section on success, or a code and message for network
 * or data errors.
 */
package com.evveza.adreader.ui.bookstore;

import com.evveza.adreader.ui.BaseView;
import com.evveza.adreader.ui.bookstore.bean.BookStoreSection;

public interface BookStoreView extends BaseView<BookStorePresenter> {

    void loadSuccess(BookStoreSection section);

    void loadErrorNoNet(int code, String msg);

    void loadErrorNoData(int code, String msg);
}
