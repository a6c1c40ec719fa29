/* Stand-in for the Umeng one-key phone login SDK (com.umeng.umverify): no carrier login here; the environment check fails and a login request reports cancel. */
package com.umeng.umverify.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A result as the listeners receive it: a JSON object with code, msg and token. */
public class UMTokenRet {
    /** The carrier one-key login is not available here. */
    public static final String CODE_UNAVAILABLE = "600099";
    /** The user cancelled the login. */
    public static final String CODE_CANCEL = "700000";
    private String code;
    private String token;

    public static UMTokenRet fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            UMTokenRet ret = new UMTokenRet();
            ret.code = object.optString("code");
            ret.token = object.optString("token");
            return ret;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String toJson(String code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("token", "").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
