/*
 * Holds six public fields that Gson maps to JSON keys of the same names; platId is the only
 * numeric one.
 */
package com.evveza.adreader.bean.kuWen;

import com.google.gson.annotations.SerializedName;

public class KuWenExt {
    @SerializedName("version")
    public String version;
    @SerializedName("appId")
    public String appId;
    @SerializedName("platId")
    public int platId;
    @SerializedName("channelId")
    public String channelId;
    @SerializedName("deviceId")
    public String deviceId;
    @SerializedName("userId")
    public String userId;
}
