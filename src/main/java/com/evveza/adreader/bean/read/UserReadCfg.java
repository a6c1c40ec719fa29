/*
 * Holds one user's reading settings as deserialized by Gson: nested objects for ad chapters, coin
 * VIP, end-of-read recommendations, super unlock, chapter ads, VIP info, reading tasks,
 * text-to-speech and the wbl ad prompt, plus plain int and boolean switches. Annotated fields bind
 * to the JSON key named in @SerializedName, and the rest bind through Gson's naming policy, which
 * by default uses the field name. Accessors only copy values without checks, so an absent key
 * leaves an object field null and a primitive 0 or false.
 */
package com.evveza.adreader.bean.read;

import com.google.gson.annotations.SerializedName;
import com.evveza.adreader.bean.app.TtsConfigBean;
import com.evveza.adreader.bean.task.ReadTaskConf;
import com.evveza.adreader.bean.user.VipInfo;

import java.util.List;

public class UserReadCfg {

    /**
     * Public and without accessors, so callers read and replace the list directly; it is null when
     * the key is absent.
     */
    @SerializedName("adChapter")
    public List<AdChapterBean> adChapter;
    /**
     * Has no annotation, so under default Gson naming its JSON key is the field name.
     */
    private CoinVipCfgBean coinVipCfg;
    @SerializedName("readEndRecomCfg")
    ReadEndRecomCfg readEndRecomCfg;
    @SerializedName("superUnlockCfg")
    SuperUnlockCfg superUnlockCfg;
    @SerializedName("chapterAdsCfg")
    ChapterAdsCfg chapterAdsCfg;
    @SerializedName("vipInfo")
    VipInfo vipInfo;
    @SerializedName("taskReadAge")
    ReadTaskBean taskReadAge;
    @SerializedName("taskNewBook")
    ReadTaskNewBookBean taskNewBook;
    /**
     * Public int flag that is read directly and has no getter or setter.
     */
    @SerializedName("isShowCancelAdsBtn")
    public int isShowCancelAdsBtn;
    @SerializedName("taskTimer")
    ReadTaskConf taskTimer;
    /**
     * This field and firstLoginButtonDesc have only getters, so apart from deserialization this
     * class offers no way to change them.
     */
    @SerializedName("fullScreenMaxCoins")
    private int fullScreenMaxCoins;
    @SerializedName("firstLoginButtonDesc")
    private String firstLoginButtonDesc;
    @SerializedName("ttsCfg")
    TtsConfigBean ttsCfg;
    @SerializedName("wblAdCfg")
    WblAdCfg wblAdCfg;


    /**
     * These unannotated settings, and turnPageCnt below, bind by field name and have public
     * setters, so code can overwrite the deserialized values.
     */
    int flipDuration;
    int isAutoBuy;
    int jlBtnShow;
    /**
     * setRelocateMode stores any int unchecked; a missing key leaves 0, the same value as
     * RELOCATE_MODE_NO.
     */
    int relocateMode;
    boolean isAdClosed;
    /**
     * Static, so Gson's default exclusion of static fields keeps these constants out of JSON.
     */
    public static final int RELOCATE_MODE_NO = 0;
    public static final int RELOCATE_MODE_DIGEST = 1;
    public static final int RELOCATE_MODE_FIXED_ID = 2;

    public boolean isAdClosed() {
        return isAdClosed;
    }

    int turnPageCnt;


    public void setAdClosed(boolean adClosed) {
        isAdClosed = adClosed;
    }

    public void setRelocateMode(int relocateMode) {
        this.relocateMode = relocateMode;
    }

    public int getRelocateMode() {
        return relocateMode;
    }

    public int getJlBtnShow() {
        return jlBtnShow;
    }

    public void setJlBtnShow(int jlBtnShow) {
        this.jlBtnShow = jlBtnShow;
    }

    public CoinVipCfgBean getCoinVipCfg() {
        return coinVipCfg;
    }

    public void setCoinVipCfg(CoinVipCfgBean coinVipCfg) {
        this.coinVipCfg = coinVipCfg;
    }

    public String getFirstLoginButtonDesc() {
        return firstLoginButtonDesc;
    }

    public TtsConfigBean getTtsCfg() {
        return ttsCfg;
    }

    public void setTtsCfg(TtsConfigBean ttsCfg) {
        this.ttsCfg = ttsCfg;
    }

    public int getIsAutoBuy() {
        return isAutoBuy;
    }

    public void setIsAutoBuy(int is_auto) {
        this.isAutoBuy = is_auto;
    }

    public int getFullScreenMaxCoins() {
        return fullScreenMaxCoins;
    }

    public void setSuperUnlockCfg(SuperUnlockCfg superUnlockCfg) {
        this.superUnlockCfg = superUnlockCfg;
    }

    public SuperUnlockCfg getSuperUnlockCfg() {
        return superUnlockCfg;
    }

    public WblAdCfg getWblAdCfg() {
        return wblAdCfg;
    }

    public void setWblAdCfg(WblAdCfg wblAdCfg) {
        this.wblAdCfg = wblAdCfg;
    }

    public ChapterAdsCfg getChapterAdsCfg() {
        return chapterAdsCfg;
    }

    public void setChapterAdsCfg(ChapterAdsCfg chapterAdsCfg) {
        this.chapterAdsCfg = chapterAdsCfg;
    }

    public ReadTaskNewBookBean getTaskNewBook() {
        return taskNewBook;
    }


    public ReadTaskBean getTaskReadAge() {
        return taskReadAge;
    }


    public ReadEndRecomCfg getReadEndRecomCfg() {
        return readEndRecomCfg;
    }


    public ReadTaskConf getTaskTimer() {
        return taskTimer;
    }


    public VipInfo getVipInfo() {
        return vipInfo;
    }

    public void setVipInfo(VipInfo vipInfo) {
        this.vipInfo = vipInfo;
    }

    public int getFlipDuration() {
        return flipDuration;
    }

    public void setFlipDuration(int duration) {
        this.flipDuration = duration;
    }

    public int getTurnPageCnt() {
        return turnPageCnt;
    }

    public void setTurnPageCnt(int turnPageCnt) {
        this.turnPageCnt = turnPageCnt;
    }
}
