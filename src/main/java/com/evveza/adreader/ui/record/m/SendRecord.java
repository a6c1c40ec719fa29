/*
 * Gson model for record type 0, parsed from getVipRecordList responses; the JSON insdt field lands
 * in insertTime.
 */
package com.evveza.adreader.ui.record.m;

import com.google.gson.annotations.SerializedName;

public class SendRecord extends BaseRecord {

    @SerializedName("sendTypeDesc")
    public String sendTypeDesc;
    @SerializedName("insdt")
    public String insertTime;
    @SerializedName("payTypeDesc")
    public String payTypeDesc;
    @SerializedName("payAmountDesc")
    public String payAmountDesc;
}
