/*
 * Wraps the adChapter JSON array as a list of AdChapterBean rules; the list is null when the key
 * is absent.
 */
package com.evveza.adreader.bean.read;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdRewardConfig {
    @SerializedName("adChapter")
    public List<AdChapterBean> adChapter;
}
