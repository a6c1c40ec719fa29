/*
 * Two-button confirmation shown as a DialogFragment. The confirm button runs the optional
 * CancelWithDrawCallback.onCancel, logs a click and closes, while the other button only logs and
 * closes. Both go through dismissDialog, which also releases the raffle block in
 * RaffleDialogManager; back and outside touches never close the dialog. A BI show event is logged
 * when the Dialog is built, and a night overlay is toggled from the stored read setting.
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
import androidx.fragment.app.DialogFragment;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.util.RaffleDialogManager;

import java.util.HashMap;

public class CancelWithDrawDialog extends DialogFragment {
    public static String cancelDrawTag = "TAG_CANCEL_DRAW_DLG";

    /**
     * Plain field that is not restored after the system recreates the fragment, so confirm then
     * only logs and closes until setListener is called again.
     */
    private CancelWithDrawCallback listener;

    public interface CancelWithDrawCallback {
        void onCancel();
    }

    public static CancelWithDrawDialog newInstance() {
        return new CancelWithDrawDialog();
    }

    /**
     * Does nothing when no Dialog exists. In that case the raffle block is not lifted either, so
     * it is released only by a real close.
     */
    private void dismissDialog() {
        if(getDialog() != null) {
            getDialog().dismiss();
            RaffleDialogManager.getInstance().setRaffleBlocked(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate so the theme is in place before onCreateDialog creates the window.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if(dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false); //点击返回按钮是否消失，默认true消失
        dialog.setCanceledOnTouchOutside(false); //点击外部是否消失，默认true消失
        // Swallowing the back key is what keeps the dialog up; returning false for other keys
        // leaves them to the default handling.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {

            if(keyCode == KeyEvent.KEYCODE_BACK) {
                // 不消失
                return true;
            }

            return false;
        });

        //----------------report BI----------------
        BiLogManager.getInstance().saveEvent("35-2-1", "show", new HashMap<>());
        //-----------------------------------------

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_dialog_cancel_with_draw, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        DisplayMetrics dm = new DisplayMetrics();
        if(getActivity() != null) getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order on confirm: the listener runs, the click is logged, then the dialog closes and the
        // raffle block is released.
        view.findViewById(R.id.cancel_with_draw_sure).setOnClickListener(v -> {
            if(listener != null)
                listener.onCancel();
            
            BiLogManager.getInstance().saveEvent("35-2-2", "click", new HashMap<>());
            dismissDialog();
        });

        view.findViewById(R.id.cancel_with_draw_cancel).setOnClickListener(v -> {
            BiLogManager.getInstance().saveEvent("35-2-3", "click", new HashMap<>());
            dismissDialog();
        });

        // A missing read setting counts as day mode, which hides the overlay.
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            view.findViewById(R.id.cancel_with_draw_mask).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.cancel_with_draw_mask).setVisibility(View.GONE);
        }
    }

    public void setListener(@NonNull CancelWithDrawCallback listener) {
        this.listener = listener;
    }
}
