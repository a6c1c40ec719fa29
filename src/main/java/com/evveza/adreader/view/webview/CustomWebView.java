/*
 * Configures a WebView for the app's pages and ties it to its host through optional listeners. The
 * constructor turns on JavaScript and DOM storage, registers one WebViewAdState bridge and
 * installs PageClient plus a chrome client that forwards progress. PageClient tracks whether the
 * main frame failed between page start and finish; at finish it reports that to the load listener,
 * error view, refresh layout, callback and close event in turn, and it also decides which links
 * leave the view. loadUrl rewrites web addresses to the override server when one is set. A host
 * should call destroyWebView when done, since onDestroy only closes the bridge's loading dialog.
 */
package com.evveza.adreader.view.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import okhttp3.HttpUrl;

import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.net.HttpClient;
import com.evveza.adreader.view.purchase.DialogCallback;
import com.evveza.adreader.view.purchase.TitleProvider;

/**
 * The app's web view. It carries the JS bridge (WebViewAdState, reachable from the page as
 * window.YYApp), routes evveza:// links to the app, and reports load state, progress, title and
 * renderer crashes to whoever hosts it.
 */
public class CustomWebView extends WebView {

    /** state 1: the page loaded; any other value: it failed. */
    public interface LoadListener {
        void onLoadState(int state);
    }

    public interface WebViewCallback {
        void onRenderProcessGone();

        void onPageFinished(String title, boolean isError);

        void onWebViewProgressChanged(int progress);
    }

    public interface WebViewTouchListener {
        void onTouchUp();

        void onTouchMove();
    }

    /**
     * One bridge per view, built in the constructor; onResume, onDestroy and destroyWebView all
     * forward to it.
     */
    private final WebViewAdState javascriptAction;
    private WebViewCallback webViewCallback;
    private LoadListener loadListener;
    private WebViewTouchListener touchListener;
    private DialogCallback closeEvent;
    private TitleProvider traceListener;
    private LinearLayout errorView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set only by main-frame errors and cleared on every page start, so it describes the latest
     * load when onPageFinished reads it.
     */
    private boolean loadError;

    public CustomWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Compatibility mode lets a secure page load some insecure sub-resources such as images
        // instead of blocking all of them.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        javascriptAction = new WebViewAdState(this);
        addJavascriptInterface(javascriptAction, WebViewAdState.JS_NAME);
        setWebViewClient(new PageClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (webViewCallback != null) {
                    webViewCallback.onWebViewProgressChanged(newProgress);
                }
            }
        });
    }

    /**
     * Web addresses go to the server that the evveza.server setting names, as HttpClient's requests
     * do; scripts and file pages load as they are.
     */
    @Override
    public void loadUrl(String url) {
        // HttpUrl.parse gives null for anything but http and https, so javascript: calls from the
        // bridge and file pages pass unchanged; with no override set, every address passes
        // unchanged. Only scheme, host and port are swapped: an https address with path /a and
        // query b=1 becomes the override's scheme, host and port with the same /a?b=1.
        HttpUrl web = HttpClient.SERVER_OVERRIDE == null || url == null ? null : HttpUrl.parse(url);
        super.loadUrl(web == null ? url : web.newBuilder().scheme(HttpClient.SERVER_OVERRIDE.scheme())
                .host(HttpClient.SERVER_OVERRIDE.host()).port(HttpClient.SERVER_OVERRIDE.port()).build().toString());
    }

    public WebViewAdState getJavascriptAction() {
        return javascriptAction;
    }

    public void setWebViewCallback(WebViewCallback webViewCallback) {
        this.webViewCallback = webViewCallback;
    }

    /**
     * As setWebViewCallback, and the view also shows errorView when a load fails and stops the
     * refresh spinner of refreshLayout when a load ends. A pull refreshes only while the page is
     * scrolled to its top.
     */
    public void bindCallback(WebViewCallback webViewCallback, LinearLayout errorView, SwipeRefreshLayout refreshLayout) {
        this.webViewCallback = webViewCallback;
        this.errorView = errorView;
        this.refreshLayout = refreshLayout;
        if (refreshLayout != null) {
            // Returning true tells the layout the child can still scroll up, which blocks the
            // pull; only at scroll offset 0 does a pull start a refresh.
            refreshLayout.setOnChildScrollUpCallback((parent, child) -> getScrollY() > 0);
        }
    }

    public void setCustomWebViewLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setWebViewTouchListener(WebViewTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /** The page's close call and back state go to this callback (web pages in dialogs). */
    public void setCloseNewBookEvent(DialogCallback closeEvent) {
        this.closeEvent = closeEvent;
    }

    DialogCallback getCloseEvent() {
        return closeEvent;
    }

    /** Gives the trace (the page's source name) used for the links the page opens. */
    public void setTraceListener(TitleProvider traceListener) {
        this.traceListener = traceListener;
    }

    String getTrace() {
        return traceListener == null ? "" : traceListener.getTitle();
    }

    Activity getActivity() {
        Context context = getContext();
        // Unwraps context wrappers until it meets an activity; an application context or a chain
        // with no activity gives null, which callers treat as nothing to show.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the bridge turn a finished reward video into pending page scripts each time the
        // host resumes.
        javascriptAction.onHostResume();
    }

    public void pauseWebView() {
        onPause();
        // pauseTimers pauses JavaScript timers for every WebView in the process, not just this
        // one, so other web views also stop until resumeTimers is called.
        pauseTimers();
    }

    public void onStop() {
        stopLoading();
    }

    /**
     * Closes what the bridge opened for the page (its loading dialog); the page itself stays.
     */
    public void onDestroy() {
        javascriptAction.release();
    }

    public void destroyWebView() {
        // Teardown order: close the bridge's dialog, stop the load, remove the bridge so the page
        // can no longer call it, swap in plain clients so no more callbacks reach the host, detach
        // from the parent, then destroy.
        javascriptAction.release();
        stopLoading();
        removeJavascriptInterface(WebViewAdState.JS_NAME);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(null);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                touchListener.onTouchMove();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                touchListener.onTouchUp();
            }
        }
        // The listener only observes; the event still goes to WebView, so scrolling and taps keep
        // working.
        return super.onTouchEvent(event);
    }

    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return overrideUrl(request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadError = false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Sub-resource failures such as a missing image do not mark the page as failed.
            if (request.isForMainFrame()) {
                loadError = true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (loadListener != null) {
                loadListener.onLoadState(loadError ? 0 : 1);
            }
            if (errorView != null) {
                errorView.setVisibility(loadError ? View.VISIBLE : View.GONE);
            }
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if (webViewCallback != null) {
                webViewCallback.onPageFinished(view.getTitle(), loadError);
            }
            if (closeEvent != null) {
                // After each load the close event learns whether the view has history to go back
                // to.
                closeEvent.checkGoBack(canGoBack());
            }
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (webViewCallback != null) {
                webViewCallback.onRenderProcessGone();
            }
            // Returning true reports the renderer crash as handled, so the app process is not
            // killed; the host, told through onRenderProcessGone, has to stop using this view.
            return true;
        }
    }

    /**
     * Web and file pages load in place; evveza:// links go to the app's router; other schemes
     * (tel:, app stores, payment apps) go to the system.
     */
    private boolean overrideUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
            // False lets WebView load the address itself; an empty address is also left to
            // WebView.
            return false;
        }
        Activity activity = getActivity();
        if (activity == null) {
            // Without an activity the link is consumed and nothing opens.
            return true;
        }
        if (url.startsWith("evveza://")) {
            AppHelper.handleSchemeUrl(activity, url, "", getTrace());
            return true;
        }
        try {
            // When no app handles the scheme, the exception is printed and the link is still
            // consumed, so the view never tries to load it as a page.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
