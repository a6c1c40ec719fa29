/*
 * Shows a dialog that offers to unlock the reader's auto page turning with coins or with VIP.
 * newInstance packs the coin amount and the login flag into the fragment arguments, and
 * onViewCreated reads them back to label the exchange button and pick its action. The host must
 * call setListener after creating the dialog: without a listener the exchange button does nothing,
 * while the VIP and close buttons still dismiss it.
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
import com.evveza.adreader.view.dlg.queue.BaseDialogFragment;

/**
 * Offer to unlock auto page turning in the reader: exchange the given coins, or open VIP. A user
 * who must log in first is sent to the login by the exchange button. The listener closes the
 * dialog after a successful exchange (dismissDialog).
 */
public class UnlockAutoPageDlg extends BaseDialogFragment {
    private static final String KEY_COINS = "UAP_COINS";
    private static final String KEY_NEED_LOGIN = "UAP_NEED_LOGIN";

    public interface OnUnlockListener {
        void onClickBuyVip();

        void onClickCoinExc();

        void onLogin(String trace);
    }

    private OnUnlockListener listener;

    /**
     * Values go in the arguments bundle rather than in fields, so the framework hands them back if
     * it recreates the fragment; the listener is a plain field and does not come back that way.
     */
    public static UnlockAutoPageDlg newInstance(String coins, boolean needLogin) {
        Bundle args = new Bundle();
        args.putString(KEY_COINS, coins);
        args.putBoolean(KEY_NEED_LOGIN, needLogin);
        UnlockAutoPageDlg dialog = new UnlockAutoPageDlg();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(OnUnlockListener listener) {
        this.listener = listener;
    }

    public void dismissDialog() {
        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // A transparent window background lets the inflated layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_dialog_unlock_auto_page, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments fall back to "0"; coins "30" labels the button "使用30金币兑换", use 30
        // coins to exchange.
        String coins = args == null ? "0" : args.getString(KEY_COINS);
        boolean needLogin = args != null && args.getBoolean(KEY_NEED_LOGIN);
        ((TextView) view.findViewById(R.id.tv_coin_exchange)).setText("使用" + coins + "金币兑换");
        view.findViewById(R.id.tv_coin_exchange).setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            // Only the login path closes the dialog here, passing an empty trace; the coin path
            // leaves it open, so a failed exchange keeps the offer on screen.
            if (needLogin) {
                listener.onLogin("");
                dismiss();
            } else {
                listener.onClickCoinExc();
            }
        });
        view.findViewById(R.id.tv_buy_vip).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickBuyVip();
            }
            // Dismisses even when no listener is set, unlike the exchange button.
            dismiss();
        });
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
    }
}
