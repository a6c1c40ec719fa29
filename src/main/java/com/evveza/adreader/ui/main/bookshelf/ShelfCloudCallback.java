package com.evveza.adreader.ui.main.bookshelf;

import com.evveza.adreader.bean.cloudyShelf.QueryCloudyShelfBean;
import com.evveza.adreader.view.dlg.CloudyBooksDialog;

/**
 * Handles the cloud shelf dialog. Both actions go through owner.fragment.
 */
class ShelfCloudCallback implements CloudyBooksDialog.CloudyBooksCallback {
    final BookShelfFragment.ShelfCallbacks owner;
    final QueryCloudyShelfBean bean;

    ShelfCloudCallback(BookShelfFragment.ShelfCallbacks owner, QueryCloudyShelfBean bean) {
        this.owner = owner;
        this.bean = bean;
    }

    @Override
    public void onCancel() {
        // Cancelling only reports the current book ids; the shelf is left unchanged.
        owner.fragment.reportBookIds();
    }

    @Override
    public void onJump() {
        // All books are removed before the cloud shelf in bean is imported. Swapping the order
        // would also remove the imported books.
        owner.fragment.removeAllBooks();
        owner.fragment.importCloudShelf(bean);
    }
}
