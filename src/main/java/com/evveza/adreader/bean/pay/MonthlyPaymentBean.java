/*
 * Holds an appid and a pre_entrustweb_id, read through getters; nothing in the class assigns them.
 */
package com.evveza.adreader.bean.pay;

public class MonthlyPaymentBean {
    private String appid;
    private String pre_entrustweb_id;

    public String getAppid() {
        return appid;
    }

    public String getPre_entrustweb_id() {
        return pre_entrustweb_id;
    }
}
