/*
 * A RelativeLayout that inflates a CustomWebView together with an error panel and switches between
 * them whenever the web view reports its load state. Nearly every public method forwards to the
 * inner web view and does nothing, or returns false or null, when it is absent. Tapping the error
 * panel or the reload text reloads the page.
 */
package com.evveza.adreader.view.webview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.view.purchase.DialogCallback;
import com.evveza.adreader.view.purchase.TitleProvider;

public class YYWebViewGroup extends RelativeLayout implements CustomWebView.LoadListener {
    private LinearLayout errorLayout;
    private TextView reloadText;

    /**
     * Any state other than 1, such as 0 or -1, hides the page and shows the error panel.
     */
    @Override
    public void onLoadState(int state) {
        // 1 显示网页，其他显示错误页
        if (state == 1) {
            errorLayout.setVisibility(GONE);
            webView.setVisibility(VISIBLE);
        } else {
            errorLayout.setVisibility(VISIBLE);
            webView.setVisibility(GONE);
        }
    }

    /**
     * Found in the constructor; getmWebView can also create a replacement.
     */
    private CustomWebView webView;

    public YYWebViewGroup(Context context) {
        this(context, null);
    }

    /**
     * 销毁
     */
    public void destroyWebView() {
        if (webView != null) {
            webView.destroyWebView();
        }
    }

    /**
     * 判断是否可以回退
     */
    public boolean canGoBack(){
        if (webView != null) {
            return webView.canGoBack();
        }
        return false;
    }

    /**
     * 重置历史记录
     */
    public void clearHistory(){
        if (webView != null) {
            webView.clearHistory();
        }
    }
    /**
     * 运行Js方法
     */
    public void evaluateScript(String js, ValueCallback<String> callback) {
        if (webView != null) {
            webView.evaluateJavascript(js, callback);
        }
    }

    /**
     * 前进或回退
     */
    public void goBackOrForward(int index){
        if (webView != null) {
            webView.goBackOrForward(index);
        }
    }

    /**
     * 隐藏刷新文字
     */
    public void hideReloadText() {
        if (reloadText != null) {
            reloadText.setVisibility(View.GONE);
        }
    }


    /**
     * 当前Url
     */
    public String getUrl(){
        if (webView != null) {
            return webView.getUrl();
        }
        return null;
    }

    /**
     * Resolves the web view lazily, first by id, then by creating a new CustomWebView that is
     * stored but not added to this layout and not given this group as load listener.
     */
    public CustomWebView getmWebView() {
        if (webView == null) {
            webView = findViewById(R.id.wb_webview);
        }
        if (webView == null) {
            webView = new CustomWebView(getContext());
        }
        return webView;
    }

    /**
     * 设置Webview回调
     */
    public void setWebViewCallback(CustomWebView.WebViewCallback webViewCallback) {
        if (webView != null) {
            webView.setWebViewCallback(webViewCallback);
        }
    }

    /**
     * 设置监听
     */
    public void setWebViewListener(CustomWebView.WebViewTouchListener touchListener) {
        if (webView != null) {
            webView.setWebViewTouchListener(touchListener);
        }
    }

    /**
     * 是否显示错误页
     */
    public boolean isErrorShown() {
        // Returns false before the error panel exists, rather than failing.
        if (errorLayout == null) return false;
        return errorLayout.getVisibility() == VISIBLE;
    }

    /**
     * 加载Url
     */
    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Forwards to the web view's pauseWebView method.
     */
    public void pauseTimers() {
        if (webView != null) {
            webView.pauseWebView();
        }
    }
    public void reloadPage() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void onStop() {
        if (webView != null) {
            webView.onStop();
        }
    }

    public void onDestroy() {
        if (webView != null) {
            webView.onDestroy();
        }
    }

    public void setCloseNewBookEvent(DialogCallback dialogCallback) {
        if (webView != null) {
            webView.setCloseNewBookEvent(dialogCallback);
        }
    }

    public void setTraceListener(TitleProvider synchronizedListener) {
        if (webView != null) {
            webView.setTraceListener(synchronizedListener);
        }
    }

    public void resumeTimers() {
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    /**
     * Needs an Activity context for its layout inflater; inflating with this as root attaches the
     * layout's children here, and the group registers for load-state callbacks before wiring the
     * reload taps.
     */
    public YYWebViewGroup(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        ((Activity) context).getLayoutInflater().inflate(R.layout.webview_rot, this);

        errorLayout = findViewById(R.id.webview_error);
        reloadText = findViewById(R.id.tv_reload);

        webView = findViewById(R.id.wb_webview);
        webView.setCustomWebViewLoadListener(this);
        // Both the error panel and the reload text trigger a reload of the current page.
        errorLayout.setOnClickListener(v -> {
            webView.reload();
        });
        reloadText.setOnClickListener(v -> {
            webView.reload();
        });
    }
}
