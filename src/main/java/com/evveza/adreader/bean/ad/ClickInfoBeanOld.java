/*
 * Gson bean for click records with full-word JSON keys; per-cp counts are stored as a list of
 * entries that each name their cp, rather than as a map.
 */
package com.evveza.adreader.bean.ad;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClickInfoBeanOld {
    @SerializedName("simpleData")
    public String simpleData;
    @SerializedName("clickList")
    public List<ClickListBean> clickList;
    @SerializedName("totalCount")
    public int totalCount;
    @SerializedName("autoClickTime")
    public int autoClickTime;

    /**
     * Each entry carries its cp in its own field.
     */
    public static class ClickListBean {
        @SerializedName("cp")
        public String cp;
        @SerializedName("bannerCount")
        public int bannerCount;
        @SerializedName("fullCount")
        public int fullCount;
        @SerializedName("rectCount")
        public int rectCount;
    }
}
