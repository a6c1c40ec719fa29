package com.evveza.adreader.bean.read;

import com.google.gson.a.c_2;

public class AdChapterBean {
    /**
     * startTime : 12:00
     * endTime : 13:00
     * freeTime : 1
     * times : 1
     */

    @c_2(value = "id")
    public int id;
    /**
     * Start and end are kept as text such as 12:00, as in the sample above; nothing here parses or
     * checks them.
     */
    @c_2(value = "startTime")
    public String startTime;
    @c_2(value = "endTime")
    public String endTime;
    @c_2(value = "freeTime")
    public int freeTime;
    @c_2(value = "times")
    public int times;
}
