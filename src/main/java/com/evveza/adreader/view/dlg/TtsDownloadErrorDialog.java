/*
 * Shows a plain error dialog with a close button and a re-download button. Each button calls the
 * matching ErrorToastListener method and then dismisses the dialog. The static showDialog is the
 * guarded entry point: it refuses a missing or dying activity or a null listener, then builds and
 * shows the dialog. A night-mode mask is set from the stored read settings once, during
 * construction.
 */
package com.evveza.adreader.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.storage.AppPrefs;

public class TtsDownloadErrorDialog extends Dialog {

    private RelativeLayout rootLayout;
    private TextView reloadButton;
    private ImageView closeButton;

    /**
     * Both click handlers capture the listener and call it without a null check, so it must be
     * non-null here; showDialog checks this before it calls the constructor.
     */
    public TtsDownloadErrorDialog(Activity context,ErrorToastListener listener) {
        super(context, R.style.dialog);
        setContentView(R.layout.module_view_tts_download_error_toast);
        rootLayout = findViewById(R.id.module_view_toast_root);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(v->{
            listener.clickClose();
            dismiss();
        });

        reloadButton = findViewById(R.id.rv_re_download);
        reloadButton.setOnClickListener(v->{
            listener.clickReload();
            dismiss();
        });

        setCanceledOnTouchOutside(false);
        updateMask(context);
    }


    private void updateMask(Context activity) {


        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();

        // When there is no stored settings object, the code treats it as day mode and hides the
        // mask.
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            findViewById(R.id.dialog_mask).setVisibility(View.VISIBLE);

        } else {

            findViewById(R.id.dialog_mask).setVisibility(View.GONE);
        }


    }


    private static boolean isActivityInvalid(Activity activity) {
        return activity == null
                || activity.isFinishing()
                || activity.isDestroyed();
    }

    public static TtsDownloadErrorDialog showDialog(Activity activity, ErrorToastListener listener) {
        if (isActivityInvalid(activity)) {
            return null;
        }
        if(listener == null){
            return null;
        }
        TtsDownloadErrorDialog dialog = new TtsDownloadErrorDialog(activity,listener);
        // Because the dialog is cancelable, the back key closes it without calling either listener
        // method. Touches outside the dialog do nothing.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        return dialog;
    }


    public interface ErrorToastListener{
        void clickClose();

        void clickReload();
    }

}
