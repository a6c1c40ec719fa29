/*
 * Fetches the cash raffle's configuration and a draw from the server through one lazily built
 * instance. Both calls build an empty parameter map, let ActionUrl.getUrl turn it into the
 * address, and post it without a progress dialog, with failures logged. The listener hears back on
 * the OkHttp worker thread.
 */
package com.evveza.adreader.service.api;

import android.app.Activity;

import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The new-user cash raffle: its configuration (RaffleConfig) and a draw (RaffleResult).
 */
public class RaffleApi {
    private static volatile RaffleApi mApi;

    private RaffleApi() {
    }

    public static RaffleApi instance() {
        // The volatile field, checked again inside the lock, lets concurrent first callers create
        // only one instance.
        if (mApi == null) {
            synchronized (RaffleApi.class) {
                if (mApi == null) {
                    mApi = new RaffleApi();
                }
            }
        }
        return mApi;
    }

    public void getRaffleConfig(Activity activity, ApiListener listener) {
        Map<String, String> params = new HashMap<>();
        String url = ActionUrl.getUrl(activity, ActionType.getCashRaffleConfig, params);
        ApiEngine.postFormASync(activity, url, params, listener, null, true);
    }

    public void getRaffleResult(Activity activity, ApiListener listener) {
        Map<String, String> params = new HashMap<>();
        String url = ActionUrl.getUrl(activity, ActionType.getCashRaffleResult, params);
        ApiEngine.postFormASync(activity, url, params, listener, null, true);
    }
}
