/*
 * Static helpers that hand a payment to the WeChat app through its open SDK. openWechatBusiness
 * checks that WeChat is installed, parses payData as a MonthlyPaymentBean, sends a business
 * webview request carrying pre_entrustweb_id, and then sets the same application flags as the
 * Alipay launcher. pay parses payData as a WechatPayBean, copies its fields into a PayReq and
 * sends it, encoding fromBuy and autoBuy in extData. Each method catches its own exceptions, so
 * callers never see a failure.
 */
package com.evveza.adreader.service.pay;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.pay.MonthlyPaymentBean;
import com.evveza.adreader.bean.pay.WechatPayBean;
import com.evveza.adreader.util.AppUtils;

import java.util.HashMap;

public class WechatPay {
    /**
     * 跳转微信免密支付
     */
    public static void openWechatBusiness(Context context, String payData) {
        try {
            if (!AppUtils.isLauncherPackage(context, "com.tencent.mm")) {
                // The toast is shown only for an Activity context and runs on its UI thread, since
                // the caller's thread is not known.
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "您的手机未安装微信", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                return;
            }
            MonthlyPaymentBean monthlyPaymentBean = new Gson().fromJson(payData, MonthlyPaymentBean.class);
            // The API instance is bound to the app id taken from the payload itself.
            IWXAPI wxapi = WXAPIFactory.createWXAPI(context, monthlyPaymentBean.getAppid());
            WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
            req.businessType = 12;
            HashMap<String, String> queryInfo = new HashMap<>();
            queryInfo.put("pre_entrustweb_id", monthlyPaymentBean.getPre_entrustweb_id());
            req.queryInfo = queryInfo;
            wxapi.sendReq(req);
            // These flags are set only when sendReq returns without throwing.
            EvveZaApplication.mSuccessionSignState = true;
            EvveZaApplication.getInstance().setHideOpenAd(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pay(Context context, String payData, boolean fromBuy, boolean autoBuy, PayCallback callback) {
        try {
            // Each server field is copied one-to-one into the PayReq, so the payload must already
            // hold a complete signed order.
            WechatPayBean wechatPayBean = new Gson().fromJson(payData, WechatPayBean.class);
            IWXAPI wxapi = WXAPIFactory.createWXAPI(context, wechatPayBean.getAppid());

            PayReq req = new PayReq();
            req.appId = wechatPayBean.getAppid();
            req.partnerId = wechatPayBean.getPartnerid();
            req.prepayId = wechatPayBean.getPrepayid();
            req.nonceStr = wechatPayBean.getNoncestr();
            req.timeStamp = wechatPayBean.getTimestamp();
            req.packageValue = wechatPayBean.getPackageX();
            req.sign = wechatPayBean.getSign();
            String extData = "";
            // Neither flag gives "0", fromBuy alone gives "1", and both give "2"; autoBuy without
            // fromBuy leaves an empty string.
            if (!fromBuy && !autoBuy) {
                extData = "0";
            } else if (fromBuy && !autoBuy) {
                extData = "1";
            } else if (fromBuy && autoBuy) {
                extData = "2";
            } else {
                extData = "";
            }
            //extData  String  成功支付后返回的参数。
            req.extData = extData;

            // 发起请求，调起微信前去支付
            wxapi.sendReq(req);
        } catch (Exception e) {
            // Failures, including JSON parse errors, are shown only as a short toast that carries
            // the exception message.
            Toast.makeText(context, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
