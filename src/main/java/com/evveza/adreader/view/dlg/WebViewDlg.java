package com.evveza.adreader.view.dlg;

import android.widget.PopupWindow;

import com.evveza.adreader.view.purchase.WindowStack;

/**
 * Every exit path unregisters this dialog from WindowStack first, then dismisses the popup; keep
 * both steps together.
 */
public class WebViewDlg {
    private PopupWindow popupWindow;
    public void buy(){
        WindowStack.getInstance().remove(this);
        popupWindow.dismiss();
    }
    public void closeView (){
        WindowStack.getInstance().remove(this);
        popupWindow.dismiss();
    }

    public void rechargeSuccess(){
        WindowStack.getInstance().remove(this);
        popupWindow.dismiss();
    }
}
