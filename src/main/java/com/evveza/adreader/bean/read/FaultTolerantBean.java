package com.evveza.adreader.bean.read;

import com.google.gson.a.c_2;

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

    @c_2(value = "count")
    public int count;
    @c_2(value = "totalCount")
    public int totalCount;
    /**
     * The sample above leaves date, startTime and endTime blank, so expect empty text here as well
     * as null.
     */
    @c_2(value = "date")
    public String date;
    @c_2(value = "startTime")
    public String startTime;
    @c_2(value = "endTime")
    public String endTime;
    @c_2(value = "needShow")
    public boolean needShow;
    @c_2(value = "freeTime")
    public int freeTime;
}
