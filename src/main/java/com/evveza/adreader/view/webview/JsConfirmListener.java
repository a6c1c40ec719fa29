/*
 * Tip-dialog listener that reacts only to confirmation, handing the stored JavaScript function
 * name to WebViewAdState.invokeJsCallback; view creation and cancel do nothing.
 */
package com.evveza.adreader.view.webview;

import com.evveza.adreader.view.dlg.SimpleTipDialog;

class JsConfirmListener implements SimpleTipDialog.SimpleTipDialogListener {
    final WebViewAdState owner;
    final String jsFunction;

    JsConfirmListener(WebViewAdState owner, String jsFunction) {
        this.owner = owner;
        this.jsFunction = jsFunction;
    }

    @Override
    public void onViewCreate() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        owner.invokeJsCallback(jsFunction);
    }
}
