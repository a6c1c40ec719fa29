/*
 * Shows the bookstore's bottom tip image, with a background drawable chosen by the running app's
 * package name. renderView compares AppHelper.getPackageName() against three fixed package names
 * and sets the matching drawable; any other package leaves the image's background as the layout
 * defines it.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

public class BottomImgTipViewHolder extends BaseViewHolder {

    private ImageView bottomTipImg;

    public BottomImgTipViewHolder(@NonNull View itemView, Activity mActivity) {
        super(itemView, mActivity);
    }

    @Override
    public void instantiateUI(View view, Activity mActivity) {
        super.instantiateUI(view, mActivity);
        bottomTipImg = rootView.findViewById(R.id.book_store_item_bottom_img);
    }

    @Override
    public void renderView(Object _viewRenderObject, ViewHolderListener viewHolderListener) {
        super.renderView(_viewRenderObject, viewHolderListener);
        // equals is called on the result of getPackageName, so that result must not be null here.
        if (AppHelper.getPackageName().equals("com.evveza.adreader")) {
            bottomTipImg.setBackgroundResource(R.drawable.book_store_bottom_tips);
        } else if (AppHelper.getPackageName().equals("com.evveza.adreaderwp")) {
            bottomTipImg.setBackgroundResource(R.drawable.book_store_bottom_tips_wp);
        } else if (AppHelper.getPackageName().equals("com.evveza.jisu")) {
            bottomTipImg.setBackgroundResource(R.drawable.book_store_bottom_tips_jisu);
        }
    }
}
