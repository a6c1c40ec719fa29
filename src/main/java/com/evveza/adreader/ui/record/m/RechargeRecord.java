/*
 * Gson model for record type 1, parsed from getRechargeRecordList responses; amount and payPlat
 * arrive as ints beside their description strings.
 */
package com.evveza.adreader.ui.record.m;

import com.google.gson.annotations.SerializedName;

public class RechargeRecord extends BaseRecord {

    @SerializedName("amount")
    public int amount;
    @SerializedName("createTime")
    public String createTime;
    @SerializedName("payAmountDesc")
    public String payAmountDesc;
    @SerializedName("payPlat")
    public int payPlat;
    @SerializedName("payPlatDesc")
    public String payPlatDesc;

}
