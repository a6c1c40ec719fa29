/*
 * Sends reader-side requests through a shared singleton. getUserReadConfig does the most work: it
 * posts login state, bookId and IP, parses the reply into UserReadCfg, writes the settings it
 * carries into Counter and AppPrefs, then passes the config to the caller's ActionListener. The
 * task, reward and pop-up calls build a signed GET URL from a fixed base plus a formatted query.
 * Other calls post form params through ActionUrl.getUrl. Except for getUserReadConfig, the
 * caller's ApiListener is passed straight through.
 */
package com.evveza.adreader.service.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.read.UserReadCfg;
import com.evveza.adreader.bean.user.VipInfo;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.service.api.action.ActionListener;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.cache.Counter;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;

public class ReadApi {
    private final String TAG = "ReadApi";

    private static volatile ReadApi mApi;
    private ReadApi() {
    }
    public static ReadApi instance() {
        if (mApi == null) {
            synchronized (ReadApi.class) {
                if (mApi == null) {
                    mApi = new ReadApi();
                }
            }
        }
        return mApi;
    }

    public void getUserReadConfig(Context context, int bookId, ActionListener listener) {
        // isLogin is 2 for a bound user and 1 otherwise.
        int isLogin = AppPrefs.isUserBound() ? 2 : 1;
        HashMap<String, String> params = new HashMap<>();
        params.put("isLogin", "" + isLogin);
        params.put("bookId", "" + bookId);
        params.put("ip", EvveZaApplication.mUserIp);
        String url = ActionUrl.getUrl(context, ActionType.getUserReadConfig, params);
        ApiEngine.postFormASync(context, url, params, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    // A non-zero code returns quietly. Since onFailure is empty as well, the
                    // ActionListener hears only of success.
                    if (response.getCode() != 0) {
                        return;
                    }
                    Type type = new TypeToken<UserReadCfg>(){}.getType();
                    UserReadCfg cfg = AppHelper.convertObjectWithType(response.getData(), type);
                    if (cfg == null){
                        return;
                    }

                    // The cancel-ads flag from the config is stored in the shared Counter
                    // singleton's count.
                    Counter.getInstance().count = cfg.isShowCancelAdsBtn;
                    VipInfo vipInfo = cfg.getVipInfo();
                    if (vipInfo != null){
                        // keep the later of the two VIP end times
                        Date endTime = null;
                        if (vipInfo.getReadVipEndTime() != null){
                            endTime = vipInfo.getReadVipEndTime();
                        }
                        // Example: if only the all-VIP end time is set, it is used. If both are
                        // set and the all-VIP time is after the read-VIP time, it replaces it.
                        // Otherwise the read-VIP time stays.
                        if (vipInfo.getAllVipEndTime() != null){
                            if (endTime != null){
                                if (vipInfo.getAllVipEndTime().after(endTime)){
                                    endTime = vipInfo.getAllVipEndTime();
                                }
                            }
                            else {
                                endTime = vipInfo.getAllVipEndTime();
                            }
                        }
                        if (endTime != null)
                            AppPrefs.saveUserVipEndTime(endTime);
                        // The bind state is updated whenever vipInfo is present, even when no end
                        // time was saved.
                        AppPrefs.updateUserBindState(vipInfo.getIsBind());
                    }
                    // A jlBtnShow of 1 stores the "jl_btn_show" control content, and any other
                    // value clears the stored content.
                    if (cfg.getJlBtnShow() == 1){
                        AppPrefs.saveCtlContent("jl_btn_show");
                    }
                    else {
                        AppPrefs.clearCtlContent();
                    }
                    if (listener != null)
                        listener.onResponse(0, cfg);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
            @Override
            public void onFailure(int code, String msg) {
            }
        }, null,true);
    }

    public void getFirstLoginInfo(Context context, ApiListener listener) {
        String url = "https://gateway.books.example/goway/act/app/task/firstLogin";
        url = ActionUrl.signUrl(context, url);
        ApiEngine.getASync(context, url, listener, null, true);
    }

    public void getUserReadTaskConfig(Context context, int taskid, ApiListener listener) {
        String url = "https://gateway.books.example/goway/act/app/assemble/getReadCfg";
        // This base URL has no "?", so the format string starts with it. getTaskReadExtr's base
        // ends in "?" instead.
        String param = AppUtils.format("?taskId=%s", taskid);
        url = ActionUrl.signUrl(context, url + param);
        ApiEngine.getASync(context, url, listener, null, true);
    }

    public void getTaskReadFinish(Context context, int taskType, ApiListener listener) {
        String url = "https://gateway.books.example/goway/act/app/task/TaskCheckCB";
        String param = AppUtils.format("?taskType=%s", taskType);
        url = ActionUrl.signUrl(context, url + param);
        ApiEngine.getASync(context, url, listener, null, true);
    }

    /**
     * 获取视频的sign
     */
    public void getTaskReadExtr(Context context, int notifyType,int taskid, int levelid, ApiListener listener) {
        String url = "https://gateway.books.example/assemble/app/video/getSign?";
        // The three ints fill the %s slots in the order notifyType, taskId, levelId.
        String param = AppUtils.format("notifyType=%s&taskId=%s&levelId=%s", notifyType,taskid,levelid);
        url = ActionUrl.signUrl(context, url + param);
        ApiEngine.getASync(context, url, listener, null, true);
    }

    public void getTaskReadglod(Context context, int watchAdState, int levelid, ApiListener listener) {
        String url = "https://gateway.books.example/goway/act/app/task/readAgeReqReward?";
        // watchAdState is sent under the parameter name watchVideo.
        String param = AppUtils.format("watchVideo=%s&levelId=%s", watchAdState, levelid);
        url = ActionUrl.signUrl(context, url + param);
        ApiEngine.getASync(context, url, listener, null, true);
    }

    public void getNewUserPopConfig(Context context, int bookId, ApiListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("bookId", "" + bookId);
        // ignoreBookIdList carries every shelf book id, as one string from BookShelfManager.
        params.put("ignoreBookIdList", BookShelfManager.getInstance().getBookIdsString());
        String url = ActionUrl.getUrl(context, ActionType.readNewUserConfig, params);
        ApiEngine.postFormASync(context, url, params, listener, null, true);
    }


    /**
     * 根据阅读的时长 获取推荐of弹框
     * @param readMinutes 阅读时长(分钟)
     * @param readerBookId 阅读的书
     * @param shelfBookIds 书架上的书
     * @param exposeBookIds 已经曝光过的书
     * @param exposeActivityCfgIds 已经曝光过的弹框配置
     */
    public void getNewUserPopConfigNew(Context context, int readMinutes, int readerBookId,String shelfBookIds,String exposeBookIds,String exposeActivityCfgIds, ApiListener listener) {

        try {
            String url = "https://gateway.books.example/goway/goread/app/config/newPop/getRecommendList?";
            // The five values fill the %s slots by position, so changing the argument order
            // changes which parameter gets which value.
            String param = AppUtils.format("readMinutes=%s&readerBookId=%s&shelfBookIds=%s&exposeBookIds=%s&exposeActivityCfgIds=%s", readMinutes, readerBookId,shelfBookIds,exposeBookIds,exposeActivityCfgIds);
            url = ActionUrl.signUrl(context, url + param);
            ApiEngine.getASync(context, url, listener, null, true);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void UploadNewBookId(Context context, int bookId, ApiListener listener) {
        String url = "https://gateway.books.example/goway/act/app/task/newBookUpload";
        String param = AppUtils.format("?bookId=%s", bookId);
        // The new book's id goes in the query string of a signed GET, not in a form body.
        url = ActionUrl.signUrl(context, url + param);
        ApiEngine.getASync(context, url, listener, null, true);
    }

    public void getNewBookglod(Context context, int watchAdState, ApiListener listener) {
        String url = "https://gateway.books.example/goway/act/app/task/newBookReward";
        // Like getTaskReadglod but without a level id: watchAdState is again sent as watchVideo.
        String param = AppUtils.format("?watchVideo=%s", watchAdState);
        url = ActionUrl.signUrl(context, url + param);
        ApiEngine.getASync(context, url, listener, null, true);
    }

}
