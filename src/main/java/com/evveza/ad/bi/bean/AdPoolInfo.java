/*
 * Gson-mapped record of one ad-pool entry. Every field has a @SerializedName equal to its current
 * name, so renaming a field in Java leaves its JSON key unchanged. As a BaseAdInfo subclass it can
 * be stored in AdBase.list.
 */
package com.evveza.ad.bi.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AdPoolInfo extends BaseAdInfo {

    //请求 唯一标识
    @SerializedName("requestId")
    public String requestId;

    /**
     * A key absent from the JSON leaves int and long fields at 0 and map fields null.
     */
    @SerializedName("siteId")
    public int siteId;

    //广告位代码
    @SerializedName("placeId")
    public String placeId;

    //广告位版本号
    @SerializedName("siteCfgId")
    public int siteCfgId;

    @SerializedName("mid")
    public String mid;

    //联盟id
    @SerializedName("cp")
    public String cp;

    //策略id
    @SerializedName("policyId")
    public int policyId;

    @SerializedName("love")
    public int love;

    //附加信息
    @SerializedName("extra")
    public Map<String, String> extra;

    @SerializedName("adType")
    public int adType;

    @SerializedName("resId")
    public String resId;

    @SerializedName("extra2")
    public Map<String, String> extra2;

    @SerializedName("duration")
    public long duration;

    //时间戳
    @SerializedName("ts")
    public long ts;

    //ECPM阶梯
    @SerializedName("ecpmLevel")
    public int ecpmLevel;



}
