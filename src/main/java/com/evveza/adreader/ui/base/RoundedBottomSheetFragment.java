/*
 * Bottom-sheet dialog fragment with two helpers a subclass can call. One dismisses the dialog but
 * is skipped when the activity is gone or finishing. The other builds a window background from an
 * uncolored layer and a colored layer pushed down toward the bottom edge.
 */
package com.evveza.adreader.ui.base;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class RoundedBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * 仅在Activity存在且未结束时关闭Dialog
     */
    public void safeDismiss() {
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            // Allowing state loss avoids the exception that dismiss would throw once the
            // activity's state has been saved.
            super.dismissAllowingStateLoss();
        }
    }

    /**
     * 设置窗口背景：第二层为指定颜色的矩形，顶部内缩(屏幕高度 - 20)像素
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setDialogBackground(@NonNull Dialog dialog, int color) {

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            try {
                DisplayMetrics dm = new DisplayMetrics();
                dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
                GradientDrawable windowBackground = new GradientDrawable();
                GradientDrawable dialogBackground = new GradientDrawable();
                dialogBackground.setShape(GradientDrawable.RECTANGLE);
                dialogBackground.setColor(color);
                Drawable[] layers = new Drawable[]{windowBackground, dialogBackground};
                LayerDrawable layerDrawable = new LayerDrawable(layers);
                // On a display 1920 pixels high the inset is 1900, so the colored layer covers
                // only the bottom 20 pixels of the window bounds. Layer 0 has no color set and
                // paints nothing.
                layerDrawable.setLayerInsetTop(1, dm.heightPixels - 20);
                dialogWindow.setBackgroundDrawable(layerDrawable);

            } catch (Exception | NoSuchMethodError e) {
                e.printStackTrace();
            }
        }
    }
}
