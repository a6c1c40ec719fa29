package com.evveza.fast.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import app.module.common.util.ToastUtil;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.wxapi.WechatApi;
import com.evveza.common.ClickUtil;
import com.evveza.common.eventbus.BusBooleanEvent;
import com.evveza.common.eventbus.BusStringEvent;

import bus.event.core.BusDispatcher;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final int TYPE_SEND_AUTH = 1;
    private static final int TYPE_SEND_MESSAGE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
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
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (TYPE_SEND_MESSAGE == resp.getType()) {
                    if (!ClickUtil.isFastDoubleClick(1001)) {
                        ToastUtil.show(EvveZaApplication.getContext(), "分享失败", Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.show(EvveZaApplication.getContext(), "登录失败", Toast.LENGTH_SHORT);
                    if (resp instanceof SendAuth.Resp) {
                        SendAuth.Resp authResp = (SendAuth.Resp) resp;
                        if ("account_manager_wechat_login".equals(authResp.state)) {
                            BusDispatcher.getInstance().post(new BusBooleanEvent(200, false));
                        } else if ("account_manager_wechat_bind".equals(authResp.state)) {
                            BusDispatcher.getInstance().post(new BusBooleanEvent(201, false));
                        }
                    }
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                switch (resp.getType()) {
                    case TYPE_SEND_AUTH:
                        SendAuth.Resp authResp = (SendAuth.Resp) resp;
                        if ("account_manager_wechat_login".equals(authResp.state)) {
                            BusDispatcher.getInstance().post(new BusStringEvent(200, authResp.code));
                        } else if ("account_manager_wechat_bind".equals(authResp.state)) {
                            BusDispatcher.getInstance().post(new BusStringEvent(201, authResp.code));
                        }
                        break;
                    case TYPE_SEND_MESSAGE:
                        if (!ClickUtil.isFastDoubleClick(1001)) {
                            ToastUtil.show(EvveZaApplication.getContext(), "分享成功", Toast.LENGTH_SHORT);
                        }
                        break;
                }
                break;
        }
        finish();
    }
}
