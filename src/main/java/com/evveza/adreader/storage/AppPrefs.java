/*
 * Static accessors over a key-value store reached through AppHelper, covering app flags, per-book
 * and per-user entries, Gson-serialized config beans and day-scoped counters. Most day-scoped
 * values store today's date beside a count and treat any other date as zero, so counts restart on
 * the first read or write of a new day. Some getters check an in-memory holder first (AdHolder,
 * AppInfoHolder) and use the stored value only when the holder is empty. saveUserInfo goes beyond
 * storage: it reloads the cloud shelf, registers push, sends reports and fetches app info, which
 * then updates raffle and sign-in settings. Pending cloud-shelf progress reports are kept as a set
 * of JSON strings; reportCloudyBooks sends them and each successful response removes that book's
 * entry.
 */
package com.evveza.adreader.storage;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.umeng.message.PushAgent;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.active.ActivePagingData;
import com.evveza.adreader.bean.ad.AdContentList;
import com.evveza.adreader.bean.ad.AdShowTimes;
import com.evveza.adreader.bean.app.AppBasicInfo;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.app.TtsConfigBean;
import com.evveza.adreader.bean.book.DownLoadBooks;
import com.evveza.adreader.bean.cloudyShelf.CloudyBookReportBean;
import com.evveza.adreader.bean.newUserRaffle.ReadRecord;
import com.evveza.adreader.bean.read.AdChapterBean;
import com.evveza.adreader.bean.read.AdRewardConfig;
import com.evveza.adreader.bean.read.ChapterAdsCfg;
import com.evveza.adreader.bean.read.FaultTolerantBean;
import com.evveza.adreader.bean.read.ReadEndRecomCfg;
import com.evveza.adreader.bean.read.SuperUnlockCfg;
import com.evveza.adreader.bean.shelf.BookShelfRecommend;
import com.evveza.adreader.bean.shelf.RecommendRecord;
import com.evveza.adreader.bean.task.ReadTimerCoins;
import com.evveza.adreader.bean.user.UserSaveInfo;
import com.evveza.adreader.ad.report.AdReporter;
import com.evveza.adreader.model.UserVipInfo;
import com.evveza.adreader.service.api.AppApi;
import com.evveza.adreader.service.api.CloudyBookShelfApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.RaffleDialogManager;
import com.evveza.adreader.util.SignInDialogHelper;
import com.evveza.adreader.util.UserSex2;
import com.evveza.adreader.util.cache.AdHolder;
import com.evveza.adreader.util.cache.AppInfoHolder;
import com.evveza.adreader.util.cache.TtsEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds no instance state; every member is static and each accessor reads or writes its own key
 * through AppHelper.
 */
public class AppPrefs {
    /**
     * Key shared by saveDialogRecord and getDialogRecord.
     */
    private static final String REC_DIALOG = "dialog_record";

    public static boolean isAppFirstStart() {
        // Defaults to true, so a fresh install counts as a first start until markAppNotFirstStart
        // stores false.
        return AppHelper.getBoolean("app_is_first_start", true);
    }

    public static void markAppNotFirstStart() {
        AppHelper.putBoolean("app_is_first_start", false);
    }

    public static void saveAppFirstStartTime() {
        // Stored as the decimal string of epoch milliseconds, not as a long.
        AppHelper.putString("app_first_start_time", "" + System.currentTimeMillis());
    }

    public static void saveTtsShowFloatView(boolean flag) {
        AppHelper.putBoolean("tts_show_float_view", flag);
    }

    public static boolean isTtsShowFloatView() {
        // Any exception from the read is swallowed and reported as false, the same result as an
        // absent key.
        try {
            return AppHelper.getBoolean("tts_show_float_view", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void saveSplashAdPositionLevel0(int type) {
        AppHelper.putInt("splash_ad_position_level0", type);
    }

    public static int getSplashAdPositionLevel0() {
        // Returns 0 when no level has been saved.
        return AppHelper.getInt("splash_ad_position_level0", 0);
    }


    public static boolean isBuiltinBookObtained() {
        return AppHelper.getBoolean("obtain_builtin_book", false);
    }

    public static void markBuiltinBookObtained() {
        AppHelper.putBoolean("obtain_builtin_book", true);
    }

    public static void saveBookFeeState(int bookId, int bookFee) {
        // The book id is part of the key, so each book keeps its own fee state; getBookFeeState
        // returns 0 for a book never saved.
        AppHelper.putInt(AppUtils.format("book_fee_state_%d", bookId), bookFee);
    }

    public static int getBookFeeState(int bookId) {
        return AppHelper.getInt(AppUtils.format("book_fee_state_%d", bookId), 0);
    }

    public static void saveChapterVersion(int bookId, int version) {
        // Per-book key as with the fee state; an unsaved book reads as version 0.
        AppHelper.putInt(AppUtils.format("chapter_version_%d", bookId), version);
    }

    public static int getChapterVersion(int bookId) {
        return AppHelper.getInt(AppUtils.format("chapter_version_%d", bookId), 0);
    }

    public static void savePersonAboutRedDot(String text) {
        AppHelper.putString("person_about_need_show_red_dot", text);
    }

    public static String getPersonAboutRedDot() {
        return AppHelper.getString("person_about_need_show_red_dot", "");
    }

    public static void savePrivacyPerRedDot(String text) {
        AppHelper.putString("privacy_per_need_show_red_dot", text);
    }

    public static String getPrivacyPerRedDot() {
        return AppHelper.getString("privacy_per_need_show_red_dot", "");
    }

    /**
     * Greater than 0 once the user agreed to the permission explanation.
     */
    public static int getPrivacyState() {
        // setPrivacyAgreed is the only writer here and stores 1; an absent key reads as 0, meaning
        // not yet agreed.
        return AppHelper.getInt("privacy_state", 0);
    }

    public static void setPrivacyAgreed() {
        AppHelper.putInt("privacy_state", 1);
    }

    public static boolean isUpdateCheckDisabled() {
        return AppHelper.getBoolean("update_check_disabled", false);
    }

    public static boolean isRecommendBookToday() {
        // The in-memory recommendDay wins when set; the stored day is read only when the holder is
        // empty, for example after a process restart.
        String day = AppHelper.formatCurrentTime("yyyy-MM-dd");
        if (!TextUtils.isEmpty(AdHolder.getInstance().recommendDay)) {
            return day.equals(AdHolder.getInstance().recommendDay);
        } else {
            String saveTime = AppHelper.getString("today_recommend_book", "");
            if (TextUtils.isEmpty(saveTime)) {
                // No stored day means no recommendation has been recorded, so today does not count
                // as done.
                return false;
            } else {
                return day.equals(saveTime);
            }
        }
    }

    public static void saveTodayRecommendBook() {
        String day = AppHelper.formatCurrentTime("yyyy-MM-dd");
        // Returns early when the holder already has today, which skips a redundant write.
        if (day.equals(AdHolder.getInstance().recommendDay)) {
            return;
        }
        // The holder is set before the store so isRecommendBookToday can answer from memory for
        // the rest of the process.
        AdHolder.getInstance().recommendDay = day;
        AppHelper.putString("today_recommend_book", day);
    }

    public static String getPreferenceString(String key) {
        // Default is null, unlike most string getters here, so callers must handle an absent key
        // as null.
        return AppHelper.getString(key, null);
    }

    public static void saveJsRedDot(String text) {
        // The key ends with AppHelper.getKeySuffix(), so the value is kept separately for each
        // suffix; the getter must build the same suffix to find it.
        AppHelper.putString("js_need_show_red_dot_" + AppHelper.getKeySuffix(), text);
    }

    public static String getJsNeedShowRedDot() {
        // Returns null when nothing was saved for the current suffix.
        return AppHelper.getString("js_need_show_red_dot_" + AppHelper.getKeySuffix(), null);
    }

    public static void saveAppRedDotState(String text) {
        AppHelper.putString("app_need_show_red_dot_" + AppHelper.getKeySuffix(), text);
    }

    public static String getAppRedDot() {
        return AppHelper.getString("app_need_show_red_dot_" + AppHelper.getKeySuffix(), null);
    }

    public static void saveAppRedDotLink(String text) {
        // Unlike the red-dot state, the link key has no suffix, so one link is shared by every
        // suffix.
        AppHelper.putString("app_need_show_red_dot_link", text);
    }

    public static String getAppRedDotLink() {
        return AppHelper.getString("app_need_show_red_dot_link", "");
    }

    public static void saveTaskRedSpotState() {
        // Stores only today's date; isTaskRedSpotChanged compares against it.
        AppHelper.putString("task_red_spot_state", AppUtils.getCurrentDate());
    }

    /**
     * True whenever the stored date differs from today, including when nothing was ever stored (""
     * never equals a date). An exception yields false.
     */
    public static boolean isTaskRedSpotChanged() {
        try {
            String readDay = AppHelper.getString("task_red_spot_state", "");
            String todayDay = AppUtils.getCurrentDate();
            if (!todayDay.equals(readDay)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void saveUpgradeVersion(String version) {
        AppHelper.putString("upgrade_version", version);
    }

    public static void saveTtsSpeed(String speed) {
        AppHelper.putString("tts_speed", speed);
    }

    public static String getTtsSpeed() {
        // Speeds are stored as strings; the default is "50" for this one and "5" for the bf speed
        // below.
        return AppHelper.getString("tts_speed", "50");
    }

    public static String getTtsVoiceName() {
        return AppHelper.getString("tts_voice_name", "x2_mingge");
    }

    public static void saveTtsBfSpeed(String speed) {
        AppHelper.putString("tts_bf_speed", speed);
    }

    public static String getTtsBfSpeed() {
        return AppHelper.getString("tts_bf_speed", "5");
    }

    public static void saveTtsBookId(int bookId) {
        AppHelper.putInt("tts_book_id", bookId);
    }

    public static int getTtsBookId() {
        try {
            // Returns 0 when no book was saved or the read throws.
            return AppHelper.getInt("tts_book_id", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void saveTtsCp(boolean cp) {
        AppHelper.putBoolean("tts_cp", cp);
    }

    public static boolean isTtsCpEnabled() {
        return AppHelper.getBoolean("tts_cp", false);
    }

    public static void saveTtsBdVoiceName(int index) {
        // Stores only the index; getTtsBdVoiceName maps it to a path at read time.
        AppHelper.putInt("tts_bd_voice_name", index);
    }

    public static String getTtsBdVoiceName() {
        // Looks the index up in TtsEngine's current model path list. With index 3 and a list of
        // two paths the size check fails and "" is returned, as it is when the list is null.
        int index = AppHelper.getInt("tts_bd_voice_name", 0);
        List<String> list = TtsEngine.getInstance().getSpeechModelPaths();
        if (list != null && list.size() > index) {
            return list.get(index);
        }
        return "";
    }

    public static int getTtsBdVoiceIndex() {
        // Same key as getTtsBdVoiceName, returned as the raw index with default 0.
        return AppHelper.getInt("tts_bd_voice_name", 0);
    }

    public static void saveTtsConfig(TtsConfigBean ttsConfigBean) {
        try {
            // Serialized to JSON; a serialization failure is printed and nothing is written.
            AppHelper.putString("tts_config", AppHelper.toJson(ttsConfigBean));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static TtsConfigBean getTtsConfig() {
        try {
            // Returns null when nothing is stored or parsing throws; the exception is swallowed
            // silently.
            String config = AppHelper.getString("tts_config", "");
            if (TextUtils.isEmpty(config)) {
                return null;
            }
            return (TtsConfigBean) AppHelper.fromJson(config, TtsConfigBean.class);
        } catch (Exception e) {
        }
        return null;
    }

    public static void saveOaidSupport(boolean support) {
        // Three states are kept in one int: 1 (the default) means never determined, 2 supported, 3
        // not supported.
        if (support) {
            AppHelper.putInt("OAID_SUPPORT", 2);
        } else {
            AppHelper.putInt("OAID_SUPPORT", 3);
        }
    }

    public static int getOaidSupport() {
        return AppHelper.getInt("OAID_SUPPORT", 1);
    }

    public static void saveOaid(String oaid) {
        // The in-memory holder is updated as well as the store, but getOaid reads only the store.
        AppInfoHolder.getInstance().setOaId(oaid);
        AppHelper.putString("OAID", oaid);
    }

    public static String getOaid() {
        return AppHelper.getString("OAID", "");
    }

    public static void saveDeviceId(String deviceId) {
        AppHelper.putString("device_id", deviceId);
    }

    public static String getDeviceId() {
        return AppHelper.getString("device_id", null);
    }

    public static String getUserId() {
        // Prefers the id of the user held in memory; when none is held it falls back to the key
        // that saveUserInfo removes, defaulting to "".
        UserSaveInfo info = AppInfoHolder.getInstance().getUserInfo();
        if (info == null) {
            // 返回默认值
            return AppHelper.getString("userid_name", "");
        }
        return info.userId;
    }

    public static void saveUserInfo(final UserSaveInfo userInfo) {
        // A null user is ignored without touching stored or held state.
        if (userInfo == null) return;
        // Locking on the class keeps the read of the previous id and the swap of the held user
        // together for concurrent callers of this method.
        synchronized (AppPrefs.class) {
            // Must be read before setUserInfo, because afterwards getUserId would already return
            // the new user's id.
            String lastUserId = getUserId();
            AppInfoHolder.getInstance().setUserInfo(userInfo);
            //将老存储的字段清除
            AppHelper.remove("userid_name");
            // Removes the fallback keys read by getUserId and getUserToken, so once cleared those
            // fallbacks return "".
            AppHelper.remove("token_name");
            AppHelper.remove("user_bind_info");
            // The flag is true only for a non-empty new id equal to the previous one. Logging in
            // again as the same account gives true; switching accounts, or a new user with an
            // empty id, gives false.
            CloudyBookShelfApi.reLoadBookShelfBooks(EvveZaApplication.getContext(), !TextUtils.isEmpty(userInfo.userId) && userInfo.userId.equals(lastUserId));
            PushAgent mPushAgent = PushAgent.getInstance(EvveZaApplication.getContext());
            // Registers the push registration id obtained from PushAgent for the newly held user.
            AppApi.instance().registerGoPush(EvveZaApplication.getContext(), mPushAgent.getRegistrationId(), "");
        }
        // The reports and the app-info request run outside the lock; they only read application
        // fields.
        AdReporter.reportPrimary(EvveZaApplication.getContext(), EvveZaApplication.builtinSiteId, EvveZaApplication.builtinBookId, EvveZaApplication.builtinBookName);
        AdReporter.reportSecondary(EvveZaApplication.getContext(), EvveZaApplication.builtinSiteId, EvveZaApplication.builtinBookId, EvveZaApplication.builtinBookName);
        try {
            EvveZaApplication app = EvveZaApplication.getInstance();
            // Read seconds are saved before the app-info request.
            app.saveReadSeconds();
            AppApi.instance().getAppInfo(EvveZaApplication.getContext(), new ApiListener() {
                @Override
                public void onResponse(ApiResponse response) {
                    // Only code 0 is handled; a non-zero code and onFailure both leave the current
                    // raffle and sign-in settings in place.
                    if (response.getCode() == 0) {
                        AppBasicInfo info = AppHelper.fromObject(response.getData(), AppBasicInfo.class);
                        // If the data cannot be converted into AppBasicInfo the response is
                        // dropped.
                        if (info == null) return;
                        try {
                            // 更新现金抽奖配置
                            EvveZaApplication.getInstance().setRaffleCfgBean(info.getCashRaffleCfg());
                            // The same raffle config is stored on the application and passed to
                            // the dialog manager, so both see one value.
                            RaffleDialogManager.getInstance().showRaffleStatusToast(info.getCashRaffleCfg());
                            // 更新签到弹窗配置
                            SignInDialogHelper.cashSignInCfg = info.cashSignInCfg;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int code, String message) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateUserBindState(int bindState) {
        // Changes the held user object in place and sets it back; with no user held the bind state
        // is discarded.
        UserSaveInfo info = AppInfoHolder.getInstance().getUserInfo();
        if (info == null) return;
        info.isBind = bindState;
        AppInfoHolder.getInstance().setUserInfo(info);
    }

    public static int getRecordPageNum() {
        // Returns 0 when no activation record exists.
        ActivePagingData data = getActivePagingData();
        if (data == null) return 0;

        return data.recordPageNum;
    }

    public static ActivePagingData getActivePagingData() {
        try {
            // The record is a Gson JSON string; an absent key or a parse failure gives null.
            String activeData = AppHelper.getString("activate_data", "");
            if (!TextUtils.isEmpty(activeData)) {
                return new Gson().fromJson(activeData, ActivePagingData.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isUserBound() {
        // Only isBind == 1 counts as bound; any other value, or no held user, is false.
        UserSaveInfo info = AppInfoHolder.getInstance().getUserInfo();
        if (info == null) return false;
        else {
            return (info.isBind == 1);
        }
    }

    public static void saveFaultTolerantRecord(final AdChapterBean adContentList) {
        // Tracks how many times the current ad window was hit today; needShow becomes true once
        // that count reaches the configured times.
        if (adContentList == null) return;
        try {
            final String startTime = adContentList.startTime;
            final String endTime = adContentList.endTime;
            FaultTolerantBean faultTolerantBean = AppPrefs.getFaultTolerantRecord();
            final String curentDate = AppUtils.getCurrentDate();
            // A fresh record starting at count 1 is used when there is none, its window strings
            // are null, the window changed, or the stored date is not today.
            if (faultTolerantBean == null ||
                    faultTolerantBean.startTime == null ||
                    faultTolerantBean.endTime == null ||
                    !faultTolerantBean.startTime.equals(startTime) ||
                    !faultTolerantBean.endTime.equals(endTime) ||
                    !curentDate.equals(faultTolerantBean.date)) {
                faultTolerantBean = new FaultTolerantBean();
                faultTolerantBean.date = curentDate;
                faultTolerantBean.count = 1;
                faultTolerantBean.startTime = startTime;
                faultTolerantBean.endTime = endTime;
                faultTolerantBean.freeTime = adContentList.freeTime;
                faultTolerantBean.needShow = false;
                // totalCount is copied only when a record starts; later calls keep it even if
                // times changes.
                faultTolerantBean.totalCount = adContentList.times;
            } else {
                // With times 3: the first call starts at count 1 (needShow false), the second
                // gives 2 (false), the third gives 3 (true).
                faultTolerantBean.count++;
                faultTolerantBean.needShow = faultTolerantBean.count >= adContentList.times;
                // freeTime is refreshed on every hit, not only when a record starts.
                faultTolerantBean.freeTime = adContentList.freeTime;
            }
            AppHelper.putString("fault_tolerant_record", AppHelper.toJson(faultTolerantBean));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveActivateData(boolean isReported, int pageNum) {
        // The first call creates the record and stamps activeTime with the current time; later
        // calls keep that time.
        ActivePagingData data = getActivePagingData();
        if (data == null) {
            data = new ActivePagingData();
            data.activeTime = System.currentTimeMillis();
            data.recordPageNum = 0;
            data.isReported = isReported;
        }

        // A false argument never clears isReported, so once true it stays true.
        if (isReported) data.isReported = isReported;
        // Only positive page counts are added; calls with 3 and then 2 leave recordPageNum at 5.
        if (pageNum > 0) data.recordPageNum += pageNum;

        AppHelper.putString("activate_data", new Gson().toJson(data));
    }

    public static boolean shouldReportActivate() {
        ActivePagingData data = getActivePagingData();
        // With no record yet, a user who already got the built-in book is marked reported right
        // away and does not report; otherwise activation should be reported.
        if (data == null) {
            if (AppPrefs.isBuiltinBookObtained()) {
                saveActivateData(true, 0);
                return false;
            } else
                return true;
        }
        // Reporting stops once 24 hours (86,400,000 ms) have passed since activeTime or once it
        // has been reported.
        if (System.currentTimeMillis() - data.activeTime >= 24 * 60 * 60 * 1000 || data.isReported)
            return false;

        return true;
    }

    public static boolean shouldUpdateSex() {
        // True until markAppUpdatedSex stores true.
        return !AppHelper.getBoolean("app_already_update_sex", false);
    }

    public static void markAppUpdatedSex() {
        AppHelper.putBoolean("app_already_update_sex", true);
    }

    public static void saveSexTypeName(String name) {
        AppHelper.putString("sex_type_name", name);
    }

    public static String getSexTypeName() {
        // The held user's sex code decides: 0 is unknown, 1 is girl, and any other value is boy.
        // The stored name is used only when no user is held, defaulting to null.
        UserSaveInfo info = AppInfoHolder.getInstance().getUserInfo();
        if (info == null) {
            // 返回默认值
            return AppHelper.getString("sex_type_name", null);
        }
        switch (info.sex) {
            case 0:
                return UserSex2.UNKNOWN.getName();
            case 1:
                return UserSex2.GIRL.getName();
            default:
                return UserSex2.BOY.getName();
        }
    }

    public static String getUserToken() {
        // The fallback reads the key that saveUserInfo removes; a missing token becomes "" rather
        // than null.
        UserSaveInfo info = AppInfoHolder.getInstance().getUserInfo();
        if (info == null) {
            // 返回默认值
            String token = AppHelper.getString("token_name", null);
            return token == null ? "" : token;
        }
        return info.getToken();
    }

    /** Which of the reader menu's VIP offers shows next. */
    public static int getReadVipCursor() {
        // Starts at 0 when nothing is stored; callers save the next cursor with saveReadVipCursor.
        return AppHelper.getInt("read_vip_cursor", 0);
    }

    public static void saveReadVipCursor(int cursor) {
        AppHelper.putInt("read_vip_cursor", cursor);
    }

    public static int getReadGuideStep() {
        try {
            // Defaults to 4 when no step is stored, but returns 0 if the read throws.
            return AppHelper.getInt("read_guide_step", 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void saveReadGuideStep(int step) {
        AppHelper.putInt("read_guide_step", step);
    }

    public static void saveHotStartSplashTime(int time) {
        // Stored as a string; getHotStartSplashTime parses it back.
        AppHelper.putString("hot_start_splash_time", "" + time);
    }

    public static int getHotStartSplashTime() {
        try {
            // A stored value that is not an integer is printed and read as 0.
            int time = Integer.parseInt(AppHelper.getString("hot_start_splash_time", "0"));
            return time;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void saveUserVipEndTime(Date endTime) {
        // A null end time leaves any earlier VIP record in place.
        if (endTime == null) return;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String userId = getUserId();
        // The record ties the end time to the current user id, so isVipValid rejects it for any
        // other user.
        UserVipInfo userVipInfo = new UserVipInfo();
        userVipInfo.setUserId(userId);
        userVipInfo.setVipEndTime(sdf.format(endTime));
        AppHelper.putString("user_vip_info", AppHelper.toJson(userVipInfo));
    }

    public static boolean isVipValid() {
        // Valid only when a record exists, belongs to the current user, its end time parses with
        // the same pattern, and the current time is not after it.
        String vip = AppHelper.getString("user_vip_info", null);
        if (vip == null) return false;
        try {
            String userId = getUserId();
            UserVipInfo userVipInfo = AppHelper.fromJson(vip, UserVipInfo.class);
            if (userVipInfo != null) {
                if (!userVipInfo.getUserId().equals(userId)) return false;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date endTime = sdf.parse(userVipInfo.getVipEndTime());
                Date currentTime = new Date();
                if (endTime == null) return false;
                // An end time equal to the current time still counts as valid; only a strictly
                // later current time expires it.
                if (currentTime.after(endTime)) return false;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void updateFullScreenRead(boolean isFullscreen) {
        AppHelper.putBoolean("full_screen_read", isFullscreen);
    }


    public static boolean isFullScreenRead() {
        // Defaults to true, so full-screen reading is on until turned off.
        return AppHelper.getBoolean("full_screen_read", true);
    }

    public static void saveAppOldUserComeBookStore(boolean flag) {
        AppHelper.putBoolean("app_old_user_come_book_store", flag);
    }

    public static void savePersonTextChain(int page, String text) {
        // One entry per page number; an unsaved page returns "".
        AppHelper.putString("person_text_chain_" + page, text);
    }

    public static String getPersonTextChain(int page) {
        return AppHelper.getString("person_text_chain_" + page, "");
    }

    public static boolean isPersonRecommendTag() {
        // Defaults to true.
        return AppHelper.getBoolean("person_recommend_tag", true);
    }

    public static void togglePersonRecommendTag() {
        // Reads and flips the stored value; the first toggle on a fresh install stores false.
        AppHelper.putBoolean("person_recommend_tag", !isPersonRecommendTag());
    }


    public static boolean shouldShowLoginDialog() {
        String day = AppHelper.formatCurrentTime("yyyy-MM-dd");
        // The key includes the user id, so each user gets one login dialog per day; the result is
        // true unless the stored day is today.
        String needShow = AppHelper.getString("need_show_login_dialog_" + getUserId(), "");
        return !needShow.equals(day);
    }

    public static void saveLoginDialogShown() {
        String day = AppHelper.formatCurrentTime("yyyy-MM-dd");
        // Stores today's date under the same per-user key, which suppresses the dialog until the
        // date changes.
        AppHelper.putString("need_show_login_dialog_" + getUserId(), day);
    }

    public static boolean shouldShowSignDialog() {
        String day = AppHelper.formatCurrentTime("yyyy-MM-dd");
        // Same once-per-day rule as the login dialog, under its own per-user key.
        String needShow = AppHelper.getString("need_show_sign_dialog_" + getUserId(), "");
        return !needShow.equals(day);
    }

    public static void saveSignDialogShown() {
        String day = AppHelper.formatCurrentTime("yyyy-MM-dd");
        AppHelper.putString("need_show_sign_dialog_" + getUserId(), day);
    }

    public static void saveShowPullCloudyState(boolean is) {
        AppHelper.putBoolean("show_pull_cloudy_state", is);
    }

    public static boolean isShowPullCloudyState() {
        try {
            // Any exception from the read yields false.
            return AppHelper.getBoolean("show_pull_cloudy_state", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void saveBiSourceChannelId(String channelId) {
        AppHelper.putString("bi_source_channel_id", channelId);
    }

    public static String getBiSourceChannelId() {
        // Both BI source values default to "" when absent.
        return AppHelper.getString("bi_source_channel_id", "");
    }

    public static void saveBiSourceUdid(String udidId) {
        AppHelper.putString("bi_source_udid_id", udidId);
    }

    public static String getBiSourceUdid() {
        return AppHelper.getString("bi_source_udid_id", "");
    }

    public static void saveGdtPreloadTime() {
        // Stored as epoch milliseconds in a string; isGdtPreloadExpired subtracts it from now.
        AppHelper.putString("gdt_preload_time", "" + System.currentTimeMillis());
    }

    public static boolean isGdtPreloadExpired() {
        try {
            String preloadTime = AppHelper.getString("gdt_preload_time", "");
            // With no stored time the preload counts as expired.
            if (TextUtils.isEmpty(preloadTime)) return true;

            long nowTime = System.currentTimeMillis();
            long spaceTime = nowTime - Long.parseLong(preloadTime);
            // 12小时
            if (spaceTime <= 12 * 60 * 60 * 1000) return false;
        } catch (Exception e) {

        }
        return true;
    }

    /**
     * 增加今天的阅读时长和章节数
     */
    public static void addReadRecord(int second, int chapterCount) {
        // When the stored record is for another day it is replaced by a fresh one, so counts never
        // carry across days. A record from yesterday with 600 s, given 120 s and 1 chapter today,
        // becomes 120 s and 1 chapter.
        try {
            String date = AppUtils.getCurrentDate();
            ReadRecord readRecord = getReadRecord();
            if (readRecord == null || !date.equals(readRecord.getData())) {
                readRecord = new ReadRecord();
            }
            readRecord.setData(date);
            readRecord.setChapterCount(readRecord.getChapterCount() + chapterCount);
            readRecord.setSecondTime(readRecord.getSecondTime() + second);
            AppHelper.putString("read_record", new Gson().toJson(readRecord));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getTodayChapterCount() {
        // Returns 0 when there is no record or the record is not for today.
        ReadRecord readRecord = getReadRecord();
        final String date = AppUtils.getCurrentDate();
        if (readRecord != null && date.equals(readRecord.getData())) {
            return readRecord.getChapterCount();
        }
        return 0;
    }

    /**
     * 今天的阅读分钟数，含当前进程里尚未存入记录的阅读秒数
     */
    public static int getTodayReadMinutes(Activity activity) {
        // A record from today holding 300 s plus 90 s not yet saved in the application gives 390 /
        // 60 = 6; integer division drops the remaining 30 s.
        ReadRecord readRecord = getReadRecord();
        int readSeconds = ((EvveZaApplication) activity.getApplication()).getReadSeconds();
        if (readRecord != null && AppUtils.getCurrentDate().equals(readRecord.getData())) {
            readSeconds += readRecord.getSecondTime();
        }
        return readSeconds / 60;
    }

    public static ReadRecord getReadRecord() {
        try {
            // Gson JSON under one key; an absent key or a parse failure gives null.
            String content = AppHelper.getString("read_record", "");
            if (TextUtils.isEmpty(content)) return null;

            return new Gson().fromJson(content, ReadRecord.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveSuperUnlockCfg(SuperUnlockCfg superUnlockCfg) {
        AppHelper.putString("super_unlock_cfg", AppHelper.toJson(superUnlockCfg));
    }

    public static SuperUnlockCfg getSuperUnlockCfg() {
        String unlockCfg = AppHelper.getString("super_unlock_cfg", null);
        // An empty or absent config reads as null.
        if (TextUtils.isEmpty(unlockCfg)) return null;
        return (SuperUnlockCfg) AppHelper.fromJson(unlockCfg, SuperUnlockCfg.class);
    }

    public static void saveReadEndRecomCfg(ReadEndRecomCfg recomCfg) {
        AppHelper.putString("read_end_recomd_cfg", AppHelper.toJson(recomCfg));
    }

    public static ReadEndRecomCfg getReadEndRecomCfg() {
        String cfg = AppHelper.getString("read_end_recomd_cfg", null);
        // An empty or absent config reads as null.
        if (TextUtils.isEmpty(cfg)) return null;
        return (ReadEndRecomCfg) AppHelper.fromJson(cfg, ReadEndRecomCfg.class);
    }

    public static void saveRewardVideoViewTime(long viewTime) {
        // Only a later time replaces the stored one, so the key keeps the largest time seen: with
        // 1000 stored, saving 900 leaves 1000.
        long currViewTime = getRewardVideoViewTime();
        if (viewTime > currViewTime) {
            AppHelper.putString("reward_video_view_time", viewTime + "");
        }
    }

    public static long getRewardVideoViewTime() {
        String time = AppHelper.getString("reward_video_view_time", "");
        // An absent key reads as 0.
        if (TextUtils.isEmpty(time)) return 0;
        else {
            return Long.parseLong(time);
        }
    }

    public static void saveTtsRewardSetViewTime(long viewTime) {
        // Stored without the max check used by saveRewardVideoViewTime, so a smaller time
        // overwrites a larger one.
        AppHelper.putString("tts_reward_set_view_time", viewTime + "");
    }

    public static long getTtsRewardSetViewTime() {
        try {
            String time = AppHelper.getString("tts_reward_set_view_time", "");
            // Absent or non-numeric values read as 0.
            if (TextUtils.isEmpty(time)) return 0;
            else {
                return Long.parseLong(time);
            }
        } catch (Exception e) {

        }
        return 0;
    }

    public static void saveTtsRewardVideoViewTime(long viewTime) {
        AppHelper.putString("tts_reward_video_view_time", viewTime + "");
    }

    public static long getTtsRewardVideoViewTime() {
        try {
            String time = AppHelper.getString("tts_reward_video_view_time", "");
            // Absent or non-numeric values read as 0.
            if (TextUtils.isEmpty(time)) return 0;
            else {
                return Long.parseLong(time);
            }
        } catch (Exception e) {

        }
        return 0;
    }

    public static void recordTtsRewardVideoCount() {
        // Written as "date,count" with today's date, counting on from today's count; on a new day
        // getTtsRewardVideoCount returns 0, so the first record writes a count of 1.
        String date = AppUtils.getCurrentDate();
        int times = getTtsRewardVideoCount();
        AppHelper.putString("tts_reward_video_count", date + "," + (times + 1));
    }

    public static int getTtsRewardVideoCount() {
        try {
            String date = AppUtils.getCurrentDate();
            String record = AppHelper.getString("tts_reward_video_count", "");
            // A stored "<today>,2" splits into two parts whose date matches, giving 2; a wrong
            // date, a wrong part count or a parse error gives 0.
            String[] records = record.split(",");

            if (records.length == 2 && records[0].equals(date)) {
                return Integer.parseInt(records[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void saveDialogRecord(String dialogRecord) {
        // Stores the caller's string as is; getDialogRecord defaults to "".
        AppHelper.putString(REC_DIALOG, dialogRecord);
    }

    public static String getDialogRecord() {
        return AppHelper.getString(REC_DIALOG, "");
    }

    public static AdShowTimes getAdShowTimes(int dialogId) {
        // One entry per dialog id, holding the date, the view times and the prompt times as JSON.
        String rewardVideoViewTimesKey = AppUtils.format("reward_video_view_times_%d", dialogId);
        String timesContent = AppHelper.getString(rewardVideoViewTimesKey, "");
        AdShowTimes adShowTimes;
        // With nothing stored, a zeroed object for today is returned; it is only written when one
        // of the record methods saves it.
        if (timesContent == null || timesContent.length() <= 0) {
            adShowTimes = new AdShowTimes();
            adShowTimes.setDate(AppUtils.getCurrentDate());
            adShowTimes.setTimes(0);
            adShowTimes.setPromptTimes(0);
        } else {
            adShowTimes = new Gson().fromJson(timesContent, AdShowTimes.class);
            String day = AppUtils.getCurrentDate();
            // A parse result of null is treated like an absent entry.
            if (adShowTimes == null) {
                adShowTimes = new AdShowTimes();
                adShowTimes.setDate(day);
                adShowTimes.setTimes(0);
                adShowTimes.setPromptTimes(0);
            } else if (!day.equals(adShowTimes.getDate())) {
                // 跨日了，重置为0
                adShowTimes.setDate(day);
                adShowTimes.setTimes(0);
                adShowTimes.setPromptTimes(0);
            }
        }
        return adShowTimes;
    }

    /**
     * Increments only the prompt count. Reading through getAdShowTimes first means a new day
     * starts again from 0.
     */
    public static void recordRewardVideoPromptTimes(int dialogId) {
        String rewardVideoViewTimesKey = AppUtils.format("reward_video_view_times_%d", dialogId);
        AdShowTimes adShowTimes = AppPrefs.getAdShowTimes(dialogId);
        adShowTimes.setPromptTimes(adShowTimes.getPromptTimes() + 1);
        AppHelper.putString(rewardVideoViewTimesKey, new Gson().toJson(adShowTimes));
    }

    /**
     * Increments only the view count, with the same daily reset through getAdShowTimes.
     */
    public static void recordRewardVideoTimes(int dialogId) {
        final String rewardVideoViewTimesKey = AppUtils.format("reward_video_view_times_%d", dialogId);
        AdShowTimes adShowTimes = AppPrefs.getAdShowTimes(dialogId);
        adShowTimes.setTimes(adShowTimes.getTimes() + 1);
        AppHelper.putString(rewardVideoViewTimesKey, new Gson().toJson(adShowTimes));
    }

    public static void saveAppExitGdtCheck() {
        // Stores only today's date.
        AppHelper.putString("app_exit_gdt_app_check", AppUtils.getCurrentDate());
    }

    public static boolean hasAppExitGdtCheckChanged() {
        try {
            String currDate = AppUtils.getCurrentDate();
            String dateStr = AppHelper.getString("app_exit_gdt_app_check", "");
            // Only the text before the first comma is compared. A never-saved "" gives a first
            // part that is not today, so the result is true.
            String[] infos = dateStr.split(",");
            boolean todayChecked = infos[0].equals(currDate);
            // False only when the stored date is today; an exception also gives false.
            if (todayChecked) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void addDownloadBook(int bookId) {
        // Book id 0 is ignored.
        if (bookId == 0) return;
        try {
            String simpleDate = AppUtils.getCurrentDate();
            DownLoadBooks.BookBean bookBean = new DownLoadBooks.BookBean();
            bookBean.bookId = bookId;
            // Each call appends a new entry with today's date and removes no earlier ones, so the
            // same book downloaded on two days has two entries.
            bookBean.simpleData = simpleDate;

            DownLoadBooks downLoadBooks = getDownloadBooks();
            if (downLoadBooks == null || downLoadBooks.bookList == null || downLoadBooks.bookList.size() <= 0) {
                downLoadBooks = new DownLoadBooks();
                List<DownLoadBooks.BookBean> list = new ArrayList<>();
                list.add(bookBean);
                downLoadBooks.bookList = list;
            } else {
                List<DownLoadBooks.BookBean> list = downLoadBooks.bookList;
                list.add(bookBean);
                downLoadBooks.bookList = list;
            }
            AppHelper.putString("reward_download_books", AppHelper.toJson(downLoadBooks));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DownLoadBooks getDownloadBooks() {
        try {
            String downLoadBooks = AppHelper.getString("reward_download_books", "");
            if (TextUtils.isEmpty(downLoadBooks)) return null;
            // Returns null when nothing is stored or parsing throws.
            DownLoadBooks books = AppHelper.fromJson(downLoadBooks, DownLoadBooks.class);
            return books;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean hasDownloadedBook(int bookId, int minDownloadNum) {
        // Matches the book id on any date; minDownloadNum does not affect the result.
        DownLoadBooks downLoadBooks = getDownloadBooks();
        if (downLoadBooks == null || downLoadBooks.bookList == null || downLoadBooks.bookList.size() <= 0) {
            return false;
        }
        for (DownLoadBooks.BookBean bookBean : downLoadBooks.bookList) {
            if (bookBean.bookId == bookId) {
                return true;
            }
        }
        return false;
    }

    /**
     * True unless an entry has both this book id and today's date; an empty or absent list also
     * gives true.
     */
    public static boolean isBookNotDownloadedToday(int bookId, int minDownloadNum) {
        final DownLoadBooks downLoadBooks = getDownloadBooks();
        final String simpleData = AppUtils.getCurrentDate();
        // 当天未下载
        if (downLoadBooks == null || downLoadBooks.bookList == null || downLoadBooks.bookList.size() <= 0) {
            return true;
        }

        for (DownLoadBooks.BookBean bookBean : downLoadBooks.bookList) {
            if (bookBean.bookId == bookId && simpleData.equals(bookBean.simpleData)) {
                return false;
            }
        }
        return true;
    }

    public static void saveVoiceControlPaging(boolean mode) {
        AppHelper.putBoolean("voice_control_paging", mode);
    }

    public static boolean isVoiceControlPaging() {
        // Defaults to true.
        return AppHelper.getBoolean("voice_control_paging", true);
    }

    public static void incrementSplashAdLoadCount() {
        // The count stops at 2: calls move it 0, 1, 2, and later calls leave it at 2.
        int count = AppHelper.getInt("load_splash_ad_time", 0);
        if (count >= 2) {
            return;
        }
        count++;
        AppHelper.putInt("load_splash_ad_time", count);
    }

    public static boolean isFirstSplashAdLoad() {
        // True only before the first incrementSplashAdLoadCount call.
        return AppHelper.getInt("load_splash_ad_time", 0) == 0;
    }

    public static void addRecommendBookInfo(BookShelfRecommend._$5Bean recommendBean) {
        // A null bean or an empty list records nothing.
        if ((recommendBean == null) || (recommendBean.getList() == null) || (recommendBean.getList().size() == 0))
            return;

        // getActiveRecommendRecord returns null for another day's record, so a new record starts
        // each day with count 0 and empty id strings.
        RecommendRecord recommendRecord = getActiveRecommendRecord();
        if (recommendRecord == null) {
            recommendRecord = new RecommendRecord();
            recommendRecord.simpleData = AppUtils.getCurrentDate();
            recommendRecord.count = 0;
            recommendRecord.exposeBookIds = "";
            recommendRecord.exposeActivityCfgIds = "";
        }

        //将本次推荐的书籍信息或活动信息记录下来
        List<BookShelfRecommend._$5Bean.ListBeanXXX> list = recommendBean.getList();
        BookShelfRecommend._$5Bean.ListBeanXXX item0 = list.get(0);
        // A null first item returns before saving, so a record created above for a new day is not
        // stored.
        if (item0 == null) return;

        // Count rises once per call, however many ids are added below.
        recommendRecord.count++;
        // 添加记录
        if (item0.getType() == 1) {
            // Type 1 with style 2 and at least three items records the first three book ids, the
            // second and third only when both are non-null; any other type-1 case records only the
            // first book id.
            if (2 == item0.getStyle() && list.size() >= 3) {
                // 添加当前的
                recommendRecord.addBook(item0.getBookId());
                BookShelfRecommend._$5Bean.ListBeanXXX item1 = list.get(1);
                BookShelfRecommend._$5Bean.ListBeanXXX item2 = list.get(2);
                if (item1 != null && item2 != null) {
                    recommendRecord.addBook(list.get(1).getBookId());
                    recommendRecord.addBook(list.get(2).getBookId());
                }
            } else {
                recommendRecord.addBook(item0.getBookId());
            }
        } else {
            // 记录活动
            recommendRecord.addActive(item0.getId());
        }
        AppHelper.putString("recommend_book_info", AppHelper.toJson(recommendRecord));
    }

    public static RecommendRecord getActiveRecommendRecord() {
        String recommend = AppHelper.getString("recommend_book_info", null);
        // Returns null for an absent key, a parse failure or a record whose date is not today.
        if (TextUtils.isEmpty(recommend)) return null;
        try {
            RecommendRecord recommendRecord = AppHelper.fromJson(recommend, RecommendRecord.class);
            final String currDate = AppUtils.getCurrentDate();
            // 判断当天的数据，非当天置空
            if (recommendRecord != null && currDate.equals(recommendRecord.simpleData)) {
                return recommendRecord;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveRecommendBooks(Set<String> bookIds) {
        // Replaces the whole stored set; getRecommendBooks returns whatever AppHelper.getStringSet
        // gives for the key.
        AppHelper.putStringSet("recommend_books", bookIds);
    }

    public static Set<String> getRecommendBooks() {
        return AppHelper.getStringSet("recommend_books");
    }

    public static boolean isCtlContentContains(String filterWord) {
        // Substring match on the stored text, which defaults to "", so an empty filter word
        // matches even when nothing is stored.
        String ctcContent = getCtlContent();
        return ctcContent.contains(filterWord);
    }

    public static void saveCtlContent(String ctlContent) {
        AppHelper.putString("ctl_content", ctlContent);
    }

    private static String getCtlContent() {
        return AppHelper.getString("ctl_content", "");
    }

    public static void clearCtlContent() {
        // Clearing writes "" rather than removing the key; reads see the same result either way.
        AppHelper.putString("ctl_content", "");
    }

    public static String getRaffleClickTime() {
        try {
            // Returns "" when absent or when the read throws.
            return AppHelper.getString("raffle_click_time", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void saveRaffleClickTime() {
        try {
            // Stores the current date and time string from AppUtils.
            final String currentTime = AppUtils.getCurrentDateTime();
            AppHelper.putString("raffle_click_time", currentTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新抽奖展示时间
     */
    public static void saveRaffleShowTime() {
        // Stored as a long of epoch milliseconds, unlike other times here that are kept as
        // strings.
        try {
            AppHelper.putLong("raffle_show_time", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Long getRaffleShowTime() {
        try {
            // Returns 0 when never saved or the read throws.
            return AppHelper.getLong("raffle_show_time", 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }


    public static void saveFloatBallParams(int layoutParamsX) {
        // floatBallParamsX is also written by saveFloatBallXPosition and read by
        // getFloatBallXValue, so all four methods share one x value.
        AppHelper.putInt("floatBallParamsX", layoutParamsX);
    }

    public static int getFloatBallX() {
        // -1 means no position was ever saved.
        return AppHelper.getInt("floatBallParamsX", -1);
    }

    public static String getRemovedBookId() {
        // Returns "" when absent.
        return AppHelper.getString("removed_bookid", "");
    }

    public static void saveRemovedBookId(String customPrefValue) {
        AppHelper.putString("removed_bookid", customPrefValue);
    }

    public static boolean isWelfareInsertAdShowCountReached(int maxDayTimes) {
        // Reached once today's count is at or above the limit; with a limit of 0 it is always
        // reached.
        int todayShowTimes = getWelfareInsertAdShowCountToday();
        return todayShowTimes >= maxDayTimes;
    }

    public static void incrementWelfareInsertAdShowTimes() {
        int todayShowTimes = getWelfareInsertAdShowCountToday();
        // Stores "<today>_<count + 1>"; a day with no count yet writes 1.
        AppHelper.putString("welfare_insert_ad_show_time", AppHelper.formatCurrentTime("yyyy-MM-dd") + "_" + (todayShowTimes + 1));
    }

    private static int getWelfareInsertAdShowCountToday() {
        // The stored value has the form "<yyyy-MM-dd>_<n>"; a value with today's date prefix
        // yields n, for example "<today>_3" gives 3, and any other date gives 0.
        String mark = AppHelper.formatCurrentTime("yyyy-MM-dd") + "_";
        String customPrefValue = AppHelper.getString("welfare_insert_ad_show_time", "");
        if (customPrefValue.equals("")) return 0;
        if (!customPrefValue.contains(mark)) return 0;
        int todayShowTimes = Integer.parseInt(customPrefValue.substring(mark.length()));
        return todayShowTimes;
    }

    public static int getTodayCountByKey(final String key) {
        // Same "<yyyy-MM-dd>_<n>" format for any key; this read pairs with saveDatedCount, which
        // writes today's prefix.
        String mark = AppHelper.formatCurrentTime("yyyy-MM-dd") + "_";
        String customPrefValue = AppHelper.getString(key, "");
        if (customPrefValue.equals("")) return 0;
        if (!customPrefValue.contains(mark)) return 0;
        int todayShowTimes = Integer.parseInt(customPrefValue.substring(mark.length()));
        return todayShowTimes;
    }

    public static void saveDatedCount(String key, int value) {
        // Sets the count outright instead of adding to it, stamped with today's date.
        AppHelper.putString(key, AppHelper.formatCurrentTime("yyyy-MM-dd") + "_" + value);
    }

    public static void markBookWelfareStateDismissed() {
        long nowTime = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = format.format(nowTime);
        // The default is today's date, so an absent key counts as today and the first call writes
        // "<today>_dismiss".
        String readDay = AppHelper.getString("book_welfare_state_day", dateString);
        // Once dismissed, the stored value has the suffix and no longer equals today's date, so
        // later calls the same day write nothing; a stored earlier day is also left alone.
        if (dateString.equals(readDay)) {
            AppHelper.putString("book_welfare_state_day", dateString + "_dismiss");
        }
    }

    public static void toggleBookShelfShowMode() {
        int showMode = getBookShelfShowMode();
        // Mode 1 becomes 2; any other value, including the default 0 and 2, becomes 1.
        if (showMode == 1) {
            AppHelper.putInt("book_shelf_show_mode", 2);
        } else {
            AppHelper.putInt("book_shelf_show_mode", 1);
        }
    }

    public static int getBookShelfShowMode() {
        // Defaults to 0, which toggleBookShelfShowMode treats like 2.
        return AppHelper.getInt("book_shelf_show_mode", 0);
    }

    public static void saveBookShelfShowMode(int mode) {
        AppHelper.putInt("book_shelf_show_mode", mode);
    }

    public static void reportCloudyBooks() {
        try {
            Set<String> books = getCloudyBooksNeedReport();
            // Nothing pending means no requests are sent.
            if (books == null || books.size() <= 0) return;
            for (String book : books) {
                CloudyBookReportBean bean = AppHelper.fromJson(book, CloudyBookReportBean.class);
                if (bean != null) {
                    // Each pending entry goes out as its own asynchronous request; the loop does
                    // not wait for responses.
                    CloudyBookShelfApi.instance().updateCloudyShelf(EvveZaApplication.getContext(), bean, bean.getBookId(), bean.getChapterIndex(),
                            bean.getDisplayOffset(), bean.getUpdateTime(), bean.getSource(), new ApiListener() {
                                @Override
                                public void onResponse(ApiResponse response) {
                                    // Only code 0 removes the book's entry; failures leave it
                                    // pending for a later call.
                                    if (response.getCode() == 0) {
                                        removeCloudyBookReport(bean.getBookId());
                                    }
                                }

                                @Override
                                public void onFailure(int code, String message) {
                                }
                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addCloudyBookReport(CloudyBookReportBean reportBean) {
        try {
            Set<String> books = getCloudyBooksNeedReport();
            // An absent set starts an empty one.
            if (books == null) {
                books = new HashSet<>();
            }
            // Works on a copy rather than the set returned by the store, and writes back only when
            // the copy changed.
            Set<String> newReportBooks = new HashSet<>(books);
            // Entries are compared as whole JSON strings: an identical report is skipped, but a
            // different report for the same book is added as another entry.
            boolean added = newReportBooks.add(AppHelper.toJson(reportBean));
            if (added) {
                saveCloudyBooksNeedReport(newReportBooks);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeCloudyBookReport(int bookId) {
        try {
            Set<String> books = getCloudyBooksNeedReport();
            // Nothing pending means nothing to remove.
            if (books == null || books.size() <= 0) return;
            Set<String> newReportBooks = new HashSet<>(books);
            Iterator<String> iterator = newReportBooks.iterator();
            while (iterator.hasNext()) {
                String book = iterator.next();
                CloudyBookReportBean bean = AppHelper.fromJson(book, CloudyBookReportBean.class);
                // Removes only the first entry with this book id; any other entries for the same
                // book stay.
                if (bean != null && bean.getBookId() == bookId) {
                    iterator.remove();
                    break;
                }
            }
            // Writes the copy back even when no entry matched.
            saveCloudyBooksNeedReport(newReportBooks);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveCloudyBooksNeedReport(Set<String> books) {
        AppHelper.putStringSet("cloudy_books_need_report", books);
    }

    public static Set<String> getCloudyBooksNeedReport() {
        return AppHelper.getStringSet("cloudy_books_need_report");
    }

    public static boolean isCloudyBookNotReported(int bookId) {
        try {
            Set<String> books = getCloudyBooksNeedReport();
            // An empty or absent set means nothing is pending for any book.
            if (books == null || books.size() <= 0) return true;
            Set<String> newReportBooks = new HashSet<>(books);
            for (String book : newReportBooks) {
                // Entries that do not parse to a bean are skipped rather than matched.
                CloudyBookReportBean bean = AppHelper.fromJson(book, CloudyBookReportBean.class);
                if (bean != null && bean.getBookId() == bookId) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static void saveLoginCount(String loginCount) {
        AppHelper.putString("login_count", loginCount);
    }

    public static String getLoginCount() {
        // Returns null when never saved.
        return AppHelper.getString("login_count", null);
    }

    public static void saveNewUserExitRecord(String newUserExitRecord) {
        String userId = getUserId();
        // The user id is appended directly to the key; with an empty id nothing is stored.
        if (userId.length() > 0) {
            AppHelper.putString("new_user_exit_record" + userId, newUserExitRecord);
        }
    }

    public static String getNewUserExitRecord() {
        String userId = getUserId();
        // Returns "" when nothing is stored for the user, but null when the user id is empty.
        if (userId.length() > 0) {
            return AppHelper.getString("new_user_exit_record" + userId, "");
        }
        return null;
    }

    public static boolean isCloudyGuideShown() {
        try {
            // Any exception from the read yields false.
            return AppHelper.getBoolean("cloudy_guide", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void saveBookRedPacketCount(String bookId, int count) {
        // Sets today's count for the book outright, stored as "<today>_<count>".
        String date = AppHelper.formatCurrentTime("yyyy-MM-dd") + "_" + count;
        AppHelper.putString("book_red_packet_" + bookId, date);
    }

    /**
     * 增加传入bookId当天的红包计数
     */
    public static void incrementBookRedPacketCount(String bookId) {
        // Counts on from today's value, so a book whose stored entry is from yesterday with 4
        // reads as 0 and is written as today with 1.
        int newCount = getBookRedPacketCount(bookId);
        newCount++;
        String date = AppHelper.formatCurrentTime("yyyy-MM-dd") + "_" + newCount;
        AppHelper.putString("book_red_packet_" + bookId, date);
    }

    /**
     * 获取传入bookId当天的红包计数
     */
    public static int getBookRedPacketCount(String bookId) {
        // Only an entry with today's date prefix counts; anything else gives 0.
        String mark = AppHelper.formatCurrentTime("yyyy-MM-dd") + "_";
        String customPrefValue = AppHelper.getString("book_red_packet_" + bookId, "");
        if (customPrefValue.equals("")) return 0;
        if (!customPrefValue.contains(mark)) return 0;
        int todayShowTimes = Integer.parseInt(customPrefValue.substring(mark.length()));
        return todayShowTimes;
    }

    /**
     * 移除权限弹窗次数
     */
    public static void removePermissionCount() {
        // Removing the key makes getPermissionCount return its default of 0.
        AppHelper.remove("ermissions_count");
    }

    /**
     * 获取权限弹窗次数
     */
    public static int getPermissionCount() {
        try {
            // The count is stored as a string; absent or non-numeric values read as 0.
            return Integer.parseInt(AppHelper.getString("ermissions_count", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void saveAdConfList(int bookId, AdContentList adContentList) {
        // One JSON entry per book id; removeAdConfList deletes it.
        AppHelper.putString("ad_conf_list_" + bookId, new Gson().toJson(adContentList));
    }

    public static void removeAdConfList(int bookId) {
        AppHelper.remove("ad_conf_list_" + bookId);
    }

    public static AdContentList getAdConfList(int bookId) {
        try {
            // Returns null when nothing is stored for the book or parsing throws.
            String content = AppHelper.getString("ad_conf_list_" + bookId, "");
            if (content != null && content.length() > 0) {
                return new Gson().fromJson(content, AdContentList.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static int getFloatBallXValue() {
        // Same key as getFloatBallX, with the same -1 default.
        return AppHelper.getInt("floatBallParamsX", -1);
    }

    public static void saveFloatBallXPosition(int layoutX) {
        // 保存悬浮球的位置信息
        AppHelper.putInt("floatBallParamsX", layoutX);
    }

    /**
     * The floating player's y, beside its x (floatBallParamsX). -1 means never saved.
     */
    public static int getFloatY() {
        // Stored separately from x, so only one of the two may have been saved.
        return AppHelper.getInt("floatBallParamsY", -1);
    }

    public static void saveFloatY(int layoutY) {
        AppHelper.putInt("floatBallParamsY", layoutY);
    }

    /**
     * Whether the sign-in dialogs offer the doubled reward block; off unless the flag was stored.
     */
    public static boolean isDoubleRewardOpen() {
        // Nothing in this class writes the flag.
        return AppHelper.getBoolean("double_reward_open", false);
    }

    public static FaultTolerantBean getFaultTolerantRecord() {
        try {
            // Returns null when nothing is stored or parsing throws.
            String ftRecordStr = AppHelper.getString("fault_tolerant_record", "");
            if (TextUtils.isEmpty(ftRecordStr)) return null;
            else {
                FaultTolerantBean ft = AppHelper.fromJson(ftRecordStr, FaultTolerantBean.class);
                return ft;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 当天、在时间段内且需要展示时返回免广记录
     */
    public static FaultTolerantBean getShowableFaultTolerantRecord() {
        // All three must hold: the record date is today, the current time is inside the stored
        // window per AppUtils.isInTimeRange, and needShow was set by saveFaultTolerantRecord.
        FaultTolerantBean ftBean = AppPrefs.getFaultTolerantRecord();
        if (ftBean == null) {
            return null;
        }
        if (AppUtils.getCurrentDate().equals(ftBean.date) && AppUtils.isInTimeRange(ftBean.startTime, ftBean.endTime) && ftBean.needShow) {
            return ftBean;
        }
        return null;
    }

    /**
     * 重置免广弹窗次数
     */
    public static void resetFaultTolerantCount() {
        // Leaves needShow, the date and the window unchanged and touches only count.
        try {
            FaultTolerantBean ftBean = AppPrefs.getFaultTolerantRecord();
            if (ftBean == null) {
                return;
            }
            String currentTime = AppUtils.getCurrentDate();
            String startTime = ftBean.startTime;
            String endTime = ftBean.endTime;
            boolean isInRange = AppUtils.isInTimeRange(startTime, endTime);
            // Inside the window, the count is kept only if it already reached totalCount today;
            // with totalCount 3, a count of 3 today is left alone, while a count of 2 becomes 0.
            if (isInRange) {
                // 范围内检查次数
                if (ftBean.count >= ftBean.totalCount && currentTime.equals(ftBean.date)) {
                    return;
                }
                ftBean.count = 0;
                AppHelper.putString("fault_tolerant_record", AppHelper.toJson(ftBean));
            } else {
                // Outside the window the count always goes back to 0.
                ftBean.count = 0;
                AppHelper.putString("fault_tolerant_record", AppHelper.toJson(ftBean));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ChapterAdsCfg getChapterAdsCfg() {
        String cfgStr = AppHelper.getString("chapter_ads_cfg", null);
        // An empty or absent config reads as null.
        if (TextUtils.isEmpty(cfgStr)) return null;
        else {
            ChapterAdsCfg chapterAdsCfg = AppHelper.fromJson(cfgStr, ChapterAdsCfg.class);
            return chapterAdsCfg;
        }
    }

    public static void saveChapterAdsCfg(ChapterAdsCfg chapterAdsCfg) {
        AppHelper.putString("chapter_ads_cfg", AppHelper.toJson(chapterAdsCfg));
    }

    public static void saveUserSearchHistory(String book) {
        // The new term goes first, then up to nine earlier non-empty terms that differ from it, so
        // at most ten are kept.
        StringBuilder searchHistoryNew = new StringBuilder(book);
        String[] hisArray = getUserSearchHistoryArray();
        int count = 0;
        for (String his : hisArray) {
            // Skipping the same term moves it to the front instead of repeating it: history
            // "a,b,c" with "b" saved becomes "b,a,c".
            if (!TextUtils.isEmpty(his) && !his.equals(book)) {
                count++;
                searchHistoryNew.append(",").append(his);
                if (count >= 9) {
                    break;
                }
            }
        }
        String searchHistory = searchHistoryNew.toString();
        AppHelper.putString("user_search_history", searchHistory);
    }

    public static String[] getUserSearchHistoryArray() {
        // An empty history splits into one empty string, which saveUserSearchHistory skips.
        return getUserSearchHistory().split(",");
    }

    public static String getUserSearchHistory() {
        return AppHelper.getString("user_search_history", "");
    }

    public static void clearUserSearchHistory() {
        // Clearing writes "" rather than removing the key.
        AppHelper.putString("user_search_history", "");
    }

    public static ReadSettingInfo getReadSetting() {
        String readSetting = AppHelper.getString("read_setting_name", null);
        // The setting is stored as JSON through AppHelper.toJson; the default for an absent key is
        // null.
        ReadSettingInfo settingInfo = AppHelper.fromJson(readSetting, ReadSettingInfo.class);
        return settingInfo;
    }

    public static void saveReadSetting(ReadSettingInfo cfgInfo) {
        AppHelper.putString("read_setting_name", AppHelper.toJson(cfgInfo));
    }

    public static ReadTimerCoins getReadTimerCoins() {
        String readTimerCoins = AppHelper.getString("read_timer_coins", "");
        final String userId = AppPrefs.getUserId();
        // Returns a zeroed record for the current user and today when nothing is stored; nothing
        // is written until saveReadTimerCoins.
        if (readTimerCoins == null || readTimerCoins.length() <= 0) {
            ReadTimerCoins rewardVideoInfo = new ReadTimerCoins();
            rewardVideoInfo.setUserId(userId);
            rewardVideoInfo.setDate(AppUtils.getCurrentDate());
            rewardVideoInfo.setSentTimes(0);
            return rewardVideoInfo;
        } else {
            ReadTimerCoins rewardVideoInfo = new Gson().fromJson(readTimerCoins, ReadTimerCoins.class);

            final String day = AppUtils.getCurrentDate();
            // A parse result of null is treated like an absent entry.
            if (rewardVideoInfo == null) {
                rewardVideoInfo = new ReadTimerCoins();
                rewardVideoInfo.setUserId(userId);
                rewardVideoInfo.setDate(day);
                rewardVideoInfo.setSentTimes(0);
            } else if (!day.equals(rewardVideoInfo.getDate()) || (userId != null && !userId.equals(rewardVideoInfo.getUserId()))) {
                // 跨日或换了用户，重置为0
                rewardVideoInfo.setUserId(userId);
                // A changed date, or a non-null current user id differing from the stored one,
                // resets sentTimes to 0 in the returned object only.
                rewardVideoInfo.setDate(day);
                rewardVideoInfo.setSentTimes(0);
            }
            return rewardVideoInfo;
        }
    }

    public static void saveReadTimerCoins(ReadTimerCoins readTimerCoins) {
        // Saves the whole object, including any reset done by getReadTimerCoins.
        AppHelper.putString("read_timer_coins", new Gson().toJson(readTimerCoins));
    }

    public static void saveReadRewardConfig(AdRewardConfig readRewardConfig) {
        AppHelper.putString("read_reward_config", AppHelper.toJson(readRewardConfig));
    }

    public static List<AdChapterBean> getAdChapters() {
        // Returns only the adChapter list from the stored reward config; null when absent,
        // unparsable or the config parses to null.
        String rewardConfigCfg = AppHelper.getString("read_reward_config", null);
        if (TextUtils.isEmpty(rewardConfigCfg)) return null;
        try {
            AdRewardConfig config = new Gson().fromJson(rewardConfigCfg, AdRewardConfig.class);
            if (config != null) {
                return config.adChapter;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存宝箱任务，结束时间为当前时间加上间隔秒数
     */
    public static void saveTreasureBox(AppBasicInfo.ChestTaskBean chestTaskBean) {
        // A null task stores nothing.
        if (chestTaskBean == null) return;
        // Changes the passed bean. The 1000L makes the multiplication long, so a large interval
        // cannot overflow int; an interval of 30 gives now plus 30,000 ms.
        chestTaskBean.endTime = System.currentTimeMillis() + chestTaskBean.interval * 1000L;
        AppHelper.putString("treasure_box", new Gson().toJson(chestTaskBean));
    }

    public static AppBasicInfo.ChestTaskBean getTreasureBox() {
        try {
            // Returns null when nothing is stored or parsing throws.
            String content = AppHelper.getString("treasure_box", "");
            if (!TextUtils.isEmpty(content)) {
                return new Gson().fromJson(content, AppBasicInfo.ChestTaskBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveTwoPartValue(String key, String value1, String value2) {
        // The two values are joined by a comma with no escaping, as in "value1,value2".
        AppHelper.putString(key, value1 + "," + value2);
    }

}
