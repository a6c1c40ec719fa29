/*
 * A one-entry string map that holds the book's listen chapter index under "chapterId", sent with
 * the close-button click event.
 */
package com.evveza.adreader.view.dlg;

import com.evveza.adreader.model.BookShelfItem;

import java.util.HashMap;

class ChapterIdParamsFirst extends HashMap<String, String> {
    private final BookShelfItem bookItem;

    ChapterIdParamsFirst(ListenPermissionExpireDialog dlg, BookShelfItem item) {
        this.bookItem = item;
        put("chapterId", bookItem.getListenChapterIndex() + "");
    }
}
