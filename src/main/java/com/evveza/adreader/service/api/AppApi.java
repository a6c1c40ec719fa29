/*
 * Singleton for app-level calls: update check, app info and push registration. Each call builds a
 * form map, gets its URL from ActionUrl.getUrl and posts through ApiEngine.postFormASync.
 */
package com.evveza.adreader.service.api;

import android.content.Context;
import android.text.TextUtils;

import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;

import java.util.HashMap;
import java.util.Map;

public class AppApi {

    private static volatile AppApi mApi;

    private AppApi() {
    }

    public static AppApi instance() {
        if (mApi == null) {
            synchronized (AppApi.class) {
                if (mApi == null) {
                    mApi = new AppApi();
                }
            }
        }
        return mApi;
    }

    public void checkAppUpdate(Context context, final ApiListener listener) {
        Map<String, String> params = new HashMap<>();
        ApiEngine.postFormASync(context, ActionUrl.getUrl(context, ActionType.checkAppUpdate ,params), params, listener, null, true);
    }

    public void getAppInfo(Context context, final ApiListener listener) {
        Map<String, String> params = new HashMap<>();
        ApiEngine.postFormASync(context, ActionUrl.getUrl(context, ActionType.getAppInfo , params), params, listener, null, true);
    }

    /**
     * Skipped when cid is empty. No listener is passed, so the registration result is never seen
     * by the caller.
     */
    public void registerGoPush(Context context, String cid, String tag) {
        if (TextUtils.isEmpty(cid))
            return;
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("cid", cid + "");
                // String concatenation turns a null tag into the text null rather than leaving the
                // value out.
                put("tag", tag + "");
            }
        };
        ApiEngine.postFormASync(context, ActionUrl.getUrl(context, ActionType.goPushRegister, params), params, null, null, true);
    }

}
