/*
 * Shows a payment result page that receives WeChat pay callbacks and closes itself about a second
 * after creation. onCreate builds its own IWXAPI from the app id and hands it the launching
 * intent, and onNewIntent reuses that instance for later intents. onResp acts only on pay
 * responses, turning the error code into a toast. On success it also posts an EventBus event and
 * notifies BuyManager according to the extData tag.
 */
package com.evveza.fast.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bus.BooleanValue;
import com.evveza.adreader.view.ToastHelper;
import com.evveza.adreader.view.purchase.BuyManager;
import com.evveza.adreader.wxapi.WechatApi;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate; onNewIntent relies on it already being set.
     */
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
        wxApi = WXAPIFactory.createWXAPI(this, WechatApi.APP_ID);
        wxApi.handleIntent(getIntent(), this);
        // Finishing is scheduled 1000 ms after creation whether or not a response has arrived, and
        // a later onNewIntent does not reschedule it.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the intent being handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String extData = ((PayResp) resp).extData;
            switch (resp.errCode) {
                // Codes 0, -1 and -2 each show a toast; any other code is ignored silently.
                case 0:
                    ToastHelper.show(EvveZaApplication.getContext(), "支付成功", Toast.LENGTH_SHORT);
                    EventBus.getDefault().post(new BooleanValue(1101, true));
                    // extData "1" completes the purchase with false and "2" with true; any other
                    // value, including null, skips onBuyComplete, though the close listener is
                    // still invoked.
                    if ("1".equals(extData)) {
                        BuyManager.onBuyComplete(EvveZaApplication.getContext(), false);
                    } else if ("2".equals(extData)) {
                        BuyManager.onBuyComplete(EvveZaApplication.getContext(), true);
                    }
                    BuyManager.invokeCloseListener();
                    break;
                case -1:
                    ToastHelper.show(EvveZaApplication.getContext(), "支付失败", Toast.LENGTH_SHORT);
                    break;
                case -2:
                    ToastHelper.show(EvveZaApplication.getContext(), "取消支付", Toast.LENGTH_SHORT);
                    break;
            }
        }
    }
}
