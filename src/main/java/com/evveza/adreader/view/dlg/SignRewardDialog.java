/*
 * Shows the sign-in success dialog at the top of the window. It displays the gold just earned, an
 * offer to earn more by watching a video, an optional double-reward tip and a pre-inserted ad
 * slot. newInstance stores the amounts and pass-through values as strings in the arguments.
 * onViewCreated reads them, logs the show event and builds the WelfareSignAdProvider, which
 * onResume, onPause and onDetach then register, block and unregister. The close button dismisses
 * the dialog, while the reward button hands the values to the OnSignRewardListener without
 * dismissing.
 */
package com.evveza.adreader.view.dlg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evveza.adreader.R;
import com.evveza.adreader.ad.chapter.WelfareSignAdProvider;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.view.dlg.queue.BaseDialogFragment;

import java.util.HashMap;
import java.util.Map;

public class SignRewardDialog extends BaseDialogFragment {
    public static String KEY_AMOUNT = "ARG_AMOUNT";
    public static String KEY_REWARD_AMOUNT = "ARG_REWARD_AMOUNT";
    public static String KEY_SIGN_TYPE = "ARG_SIGN_TYPE";
    public static String KEY_CALLBACK = "ARG_CALLBACK";

    private WelfareSignAdProvider adLoader;
    /**
     * Kept as strings and inserted into the labels exactly as given, so any number formatting is
     * up to the caller.
     */
    private String amount = "";
    private String rewardAmount = "";
    private String signType = "";
    private String callback = "";

    /**
     * Called from both buttons and again from onDetach, so unregister can run more than once on
     * the same loader.
     */
    private void releaseAdLoader() {
        if (adLoader != null) {
            adLoader.unregister();
        }
    }

    public static SignRewardDialog newInstance(String amount, String rewardAmount, String signType, String callback) {
        Bundle args = new Bundle();
        args.putString(KEY_AMOUNT, amount);
        args.putString(KEY_REWARD_AMOUNT, rewardAmount);
        args.putString(KEY_SIGN_TYPE, signType);
        args.putString(KEY_CALLBACK, callback);
        SignRewardDialog fragment = new SignRewardDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnSignRewardListener listener) {
        this.listener = listener;
    }

    /**
     * Public as well as settable through setListener; the reward click checks it for null.
     */
    public OnSignRewardListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back or an outside touch dismisses the dialog without calling releaseAdLoader; onDetach
        // unregisters the loader in that case.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_dialog_welfare_sign, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        releaseAdLoader();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adLoader != null) {
            adLoader.block();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adLoader != null) {
            adLoader.register();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            amount = arguments.getString(KEY_AMOUNT);
            rewardAmount = arguments.getString(KEY_REWARD_AMOUNT);
            signType = arguments.getString(KEY_SIGN_TYPE);
            callback = arguments.getString(KEY_CALLBACK);
        }
        //签到成功上报
        Map<String, String> eventParams = new HashMap<>();
        // Logged before the activity check, so the show event is recorded even when the rest of
        // the setup is skipped.
        BiLogManager.getInstance().saveEvent("24-1-1", "show", eventParams);
        // Returning here leaves adLoader null and both buttons unwired.
        if (getActivity() == null) {
            return;
        }
        // This sets gravity on this dialog's window.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Pins the window to the top of the screen instead of the default centre.
            dialog.getWindow().setGravity(Gravity.TOP);
        }

        View maskView = view.findViewById(R.id.welfare_dialog_mask);
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        // The day appearance is set first and then overridden. A null setting or day mode keeps
        // the mask hidden and the normal image.
        maskView.setVisibility(View.GONE);
        ImageView icon = view.findViewById(R.id.welfare_dialog_sign_success);
        icon.setBackgroundResource(R.drawable.dialog_top_img_normal);
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            maskView.setVisibility(View.VISIBLE);
            TextView tvSignTip = view.findViewById(R.id.welfare_dialog_sign_tip);
            tvSignTip.setTextColor(getResources().getColor(R.color.color_D5D5D5));
            icon.setBackgroundResource(R.drawable.dialog_top_img_night);
        }
        ////////////////////////////////////////////////////////////////////////////////
        TextView tvGoldReward = view.findViewById(R.id.welfare_dialog_gold);
        tvGoldReward.setText("+" + amount + "金币");
        TextView tvWelfareAmount = view.findViewById(R.id.welfard_dialog_reward);
        // For rewardAmount 50 the button reads 看小视频再领50金币.
        tvWelfareAmount.setText("看小视频再领" + rewardAmount + "金币");

        ConstraintLayout layout = view.findViewById(R.id.cl_double_reward);
        // When double reward is on, the tip shows the plain amount, for example 20, without the +
        // prefix or unit used in the gold label.
        if (AppPrefs.isDoubleRewardOpen()) {
            layout.setVisibility(View.VISIBLE);
            TextView tvPrize = view.findViewById(R.id.tv_double_reward_tip);
            tvPrize.setText(amount);
        } else {
            layout.setVisibility(View.GONE);
        }

        adLoader = new WelfareSignAdProvider(41);
        //预插
        ViewGroup adGroup = view.findViewById(R.id.welfard_dialog_ad_group);
        View adTipView = view.findViewById(R.id.welfard_dialog_ad_tip_0);
        adGroup.setVisibility(View.VISIBLE);
        // The callback's view changes are posted through runOnUiThread, and it does nothing once
        // the activity is gone. When it runs, the ad slot is replaced by the tip view.
        adLoader.attach(adGroup, () -> {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                adGroup.setVisibility(View.GONE);
                adTipView.setVisibility(View.VISIBLE);
            });
        });

        view.findViewById(R.id.welfard_dialog_close).setOnClickListener(v -> {
            //关闭按钮上报
            Map<String, String> event = new HashMap<>();
            BiLogManager.getInstance().saveEvent("24-1-2", "click", event);
            releaseAdLoader();
            dismiss();
        });
        // Logs the click and releases the ad, then passes both amounts and the pass-through values
        // to the listener. The dialog stays open; the listener receives this fragment and must
        // dismiss it.
        view.findViewById(R.id.welfard_dialog_reward).setOnClickListener(v -> {
            //领取按钮上报
            Map<String, String> event = new HashMap<>();
            BiLogManager.getInstance().saveEvent("24-1-3", "click", event);
            releaseAdLoader();
            if (listener != null) {
                listener.onReward(this, amount, rewardAmount, signType, callback);
            }
        });
    }

    public interface OnSignRewardListener {

        void onReward(BaseDialogFragment fragment, String gold, String extraGold, String signType, String callback);
    }
}
