/*
 * Bean with two String fields, notice and second_notice, whose accessors go through A.L and A.V.
 * Fields that are never set stay null.
 */
package com.zalroro.ad.yzz.network.bean.request;

import com.baidu.protect.sdk.A;

import java.io.Serializable;

public class RequestWithdrawalRes implements Serializable {

    public String notice;
    public String second_notice;

    /**
     * The result of A.L is cast to String, so any other type throws ClassCastException right here.
     */
    public String getNotice() {
        return (String) A.L(-14350, this, null);
    }

    public String getSecond_notice() {
        return (String) A.L(-14349, this, null);
    }

    public void setNotice(String notice) {
        A.V(-14352, this, notice);
    }

    public void setSecond_notice(String second_notice) {
        A.V(-14351, this, second_notice);
    }
}
