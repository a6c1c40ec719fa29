/*
 * Shows a lottery result: a win message with the amount when an amount argument is present,
 * otherwise a no-win message, each with an ad slot run by WelfareSignAdProvider. A five-second
 * countdown on the button label closes the dialog at zero. It steps once per second through a
 * Handler that re-enters startCountdown. onPause stops the ticks and blocks the ad. onResume
 * re-registers the ad and resumes from the remaining seconds, and if the count hit zero while
 * paused, onResume closes the dialog. closeDialog and onDetach both unregister the ad.
 */
package com.evveza.adreader.view.dlg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evveza.adreader.R;
import com.evveza.adreader.ad.chapter.WelfareSignAdProvider;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.view.dlg.queue.BaseDialogFragment;

import java.util.HashMap;

public class LotteryResultDialog extends BaseDialogFragment {

    /**
     * Argument key read in onViewCreated; a null or empty value selects the no-win variant.
     */
    public static String AMOUNT_ARG_KEY = "AWG_AMOUNT";
    private Handler countdownHandler;
    /**
     * Seconds left on the button label. It is reset to 5 only when a new Handler is created, so a
     * resume keeps the remaining count.
     */
    private int countdownSeconds = 5;
    private boolean paused = false;
    /**
     * Set once the countdown reaches zero. If that happened while paused, onResume closes the
     * dialog.
     */
    private boolean finishPending = false;
    private WelfareSignAdProvider adController;
    private TextView adButton;

    public static LotteryResultDialog newInstance(String amount) {
        Bundle bundle = new Bundle();
        bundle.putString(AMOUNT_ARG_KEY, amount);
        LotteryResultDialog lotteryResultDialog = new LotteryResultDialog();
        lotteryResultDialog.setArguments(bundle);
        return lotteryResultDialog;
    }

    private void releaseAd() {
        if (adController != null) {
            adController.unregister();
        }
    }

    @SuppressLint("SetTextI18n")
    private void startCountdown() {
        // countdownHandler is null on the first run and after onDetach, and only then is the count
        // reset.
        if (countdownHandler == null) {
            countdownHandler = new Handler();
            countdownSeconds = 5;
        }
        // Clearing queued ticks before posting keeps a single chain running. onViewCreated and
        // onResume both call this, and without the clear the two calls would decrement twice per
        // second.
        countdownHandler.removeCallbacksAndMessages(null);
        adButton.setText("知道了（" + countdownSeconds + "s自动关闭）");
        // Trace: the label reads 5s, then 4, 3, 2, 1 and 0 a second apart. At 0 no further tick is
        // posted and the dialog closes, about five seconds after the start.
        if (countdownSeconds > 0) {
            countdownHandler.postDelayed(() -> {
                countdownSeconds--;
                startCountdown();
            }, 1000);
        } else {
            finishPending = true;
            if (!paused) {
                closeDialog();
            }
        }
    }

    private void closeDialog() {
        releaseAd();
        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back and outside-touch cancels dismiss through the framework without calling
        // closeDialog. onDetach still clears pending ticks and unregisters the ad.
        dialog.setCancelable(true); // 设置可取消
        dialog.setCanceledOnTouchOutside(true); // 设置可触摸外部取消
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_dialog_lottery_result, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
        countdownHandler = null;
        releaseAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        countdownHandler.removeCallbacksAndMessages(null);
        if (adController != null) {
            adController.block();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (finishPending) {
            closeDialog();
        }
        if (adController != null) {
            adController.register();
        }
        startCountdown();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // amount starts empty, so a missing Bundle selects the no-win branch. getString returns
        // null for an absent key, and TextUtils.isEmpty treats that as empty too.
        String amount = "";
        if (arguments != null) {
            amount = arguments.getString(AMOUNT_ARG_KEY);
        }
        // Without an activity nothing below runs: no show event, ad setup, click handler or
        // countdown.
        if (getActivity() == null) {
            return;
        }
        BiLogManager.getInstance().saveEvent("37-4-1", "show", new HashMap<>());
        // adController is kept in a field so onPause, onResume, onDetach and closeDialog can
        // block, register and unregister it.
        adController = new WelfareSignAdProvider(46);
        TextView tvGold = view.findViewById(R.id.app_lottery_dialog_gold);
        ViewGroup adGroup = view.findViewById(R.id.app_lottery_dialog_ad_group);
        ViewGroup adGroup0 = view.findViewById(R.id.app_lottery_dialog_ad_group0);
        TextView adText0 = view.findViewById(R.id.app_lottery_dialog_ad_text0);
        adButton = view.findViewById(R.id.app_lottery_dialog_ad_btn0);

        if (!TextUtils.isEmpty(amount)) {
            tvGold.setVisibility(View.VISIBLE);
            adGroup.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.app_lottery_dialog_gold)).setText(amount);
            // The callback applies its view changes through runOnUiThread and does nothing when
            // the fragment has no activity. It hides the ad group and reveals tip_2.
            adController.attach(adGroup, () -> {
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
            adText0.setVisibility(View.VISIBLE);
            // In the no-win variant the callback hides ad group0 and its text and reveals tips 0
            // and 1.
            adController.attach(adGroup0, () -> {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    adGroup0.setVisibility(View.GONE);
                    adText0.setVisibility(View.GONE);
                    view.findViewById(R.id.app_lottery_dialog_tip_0).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.app_lottery_dialog_tip_1).setVisibility(View.VISIBLE);
                });
            });
        }

        // Tapping the button closes the dialog at once, without waiting for the countdown.
        adButton.setOnClickListener((v) -> {
            closeDialog();
        });

        TextView signTip = view.findViewById(R.id.app_lottery_dialog_sign_tip);
        if (!TextUtils.isEmpty(amount)) {
            signTip.setText("恭喜您中奖啦");
        } else {
            signTip.setText("很遗憾您未中奖");
        }
        View mask = view.findViewById(R.id.app_lottery_dialog_mask);
        ImageView signSuccess = view.findViewById(R.id.app_lottery_dialog_sign_success);
        // Night mode adds the mask, the night header image and a lighter tip colour. Day mode
        // leaves the tip's colour as set in the layout.
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            mask.setVisibility(View.VISIBLE);
            signSuccess.setBackgroundResource(R.drawable.dialog_top_img_night);
            signTip.setTextColor(getResources().getColor(R.color.color_D5D5D5));
        } else {
            mask.setVisibility(View.GONE);
            signSuccess.setBackgroundResource(R.drawable.dialog_top_img_normal);
        }
        startCountdown();
    }
}
