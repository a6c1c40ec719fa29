/*
 * Shows a raffle result with a prize description, up to three action buttons and a close icon, all
 * routed to one onClick. The constructor picks which buttons are visible from the user's cash
 * amount and whether the host is a ReadActivity, then sets listeners and the night mask. The same
 * host check in onClick decides what the big button does. The static show method validates the
 * activity and asks RaffleDialogManager first, and dismiss reports every close back to that
 * manager.
 */
package com.evveza.adreader.view.dlg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.activity.NewUserRaffleActivity;
import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.newUserRaffle.RaffleResult;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.RaffleDialogManager;

import java.util.HashMap;

public class RaffleResultDialog extends Dialog implements View.OnClickListener {

    /**
     * Host activity. It is used for the instanceof checks that decide button behaviour and as the
     * context for opening pages.
     */
    private Activity activity;

    public RaffleResultDialog(Activity context, boolean isFromRead, RaffleResult result, RaffleResultCallback callback) {
        super(context,R.style.dialog_deep_dim);
        // Logged on construction, so it is logged even when the manager later declines to show the
        // dialog.
        BiLogManager.getInstance().saveEvent("26-1-1", "show", new HashMap<>());
        this.activity = context;
        setContentView(getLayoutId());

        ImageView iv_close = findViewById(R.id.iv_close);
        TextView tv_get_money_button = findViewById(R.id.tv_get_money_button);
        TextView tv_read_button = findViewById(R.id.tv_read_button);
        TextView tv_big_button = findViewById(R.id.tv_big_button);
        ImageView iv_banner = findViewById(R.id.iv_banner);
        TextView tv_notice = findViewById(R.id.tv_notice);
        TextView tv_desc = findViewById(R.id.tv_desc);

        // Outside the reading flow the banner and notice are hidden; otherwise they keep their
        // layout visibility.
        if (!isFromRead){
            iv_banner.setVisibility(View.GONE);
            tv_notice.setVisibility(View.GONE);
        }

        // If the result, the user state or the prize is missing, the constructor sets the click
        // listeners and returns before the night mask is set. The buttons keep their layout
        // defaults.
        if (null == result || null == result.getUserState() || null ==  result.getPrize()){
            iv_close.setOnClickListener(this);
            tv_get_money_button.setOnClickListener(this);
            tv_read_button.setOnClickListener(this);
            tv_big_button.setOnClickListener(this);
            return;
        }

        // An exception anywhere in this block, including from the prize or user-state getters, is
        // printed. Whatever setup comes after the failing line is skipped, which can include the
        // listeners and the mask.
        try{
            RaffleResult.UserStateBean userState = result.getUserState();

            tv_desc.setText(result.getPrize().getDe());

            // Withdrawal is offered from a cash amount of 30; the single big button depends on the hosting activity
            int cashAmount = userState.getCashAmount();
            boolean canCash = cashAmount>=30;
            // Worked cases: cash 45 in a ReadActivity takes the first branch and shows only the
            // big button, and cash 10 outside one takes the second. Cash 10 inside a ReadActivity
            // hides all three buttons. Cash 45 outside one matches no branch and leaves the layout
            // visibility unchanged.
            boolean outsideRead = !(context instanceof ReadActivity);
            if (canCash && !outsideRead){
                tv_get_money_button.setVisibility(View.GONE);
                tv_read_button.setVisibility(View.GONE);
                tv_big_button.setVisibility(View.VISIBLE);
                // In this branch the host is a ReadActivity, so onClick sends the big button to
                // openCashPage.
                tv_big_button.setText("\u53bb\u63d0\u73b0");
                BiLogManager.getInstance().saveEvent("1-6-3", "show", new HashMap<>());
            } else if (!canCash && outsideRead){
                tv_get_money_button.setVisibility(View.GONE);
                tv_read_button.setVisibility(View.GONE);
                tv_big_button.setVisibility(View.VISIBLE);
                // In this branch the host is not a ReadActivity, so onClick routes the big button
                // to openBookShelf.
                tv_big_button.setText("\u53bb\u9605\u8bfb");
                BiLogManager.getInstance().saveEvent("1-6-4", "show", new HashMap<>());
            } else if (!canCash){
                tv_get_money_button.setVisibility(View.GONE);
                tv_read_button.setVisibility(View.GONE);
                tv_big_button.setVisibility(View.GONE);
            }

            iv_close.setOnClickListener(this);
            tv_get_money_button.setOnClickListener(this);
            tv_read_button.setOnClickListener(this);
            tv_big_button.setOnClickListener(this);
            ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
            if (readSettingInfo != null && readSettingInfo.isNight()) {
                findViewById(R.id.dialog_mask).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.dialog_mask).setVisibility(View.GONE);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Logs a click event chosen by host type, then, if an activity is set, opens the cash page in
     * WebViewActivity.
     */
    private void openCashPage() {
        if (activity instanceof NewUserRaffleActivity) {
            BiLogManager.getInstance().saveEvent("1-6-3", "click", new HashMap<>());
        } else {
            BiLogManager.getInstance().saveEvent("26-1-2", "click", new HashMap<>());
        }
        if(activity == null){
            return;
        }
        WebViewActivity.show(activity, "https://h5.reader.example/cash?YYFullScreen=1", "unknown", "");
    }

    private static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Logs a click event chosen by host type. Unless the host is a ReadActivity, it then opens the
     * bookshelf tab through AppHelper.handleUrl; inside a ReadActivity only the event is logged.
     */
    private void openBookShelf(){
        if(activity == null){
            return;
        }

        if (activity instanceof NewUserRaffleActivity){
            BiLogManager.getInstance().saveEvent("1-6-4", "click", new HashMap<>());
        } else {
            BiLogManager.getInstance().saveEvent("26-1-3", "click", new HashMap<>());
        }

        if (activity instanceof ReadActivity) return;
        AppHelper.handleUrl(activity, "evveza://tab/bookShelf", "", "");
    }

    /**
     * Returns null for an unusable activity or when the manager declines, so callers must check
     * the result.
     */
    public static RaffleResultDialog show(Activity activity, boolean isFromRead, RaffleResult result, RaffleResultCallback callback) {
        if (isActivityInvalid(activity)) return null;
        RaffleResultDialog dialog = new RaffleResultDialog(activity, isFromRead, result, callback);
        if (!RaffleDialogManager.getInstance().tryShowDialog(dialog, activity)) {
            return null;
        }

        dialog.setCancelable(true);
        // Back press closes it, but a tap outside does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Logged only once the dialog is actually shown, unlike the show event in the constructor.
        BiLogManager.getInstance().saveEvent("1-6-2", "show", new HashMap<>());
        return dialog;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        RaffleDialogManager.getInstance().onDialogDismissed(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_close:
                BiLogManager.getInstance().saveEvent("1-6-5", "click", new HashMap<>());
                dismiss();
                break;
            case R.id.tv_big_button:
                dismiss();
                // Mirrors the host check in the constructor: a ReadActivity host gets the cash
                // page, and any other host gets the bookshelf.
                if (activity instanceof ReadActivity){
                    openCashPage();
                } else {
                    openBookShelf();
                }
                break;
            case R.id.tv_get_money_button:
                dismiss();
                openCashPage();
                break;
            case R.id.tv_read_button:
                // Unlike the other buttons, this one opens the bookshelf before the dialog is
                // dismissed.
                openBookShelf();
                dismiss();
                break;
        }
    }

    protected int getLayoutId(){
        return R.layout.new_user_raffle_result_dlg;
    }

    public interface RaffleResultCallback {

    }

}
