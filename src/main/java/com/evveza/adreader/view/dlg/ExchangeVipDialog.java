/*
 * Asks whether to spend a number of gold coins for a number of ad-free days; newInstance passes
 * those numbers and a read flag in as fragment arguments. onViewCreated reads them back and fills
 * the notice text. It also wires a cancel button that only closes and a confirm button that calls
 * the optional ExchangeVipCallback before closing. The read flag picks which of two BI event
 * groups the show, confirm and cancel events go to. Unlike the other dialogs here, it closes on
 * back and on an outside touch.
 */
package com.evveza.adreader.view.dlg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.view.dlg.queue.BaseDialogFragment;

import java.util.HashMap;

public class ExchangeVipDialog extends BaseDialogFragment {
    /**
     * Argument keys shared by newInstance and onViewCreated; if one side changes without the
     * other, the value reads back as its default.
     */
    public static String boolReadKey = "EXD_BOOL_READ";
    public static String goldCountKey = "EXD_GOLD_COUNT";
    public static String dayTimeKey = "EXD_DAY_TIME";

    private ExchangeVipCallback listener;
    /**
     * Copied from the arguments in onViewCreated and read later by both click handlers; it stays
     * false when no arguments were set.
     */
    private boolean read = false;

    public interface ExchangeVipCallback {
        void onConfirm();
    }

    /**
     * The values go into a Bundle rather than fields, so they survive the system recreating the
     * fragment.
     */
    public static ExchangeVipDialog newInstance(boolean isRead, int goldCount, int dayTime) {
        Bundle args = new Bundle();
        args.putBoolean(boolReadKey, isRead);
        args.putInt(goldCountKey, goldCount);
        args.putInt(dayTimeKey, dayTime);

        ExchangeVipDialog dialog = new ExchangeVipDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if(dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside touches are allowed to close this dialog; neither path logs a BI event.
        dialog.setCancelable(true); //点击返回按钮是否消失，默认true消失
        dialog.setCanceledOnTouchOutside(true); //点击外部是否消失，默认true消失
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_dialog_exchange_vip, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Used when arguments are missing; the notice then reads 0 coins for 0 days, and the
        // non-read events are logged.
        int goldCount = 0;
        int dayTime = 0;
        Bundle args = getArguments();
        if(args != null) {
            read = args.getBoolean(boolReadKey);
            goldCount = args.getInt(goldCountKey);
            dayTime = args.getInt(dayTimeKey);
        }

        //----------------report BI----------------
        if(read) {
            BiLogManager.getInstance().saveEvent("12-18-1", "show", new HashMap<>());

        } else {
            BiLogManager.getInstance().saveEvent("36-4-1", "show", new HashMap<>());
        }
        //-----------------------------------------

        TextView textView = view.findViewById(R.id.module_dialog_exchange_notice);
        // For example, goldCount 500 and dayTime 7 give 使用500金币兑换7天免广告，是否兑换？.
        textView.setText("使用" + goldCount + "金币兑换" + dayTime + "天免广告，是否兑换？");

        view.findViewById(R.id.module_dialog_exchange_cancel).setOnClickListener(v -> {
            //----------------report BI----------------
            if(read) {
                BiLogManager.getInstance().saveEvent("12-18-3", "click", new HashMap<>());
            } else {
                BiLogManager.getInstance().saveEvent("36-4-3", "click", new HashMap<>());
            }
            //-----------------------------------------
            dismiss();
        });

        // Confirm calls the listener, then logs, then dismisses; with no listener it still logs
        // and closes.
        view.findViewById(R.id.module_dialog_exchange_sure).setOnClickListener(v -> {
            {
                if(listener != null)listener.onConfirm();

                //----------------report BI----------------
                if(read) {
                    BiLogManager.getInstance().saveEvent("12-18-2", "click", new HashMap<>());
                } else {
                    BiLogManager.getInstance().saveEvent("36-4-2", "click", new HashMap<>());
                }
                //-----------------------------------------
                dismiss();
            }
        });

        // Night mode shows the overlay view; a missing setting hides it.
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            view.findViewById(R.id.module_dialog_exchange_mask).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.module_dialog_exchange_mask).setVisibility(View.GONE);
        }
    }

    public void setListener(@NonNull ExchangeVipCallback listener) {
        this.listener = listener;
    }
}
