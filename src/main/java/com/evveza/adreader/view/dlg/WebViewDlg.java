package com.evveza.adreader.view.dlg;

import android.widget.PopupWindow;

import com.evveza.adreader.view.manager.DialogManager;

/**
 * Every exit path unregisters this dialog from DialogManager first, then dismisses the popup; keep
 * both steps together.
 */
public class WebViewDlg {
    private PopupWindow popupWindow;
    public void buy(){
        DialogManager.getInstance().unregister(this);
        popupWindow.dismiss();
    }
    public void closeView (){
        DialogManager.getInstance().unregister(this);
        popupWindow.dismiss();
    }

    public void rechargeSuccess(){
        DialogManager.getInstance().unregister(this);
        popupWindow.dismiss();
    }
}
