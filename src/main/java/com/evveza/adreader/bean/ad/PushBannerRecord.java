/*
 * Gson bean pairing a date string with an int next show time.
 */
package com.evveza.adreader.bean.ad;

import com.google.gson.annotations.SerializedName;

public class PushBannerRecord {
    @SerializedName("nextShowTime")
    public int nextShowTime;
    @SerializedName("simpleData")
    public String simpleData;
}
