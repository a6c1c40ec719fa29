/*
 * Gson-mapped holder for a channel ID and a udid2 string, both public and mutable.
 */
package com.evveza.adreader.ad.report;

import com.google.gson.annotations.SerializedName;

public class ChannelInfo {
    /**
     * 渠道ID
     */
    @SerializedName("channelId")
    public String channelId;

    @SerializedName("udid2")
    public String udid2;
}
