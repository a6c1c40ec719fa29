/*
 * Gson model of one suggestion entry: an id, picture, title, subtitle, VIP-free flag as an int,
 * and icon URL.
 */
package com.evveza.adreader.ui.search.model;

import com.google.gson.annotations.SerializedName;

/**
 * 联想词条目。
 */
public class SuggestItem {

    /**
     * Missing keys leave this at 0 and the string fields at null.
     */
    @SerializedName("id")
    public int id;

    @SerializedName("bookPic")
    public String bookPic;

    /** 展示名称 */
    @SerializedName("title")
    public String title;

    /** 副标题 */
    @SerializedName("subTitle")
    public String subTitle;

    /** 是否 VIP 免费 */
    @SerializedName("isVipFree")
    public int vipFree;

    /** 图标地址 */
    @SerializedName("iconUrl")
    public String iconUrl;

}
