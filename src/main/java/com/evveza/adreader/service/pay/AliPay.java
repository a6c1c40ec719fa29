/*
 * Runs an Alipay payment through PayTask inside an activity and then waits for the server to
 * confirm the order. start4 stores the callback in a static field and launches the activity with
 * the payment extras. onCreate reads those extras and calls pay, which runs payV2 on a background
 * thread and posts the result map to the handler as message 1. On status "9000" a second thread
 * polls the order state for about three seconds and then posts message 2, which calls the
 * callback, invokes BuyManager's close listener and finishes the activity; any other status shows
 * a toast and finishes. launchAlipay instead opens the Alipay app through an alipays URI that
 * carries sign_params.
 */
package com.evveza.adreader.service.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.pay.AliPayResponse;
import com.evveza.adreader.service.api.PayApi;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.view.purchase.BuyManager;

import java.net.URLEncoder;
import java.util.Map;

public class AliPay extends Activity {
    private String payData;
    private String orderId;
    private boolean fromBuy;
    private boolean autoBuy;
    /**
     * Holds the callback from the most recent start4 call, shared by every instance, and is read
     * when message 2 arrives.
     */
    static PayCallback callback;

    public static void launchAlipay(Context context, String payData) {
        try {
            // If Alipay is not installed, the toast is shown only when the context is an Activity,
            // using runOnUiThread because the caller may be on any thread.
            if (!AppUtils.isLauncherPackage(context, "com.eg.android.AlipayGphone")) {
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> Toast.makeText(context, "您的手机未安装支付宝", Toast.LENGTH_LONG).show());
                }
                return;
            }
            // payData is a JSON string literal; Gson unquotes it into a plain String, which is
            // URL-encoded as a query value, so "\"a=b&c\"" becomes a%3Db%26c.
            String param = URLEncoder.encode(new Gson().fromJson(payData, String.class), "UTF-8");
            Uri uri = Uri.parse("alipays://platformapi/startapp?appId=60000157"+
                    "&appClearTop=false" + "&startMultApp=YES" +
                    "&sign_params=" + param);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));

            // These flags are set only after startActivity returns; an exception earlier skips
            // them.
            EvveZaApplication.mSuccessionSignState = true;
            EvveZaApplication.getInstance().setHideOpenAd(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void start4(Context context, String payData, String orderId,
                              boolean fromBuy, boolean autoBuy,
                              PayCallback c) {
        callback = c;
        Intent intent = new Intent(context, AliPay.class);
        intent.putExtra("payData", payData);
        intent.putExtra("orderId", orderId);
        intent.putExtra("fromBuy", fromBuy);
        intent.putExtra("autoBuy", autoBuy);
        // A non-Activity context starts nothing, but the static callback has already been
        // replaced.
        if (context instanceof Activity) {
            context.startActivity(intent);
        }
    }

    public void pay() {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 runs on this separate thread, and its result map goes back through the
                // main-thread handler.
                PayTask alipay = new PayTask(AliPay.this);
                Map<String,String> result = alipay.payV2(new Gson().fromJson(payData, String.class),true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created as a field while the activity is being constructed, so it is bound to the main
     * Looper and can show toasts and call finish.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();

                AliPayResponse aliPayResponse = new Gson().fromJson(resultInfo, AliPayResponse.class);

                if (resultStatus.equals("9000")) {
                    new Thread(() -> {
                        long start = System.currentTimeMillis();
                        // Checks about every 500 ms until the order is confirmed or 3 s pass,
                        // which allows at most about six checks; message 2 is posted either way.
                        while (System.currentTimeMillis() - start < 3000) {
                            if (PayApi.instance().checkOrderState(AliPay.this, orderId)) {
                                break;
                            }
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        handler.sendEmptyMessage(2);
                    }).start();
                } else {
                    if (aliPayResponse != null) {
                        // Shows the message from the parsed trade response; when the result cannot
                        // be parsed, the generic failure text is used.
                        Toast.makeText(getApplication(), aliPayResponse.getAlipay_trade_app_pay_response().getMsg(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplication(), "支付失败", Toast.LENGTH_LONG).show();
                    }
                    finish();
                }
            } else {
                callback.onPayFinished(fromBuy, autoBuy);
                BuyManager.invokeCloseListener();
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        payData = getIntent().getStringExtra("payData");
        orderId = getIntent().getStringExtra("orderId");
        // Both flags default to false when the extra is absent.
        fromBuy = getIntent().getBooleanExtra("fromBuy", false);
        autoBuy = getIntent().getBooleanExtra("autoBuy", false);
        pay();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
