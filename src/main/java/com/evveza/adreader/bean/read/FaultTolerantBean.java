/*
 * Maps two counters, a date, a start and an end time, a needShow flag and a freeTime integer onto
 * public fields. The date and times stay strings. A missing key leaves counters at zero, strings
 * null and needShow false.
 */
package com.evveza.adreader.bean.read;

import com.google.gson.annotations.SerializedName;

public class FaultTolerantBean {
    /**
     * count : 2
     * totalCount : 12
     * date :
     * startTime :
     * endTime :
     * needShow : bool
     * freeTime : 2
     */

    @SerializedName(value = "count")
    public int count;
    @SerializedName(value = "totalCount")
    public int totalCount;
    @SerializedName(value = "date")
    public String date;
    @SerializedName(value = "startTime")
    public String startTime;
    @SerializedName(value = "endTime")
    public String endTime;
    @SerializedName(value = "needShow")
    public boolean needShow;
    @SerializedName(value = "freeTime")
    public int freeTime;
}
