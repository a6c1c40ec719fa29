/*
 * Shows an ad landing page in a WebView. onCreate reads the page address from the PARAMS_URL
 * intent extra, builds the views and then loads the page. The inner clients copy the page title
 * into the title bar and offer each navigation to AdWebHelper first, which can take over the link.
 * APK downloads also go to AdWebHelper, and both the close button and the back key end the
 * activity through close() rather than through web history.
 */
package com.evveza.adreader.service.ad.partner.ChuangShen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evveza.adreader.R;

import ads.sdk.core.download.web.view.util.AdWebHelper;

public class AdWebViewActivity extends Activity implements DownloadListener {

    public static final String PARAMS_URL = "PARAMS_URL";

    public WebView webView;
    public TextView titleView;
    public ImageView closeButton;

    public String url;
    /**
     * Incremented by every close(), whether it comes from the close button or the back key.
     */
    public int closeCount = 0;

    /**
     * Called by the close button's listener.
     */
    public static void onCloseClicked(AdWebViewActivity activity) {
        activity.close();
    }

    public static TextView getTitleView(AdWebViewActivity activity) {
        return activity.titleView;
    }

    public final void close() {
        this.closeCount++;
        this.finish();
    }


    /**
     * Must run after setContentView, because every view is looked up in activity_webview.
     * titleView is found after the clients are attached, but ChromeClient only uses it once a
     * title arrives, which happens after loadUrl.
     */
    public final void initViews() {
        this.webView = (WebView) findViewById(R.id.webview);
        configureWebView(this.webView);
        this.titleView = (TextView) findViewById(R.id.title);
        this.closeButton = (ImageView) findViewById(R.id.close_btn);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdWebViewActivity.onCloseClicked(AdWebViewActivity.this);
            }
        });
    }

    public final void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // Script, DOM storage and database storage are switched on so pages that need them work; a
        // wide viewport with overview mode fits the page width to the screen.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new UrlWebViewClient());
        webView.setWebChromeClient(new ChromeClient());

        // The activity itself receives download requests; see onDownloadStart.
        webView.setDownloadListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        url = i.getStringExtra(PARAMS_URL);
        setContentView(R.layout.activity_webview);
        initViews();
        // Remote debugging of page content is enabled only for debuggable builds on KitKat or
        // later, where setWebContentsDebuggingEnabled exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Loading starts only after initViews has attached the clients, so the first navigation
        // and title already pass through them.
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // Hands the WebView to the helper for teardown before the activity's own destroy step
        // runs.
        AdWebHelper.destroyWebView(webView);
        super.onDestroy();
    }

    public class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
        }


        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Copies each page title into the title bar.
            AdWebViewActivity.getTitleView(AdWebViewActivity.this).setText(title);
        }
    }


    public class UrlWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true tells the WebView that the link was handled and must not be loaded.
            // Otherwise the default behavior loads it in place.
            if (AdWebHelper.interceptUrl(AdWebViewActivity.this, url)) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load instead of proceeding, so the page is not
            // shown.
            handler.cancel();
        }

    }


    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Only APK downloads, identified by their MIME type, are passed on; every other download
        // is ignored.
        if (mimetype.equals("application/vnd.android.package-archive")) {
            AdWebHelper.startApkDownload(AdWebViewActivity.this, url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the page instead of stepping back in the WebView's history. Returning
        // true stops the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
