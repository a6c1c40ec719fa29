/*
 * Write-only record with setters for platform, app, version, channel, user, device and URL; it
 * stands alone rather than extending Base, so it repeats those shared fields itself.
 */
package com.evveza.adreader.bean.bi;

/** The deep link the app was opened with. */
public class LeadSchemeBean {
    private int platId;
    private String appId;
    private String appVersion;
    private String channelId;
    private String userId;
    private String deviceId;
    /**
     * Stored as the raw string passed in; nothing here parses or checks it.
     */
    private String url;

    public void setPlatId(int platId) {
        this.platId = platId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
