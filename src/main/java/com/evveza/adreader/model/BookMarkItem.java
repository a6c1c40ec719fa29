package com.evveza.adreader.model;

import java.util.Date;

/**
 * One bookmark of a book: where it points (chapter id and display offset) and what the catalog
 * shows for it. BookMarkStorage keeps a book's marks as one list.
 */
public class BookMarkItem {

    private String chapterName;
    private String markName;
    private int chapterIndex;
    private int progress;
    private int displayOffset;
    private Date createTime;

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getMarkName() {
        return markName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getDisplayOffset() {
        return displayOffset;
    }

    public void setDisplayOffset(int displayOffset) {
        this.displayOffset = displayOffset;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
