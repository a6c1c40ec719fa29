package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.evveza.adreader.viewHolder.base.BaseViewHolder;

/**
 * Spacer row that closes each store block (view type 26 in the store, 5 on the feed page). It shows
 * nothing; the base class keeps its render object for the exposure scan.
 */
public class BlockFillViewHolder extends BaseViewHolder {

    public BlockFillViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }
}
