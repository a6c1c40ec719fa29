/*
 * Shows a blocking offline-download prompt whose title and two button texts come from the app info
 * held by AppInfoHolder. It offers a watch-video tap, a VIP tap and a close button, each reported
 * to the RewardDialogListener. The dialog cannot be cancelled by back or by an outside touch, so
 * it closes through dismissSelf, which also resets the flag in RaffleDialogManager. A show event
 * is logged when the dialog is created and a click event when it is closed, and night mode from
 * AppPrefs shows a mask over the content.
 */
package com.evveza.adreader.view.dlg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.bean.app.AppBasicInfo;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.util.RaffleDialogManager;
import com.evveza.adreader.util.cache.AppInfoHolder;

import java.util.HashMap;
import java.util.Map;

public class RewardDownloadDialog extends DialogFragment {

    public static String rewardDownloadTag = "TAG_REWARD_DOWNLOAD_DLG";

    /**
     * Plain field that is not kept in the arguments; every click path checks it for null.
     */
    private RewardDialogListener listener;

    /**
     * Clears the shared showing flag only when a dialog instance exists. With no dialog, the flag
     * in RaffleDialogManager is left untouched.
     */
    private void dismissSelf() {
        if (getDialog() != null) {
            dismissAllowingStateLoss();
            RaffleDialogManager.getInstance().setRaffleBlocked(false);
        }
    }

    public static RewardDownloadDialog newInstance() {

        return new RewardDownloadDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog);
        getShowsDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back and outside touches are both disabled, and the key listener below also consumes the
        // back key. The close button and dismissSelf are therefore the ways out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true marks the back key as handled for both its down and up events.
                // Any other key returns false and gets normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        ////////////////////////////////////////////////////////////////////////////////
        // 上报dialog显示
        Map<String, String> eventParams = new HashMap<>();
        // Logged in onCreateDialog, so the show event is recorded even when onViewCreated later
        // dismisses the dialog for missing data.
        BiLogManager.getInstance().saveEvent("12-7-1", "show", eventParams);
        ////////////////////////////////////////////////////////////////////////////////
        return dialog;
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.module_dialog_reward_download_book, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unlike the video and close buttons, the VIP button is not guarded by ClickThrottle, and
        // it does not dismiss the dialog.
        view.findViewById(R.id.v_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClickVipButton();
            }
        });
        TextView tv_button_desc = view.findViewById(R.id.tv_button_desc);
        TextView tv_reward_tip = view.findViewById(R.id.tv_reward_tip);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        AppBasicInfo basicInfo = AppInfoHolder.getInstance().getAppBasicInfo();
        // Without basic info, or without its offLineDownload block, there is nothing to show. The
        // dialog dismisses itself, and the buttons below stay unwired.
        if (null == basicInfo) {
            dismissSelf();
            return;
        }
        AppBasicInfo.OffLineDownloadBean offLineDownloadBean = basicInfo.offLineDownload;
        if (null == offLineDownloadBean) {
            dismissSelf();
            return;
        }
        // Each text is replaced only when non-empty; an empty or null value keeps the text from
        // the layout. The trailing space is added to the two button texts but not to the title.
        if (!TextUtils.isEmpty(offLineDownloadBean.WatchVideoBtnDesc))
            tv_reward_tip.setText(offLineDownloadBean.WatchVideoBtnDesc + " ");
        if (!TextUtils.isEmpty(offLineDownloadBean.VipBtnDesc))
            tv_button_desc.setText(offLineDownloadBean.VipBtnDesc + " ");
        if (!TextUtils.isEmpty(offLineDownloadBean.Title))
            tvTitle.setText(offLineDownloadBean.Title);
        tv_reward_tip.setOnClickListener(new View.OnClickListener() {//看视频
            @Override
            public void onClick(View v) {
                // When isFastClick returns true the tap is ignored and the listener is not called.
                if (ClickThrottle.isFastClick())
                    return;
                if (listener != null)
                    listener.onClickRewardButton();
            }
        });
        view.findViewById(R.id.v_close).setOnClickListener(v -> {
            if (ClickThrottle.isFastClick())
                return;
            // The listener hears onClose before the click event is logged and before dismissSelf,
            // so it runs while the dialog is still showing.
            if (listener != null)
                listener.onClose();
            ////////////////////////////////////////////////////////////////////////////////
            // 上报关闭点击
            Map<String, String> eventParams = new HashMap<>();
            BiLogManager.getInstance().saveEvent("12-7-2", "click", eventParams);
            ////////////////////////////////////////////////////////////////////////////////
            dismissSelf();
        });
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        // A non-null setting in night mode shows the mask; any other case hides it.
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            view.findViewById(R.id.main_mask).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.main_mask).setVisibility(View.GONE);
        }
    }

    public void setListener(@androidx.annotation.NonNull RewardDialogListener listener) {
        this.listener = listener;
    }


    public interface RewardDialogListener {

        void onClickRewardButton();

        void onClose();

        void onClickVipButton();
    }
}
