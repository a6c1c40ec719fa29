/*
 * Singleton for ad-related server calls. Each method builds a form map, lets ActionUrl.getUrl
 * produce the URL for its ActionType from that map, and posts it through ApiEngine.postFormASync.
 * Most methods hand the reply to the caller's ApiListener. reportRewardAdNotify is the exception:
 * it logs BI events, posts with a fresh transaction id, and publishes the outcome as a
 * RewardAdNotifyEvent on EventBus.
 */
package com.evveza.adreader.service.api;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.evveza.adreader.bus.RewardAdNotifyEvent;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdRewardTypeBean;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AdApi {
    /**
     * volatile so the double-checked locking in instance() never hands out a half-built object.
     */
    private static volatile AdApi mApi;

    private AdApi() {
    }

    /**
     * Logs a click event only for extra JSON that parses to a non-zero type; for example type 3
     * gives event id 41-1-3. Empty, unparsable or type-0 extras are skipped.
     */
    private void addRewardBi(String extra) {
        if (TextUtils.isEmpty(extra))
            return;

        AdRewardTypeBean adRewardTypeBean = AppHelper.fromJson2(extra, AdRewardTypeBean.class);
        if (adRewardTypeBean == null)
            return;
        if (adRewardTypeBean.type == 0)
            return;
        String eventId = "41-1-" + adRewardTypeBean.type;
        BiLogManager.getInstance().saveEvent(eventId, "click", new HashMap<>());
    }

    public static AdApi instance() {
        if (mApi == null) {
            synchronized (AdApi.class) {
                if (mApi == null) {
                    mApi = new AdApi();
                }
            }
        }
        return mApi;
    }

    public void getAdContent(Context context, int adType, final ApiListener listener) {
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("siteId", adType + "");
                // This call always asks with book and chapter 0, unlike getAdContentList.
                put("bookId", 0 + "");
                put("chapterId", 0 + "");
                put("network", AppUtils.getNetworkTypeName());
            }
        };
        ApiEngine.postFormASync(context, ActionUrl.getUrl(context, ActionType.adContent, params), params, listener, null, true);

    }

    public void getAdContentList(Context context, int adType, final ApiListener listener, int bookId, int chapter) {
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("bookId", bookId + "");
                put("chapterId", chapter + "");
                put("siteId", adType + "");
                put("network", AppUtils.getNetworkTypeName());
                put("ip", EvveZaApplication.mUserIp);
                put("brand", Build.BRAND.toLowerCase());
                // The firstSplash flag is sent only for siteId 1, and only while the first-splash
                // preference is still set.
                if (adType == 1){
                    if (AppPrefs.isFirstSplashAdLoad()) {
                        put("firstSplash", "1");
                    }
                }

            }
        };
        ApiEngine.postFormASync(context, ActionUrl.getUrl(context, ActionType.adContentList, params), params, listener, null, true);
    }

    public void getSignInRewardVideoInfo(Context context, String usrId, String subType, final ApiListener listener, Dialog progressDialog) {
        Map<String, String> params = new HashMap<>();
        // The usrId argument is sent under the signDate key.
        params.put("signDate", usrId);
        params.put("subType", subType);
        ApiEngine.postFormASync(context, ActionUrl.getUrl(context, ActionType.getSignInRewardVideo, params), params, listener, progressDialog, true);
    }

    public void reportRewardAdNotify(Context context, int adType, String adCP, final String extra) {
        addRewardBi(extra);
        BiLogManager.getInstance().saveEvent("4-2-1", "show", BiLogManager.getInstance().generateDataFromMap(adType, "", new HashMap<>()));
        Map<String, String> params = new HashMap<String, String>() {
            {
                // A random UUID with the dashes removed gives a 32-character lowercase hex id for
                // each report.
                put("trans_id", UUID.randomUUID().toString().replace("-", "").toLowerCase());
                put("siteId", adType + "");
                put("adCp", adCP);
                put("extra", extra);
            }
        };
        // The caller gets no listener here; the result arrives only as an EventBus event carrying
        // the same extra.
        ApiEngine.postFormASync(context, ActionUrl.getUrl(context, ActionType.reportRewardAdNotify, params), params, new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
                EventBus.getDefault().post(new RewardAdNotifyEvent(false, extra, msg));
            }

            @Override
            public void onResponse(ApiResponse response) {
                // Only code 0 counts as success; any other code, like a transport failure, posts a
                // failed event with the server message.
                if (response.getCode() == 0) {
                    EventBus.getDefault().post(new RewardAdNotifyEvent(true, extra,response.getMsg()));
                } else {
                    EventBus.getDefault().post(new RewardAdNotifyEvent(false, extra,response.getMsg()));
                }
            }
        }, null, true);
    }
}
