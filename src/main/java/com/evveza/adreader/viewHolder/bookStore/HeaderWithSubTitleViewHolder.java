package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Header of a single-rank block (view type 2): title, subtitle and the "more" entry.
 * It binds like HeaderOnlyTitleViewHolder; its layout decides which parts show.
 */
public class HeaderWithSubTitleViewHolder extends HeaderOnlyTitleViewHolder {

    public HeaderWithSubTitleViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }
}
