package com.evveza.adreader.activity.bsrViewHolder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreHeaderOnlyText;

import reader.app.common.ui.base.BaseViewHolder;
import reader.app.common.ui.bookstore.model.BookStoreRenderObject;

import java.util.List;

/**
 * Row that shows only a title, taken from the first item stored under the render object's key.
 */
public class HeaderOnlyTitleViewHolder extends BaseViewHolder {

    public TextView titleView;

    public HeaderOnlyTitleViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View itemView, Activity activity) {
        super.instantiateUI(itemView, activity);

        titleView = itemView.findViewById(R.id.titleOnlyHeaderTextView);
    }

    @Override
    public void renderView(Object data, BaseViewHolder.ViewHolderListener listener) {
        super.renderView(data, listener);

        BookStoreRenderObject r = (BookStoreRenderObject) data;
        sid = r.sid;

        // A missing key renders nothing, so the title keeps whatever text the view already held.
        List<Object> result = r.dataMap.get(r.key);
        if (result != null) {
            // Only the first element is read; the list must be non-empty and its head a
            // BookStoreHeaderOnlyText.
            BookStoreHeaderOnlyText bean = (BookStoreHeaderOnlyText) result.get(0);

            titleView.setText(bean.getDisplayName());
        }
    }

}
