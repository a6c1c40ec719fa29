/*
 * Receives one JSON string, vipEndTime, kept unparsed; it stays null if the key is missing.
 */
package com.evveza.adreader.bean.read;

import com.google.gson.annotations.SerializedName;

public class ExchangeVipResultBean {

    @SerializedName(value = "vipEndTime")
    public String vipEndTime;

}
