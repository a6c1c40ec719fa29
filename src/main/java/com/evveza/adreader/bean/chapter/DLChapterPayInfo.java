/*
 * Describes a locked chapter: its text and neighbours, its price next to the balance, and the
 * unlock options with their counters and links. Callers can rewrite the id, title, text, neighbour
 * ids, the video and super-unlock flags and unlockPer. The fields price, balance, isVipFree,
 * unlockTotal, unlockUsed and both links are read-only. isLocked can be set but not read back.
 */
package com.evveza.adreader.bean.chapter;

/** A locked chapter: what it costs and how it can be unlocked. */
public class DLChapterPayInfo {
    private int chapterId;
    private String title;
    private String content;
    private int isLocked;
    /**
     * price and balance are separate ints with no check between them here; with price 30 and
     * balance 20, the shortfall a caller would work out is 10.
     */
    private int price;
    private int balance;
    /**
     * The neighbour ids are strings while chapterId is an int, so using a neighbour as a chapter
     * id means parsing it first.
     */
    private String preChapterId;
    private String nextChapterId;
    private int isVipFree;
    private int isOpenVideo;
    private int isSuperUnlock;
    private int unlockPer;
    /**
     * unlockTotal and unlockUsed are stored separately, so the unlocks left are total minus used;
     * for example, 5 and 2 leave 3. Nothing here keeps used at or below total.
     */
    private int unlockTotal;
    private int unlockUsed;
    private String rechargeUrl;
    private String vipUrl;

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIsLocked(int isLocked) {
        this.isLocked = isLocked;
    }

    public int getPrice() {
        return price;
    }

    public int getBalance() {
        return balance;
    }

    public String getPreChapterId() {
        return preChapterId;
    }

    public void setPreChapterId(String preChapterId) {
        this.preChapterId = preChapterId;
    }

    public String getNextChapterId() {
        return nextChapterId;
    }

    public void setNextChapterId(String nextChapterId) {
        this.nextChapterId = nextChapterId;
    }

    public int getIsVipFree() {
        return isVipFree;
    }

    public int getIsOpenVideo() {
        return isOpenVideo;
    }

    public void setIsOpenVideo(int isOpenVideo) {
        this.isOpenVideo = isOpenVideo;
    }

    public int getIsSuperUnlock() {
        return isSuperUnlock;
    }

    public void setIsSuperUnlock(int isSuperUnlock) {
        this.isSuperUnlock = isSuperUnlock;
    }

    public int getUnlockPer() {
        return unlockPer;
    }

    public void setUnlockPer(int unlockPer) {
        this.unlockPer = unlockPer;
    }

    public int getUnlockTotal() {
        return unlockTotal;
    }

    public int getUnlockUsed() {
        return unlockUsed;
    }

    public String getRechargeUrl() {
        return rechargeUrl;
    }

    public String getVipUrl() {
        return vipUrl;
    }
}
