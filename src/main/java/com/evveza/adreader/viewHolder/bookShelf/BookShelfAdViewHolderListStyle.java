/*
 * Shows a bookshelf ad in list mode, following the grid holder's steps with different container
 * and close-button ids. Each render detaches the ad view from any old parent, places it in this
 * container, and sets the close button from showDislike. Close clicks go to removeAd, and each
 * render with an ad view asks BookShelfManager to load ads.
 */
package com.evveza.adreader.viewHolder.bookShelf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

/*** 书架的广告_列表模式ViewHolder*/

public class BookShelfAdViewHolderListStyle extends BaseViewHolder {
    private ViewGroup adContainer;
    private View removeAd;

    public BookShelfAdViewHolderListStyle(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        // Ids belong to the list-style layout, so this holder only fits that layout.
        this.adContainer = view.findViewById(R.id.ad_book_list_container_ll);
        this.removeAd = view.findViewById(R.id.book_shelf_list_style_close);
    }

    @Override
    public void renderView(Object viewRenderObject, boolean isInEditMode, boolean isSelected, ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        BookShelfRenderObject p = (BookShelfRenderObject) viewRenderObject;
        // A null adView skips all updates, leaving the previous content in place.
        if (p.adView != null) {
            if (p.adContent != null) {
                // showDislike equal to 1 hides the close button; other values show it.
                if (p.adContent.showDislike == 1) {
                    removeAd.setVisibility(View.GONE);
                } else {
                    removeAd.setVisibility(View.VISIBLE);
                }
            }
            adContainer.removeAllViews();
            // Removing the view from its old parent first avoids the exception addView raises for
            // a view that already has a parent.
            ViewGroup parent = (ViewGroup) p.adView.getParent();
            if (parent != null) {
                parent.removeView(p.adView);
            }
            adContainer.addView(p.adView);
            // Needs a BookShelfViewHolderListener; another listener type fails on the cast when
            // clicked.
            removeAd.setOnClickListener(v -> ((BookShelfViewHolderListener)listener).removeAd(p));
            BookShelfManager.getInstance().requestAdLoad(true);
        }
    }
}
