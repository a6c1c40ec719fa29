/*
 * Bottom sheet dialog that remembers its content view. Each time the dialog starts, it sets the
 * collapsed sheet's height to that view's measured height and pins the sheet's container to the
 * top, centred horizontally.
 */
package com.evveza.adreader.ui.read.quit;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class FixHeightBottomSheetDialog extends BottomSheetDialog {
    private View contentView;

    public FixHeightBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    private void adjustSheetHeight() {
        if (contentView == null) return;

        // The sheet container is the content view's parent, and it must carry CoordinatorLayout
        // params, or the cast below fails.
        View parent = (View) contentView.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);

        // 计算 contentView 的实际高度并设置
        contentView.measure(0, 0);
        // Measuring with 0 specs, which means unspecified, gives the view's natural height. That
        // height becomes the peek height, so the collapsed sheet shows all of the content.
        int height = contentView.getMeasuredHeight();
        behavior.setPeekHeight(height);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        parent.setLayoutParams(layoutParams);
    }

    @Override
    protected void onStart() {
        super.onStart();
        adjustSheetHeight();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.contentView = view;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        this.contentView = view;
    }
}
