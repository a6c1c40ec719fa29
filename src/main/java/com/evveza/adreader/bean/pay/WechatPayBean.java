/*
 * Gson data holder for seven string fields, timestamp included as text rather than a number, read
 * through getters only and never set in the class.
 */
package com.evveza.adreader.bean.pay;

import com.google.gson.annotations.SerializedName;

public class WechatPayBean {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    @SerializedName("package") private String packageX;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getSign() {
        return sign;
    }
}
