/*
 * Shows a web page inside a transparent BaseDialogFragment. newInstance stores the url in the
 * arguments, and onViewCreated loads it into a YYWebViewGroup. The dialog closes on a missing url,
 * a crashed render process, or a close request from the page's script bridge. Every dismissal
 * resets the shared SignInDialogHelper.signInDialogShown flag.
 */
package com.evveza.adreader.view.dlg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evveza.adreader.R;
import com.evveza.adreader.util.SignInDialogHelper;
import com.evveza.adreader.view.ToastHelper;
import com.evveza.adreader.view.dlg.queue.BaseDialogFragment;
import com.evveza.adreader.view.webview.CustomWebView;
import com.evveza.adreader.view.webview.YYWebViewGroup;

public class WebDialog extends BaseDialogFragment {

    /**
     * Only the url goes into the arguments; all other setup happens when the view is created.
     */
    public static WebDialog newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("DIALOG_WEB_URL", url);
        WebDialog appTipDlgManager = new WebDialog();
        appTipDlgManager.setArguments(args);
        return appTipDlgManager;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (null != dialog.getWindow()) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(true);
        // The back key cancels the dialog, but a touch outside does not, so taps near the page's
        // edge never close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the host activity's inflater rather than the one passed in, and
        // requireActivity throws if the fragment is not attached.
        return requireActivity().getLayoutInflater().inflate(R.layout.module_dialog_app_web, container, false);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every close, including the early dismiss for an empty url, so the flag never
        // stays set after this dialog is gone.
        SignInDialogHelper.signInDialogShown = false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        String url = "";

        // 获取传来的数据
        if (bundle != null) {
            url = bundle.getString("DIALOG_WEB_URL");
        }
        // An empty or missing url closes the dialog at once and skips all web view setup.
        if (TextUtils.isEmpty(url)) {
            dismiss();
            return;
        }
        YYWebViewGroup webViewGroup = view.findViewById(R.id.dialog_app_web);
        // Software rendering together with a transparent color and a zero-alpha background lets
        // the window show through behind the page.
        webViewGroup.getmWebView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webViewGroup.getmWebView().setBackgroundColor(Color.TRANSPARENT);
        webViewGroup.getmWebView().getBackground().setAlpha(0);
        webViewGroup.getmWebView().setWebViewCallback(new CustomWebView.WebViewCallback() {
            @Override
            public void onRenderProcessGone() {
                // The callback is marshalled onto the UI thread. The activity is checked again
                // inside the runnable because the fragment may detach before it runs. If no
                // activity is attached here, nothing happens.
                if (WebDialog.this.getActivity() != null) {
                    WebDialog.this.getActivity().runOnUiThread(() -> {
                        if (WebDialog.this.getActivity() != null) {
                            ToastHelper.show(WebDialog.this.getActivity(), "服务错误，请稍后重试", Toast.LENGTH_SHORT);
                        }
                        WebDialog.this.dismiss();
                    });
                }
            }

            @Override
            public void onPageFinished(String error, boolean isError) {

            }

            @Override
            public void onWebViewProgressChanged(int newProgress) {

            }
        });
        // Lets the page close the dialog through the JavaScript action's close listener.
        webViewGroup.getmWebView().getJavascriptAction().setOnCloseListener(this::dismiss);
        // Loading comes last, so the callbacks and close hook are in place before the page can use
        // them.
        webViewGroup.getmWebView().loadUrl(url);

    }

}
