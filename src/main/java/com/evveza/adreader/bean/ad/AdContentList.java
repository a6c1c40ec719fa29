package com.evveza.adreader.bean.ad;

import com.evveza.adreader.bean.read.ChapterAdsCfg;
import com.evveza.adreader.storage.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The ad configuration of one ad site (/api/ad/conf/new_list) and the turn of its placements:
 * each request takes the next placement that has not failed too often, starting a round where the
 * last one stopped. A placement that failed failThreshold times in a row rests failExpires seconds.
 */
public class AdContentList {
    private static final String RECOMMEND_CP = "yueyoutuishu";

    private List<AdContent> adContentList;
    private List<AdContent> defaultAdContentList;
    private int way;
    private int mode;
    private int times;
    private int adPosition;
    private int displayFlag;
    private int enableMatNotify;
    private int concurrency;
    private int isMultiLevel;
    private int firstShowPage;
    private int showDislike;
    private int dislikeTime;
    private int failThreshold;
    private int failExpires;
    private int retryCount;
    public int siteCfgId;
    public int tacticsId;
    public int modeConcurrentMultiLevelPos;

    private int siteId;
    private transient boolean status;
    private transient int bookId;
    private transient int chapterId;
    /** Where the next round starts. */
    private transient int pos;
    /** Where the running round started. */
    private transient int roundStart;
    private transient Map<String, int[]> failures;
    private transient Map<String, Long> failTimes;

    public AdContentList(int siteId) {
        this.siteId = siteId;
    }

    /** The placements in use: the configured ones, else the default ones. */
    private List<AdContent> entries() {
        if (adContentList != null && !adContentList.isEmpty()) {
            return adContentList;
        }
        return defaultAdContentList != null ? defaultAdContentList : new ArrayList<>();
    }

    private static String key(AdContent ad) {
        return ad.getCp() + "|" + ad.getPlaceId();
    }

    private synchronized boolean usable(AdContent ad) {
        if (failures == null || failThreshold <= 0) {
            return true;
        }
        int[] count = failures.get(key(ad));
        if (count == null || count[0] < failThreshold) {
            return true;
        }
        Long since = failTimes.get(key(ad));
        if (since != null && System.currentTimeMillis() - since >= failExpires * 1000L) {
            failures.remove(key(ad));
            return true;
        }
        return false;
    }

    /**
     * recommendOnly: TRUE only the recommendation placements, FALSE only the others, null all.
     */
    private static boolean matches(AdContent ad, Boolean recommendOnly) {
        return recommendOnly == null || recommendOnly == RECOMMEND_CP.equals(ad.getCp());
    }

    private int indexOf(List<AdContent> list, AdContent ad) {
        for (int i = 0; i < list.size(); i++) {
            if (key(list.get(i)).equals(key(ad))) {
                return i;
            }
        }
        return -1;
    }

    public AdContent getAdContent(AdContent previous) {
        return getAdContent(previous, (Boolean) null);
    }

    public AdContent getAdContent(AdContent previous, String event) {
        return getAdContent(previous, (Boolean) null);
    }

    /**
     * With previous null a new round begins; else the placement after previous in this round,
     * null once the round came back to its start.
     */
    public synchronized AdContent getAdContent(AdContent previous, Boolean recommendOnly) {
        List<AdContent> list = entries();
        int size = list.size();
        if (size == 0) {
            return null;
        }
        int start;
        if (previous == null) {
            start = pos % size;
            roundStart = start;
        } else {
            int index = indexOf(list, previous);
            if (index < 0) {
                return null;
            }
            start = (index + 1) % size;
            if (start == roundStart) {
                return null;
            }
        }
        for (int i = start; ; i = (i + 1) % size) {
            AdContent ad = list.get(i);
            if (usable(ad) && matches(ad, recommendOnly)) {
                ad.setSiteMultiLevel(isMultiLevel);
                if (previous == null) {
                    pos = i + 1;
                }
                return ad;
            }
            if ((i + 1) % size == roundStart) {
                return null;
            }
        }
    }

    /**
     * The placements of one concurrent round from the current start (or after current), those
     * already in carried excepted; null when none is left.
     */
    public synchronized List<AdContent> getAdContentList(AdContent current, List<AdContent> carried) {
        // Outside the concurrent modes 3 and 4, and on the first splash of an install (which
        // AdManager2 shows in mode 1), a round is a waterfall: one placement, the next after a failure.
        if ((mode != 3 && mode != 4) || (AppPrefs.isFirstSplashAdLoad() && defaultAdContentListValid())) {
            AdContent next = getAdContent(current);
            List<AdContent> one = new ArrayList<>();
            if (next != null) {
                one.add(next);
            }
            return one.isEmpty() ? null : one;
        }
        List<AdContent> list = entries();
        int size = list.size();
        if (size == 0) {
            return null;
        }
        int start = current == null ? pos % size : (indexOf(list, current) + 1) % size;
        List<AdContent> round = new ArrayList<>();
        for (int n = 0; n < size; n++) {
            AdContent ad = list.get((start + n) % size);
            if (usable(ad) && (carried == null || indexOf(carried, ad) < 0)) {
                ad.setSiteMultiLevel(isMultiLevel);
                round.add(ad);
            }
        }
        return round.isEmpty() ? null : round;
    }

    /** Puts ad first in line again, e.g. when the slot showing already outbids it. */
    public synchronized void resetAdContentPos(AdContent ad, String event, Boolean recommendOnly) {
        int index = indexOf(entries(), ad);
        if (index >= 0) {
            pos = index;
        }
    }

    public synchronized void setRandomPos() {
        int size = entries().size();
        pos = size == 0 ? 0 : new Random().nextInt(size);
    }

    public synchronized void loadError(AdContent ad) {
        if (failures == null) {
            failures = new HashMap<>();
            failTimes = new HashMap<>();
        }
        int[] count = failures.get(key(ad));
        if (count == null) {
            count = new int[1];
            failures.put(key(ad), count);
        }
        count[0]++;
        failTimes.put(key(ad), System.currentTimeMillis());
    }

    public synchronized void loadSuccess(AdContent ad) {
        if (failures != null) {
            failures.remove(key(ad));
        }
    }

    /** Whether an ad of this site may show here: from the chapter the reader's ad config names on,
     *  and on the first screen only when the site allows it (displayFlag 1). A site not loaded yet
     *  passes, so that its callers go on to request its list. */
    public boolean showAd(boolean isFirstScreen, int chapterDiff, ChapterAdsCfg chapterAdsCfg) {
        if (status && entries().isEmpty()) {
            return false;
        }
        if (chapterAdsCfg != null && chapterDiff < chapterAdsCfg.getChapterNo()) {
            return false;
        }
        return !isFirstScreen || displayFlag == 1;
    }

    /** True while a placement of this action site can be had. */
    public boolean checkActionAdContentState() {
        if (!status) {
            return false;
        }
        for (AdContent ad : entries()) {
            if (usable(ad)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void set(int bookId, int chapterId, boolean status) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.status = status;
    }

    /** Forgets the loaded configuration; the next request asks the server again. */
    public synchronized void reset() {
        status = false;
        pos = 0;
        roundStart = 0;
        failures = null;
        failTimes = null;
    }

    public boolean isStatus() {
        return status;
    }

    public boolean isAdListEmpty() {
        return entries().isEmpty();
    }

    public boolean defaultAdContentListValid() {
        return defaultAdContentList != null && !defaultAdContentList.isEmpty();
    }

    public boolean isEnableMatNotify() {
        return enableMatNotify == 1;
    }

    public boolean isSiteMultiLevel() {
        return isMultiLevel > 0;
    }

    /** The configured time of the site's first placement, in seconds. */
    public int getAdContentTime() {
        List<AdContent> list = entries();
        return list.isEmpty() ? 0 : list.get(0).getTime();
    }

    public int getSiteId() {
        return siteId;
    }

    public int getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public List<AdContent> getAdContentList() {
        return adContentList;
    }

    public void setAdContentList(List<AdContent> adContentList) {
        this.adContentList = adContentList;
    }

    public List<AdContent> getDefaultAdContentList() {
        return defaultAdContentList;
    }

    public void setDefaultAdContentList(List<AdContent> defaultAdContentList) {
        this.defaultAdContentList = defaultAdContentList;
    }

    public int getWay() {
        return way;
    }

    public void setWay(int way) {
        this.way = way;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    public int getDisplayFlag() {
        return displayFlag;
    }

    public void setDisplayFlag(int displayFlag) {
        this.displayFlag = displayFlag;
    }

    public int getEnableMatNotify() {
        return enableMatNotify;
    }

    public void setEnableMatNotify(int enableMatNotify) {
        this.enableMatNotify = enableMatNotify;
    }

    public int getConcurrency() {
        return concurrency;
    }

    public void setConcurrency(int concurrency) {
        this.concurrency = concurrency;
    }

    public int getIsMultiLevel() {
        return isMultiLevel;
    }

    public void setIsMultiLevel(int isMultiLevel) {
        this.isMultiLevel = isMultiLevel;
    }

    public int getFirstShowPage() {
        return firstShowPage;
    }

    public void setFirstShowPage(int firstShowPage) {
        this.firstShowPage = firstShowPage;
    }

    public int getShowDislike() {
        return showDislike;
    }

    public void setShowDislike(int showDislike) {
        this.showDislike = showDislike;
    }

    public int getDislikeTime() {
        return dislikeTime;
    }

    public void setDislikeTime(int dislikeTime) {
        this.dislikeTime = dislikeTime;
    }

    public int getFailThreshold() {
        return failThreshold;
    }

    public void setFailThreshold(int failThreshold) {
        this.failThreshold = failThreshold;
    }

    public int getFailExpires() {
        return failExpires;
    }

    public void setFailExpires(int failExpires) {
        this.failExpires = failExpires;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
