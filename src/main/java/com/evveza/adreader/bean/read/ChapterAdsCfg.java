/*
 * Holds three integers per chapter, each with a getter and a setter. The fields have package
 * access and carry no serialized-name annotations, so anything that maps them by name uses the
 * Java field names.
 */
package com.evveza.adreader.bean.read;

/**
 * 广告章节参数配置
 */
public class ChapterAdsCfg {

    /**
     * 章节号
     */
    int chapterNo;
    /**
     * 推荐章节号
     */
    int recomChapterNo;

    /**
     * 章节末尾模块开关
     */
    int toggleStatus;

    public int getChapterNo() {
        return chapterNo;
    }

    public int getRecomChapterNo() {
        return recomChapterNo;
    }

    public int getToggleStatus() {
        return toggleStatus;
    }

    public void setChapterNo(int chapterNo) {
        this.chapterNo = chapterNo;
    }

    public void setRecomChapterNo(int recomChapterNo) {
        this.recomChapterNo = recomChapterNo;
    }

    public void setToggleStatus(int toggleStatus) {
        this.toggleStatus = toggleStatus;
    }
}
