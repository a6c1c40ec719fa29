/*
 * Shows a sign-in result dialog whose layout depends on the gold amount passed to newInstance.
 * With a positive amount it shows the reward text, an optional double-reward block and a
 * pre-inserted ad slot. With zero or less it shows an incentive ad slot, a consecutive-day count
 * and a button that hands the reward to the listener. onViewCreated reads the arguments back into
 * fields and creates the WelfareSignAdProvider, which the lifecycle hooks then drive: onResume
 * registers it, onPause blocks it, and the close button, the reward button and onDetach unregister
 * it. BiLogManager events are logged according to the branch shown, and night mode from AppPrefs
 * switches the mask, the top image and the text colours.
 */
package com.evveza.adreader.view.dlg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

public class AppWelfareDialog extends BaseDialogFragment {
    public static String KEY_SIGN_H5 = "AWG_SIGN_H5";
    public static String KEY_DAY = "AWG_DAY";
    public static String KEY_AMOUNT = "AWG_AMOUNT";
    public static String KEY_SIGN_TYPE = "AWG_SIGN_TYPE";
    public static String KEY_CALLBACK = "AWG_CALLBACK";

    /**
     * Set by the caller after newInstance and not kept in the arguments, so every use checks it
     * for null.
     */
    private OnWelfareActionListener listener;

    private boolean isSignH5 = false;
    private int day = 0;
    private int amount = 0;
    private String signType = "";
    private String callback = "";
    /**
     * Created only in onViewCreated, after the activity check. When that method returns early it
     * stays null, and the pause, resume and release paths skip it.
     */
    private WelfareSignAdProvider adLoader;

    /**
     * Called from the close and reward buttons and again from onDetach, so unregister() may run on a
     * loader that was already released.
     */
    private void releaseAdLoader() {
        if (adLoader != null) {
            adLoader.unregister();
        }
    }

    /**
     * Packs every value under the KEY_ constants so onViewCreated can read them back. amount
     * selects the whole layout branch, and day selects between the two success titles.
     */
    public static AppWelfareDialog newInstance(boolean isSignH5, int day, int amount, String signType, String callback) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_SIGN_H5, isSignH5);
        args.putInt(KEY_DAY, day);
        args.putInt(KEY_AMOUNT, amount);
        args.putString(KEY_SIGN_TYPE, signType);
        args.putString(KEY_CALLBACK, callback);
        AppWelfareDialog fragment = new AppWelfareDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnWelfareActionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back and outside touches may dismiss this dialog. Neither path calls releaseAdLoader
        // directly, so onDetach does the unregistering when the fragment goes away.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_dialog_app_selfare, container, false);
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
            // Blocks the ad while the dialog is not in the foreground. The first onResume after
            // onViewCreated is what registers a freshly created loader.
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
            isSignH5 = arguments.getBoolean(KEY_SIGN_H5);
            day = arguments.getInt(KEY_DAY);
            amount = arguments.getInt(KEY_AMOUNT);
            // getString returns what newInstance stored, so signType and callback become null if
            // null was passed there, replacing the empty-string defaults.
            signType = arguments.getString(KEY_SIGN_TYPE);
            callback = arguments.getString(KEY_CALLBACK);
        }
        // Returning here leaves adLoader null and wires neither the close button nor the ad slots.
        if (getActivity() == null) {
            return;
        }
        adLoader = new WelfareSignAdProvider(41);
        ////////////////////////////////////////////////////////////////////////////////
        //底部签到提示文案
        TextView tvGoldReward = view.findViewById(R.id.app_welfare_dialog_gold);
        //预插
        ViewGroup adGroup = view.findViewById(R.id.app_welfare_dialog_ad_group);
        //前置激励广告容器
        ViewGroup adGroup0 = view.findViewById(R.id.app_welfare_dialog_ad_group0);
        //前置激励广告左下文字
        TextView adTip0 = view.findViewById(R.id.app_welfare_dialog_ad_text0);
        //前置激励按钮
        TextView adBtn = view.findViewById(R.id.app_welfare_dialog_ad_btn0);
        // A positive amount picks the result layout. For amount 30 the gold label reads +30金币, and
        // when double reward is on the tip shows 30. Zero or a negative amount falls to the
        // incentive-ad branch instead.
        if (amount > 0) {
            tvGoldReward.setVisibility(View.VISIBLE);
            adGroup.setVisibility(View.VISIBLE);
            TextView tvGoldReward1 = view.findViewById(R.id.app_welfare_dialog_gold);
            tvGoldReward1.setText("+" + amount + "金币");

            ConstraintLayout layout = view.findViewById(R.id.cl_double_reward_result);
            if (getActivity() != null) {
                if (AppPrefs.isDoubleRewardOpen()) {
                    layout.setVisibility(View.VISIBLE);
                    TextView tvPrize = view.findViewById(R.id.tv_double_reward_tip_n);
                    tvPrize.setText(amount + "");
                } else {
                    layout.setVisibility(View.GONE);
                }
            }
            // The callback's view changes are posted through runOnUiThread. A null activity means
            // the fragment is no longer attached, so nothing is touched. When it runs, the ad slot
            // is hidden and the second tip is shown.
            adLoader.attach(adGroup, () -> {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    adGroup.setVisibility(View.GONE);
                    view.findViewById(R.id.app_lottery_dialog_tip_2).setVisibility(View.VISIBLE);
                });
            });
        } else {
            adGroup0.setVisibility(View.VISIBLE);
            adTip0.setVisibility(View.VISIBLE);
            adBtn.setVisibility(View.VISIBLE);
            adLoader.attach(adGroup0, () -> {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    adGroup0.setVisibility(View.GONE);
                    view.findViewById(R.id.app_lottery_dialog_tip_1).setVisibility(View.VISIBLE);
                });
            });
            // Releases the ad, logs the click, then passes amount, signType and callback to the
            // listener. In this branch amount is zero or less. The dialog does not dismiss itself
            // here; the listener receives this fragment and must close it.
            adBtn.setOnClickListener(v -> {
                releaseAdLoader();
                //按钮点击上报
                Map<String, String> event = new HashMap<>();
                BiLogManager.getInstance().saveEvent("36-6-2", "click", event);
                if (listener != null) {
                    listener.onReward(this, amount, signType, callback);
                }
            });
        }

        view.findViewById(R.id.app_welfare_dialog_close).setOnClickListener(v -> {
            releaseAdLoader();
            dismiss();
        });
        ////////////////////////////////////////////////////////////////////////////////
        //顶部签到成功提示
        TextView titleDialog = view.findViewById(R.id.app_welfare_dialog_sign_tip);
        ViewGroup titleDialogFilled = view.findViewById(R.id.app_welfare_dialog_sign_tip_group);
        TextView titleDialogDay = view.findViewById(R.id.app_welfare_dialog_sign_tip_group_text);
        // Both title variants start hidden so that exactly one is made visible below, chosen by
        // amount.
        titleDialog.setVisibility(View.GONE);
        titleDialogFilled.setVisibility(View.GONE);
        if (amount > 0) {
            titleDialog.setVisibility(View.VISIBLE);
            // With amount above zero, a day of 0 or less gives the 观看成功 title with an event chosen
            // by isSignH5. Day 3, for example, gives 补签成功 and event 36-7-1.
            if (day <= 0) {
                if (isSignH5) {
                    //浏览成功
                    Map<String, String> event = new HashMap<>();
                    BiLogManager.getInstance().saveEvent("36-5-1", "show", event);
                } else {
                    //浏览成功
                    Map<String, String> event = new HashMap<>();
                    BiLogManager.getInstance().saveEvent("24-2-1", "show", event);
                }
                titleDialog.setText("观看成功");
            } else {
                //补签成功
                titleDialog.setText("补签成功");
                //补签成功
                Map<String, String> event = new HashMap<>();
                BiLogManager.getInstance().saveEvent("36-7-1", "show", event);
            }
        } else {
            //已连续签到xx天
            Map<String, String> event = new HashMap<>();
            BiLogManager.getInstance().saveEvent("36-6-1", "show", event);
            // With amount 0 and day 7, the filled title group is shown with the text 7.
            titleDialogFilled.setVisibility(View.VISIBLE);
            titleDialogDay.setText("" + day);
        }
        View maskView = view.findViewById(R.id.app_welfare_dialog_mask);
        ImageView icon = view.findViewById(R.id.app_welfare_dialog_sign_success);
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        // Only a non-null setting in night mode switches to the mask, the night image and the grey
        // text. Otherwise the mask is hidden, the normal image is set and the text colours keep
        // their layout values.
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            maskView.setVisibility(View.VISIBLE);
            icon.setBackgroundResource(R.drawable.dialog_top_img_night);
            ((TextView) (view.findViewById(R.id.app_welfare_dialog_sign_tip))).setTextColor(getResources().getColor(R.color.color_D5D5D5));
            ((TextView) (view.findViewById(R.id.app_welfare_dialog_sign_tip_group_text0))).setTextColor(getResources().getColor(R.color.color_D5D5D5));
            titleDialogDay.setTextColor(getResources().getColor(R.color.color_D5D5D5));
            ((TextView) (view.findViewById(R.id.app_welfare_dialog_sign_tip_group_text1))).setTextColor(getResources().getColor(R.color.color_D5D5D5));
        } else {
            maskView.setVisibility(View.GONE);
            icon.setBackgroundResource(R.drawable.dialog_top_img_normal);
        }
    }

    /**
     * Implemented by the host to grant the reward. fragment is this dialog, so the host can
     * dismiss it.
     */
    public interface OnWelfareActionListener {

        void onReward(BaseDialogFragment fragment, int gold, String signType, String callback);
    }
}
