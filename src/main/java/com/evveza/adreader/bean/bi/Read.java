/*
 * Records reading data on top of BookBase: chapter count, source, word count, a last-chapter flag
 * and device identifiers, all behind plain getters and setters with no validation.
 */
package com.evveza.adreader.bean.bi;

import com.evveza.adreader.bean.bi.base.BookBase;

public class Read extends BookBase {
    private int chapterCount;
    private String src;
    private String tdDeviceId;
    private String umId;
    private String umUtdId;
    /**
     * The field is named isLastChapter but its accessors are isLastChapter() and setLastChapter,
     * so bean introspection sees a property lastChapter while field-based serializers see
     * isLastChapter.
     */
    private boolean isLastChapter;
    private int words;

    public int getChapterCount() {
        return chapterCount;
    }

    public String getSrc() {
        return src;
    }

    public String getTdDeviceId() {
        return tdDeviceId;
    }

    public String getUmId() {
        return umId;
    }

    public String getUmUtdId() {
        return umUtdId;
    }

    public boolean isLastChapter() {
        return isLastChapter;
    }

    public int getWords() {
        return words;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public void setLastChapter(boolean lastChapter) {
        isLastChapter = lastChapter;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setTdDeviceId(String tdDeviceId) {
        this.tdDeviceId = tdDeviceId;
    }

    public void setUmId(String umId) {
        this.umId = umId;
    }

    public void setUmUtdId(String umUtdId) {
        this.umUtdId = umUtdId;
    }

    public void setWords(int words) {
        this.words = words;
    }
}
