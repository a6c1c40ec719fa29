/*
 * Hosts a web benefit page in a BaseWebView and forwards app events to it, either by reloading the
 * page or by running JavaScript in it. WebViewListenerManager holds this view from construction
 * until it is detached from the window. resume() also runs scripts left pending in the shared
 * JsConfig.
 */
package com.evveza.adreader.activity.ViewPagerView;

import android.content.Context;
import android.text.TextUtils;

import app.reader.core.util.Logger;
import app.reader.core.web.listener.WebViewListenerManager;
import app.reader.core.web.js.JsConfig;

public class BookWelfareView extends BaseWebView {
    private static final String TAG = "BookWelfareView";
    private static final String url = "https://h5.novel.example/benefit?preload=1";

    public BookWelfareView(Context context, boolean refresh) {
        super(context, refresh, url);

        WebViewListenerManager.instance().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        WebViewListenerManager.instance().unregister(this);
        super.onDetachedFromWindow();
    }


    @Override
    public void onPageFinished(String url, boolean loadSuccess) {
        // Clearing the back list after each load keeps web back navigation from returning to
        // earlier pages of this view.
        webView.clearHistory();
    }

    public void notifyAdLoading() {
        Logger.w(TAG, "notifyAdLoading @1 javascript:" + JsConfig.adLoadingJs);
        // Nothing is run when the configured script is empty.
        if (!TextUtils.isEmpty(JsConfig.adLoadingJs)) {
            Logger.w(TAG, "notifyAdLoading javascript:" + JsConfig.adLoadingJs);
            webView.loadUrl("javascript:" + JsConfig.adLoadingJs);
        }
    }

    /**
     * Wakes the page and its timers first, then runs each pending JsConfig script once. Resetting
     * its flag keeps the script from running again on the next resume.
     */
    public void resume() {
        webView.resumePage();
        webView.onResume();
        webView.resumeTimers();
        if (JsConfig.hasPendingScript) {
            webView.loadUrl("javascript:" + JsConfig.pendingScript);
            JsConfig.hasPendingScript = false;
        }
        if (JsConfig.hasPendingReloadScript) {
            webView.loadUrl("javascript:" + JsConfig.reloadScript);
            JsConfig.hasPendingReloadScript = false;
        }
    }

    public void loginSuccess() {
        webView.refreshPage();
    }
    public void logoutSuccess() {
        webView.refreshPage();
    }

    public void reloadDataByJs() {
        webView.loadUrl("javascript:reloadDataByJs()");
    }

    public void refreshByAction(String action) {
        // Only the "benefit" action reloads this view; others are ignored.
        if (action.equals("benefit")) {
            webView.reload();
        }
    }

    public void rechargeSuccess() {
        webView.reload();
    }
    public void withdrawSuccess() {
        webView.reload();
    }
    public void bindSuccess() {
        webView.reload();
    }

    public void enteringView(String pagerId) {
        // The page's log function is invoked only when the benefit pager is entered.
        if (pagerId.equals("benefit")) {
            webView.loadUrl("javascript:recordBiLogByJs()");
        }
    }

    public void reload() {
        webView.reload();
    }
}
