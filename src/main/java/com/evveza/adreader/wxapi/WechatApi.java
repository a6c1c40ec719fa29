package com.evveza.adreader.wxapi;

import android.content.Context;

import com.evveza.adreader.activity.EvveZaApplication;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's one handle on the WeChat OpenSDK: registered by the home screen, used for the WeChat
 * login code request, the installed check and the result entry activity.
 */
public class WechatApi {

    /**
     * The app's WeChat open platform id; the real one must be supplied.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private static WechatApi instance;
    private IWXAPI api;

    private WechatApi() {
    }

    public static synchronized WechatApi getInstance() {
        if (instance == null) {
            instance = new WechatApi();
        }
        return instance;
    }

    public void registerApp(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
        }
        api.registerApp(APP_ID);
    }

    /**
     * The registered api; registers with the application context first when nothing did yet.
     */
    public IWXAPI wxApi() {
        if (api == null) {
            registerApp(EvveZaApplication.getContext());
        }
        return api;
    }

    public boolean isInstalled() {
        return wxApi().isWXAppInstalled();
    }

    /**
     * Opens WeChat for the login authorisation; the code comes back through the WX entry activity
     * with the given state.
     */
    public void requestWechatCode(String state) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        wxApi().sendReq(req);
    }
}
