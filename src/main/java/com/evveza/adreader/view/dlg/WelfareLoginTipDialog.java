/*
 * Login prompt dialog fragment, queued by DialogQueue.showWelfareLogin with priority 21. It logs
 * an analytics event when its view is created and one more on each button press. It styles four
 * views with day or night drawables, chosen from the stored read settings. It blocks the back key,
 * so only its own buttons close it. Only the login button forwards to the LoginClickListener. Both
 * buttons dismiss through BaseDialogFragment.dismiss, which also frees the queue's current slot.
 */
package com.evveza.adreader.view.dlg;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.view.dlg.queue.BaseDialogFragment;

import java.util.HashMap;

/**
 * 32-1-1	用户登录引导弹窗弹出
 * 32-1-2	点击叉关闭弹窗
 * 32-1-3	点击一键登录按钮
 */
public class WelfareLoginTipDialog extends BaseDialogFragment {
    /**
     * This listener is optional. If it is not set, a login click only logs the event and
     * dismisses.
     */
    private LoginClickListener clickListener;

    public static WelfareLoginTipDialog newInstance() {
        WelfareLoginTipDialog fragment = new WelfareLoginTipDialog();
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Clearing the window background leaves only the drawables of the inflated layout visible.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // Back key events are consumed for both key down and key up. So even though the dialog is
        // cancelable, back never closes it, and outside touches are ignored as well.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if(keyCode == KeyEvent.KEYCODE_BACK){
                return true;
            }
            return false;
        });

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without being attached; DialogFragment places it into the dialog
        // itself.
        return inflater.inflate(R.layout.module_dialog_benefit_login_tip, container, false);
    }


    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics m = new DisplayMetrics();
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(m);
        }

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The show event fires every time the view is created, so a recreated fragment logs it
        // again.
        BiLogManager.getInstance().saveEvent("32-1-1", "show", new HashMap<>());
        // The listener is notified first; then the click is logged and the dialog is dismissed.
        view.findViewById(R.id.dialog_benefit_login).setOnClickListener(v -> {
            if(clickListener != null){
                clickListener.onLoginClick();
            }
            BiLogManager.getInstance().saveEvent("32-1-3", "click", new HashMap<>());
            dismiss();
        });

        view.findViewById(R.id.dialog_benefit_close).setOnClickListener(v -> {
            BiLogManager.getInstance().saveEvent("32-1-2", "click", new HashMap<>());
            dismiss();
        });

        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        // Missing settings fall back to the day drawables.
        if(readSettingInfo != null && readSettingInfo.isNight()){
            view.findViewById(R.id.dialog_benefit_tips).setBackgroundResource(R.drawable.benefit_login_tip_wenzi1);
            view.findViewById(R.id.dialog_benefit_close).setBackgroundResource(R.drawable.dialog_new_user_seven_sign_x_night);
            view.findViewById(R.id.dialog_benefit_content).setBackgroundResource(R.drawable.benefit_login_tip_tanchuang1);
            view.findViewById(R.id.dialog_benefit_login).setBackgroundResource(R.drawable.benefit_login_tip_login1);
        }else{
            view.findViewById(R.id.dialog_benefit_tips).setBackgroundResource(R.drawable.benefit_login_tip_wenzi);
            view.findViewById(R.id.dialog_benefit_close).setBackgroundResource(R.drawable.dialog_new_user_seven_sign_x);
            view.findViewById(R.id.dialog_benefit_content).setBackgroundResource(R.drawable.benefit_login_tip_tanchuang);
            view.findViewById(R.id.dialog_benefit_login).setBackgroundResource(R.drawable.benefit_login_tip_login);
        }
    }

    /**
     * This must be called before the user can press login, or that click reaches no listener;
     * DialogQueue.showWelfareLogin sets it before enqueueing.
     */
    public void setClickListener(@NonNull LoginClickListener clickListener){
        this.clickListener = clickListener;
    }

    public interface LoginClickListener{
        void onLoginClick();
    }

}
