/*
 * Per-book exposure tally kept in the record maps; lastExposureTime stops updating once maxShown
 * is set.
 */
package com.evveza.adreader.model.recom;

import com.google.gson.annotations.SerializedName;

public class ExposureRecord {
    @SerializedName("bookId")
    public String bookId;

    @SerializedName("exposureTimes")
    public int exposureCount;

    @SerializedName("lastExposureCurrentTime")
    public long lastExposureTime;

    @SerializedName("maxShow")
    public boolean maxShown;
}
