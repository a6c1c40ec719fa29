/*
 * Asks whether to jump to a saved reading position and shows the given progress text in bold and
 * colored inside the message. Both buttons dismiss first and then call the matching
 * JumpToProgressCallback method. dismiss is overridden so every close, including one made from
 * code, is reported to RaffleDialogManager. newInstance builds the dialog with back disabled but
 * leaves showing it to the caller.
 */
package com.evveza.adreader.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.util.RaffleDialogManager;

public class JumpToProgressDialog extends Dialog {
    private View maskView;

    public interface JumpToProgressCallback {
        void onJump();

        void onCancel();
    }

    public JumpToProgressDialog(Activity activity, String progress, JumpToProgressCallback callback) {
        super(activity, R.style.dialog);
        setContentView(getLayoutResId());

        setCanceledOnTouchOutside(false);
        maskView = findViewById(R.id.dialog_mask);
        updateMaskVisibility(activity);

        String text = "检测到您上次阅读进度为" + progress + "是否跳转到该进度？";
        SpannableString spanStr = new SpannableString(text);
        //高亮颜色
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.black333));
        // The fixed prefix before the progress is 11 characters and the suffix after it is 9, so
        // the span covers exactly the progress. For progress 第3章, the text is 23 characters and
        // the span runs from 11 to 14. Editing either phrase means updating these offsets.
        int start = 11;
        int end = text.length()-9;
        spanStr.setSpan(blueSpan,start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //粗体
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        spanStr.setSpan(styleSpan,start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView notice = findViewById(R.id.tv_notice);
        notice.setText(spanStr);


        // The callback runs after dismiss, so the raffle manager has already been told the dialog
        // is gone.
        findViewById(R.id.bt_cancel).setOnClickListener(v -> {
            dismiss();
            callback.onCancel();
        });

        findViewById(R.id.bt_jump).setOnClickListener(v -> {
            dismiss();
            callback.onJump();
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

    public static JumpToProgressDialog newInstance(Activity activity, String progress, JumpToProgressCallback callback) {
        JumpToProgressDialog dialog = new JumpToProgressDialog(activity, progress, callback);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Every close path runs through here, so RaffleDialogManager learns of each dismissal no
     * matter who triggers it.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        RaffleDialogManager.getInstance().onDialogDismissed(this);
    }

    /**
     * Called from the constructor; an override must return a layout holding dialog_mask,
     * tv_notice, bt_cancel and bt_jump.
     */
    protected int getLayoutResId() {
        return R.layout.jump_to_cloudy_progress_dlg;
    }
}
