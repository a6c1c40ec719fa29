/*
 * Groups user-related server calls behind a lazily created singleton. Most methods post form
 * parameters through ApiEngine to an endpoint resolved by ActionUrl. On a zero response code they
 * write results into shared state: static fields on EvveZaApplication, AppPrefs entries or
 * AppInfoHolder. The client IP lookup instead uses HttpClient GET requests and falls back to a
 * second, fixed query when the first gives no usable address.
 */
package com.evveza.adreader.service.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.user.UserIp;
import com.evveza.adreader.bean.user.UserSaveInfo;
import com.evveza.adreader.bean.user.VipInfo;
import com.evveza.adreader.service.api.action.ActionListener;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.cache.AppInfoHolder;
import com.evveza.adreader.util.net.HttpClient;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {
    private static final String TAG = "UserApi";
    /**
     * Volatile so that the double-checked locking in instance() publishes a fully constructed
     * object.
     */
    private static volatile UserApi mApi;

    private UserApi() {
    }

    public static UserApi instance() {
        // The outer check avoids locking on every call; the inner check stops two racing threads
        // from each creating an instance.
        if (mApi == null) {
            synchronized (UserApi.class) {
                if (mApi == null) {
                    mApi = new UserApi();
                }
            }
        }
        return mApi;
    }

    /**
     * Stores the client IP in EvveZaApplication.mUserIp. A null, empty or loopback answer, or a
     * failed request, falls through to getUserIpByIPCC.
     */
    public void getUserIp(final Context context) {
        try {
            Map<String, String> params = new HashMap<>();
            String url = ActionUrl.getUrl(context, ActionType.getUserIp, params);
            HttpClient.getInstance().get(context, url, null, new HttpClient.ResponseListener() {
                @Override
                public void onResponse(Object response, Object tag) {
                    // The null check runs before any cast. equals compares the raw response object
                    // against the strings.
                    if (response == null || response.equals("127.0.0.1") || response.equals("")) {
                        getUserIpByIPCC(context);
                    } else {
                        // When the response holds several comma-separated values, only the text
                        // before the first comma is kept, so "a,b" becomes "a".
                        if (((String) response).contains(",")) {
                            EvveZaApplication.mUserIp = ((String) response).substring(0, ((String) response).indexOf(","));
                        } else {
                            EvveZaApplication.mUserIp = (String) response;
                        }
                    }
                }

                @Override
                public void onFailure(final int status, final String reason, Object tag) {
                    getUserIpByIPCC(context);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries a fixed JSON endpoint and sets mUserIp only when parsing succeeds and the code is 0.
     * Every other outcome leaves mUserIp unchanged and starts no further lookup.
     */
    private void getUserIpByIPCC(final Context context) {
        try {
            HttpClient.getInstance().get(context, "https://ip.cn/api/index?ip=&type=0", null, new HttpClient.ResponseListener() {
                @Override
                public void onResponse(Object response, Object tag) {
                    UserIp ipBean = AppHelper.parseJsonOrNull((String) response, UserIp.class);
                    // A null parse result is treated as a JSON conversion failure and is only
                    // logged.
                    if (ipBean == null) {
                        AppUtils.logInfo(TAG, "json转换不成功，接口地址: https://ip.cn/api/index?ip=&type=0");
                        return;
                    }
                    if (ipBean.getCode() != 0) {
                        return;
                    }
                    EvveZaApplication.mUserIp = ipBean.getIp();
                }

                @Override
                public void onFailure(final int status, final String reason, Object tag) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户vip信息
     */
    public void getUserVipInfo(Context context, int bookId, final ActionListener listener) {
        // bookId is turned into its decimal string and is the only parameter sent.
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("bookId", (bookId + ""));
            }
        };
        String url = ActionUrl.getUrl(context, ActionType.getVipInfo, params);
        ApiEngine.postFormASync(context, url, params, new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onResponse(ApiResponse response) {
                try {
                    // Only code 0 is processed. The listener gets the raw data after the end time
                    // is stored and is never called on failure, on a non-zero code or on a null
                    // VipInfo.
                    if (response.getCode() == 0) {
                        VipInfo vipInfo = AppHelper.convertObjectWithType(response.getData(), new TypeToken<VipInfo>() {
                        }.getType());
                        if (vipInfo == null) {
                            return;
                        }
                        Date vipDate = null;
                        if (vipInfo.getReadVipEndTime() != null) {
                            vipDate = vipInfo.getReadVipEndTime();
                        }
                        // monthlyBuyVipState becomes 1 when isFirstVip is set and 2 otherwise,
                        // overwriting any earlier value.
                        if (vipInfo.isFirstVip) {
                            EvveZaApplication.monthlyBuyVipState = 1;
                        } else {
                            EvveZaApplication.monthlyBuyVipState = 2;
                        }
                        // The stored end time is the later of the read-VIP and all-VIP dates that
                        // are present. The all-VIP date wins only when it is strictly after the
                        // read-VIP date, or when the read-VIP date is missing.
                        if (vipInfo.getAllVipEndTime() != null) {
                            if (vipDate != null) {
                                if (vipInfo.getAllVipEndTime().after(vipDate)) {
                                    vipDate = vipInfo.getAllVipEndTime();
                                }
                            } else {
                                vipDate = vipInfo.getAllVipEndTime();
                            }
                        }
                        // When both dates are missing, the previously saved end time is left as it
                        // was.
                        if (vipDate != null) {
                            AppPrefs.saveUserVipEndTime(vipDate);
                        }
                        if (listener != null) {
                            listener.onResponse(0, response.getData());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null, true);

    }

    /**
     * 用户性别设置
     */
    public void updateUserSex(Context context, String sex) {
        // The chosen sex is sent under the key updateSex, unchanged.
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("updateSex", sex);
            }
        };
        String url = ActionUrl.getUrl(context, ActionType.updateSex, params);
        ApiEngine.postFormASync(context, url, params, new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onResponse(ApiResponse response) {
                // On code 0 the returned user info replaces the cached one if it parses, and the
                // sex-updated flag is set either way. Failures and other codes change nothing.
                if (response.getCode() == 0) {
                    UserSaveInfo userInfo = AppHelper.convertObject(response.getData(), UserSaveInfo.class);
                    if (userInfo != null) {
                        AppInfoHolder.getInstance().setUserInfo(userInfo);
                    }
                    AppPrefs.markAppUpdatedSex();
                }
            }
        }, null, true);
    }

    /**
     * 兑换会员
     */
    public void exchangeVip(Context context, int id, int isFirst, String source, ApiListener listener) {
        // The listener receives the raw response, so the caller decides what a successful exchange
        // means.
        Map<String, String> params = new HashMap<>();
        params.put("id", id + "");
        params.put("isFirst", isFirst + "");
        params.put("source", source);
        String url = ActionUrl.getUrl(context, ActionType.exchangeVip, params);
        ApiEngine.postFormASync(context, url, params, listener, null, true);
    }


    /**
     * 检测用户绑定状态
     */
    public void userCheckBind(Context context) {
        // The empty anonymous subclass yields an empty parameter map, so no form fields are sent.
        Map<String, String> params = new HashMap<String, String>() {
        };
        String url = ActionUrl.getUrl(context, ActionType.userCheckBind, params);
        ApiEngine.postFormASync(context, url, params, new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onResponse(ApiResponse response) {
                try {
                    if (response.getCode() == 0) {
                        // The data's toString text is parsed as JSON. optInt turns a missing
                        // is_bind into 0, and malformed JSON is printed without changing the
                        // stored bind state.
                        JSONObject jsonObject = new JSONObject(response.getData().toString());
                        int is_bind = jsonObject.optInt("is_bind");
                        AppPrefs.updateUserBindState(is_bind);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null, true);
    }

}
