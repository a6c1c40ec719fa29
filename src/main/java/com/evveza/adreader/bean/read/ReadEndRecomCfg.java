/*
 * Maps three integer values from the JSON keys named in the annotations; each field's own comment
 * describes it. The fields have package access and only getters. A key missing from the JSON reads
 * as zero.
 */
package com.evveza.adreader.bean.read;

import com.google.gson.annotations.SerializedName;

public class ReadEndRecomCfg {

    /**
     * 广告配置，count – Integer – 从第几章开始后显示广告
     */
    @SerializedName(value = "siteBannerEndChapterNum")
    int siteBannerEndChapterNum;
    /**
     * 最新章节推荐配置，阅读第几章后获取（不包含此章节），精准普通用户曝光大于此数值显示
     */
    @SerializedName(value = "siteChapterChapterNum")
    int siteChapterChapterNum;
    /**
     * 章节末尾配置，章节号%count，可以获取章末推荐的起点正文页需要显示，不为0显示
     */
    @SerializedName(value = "siteChapterEndChapterNum")
    int siteChapterEndChapterNum;


    public int getSiteBannerEndChapterNum() {
        return siteBannerEndChapterNum;
    }

    public int getSiteChapterChapterNum() {
        return siteChapterChapterNum;
    }

    public int getSiteChapterEndChapterNum() {
        return siteChapterEndChapterNum;
    }
}
