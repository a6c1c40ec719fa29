package com.evveza.ad.bi.bean;

import java.util.Date;
import java.util.List;

public class AdBase {

    /**
     * 基础参数列表
     * 渠道号：channelId
     * 设备id：deviceId
     * 版本号：version
     * 用户唯一标识：uuid
     * appid：appId
     * 外部渠道号：srcChannelId
     * 用户id：userId
     * udid：udid
     * 无线广告标识：mac
     * 无线广告标识：imei
     * 无线广告标识：androidId
     * 无线广告标识：oaid
     * ip：ip
     * 客户端当前时间戳：insTs
     * 客户端当前时间：insdt
     */
    public String channelId;
    public String deviceId;
    public String version;
    public String uuid;
    public String appId;
    public String appVersion;
    public String srcChannelId;
    public String userId;
    public String udid;
    public String mac;
    public String imei;
    public String androidId;
    public String oaid;
    public String ip;
    public long insTs;
    public Date insdt;
    public String aId;
    public String transId;

    /**
     * id is private and has no accessor here, so only this class can read it.
     */
    private int id;  //当前对象id
    public int platId; //平台id

    /**
     * Holds any BaseAdInfo subclass, such as AdPoolInfo records.
     */
    public List<BaseAdInfo> list;
}
