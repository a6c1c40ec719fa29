package com.evveza.adreader.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.widget.RadioGroup;

import com.evveza.adreader.R;

/**
 * Game center: choose how to pay. Confirm hands the chosen pay type (1 Alipay, 2 WeChat) to the
 * listener; the listener dismisses the dialog.
 */
public class GCChoicePayDialog extends Dialog {
    public static final int PAY_TYPE_ALIPAY = 1;
    public static final int PAY_TYPE_WECHAT = 2;

    public interface PayChoiceListener {
        void onCancel(Dialog dialog);

        void onConfirm(Dialog dialog, int typeId);
    }

    public GCChoicePayDialog(Context context, PayChoiceListener listener) {
        super(context, R.style.dialog);
        setContentView(R.layout.gc_choice_pay_dlg);
        setCanceledOnTouchOutside(false);
        RadioGroup payGroup = findViewById(R.id.rg_pay_type);
        findViewById(R.id.cancel).setOnClickListener(v -> listener.onCancel(this));
        findViewById(R.id.ok).setOnClickListener(v -> listener.onConfirm(this,
                payGroup.getCheckedRadioButtonId() == R.id.rb_pay_wechat ? PAY_TYPE_WECHAT : PAY_TYPE_ALIPAY));
    }
}
