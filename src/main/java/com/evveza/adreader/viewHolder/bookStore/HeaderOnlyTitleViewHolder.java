package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreHeaderOnlyText;

import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

/**
 * Row that shows only a title, taken from the first item stored under the render object's key; where its
 * layout has them, the subtitle and a "more" entry that hands the header to the listener (the rank list).
 */
public class HeaderOnlyTitleViewHolder extends BaseViewHolder {

    public TextView titleView;
    public TextView subTitleView;
    public View moreView;

    public HeaderOnlyTitleViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View itemView, Activity activity) {
        super.instantiateUI(itemView, activity);

        titleView = itemView.findViewById(R.id.book_store_header_title);
        subTitleView = itemView.findViewById(R.id.book_store_header_sub_title);
        moreView = itemView.findViewById(R.id.book_store_header_more);
    }

    @Override
    public void renderView(Object data, BaseViewHolder.ViewHolderListener listener) {
        super.renderView(data, listener);

        BookStoreRenderObject r = (BookStoreRenderObject) data;

        // A missing key renders nothing, so the title keeps whatever text the view already held.
        List<Object> result = r.map.get(r.mapKey);
        if (result != null) {
            // Only the first element is read; the list must be non-empty and its head a
            // BookStoreHeaderOnlyText.
            BookStoreHeaderOnlyText bean = (BookStoreHeaderOnlyText) result.get(0);

            titleView.setText(bean.getDisplayName());
            if (subTitleView != null) {
                subTitleView.setText(bean.getSubTitle());
            }
            if (moreView != null) {
                moreView.setVisibility(bean.getIsMore() == 1 ? View.VISIBLE : View.GONE);
                moreView.setOnClickListener(v -> listener.onClickListener(bean, r.getSectionTrace()));
            }
        }
    }

}
