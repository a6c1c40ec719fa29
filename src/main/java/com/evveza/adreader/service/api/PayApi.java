/*
 * Checks whether a recharge order has gone through. It posts the orderId synchronously, with a new
 * ProgressDlg built on the given context, and returns true only when a response arrives with code
 * 0. A null response, any other code or any exception gives false.
 */
package com.evveza.adreader.service.api;

import android.content.Context;

import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.view.dlg.ProgressDlg;

import java.util.HashMap;

public class PayApi {
    private static volatile PayApi mApi;
    private PayApi() {}
    public static PayApi instance() {
        if (mApi == null) {
            synchronized (PayApi.class) {
                if (mApi == null){
                    mApi = new PayApi();
                }
            }
        }
        return mApi;
    }

    public boolean checkOrderState(Context context, String orderId) {
        HashMap<String, String> params = new HashMap<String, String>(){
            {
                put("orderId", "" + orderId);
            }
        };
        try {
            String url = ActionUrl.getUrl(context, ActionType.rechargeChecking, params);
            // The sync call returns the response directly, so the result can be decided here
            // without a listener.
            ApiResponse res = ApiEngine.postFormSync(context, url, params, new ProgressDlg(context), true);
            if (res == null)
                return false;
            else if (res.getCode() == 0)
                return true;
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }
}
