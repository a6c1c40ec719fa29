/*
 * Shows a web page in a bottom sheet whose title depends on a type argument. newInstance stores
 * the URL and the type, and onViewCreated reads them, picks one of two fixed titles, wires the
 * close button and loads the URL into a YYWebViewGroup. onCreateDialog and onStart apply the same
 * night-mode background, mask and near-full-height sizing that PermissionDialog uses.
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
import com.evveza.adreader.view.webview.CustomWebView;
import com.evveza.adreader.view.webview.YYWebViewGroup;

public class PrivacyDialog extends RoundedBottomSheetFragment {

    public static PrivacyDialog newInstance(String url, int type) {
        PrivacyDialog privacyDialog = new PrivacyDialog();
        Bundle bundle = new Bundle();
        bundle.putString("privacy_url", url);
        bundle.putInt("privacy_type", type);
        privacyDialog.setArguments(bundle);
        return privacyDialog;
    }

    @Override
    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.M)
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // A failure while reading the setting is printed and skipped, and the dialog is still
        // returned.
        try {
            ReadSettingInfo settingInfo = AppPrefs.getReadSetting();
            // Night mode gets the fixed night background value, and any other state, including no
            // saved setting, gets white.
            if (settingInfo != null && settingInfo.isNight()) {
                setDialogBackground(dialog, -14277597);
            } else {
                setDialogBackground(dialog, Color.WHITE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.module_fragment_bottom_sheet_privacy, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        if (dialog == null) {
            return;
        }

        View bottomSheet = dialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        if (bottomSheet == null || getActivity() == null) {
            return;
        }
        try {
            ReadSettingInfo settingInfo = AppPrefs.getReadSetting();
            if (settingInfo != null && settingInfo.isNight()) {
                // The mask is shown only when the saved reading setting is night mode.
                bottomSheet.findViewById(R.id.privacy_mask).setVisibility(View.VISIBLE);
            }else {
                bottomSheet.findViewById(R.id.privacy_mask).setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        bottomSheet.setBackgroundColor(Color.TRANSPARENT);
        // The height is the screen height minus 108 dp, which is also used as the peek height, so
        // the sheet opens at full size.
        int newHeight = getResources().getDisplayMetrics().heightPixels - AppHelper.dpToPx(108);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();// 获取对话框当前的参数值
        layoutParams.height = newHeight;
        bottomSheet.setLayoutParams(layoutParams);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setPeekHeight(newHeight);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String url = "";
        // Defaults to 0 when there are no arguments, which selects the second title below.
        int privacyType = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("privacy_url");
            privacyType = bundle.getInt("privacy_type");
        }

        // Only type 2 gets the first title; any other value gets the second.
        if(privacyType == 2){
            ((TextView) view.findViewById(R.id.privacy_title)).setText("隐私政策");
        } else {
            ((TextView) view.findViewById(R.id.privacy_title)).setText("权限列表");
        }

        view.findViewById(R.id.privacy_close).setOnClickListener(v -> dismiss());

        YYWebViewGroup webView = view.findViewById(R.id.privacy_webview);
        // Every callback method is empty, so page finish, progress and render-process loss have no
        // effect here.
        webView.setWebViewCallback(new CustomWebView.WebViewCallback() {
            @Override
            public void onPageFinished(String url, boolean isError) {

            }

            @Override
            public void onWebViewProgressChanged(int progress) {

            }

            @Override
            public void onRenderProcessGone() {

            }
        });
        // If the fragment had no arguments, this loads the empty string.
        webView.loadUrl(url);
    }

}
