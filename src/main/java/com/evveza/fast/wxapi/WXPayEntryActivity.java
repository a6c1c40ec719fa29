package com.evveza.fast.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.module.common.util.pay.PayHelper;
import app.module.common.util.ToastUtil;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.common.eventbus.BusBooleanEvent;

import bus.event.core.BusDispatcher;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    // Closes the result page once the delayed message arrives.
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        String extData = ((PayResp) resp).extData;
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case 0:
                    ToastUtil.show(EvveZaApplication.getContext(), "支付成功", Toast.LENGTH_SHORT);
                    BusDispatcher.getInstance().post(new BusBooleanEvent(1101, true));
                    if ("1".equals(extData)) {
                        PayHelper.savePayStatus(EvveZaApplication.getContext(), false);
                    } else if ("2".equals(extData)) {
                        PayHelper.savePayStatus(EvveZaApplication.getContext(), true);
                    }
                    PayHelper.clearPayStatus();
                    break;
                case -1:
                    ToastUtil.show(EvveZaApplication.getContext(), "支付失败", Toast.LENGTH_SHORT);
                    break;
                case -2:
                    ToastUtil.show(EvveZaApplication.getContext(), "取消支付", Toast.LENGTH_SHORT);
                    break;
            }
        }
    }
}
