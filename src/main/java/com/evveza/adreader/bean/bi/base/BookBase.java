/*
 * Extends UserBase with a book id, book name and chapter id, each set through a setter.
 */
package com.evveza.adreader.bean.bi.base;

public class BookBase extends UserBase {
    private int bookId;
    private String bookName;
    /**
     * A String here, although bookId is an int.
     */
    private String chapterId;

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }
}
