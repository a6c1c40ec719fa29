package com.evveza.adreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.bus.TaskEvent;
import com.evveza.adreader.view.dlg.CancelUserDialog;
import com.evveza.adreader.view.purchase.WindowStack;
import com.evveza.adreader.view.webview.CustomWebView;
import com.evveza.adreader.view.webview.GameExitView;
import com.evveza.adreader.view.webview.WebViewAdState;
import com.evveza.adreader.view.webview.YYWebViewGroup;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's full-screen web page, with the JS bridge of CustomWebView. A url carrying
 * YYFullScreen=1 draws its own top bar, otherwise the page title shows in the app's bar. The page
 * is on WindowStack while it lives, so the bridge's window commands (close, back, reload, buy ...)
 * reach it by name.
 */
public class WebViewActivity extends BaseActivity implements CustomWebView.WebViewCallback {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_TRACE = "trace";
    private static final String EXTRA_STATUS_BAR_COLOR = "statusBarColor";

    public ViewGroup gameBannerPortraitTopLayout;
    public ViewGroup gameBannerPortraitBottomLayout;
    public ViewGroup gameBannerLandscapeTopLayout;
    public ViewGroup gameBannerLandscapeBottomLayout;

    protected YYWebViewGroup webView;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private TextView titleView;
    private GameExitView gameExitView;
    private String url;
    /** Where the page was opened from ("benefit", "gameCenter", "noRefresh" ...). */
    private String from;
    private String trace;

    /**
     * from names the page for the bridge and the reports; trace is the report key of the click
     * that opened it.
     */
    public static void show(Activity activity, String url, String from, String trace) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        activity.startActivity(buildIntent(activity, url, from, trace));
    }

    /** As show, with the status bar in the given colour (hex without '#', e.g. "3B3B3B"). */
    public static void showAndSetStatusBarColor(Activity activity, String url, String from, String trace, String color) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        activity.startActivity(buildIntent(activity, url, from, trace).putExtra(EXTRA_STATUS_BAR_COLOR, color));
    }

    /** As show, for a result; key (the click's report key) stands in for an empty trace. */
    public static void showForResult(Activity activity, String url, String from, String trace, int requestCode, String key) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        activity.startActivityForResult(buildIntent(activity, url, from, TextUtils.isEmpty(trace) ? key : trace), requestCode);
    }

    private static Intent buildIntent(Activity activity, String url, String from, String trace) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_TRACE, trace);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Intent intent = getIntent();
        url = intent.getStringExtra(EXTRA_URL);
        from = intent.getStringExtra(EXTRA_FROM);
        trace = intent.getStringExtra(EXTRA_TRACE);
        String statusBarColor = intent.getStringExtra(EXTRA_STATUS_BAR_COLOR);
        if (!TextUtils.isEmpty(statusBarColor)) {
            try {
                getWindow().setStatusBarColor(Color.parseColor("#" + statusBarColor));
                getWindow().getDecorView().setSystemUiVisibility(0);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        View topBar = findViewById(R.id.top_bar_layout);
        topBar.setVisibility(url != null && url.contains("YYFullScreen=1") ? View.GONE : View.VISIBLE);
        titleView = findViewById(R.id.top_bar_title);
        findViewById(R.id.top_bar_l_button).setOnClickListener(v -> onBackPressed());
        progressBar = findViewById(R.id.web_progress);
        gameBannerPortraitTopLayout = findViewById(R.id.game_banner_portrait_top);
        gameBannerPortraitBottomLayout = findViewById(R.id.game_banner_portrait_bottom);
        gameBannerLandscapeTopLayout = findViewById(R.id.game_banner_landscape_top);
        gameBannerLandscapeBottomLayout = findViewById(R.id.game_banner_landscape_bottom);
        gameExitView = findViewById(R.id.game_exit_view);

        refreshLayout = findViewById(R.id.web_refresh);
        refreshLayout.setColorSchemeResources(R.color.refresh);
        refreshLayout.setEnabled(!"noRefresh".equals(from));
        webView = findViewById(R.id.web_view_group);
        CustomWebView customWebView = webView.getmWebView();
        customWebView.bindCallback(this, null, refreshLayout);
        customWebView.setTraceListener(() -> TextUtils.isEmpty(trace) ? (from == null ? "" : from) : trace);
        customWebView.getJavascriptAction().setOnCloseListener(this::closeView);
        refreshLayout.setOnRefreshListener(() -> webView.reloadPage());
        webView.loadUrl(url);
        WindowStack.getInstance().push(this);
    }

    /** Shows the game page's floating exit button, set up as the page asks. */
    public void showGameExit(int dialogStyle, boolean jumpEnabled, String gameUrl, String gameName) {
        gameExitView.setDialogStyle(dialogStyle);
        gameExitView.jumpEnabled = jumpEnabled;
        gameExitView.gameUrl = gameUrl;
        gameExitView.gameName = gameName;
        gameExitView.setVisibility(View.VISIBLE);
    }

    /** The banner ad (slot 26) in one of the game page's banner places. */
    public void showGameBannerAd(ViewGroup container, String event) {
        AdManager2.getInstance().showBannerTopAd(event, null, container);
    }

    /** Used as a bottom panel (VipDialogActivity): see-through window over the dimmed screen. */
    protected void initDialogStyle() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setFinishOnTouchOutside(true);
    }

    @Override
    public void onPageFinished(String title, boolean isError) {
        if (!isError && !TextUtils.isEmpty(title) && !title.startsWith("http")) {
            titleView.setText(title);
        }
    }

    @Override
    public void onWebViewProgressChanged(int progress) {
        progressBar.setProgress(progress);
        progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRenderProcessGone() {
        finish();
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBackOrForward(-1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
        // Scripts left pending by the bridge (a sign-in video that paid out) run once.
        if (WebViewAdState.pendingScriptFlag) {
            webView.loadUrl("javascript:" + WebViewAdState.pendingScript);
            WebViewAdState.pendingScriptFlag = false;
            if (WebViewAdState.pendingEventValue > 0) {
                EventBus.getDefault().post(new TaskEvent(WebViewAdState.pendingEventType, WebViewAdState.pendingEventValue, "", ""));
                WebViewAdState.pendingEventValue = 0;
            }
        }
        if (WebViewAdState.pendingSecondScriptFlag) {
            webView.loadUrl("javascript:" + WebViewAdState.pendingSecondScript);
            WebViewAdState.pendingSecondScriptFlag = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        webView.onStop();
    }

    @Override
    protected void onDestroy() {
        WindowStack.getInstance().remove(this);
        webView.destroyWebView();
        super.onDestroy();
    }

    @Override
    protected void webRefresh() {
        webView.reloadPage();
    }

    // Window commands, called by name through WindowStack.

    public void closeView() {
        finish();
    }

    /** One page back, or closes when the page has no history. */
    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBackOrForward(-1);
        } else {
            finish();
        }
    }

    public void showCancelUser(String title, String message, String callback) {
        CancelUserDialog.show(this, title, message, confirm -> {
            if (confirm) {
                webView.getmWebView().getJavascriptAction().invokeJsCallback(callback);
            }
        });
    }

    public void buy() {
        webView.reloadPage();
    }

    public void withdrawSuccess() {
        webView.reloadPage();
    }

    public void reloadDataByJs() {
        webView.loadUrl("javascript:reloadDataByJs()");
    }

    public void disableWebviewRefresh() {
        refreshLayout.setEnabled(false);
    }

    /** Reloads when the action names this page. */
    public void refreshByAction(String action) {
        if (action != null && action.equals(from)) {
            webView.reloadPage();
        }
    }
}
