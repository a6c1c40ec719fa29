package com.evveza.adreader.bean.read;

import com.google.gson.a.c_2;

public class ExchangeVipResultBean {

    /**
     * Kept as text and never parsed here; null until set.
     */
    @c_2(value = "vipEndTime")
    public String vipEndTime;

}
