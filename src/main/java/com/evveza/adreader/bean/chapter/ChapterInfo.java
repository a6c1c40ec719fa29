/*
 * One chapter list entry, read-only.
 */
package com.evveza.adreader.bean.chapter;

import com.google.gson.annotations.SerializedName;

/** One entry of a book's chapter list (/userCenter/downloadChapterList). */
public class ChapterInfo {
    private int chapterID;
    private String chapterName;
    private int chapterCount;
    private int isVip;

    public int getChapterID() {
        return chapterID;
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    /**
     * Only an isVip of exactly 1 counts, so 0, 2 or a field that was never filled all give false.
     */
    public boolean isVipChapter() {
        return isVip == 1;
    }
}
