/*
 * Hosts the user-center web page in a BaseWebView and reacts to account events passed through
 * WebViewListenerManager, which holds this view from construction until it leaves the window.
 * Login and logout load the start URL again, while a recharge or the "personal" action reloads
 * whatever page is current. The withdraw, entering and reload-by-script callbacks do nothing.
 */
package com.evveza.adreader.activity.ViewPagerView;

import android.content.Context;

import app.reader.core.web.listener.WebViewListenerManager;

public class PersonalView extends BaseWebView {

    private static final String url = "https://user.novel.example/bookStore/userCenter";

    public PersonalView(Context context, boolean refresh) {
        super(context, refresh, url);
        WebViewListenerManager.instance().register(this);
    }

    public void enterView() {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        WebViewListenerManager.instance().unregister(this);

        super.onDetachedFromWindow();
    }


    public void loginSuccess() {
        webView.loadUrl(url);
    }
    public void logoutSuccess() {
        webView.loadUrl(url);
    }

    public void rechargeSuccess() {
        webView.reload();
    }
    public void withdrawSuccess() {
    }

    public void enteringView(String pagerId) {
    }

    public void refreshByAction(String action) {
        if (action.equals("personal")) {
            webView.reload();
        }
    }

    public void reloadDataByJs() {
    }
}
