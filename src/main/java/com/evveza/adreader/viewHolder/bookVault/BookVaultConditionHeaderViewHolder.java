package com.evveza.adreader.viewHolder.bookVault;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

/**
 * First row of the filter result list. The filter strips float above the list in the page's
 * header, so this row only keeps their room free: it takes the header's height once the header is
 * laid out.
 */
public class BookVaultConditionHeaderViewHolder extends BaseViewHolder {

    public BookVaultConditionHeaderViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        View header = activity.findViewById(R.id.filtration_header_contain);
        if (header == null) return;
        header.post(() -> {
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            if (params != null && params.height != header.getHeight()) {
                params.height = header.getHeight();
                rootView.setLayoutParams(params);
            }
        });
    }
}
