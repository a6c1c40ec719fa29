/*
 * Requests one bookstore page, chosen by an integer channel id.
 */
package com.evveza.adreader.ui.bookstore;

public interface BookStorePresenter {

    void loadPage(int chanId);
}
