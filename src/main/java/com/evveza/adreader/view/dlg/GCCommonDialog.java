package com.evveza.adreader.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.evveza.adreader.R;

/**
 * Game center: a message with one button, which hands the dialog to the listener to close.
 */
public class GCCommonDialog extends Dialog {

    public interface DialogListener {
        void onCancel(Dialog dialog);
    }

    public GCCommonDialog(Context context, String title, String message, DialogListener listener) {
        super(context, R.style.dialog);
        setContentView(R.layout.gc_common_dlg);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.toast)).setText(message);
        findViewById(R.id.ok).setOnClickListener(v -> listener.onCancel(this));
    }
}
