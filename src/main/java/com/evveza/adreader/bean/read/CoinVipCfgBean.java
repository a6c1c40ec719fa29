/*
 * Maps six integer JSON keys onto public fields: a day count and an amount for the first time, the
 * same pair for normal times, a convertStatus value and an id. A missing key leaves its field at
 * zero.
 */
package com.evveza.adreader.bean.read;

import com.google.gson.annotations.SerializedName;

public class CoinVipCfgBean {

    /**
     * firstDay : 1
     * firstAmount : 123
     * normalDay : 1
     * normalAmount : 2
     * convertStatus : 1
     * id : 3
     */

    @SerializedName(value = "firstDay")
    public int firstDay;
    @SerializedName(value = "firstAmount")
    public int firstAmount;
    @SerializedName(value = "normalDay")
    public int normalDay;
    @SerializedName(value = "normalAmount")
    public int normalAmount;
    @SerializedName(value = "convertStatus")
    public int convertStatus;
    @SerializedName(value = "id")
    public int id;

}
