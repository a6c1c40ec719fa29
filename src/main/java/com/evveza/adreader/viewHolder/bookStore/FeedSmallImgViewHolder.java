package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * One feed item with a small picture beside its name (style 2). It binds like the big-picture
 * row; only its layout differs.
 */
public class FeedSmallImgViewHolder extends FeedBigImgViewHolder {

    public FeedSmallImgViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }
}
