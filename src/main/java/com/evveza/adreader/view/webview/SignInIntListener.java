/*
 * Handles the reply to a sign-in reward configuration request. On failure it shows a retry toast
 * through the host. On success it converts the response data to a SignInRewardVideoBean; if the
 * bean is non-null, it dismisses the dialog, stores the sign-in type, day and count in
 * WebViewAdState statics, and loads a reward video with the bean's extra data.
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

class SignInIntListener implements ApiListener {
    final WebViewAdState webViewHost;
    final Activity activity;
    final BaseDialogFragment dialog;
    final String signInType;
    final int rewardDay;
    final int rewardCount;

    SignInIntListener(WebViewAdState webViewHost, Activity activity, BaseDialogFragment dialog,
                      String signInType, int rewardDay, int rewardCount) {
        this.webViewHost = webViewHost;
        this.activity = activity;
        this.dialog = dialog;
        this.signInType = signInType;
        this.rewardDay = rewardDay;
        this.rewardCount = rewardCount;
    }

    @Override
    public void onFailure(int i, String message) {
        webViewHost.toast("获取配置失败，请稍后重试");
    }

    @Override
    public void onResponse(ApiResponse apiResponse) {
        SignInRewardVideoBean bean = (SignInRewardVideoBean) AppHelper.convertObjectWithType(apiResponse.getData(), new TypeToken<SignInRewardVideoBean>() {}.getType());
        // A null conversion result is ignored: no toast is shown and the dialog stays open.
        if (bean != null) {
            // runOnUiThread runs the dismiss at once if already on the UI thread, and otherwise
            // posts it.
            activity.runOnUiThread(dialog::dismiss);
            // These statics are written before the load starts, and a later sign-in overwrites
            // them.
            WebViewAdState.rewardSignInType = signInType;
            WebViewAdState.rewardSignInDay = rewardDay;
            WebViewAdState.rewardSignInCount = rewardCount;
            try {
                new RewardVideoAd2(18).load("", "签到", 0, 0, bean.getExtra());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
