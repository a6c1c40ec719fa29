/*
 * Real-name dialog listener: cancel dismisses, while confirm dismisses and passes the entered name
 * and id to the stored JavaScript function as a JSON object.
 */
package com.evveza.adreader.view.webview;

import android.app.Dialog;

import com.google.gson.Gson;
import com.evveza.adreader.view.dlg.GCAuthRealNameDialog;

import java.util.HashMap;
import java.util.Map;

class JsRealNameListener implements GCAuthRealNameDialog.AuthListener {
    final WebViewAdState owner;
    final String jsFunction;

    JsRealNameListener(WebViewAdState owner, String jsFunction) {
        this.owner = owner;
        this.jsFunction = jsFunction;
    }

    @Override
    public void onCancel(Dialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(Dialog dialog, String userName, String userId) {
        dialog.dismiss();
        Map hashMap = new HashMap();
        // The empty-string prefix turns a null into the text null; name A and id 1 yield
        // fn({"uname":"A","uid":"1"}), with keys in HashMap's order.
        hashMap.put("uname", "" + userName);
        hashMap.put("uid", "" + userId);
        String json = new Gson().toJson(hashMap).toString();
        owner.webView.loadUrl("javascript:" + jsFunction + "(" + json + ")");
    }
}
