/*
 * Asks the server for an auth code for an open-platform caller. It posts openAppId, openTs and
 * openSign synchronously to the getAuthCodeForOpen URL and returns the whole ApiResponse
 * serialized by AppHelper.toJson2. It returns null when there is no response or serialization
 * throws.
 */
package com.evveza.adreader.service.api;

import android.content.Context;

import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.AppHelper;

import java.util.HashMap;

public class OpenApi {

    private static volatile OpenApi mApi;
    private OpenApi() { }
    public static OpenApi instance() {
        if (mApi == null) {
            synchronized (OpenApi.class) {
                if (mApi == null){
                    mApi = new OpenApi();
                }
            }
        }
        return mApi;
    }

    public String getAuthCode(Context context, String openAppId, String openTs, String openSign){
        HashMap<String, String> params = new HashMap<String, String>(){
            {
                put("openAppId", "" + openAppId);
                put("openTs", "" + openTs);
                // A null argument is sent as the text "null" because of the "" + concatenation.
                put("openSign", "" + openSign);
            }
        };
        String url = ActionUrl.getUrl(context, ActionType.getAuthCodeForOpen, params);
        ApiResponse apiResponse = ApiEngine.postFormSync(context, url, params, null, true);
        if (apiResponse == null)
            return null;

        try {
            // The whole response object is serialized, including its code, not just its data.
            return AppHelper.toJson2(apiResponse);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
