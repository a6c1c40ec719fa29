/*
 * Row holder whose only behavior is passing a tap on the whole row to the listener, with the bound
 * item and an empty string.
 */
package com.evveza.adreader.ui.main.rankList.viewholder;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.evveza.adreader.viewHolder.base.BaseViewHolder;

public class RankClickHolder extends BaseViewHolder {
    private View rootView;

    public RankClickHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View rootView, Activity activity) {
        super.instantiateUI(rootView, activity);
        this.rootView = rootView;
    }

    @Override
    public void renderView(Object item, ViewHolderListener listener) {
        super.renderView(item, listener);
        // Each render replaces the click handler, so a tap always uses the item and listener from
        // the latest binding.
        rootView.setOnClickListener(v ->
                listener.onClickListener(item, ""));
    }
}
