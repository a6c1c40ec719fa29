/*
 * One chapter's text with its lock flag and neighbour ids; only nextChapterId can be rewritten.
 */
package com.evveza.adreader.bean.pay;

/** One chapter's text; nextChapterId is "lastpage" after the last chapter. */
public class ChapterContent {
    private String title;
    private String content;
    private int isLocked;
    private int isVip;
    private String previousChapterId;
    private String nextChapterId;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getIsLocked() {
        return isLocked;
    }

    public String getPreviousChapterId() {
        return previousChapterId;
    }

    public String getNextChapterId() {
        return nextChapterId;
    }

    /**
     * Setting "lastpage" marks this chapter as the last one, per the class comment.
     */
    public void setNextChapterId(String nextChapterId) {
        this.nextChapterId = nextChapterId;
    }

    /**
     * True only when isVip is exactly 1, whereas isLocked is returned as a raw int.
     */
    public boolean isVip() {
        return isVip == 1;
    }
}
