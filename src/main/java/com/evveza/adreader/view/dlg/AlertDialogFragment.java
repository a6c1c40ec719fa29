/*
 * Builds a dialog fragment that shows a title and a message passed in through its arguments, with
 * one button that closes it. newInstance packs both strings into the arguments bundle.
 * onCreateDialog sets how the window behaves, and onCreateView inflates the layout. onViewCreated
 * reads the arguments back, binds the texts, and shows or hides a mask view according to the
 * stored night-mode reading setting.
 */
package com.evveza.adreader.view.dlg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.view.dlg.queue.BaseDialogFragment;

public class AlertDialogFragment extends BaseDialogFragment {

    /**
     * Stores title and content under the same keys that onViewCreated reads back. Arguments
     * survive fragment recreation, which constructor fields would not.
     */
    public static AlertDialogFragment newInstance(String title, String content) {
        Bundle args = new Bundle();
        args.putString("DIALOG_TITLE", title);
        args.putString("DIALOG_CONTENT", content);
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // A transparent window background lets the inflated layout draw its own shape instead
            // of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back press closes the dialog, but a tap outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_dialog_app_alert , container, false);
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These empty defaults apply only when no arguments bundle is set at all. A bundle without
        // one of the keys yields null from getString instead.
        String title = "";
        String content = "";
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("DIALOG_TITLE");
            content = args.getString("DIALOG_CONTENT");
        }
        ((TextView)view.findViewById(R.id.module_dialog_app_alert_title)).setText(title);
        ((TextView)view.findViewById(R.id.module_dialog_app_alert_notice)).setText(content);
        view.findViewById(R.id.module_dialog_app_alert_cancel).setOnClickListener(v->dismiss());

        // The mask is shown only when a read setting exists and reports night mode. A null setting
        // is treated like day mode and hides it.
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            view.findViewById(R.id.module_dialog_app_alert_mask).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.module_dialog_app_alert_mask).setVisibility(View.GONE);
        }
    }

}
