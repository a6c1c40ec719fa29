/*
 * Handles the same sign-in reward configuration reply as the int-based listener, but takes the
 * reward as a string. On success it stores the type, a day of 0, and the parsed string as the
 * count in WebViewAdState statics. It then loads the reward video with the bean's extra data. On
 * failure it shows a retry toast.
 */
package com.evveza.adreader.view.webview;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.ad.chapter.RewardVideoAd2;
import com.evveza.adreader.bean.ad.SignInRewardVideoBean;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.view.dlg.queue.BaseDialogFragment;

class SignInStringListener implements ApiListener {
    final WebViewAdState webViewHost;
    final Activity activity;
    final BaseDialogFragment dialog;
    final String signInType;
    final String rewardDays;

    SignInStringListener(WebViewAdState webViewHost, Activity activity, BaseDialogFragment dialog,
                         String signInType, String rewardDays) {
        this.webViewHost = webViewHost;
        this.activity = activity;
        this.dialog = dialog;
        this.signInType = signInType;
        this.rewardDays = rewardDays;
    }

    @Override
    public void onFailure(int i, String message) {
        webViewHost.toast("获取配置失败，请稍后重试");
    }

    @Override
    public void onResponse(ApiResponse apiResponse) {
        SignInRewardVideoBean bean = (SignInRewardVideoBean) AppHelper.convertObjectWithType(apiResponse.getData(), new TypeToken<SignInRewardVideoBean>() {}.getType());
        if (bean != null) {
            activity.runOnUiThread(dialog::dismiss);
            WebViewAdState.rewardSignInType = signInType;
            // The day is fixed at 0, and the string's value goes to the count instead.
            WebViewAdState.rewardSignInDay = 0;
            // rewardDays must be a decimal integer string, for example "3" gives count 3.
            // Otherwise NumberFormatException escapes before the ad loads, after the dismiss was
            // requested and type and day were written.
            WebViewAdState.rewardSignInCount = Integer.parseInt(rewardDays);
            try {
                new RewardVideoAd2(18).load("", "签到", 0, 0, bean.getExtra());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
