package com.evveza.adreader.bean.kuWen;

import com.google.gson.a.c_2;

public class KuWenExt {
    @c_2("version")
    public String version;
    @c_2("appId")
    public String appId;
    /**
     * platId is the only numeric field here; it reads 0 when never set, while the strings stay
     * null.
     */
    @c_2("platId")
    public int platId;
    @c_2("channelId")
    public String channelId;
    @c_2("deviceId")
    public String deviceId;
    @c_2("userId")
    public String userId;
}
