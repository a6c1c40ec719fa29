/*
 * Root of the BI records: identity fields for app, channel, platform, version and several device
 * ids, each set through a setter, plus insTs, srcChannelId and udid, which are public and assigned
 * directly. UserBase adds a user id on top, and BookBase adds book fields on top of UserBase.
 */
package com.evveza.adreader.bean.bi.base;

/** Fields every BI upload carries (BiReporter fills them). */
public class Base {
    private String appId;
    private String channelId;
    private int platId;
    private String version;
    private String mac;
    private String deviceId;
    private String imei;
    /**
     * Its setter is named setaId, so code looking for setAId will not find it.
     */
    private String aId;
    private String oaid;
    private String uuid;
    /**
     * A long that stays 0 unless assigned.
     */
    public long insTs;
    public String srcChannelId;
    public String udid;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setPlatId(int platId) {
        this.platId = platId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setaId(String aId) {
        this.aId = aId;
    }
}
