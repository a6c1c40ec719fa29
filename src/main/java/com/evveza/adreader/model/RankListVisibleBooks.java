package com.evveza.adreader.model;

import com.evveza.adreader.storage.BiLogManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Exposure tracking of a rank list: remembers the books of the last visible window, and reports a
 * book as shown ("33-8-2", the rank list item event) when it comes into view and was not visible
 * before.
 */
public class RankListVisibleBooks {

    private final String source;
    private final Set<Integer> bookSet = new HashSet<>();
    private int firstVisibleItem = -1;
    private int visibleItemCount;

    public RankListVisibleBooks(String source) {
        this.source = source;
    }

    public void checkBook(int bookId) {
        if (!bookSet.contains(bookId)) {
            BiLogManager.getInstance().saveEvent("33-8-2", "show", BiLogManager.getInstance().generateData(bookId, source, ""));
        }
    }

    public void addBook(int bookId) {
        bookSet.add(bookId);
    }

    public void clearBookSet() {
        bookSet.clear();
    }

    public int getFirstVisibleItem() {
        return firstVisibleItem;
    }

    public void setFirstVisibleItem(int firstVisibleItem) {
        this.firstVisibleItem = firstVisibleItem;
    }

    public int getVisibleItemCount() {
        return visibleItemCount;
    }

    public void setVisibleItemCount(int visibleItemCount) {
        this.visibleItemCount = visibleItemCount;
    }
}
