/*
 * Shows a confirmation dialog that loads a web page for a given URL and reports the user's choice
 * to a DownloadConfirmCallBack. The constructor reads the screen orientation and builds the views,
 * and the embedded WebView is created at that point. show() then starts loading the URL.
 * ConfirmWebViewClient and loadAdUrl switch between three visible states: the progress bar, the
 * content area, or the reload button. The orientation picks both the background in initView and
 * the window size, position and animation in onStart.
 */
package com.evveza.adreader.ad.download;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.evveza.adreader.R;
import com.evveza.adreader.util.AppUtils;

public class DownloadConfirmDialog extends Dialog implements View.OnClickListener {
    /**
     * Set by onReceivedError and cleared by loadAdUrl before each load. onPageFinished can still
     * fire after an error, so it checks this flag to keep the reload button showing instead of
     * revealing the content.
     */
    private boolean loadFailed = false;
    private Context context;
    /**
     * Read once in the constructor, and both initView and onStart branch on it. Any value other
     * than portrait or landscape leaves the layout background and window attributes at their
     * defaults.
     */
    private int orientation;
    private String url;
    private WebView webView;
    private ProgressBar progressBar;

    class ConfirmWebViewClient extends WebViewClient {
        @Override // android.webkit.WebViewClient
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only a load with no reported error hides the spinner and reload button and reveals
            // the content.
            if (!DownloadConfirmDialog.this.loadFailed) {
                DownloadConfirmDialog.this.progressBar.setVisibility(View.GONE);
                DownloadConfirmDialog.this.reloadButton.setVisibility(View.GONE);
                DownloadConfirmDialog.this.contentView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            // Shows an enabled reload button, whose click runs loadAdUrl again with the same URL.
            DownloadConfirmDialog.this.loadFailed = true;
            DownloadConfirmDialog.this.progressBar.setVisibility(View.GONE);
            DownloadConfirmDialog.this.contentView.setVisibility(View.GONE);
            DownloadConfirmDialog.this.reloadButton.setVisibility(View.VISIBLE);
            DownloadConfirmDialog.this.reloadButton.setText("重新加载");
            DownloadConfirmDialog.this.reloadButton.setEnabled(true);
        }
    }

    public DownloadConfirmDialog(Context context, String url, DownloadConfirmCallBack downloadConfirmCallBack) {
        super(context, R.style.DownloadConfirmDialogFullScreen);
        this.context = context;
        this.callBack = downloadConfirmCallBack;
        this.url = url;
        // Captured before initView runs, because initView picks the background from it.
        this.orientation = context.getResources().getConfiguration().orientation;
        // Must be requested before setContentView in initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside the dialog goes through cancel(), which also reports onCancel to the
        // callback.
        setCanceledOnTouchOutside(true);
        initView();
    }

    /**
     * May be null; every use checks for that before calling it.
     */
    private DownloadConfirmCallBack callBack;


    private ViewGroup contentView;
    private Button confirmButton;
    private Button reloadButton;
    private ImageView closeButton;

    /**
     * Must run after setContentView, because it looks up the holder frame and adds the code-built
     * WebView into it.
     */
    private void initWebView() {
        FrameLayout holder = (FrameLayout) findViewById(R.id.download_confirm_holder);
        this.webView = new WebView(this.context);
        // configureWebView runs before JavaScript is enabled and the client is attached, so its
        // setting and interface changes are in place before any page loads.
        configureWebView(this.webView);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new ConfirmWebViewClient());
        holder.addView(this.webView);
    }

    /**
     * Removes three named JavaScript interfaces from the WebView; configureWebView calls it only
     * on API level HONEYCOMB or above.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) private void removeJavascriptInterfaces(WebView webView) {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    private void initView() {
        setContentView(R.layout.download_confirm_dialog);
        View root = findViewById(R.id.download_confirm_root);
        // Portrait and landscape each get their own background drawable; other orientation values
        // keep the background from the layout.
        if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
            root.setBackgroundResource(R.drawable.download_confirm_background_portrait);
        } else if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            root.setBackgroundResource(R.drawable.download_confirm_background_landscape);
        }
        this.closeButton = (ImageView) findViewById(R.id.download_confirm_close);
        this.closeButton.setOnClickListener(this);
        this.reloadButton = (Button) findViewById(R.id.download_confirm_reload_button);
        this.reloadButton.setOnClickListener(this);
        this.confirmButton = (Button) findViewById(R.id.download_confirm_confirm);
        this.confirmButton.setOnClickListener(this);
        this.progressBar = (ProgressBar) findViewById(R.id.download_confirm_progress_bar);
        this.contentView = (ViewGroup) findViewById(R.id.download_confirm_content);
        initWebView();
    }

    /**
     * A null or empty URL skips the load and shows the button with a message and disabled, so the
     * user cannot retry. Otherwise the failure flag is reset before loading, so a retry that
     * succeeds can reveal the content.
     */
    private void loadAdUrl(String adUrl) {
        if (TextUtils.isEmpty(adUrl)) {
            this.progressBar.setVisibility(View.GONE);
            this.contentView.setVisibility(View.GONE);
            this.reloadButton.setVisibility(View.VISIBLE);
            this.reloadButton.setText("抱歉，应用信息获取失败");
            this.reloadButton.setEnabled(false);
            return;
        }
        this.loadFailed = false;
        this.webView.loadUrl(adUrl);
    }

    private void configureWebView(WebView webView) {
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDomStorageEnabled(false);
        // File-URL access limits exist only from JELLY_BEAN on, so older versions skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            removeJavascriptInterfaces(webView);
        }
    }

    /**
     * Runs for touches outside the dialog and for other cancel paths; onCancel is reported after
     * the dialog is cancelled.
     */
    public void cancel() {
        super.cancel();
        if (this.callBack != null) {
            this.callBack.onCancel();
        }
    }

    public void onClick(View view) {
        // Close reports onCancel and then calls dismiss(), which does not go through cancel(), so
        // onCancel fires only once.
        if (view == this.closeButton) {
            if (this.callBack != null) {
                this.callBack.onCancel();
            }
            dismiss();
        } else if (view == this.confirmButton) {
            if (this.callBack != null) {
                this.callBack.onConfirm();
            }
            dismiss();
        } else if (view == this.reloadButton) {
            // Reload keeps the dialog open and loads the stored URL again.
            loadAdUrl(this.url);
        }
    }

    protected void onStart() {
        int screenHeight = AppUtils.getScreenHeight(this.context);
        int screenWidth = AppUtils.getScreenWidth(this.context);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Portrait gives full width and 60% height pinned to the bottom; a 2000 px screen height
        // gives a 1200 px tall window. Landscape gives half the width and full height on the right
        // edge; a 2400 px width gives 1200 px.
        if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = (int) (screenHeight * 0.6d);
            attributes.gravity = Gravity.BOTTOM;
            attributes.windowAnimations = R.style.DownloadConfirmDialogAnimationUp;
        } else if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            attributes.width = (int) (screenWidth * 0.5d);
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.gravity = Gravity.RIGHT;
            attributes.windowAnimations = R.style.DownloadConfirmDialogAnimationRight;
        }
        attributes.dimAmount = 0.5f;
        window.setAttributes(attributes);
        // Once the dialog is showing, the animation style is reset to 0, so the slide style set
        // above is used only for the entrance. Any error from that call is ignored.
        setOnShowListener(new OnShowListener() {
            public void onShow(DialogInterface dialogInterface) {
                try {
                    DownloadConfirmDialog.this.getWindow().setWindowAnimations(0);
                } catch (Throwable th) {
                }
            }
        });
    }

    /**
     * The URL loads only after super.show() returns. If showing throws, the exception is caught
     * and no load starts.
     */
    public void show() {
        try {
            super.show();
            loadAdUrl(this.url);
        } catch (Exception e) {
        }
    }
}
