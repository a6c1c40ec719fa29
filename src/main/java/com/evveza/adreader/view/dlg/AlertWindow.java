package com.evveza.adreader.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.evveza.adreader.R;
import com.evveza.adreader.view.purchase.WindowStack;
import com.evveza.adreader.view.webview.YYWebViewGroup;

/**
 * Pop-up window of an H5 page (the pop-up ad or activity page whose address is the ad's app key),
 * drawn without background over the screen. One is open at a time (instance). The listener decides
 * whether it may show and hears when it shows or hides. While open it is on WindowStack, so the
 * page's close, back and cancel-account commands reach it.
 */
public class AlertWindow {
    public static AlertWindow instance;

    public interface AlertWindowListener {
        boolean canShow();

        void show();

        void hide();
    }

    public interface AlertWindowCallback extends AlertWindowListener {
    }

    private final Activity activity;
    private final AlertWindowListener listener;
    private final Dialog dialog;
    private final YYWebViewGroup webView;
    private boolean closed;

    private AlertWindow(Activity activity, String url, AlertWindowListener listener) {
        this.activity = activity;
        this.listener = listener;
        webView = new YYWebViewGroup(activity);
        webView.getmWebView().setBackgroundColor(Color.TRANSPARENT);
        webView.getmWebView().getJavascriptAction().setOnCloseListener(this::closeView);
        dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(d -> closeView());
        webView.loadUrl(url);
    }

    /** Opens the page of appKey in place of the open window, if the listener lets it show. */
    public static void showAlert(Activity activity, String appKey, AlertWindowListener listener) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(appKey)) {
            return;
        }
        if (instance != null) {
            instance.closeView();
        }
        instance = new AlertWindow(activity, appKey, listener);
        WindowStack.getInstance().push(instance);
        instance.checkShow();
    }

    public static void show(Activity activity, String appKey, AlertWindowCallback callback) {
        showAlert(activity, appKey, callback);
    }

    /** Shows or hides the window as the listener now allows (the home screen asks on resume). */
    public void checkShow() {
        if (listener == null || listener.canShow()) {
            showView();
        } else if (dialog.isShowing()) {
            dialog.hide();
            listener.hide();
        }
    }

    public void showView() {
        if (activity.isFinishing() || dialog.isShowing()) {
            return;
        }
        dialog.show();
        if (listener != null) {
            listener.show();
        }
    }

    public void closeView() {
        if (closed) {
            return;
        }
        closed = true;
        WindowStack.getInstance().remove(this);
        if (instance == this) {
            instance = null;
        }
        boolean showing = dialog.isShowing();
        dialog.dismiss();
        if (showing && listener != null) {
            listener.hide();
        }
        webView.destroyWebView();
    }

    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBackOrForward(-1);
        } else {
            closeView();
        }
    }

    public void showCancelUser(String title, String message, String callback) {
        CancelUserDialog.show(activity, title, message, confirm -> {
            if (confirm) {
                webView.getmWebView().getJavascriptAction().invokeJsCallback(callback);
            }
        });
    }
}
