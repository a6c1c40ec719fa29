/*
 * Loads record pages by type or by book, either refreshing or appending, and cancels requests.
 */
package com.evveza.adreader.ui.record;

public interface RecordPresenter {

    void refreshByType(int recordType);
    void loadByType(int recordType);

    void refreshByBook(String bookId);
    void loadMoreByBook(String bookId);

    void cancel();
}
