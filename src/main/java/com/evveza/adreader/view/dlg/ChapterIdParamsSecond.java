/*
 * A one-entry string map that holds the book's listen chapter index under "chapterId", sent with
 * the big VIP button's click event.
 */
package com.evveza.adreader.view.dlg;

import com.evveza.adreader.model.BookShelfItem;

import java.util.HashMap;

class ChapterIdParamsSecond extends HashMap<String, String> {
    private final BookShelfItem bookItem;

    ChapterIdParamsSecond(ListenPermissionExpireDialog dlg, BookShelfItem item) {
        this.bookItem = item;
        put("chapterId", bookItem.getListenChapterIndex() + "");
    }
}
