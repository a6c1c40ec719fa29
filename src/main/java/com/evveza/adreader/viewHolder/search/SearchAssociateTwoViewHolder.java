package com.evveza.adreader.viewHolder.search;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Suggestion row with a cover and a subtitle. It binds like SearchAssociateSingleViewHolder; its
 * layout holds the extra views.
 */
public class SearchAssociateTwoViewHolder extends SearchAssociateSingleViewHolder {

    public SearchAssociateTwoViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }
}
