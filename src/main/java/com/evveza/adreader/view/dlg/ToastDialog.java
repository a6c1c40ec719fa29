/*
 * Shows a short message in a styled dialog that dismisses itself after a delay. The delay is a
 * Handler message posted from the constructor, and show builds, fills and displays the dialog in
 * one call.
 */
package com.evveza.adreader.view.dlg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bean.app.ReadSettingInfo;

public class ToastDialog extends Dialog {

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the constructing
     * thread, which must have one. The isShowing check means a dialog already closed is not
     * dismissed again.
     */
    @SuppressLint("HandlerLeak")
    Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isShowing()) {
                dismiss();
            }
        }
    };

    private TextView messageView;
    private RelativeLayout rootLayout;

    public ToastDialog(Context context, Long delayDismiss) {
        super(context, R.style.dialog);
        super.setContentView(R.layout.module_view_toast);
        messageView = (TextView) findViewById(R.id.module_view_toast_message);
        rootLayout = (RelativeLayout) findViewById(R.id.module_view_toast_root);
        setCanceledOnTouchOutside(false);

        // delayDismiss must be non-null, since the comparison unboxes it. A positive delay is used
        // in milliseconds, so 2000 closes the dialog after two seconds, while zero or a negative
        // value falls back to 600. The timer starts here at construction, not at show.
        if (delayDismiss > 0) {
            dismissHandler.sendEmptyMessageDelayed(0, delayDismiss);
        } else {
            dismissHandler.sendEmptyMessageDelayed(0, 600);
        }
        applyNightStyle(context);
    }

    private void applyNightStyle(Context context) {
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        // Only night mode changes the background; otherwise the layout's own background stays.
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            rootLayout.setBackgroundResource(R.drawable.dlg_bg_shadow_night_10);
        }
    }

    public static ToastDialog show(Context context, String message, Long delay) {
        ToastDialog toastDialog = new ToastDialog(context, delay);
        toastDialog.setMessage(message);
        // Not cancelable, so back does not close it; only the timer or an explicit dismiss does.
        toastDialog.setCancelable(false);
        toastDialog.show();
        return toastDialog;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
