/*
 * Snapshots a book's reading position for a report: book id, chapter index, display offset and
 * source, plus the current time as a formatted string. One constructor copies a live position from
 * a shelf item. The other builds the report from a book info object with the offset at zero. The
 * setters let callers overwrite any field afterwards.
 */
package com.evveza.adreader.bean.cloudyShelf;

import com.blankj.utilcode.util.TimeUtils;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.model.BookShelfItem;

public class CloudyBookReportBean {
    private int bookId, chapterIndex, displayOffset;
    private String updateTime, source;

    public CloudyBookReportBean(BookShelfItem item) {
        bookId = item.getBookId();
        chapterIndex = item.getChapterIndex();
        displayOffset = item.getDisplayOffset();
        // The time is taken when the bean is constructed, not when it is sent. A bean built early
        // and sent later carries the earlier time, formatted with TimeUtils' default pattern.
        updateTime = TimeUtils.millis2String(System.currentTimeMillis());
        source = item.getSource();
    }

    public int getBookId() {
        return bookId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getDisplayOffset() {
        return displayOffset;
    }

    public String getSource() {
        return source;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setDisplayOffset(int displayOffset) {
        this.displayOffset = displayOffset;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public CloudyBookReportBean(BookInfo item) {
        bookId = item.getSiteBookID();
        chapterIndex = item.getSiteBookID() + 1;
        // The book-info path reports offset zero, whatever position the reader was at.
        displayOffset = 0;
        updateTime = TimeUtils.millis2String(System.currentTimeMillis());
        source = item.getSource();
    }
}
