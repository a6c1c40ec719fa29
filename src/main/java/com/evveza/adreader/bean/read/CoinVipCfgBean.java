package com.evveza.adreader.bean.read;

import com.google.gson.a.c_2;

/**
 * Every field is a primitive int, so a value that was never set reads as 0 and cannot be told
 * apart from a real 0.
 */
public class CoinVipCfgBean {

    /**
     * firstDay : 1
     * firstAmount : 123
     * normalDay : 1
     * normalAmount : 2
     * convertStatus : 1
     * id : 3
     */

    @c_2(value = "firstDay")
    public int firstDay;
    @c_2(value = "firstAmount")
    public int firstAmount;
    @c_2(value = "normalDay")
    public int normalDay;
    @c_2(value = "normalAmount")
    public int normalAmount;
    @c_2(value = "convertStatus")
    public int convertStatus;
    @c_2(value = "id")
    public int id;

}
