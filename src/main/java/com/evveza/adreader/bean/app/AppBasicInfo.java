/*
 * Holds one app-wide configuration record as a plain data object with no logic. Fields marked with
 * Gson's @SerializedName bind to the named JSON key and are read directly as public fields. The
 * private fields and nested beans without the annotation bind by their Java field name under
 * Gson's default naming, and code reaches them through getters and setters. Nothing here validates
 * values: a key missing from the JSON leaves its field at the Java default or initializer, so
 * object and list fields can be null.
 */
package com.evveza.adreader.bean.app;

import com.google.gson.annotations.SerializedName;
import com.evveza.adreader.bean.block.BlockConfig;
import com.evveza.adreader.bean.read.CoinExcChangeBean;
import com.evveza.adreader.person.model.PersonData;

import java.util.List;

public class AppBasicInfo {

    /**
     * isOlder2Store and isAdClosed read false when their keys are absent, and Gson binds them by
     * these exact field names.
     */
    private boolean isOlder2Store;//下架 or 不下架
    private int shelfStyle;//书架样式配置: 1是新版 2是旧版
    private boolean isAdClosed;//是否关闭广告

    /**
     * isShowBFTab, isShowGame and isOpenReconNet are int flags, not booleans, so a missing key
     * yields 0, which for isShowGame means the game center is hidden per its own comment.
     */
    private int isShowBFTab;//精品阅读tab控制

    private int isShowGame;//1-显示游戏中心; 0-不显示游戏中心

    private String hyperLinkDot;//打点超链key

    private int isOpenReconNet;//是否开启网络重连

    /**
     * The initializer matters because the class keeps its implicit no-arg constructor, which Gson
     * runs before filling fields. When the key is absent the value stays 1 (popup on) rather than
     * 0, which is neither documented value.
     */
    private int touTiaoShowDlPopup = 1;//下载App二次确认弹窗控制。 1-开; -1-闭

    /**
     * Same rule as touTiaoShowDlPopup: an absent key leaves 1, the on value.
     */
    private int isShowDLPopup = 1;//1开，-1关


    private String privacyDotKey;//隐私协议打点key
    private int hotStartSplashTime;//热启动开屏广告隐藏时间
    /**
     * Package-private and unannotated, so Gson binds it under the key vipUrl; code outside the
     * package goes through getVipUrl and setVipUrl.
     */
    String vipUrl;


    /**
     * ReadVipFirstCfgBean and ReadVipNormalCfgBean have identical fields but are separate types,
     * bound to the keys readVipFirstCfg and readVipNormalCfg, so a shape change to one does not
     * carry over to the other.
     */
    public static class ReadVipFirstCfgBean {
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("rate")
        public int rate;  //书籍折扣
    }

    public static class ReadVipNormalCfgBean {
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("rate")
        public int rate;  //书籍折扣
    }

    /**
     * Only dialogUrl is mapped, and by default Gson drops any other keys in the cashSignInCfg
     * object.
     */
    public static class CashSignInCfgBean {
        @SerializedName("dialogUrl")
        public String dialogUrl;

    }

    /**
     * buttonType is an int code that is not interpreted here, and the string fields stay null when
     * their keys are missing.
     */
    public static class Cash7SignInBean {
        @SerializedName("id")
        public int id;
        @SerializedName("amount")
        public int amount;
        @SerializedName("tip")
        public String tip;
        @SerializedName("buttonText")
        public String buttonText;
        @SerializedName("buttonType")
        public int buttonType;
        @SerializedName("jumpUrl")
        public String jumpUrl;
        @SerializedName("bottomText")
        public String bottomText;
    }

    public static class BookRedPacketBean {
        @SerializedName("id")
        public int id; //活动id
        @SerializedName("popFrequency")
        public int popFrequency; //每天最大弹窗次数
        /**
         * The dates are kept as raw strings with no parsing or range check, so any comparison with
         * the current time has to parse them first.
         */
        @SerializedName("startDate")
        public String startDate; //开始时间
        @SerializedName("endDate")
        public String endDate; //结束时间
        @SerializedName("displayName")
        public String displayName;
        @SerializedName("taskTimes")
        public int taskTimes; //任务次数（翻阅章节）
        @SerializedName("coins")
        public int coins; //抽中红包前翻阅x章送y币
        /**
         * bookIds is a single string rather than a list, and it is not split here, so any
         * separator format is up to its readers.
         */
        @SerializedName("bookIds")
        public String bookIds; //绑定的书籍id
    }

    public static class ChestTaskBean {
        @SerializedName("id")
        public int id;
        @SerializedName("coins")
        public int coins;
        @SerializedName("name")
        public String name;
        @SerializedName("desc")
        public String desc;
        /**
         * endTime is a long and interval is an int; this class states and checks neither unit.
         */
        @SerializedName("endTime")
        public long endTime;
        @SerializedName("interval")
        public int interval;
    }

    /**
     * Element type of tabConfList. Each entry pairs a normal image and a focus image with a jump
     * target, and type, status and urlType are int codes that are not interpreted here.
     */
    public static class TabConfListBean {
        @SerializedName("type")
        public int type;
        @SerializedName("status")
        public int status;
        @SerializedName("imageUrl")
        public String imageUrl;
        @SerializedName("jumpUrl")
        public String jumpUrl;
        @SerializedName("jumpUrlId")
        public int jumpUrlId;
        @SerializedName("description")
        public String description;
        @SerializedName("urlType")
        public int urlType;
        @SerializedName("focusImageUrl")
        public String focusImageUrl;
    }

    public static class OffLineDownloadBean {
        /**
         * These keys start with capitals, and Gson matches keys case-sensitively, so a lowercase
         * title key in the JSON leaves Title null.
         */
        @SerializedName("Title")
        public String Title;
        @SerializedName("WatchVideoBtnDesc")
        public String WatchVideoBtnDesc;
        @SerializedName("VipBtnDesc")
        public String VipBtnDesc;
    }

    private CashRaffleCfgBean cashRaffleCfg;
    private DiagnosesCfgBean diagnosesCfg;
    private RebootTabCfgBean rebootTabCfg;
    private BenefitCfgBean benefitCfg;



    /**
     * The JSON key startBook differs from the field name. The field can be renamed, but the
     * annotation value must keep matching the payload, and an absent key keeps the initializer 0.
     */
    @SerializedName("startBook")
    public int readOpenAdStartPos = 0; //0-(最多加载7章)  1-书籍指导页  2-第一章  3-第二章

    @SerializedName("isUseVipNewPage")
    public int isUseVipNewPage; //0:读者原始所有界面；1:适配沉浸式后所有界面


    /**
     * Null, not empty, when tabConfList is missing from the JSON, so check for null before
     * iterating.
     */
    @SerializedName("tabConfList")
    public List<TabConfListBean> tabConfList;
    @SerializedName("offLineDownload")
    public OffLineDownloadBean offLineDownload;
    /**
     * The key urls maps onto the field urLs, whose shape comes from PersonData.UrlConfig.
     */
    @SerializedName("urls")
    public PersonData.UrlConfig urLs;
    @SerializedName("readVipNormalCfg")
    public ReadVipNormalCfgBean readVipNormalCfg;
    @SerializedName("readVipFirstCfg")
    public ReadVipFirstCfgBean readVipFirstCfg;
    @SerializedName("cashSignInCfg")
    public CashSignInCfgBean cashSignInCfg;
    @SerializedName("chestTask")
    public ChestTaskBean chestTask;
    @SerializedName("cash7SignIn")
    public Cash7SignInBean cash7SignIn;
    @SerializedName("bookRedPacket")
    public BookRedPacketBean bookRedPacket;//书籍详情页新手
    @SerializedName("shelfBkUnReadClearDay")
    public int shelfBkUnReadClearDay;//新书架小红点配置
    @SerializedName("blockConfig")
    public BlockConfig blockConfig;
    @SerializedName("coinExcChange")
    public CoinExcChangeBean coinExcChange;
    @SerializedName("voicePkgDlUrl")
    public String voicePkgDlUrl;//当前版本的语音包下载地址




    /**
     * The accessors are plain pass-throughs: getters return the stored reference unchanged and
     * setters replace it without copying or checking. A change made to a nested bean is therefore
     * seen by every holder of this object.
     */
    public BenefitCfgBean getBenefitCfg() {
        return benefitCfg;
    }

    public void setBenefitCfg(BenefitCfgBean benefitCfg) {
        this.benefitCfg = benefitCfg;
    }

    public RebootTabCfgBean getRebootTabCfg() {
        return rebootTabCfg;
    }

    public void setRebootTabCfg(RebootTabCfgBean rebootTabCfg) {
        this.rebootTabCfg = rebootTabCfg;
    }

    public DiagnosesCfgBean getDiagnosesCfg() {
        return diagnosesCfg;
    }

    public void setDiagnosesCfg(DiagnosesCfgBean diagnosesCfg) {
        this.diagnosesCfg = diagnosesCfg;
    }

    public String getHyperLinkDot() {
        return hyperLinkDot;
    }

    public void setHyperLinkDot(String hyperLinkDot) {
        this.hyperLinkDot = hyperLinkDot;
    }

    public boolean isIsOlder2Store() {
        return isOlder2Store;
    }

    public void setIsOlder2Store(boolean isOlder2Store) {
        this.isOlder2Store = isOlder2Store;
    }

    public int getShelfStyle() {
        return shelfStyle;
    }

    public void setShelfStyle(int shelfStyle) {
        this.shelfStyle = shelfStyle;
    }

    public boolean isIsAdClosed() {
        return isAdClosed;
    }

    public void setIsAdClosed(boolean isAdClosed) {
        this.isAdClosed = isAdClosed;
    }

    public int getIsShowBFTab() {
        return isShowBFTab;
    }

    public void setIsShowBFTab(int isShowBFTab) {
        this.isShowBFTab = isShowBFTab;
    }

    public int getIsShowGame() {
        return isShowGame;
    }

    public void setIsShowGame(int isShowGame) {
        this.isShowGame = isShowGame;
    }

    public int getIsOpenReconNet() {
        return isOpenReconNet;
    }

    public void setIsOpenReconNet(int isOpenReconNet) {
        this.isOpenReconNet = isOpenReconNet;
    }

    public int getTouTiaoShowDlPopup() {
        return touTiaoShowDlPopup;
    }

    public void setTouTiaoShowDlPopup(int touTiaoShowDlPopup) {
        this.touTiaoShowDlPopup = touTiaoShowDlPopup;
    }

    public String getPrivacyDotKey() {
        return privacyDotKey;
    }

    public void setPrivacyDotKey(String privacyDotKey) {
        this.privacyDotKey = privacyDotKey;
    }

    public int getHotStartSplashTime() {
        return hotStartSplashTime;
    }

    public void setHotStartSplashTime(int hotStartSplashTime) {
        this.hotStartSplashTime = hotStartSplashTime;
    }

    public int getIsShowDLPopup() {
        return isShowDLPopup;
    }

    public void setIsShowDLPopup(int isShowDLPopup) {
        this.isShowDLPopup = isShowDLPopup;
    }

    public CashRaffleCfgBean getCashRaffleCfg() {
        return cashRaffleCfg;
    }

    public void setCashRaffleCfg(CashRaffleCfgBean cashRaffleCfg) {
        this.cashRaffleCfg = cashRaffleCfg;
    }

    public String getVipUrl() {
        return vipUrl;
    }

    public void setVipUrl(String vipUrl) {
        this.vipUrl = vipUrl;
    }

    /**
     * Raffle settings bound by field name. activateTime and lastDrawTime are unparsed strings,
     * condList holds the per-condition entries, and each field keeps its Java default when absent.
     */
    public static class CashRaffleCfgBean {
        private int condType;
        private int drawnCnt;
        private String activateTime;
        private List<CondListBean> condList;
        private String lastDrawTime;
        private int popFrequency;
        private int withdrawAcctStatus;

        public int getCondType() {
            return condType;
        }

        public void setCondType(int condType) {
            this.condType = condType;
        }

        public int getDrawnCnt() {
            return drawnCnt;
        }

        public void setDrawnCnt(int drawnCnt) {
            this.drawnCnt = drawnCnt;
        }

        public String getActivateTime() {
            return activateTime;
        }

        public void setActivateTime(String activateTime) {
            this.activateTime = activateTime;
        }

        public List<CondListBean> getCondList() {
            return condList;
        }

        public void setCondList(List<CondListBean> condList) {
            this.condList = condList;
        }

        public String getLastDrawTime() {
            return lastDrawTime;
        }

        public void setLastDrawTime(String lastDrawTime) {
            this.lastDrawTime = lastDrawTime;
        }

        public int getPopFrequency() {
            return popFrequency;
        }

        public void setPopFrequency(int popFrequency) {
            this.popFrequency = popFrequency;
        }

        public int getWithdrawAcctStatus() {
            return withdrawAcctStatus;
        }

        public void setWithdrawAcctStatus(int withdrawAcctStatus) {
            this.withdrawAcctStatus = withdrawAcctStatus;
        }

        /**
         * One condList entry holding the ints am and id, both 0 when absent.
         */
        public static class CondListBean {
            private int am;
            private int id;

            public int getAm() {
                return am;
            }

            public void setAm(int am) {
                this.am = am;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }
        }
    }

    /**
     * The flag binds by the field name isEnabe, so the JSON key must use that spelling.
     * ignoredBizCodes is a boxed Integer list and is null when absent.
     */
    public static class DiagnosesCfgBean {
        private boolean isEnabe;
        private List<Integer> ignoredBizCodes;

        public boolean isIsEnabe() {
            return isEnabe;
        }

        public void setIsEnabe(boolean enabe) {
            isEnabe = enabe;
        }

        public List<Integer> getIgnoredBizCodes() {
            return ignoredBizCodes;
        }

        public void setIgnoredBizCodes(List<Integer> ignoredBizCodes) {
            this.ignoredBizCodes = ignoredBizCodes;
        }
    }

    /**
     * Holds two ints, id and position, both 0 when absent; nothing here checks that position falls
     * in any range.
     */
    public static class RebootTabCfgBean {
        private int id;
        private int position;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Holds a description string and an int cycle, both bound by field name; this class does not
     * define a unit for cycle.
     */
    public static class BenefitCfgBean {
        private String description;
        private int cycle;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getCycle() {
            return cycle;
        }

        public void setCycle(int cycle) {
            this.cycle = cycle;
        }
    }
}
