/*
 * Payment-choice dialog listener: cancel only dismisses, while confirm dismisses and calls the
 * stored JavaScript function in the page with the chosen type id.
 */
package com.evveza.adreader.view.webview;

import android.app.Dialog;

import com.evveza.adreader.view.dlg.GCChoicePayDialog;

class JsChoicePayListener implements GCChoicePayDialog.PayChoiceListener {
    final WebViewAdState owner;
    final String jsFunction;

    JsChoicePayListener(WebViewAdState owner, String jsFunction) {
        this.owner = owner;
        this.jsFunction = jsFunction;
    }

    @Override
    public void onCancel(Dialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(Dialog dialog, int typeId) {
        dialog.dismiss();
        // For function onPay and typeId 2 this loads javascript:onPay(2).
        owner.webView.loadUrl("javascript:" + jsFunction + "(" + typeId + ")");
    }
}
