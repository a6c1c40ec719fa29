/*
 * Gson bean holding a site id, a conform count and a read duration, all as ints.
 */
package com.evveza.adreader.bean.read;

import com.google.gson.annotations.SerializedName;

public class ReadMultiConfigBean {
    @SerializedName("conformCount")
    public int conformCount;
    @SerializedName("readDuration")
    public int readDuration;
    @SerializedName("siteId")
    public int siteId;
}
