/*
 * Receives the outcome of a paged book-list request: either a page of books with its refresh and
 * end flags, or a failure.
 */
package com.evveza.adreader.ui.classify;

import com.evveza.adreader.bean.bookVault.BookVaultConditionSearchDataBean;

import java.util.List;

public interface BookListCallback {
    void onBooksLoaded(List<BookVaultConditionSearchDataBean> books, boolean refresh, boolean isEnd);

    void onLoadFailed(int errorCode, String message, boolean isFirstPage);
}
