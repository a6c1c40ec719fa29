/*
 * Receives WeChat SDK callbacks for this app. onCreate hands the launching intent to the shared
 * WechatApi handler, which calls back onResp with the result of an auth request or a message send.
 * Auth results are relayed over the default EventBus, keyed by the request's state string.
 * Message-send results only produce a toast. The activity finishes itself at the end of every
 * onResp call.
 */
package com.evveza.fast.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.wxapi.WechatApi;
import com.evveza.adreader.bus.BooleanValue;
import com.evveza.adreader.bus.StringValue;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.view.ToastHelper;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Compared against resp.getType() to tell an auth response from a message-send response; any
     * other type takes the non-message path on error and no path on success.
     */
    private static final int TYPE_SEND_AUTH = 1;
    private static final int TYPE_SEND_MESSAGE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A false return finishes the activity at once, since onResp is the only other place
            // that calls finish; an exception is printed and swallowed, and the activity is then
            // left open.
            boolean result = WechatApi.getInstance().wxApi().handleIntent(getIntent(), this);
            if (!result) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            // Denied and cancelled share this branch; any other error code matches no case and
            // goes straight to finish.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (TYPE_SEND_MESSAGE == resp.getType()) {
                    // Key 1001 is also used by the success branch below, so both share toasts go
                    // through the same throttle check.
                    if (!ClickThrottle.isRepeatClick(1001)) {
                        ToastHelper.show(EvveZaApplication.getContext(), "分享失败", Toast.LENGTH_SHORT);
                    }
                } else {
                    // Every non-message type takes this branch and shows the login-failure toast,
                    // but the EventBus post below happens only for a SendAuth.Resp.
                    ToastHelper.show(EvveZaApplication.getContext(), "登录失败", Toast.LENGTH_SHORT);
                    if (resp instanceof SendAuth.Resp) {
                        SendAuth.Resp authResp = (SendAuth.Resp) resp;
                        // Subscribers receive false under 200 for the login state and 201 for the
                        // bind state; any other state posts nothing.
                        if ("account_manager_wechat_login".equals(authResp.state)) {
                            EventBus.getDefault().post(new BooleanValue(200, false));
                        } else if ("account_manager_wechat_bind".equals(authResp.state)) {
                            EventBus.getDefault().post(new BooleanValue(201, false));
                        }
                    }
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                switch (resp.getType()) {
                    case TYPE_SEND_AUTH:
                        // On success the authorization code, not a boolean, is posted under the
                        // same 200 and 201 keys as the failure path.
                        SendAuth.Resp authResp = (SendAuth.Resp) resp;
                        if ("account_manager_wechat_login".equals(authResp.state)) {
                            EventBus.getDefault().post(new StringValue(200, authResp.code));
                        } else if ("account_manager_wechat_bind".equals(authResp.state)) {
                            EventBus.getDefault().post(new StringValue(201, authResp.code));
                        }
                        break;
                    case TYPE_SEND_MESSAGE:
                        if (!ClickThrottle.isRepeatClick(1001)) {
                            ToastHelper.show(EvveZaApplication.getContext(), "分享成功", Toast.LENGTH_SHORT);
                        }
                        break;
                }
                break;
        }
        // Runs for every response, including unmatched error codes and types.
        finish();
    }
}
