/*
 * Shows a tip with cancel and confirm buttons as a BaseDialogFragment. newInstance writes the text
 * and rotation into the arguments Bundle, and onViewCreated reads them back and binds them to the
 * views. The optional listener hears onViewCreate once the text is bound, then onCancel or
 * onConfirm just before the dialog dismisses itself. The night-reading setting decides whether a
 * dim mask covers the content.
 */
package com.evveza.adreader.view.dlg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.view.dlg.queue.BaseDialogFragment;

public class SimpleTipDialog extends BaseDialogFragment {

    /**
     * Kept only in this field and not in the arguments, so a fragment rebuilt from its Bundle has
     * no listener, and its buttons then only dismiss.
     */
    private SimpleTipDialogListener listener;

    public static SimpleTipDialog newInstance(String tip, String cancelValue, String confirmValue, int rotate) {
        Bundle args = new Bundle();
        args.putString("DIALOG_TIP", tip);
        args.putString("DIALOG_CANCEL_VALUE", cancelValue);
        args.putString("DIALOG_CONFIRM_VALUE", confirmValue);
        args.putInt("DIALOG_ROTATE", rotate);

        SimpleTipDialog appTipDlgManager = new SimpleTipDialog();
        appTipDlgManager.setArguments(args);
        return appTipDlgManager;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The window background is made transparent so only the inflated layout draws. Both the
        // back key and outside touches cancel the dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (null != dialog.getWindow()) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_dialog_app_tip, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        String tip = "";
        String cancel = "";
        String confirm = "";
        // These defaults apply only when there is no arguments Bundle, because newInstance always
        // writes all four keys.
        int rotate = 0;
        // 获取传来的数据
        if (bundle != null) {
            tip = bundle.getString("DIALOG_TIP");
            cancel = bundle.getString("DIALOG_CANCEL_VALUE");
            confirm = bundle.getString("DIALOG_CONFIRM_VALUE");
            rotate = bundle.getInt("DIALOG_ROTATE");
        }
        // The rotation is in degrees and is applied only when positive; 0 or a negative value
        // leaves the view unrotated.
        if (rotate > 0) {
            View image = view.findViewById(R.id.module_dialog_app_tip);
            image.setRotation(rotate);
        }
        ((TextView) view.findViewById(R.id.module_dialog_app_tip_notice)).setText(tip);
        TextView cancelView = (TextView) view.findViewById(R.id.module_dialog_app_tip_cancel);
        // A null or empty label keeps the layout's default button text; the confirm label below
        // follows the same rule.
        if (!TextUtils.isEmpty(cancel)) cancelView.setText(cancel);
        TextView confirmView = (TextView) view.findViewById(R.id.module_dialog_app_tip_sure);
        if (!TextUtils.isEmpty(confirm)) confirmView.setText(confirm);
        // Fires after the tip text is set but before the click handlers are attached.
        if (null != listener) {
            listener.onViewCreate();
        }
        cancelView.setOnClickListener(view1 -> {
            if (null != listener) listener.onCancel();
            dismiss();
        });
        confirmView.setOnClickListener(view1 -> {
            if (null != listener) listener.onConfirm();
            dismiss();
        });

        // Night mode is read from AppPrefs each time the view is built, and a null setting counts
        // as day.
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            view.findViewById(R.id.module_dialog_app_tip_mask).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.module_dialog_app_tip_mask).setVisibility(View.GONE);
        }
    }

    public void setListener(@NonNull SimpleTipDialogListener listener) {
        this.listener = listener;
    }

    public interface SimpleTipDialogListener {
        void onViewCreate();

        void onCancel();

        void onConfirm();
    }
}
