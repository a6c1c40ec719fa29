/*
 * Shows a plain title row whose text comes from the render object's searchText, with no tracking
 * info or click handling.
 */
package com.evveza.adreader.ui.main.bookclassify.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

/**
 * 分类标题项
 */
public class TitleViewHolder extends BaseViewHolder {
    /** 标题视图 */
    private TextView titleView;

    public TitleViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View rootView, Activity activity) {
        super.instantiateUI(rootView, activity);
        titleView = rootView.findViewById(R.id.classify_item_title);

    }

    @Override
    public void renderView(Object renderObj, ViewHolderListener listener) {
        super.renderView(renderObj, listener);
        ClassifyRenderObj obj = (ClassifyRenderObj) renderObj;

        if (obj == null) {
            return;
        }

        // searchText starts as an empty string in ClassifyRenderObj, so an object whose title was
        // never assigned shows empty text rather than receiving null.
        titleView.setText(obj.searchText);
    }
}
