package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreHeaderOnlyText;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

/**
 * Header row of a store section, bound from the BookStoreHeaderOnlyText stored under mapKey. The
 * title is always shown. A subtitle and a "more" entry are bound when the layout has them: the
 * subtitle only when it is not empty, "more" only when isMore is 1, and a tap on it hands the
 * header to the listener, which opens the rank list.
 */
public class HeaderOnlyTitleViewHolder extends BaseViewHolder {

    private TextView titleView;
    private TextView subTitleView;
    private View moreView;

    public HeaderOnlyTitleViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        titleView = view.findViewById(R.id.book_store_header_title);
        subTitleView = view.findViewById(R.id.book_store_header_sub_title);
        moreView = view.findViewById(R.id.book_store_header_more);
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        BookStoreRenderObject renderObject = (BookStoreRenderObject) viewRenderObject;
        List<Object> list = renderObject.map.get(renderObject.mapKey);
        if (list == null || list.isEmpty()) return;
        BookStoreHeaderOnlyText header = (BookStoreHeaderOnlyText) list.get(0);
        titleView.setText(header.getDisplayName());
        if (subTitleView != null) {
            subTitleView.setText(header.getSubTitle());
            subTitleView.setVisibility(TextUtils.isEmpty(header.getSubTitle()) ? View.GONE : View.VISIBLE);
        }
        if (moreView != null) {
            moreView.setVisibility(header.getIsMore() == 1 ? View.VISIBLE : View.GONE);
            moreView.setOnClickListener(v -> listener.onClickListener(header,
                    BiLogManager.getInstance().buildTrace(renderObject.getSectionTrace(), "33-6-2", "" + header.getId())));
        }
    }
}
