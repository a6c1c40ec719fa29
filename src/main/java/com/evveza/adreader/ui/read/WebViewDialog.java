/*
 * Shows a web page in a bottom sheet that is not hideable, sized to the screen height minus 100dp.
 * The URL and a "from" label come through newInstance arguments. onViewCreated registers the
 * dialog with the YYWebViewGroup as its callback, listener, trace listener and close handler
 * before loading the URL. Only onPageFinished and close act: they update the top-bar title and
 * dismiss the sheet. notifyPayCallback lets the host signal the loaded page by calling a
 * JavaScript function in it.
 */
package com.evveza.adreader.ui.read;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.ui.base.RoundedBottomSheetFragment;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.view.purchase.DialogCallback;
import com.evveza.adreader.view.purchase.TitleProvider;
import com.evveza.adreader.view.webview.CustomWebView;
import com.evveza.adreader.view.webview.YYWebViewGroup;

public class WebViewDialog extends RoundedBottomSheetFragment implements CustomWebView.WebViewCallback, CustomWebView.WebViewTouchListener, DialogCallback, TitleProvider {

    /**
     * Assigned in onViewCreated, so it is null before the view exists; notifyPayCallback checks
     * for that.
     */
    protected YYWebViewGroup webView;
    /**
     * webView url
     */
    private String url;

    /**
     * Read from the arguments in onViewCreated and returned by getTitle, with "" when absent.
     */
    private String from;

    private TextView titleView;

    public static WebViewDialog newInstance(String webUrlStr, String fromStr) {
        WebViewDialog fragment = new WebViewDialog();
        Bundle args = new Bundle();
        args.putString("WEBVIEW_URL", webUrlStr);
        args.putString("from", fromStr);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs the page's contractPayCallback function through a javascript: URL. It does nothing if
     * the view has not been created yet.
     */
    public void notifyPayCallback(){
        if (null != webView){
            webView.loadUrl("javascript:contractPayCallback()");
        }
    }

    @Override
    public void onWebViewProgressChanged(int progress) {

    }

    @Override
    public void onPageFinished(String title,  boolean canGoBack) {
        // titleView is set in onViewCreated, so page events that arrive earlier leave the title
        // unchanged.
        if(null != titleView) {
            titleView.setText(title);
        }
    }

    @Override
    public void checkGoBack(boolean canGoBack) {

    }

    @Override
    public void onTouchUp() {

    }

    @Override
    public void onRenderProcessGone() {

    }

    @Override
    public void onTouchMove() {

    }

    @Override
    public void close() {
        // Nothing happens when the activity is gone or finishing. An exception thrown by dismiss
        // is printed, not propagated to the web view.
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public String getTitle() {
        // Returns the caller-supplied "from" label, not the page title shown in the top bar.
        return from == null ? "" : from;
    }

    @Override
    public void onStart() {
        super.onStart();
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        if (dialog == null) return;

        View bottomSheet = dialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            if (getActivity() != null) {
                try {
                    ReadSettingInfo readSetting = AppPrefs.getReadSetting();
                    if (readSetting != null && readSetting.isNight()) {
                        bottomSheet.findViewById(R.id.webview_mask).setVisibility(View.VISIBLE);
                    } else {
                        bottomSheet.findViewById(R.id.webview_mask).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                // For example, a 2000px-tall screen where dpToPx(100) gives 300 yields a 1700px
                // sheet.
                int height = (getResources().getDisplayMetrics().heightPixels - AppHelper.dpToPx(100.0F));
                ViewGroup.LayoutParams lp = bottomSheet.getLayoutParams();
                lp.height = height;
                bottomSheet.setLayoutParams(lp);

                BottomSheetBehavior<View> behaviorDialog = BottomSheetBehavior.from(bottomSheet);
                // Because it cannot be hidden and its peek height equals its full height, the
                // collapsed state already shows the whole sheet.
                behaviorDialog.setHideable(false);
                behaviorDialog.setPeekHeight(height);
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        try {
            ReadSettingInfo readSetting = AppPrefs.getReadSetting();

            if (readSetting != null && readSetting.isNight()) {
                // Only night gets a dark background here. Failures, such as the unchecked cast or
                // the settings read, are printed and the dialog is still returned.
                setDialogBackground(dialog, -14277597);
            } else {
                setDialogBackground(dialog, Color.WHITE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must provide webview, top_bar_title, top_bar_l_button and webview_mask, which
        // onViewCreated and onStart look up.
        return View.inflate(getContext(), R.layout.activity_vip_dialog, null);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.webview);
        Bundle arguments = getArguments();
        if (arguments != null) {
            url = arguments.getString("WEBVIEW_URL");
            from = arguments.getString("from");
        }

        titleView = view.findViewById(R.id.top_bar_title);
        // ClickThrottle filters rapid repeat taps, and taps are ignored once the activity is
        // finishing.
        view.findViewById(R.id.top_bar_l_button).setOnClickListener((v)->{
            if (!ClickThrottle.isFastClick()) {
                if(getActivity() == null || getActivity().isFinishing()){
                    return;
                }
                dismiss();
            }
        });

        // All registrations happen before loadUrl, so events from the first page load reach this
        // dialog.
        webView.setWebViewCallback(this);
        webView.setWebViewListener(this);
        webView.setTraceListener(this);
        webView.setCloseNewBookEvent(this);
        webView.loadUrl(url);

    }
}
