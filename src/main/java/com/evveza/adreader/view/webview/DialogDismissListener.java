/*
 * Dialog listener whose only behaviour is dismissing the dialog on cancel; the WebViewAdState
 * argument is ignored.
 */
package com.evveza.adreader.view.webview;

import android.app.Dialog;

import com.evveza.adreader.view.dlg.GCCommonDialog;

class DialogDismissListener implements GCCommonDialog.DialogListener {
    DialogDismissListener(WebViewAdState owner) {}

    @Override
    public void onCancel(Dialog dialog) {
        dialog.dismiss();
    }
}
