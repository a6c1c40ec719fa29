/*
 * Counts one day's reading for the raffle, as chapters and time, both set by callers.
 */
package com.evveza.adreader.bean.newUserRaffle;

/** Today's reading for the raffle: data is the date. */
public class ReadRecord {
    private String data;
    private int chapterCount;
    private int secondTime;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    /**
     * Each setter replaces the value rather than adding to it, so a caller accumulating reading
     * must add to the old value before setting.
     */
    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public int getSecondTime() {
        return secondTime;
    }

    public void setSecondTime(int secondTime) {
        this.secondTime = secondTime;
    }
}
