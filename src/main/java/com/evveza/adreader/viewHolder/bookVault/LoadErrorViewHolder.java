package com.evveza.adreader.viewHolder.bookVault;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

/**
 * Footer shown when loading the next page failed. A tap hands the click to the list's listener,
 * which loads the page again.
 */
public class LoadErrorViewHolder extends BaseViewHolder {

    private TextView errorView;

    public LoadErrorViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        errorView = view.findViewById(R.id.book_store_item_load_error);
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        errorView.setText(R.string.item_load_error_text);
        rootView.setOnClickListener(v -> listener.onClickListener(viewRenderObject, ""));
    }
}
