package com.evveza.adreader.model;

/**
 * The VIP end time saved for one user id ("yyyy-MM-dd HH:mm:ss"), kept as JSON in the preferences.
 */
public class UserVipInfo {

    private String userId;
    private String vipEndTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(String vipEndTime) {
        this.vipEndTime = vipEndTime;
    }
}
