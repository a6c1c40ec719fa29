/*
 * One ad source entry parsed by Gson, with each field bound to the JSON key named in its
 * @SerializedName. Keys missing from the JSON leave the numeric fields at 0 and the strings null.
 */
package com.evveza.ad.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 广告配置对象
 **/
public class YAdContent {
    @SerializedName("ownerId")
    public String ownerId;
    // 优先级
    @SerializedName("priority")
    public int priority;
    /**
     * Declared as an int rather than a boolean, so the JSON must carry a number here; a true or
     * false value makes Gson fail to parse the entry.
     */
    @SerializedName("isMultiLevel")
    public int isMultiLevel;
    // 宽
    @SerializedName("width")
    public int width;
    // 高
    @SerializedName("height")
    public int height;
    // 本次请求要返回的广告数量
    @SerializedName("reqCount")
    public int reqCount;
    @SerializedName("type")
    public int type;
    @SerializedName("touchLevel")
    public int touchLevel;
    @SerializedName("intervalTime")
    public int intervalTime;
    @SerializedName("clickRate")
    public int clickRate;
    @SerializedName("bannerType")
    public int bannerType;
    @SerializedName("showCountdown")
    public int showCountdown;
    @SerializedName("time")
    public int time;
    // 是否可关闭
    @SerializedName("canClosed")
    public int canClosed;
    @SerializedName("flipSwitch")
    public int flipSwitch;
    @SerializedName("love")
    public int love;
    @SerializedName("flipSwitchV")
    public int flipSwitchV;
    @SerializedName("videoType")
    public int videoType;//视频播放支持的压缩格式：1:m3u8 2:mp4
    /**
     * Same kind of cp string that AdData stores and YYNativeAdResponse.getCp returns.
     */
    @SerializedName("cp")
    public String cp;
    @SerializedName("siteId")
    public int siteId;
    /**
     * Declared as a String, unlike the int siteId, so Gson accepts either a quoted or a numeric
     * JSON value for it.
     */
    @SerializedName("placeId")
    public String placeId;
    @SerializedName("style")
    public String style;
    @SerializedName("sizeType")
    public int sizeType;
    @SerializedName("showDlPopup")
    public int showDlPopup;
    @SerializedName("pauseTime")
    public int pauseTime;

    // 是否显示背景色 0：不显示，1：显示
    @SerializedName("showPendant")
    public int showPendant;
    @SerializedName("appKey")
    public String appKey;
    /**
     * 加载超时时间
     */
    @SerializedName("loadTimeout")
    public int loadTimeout;
    /**
     * 竞价级别
     */
    @SerializedName("ecpmLevel")
    public int ecpmLevel;
}
