/*
 * Write-only event record: every field is private with only a setter, so it is filled field by
 * field and read only by code that reaches the fields themselves, such as a serializer. It does
 * not extend Base and carries its own app, platform, device, channel, version and user fields
 * beside the book id, type, action and trace path.
 */
package com.evveza.adreader.bean.bi;

/** A cloud-shelf or history button event. */
public class CloudyBookshelf {
    private String appId;
    private int platId;
    private String deviceId;
    private String channelId;
    private String appVersion;
    private String time;
    private String userId;
    private String sex;
    /**
     * bookId is an int while userId and sex are Strings; an unset bookId stays 0.
     */
    private int bookId;
    private String type;
    private String action;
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

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setTracePath(String tracePath) {
        this.tracePath = tracePath;
    }
}
