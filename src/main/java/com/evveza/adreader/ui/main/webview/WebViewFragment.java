/*
 * Hosts one web page in a cached fragment whose URL comes from the arguments set by newInstance,
 * and keeps that page in step with app-wide flags. onViewCreated reads the URL, wires the error
 * view, the pull-to-refresh spinner and the reload button to the web view, loads the page and
 * pushes the fragment onto WindowStack; onDetach removes it again. Each time the fragment resumes
 * or is shown, it runs any scripts that WebViewAdState holds pending and reloads the page when
 * EvveZaApplication.isWelfareNeedRefresh is set, clearing each flag after use so the same work
 * runs once.
 */
package com.evveza.adreader.ui.main.webview;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evveza.adreader.R;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bus.TaskEvent;
import com.evveza.adreader.ui.base.CachedViewFragment;
import com.evveza.adreader.util.RaffleDialogManager;
import com.evveza.adreader.view.purchase.WindowStack;
import com.evveza.adreader.view.webview.CustomWebView;
import com.evveza.adreader.view.webview.WebViewAdState;
import com.evveza.adreader.view.webview.YYWebViewGroup;

import org.greenrobot.eventbus.EventBus;

public class WebViewFragment extends CachedViewFragment {
    /**
     * Looked up in onViewCreated, so the lifecycle callbacks below expect the view to exist before
     * they touch it.
     */
    protected YYWebViewGroup webView;
    /**
     * Read from the "WEBVIEW_URL" argument in onViewCreated; stays null if the fragment was built
     * without arguments.
     */
    private String url;

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("WEBVIEW_URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.module_fragment_main_webview;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the push at the end of onViewCreated, so the fragment leaves WindowStack once
        // it is no longer attached.
        WindowStack.getInstance().remove(this);
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (getActivity() == null) {
            return;
        }
        // The flag is a static shared across the app, so it is cleared right after the reload;
        // whichever of this method or onResume sees it first does the reload, and the other skips
        // it.
        if (EvveZaApplication.isWelfareNeedRefresh) {
            webView.loadUrl(url);
            EvveZaApplication.isWelfareNeedRefresh = false;
        }

        // Only a fragment that is becoming visible asks for the raffle config and asks the page to
        // show its sign-in dialog.
        if (!hidden && webView != null) {
            RaffleDialogManager.getInstance().fetchRaffleConfigDelayed(getActivity(), 50L);
            webView.loadUrl("javascript:showSignInDialog()");
        }
    }

    /**
     * Assigned in onViewCreated and used by the refresh listener to stop its own spinner.
     */
    protected SwipeRefreshLayout refreshLayout;

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the web view and its timers before any pending script is injected, so the
        // injected JavaScript runs in a live page.
        webView.onResume();
        webView.resumeTimers();
        // A script queued elsewhere in WebViewAdState is run at most once: the flag is cleared
        // right after loading it.
        if (WebViewAdState.pendingScriptFlag) {
            webView.loadUrl("javascript:" + WebViewAdState.pendingScript);
            WebViewAdState.pendingScriptFlag = false;
            // A task event is posted only for a positive pending value, and the value is reset to
            // 0 so a later resume does not post it again.
            if (WebViewAdState.pendingEventValue > 0) {
                EventBus.getDefault().post(new TaskEvent(WebViewAdState.pendingEventType, WebViewAdState.pendingEventValue, "", ""));
                WebViewAdState.pendingEventValue = 0;
            }
        }
        // The second pending script has its own flag and runs on its own, whether or not the first
        // one was pending.
        if (WebViewAdState.pendingSecondScriptFlag) {
            webView.loadUrl("javascript:" + WebViewAdState.pendingSecondScript);
            WebViewAdState.pendingSecondScriptFlag = false;
        }

        if (EvveZaApplication.isWelfareNeedRefresh) {
            webView.loadUrl(url);
            EvveZaApplication.isWelfareNeedRefresh = false;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.url = arguments.getString("WEBVIEW_URL");
        }
        this.webView = rootView.findViewById(R.id.wf_webview);
        LinearLayout llError = rootView.findViewById(R.id.wf_ll_error);
        refreshLayout = rootView.findViewById(R.id.wf_rll_sj);
        refreshLayout.setColorSchemeResources(R.color.refresh);
        // The callback also receives the error layout and the refresh layout; on each finished
        // page it clears the web view's history.
        webView.getmWebView().bindCallback(new CustomWebView.WebViewCallback() {
            @Override
            public void onPageFinished(String url, boolean isError) {
                webView.clearHistory();
            }

            @Override
            public void onWebViewProgressChanged(int progress) {

            }

            @Override
            public void onRenderProcessGone() {

            }
        }, llError, refreshLayout);
        TextView tv = rootView.findViewById(R.id.tv_reload_fram);
        tv.setOnClickListener(v -> webView.reloadPage());
        refreshLayout.setOnRefreshListener(() -> {
            webView.reloadPage();
            // The spinner is stopped after a fixed 600 ms, whether or not the reload has finished
            // by then.
            refreshLayout.postDelayed(() -> {
                refreshLayout.setRefreshing(false);
            }, 600);

        });
        webView.loadUrl(url);
        WindowStack.getInstance().push(this);
    }

}
