/*
 * Plain Dialog with confirm, cancel and close controls, each of which calls its own
 * DeleteCloudyBookCallback method and then dismisses. showDialog builds it, blocks the back key
 * and shows it at once. A night overlay is set from the stored read setting while the dialog is
 * constructed.
 */
package com.evveza.adreader.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bean.app.ReadSettingInfo;

public class DeleteCloudyBookDialog extends Dialog {

    private View maskView;

    public interface DeleteCloudyBookCallback {
        void okClick();

        void cancelClick();

        void onClose();
    }

    public DeleteCloudyBookDialog(Context context, DeleteCloudyBookCallback callback) {
        super(context, R.style.dialog);
        // getLayoutResId is called from the constructor, so a subclass override runs before the
        // subclass's own fields are set and must not depend on them.
        setContentView(getLayoutResId());
        setCanceledOnTouchOutside(false);

        ImageView close = findViewById(R.id.iv_close);
        maskView = findViewById(R.id.dialog_mask);
        updateMaskVisibility(context);
        Button download = findViewById(R.id.button_download);
        Button cancel = findViewById(R.id.button_cancel);
        download.setOnClickListener(v -> {
            callback.okClick();
            dismiss();
        });
        cancel.setOnClickListener(v -> {
            if (callback != null) {
                callback.cancelClick();
            }
            dismiss();
        });


        close.setOnClickListener(v -> {
            if (callback != null) {
                callback.onClose();
            }
            dismiss();
        });
    }

    /**
     * Needs maskView to be assigned first, which the constructor does just before calling this.
     */
    private void updateMaskVisibility(Context context) {
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
        }
    }

    public static DeleteCloudyBookDialog showDialog(Context context, DeleteCloudyBookCallback callback) {
        DeleteCloudyBookDialog dialog = new DeleteCloudyBookDialog(context, callback);

        dialog.setCancelable(false); //点击返回按钮不消失
        dialog.show();
        return dialog;
    }

    /**
     * Overridable for a different layout, which must still hold every id the constructor looks up,
     * or findViewById returns null there.
     */
    protected int getLayoutResId() {
        return R.layout.delete_cloudy_book_dlg;
    }
}
