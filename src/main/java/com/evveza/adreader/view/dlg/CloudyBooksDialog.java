/*
 * Shows a two-button dialog in which each button closes the dialog, logs an analytics click event
 * and then reports the choice through CloudyBooksCallback. The static show method builds the
 * dialog, makes it non-cancelable and asks RaffleDialogManager before displaying it. The
 * overridden dismiss reports back to the same manager. A mask view is shown when the stored
 * reading setting is in night mode.
 */
package com.evveza.adreader.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.util.RaffleDialogManager;

import java.util.HashMap;

public class CloudyBooksDialog extends Dialog {

    /**
     * Overlay view kept so updateMask can toggle it. It is found once in the constructor, after
     * the content view is set, so the lookup can succeed.
     */
    private View maskView;

    public CloudyBooksDialog(Activity activity, CloudyBooksCallback callback) {
        super(activity, R.style.dialog);
        setContentView(getLayoutId());
        setCanceledOnTouchOutside(false);

        maskView = findViewById(R.id.dialog_mask);
        updateMask(activity);

        // Dismiss runs before the callback, so the callback sees the dialog already closed and the
        // manager already notified.
        findViewById(R.id.bt_cancel).setOnClickListener(v->{
            dismiss();
            BiLogManager.getInstance().saveEvent("13-2-2", "click", new HashMap<>());
            callback.onCancel();
        });

        findViewById(R.id.bt_jump).setOnClickListener(v->{
            dismiss();
            BiLogManager.getInstance().saveEvent("13-2-3", "click", new HashMap<>());
            callback.onJump();
        });
    }

    private void updateMask(Context context) {
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when the manager declines. In that case the dialog is never shown and no show
     * event is logged, so callers must check the result.
     */
    public static CloudyBooksDialog show(Activity activity, CloudyBooksCallback callback) {
        CloudyBooksDialog dialog = new CloudyBooksDialog(activity, callback);
        // Not cancelable, so back press cannot close it. Only the two buttons, which both go
        // through dismiss, end it.
        dialog.setCancelable(false);
        if (!RaffleDialogManager.getInstance().tryShowDialog(dialog, activity)) {
            return null;
        }

        dialog.show();
        BiLogManager.getInstance().saveEvent("13-2-1", "show", new HashMap<>());
        return dialog;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the window is removed. Dialog.cancel also ends up in dismiss, so the manager
        // hears of every close.
        RaffleDialogManager.getInstance().onDialogDismissed(this);
    }

    protected int getLayoutId() {
        return R.layout.pull_cloudy_books_dlg;
    }

    public interface CloudyBooksCallback {
        void onCancel();
        void onJump();
    }
}
