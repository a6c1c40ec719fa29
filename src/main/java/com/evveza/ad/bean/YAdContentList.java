/*
 * Ad configuration table parsed by Gson: scalar switches and counters, the main adContentList and
 * the default defaultAdContentList of YAdContent entries, and a nested YAdPoolConfig. Absent keys
 * leave numbers 0, booleans false and objects null, so callers must null-check both lists, extra2
 * and poolConfig before use.
 */
package com.evveza.ad.bean;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

/**
 * 广告配置表
 */
public class YAdContentList {
    @SerializedName("way")
    public int way;
    // 模式
    @SerializedName("mode")
    public int mode;
    // 次数
    @SerializedName("times")
    public int times;

    @SerializedName("adPosition")
    public int adPosition;
    //模块广告标识
    @SerializedName("displayFlag")
    public int displayFlag;
    // mat推送的全局开关
    @SerializedName("enableMatNotify")
    public int enableMatNotify;

    // 需要mat推送的广告sitId
    @SerializedName("matNotifySiteIds")
    public String matNotifySiteIds;
    // 广告内容
    @SerializedName("adContentList")
    public List<YAdContent> adContentList;
    // 默认广告
    @SerializedName("defaultAdContentList")
    public List<YAdContent> defaultAdContentList;
    // 按钮样式
    @SerializedName("buttonStyle")
    public int buttonStyle;
    @SerializedName("concurrency")
    public int concurrency;
    /**
     * Same JSON key as YAdContent.isMultiLevel, but read separately at list level.
     */
    @SerializedName("isMultiLevel")
    public int isMultiLevel;
    @SerializedName("couldFullTouch")
    public int couldFullTouch;
    // 第一次展示页
    @SerializedName("firstShowPage")
    public int firstShowPage;
    // 广告dislike
    @SerializedName("showDislike")
    public int showDislike;
    // 广告点击奖励的次数
    @SerializedName("clickRewardTimes")
    public int clickRewardTimes;
    // 广告点击奖励阅读时长的秒数
    @SerializedName("clickRewardReadTime")
    public int clickRewardReadTime;
    // 广告点击奖励发放间隔秒数 当clickRewardReadTime等于0 为单点击奖励
    @SerializedName("clickRewardInterval")
    public int clickRewardInterval;
    // dislike展示间隔
    @SerializedName("dislikeTime")
    public int dislikeTime;
    // 广告是否可以上下滑动 1 是 0 否
    @SerializedName("flipSwitch")
    public int flipSwitch;
    /**
     * The only boolean field here: JSON must send true or false, and a numeric 0 or 1, as the int
     * flags use, fails to parse.
     */
    @SerializedName("reportAdPool")
    public boolean reportAdPool;
    /**
     * String-to-string map that Gson fills as a HashMap; number values are read as strings, but an
     * object or array value fails to parse.
     */
    @SerializedName("extra2")
    public HashMap<String, String> extra2;
    @SerializedName("poolConfig")
    public YAdPoolConfig poolConfig;
    @SerializedName("poolSwitch")
    public int poolSwitch;
    @SerializedName("retryCount")
    public int retryCount;

    @SerializedName("failExpires")
    public int failExpires;
    @SerializedName("failThreshold")
    public int failThreshold;
    @SerializedName("siteCfgId")
    public int siteCfgId;


}
