/*
 * Builds a plain Dialog asking the user to confirm a removal. Confirm runs
 * BookShelfDeleteCallback.onConfirm, while the cancel button and the close icon only log the same
 * BI click and close. showDialog builds the dialog, makes it ignore the back key and keeps it in
 * the static instance field, but leaves calling show() to the caller. dismissDialog clears that
 * field only while it still points at this dialog, so closing an older dialog never drops a newer
 * one.
 */
package com.evveza.adreader.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.bean.app.ReadSettingInfo;

import java.util.HashMap;

public class BookShelfDeleteDialog extends Dialog {

    public interface BookShelfDeleteCallback {
        void onConfirm();
    }

    /**
     * Holds the dialog most recently built by showDialog; a dialog made through the constructor
     * alone is never stored here and stays cancelable by back.
     */
    public static BookShelfDeleteDialog instance;

    public BookShelfDeleteDialog(Context context, BookShelfDeleteCallback callback) {
        super(context, R.style.dialog);

        setContentView(R.layout.book_shelf_delete_dlg);
        setCanceledOnTouchOutside(false);

        ImageView cancel = (ImageView) findViewById(R.id.iv_close);
        Button confirmButtonView = findViewById(R.id.button_download);
        Button cancelButtonView = findViewById(R.id.button_cancel);

        confirmButtonView.setOnClickListener(v -> {
            if (callback != null) {
                callback.onConfirm();
            }

            dismissDialog();
        });

        cancelButtonView.setOnClickListener(v -> {
            BiLogManager.getInstance().saveEvent("20-15-3", "click", new HashMap<>());
            dismissDialog();
        });

        cancel.setOnClickListener(v -> {
            BiLogManager.getInstance().saveEvent("20-15-3", "click", new HashMap<>());
            dismissDialog();
        });

        // In night mode an overlay view inside the layout is shown over the content; with no
        // stored read setting it stays hidden.
        View maskView = findViewById(R.id.dialog_mask);
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
        }
    }

    public static BookShelfDeleteDialog showDialog(Context context, BookShelfDeleteCallback callback) {
        instance = new BookShelfDeleteDialog(context, callback);

        instance.setCancelable(false); //点击返回按钮不消失

        return instance;
    }

    /**
     * Closes this dialog, and clears the static instance when it refers to this dialog.
     */
    public void dismissDialog() {
        dismiss();
        if (instance == this) {
            instance = null;
        }
    }
}
