/*
 * Shows one recommended item as a tappable image loaded with Glide, plus a close button. Tapping
 * the image dismisses the dialog and then passes the item to RecommendClickListener. show() skips
 * dead activities and shows the dialog only when RaffleDialogManager allows, and every dismissal
 * informs that manager.
 */
package com.evveza.adreader.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.shelf.BookShelfRecommend;
import com.evveza.adreader.util.RaffleDialogManager;

public class RecommendBookDialog extends Dialog {

    public RecommendBookDialog(Context context, BookShelfRecommend._$6Bean.ListBeanXXXX item, RecommendClickListener listener) {
        super(context, R.style.dialog);
        setContentView(getLayoutId());
        setCanceledOnTouchOutside(true);

        // 暗黑模式
        try {
            // If reading the night setting throws, the exception is printed and both masks keep
            // their layout visibility.
            ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
            if (null != readSettingInfo && readSettingInfo.isNight()) {
                findViewById(R.id.dialog_mask).setVisibility(View.VISIBLE);
                findViewById(R.id.dialog_top_mask).setVisibility(View.VISIBLE);
                // Night mode also dims the close icon to half opacity; day mode leaves its alpha
                // as the layout sets it.
                findViewById(R.id.iv_close_dialog).setAlpha(0.5f);
            } else {
                findViewById(R.id.dialog_mask).setVisibility(View.GONE);
                findViewById(R.id.dialog_top_mask).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These two sections of the layout are always hidden here, leaving only the image and the
        // close button.
        findViewById(R.id.ll_main).setVisibility(View.GONE);
        findViewById(R.id.rl_title).setVisibility(View.GONE);


        ImageView iv = (ImageView) this.findViewById(R.id.iv_active);
        // Glide loads the icon URL asynchronously, so the dialog can appear before the image fills
        // in.
        Glide.with(context).load(item.getIconUrl()).into(iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal runs before the callback, so RaffleDialogManager is told the dialog
                // closed before the listener handles the item.
                RecommendBookDialog.this.dismiss();
                if (listener != null) {
                    listener.onRecommendClick(item);
                }
            }
        });
        this.findViewById(R.id.iv_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected int getLayoutId() {
        return R.layout.recommend_book_dlg;
    }

    /**
     * 该 Activity 是否无效
     *
     * @param activity 指定 Activity
     * @return true:无效
     */
    private static boolean isActivityInvalid(Activity activity) {

        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * 弹出Dialog，如果 Activity 非法则不弹出
     *
     * @param activity         Activity
     * @param item             定制数据
     * @param onClickListener  点击事件回调
     * @return Dialog
     */
    public static RecommendBookDialog show(Activity activity, BookShelfRecommend._$6Bean.ListBeanXXXX item,
                                           RecommendClickListener onClickListener) {

        // Returns null for a null, finishing or destroyed activity, so callers must handle null.
        if (isActivityInvalid(activity)) {
            return null;
        }

        RecommendBookDialog dialog = new RecommendBookDialog(activity, item, onClickListener);
        dialog.setCancelable(true);

        // A refused dialog is still constructed and returned, but never shown.
        if (RaffleDialogManager.getInstance().tryShowDialog(dialog, activity)) {
            dialog.show();
        }

        return dialog;
    }

    @Override
    public void dismiss() {
        // Close, image tap, back and outside touch all end here, so RaffleDialogManager hears of
        // every dismissal.
        super.dismiss();
        RaffleDialogManager.getInstance().onDialogDismissed(this);
    }

    public interface RecommendClickListener {
        void onRecommendClick(BookShelfRecommend._$6Bean.ListBeanXXXX item);
    }
}
