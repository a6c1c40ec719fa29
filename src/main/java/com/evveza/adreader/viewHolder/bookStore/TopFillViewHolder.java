package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.evveza.adreader.viewHolder.base.BaseViewHolder;

/**
 * Spacer row at the top of a store list (view type 25 in the store, 4 on the feed page). It shows
 * nothing; the base class keeps its render object for the exposure scan.
 */
public class TopFillViewHolder extends BaseViewHolder {

    public TopFillViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }
}
