/*
 * Callback target for detail loading: an error type with the raw query, or the full data.
 */
package com.evveza.adreader.ui.detail;

import com.evveza.adreader.bean.book.BookDetailFull;

public interface BookDetailView2 {

    void loadErrorPage(int errorType, String queryTrace);

    void loadDetailSuccess(BookDetailFull bookDetailFull, String bookTrace);

}
