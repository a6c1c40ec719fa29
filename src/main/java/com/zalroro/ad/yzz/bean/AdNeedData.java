/*
 * Serializable bundle of the values an ad page request needs. It holds the same bgType, callType,
 * freeStatus, page, bookId and section that AdInitialize.tuningUpADPage takes as separate
 * arguments, plus a user id and a GetPageMsgRes. AdInitialize.tuningAdPage and PageMsgCallback
 * take the bundle whole, and its accessors pass this object and the argument to A with fixed
 * integers.
 */
package com.zalroro.ad.yzz.bean;

import com.baidu.protect.sdk.A;
import com.zalroro.ad.yzz.network.bean.response.GetPageMsgRes;

import java.io.Serializable;

/**
 * 广告请求需要的数据，方法实现由 com.baidu.protect.sdk.A 在运行时分派
 */
public class AdNeedData implements Serializable {

    /**
     * Fields are public, and any field that is never set stays at the Java default: 0 for every
     * int, null for bookId and bean.
     */
    public int bgType;
    public int callType;
    public int freeStatus;
    public int page;
    public String bookId;
    public int section;
    public int user_id;
    /**
     * bean has the same GetPageMsgRes type that PageMsgCallback.onPageMsgLoaded receives and that
     * AdInitialize keeps in getPageMsgRes.
     */
    public GetPageMsgRes bean;

    public GetPageMsgRes getBean() {
        return (GetPageMsgRes) A.L(-15106, this, null);
    }

    public void setBean(GetPageMsgRes bean) {
        A.V(-15130, this, bean);
    }

    public int getBgType() {
        return A.I(-15105, this, null);
    }

    public void setBgType(int bgType) {
        A.V(-15129, this, bgType);
    }

    public String getBookId() {
        return (String) A.L(-15108, this, null);
    }

    public void setBookId(String bookId) {
        A.V(-15132, this, bookId);
    }

    public int getCallType() {
        return A.I(-15107, this, null);
    }

    public void setCallType(int callType) {
        A.V(-15131, this, callType);
    }

    public int getFreeStatus() {
        return A.I(-15134, this, null);
    }

    public void setFreeStatus(int freeStatus) {
        A.V(-15126, this, freeStatus);
    }

    public int getPage() {
        return A.I(-15133, this, null);
    }

    public void setPage(int page) {
        A.V(-15125, this, page);
    }

    public int getSection() {
        return A.I(-15136, this, null);
    }

    public void setSection(int section) {
        A.V(-15128, this, section);
    }

    public int getUser_id() {
        return A.I(-15135, this, null);
    }

    public void setUser_id(int user_id) {
        A.V(-15127, this, user_id);
    }
}
