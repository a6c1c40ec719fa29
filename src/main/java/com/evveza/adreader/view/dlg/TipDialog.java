package com.evveza.adreader.view.dlg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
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

/**
 * Shows a tip with cancel, confirm and close controls as a BaseDialogFragment. newInstance puts
 * the text and rotation into the arguments, and onViewCreated binds them. The first 《…》 span in
 * the tip is bolded and colored. The optional listener hears onViewCreate after binding, then one
 * of onCancel, onConfirm or onClose just before the dialog dismisses itself.
 */
public class TipDialog extends BaseDialogFragment {

    /**
     * Held only in this field and not in the arguments, so a fragment rebuilt from its Bundle has
     * no listener, and every button then just dismisses.
     */
    private TipDialogListener listener;

    public static TipDialog newInstance(String tip, String cancelValue, String confirmValue, int rotate) {
        Bundle args = new Bundle();
        args.putString("DIALOG_TIP", tip);
        args.putString("DIALOG_CANCEL_VALUE", cancelValue);
        args.putString("DIALOG_CONFIRM_VALUE", confirmValue);
        args.putInt("DIALOG_ROTATE", rotate);

        TipDialog appTipDlgManager = new TipDialog();
        appTipDlgManager.setArguments(args);
        return appTipDlgManager;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A transparent window background lets only the layout draw; the back key and outside
        // touches both cancel.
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
        return inflater.inflate(R.layout.module_dialog_app_tip_new, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        String tip = "";
        String cancel = "";
        String confirm = "";
        // Used only when no arguments Bundle exists, since newInstance writes every key.
        int rotate = 0;
        // 获取传来的数据
        if (bundle != null) {
            tip = bundle.getString("DIALOG_TIP");
            cancel = bundle.getString("DIALOG_CANCEL_VALUE");
            confirm = bundle.getString("DIALOG_CONFIRM_VALUE");
            rotate = bundle.getInt("DIALOG_ROTATE");
        }
        // The value is in degrees and applied only when above zero.
        if (rotate > 0) {
            View image = view.findViewById(R.id.module_dialog_app_tip);
            image.setRotation(rotate);
        }
        SpannableString sp = new SpannableString(tip);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
        // 仅在提示中含有书名号时加粗标出
        int start = tip.indexOf("《");
        int end = tip.indexOf("》") + 1;
        if (start >= 0 && end > start) {
            sp.setSpan(styleSpan, start, end, 0);
            sp.setSpan(colorSpan, start, end, 0);
        }
        ((TextView) view.findViewById(R.id.module_dialog_app_tip_notice)).setText(sp);
        TextView cancelView = (TextView) view.findViewById(R.id.module_dialog_app_tip_cancel);
        // A null or empty label keeps the layout's default text; the confirm button follows the
        // same rule.
        if (!TextUtils.isEmpty(cancel)) {
            cancelView.setText(cancel);
        }
        TextView confirmView = (TextView) view.findViewById(R.id.module_dialog_app_tip_sure);
        if (!TextUtils.isEmpty(confirm)) confirmView.setText(confirm);
        // Called after the text is set and before the click handlers exist.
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
        // The close icon has its own callback, separate from cancel, although all three controls
        // dismiss.
        view.findViewById(R.id.iv_close).setOnClickListener(view1 -> {
            if (null != listener) listener.onClose();
            dismiss();
        });

        // A null read setting is treated as day mode and hides the mask.
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            view.findViewById(R.id.module_dialog_app_tip_mask).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.module_dialog_app_tip_mask).setVisibility(View.GONE);
        }
    }

    public void setListener(@NonNull TipDialogListener listener) {
        this.listener = listener;
    }

    public interface TipDialogListener {
        void onViewCreate();

        void onCancel();

        void onConfirm();

        void onClose();
    }
}
