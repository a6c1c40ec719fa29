/*
 * Shows a confirmation dialog with a title and a message. The dialog does not close on an outside
 * touch, and it reports the user's choice through ConfirmResultListener: the cancel button reports
 * false and the ok button reports true. Both buttons first dismiss the dialog and then call the
 * listener, so a null listener only closes it.
 */
package com.evveza.adreader.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evveza.adreader.R;

public class CancelUserDialog extends Dialog {

    public CancelUserDialog(Context context, String title, String contents, ConfirmResultListener listener) {
        super(context, R.style.dialog);
        // The layout has to be set before the findViewById lookups below, because every view they
        // fetch comes from it.
        setContentView(getLayoutId());
        setCanceledOnTouchOutside(false);

        TextView contentsView = findViewById(R.id.toast);
        contentsView.setText(contents);
        TextView titleView = findViewById(R.id.title);
        titleView.setText(title);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onResult(true);
                }
            }
        });
    }

    public static void show(Context context, String title, String text, ConfirmResultListener listener) {
        CancelUserDialog msgDialog = new CancelUserDialog(context, title, text, listener);
        msgDialog.show();
    }

    /**
     * The constructor looks up the toast, title, cancel and ok ids in whatever layout this
     * returns, so an override must provide views with all four ids.
     */
    protected int getLayoutId() {
        return R.layout.message_cancel_user_dlg;
    }


    public interface ConfirmResultListener {
        void onResult(boolean confirm);
    }


}
