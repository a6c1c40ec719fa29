/*
 * Gson-mapped result of the matrix list request: a total count plus the items of the current page.
 * Each item's display text, image, link, style and ad position fields bind to JSON keys that match
 * the field names.
 */
package com.evveza.adreader.matrix.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MatrixResponse {

    //总数
    @SerializedName("count")
    public int count;

    @SerializedName("list")
    public List<MatrixItem> list;

    /**
     * One entry of list; each field reads the JSON key of the same name.
     */
    public static class MatrixItem {
        @SerializedName("id")
        public int id;

        @SerializedName("style")
        public int style;

        @SerializedName("action")
        public String action;

        @SerializedName("jumpUrl")
        public String jumpUrl;

        @SerializedName("adsPosId")
        public int adsPosId;

        @SerializedName("desc")
        public String desc;

        @SerializedName("displayName")
        public String displayName;

        @SerializedName("imageUrl")
        public String imageUrl;

        @SerializedName("dotFreq")
        public int dotFreq;
    }

}
