/*
 * Connects the cloud shelf dialog's two buttons to the bookshelf fragment, and keeps the queried
 * cloud shelf so the jump action can import it.
 */
package com.evveza.adreader.ui.main.bookshelf;

import com.evveza.adreader.bean.cloudyShelf.QueryCloudyShelfBean;
import com.evveza.adreader.view.dlg.CloudyBooksDialog;

/**
 * Handles the cloud shelf dialog. Both actions go through the shelf fragment.
 */
class ShelfCloudCallback implements CloudyBooksDialog.CloudyBooksCallback {
    final BookShelfFragment fragment;
    final QueryCloudyShelfBean bean;

    ShelfCloudCallback(BookShelfFragment fragment, QueryCloudyShelfBean bean) {
        this.fragment = fragment;
        this.bean = bean;
    }

    @Override
    public void onCancel() {
        fragment.reportBookIds();
    }

    @Override
    public void onJump() {
        // The local books are deleted first, and then the bean captured at construction is
        // imported.
        fragment.deleteAllBooks();
        fragment.importCloudShelf(bean);
    }
}
