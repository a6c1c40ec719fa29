/*
 * Mutable payload for a game reward video: the app's id, version and channel, the open-side values
 * openAppId, openTs and openSign, an outside order id, and the ts and p strings. Each field is set
 * through a setter, and all but p also have a getter.
 */
package com.evveza.adreader.bean.ad;

/** The "extra" of a game reward video. */
public class GameVideoExtra {
    /**
     * An int that reads back as 0 if never set.
     */
    private int type;
    private String appId;
    private String appVersion;
    private String channelId;
    /**
     * The three open* values are stored exactly as given; nothing here checks that openSign fits
     * openAppId or openTs.
     */
    private String openAppId;
    private String openTs;
    private String openSign;
    /**
     * Held as a String, so order ids with letters or leading zeros keep their exact form.
     */
    private String outOrderId;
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

    public String getOpenAppId() {
        return openAppId;
    }

    public void setOpenAppId(String openAppId) {
        this.openAppId = openAppId;
    }

    public String getOpenTs() {
        return openTs;
    }

    public void setOpenTs(String openTs) {
        this.openTs = openTs;
    }

    public String getOpenSign() {
        return openSign;
    }

    public void setOpenSign(String openSign) {
        this.openSign = openSign;
    }

    public String getOutOrderId() {
        return outOrderId;
    }

    public void setOutOrderId(String outOrderId) {
        this.outOrderId = outOrderId;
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
