/*
 * Shows a short message in a non-cancelable dialog that closes itself after a delay. Each
 * constructor inflates the layout, finds the text and container views, and queues a message on
 * dismissHandler, which dismisses the dialog if it is still showing. The static show helpers then
 * set the text and display the dialog. The night background follows the stored read settings.
 */
package com.evveza.adreader.view.dlg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.app.ReadSettingInfo;

import com.evveza.adreader.storage.AppPrefs;

public class SimpleToastDlg extends Dialog {
    public TextView messageText;
    public RelativeLayout contentLayout;

    public SimpleToastDlg(Context context) {
        super(context, R.style.dialog);
        setContentView(getLayoutId());
        messageText = findViewById(R.id.simple_toast_message);
        contentLayout = findViewById(R.id.simple_toast_content);
        setCanceledOnTouchOutside(false);
        // The timer starts here, when the dialog is built, not when show is called. dismissHandler
        // is already set because field initializers run before the constructor body.
        dismissHandler.sendEmptyMessageDelayed(0, 600);
        applyNightMode(context);
    }

    /**
     * The dialog closes 600 ms after it is built. setCancelable(false) stops the back key from
     * closing it, so only the delayed message or a direct dismiss call closes it.
     */
    public static SimpleToastDlg show(Context context, String text) {
        SimpleToastDlg yyTipsDlg = new SimpleToastDlg(context);
        yyTipsDlg.setMessage(text);
        yyTipsDlg.setCancelable(false);
        yyTipsDlg.show();
        return yyTipsDlg;
    }

    /**
     * duration is in milliseconds. For example, 2000L closes the dialog about two seconds after it
     * is built, while 0 or a negative value falls back to 600 ms.
     */
    public static SimpleToastDlg showWithDuration(Context context, String text,Long duration) {
        SimpleToastDlg yyTipsDlg = new SimpleToastDlg(context,duration);
        yyTipsDlg.setMessage(text);
        yyTipsDlg.setCancelable(false);
        yyTipsDlg.show();
        return yyTipsDlg;
    }

    /**
     * This only switches to the night background; in day mode the layout's own background stays.
     */
    public final void applyNightMode(Context context) {
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            contentLayout.setBackgroundResource(R.drawable.shape_toast_back_night);
        }
    }

    public int getLayoutId() {
        return R.layout.dialog_simple_toast_layout;
    }

    // Dismisses the dialog when the delayed message arrives.
    @SuppressLint("HandlerLeak")
    public Handler dismissHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The isShowing check skips the dismiss call when the dialog is no longer on screen.
            if (SimpleToastDlg.this != null && SimpleToastDlg.this.isShowing()) {
                SimpleToastDlg.this.dismiss();
            }
        }
    };

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public SimpleToastDlg(Context context , Long duration) {
        super(context, R.style.dialog);
        setContentView(getLayoutId());
        messageText = findViewById(R.id.simple_toast_message);
        contentLayout = findViewById(R.id.simple_toast_content);
        setCanceledOnTouchOutside(false);
        if(duration > 0){
            dismissHandler.sendEmptyMessageDelayed(0, duration);
        }else{
            dismissHandler.sendEmptyMessageDelayed(0, 600);
        }
        applyNightMode(context);
    }
}
