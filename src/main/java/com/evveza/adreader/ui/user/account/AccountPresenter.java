/*
 * Turns the account screen's login, bind, logout and verification-code actions into tagged form
 * POSTs and reports each outcome to an AccountView. Login and bind methods fill a parameter map,
 * encrypting phone numbers and codes with DesCipher, and hand it with an ActionType and tag to
 * requestLogin. requestLogin and logout share the requesting flag, so only one of them runs at a
 * time.
 */
package com.evveza.adreader.ui.user.account;

import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.user.UserSaveInfo;
import com.evveza.adreader.service.api.UserApi;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.CipherKeys;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.DesCipher;
import com.evveza.adreader.util.net.HttpClient;
import com.evveza.adreader.wxapi.WechatApi;

import java.util.HashMap;

public class AccountPresenter implements LoginCallback {
    private AccountView view;
    /**
     * Tag of the most recently started request, read by cancel; null until the first request is
     * made.
     */
    private String currentTag;

    public AccountPresenter(AccountView view) {
        this.view = view;
    }

    /**
     * Set when requestLogin or logout starts and cleared in their callbacks; while it is true,
     * further calls to either return at once with no view callback.
     */
    boolean requesting;
    /**
     * Maps an action to the login type given to the view, e.g. weChatBind gives 3; phoneLogin and
     * other unlisted types give 0.
     */
    private int toLoginType(ActionType actionType) {
        int ret = 0;
        switch (actionType) {
            case qqLogin:
                ret = 4;
                break;
            case weChatLogin:
                ret = 2;
                break;
            case weChatBind:
                ret = 3;
                break;
            case phoneBind:
                ret = 1;
                break;
            case umengPhoneLogin:
                ret = 7;
                break;
        }
        return ret;
    }

    /**
     * Records the tag, cancels older calls under it, shows loading, posts params and maps the
     * reply to loginResult or loginFail with the type from toLoginType.
     */
    private void requestLogin(HashMap<String, String> params, ActionType actionType, String tag) {
        if (requesting) {
            return;
        }
        requesting = true;
        currentTag = tag;

        // Drops any earlier call still pending under this tag.
        HttpClient.getInstance().cancelByTag(tag);
        String url = ActionUrl.getUrl(EvveZaApplication.getContext(), actionType, params);
        if (view != null)
            view.loading(true);
        ApiEngine.postFormASyncWithTag(tag, url, params, new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
                requesting = false;
                if (view != null) {
                    view.loading(false);
                    // isResponse false marks a failure with no server reply; code -1 is shown with
                    // a fixed network-error text in place of msg.
                    view.loginFail(false, toLoginType(actionType), code, code == -1 ? "网络错误，请检查网络" : msg);
                }
            }

            @Override
            public void onResponse(ApiResponse response) {
                requesting = false;
                if (view == null) {
                    return;
                }
                view.loading(false);
                // Code 0 is success; the VIP info is fetched even when the conversion yields null,
                // and in that case loginResult is skipped.
                if (response.getCode() == 0) {
                    UserSaveInfo info = AppHelper.convertObject(response.getData(), UserSaveInfo.class);
                    if (info != null) {
                        view.loginResult(info, toLoginType(actionType));
                    }
                    UserApi.instance().getUserVipInfo(EvveZaApplication.getContext(), 0, null);
                } else {
                    // isResponse true: the server replied with a non-zero code, and its own
                    // message is passed on.
                    view.loginFail(true, toLoginType(actionType), response.getCode(), response.getMsg());
                }
            }
        }, true);
    }

    @Override
    public void loginByPhone(String code, String phone) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pcode", DesCipher.encrypt(code, CipherKeys.getKey(EvveZaApplication.getContext())));
        params.put("phone", DesCipher.encrypt(phone, CipherKeys.getKey(EvveZaApplication.getContext())));
        // The same key encrypts both values; phoneLogin has no case in toLoginType, so this
        // request reports login type 0.
        requestLogin(params, ActionType.phoneLogin, "account_manager_phone_login");
    }

    @Override
    public void loginByWeChatCode(String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", code); //友盟登录
        // Posts the code as token under umengPhoneLogin, reported as login type 7, with the same
        // tag bindPhone uses.
        requestLogin(params, ActionType.umengPhoneLogin, "account_manager_phone_bind");
    }

    @Override
    public void bindPhone(String code, String phone) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pcode", DesCipher.encrypt(code, CipherKeys.getKey(EvveZaApplication.getContext())));
        params.put("phone", DesCipher.encrypt(phone, CipherKeys.getKey(EvveZaApplication.getContext())));
        requestLogin(params, ActionType.phoneBind, "account_manager_phone_bind");
    }

    @Override
    public void bindWeChat(boolean login) {
        // Makes no server call; it asks WechatApi for a code under the same tag strings that
        // sendBindCode and showError use.
        WechatApi.getInstance().requestWechatCode(login ? "account_manager_wechat_login" : "account_manager_wechat_bind");
    }

    @Override
    public void showError(String msg) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", msg);
        // Posts msg as the code parameter of a weChatBind request, reported as login type 3.
        requestLogin(params, ActionType.weChatBind, "account_manager_wechat_bind");
    }

    @Override
    public void sendBindCode(String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        requestLogin(params, ActionType.weChatLogin, "account_manager_wechat_login");
    }

    @Override
    public void loginByPassword(String openId, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("openId", openId);
        params.put("token", password);
        // Posts openId and the password, as token, under qqLogin, reported as login type 4.
        requestLogin(params, ActionType.qqLogin, "account_qq_login");
    }

    @Override
    public void logout() {
        if (requesting) {
            return;
        }
        requesting = true;
        currentTag = "logout";
        // Same guard, cancel and loading steps as requestLogin, but under the fixed tag logout and
        // with an empty parameter map.
        HttpClient.getInstance().cancelByTag(currentTag);
        HashMap<String, String> params = new HashMap<>();
        String url = ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.accountLogout, params);
        if (view != null) {
            view.loading(true);
        }
        ApiEngine.postFormASyncWithTag(currentTag, url, params, new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
                requesting = false;
                if (view != null) {
                    view.loading(false);
                    view.logoutResult(false, code, "网络异常，请检查网络。");
                }
            }

            @Override
            public void onResponse(ApiResponse response) {
                requesting = false;
                if (view == null) {
                    return;
                }
                view.loading(false);
                if (response.getCode() == 0) {
                    // On code 0 the user info in the reply is saved to AppPrefs before the view
                    // hears of success.
                    AppPrefs.saveUserInfo(AppHelper.convertObject(response.getData(), UserSaveInfo.class));

                    view.logoutResult(true, 0, "");
                } else {
                    view.logoutResult(false, response.getCode(), response.getMsg());
                }
            }
        }, true);
    }


    @Override
    public void sendPhoneCode(String phone) {
        // Does not check or set requesting and never calls loading(true), so it can run while a
        // login is pending.
        currentTag = "phoneCode";
        HttpClient.getInstance().cancelByTag(currentTag);
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", DesCipher.encrypt(phone, CipherKeys.getKey(EvveZaApplication.getContext())));
        String url = ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.phoneCode, params);
        ApiEngine.postFormASyncWithTag(currentTag, url, params, new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
                view.loading(false);
                if (view != null) {
                    view.phoneCode(false, code, "网络错误，请检查网络");
                }
            }

            @Override
            public void onResponse(ApiResponse response) {
                if (view == null) {
                    return;
                }
                if (response.getCode() == 0) {
                    view.phoneCode(true, 0, "验证码已发送成功，请注意查收！");
                } else {
                    view.phoneCode(false, response.getCode(), response.getMsg());
                }
            }
        }, true);
    }

    @Override
    public void cancel() {
        // Only the latest tag is cancelled; before any request this does nothing.
        if (currentTag != null) {
            HttpClient.getInstance().cancelByTag(currentTag);
        }
    }
}
