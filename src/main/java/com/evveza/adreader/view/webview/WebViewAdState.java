package com.evveza.adreader.view.webview;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.ad.update.AppUpdater;
import com.evveza.adreader.bus.StringValue;
import com.evveza.adreader.service.api.AdApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.view.ToastHelper;
import com.evveza.adreader.view.dlg.GCAuthRealNameDialog;
import com.evveza.adreader.view.dlg.GCChoicePayDialog;
import com.evveza.adreader.view.dlg.GCCommonDialog;
import com.evveza.adreader.view.dlg.ProgressDlg;
import com.evveza.adreader.view.dlg.SimpleTipDialog;
import com.evveza.adreader.view.dlg.queue.DialogQueue;
import com.evveza.adreader.view.purchase.DialogCallback;
import com.evveza.adreader.view.purchase.WindowStack;

import org.greenrobot.eventbus.EventBus;

/**
 * The JS bridge of a CustomWebView, window.YYApp in the page. Each method runs its app action on
 * the main thread. It also holds the reward state shared with the reward video (RewardVideoAd2)
 * and the web pages: when a page comes back after a sign-in video that paid out, the page's
 * callback and a TaskEvent (the reward dialog) are left pending for the page to run on resume.
 */
public class WebViewAdState {
    public static final String JS_NAME = "YYApp";

    /** Set by RewardVideoAd2: the video paid out / the video was closed. */
    public static boolean rewardCompleted;
    public static boolean rewardClosed;
    /** The sign-in that the running video pays for (set by the sign-in listeners). */
    public static String rewardSignInType = "";
    public static int rewardSignInDay;
    public static int rewardSignInCount;
    /** The page's JS function to call once that sign-in video paid out. */
    public static String rewardCallback = "";
    /** Scripts and event the page runs on its next resume (see onHostResume). */
    public static boolean pendingScriptFlag;
    public static String pendingScript = "";
    public static int pendingEventType;
    public static int pendingEventValue;
    public static boolean pendingSecondScriptFlag;
    public static String pendingSecondScript = "";

    final CustomWebView webView;
    private Runnable onCloseListener;
    private ProgressDlg progressDlg;

    WebViewAdState(CustomWebView webView) {
        this.webView = webView;
    }

    /** Replaces the default close (closing the top window) with the host's own. */
    public void setOnCloseListener(Runnable onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public void invokeJsCallback(String function) {
        callJs(function, "");
    }

    public void toast(String message) {
        runOnUi(() -> {
            Activity activity = webView.getActivity();
            if (activity != null) {
                ToastHelper.show(activity, message, Toast.LENGTH_SHORT);
            }
        });
    }

    private void callJs(String function, String args) {
        if (TextUtils.isEmpty(function)) {
            return;
        }
        runOnUi(() -> webView.loadUrl("javascript:" + function + "(" + args + ")"));
    }

    private void runOnUi(Runnable action) {
        webView.post(action);
    }

    private FragmentManager fragmentManager() {
        Activity activity = webView.getActivity();
        if (activity instanceof FragmentActivity && !activity.isFinishing()) {
            return ((FragmentActivity) activity).getSupportFragmentManager();
        }
        return null;
    }

    /**
     * Called when the page's host comes to the front: a closed sign-in video that paid out leaves
     * the page's callback, a data reload and the reward dialog pending.
     */
    void onHostResume() {
        if (!rewardClosed) {
            return;
        }
        rewardClosed = false;
        if (rewardCompleted && !TextUtils.isEmpty(rewardCallback)) {
            pendingScript = rewardCallback + "('" + rewardSignInType + "'," + rewardSignInCount + ")";
            pendingScriptFlag = true;
            pendingEventType = rewardSignInDay;
            pendingEventValue = rewardSignInCount;
            pendingSecondScript = "reloadDataByJs()";
            pendingSecondScriptFlag = true;
        }
        rewardCompleted = false;
        rewardCallback = "";
    }

    void release() {
        if (progressDlg != null && progressDlg.isShowing()) {
            progressDlg.dismiss();
        }
        progressDlg = null;
    }

    private ProgressDlg progressDialog(Activity activity) {
        release();
        progressDlg = new ProgressDlg(activity);
        return progressDlg;
    }

    @JavascriptInterface
    public void close() {
        runOnUi(() -> {
            DialogCallback closeEvent = webView.getCloseEvent();
            if (onCloseListener != null) {
                onCloseListener.run();
            } else if (closeEvent != null) {
                closeEvent.close();
            } else {
                WindowStack.getInstance().closeTop();
            }
        });
    }

    @JavascriptInterface
    public void goBack() {
        runOnUi(() -> WindowStack.getInstance().goBackTop());
    }

    /** evveza:// links open app screens (a book, the search, a tab); web links a web page. */
    @JavascriptInterface
    public void openUrl(String url) {
        runOnUi(() -> AppHelper.handleSchemeUrl(webView.getActivity(), url, "", webView.getTrace()));
    }

    @JavascriptInterface
    public void openWebPage(String url, String from) {
        runOnUi(() -> {
            Activity activity = webView.getActivity();
            if (activity != null && !TextUtils.isEmpty(url)) {
                WebViewActivity.show(activity, url, from, webView.getTrace());
            }
        });
    }

    @JavascriptInterface
    public void showToast(String message) {
        toast(message);
    }

    /** Confirm dialog; the confirm button calls the page's callback. */
    @JavascriptInterface
    public void showConfirm(String tip, String cancelText, String confirmText, String callback) {
        runOnUi(() -> {
            FragmentManager fm = fragmentManager();
            if (fm != null) {
                DialogQueue.getInstance().showExitRead(fm, tip, cancelText, confirmText, 0, new JsConfirmListener(this, callback));
            }
        });
    }

    @JavascriptInterface
    public void login() {
        runOnUi(() -> {
            Activity activity = webView.getActivity();
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).userLoginEvent();
            } else {
                EventBus.getDefault().post(new StringValue(10, ""));
            }
        });
    }

    /** The "log in to get your welfare" prompt; its button starts the login. */
    @JavascriptInterface
    public void showWelfareLogin() {
        runOnUi(() -> {
            FragmentManager fm = fragmentManager();
            if (fm != null) {
                DialogQueue.getInstance().showWelfareLogin(fm, this::login);
            }
        });
    }

    @JavascriptInterface
    public void checkUpdate() {
        runOnUi(() -> {
            Activity activity = webView.getActivity();
            if (activity != null) {
                AppUpdater updater = new AppUpdater();
                updater.setCallback(new StartupListener(this));
                updater.checkUpdate(activity, true);
            }
        });
    }

    /**
     * The sign-in reward dialog (+amount coins). Its claim button plays a sign-in video worth
     * rewardAmount more coins; once it paid out the page's callback runs with (signType, coins).
     */
    @JavascriptInterface
    public void showSignReward(String amount, String rewardAmount, String signType, String callback) {
        runOnUi(() -> {
            FragmentManager fm = fragmentManager();
            if (fm == null) {
                return;
            }
            DialogQueue.getInstance().showWelfareSign(fm, amount, rewardAmount, signType, callback, (fragment, gold, extraGold, type, jsCallback) -> {
                Activity activity = webView.getActivity();
                if (activity == null) {
                    return;
                }
                rewardCallback = jsCallback;
                AdApi.instance().getSignInRewardVideoInfo(activity, AppHelper.formatCurrentTime("yyyy-MM-dd"), type,
                        new SignInStringListener(this, activity, fragment, type, extraGold), progressDialog(activity));
            });
        });
    }

    /**
     * The sign-in streak dialog (day days in a row) with its "watch a video for coins more" button;
     * the video pays the given coins, then the page's callback runs.
     */
    @JavascriptInterface
    public void showSignInDays(int day, int coins, String signType, String callback) {
        runOnUi(() -> {
            FragmentManager fm = fragmentManager();
            if (fm == null) {
                return;
            }
            DialogQueue.getInstance().showAppWelfare(fm, true, day, 0, signType, callback, (fragment, gold, type, jsCallback) -> {
                Activity activity = webView.getActivity();
                if (activity == null) {
                    return;
                }
                rewardCallback = jsCallback;
                AdApi.instance().getSignInRewardVideoInfo(activity, AppHelper.formatCurrentTime("yyyy-MM-dd"), type,
                        new SignInIntListener(this, activity, fragment, type, 0, coins), progressDialog(activity));
            });
        });
    }

    @JavascriptInterface
    public void showLotteryResult(String amount) {
        runOnUi(() -> {
            FragmentManager fm = fragmentManager();
            if (fm != null) {
                DialogQueue.getInstance().showLotteryResult(fm, amount);
            }
        });
    }

    /** Coins for ad-free days: after the confirm and the server's answer the callback gets the code. */
    @JavascriptInterface
    public void exchangeVip(boolean isVip, int coins, int days, int vipType, int canUseDay, String exchangeKey, String callback) {
        runOnUi(() -> {
            FragmentManager fm = fragmentManager();
            if (fm == null) {
                return;
            }
            DialogQueue.getInstance().showExchangeVip(webView.getActivity(), fm, isVip, coins, days, vipType, canUseDay, exchangeKey, new ApiListener() {
                @Override
                public void onResponse(ApiResponse response) {
                    if (response.getCode() != 0) {
                        toast(response.getMsg());
                    }
                    callJs(callback, "" + response.getCode());
                }

                @Override
                public void onFailure(int code, String msg) {
                    toast(msg);
                    callJs(callback, "" + code);
                }
            });
        });
    }

    /** Account cancellation confirm on the top window; confirming calls the page's callback. */
    @JavascriptInterface
    public void showCancelUser(String title, String message, String callback) {
        runOnUi(() -> WindowStack.getInstance().showCancelUserTop(title, message, callback));
    }

    @JavascriptInterface
    public void reloadAll() {
        runOnUi(() -> WindowStack.getInstance().reloadAll());
    }

    @JavascriptInterface
    public void withdrawSuccess() {
        runOnUi(() -> WindowStack.getInstance().withdrawSuccessAll());
    }

    @JavascriptInterface
    public void disableRefresh() {
        runOnUi(() -> WindowStack.getInstance().disableRefreshAll());
    }

    @JavascriptInterface
    public void refreshByAction(String action) {
        runOnUi(() -> WindowStack.getInstance().refreshAllByAction(action));
    }

    /** Game center: choose how to pay; the callback gets the chosen pay type id. */
    @JavascriptInterface
    public void gameChoicePay(String callback) {
        runOnUi(() -> {
            Activity activity = webView.getActivity();
            if (activity != null) {
                new GCChoicePayDialog(activity, new JsChoicePayListener(this, callback)).show();
            }
        });
    }

    /** Game center: real-name check; the callback gets {"uname":..,"uid":..}. */
    @JavascriptInterface
    public void gameAuthRealName(String callback) {
        runOnUi(() -> {
            Activity activity = webView.getActivity();
            if (activity != null) {
                new GCAuthRealNameDialog(activity, new JsRealNameListener(this, callback)).show();
            }
        });
    }

    /** Game page: the floating exit button; dialogStyle turns its confirm dialog by that many degrees (landscape games). */
    @JavascriptInterface
    public void showGameExit(int dialogStyle, boolean jumpEnabled, String gameUrl, String gameName) {
        runOnUi(() -> {
            Activity activity = webView.getActivity();
            if (activity instanceof WebViewActivity) {
                ((WebViewActivity) activity).showGameExit(dialogStyle, jumpEnabled, gameUrl, gameName);
            }
        });
    }

    @JavascriptInterface
    public void gameDialog(String title, String message) {
        runOnUi(() -> {
            Activity activity = webView.getActivity();
            if (activity != null) {
                new GCCommonDialog(activity, title, message, new DialogDismissListener(this)).show();
            }
        });
    }
}
