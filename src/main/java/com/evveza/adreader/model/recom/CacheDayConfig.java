/*
 * Day counts per slot saved in yytsc.record; each defaults to 3 when missing.
 */
package com.evveza.adreader.model.recom;

import com.google.gson.annotations.SerializedName;

public class CacheDayConfig {


    @SerializedName("readBannerCacheDay")
    public int readBannerCacheDay = 3;

    @SerializedName("readScreenCacheDay")
    public int readScreenCacheDay = 3;

    @SerializedName("readChapterEndDya")
    public int readChapterEndDay = 3;
}
