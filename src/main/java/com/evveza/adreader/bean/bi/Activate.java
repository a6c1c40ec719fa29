/*
 * BI upload record for an activation. By extending UserBase it also carries the user id and the
 * shared app and device fields, and it adds the site and book, Android version, network type,
 * phone brand and model, and several device ids. The private fields are filled through setters;
 * the public fields after them have no accessors and are assigned directly.
 */
package com.evveza.adreader.bean.bi;

import com.evveza.adreader.bean.bi.base.UserBase;

/** BI "activate": the first start of an install, with the device facts. */
public class Activate extends UserBase {
    private String siteId;
    private String bookId;
    private String bookName;
    private String androidVersion;
    /**
     * An int code, unlike the String net field further down.
     */
    private int apnType;
    private String phoneBrand;
    private String phoneModel;
    private String tdDeviceId;
    private String umId;
    private String umUtdId;
    /**
     * An int rather than a boolean; left at 0 unless assigned.
     */
    public int isSupportOaid;
    public String brand;
    public String model;
    public String std_brand;
    public String std_model;
    public String carrier;
    public String screen;
    public String osv;
    public String net;

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setApnType(int apnType) {
        this.apnType = apnType;
    }

    public void setPhoneBrand(String phoneBrand) {
        this.phoneBrand = phoneBrand;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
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
