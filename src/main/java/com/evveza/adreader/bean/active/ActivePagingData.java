/*
 * Plain data holder of an active time, a page count and a reported flag.
 */
package com.evveza.adreader.bean.active;

public class ActivePagingData {
    public long activeTime;
    public int recordPageNum;
    public boolean isReported;
}
