/*
 * Collects pairs of book id and chapter count in a list that addBook fills one entry at a time.
 */
package com.evveza.adreader.bean.shelf;

import java.util.ArrayList;
import java.util.List;

/** The shelf books sent to /goway/goread/app/book/checkState. */
public class CheckBookStateBean {
    /**
     * Created empty up front, so getBookBeanList never returns null; the getter hands out the live
     * list, and addBook keeps duplicate book ids as separate entries.
     */
    private List<BookBean> bookBeanList = new ArrayList<>();

    public List<BookBean> getBookBeanList() {
        return bookBeanList;
    }

    public void addBook(int bookId, int chapterCount) {
        bookBeanList.add(new BookBean(bookId, chapterCount));
    }

    public static class BookBean {
        private int bookId;
        private int chapterCount;

        BookBean(int bookId, int chapterCount) {
            this.bookId = bookId;
            this.chapterCount = chapterCount;
        }
    }
}
