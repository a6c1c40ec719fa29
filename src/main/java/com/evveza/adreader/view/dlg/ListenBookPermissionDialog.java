/*
 * Offers two ways to continue listening: open a VIP plan, or watch a reward video for readMinutes
 * minutes of listening time. The constructor logs a show event, hides the video option when the
 * stored unlock quota is used up or ads are off, and wires the buttons; both action buttons refuse
 * to act without a network. showDialog lets RaffleDialogManager decide whether an Activity-hosted
 * dialog appears and sets the application play state to pause. The overridden dismiss reports back
 * to the manager. The action buttons leave the dialog open, so only the close icon, back or an
 * outside touch closes it here.
 */
package com.evveza.adreader.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.evveza.adreader.R;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.util.RaffleDialogManager;

public class ListenBookPermissionDialog extends Dialog {

    private TextView rewardVideoText;
    private ImageView rightArrow;
    private View maskView;
    /**
     * Earliest time in milliseconds at which the video option may fire again; it starts at 0, so
     * the first tap always goes through.
     */
    private long lastClickTime;

    public interface ListenBookPermissionCallback {
        void clickRewardVideo(ListenBookPermissionDialog dialog);
        void clickOpenVipButton();
        void onClose();
    }

    public ListenBookPermissionDialog(Context context, BookShelfItem item, int readMinutes, ListenBookPermissionCallback callback) {
        super(context, R.style.dialog);

        setContentView(getLayoutResId());
        // The code 2 is sent on show, 3 on the VIP tap, 4 on the video tap and 5 on close.
        BiReporter.reportTtsButton(context, item.getBookId(), item.getBookType(), 2, "show", readMinutes+"", item.getSource());
        setCanceledOnTouchOutside(true);

        ImageView close = findViewById(R.id.iv_close);
        Button openVipButton = findViewById(R.id.button);
        rewardVideoText = findViewById(R.id.tv_reward_video);
        rightArrow = findViewById(R.id.iv_right_arrow);
        rewardVideoText.setText("看视频，获得" + readMinutes + "分钟听书时长");

        maskView = findViewById(R.id.dialog_mask);
        // Order matters: the quota check runs first and the ad-closed check second, so turning ads
        // off hides the video option even when quota remains.
        updateRewardViews(context);
        if(EvveZaApplication.isAdClosed) {
            rewardVideoText.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
        }

        updateMaskVisibility(context);
        close.setOnClickListener(v -> {
            if (callback != null) {
                callback.onClose();
            }

            BiReporter.reportTtsButton(context, item.getBookId(), item.getBookType(), 5, "click", readMinutes+"", item.getSource());
            dismiss();
        });
        // This button never dismisses; the callback decides what happens next.
        openVipButton.setOnClickListener(v -> {
            if (!NetworkUtils.isConnected()) {
                Toast.makeText(context, "无网络，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }

            BiReporter.reportTtsButton(context, item.getBookId(), item.getBookType(), 3, "click", readMinutes+"", item.getSource());
            if (callback != null) {
                callback.clickOpenVipButton();
            }
        });
        // The dialog is passed to clickRewardVideo so the caller can close it once the video is
        // done.
        rewardVideoText.setOnClickListener(v -> {
            if (!NetworkUtils.isConnected()) {
                Toast.makeText(context, "无网络，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }

            //两秒内不重复响应
            if (System.currentTimeMillis() > lastClickTime) {
                BiReporter.reportTtsButton(context, item.getBookId(), item.getBookType(), 4, "click", readMinutes+"", item.getSource());
                if (callback != null) {
                    callback.clickRewardVideo(ListenBookPermissionDialog.this);
                }

                lastClickTime = System.currentTimeMillis() + 2 * 1000;
            }
        });
    }

    private void updateMaskVisibility(Context context) {
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the video option only while the used reward-video count is below the configured unlock
     * count; for example, 2 of 3 shows it and 3 of 3 hides it. Any exception is printed and leaves
     * both views as inflated.
     */
    private void updateRewardViews(Context context) {
        try {
            int total = AppPrefs.getTtsConfig().getUnlockCount();
            int using = AppPrefs.getTtsRewardVideoCount();
            if (using < total) {
                rewardVideoText.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            } else {
                rewardVideoText.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ListenBookPermissionDialog showDialog(Context context, BookShelfItem item, int readMinutes, ListenBookPermissionCallback callback) {
        ListenBookPermissionDialog dialog = new ListenBookPermissionDialog(context, item, readMinutes, callback);

        dialog.setCancelable(true); //点击返回按钮消失
        // For an Activity context the raffle manager decides whether the dialog shows; otherwise
        // it shows at once. The play state below is set either way, even when the manager holds
        // the dialog back.
        if(context instanceof Activity) {
            if(RaffleDialogManager.getInstance().tryShowDialog(dialog, (Activity) context)) { dialog.show(); }
        } else {
            dialog.show();
        }

        //关闭听书
        EvveZaApplication.playState = "iflyPause";

        return dialog;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        RaffleDialogManager.getInstance().onDialogDismissed(this);
    }

    protected int getLayoutResId() {
        return R.layout.get_listen_book_permission_dlg;
    }
}
