/*
 * Records the IDs of exposed books and activity configs as comma-separated strings, mapped to JSON
 * together with simpleData and a count. Each add method appends an ID only when the ID is not
 * already present.
 */
package com.evveza.adreader.bean.shelf;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class RecommendRecord {
    @SerializedName("simpleData")
    public String simpleData;
    @SerializedName("exposeBookIds")
    public String exposeBookIds = "";
    @SerializedName("exposeActivityCfgIds")
    public String exposeActivityCfgIds = "";
    @SerializedName("count")
    public int count;

    /**
     * Wrapping both the list and the ID in commas makes the check match whole IDs only. With
     * "12,3", addActive(3) finds ",3," inside ",12,3," and adds nothing, while addActive(1) finds
     * no ",1," and produces "12,3,1". TextUtils.isEmpty also treats null as empty.
     */
    public void addActive(int active) {
        if (TextUtils.isEmpty(exposeActivityCfgIds)) {
            exposeActivityCfgIds = "" + active;
        } else if (!("," + exposeActivityCfgIds + ",").contains("," + active + ",")) {
            exposeActivityCfgIds = exposeActivityCfgIds + "," + active;
        }
    }

    /**
     * Uses the same whole-ID duplicate check as addActive, applied to exposeBookIds.
     */
    public void addBook(int bookId) {
        if (TextUtils.isEmpty(exposeBookIds)) {
            exposeBookIds = "" + bookId;
        } else if (!("," + exposeBookIds + ",").contains("," + bookId + ",")) {
            exposeBookIds = exposeBookIds + "," + bookId;
        }
    }
}
