/*
 * An AlertDialog that is also its own click listener. It holds view references and text for a
 * title, subtitle, ad and money lines with their tips, a limit tip and two buttons, and declares
 * three single-method listener interfaces. Its public fields are open to callers. The setters,
 * onCreate, the private init methods and onClick each hand the dialog and their argument to A.V.
 * The constructor only forwards and keeps the context.
 */
package com.zalroro.ad.yzz.wigdet.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.baidu.protect.sdk.A;

public class RoundCornerDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Kept from the constructor; the AlertDialog superclass receives the same context.
     */
    public final Context mContext;
    /**
     * None of these view references is assigned in the constructor, so they stay null until code
     * outside it sets them.
     */
    public TextView mDialogTitle, mTvLimitTip,mDialogContentAdTime,mDialogContentAdTimeTip,mDialogContentMoneyTime,mDialogContentMoneyTimeTip;
    public TextView mDialogTip;
    public Button mBtnStay, mBtnLeave;
    public ImageView mIvRedCircle;
    public LinearLayout mLin1;

    public String title; //标题
    public String subTitle;//次标题
    public String content_ad;
    public String content_ad_tip;
    public String content_money;
    public String content_money_tip;
    public String btn_stay; //留下
    public String btn_leave; //离
    public String limit_tip;
    public ConfirmListener confirmListener;
    public CancelListener cancelListener;
    public WalletListener walletListener;
    public boolean hideLin1 = false;

    public RoundCornerDialog(@NonNull Context context) {
        // Java requires super first, so AlertDialog gets the context before mContext is assigned.
        super(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        A.V(-14603,this,savedInstanceState);
    }

    public void setBtn_stay(String btn_stay) {
        A.V(-14597,this,btn_stay);
    }

    public void setBtn_leave(String btn_leave) {
        A.V(-14598,this,btn_leave);
    }

    public void setContent_ad(String content_ad) {
        A.V(-14594,this,content_ad);
    }

    public void setContent_ad_tip(String content_ad_tip) {
        A.V(-14593,this,content_ad_tip);
    }

    public void setContent_money(String content_money) {
        A.V(-14596,this,content_money);
    }

    public void setContent_money_tip(String content_money_tip) {
        A.V(-14595,this,content_money_tip);
    }

    public void setCancelListener(CancelListener cancelListener) {
        A.V(-14600,this,cancelListener);
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        A.V(-14599,this,confirmListener);
    }

    public void setWalletListener(RoundCornerDialog.WalletListener walletListener) {
        A.V(-14618,this,walletListener);
    }

    private void initEvent() {
        A.V(-14602,this,null);
    }

    private void initView() {
        A.V(-14601,this,null);
    }

    @Override
    public void onClick(View v) {
        A.V(-14604,this,v);
    }

    private void initData() {
        A.V(-14607,this,null);
    }

    public void setHideLin1(boolean hideLin1) {
        A.V(-14622,this,hideLin1);
    }

    public void setLimit_tip(String limit_tip) {
        A.V(-14621,this,limit_tip);
    }

    public void setSubTitle(String subTitle) {
        A.V(-14624,this,subTitle);
    }

    public void setTitle(String title) {
        A.V(-14623,this,title);
    }

    /**
     * These single-method callbacks are stored in the public confirmListener, cancelListener and
     * walletListener fields, and each field stays null unless assigned.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    public interface WalletListener {
        void onWalletClick();
    }

}
