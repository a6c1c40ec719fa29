/*
 * Builds one reading-history row in one of two ways. From a shelf entry it keeps the saved reading
 * position; from a book's detail it starts at the first chapter. Both constructors stamp
 * lastReadTime with the current time. The getters and the few setters let the position and time
 * change before the row is saved again.
 */
package com.evveza.adreader.model;

import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.storage.DbHelper;

/**
 * One entry of the reading history, stored as a row of the BookReadHistoryItem table (every
 * declared field is a column). bookId is the key; lastReadTime holds epoch millis as a decimal
 * string.
 */
public class BookReadHistoryItem {

    @DbHelper.PrimaryKey
    private int bookId;
    private String bookName;
    private String author;
    private String bookCover;
    private String copyrightName;
    private String source;
    private String tips;
    private int chapterCount;
    private int chapterIndex;
    private int displayOffset;
    private String lastReadTime;
    private int readCount;

    public BookReadHistoryItem() {
    }

    public BookReadHistoryItem(BookShelfItem item) {
        bookId = item.getBookId();
        bookName = item.getBookName();
        author = item.getAuthor();
        bookCover = item.getBookCover();
        copyrightName = item.getCopyrightName();
        source = item.getSource();
        tips = item.getTips();
        chapterCount = item.getChapterCount();
        chapterIndex = item.getChapterIndex();
        displayOffset = item.getDisplayOffset();
        readCount = item.getReadCount();
        // The time is now, in milliseconds, not the shelf item's readTimer, which counts seconds.
        lastReadTime = System.currentTimeMillis() + "";
    }

    /**
     * A visit without a reading position: the entry points at the first chapter.
     */
    public BookReadHistoryItem(BookInfo info, int readCount) {
        bookId = info.getSiteBookID();
        bookName = info.getName();
        author = info.getAuthor();
        bookCover = info.getImageUrl();
        copyrightName = info.getCopyrightName();
        source = info.getSource();
        tips = info.getTips();
        chapterCount = info.getChapterCount();
        // First chapter by the absolute chapter id rule: book 2000 starts at chapter 2001, and
        // displayOffset stays 0.
        chapterIndex = bookId + 1;
        // readCount comes from the caller, as BookInfo is not read for it.
        this.readCount = readCount;
        lastReadTime = System.currentTimeMillis() + "";
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthor() {
        return author;
    }

    public String getBookCover() {
        return bookCover;
    }

    public String getCopyrightName() {
        return copyrightName;
    }

    public String getSource() {
        return source;
    }

    public String getTips() {
        return tips;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    /**
     * Moving to another chapter here leaves displayOffset as it was, so set both for a new
     * position.
     */
    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getDisplayOffset() {
        return displayOffset;
    }

    public void setDisplayOffset(int displayOffset) {
        this.displayOffset = displayOffset;
    }

    public String getLastReadTime() {
        return lastReadTime;
    }

    /**
     * Takes the same millisecond decimal string the constructors write, such as
     * System.currentTimeMillis() + "".
     */
    public void setLastReadTime(String lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public int getReadCount() {
        return readCount;
    }
}
