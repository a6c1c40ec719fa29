/*
 * Carries listen and read second counts with device identifiers on top of UserBase; the setters
 * store any int, negatives included, without checks.
 */
package com.evveza.adreader.bean.bi;

import com.evveza.adreader.bean.bi.base.UserBase;

public class Valid extends UserBase {
    /**
     * Being ints, the counts top out at Integer.MAX_VALUE seconds, about 68 years, so callers
     * summing many durations must guard against overflow themselves.
     */
    private int listenSeconds;
    private int readSeconds;
    private String tdDeviceId;
    private String umId;
    private String umUtdId;

    public int getListenSeconds() {
        return listenSeconds;
    }

    public int getReadSeconds() {
        return readSeconds;
    }

    public String getTdDeviceId() {
        return tdDeviceId;
    }

    public String getUmId() {
        return umId;
    }

    public String getUmUtdId() {
        return umUtdId;
    }

    public void setListenSeconds(int listenSeconds) {
        this.listenSeconds = listenSeconds;
    }

    public void setReadSeconds(int readSeconds) {
        this.readSeconds = readSeconds;
    }

    public void setTdDeviceId(String tdDeviceId) {
        this.tdDeviceId = tdDeviceId;
    }

    public void setUmId(String umId) {
        this.umId = umId;
    }

    public void setUmUtdId(String umUtdId) {
        this.umUtdId = umUtdId;
    }
}
