/*
 * Shows a non-cancelable prompt on the same layout as PrivacyAgreementDialog, replacing the title
 * and decline-button labels in code. Its two buttons dismiss the dialog and then report false or
 * true through PromptCallback.onResult, when a callback is present and ClickThrottle does not flag
 * a repeat. The two styled ranges in the message call clickUserAgreement and
 * clickPrivateAgreement. The styling uses fixed character offsets into the appended text.
 */
package com.evveza.adreader.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.util.ClickThrottle;

public class PrivacyPromptDialog extends Dialog {
    public PrivacyPromptDialog(Context context, PromptCallback callback) {
        super(context, R.style.dialog);
        setContentView(getLayoutId());
        setCanceledOnTouchOutside(false);

        ((TextView) findViewById(R.id.tv_title)).setText("\u63d0\u793a");
        TextView tv_user_agreement = findViewById(R.id.tv_user_agreement);
        tv_user_agreement.setOnClickListener(v -> {
        });

        ((TextView) findViewById(R.id.cancel)).setText("\u9000\u51fa");
        // Dismissal comes first, so a throttled repeat tap or a null callback still closes the
        // dialog, just without a result.
        findViewById(R.id.cancel).setOnClickListener(v -> {
            dismiss();
            if(callback == null){
                return;
            }
            if(ClickThrottle.isRepeatClick(v.getId())){
                return;
            }
            callback.onResult(false);
        });
        findViewById(R.id.ok).setOnClickListener(v -> {
            dismiss();
            if(callback == null){
                return;
            }
            if(ClickThrottle.isRepeatClick(v.getId())){
                return;
            }
            callback.onResult(true);
        });

        SpannableStringBuilder spannable = new SpannableStringBuilder();
        // The offsets set below are counted against this text, and any change to it requires
        // recomputing them.
        spannable.append("\u4ec5\u5728\u60a8\u9605\u8bfb\u5e76\u540c\u610f\u300a\u7528\u6237\u534f\u8bae\u300b\u548c\u300a\u9690\u79c1\u534f\u8bae\u300b\uff0c\u4e66\u866b\u624d\u80fd\u4e3a\u60a8\u63d0\u4f9b\u9605\u8bfb\u670d\u52a1\u3002");

        ClickableSpan userAgreementClick = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if(callback != null){
                    callback.clickUserAgreement();
                }
            }
        };
        ClickableSpan privateAgreementClick = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if(callback != null){
                    callback.clickPrivateAgreement();
                }
            }
        };
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#fffd454a"));
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#fffd454a"));
        UnderlineSpan userUnderlineSpan = new UnderlineSpan();
        UnderlineSpan privateUnderlineSpan = new UnderlineSpan();

        // End offsets are exclusive, so the links cover indices 9 to 12 and 16 to 19.
        spannable.setSpan(userAgreementClick, 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(privateAgreementClick, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Each colour span reaches one character past its link on both sides, for example 8 to 13
        // around the link at 9 to 12.
        spannable.setSpan(colorSpan, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(colorSpan2, 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.setSpan(userUnderlineSpan, 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(privateUnderlineSpan, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_user_agreement.setHighlightColor(Color.TRANSPARENT);
        tv_user_agreement.setText(spannable);
        // Required for the ClickableSpans above to receive touch events.
        tv_user_agreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void show(Context context, PromptCallback callback) {
        PrivacyPromptDialog dialog = new PrivacyPromptDialog(context, callback);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Same layout as PrivacyAgreementDialog, so every id looked up in the constructor must exist
     * there.
     */
    protected int getLayoutId() {
        return R.layout.dialog_privact_agremment;
    }

    public interface PromptCallback {
        void onResult(boolean agree);
        void clickUserAgreement();
        void clickPrivateAgreement();
    }
}
