/*
 * List-style version of the add-more entry. It registers its own fixed tracking code on a
 * constraint-layout root and passes clicks to onClickListener with the bookShelfItem and the
 * layout's click data.
 */
package com.evveza.adreader.viewHolder.bookShelf;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.evveza.adreader.view.YYConstraintLayout;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.HashMap;

public class AddMoreViewHolderListStyle extends BaseViewHolder {

    public AddMoreViewHolderListStyle(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
    }

    @Override
    public void renderView(Object viewRenderObject, boolean isInEditMode, boolean isSelected, ViewHolderListener listener) {
        // Records the render object in the base holder first.
        super.renderView(viewRenderObject, listener);

        ((YYConstraintLayout)rootView).setTrackInfoAndShow("20-17-9",0, "20" , new HashMap<>());
        // Throws ClassCastException unless given a BookShelfRenderObject.
        BookShelfRenderObject p = (BookShelfRenderObject) viewRenderObject;
        //click
        ((YYConstraintLayout)rootView).setOnClickListener((view, clickData) -> listener.onClickListener(p.bookShelfItem,clickData));
    }

}
