/*
 * Holds one rule that Gson maps from JSON: an id, a start and an end time, and two integers,
 * freeTime and times. The times stay strings such as the sample's 12:00 and 13:00, and this class
 * does not parse them.
 */
package com.evveza.adreader.bean.read;

import com.google.gson.annotations.SerializedName;

public class AdChapterBean {
    /**
     * startTime : 12:00
     * endTime : 13:00
     * freeTime : 1
     * times : 1
     */

    @SerializedName(value = "id")
    public int id;
    @SerializedName(value = "startTime")
    public String startTime;
    @SerializedName(value = "endTime")
    public String endTime;
    @SerializedName(value = "freeTime")
    public int freeTime;
    @SerializedName(value = "times")
    public int times;
}
