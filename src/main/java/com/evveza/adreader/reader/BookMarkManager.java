/*
 * Keeps one book's bookmarks in memory and, after every change, writes the whole list back through
 * BookMarkStorage. A bookmark is identified by its chapter index together with its display offset.
 * Adding a pair that already exists does nothing, and lookups and removals match on the same pair.
 */
package com.evveza.adreader.reader;

import android.content.Context;

import com.evveza.adreader.storage.BookMarkStorage;
import com.evveza.adreader.model.BookMarkItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookMarkManager {

    /**
     * Never null after construction, because a missing stored list becomes an empty one.
     */
    private List<BookMarkItem> bookMarks;

    private int bookId;

    public BookMarkManager(Context context, int bookId) {
        loadBookMarks(context, bookId);
    }

    /**
     * Searches linearly and returns -1 when no bookmark matches both values.
     */
    private int findBookMarkIndex(int chapterId, int displayOffset) {
        for (int i = 0; i < bookMarks.size(); i++) {
            BookMarkItem mark = bookMarks.get(i);
            if (displayOffset == mark.getDisplayOffset() && chapterId == mark.getChapterIndex()) {
                return i;
            }
        }
        return -1;
    }

    public void addBookMark(Context context, String chapterName, String markName, int chapterId, int progress, int displayOffset) {
        int index = findBookMarkIndex(chapterId, displayOffset);
        if (index >= 0) {
            return;
        }

        BookMarkItem mark = new BookMarkItem();
        mark.setChapterName(chapterName);
        mark.setMarkName(markName);
        mark.setChapterIndex(chapterId);
        mark.setProgress(progress);
        mark.setDisplayOffset(displayOffset);
        mark.setCreateTime(new Date());
        bookMarks.add(mark);

        BookMarkStorage.saveBookMarks(context, bookId, bookMarks);
    }

    public void clearBookMarks(Context context) {
        bookMarks.clear();
        BookMarkStorage.saveBookMarks(context, bookId, bookMarks);
    }


    /**
     * The position must be in range, or List.remove throws.
     */
    public void removeBookMarkAt(Context context, int position) {
        bookMarks.remove(position);
        BookMarkStorage.saveBookMarks(context, bookId, bookMarks);

    }

    public void removeBookMark(Context context, int chapterIndex, int displayOffset) {
        int index = findBookMarkIndex(chapterIndex, displayOffset);
        if (index >= 0) {
            bookMarks.remove(index);
            BookMarkStorage.saveBookMarks(context, bookId, bookMarks);
        }
    }

    public BookMarkItem getBookMark(int position) {
        return bookMarks.get(position);
    }

    public boolean hasBookMark(int chapterId, int displayOffset) {
        return findBookMarkIndex(chapterId, displayOffset) >= 0;
    }

    /**
     * Also switches the instance to another book, so later saves go under the new bookId.
     */
    public void loadBookMarks(Context context, int bookId) {
        this.bookId = bookId;
        bookMarks = BookMarkStorage.getBookMarks(context, bookId);
        if (null == bookMarks) {
            bookMarks = new ArrayList<>();
        }
    }

    public int getCount() {
        return bookMarks.size();
    }

}
