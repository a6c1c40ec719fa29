/*
 * Binds one history word. instantiateUI caches the text view, and renderView shows the row's
 * stored word. A tap sends the row to the listener with a trace built from the page trace, event
 * "40-2-4" and the word's position in the history.
 */
package com.evveza.adreader.viewHolder.search;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

/**
 * One word of the search history. A tap hands the row to the listener, which searches the word
 * again.
 */
public class SearchHistoryViewHolder extends BaseViewHolder {

    private TextView nameView;

    public SearchHistoryViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        nameView = view.findViewById(R.id.search_history_name);
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        SearchRenderObject ro = (SearchRenderObject) viewRenderObject;
        nameView.setText(ro.searchName);
        // The trace records the word's position, not the word; the word itself travels inside the
        // row object.
        rootView.setOnClickListener(v -> listener.onClickListener(ro,
                BiLogManager.getInstance().buildTrace(ro.trace, "40-2-4", "" + ro.searchNameIndex)));
    }
}
