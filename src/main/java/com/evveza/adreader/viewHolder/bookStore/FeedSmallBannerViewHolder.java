package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;

/**
 * A feed module of type 1 whose first item has style 2: the carousel of FeedBigBannerViewHolder
 * with small-picture pages.
 */
public class FeedSmallBannerViewHolder extends FeedBigBannerViewHolder {

    public FeedSmallBannerViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    protected int pageLayout() {
        return R.layout.fragment_book_store_feed_small_img;
    }
}
