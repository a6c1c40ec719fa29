/*
 * Device identity record that Gson serializes into the encrypted info.yy file, with JSON keys
 * matching the field names. Every string field defaults to empty except utId.
 */
package com.evveza.adreader.util.cache;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {

    @SerializedName("oaId")
    public String oaId = "";

    @SerializedName("meid")
    public String meid = "";

    @SerializedName("imei")
    public String imei = "";

    @SerializedName("serialNo")
    public String serialNo = "";

    @SerializedName("imsi")
    public String imsi = "";

    @SerializedName("deviceId")
    public String deviceId = "";

    @SerializedName("uuId")
    public String uuId = "";

    /**
     * A null or empty utId, or an installTime of 0, makes AppInfoHolder fill in both and save the
     * record again.
     */
    @SerializedName("utId")
    public String utId;

    @SerializedName("phoneType")
    public String phoneType = "";

    @SerializedName("sysModel")
    public String sysModel = "";

    @SerializedName("sysVersion")
    public String sysVersion = "";

    @SerializedName("androidId")
    public String androidId = "";

    @SerializedName("netIsp")
    public String netIsp = "";

    @SerializedName("installTime")
    public long installTime;

}
