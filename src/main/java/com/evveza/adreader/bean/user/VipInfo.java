/*
 * Holds two VIP end times as java.util.Date and an int isBind, read through getters; isFirstVip is
 * a public field with no getter.
 */
package com.evveza.adreader.bean.user;

import java.util.Date;

public class VipInfo {
    private Date readVipEndTime;
    private Date allVipEndTime;
    private int isBind;
    public boolean isFirstVip;

    public Date getReadVipEndTime() {
        return readVipEndTime;
    }

    public Date getAllVipEndTime() {
        return allVipEndTime;
    }

    public int getIsBind() {
        return isBind;
    }
}
