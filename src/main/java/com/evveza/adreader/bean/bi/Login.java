/*
 * Groups login data, book, site and device identifiers with device descriptors; the identifier
 * strings are private behind accessors, while brand, model, carrier, screen, osv and net are
 * public fields read and written directly, and isSupportOaid is reachable both ways.
 */
package com.evveza.adreader.bean.bi;

import com.evveza.adreader.bean.bi.base.UserBase;

public class Login extends UserBase {

    private String bookId;
    private String bookName;
    /**
     * Public despite its getter and setter, so writes can skip setIsSupportOaid; both paths change
     * the same int, which reads 0 until assigned.
     */
    public int isSupportOaid;
    private String siteId;
    private String tdDeviceId;
    private String umId;
    private String umUtdId;

    public String brand;  // 原始品牌标签
    public String model; // 原始机型标签
    public String std_brand;  // 标准品牌标签
    public String std_model;  // 标准机型标签
    public String carrier;   // 运营商

    /**
     * These three public strings have no accessors and stay null until assigned.
     */
    public String screen;
    public String osv;
    public String net;

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getIsSupportOaid() {
        return isSupportOaid;
    }

    public String getSiteId() {
        return siteId;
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

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setIsSupportOaid(int isSupportOaid) {
        this.isSupportOaid = isSupportOaid;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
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
