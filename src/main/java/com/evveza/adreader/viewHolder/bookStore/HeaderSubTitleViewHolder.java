package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Header of a tabbed rank block (view type 23): title and subtitle; the tab row below it
 * takes the place of "more".
 * It binds like HeaderOnlyTitleViewHolder; its layout decides which parts show.
 */
public class HeaderSubTitleViewHolder extends HeaderOnlyTitleViewHolder {

    public HeaderSubTitleViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }
}
