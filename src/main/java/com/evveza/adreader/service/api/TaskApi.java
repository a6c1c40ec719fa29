package com.evveza.adreader.service.api;

import android.content.Context;

import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Reading tasks that earn coins: the reading-time reward and the full-screen page reward.
 */
public class TaskApi {
    private static volatile TaskApi mApi;

    private TaskApi() {
    }

    public static TaskApi instance() {
        if (mApi == null) {
            synchronized (TaskApi.class) {
                if (mApi == null) {
                    mApi = new TaskApi();
                }
            }
        }
        return mApi;
    }

    /**
     * Records one reading-time reward of coins.
     */
    public void addReadTimerRecord(Context context, int coins, ApiListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("coins", coins + "");
        String url = ActionUrl.getUrl(context, ActionType.addReadTaskTimer, params);
        ApiEngine.postFormASync(context, url, params, listener, null, true);
    }

    /**
     * Reports the full-screen page's state (1 shown, 2 finished); data of the answer is the coins.
     */
    public void addFullScreenCoins(Context context, int status, ApiListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("status", status + "");
        String url = ActionUrl.getUrl(context, ActionType.addFullScreenCoins, params);
        ApiEngine.postFormASync(context, url, params, listener, null, true);
    }
}
