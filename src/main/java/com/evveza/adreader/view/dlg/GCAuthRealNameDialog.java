/*
 * Real-name dialog whose buttons only report to the listener and never dismiss it themselves. A
 * tap outside does not close it.
 */
package com.evveza.adreader.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.evveza.adreader.R;
import com.evveza.adreader.view.ToastHelper;

/**
 * Game center: real-name check. Confirm needs both the name and the ID number and hands them to
 * the listener, which dismisses the dialog.
 */
public class GCAuthRealNameDialog extends Dialog {

    public interface AuthListener {
        void onCancel(Dialog dialog);

        void onConfirm(Dialog dialog, String userName, String userId);
    }

    public GCAuthRealNameDialog(Context context, AuthListener listener) {
        super(context, R.style.dialog);
        setContentView(R.layout.gc_auth_real_name_dlg);
        setCanceledOnTouchOutside(false);
        EditText nameEdit = findViewById(R.id.et_real_name);
        EditText idEdit = findViewById(R.id.et_id_number);
        // Cancel only calls the listener; closing the dialog is left to it.
        findViewById(R.id.cancel).setOnClickListener(v -> listener.onCancel(this));
        findViewById(R.id.ok).setOnClickListener(v -> {
            // Trimmed, so input of only spaces counts as empty.
            String name = nameEdit.getText().toString().trim();
            String id = idEdit.getText().toString().trim();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
                // On empty input a short toast is shown and the dialog stays open with what was
                // typed.
                ToastHelper.show(context, "请填写姓名和身份证号", Toast.LENGTH_SHORT);
                return;
            }
            // Passes the trimmed name and ID number; the dialog is still open until the listener
            // closes it.
            listener.onConfirm(this, name, id);
        });
    }
}
