/*
 * Places a ready-made ad view from a BookStoreRenderObject into this holder's three-image
 * container. renderView empties the container, detaches the ad view from any earlier parent and
 * adds it. If the ad's close image is visible it logs a show event, and it wires that image to log
 * a click and call the listener with a null item. When the render object has no adView, the
 * container keeps whatever it held before.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.HashMap;

public class FeedAdThreeImgViewHolder extends BaseViewHolder {

    private ViewGroup mAdContainer;

    public FeedAdThreeImgViewHolder(@NonNull View itemView, Activity mActivity) {
        super(itemView, mActivity);
    }

    @Override
    public void instantiateUI(View view, Activity mActivity) {
        super.instantiateUI(view, mActivity);
        mAdContainer = view.findViewById(R.id.book_store_feed_ad_three_img_group);
    }

    @Override
    public void renderView(Object _viewRenderObject, ViewHolderListener viewHolderListener) {
        super.renderView(_viewRenderObject, viewHolderListener);
        BookStoreRenderObject bookStoreRenderObject = (BookStoreRenderObject)_viewRenderObject;
        if(bookStoreRenderObject.adView != null){
            mAdContainer.removeAllViews();
            ViewGroup mParent = (ViewGroup)bookStoreRenderObject.adView.getParent();
            // Android refuses to add a view that already has a parent, so the ad view is removed
            // from wherever it was attached before being added here.
            if (mParent != null){
                mParent.removeView(bookStoreRenderObject.adView);
            }
            mAdContainer.addView(bookStoreRenderObject.adView);

            ImageView close = bookStoreRenderObject.adView.findViewById(R.id.module_book_store_ad_bgxq);
            if (close.getVisibility() == View.VISIBLE) {
                BiLogManager.getInstance().saveEvent("33-9-2", "show", new HashMap<String, String>());
            }
            close.setOnClickListener(v -> {
                BiLogManager.getInstance().saveEvent("33-9-2", "click", new HashMap<String, String>());
                viewHolderListener.onClickListener(null, "");
            });
        }
    }
}
