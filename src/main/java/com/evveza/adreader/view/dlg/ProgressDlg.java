package com.evveza.adreader.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.evveza.adreader.R;

/**
 * Loading spinner shown while a request runs. The screens create one, show it before loading and
 * dismiss it when the answer (or the failure) comes back.
 */
public class ProgressDlg extends Dialog {

    public ProgressDlg(Context context) {
        this(context, 0);
    }

    /**
     * theme 0 takes the app's transparent dialog style.
     */
    public ProgressDlg(Context context, int theme) {
        super(context, theme == 0 ? R.style.dialog : theme);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
    }
}
