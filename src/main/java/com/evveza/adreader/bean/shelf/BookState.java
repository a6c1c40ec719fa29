/*
 * Plain holder for one shelf book's state, keyed by bookId, with int markers for updates,
 * completion and deletion plus an image name.
 */
package com.evveza.adreader.bean.shelf;

public class BookState {
    private int bookId;
    private int updated;
    /**
     * Starts as an empty string, so getImgName returns an empty string rather than null until
     * setImgName is called; fullFlag likewise starts at 0.
     */
    private String imgName = "";
    private int fullFlag = 0;
    private int del;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getUpdated() {
        return updated;
    }

    public void setUpdated(int updated) {
        this.updated = updated;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public int getFullFlag() {
        return fullFlag;
    }

    public void setFullFlag(int fullFlag) {
        this.fullFlag = fullFlag;
    }

    public int getDel() {
        return del;
    }

    public void setDel(int del) {
        this.del = del;
    }
}
