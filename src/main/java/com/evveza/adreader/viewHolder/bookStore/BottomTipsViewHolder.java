/*
 * Shows a fixed footer line at the end of a paged book store list. The render object is passed to
 * the base class but not read here, so every bind shows the same text.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

/**
 * Text footer at the end of a paged list, telling that no more items follow.
 */
public class BottomTipsViewHolder extends BaseViewHolder {

    private TextView tipsView;

    public BottomTipsViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        tipsView = view.findViewById(R.id.book_store_item_tips);
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        // The text comes from a string resource, so it follows the device language and needs no
        // data from the row.
        tipsView.setText(R.string.item_no_load_text);
    }
}
