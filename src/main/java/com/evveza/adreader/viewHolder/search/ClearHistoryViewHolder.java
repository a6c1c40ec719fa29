package com.evveza.adreader.viewHolder.search;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

/**
 * "Clear history" row at the end of the search history. A tap hands the row to the listener,
 * which clears the stored words.
 */
public class ClearHistoryViewHolder extends BaseViewHolder {

    private View clearView;

    public ClearHistoryViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        clearView = view.findViewById(R.id.search_history_clear);
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        SearchRenderObject ro = (SearchRenderObject) viewRenderObject;
        clearView.setOnClickListener(v -> listener.onClickListener(ro,
                BiLogManager.getInstance().buildTrace(ro.trace, "40-2-5", "0")));
    }
}
