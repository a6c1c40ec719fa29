/*
 * Shows a non-cancelable dialog with two buttons and a message in which two character ranges are
 * styled as tappable links. Each button dismisses the dialog, then reports false or true through
 * AgreementCallback.onResult, unless the callback is null or ClickThrottle flags a repeated click.
 * Each link calls its own callback method. The styling is placed by fixed character offsets, so it
 * depends on the exact text appended.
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

public class PrivacyAgreementDialog extends Dialog {
    public PrivacyAgreementDialog(Context context, AgreementCallback callback) {
        super(context, R.style.dialog);
        setContentView(getLayoutId());
        setCanceledOnTouchOutside(false);

        TextView tv_user_agreement = findViewById(R.id.tv_user_agreement);
        tv_user_agreement.setOnClickListener(v -> {
        });
        // The dialog closes before the null and repeat-click checks. A throttled or callback-less
        // tap therefore still dismisses it but reports nothing.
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

        // The span offsets below index into this exact text. Editing the text shifts the ranges,
        // and they must be recounted.
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append("\u6b22\u8fce\u4f7f\u7528\u4e66\u866b\uff01\u60a8\u9700\u8981\u9605\u8bfb\u5e76\u540c\u610f\u300a\u7528\u6237\u534f\u8bae\u300b\u548c\u300a\u9690\u79c1\u653f\u7b56\u300b\uff0c\u65b9\u53ef\u4f7f\u7528\u4e66\u866b\u63d0\u4f9b\u7684\u9605\u8bfb\u670d\u52a1\uff0c\u662f\u5426\u540c\u610f\uff1f");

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

        // End offsets are exclusive, so the first link covers indices 16 to 19 (four characters)
        // and the second covers 23 to 26.
        spannable.setSpan(userAgreementClick, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(privateAgreementClick, 23, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Each colour range is one character wider on each side than its link, for example 15 to
        // 20 against 16 to 19. The characters just around each link are tinted but not tappable.
        spannable.setSpan(colorSpan, 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(colorSpan2, 22, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.setSpan(userUnderlineSpan, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(privateUnderlineSpan, 23, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A transparent highlight hides the tint a tapped ClickableSpan would otherwise show.
        tv_user_agreement.setHighlightColor(Color.TRANSPARENT);
        tv_user_agreement.setText(spannable);
        // LinkMovementMethod routes touches to the ClickableSpans. Without it the links draw but
        // never fire.
        tv_user_agreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Non-cancelable, so the user must press one of the two buttons to close it.
     */
    public static void show(Context context, AgreementCallback callback) {
        PrivacyAgreementDialog dialog = new PrivacyAgreementDialog(context, callback);
        dialog.setCancelable(false);
        dialog.show();
    }

    protected int getLayoutId() {
        return R.layout.dialog_privact_agremment;
    }

    public interface AgreementCallback {
        void onResult(boolean agree);
        void clickUserAgreement();
        void clickPrivateAgreement();
    }
}
