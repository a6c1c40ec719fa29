/*
 * Pool settings nested under poolConfig in YAdContentList; every field is an int bound by Gson, so
 * any key absent from the JSON reads as 0.
 */
package com.evveza.ad.bean;

import com.google.gson.annotations.SerializedName;

public class YAdPoolConfig {
    @SerializedName("bannerPercent")
    public int bannerPercent;
    @SerializedName("slowStartIncrease")
    public int slowStartIncrease;
    @SerializedName("adSplashPercent")
    public int adSplashPercent;
    @SerializedName("cap")
    public int cap;
    @SerializedName("slowStartCap")
    public int slowStartCap;
    @SerializedName("cacheLevel")
    public int cacheLevel;
}
