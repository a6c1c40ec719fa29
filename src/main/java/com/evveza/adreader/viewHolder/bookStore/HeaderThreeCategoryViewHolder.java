package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Tab row of a block with three ranks. It binds like HeaderFourCategoryViewHolder; only its layout
 * differs.
 */
public class HeaderThreeCategoryViewHolder extends HeaderFourCategoryViewHolder {

    public HeaderThreeCategoryViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }
}
