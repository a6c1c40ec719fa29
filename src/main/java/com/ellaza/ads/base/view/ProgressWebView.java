/*
 * A WebView with JavaScript, DOM storage and cookies enabled that adds a thin progress bar as a
 * child view and can copy page titles into a supplied TextView. The chrome client feeds load
 * progress into that bar and titles into the text view. The URL client keeps http and https links
 * inside the WebView and hands other schemes to an external ACTION_VIEW intent. A touch down or up
 * asks for focus before normal touch handling.
 */
package com.ellaza.ads.base.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class ProgressWebView extends WebView {
    private TextView titleView;
    private ProgressView progressView;
    private Context context;

    public ProgressWebView(Context context) {
        super(context);
        this.context = context;
        setupWebView();
    }

    private void setupWebView() {
        progressView = new ProgressView(context);
        // The bar's height is 2 dp converted to pixels and rounded, so at density 3.0 it is (int)
        // 6.5 = 6 px. Starting at 10 percent makes the bar visible before the first progress
        // callback.
        progressView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (2f * context.getResources().getDisplayMetrics().density + 0.5f)));
        progressView.setColor(Color.BLUE);
        progressView.setProgress(10);
        addView(progressView);
        WebSettings settings = getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(false);
        settings.setDomStorageEnabled(true);
        // From API 21, mixed http content on https pages is blocked and third-party cookies are
        // accepted for this view. Older versions only turn on global cookie acceptance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        setWebChromeClient(new ChromeClient());
        setWebViewClient(new UrlClient());
    }

    /**
     * Keeps the enclosing view so its callbacks can reach the progress bar and the optional title
     * view.
     */
    final class ChromeClient extends WebChromeClient {
        private ProgressWebView webView;

        private ChromeClient() {
            webView = ProgressWebView.this;
        }

        @Override
        public final void onProgressChanged(WebView view, int newProgress) {
            // The bar is hidden at 100 and shown again when a later load reports progress.
            if (newProgress == 100) {
                this.webView.progressView.setVisibility(View.GONE);
            } else {
                this.webView.progressView.setVisibility(View.VISIBLE);
                this.webView.progressView.setProgress(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public final void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (this.webView.titleView != null) {
                this.webView.titleView.setText(title);
            }

        }
    }

    final class UrlClient extends WebViewClient {
        private ProgressWebView webView;

        private UrlClient() {
            webView = ProgressWebView.this;
        }

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL certificate error cancels the request instead of proceeding, so such pages
            // do not load.
            handler.cancel();
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                return false;
            } else {
                try {
                    // For http and https URLs, returning false lets the WebView load the page
                    // itself. Any other scheme, for example a tel: link, becomes an ACTION_VIEW
                    // intent in the browsable category with component and selector cleared, and
                    // returning true stops the WebView from loading it.
                    if (!url.startsWith("http:") && !url.startsWith("https:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        webView.context.startActivity(intent);
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    // If startActivity throws, for instance because no app handles the scheme, the
                    // error is swallowed and true still keeps the WebView from trying the URL.
                    return true;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                // Focus is requested only when the view lacks it, and before the event reaches
                // WebView's own handling.
                if (!hasFocus())
                    requestFocus();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * This is optional; while it is null, received titles are dropped.
     */
    public void setTitleView(TextView textView) {
        titleView = textView;
    }
}
