/*
 * Mutable payload for a treasure-box reward video: the app's id, version and channel, the book,
 * chapter and task ids, and the ts and p strings. It has the same fields as the red-packet payload
 * except levelId; every field but p has a getter.
 */
package com.evveza.adreader.bean.ad;

/** The "extra" of a treasure-box reward video. */
public class TreasureBoxExtra {
    private int type;
    private String appId;
    private String appVersion;
    private String channelId;
    /**
     * Ids are ints that default to 0, so an id that was never set reads back as 0.
     */
    private int bookId;
    private int chapterId;
    private int taskId;
    /**
     * Kept as text so the caller's format reaches the output unchanged.
     */
    private String ts;
    private String p;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setP(String p) {
        this.p = p;
    }
}
