package com.evveza.adreader.model;

import com.evveza.adreader.storage.DbHelper;

/**
 * Offline download of one book, stored as a row of the DLBookTask table; bookId is the key.
 * status: 1 queued, 2 downloading, 3 paused, 4 failed, 5 finished, 6 removed.
 */
public class DLBookTask {

    @DbHelper.PrimaryKey
    private int bookId;
    private String bookName;
    private int chapterCount;
    /** last chapter downloaded; 0 before the first one */
    private int currentChapterId;
    private int latestChapterId;
    private int status;

    public DLBookTask() {
    }

    public DLBookTask(int bookId, String bookName, int chapterCount, int latestChapterId) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.chapterCount = chapterCount;
        this.latestChapterId = latestChapterId;
        this.status = 1;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public int getCurrentChapterId() {
        return currentChapterId;
    }

    public void setCurrentChapterId(int currentChapterId) {
        this.currentChapterId = currentChapterId;
    }

    public int getLatestChapterId() {
        return latestChapterId;
    }

    public void setLatestChapterId(int latestChapterId) {
        this.latestChapterId = latestChapterId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
