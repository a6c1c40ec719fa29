/*
 * Write-only event record for shelf recommendations: every field is private with only a setter. It
 * carries its own platform, app, channel, device, version and user fields instead of extending
 * Base, plus the book and chapter, the position and action, and the resource, seq, source and
 * insdt strings.
 */
package com.evveza.adreader.bean.bi;

/** A shelf recommendation event (logTop / logBook). */
public class Recommend {
    private int platId;
    /**
     * bookId and chapterId are ints that default to 0, whereas seq is a String, so a sequence
     * value travels as text.
     */
    private int bookId;
    private int chapterId;
    private String appId;
    private String channelId;
    private String deviceId;
    private String version;
    private String userId;
    private String position;
    private String action;
    private String resource;
    private String seq;
    private String source;
    /**
     * A String whose format is whatever the caller passes in.
     */
    private String insdt;

    public void setPlatId(int platId) {
        this.platId = platId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setInsdt(String insdt) {
        this.insdt = insdt;
    }
}
