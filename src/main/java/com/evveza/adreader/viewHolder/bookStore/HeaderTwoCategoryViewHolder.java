package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Tab row of a block with two ranks. It binds like HeaderFourCategoryViewHolder; only its layout
 * differs.
 */
public class HeaderTwoCategoryViewHolder extends HeaderFourCategoryViewHolder {

    public HeaderTwoCategoryViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }
}
