package com.evveza.adreader.model;

import com.evveza.adreader.storage.DbHelper;

/**
 * A range of chapters [startChapterId, endChapterId) of one book unlocked by the super unlock,
 * stored as a row of the SuperUnlockRange table and looked up by bookId.
 */
public class SuperUnlockRange {

    @DbHelper.PrimaryKey
    private int Id;
    @DbHelper.Indexed
    private int bookId;
    private int startChapterId;
    private int endChapterId;

    public SuperUnlockRange() {
    }

    public SuperUnlockRange(int bookId, int startChapterId, int endChapterId) {
        this.bookId = bookId;
        this.startChapterId = startChapterId;
        this.endChapterId = endChapterId;
    }

    public int getStartChapterId() {
        return startChapterId;
    }

    public void setStartChapterId(int startChapterId) {
        this.startChapterId = startChapterId;
    }

    public int getEndChapterId() {
        return endChapterId;
    }

    public void setEndChapterId(int endChapterId) {
        this.endChapterId = endChapterId;
    }
}
