/*
 * Carries a list of strings plus device and user identifiers on top of Base, through plain getters
 * and setters that store and return the same references with no checks.
 */
package com.evveza.adreader.bean.bi;

import com.evveza.adreader.bean.bi.base.Base;

import java.util.List;

public class BiInfo extends Base {
    private List<String> list;
    private String tdDeviceId;
    private String tid;
    private String umId;
    private String umUtdId;
    private String userId;

    public List<String> getList() {
        return list;
    }

    public String getTdDeviceId() {
        return tdDeviceId;
    }

    public String getTid() {
        return tid;
    }

    public String getUmId() {
        return umId;
    }

    public String getUmUtdId() {
        return umUtdId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show through getList.
     */
    public void setList(List<String> list) {
        this.list = list;
    }

    public void setTdDeviceId(String tdDeviceId) {
        this.tdDeviceId = tdDeviceId;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setUmId(String umId) {
        this.umId = umId;
    }

    public void setUmUtdId(String umUtdId) {
        this.umUtdId = umUtdId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
