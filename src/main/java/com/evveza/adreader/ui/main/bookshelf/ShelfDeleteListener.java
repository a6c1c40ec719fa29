/*
 * When the delete dialog is confirmed, removes every selected book, leaves edit mode and refreshes
 * the shelf fragment. It reads and changes the fragment's package-visible state (selected books,
 * edit menu, adapter), so it has to run on the thread that owns those views.
 */
package com.evveza.adreader.ui.main.bookshelf;

import android.view.View;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.bus.SpeechControlEvent;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.view.dlg.BookShelfDeleteDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class ShelfDeleteListener implements BookShelfDeleteDialog.BookShelfDeleteCallback {
    final BookShelfFragment shelf;

    ShelfDeleteListener(BookShelfFragment shelf) {
        this.shelf = shelf;
    }

    @Override
    public void onConfirm() {
        BiLogManager.getInstance().saveEvent("20-15-2", "click", new HashMap<>());
        // The keys of selectedBooks are the book ids. This loop only reads the map and does not
        // clear it.
        Iterator<Map.Entry<Integer, BookShelfItem>> it = shelf.selectedBooks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, BookShelfItem> entry = it.next();
            int bookId = entry.getKey();
            BookShelfManager.getInstance().removeBookAndUpload(bookId);

            // If posting the speech event fails, the error is printed and skipped, so one failed
            // post does not stop the remaining deletions.
            try {
				org.greenrobot.eventbus.EventBus.getDefault().post(new SpeechControlEvent("deleteBook",0,bookId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Ad items are removed and the display list is rebuilt before the adapter is notified, so
        // the list redraws from the rebuilt data.
        BookShelfManager.getInstance().removeAdItems();
        shelf.updateEmptyView();
        BookShelfManager.getInstance().rebuildDisplayList();
        shelf.editMenuView.setVisibility(View.GONE);
        shelf.updateFloatingMargins();

        // The static flag is reset together with hiding the edit menu, so the flag matches what is
        // shown.
        EvveZaApplication.isEditMenuShow = false;
        shelf.showTopBarMenu();
        shelf.adapter.notifyDataSetChanged();
        shelf.loadAds(true);
    }

}
