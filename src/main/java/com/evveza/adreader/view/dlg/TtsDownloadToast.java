/*
 * Shows a closable notice dialog for a TTS download and reports a tap on its close icon to
 * OnToastCloseListener before dismissing. show refuses to build it, returning null, when the
 * activity is gone or no listener is given.
 */
package com.evveza.adreader.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bean.app.ReadSettingInfo;

public class TtsDownloadToast extends Dialog {

    private RelativeLayout rootLayout;
    private ImageView closeButton;

    public TtsDownloadToast(Activity activity, OnToastCloseListener listener) {
        super(activity, R.style.dialog);
        super.setContentView(R.layout.module_view_tts_download_toast);
        rootLayout = (RelativeLayout) findViewById(R.id.module_view_toast_root);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        // listener is called without a null check. show guarantees it is non-null, but direct
        // construction does not.
        closeButton.setOnClickListener(v -> {
            listener.clickClose();
            dismiss();
        });
        setCanceledOnTouchOutside(false);
        applyNightStyle(activity);
    }

    private void applyNightStyle(Context context) {
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        // Night mode shows the mask and any other case hides it, so the result never depends on
        // the layout default.
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            findViewById(R.id.dialog_mask).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.dialog_mask).setVisibility(View.GONE);
        }
    }

    /**
     * A null, finishing or destroyed activity cannot host a new dialog window, so show stops
     * before building one.
     */
    private static boolean isActivityUnavailable(Activity activity) {
        return activity == null
                || activity.isFinishing()
                || activity.isDestroyed();
    }

    public static TtsDownloadToast show(Activity activity, OnToastCloseListener listener) {
        if (isActivityUnavailable(activity)) {
            return null;
        }
        if (listener == null) {
            return null;
        }
        TtsDownloadToast toast = new TtsDownloadToast(activity, listener);
        // Cancelable, so back dismisses the dialog without calling clickClose. Outside touches are
        // ignored.
        toast.setCancelable(true);
        toast.setCanceledOnTouchOutside(false);
        toast.show();
        return toast;
    }


    public interface OnToastCloseListener {

        void clickClose();
    }
}
