/*
 * Write-only event record: each field is private and reachable only through its setter. It does
 * not extend Base, so it repeats the app, platform, device, channel, version, time and user
 * fields, then adds the sex, a temporary token, the book with its type and site, the action, the
 * values and the trace path.
 */
package com.evveza.adreader.bean.bi;

/** A listening button event. */
public class Tts {
    private String appId;
    private int platId;
    private String deviceId;
    private String channelId;
    private String appVersion;
    private String time;
    private String userId;
    private String sex;
    private int wx;
    private String tmpToken;
    private int bookId;
    /**
     * bookType and site are int codes; both stay 0 unless set.
     */
    private int bookType;
    private int site;
    private String action;
    /**
     * A single String; nothing here splits or checks its contents.
     */
    private String values;
    private String tracePath;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPlatId(int platId) {
        this.platId = platId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setWx(int wx) {
        this.wx = wx;
    }

    public void setTmpToken(String tmpToken) {
        this.tmpToken = tmpToken;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public void setSite(int site) {
        this.site = site;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setValues(String values) {
        this.values = values;
    }

    public void setTracePath(String tracePath) {
        this.tracePath = tracePath;
    }
}
