/*
 * Holds one ad placement's configuration and the state of its current request. Most fields have
 * only getters, so they are filled from outside the class. AdContentList sets siteMultiLevel each
 * time it picks this placement, refreshRequestId stamps a new id and time before each request, and
 * getRealEcpmLevel prefers an ecpm reported after loading over the configured level.
 */
package com.evveza.adreader.bean.ad;

import android.content.Context;
import java.util.UUID;

/**
 * One ad placement of an ad site's configuration (/api/ad/conf/new_list): which network (cp) and
 * placement to ask, and how to show it. The public fields carry what the loaded ad turned out to
 * be, for the reports.
 */
public class AdContent {
    /**
     * cp and placeId together form the key AdContentList uses for failure counts and list lookups,
     * so two entries with the same pair share one failure count and one position.
     */
    private String cp;
    private String appKey;
    private String placeId;
    private int siteId;
    private String style;
    private int type;
    private int sizeType;
    private int width;
    private int height;
    private int time;
    private int priority;
    private int ecpmLevel;
    private int isMultiLevel;
    private int loadTimeout;
    private int showDlPopup;
    private int videoType;
    private int flipSwitch;
    private int flipSwitchV;
    private int pauseTime;
    private int showCountdown;
    /** 1: every view of a native ad takes the click, else only the last one */
    private int touchLevel;
    /** copied from the site's list */
    private int way;
    private int siteMultiLevel;
    private int bookId;
    private int chapterId;
    private int sence;
    private int realEcpmLevel;
    /**
     * transient keeps these three out of Java serialization; they describe one request, not the
     * configuration.
     */
    private transient boolean nativeErrorFlag;
    private transient String requestId;
    private transient long requestTime;
    public String adTitle;
    public String adDesc;
    public String adAppName;
    public String adMaterialUrl;
    public int adType;
    public int adPosition;
    public int dislikeTime;
    public int showDislike;
    public int isWidget;
    public int siteCfgId;
    public int tacticsId;
    public boolean isDownLoadAd;

    public String getCp() {
        return cp;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPlaceId() {
        return placeId;
    }

    public int getSiteId() {
        return siteId;
    }

    public String getStyle() {
        return style;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSizeType() {
        return sizeType;
    }

    public void setSizeType(int sizeType) {
        this.sizeType = sizeType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTime() {
        return time;
    }

    public int getPriority() {
        return priority;
    }

    public int getEcpmLevel() {
        return ecpmLevel;
    }

    public int getIsMultiLevel() {
        return isMultiLevel;
    }

    public int getLoadTimeout() {
        return loadTimeout;
    }

    public int getShowDlPopup() {
        return showDlPopup;
    }

    public int getVideoType() {
        return videoType;
    }

    public int getFlipSwitch() {
        return flipSwitch;
    }

    public void setFlipSwitch(int flipSwitch) {
        this.flipSwitch = flipSwitch;
    }

    public int getFlipSwitchV() {
        return flipSwitchV;
    }

    public void setFlipSwitchV(int flipSwitchV) {
        this.flipSwitchV = flipSwitchV;
    }

    public int getPauseTime() {
        return pauseTime;
    }

    public void setPauseTime(int pauseTime) {
        this.pauseTime = pauseTime;
    }

    public int getShowCountdown() {
        return showCountdown;
    }

    public int getWay() {
        return way;
    }

    public void setWay(int way) {
        this.way = way;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getSence() {
        return sence;
    }

    public void setSence(int sence) {
        this.sence = sence;
    }

    public void setRealEcpmLevel(int realEcpmLevel) {
        this.realEcpmLevel = realEcpmLevel;
    }

    public void setNativeErrorFlag(boolean nativeErrorFlag) {
        this.nativeErrorFlag = nativeErrorFlag;
    }

    public String getRequestId() {
        return requestId;
    }

    public long getRequestTime() {
        return requestTime;
    }

    /**
     * The ecpm the network reported for the loaded ad, else the configured level.
     */
    public int getRealEcpmLevel() {
        // Any value above zero wins: realEcpmLevel 45 with ecpmLevel 30 gives 45, while
        // realEcpmLevel 0 falls back to 30.
        return realEcpmLevel > 0 ? realEcpmLevel : ecpmLevel;
    }

    /**
     * Only 1 counts as true; any other value, including 2, reads false.
     */
    public boolean isMultiLevel() {
        return isMultiLevel == 1;
    }

    /**
     * Only 1 counts here, while AdContentList.isSiteMultiLevel accepts any positive value, so a
     * site value of 2 is multi-level for the list but not for its placements.
     */
    public boolean isSiteMultiLevel() {
        return siteMultiLevel == 1;
    }

    /**
     * Package-private so that AdContentList can copy the site's isMultiLevel into this placement
     * each time it hands it out; the value kept is that of the last list that did.
     */
    void setSiteMultiLevel(int siteMultiLevel) {
        this.siteMultiLevel = siteMultiLevel;
    }

    public boolean isDepthUser() {
        return touchLevel == 1;
    }

    /**
     * The match is exact and case-sensitive, so a null or "Video" style gives false.
     */
    public boolean hasVideo() {
        return "video".equals(style);
    }

    /**
     * A new id and time for the next request of this placement.
     */
    public void refreshRequestId(Context context) {
        // UUID text is 36 characters with four dashes, and removing them leaves a 32-character hex
        // id.
        requestId = UUID.randomUUID().toString().replace("-", "");
        // Wall-clock milliseconds, comparable with other System.currentTimeMillis stamps.
        requestTime = System.currentTimeMillis();
    }
}
