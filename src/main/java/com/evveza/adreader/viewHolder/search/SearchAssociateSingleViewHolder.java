/*
 * Binds a search suggestion row for both the plain layout and the cover layout used by the
 * subclass. instantiateUI looks up the title, subtitle and cover views. renderView fills them from
 * the row's SuggestItem and sets a tap that carries a click trace. The subclass reuses both
 * methods unchanged, so the inflated layout alone decides which of the optional views exist.
 */
package com.evveza.adreader.viewHolder.search;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.ui.search.model.SuggestItem;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

/**
 * Suggestion row while typing: the suggested title. Layouts that also hold a cover and a
 * subtitle get them bound too. A tap hands the row to the listener, which opens the book.
 */
public class SearchAssociateSingleViewHolder extends BaseViewHolder {

    private TextView titleView;
    private TextView subTitleView;
    private ImageView coverView;

    public SearchAssociateSingleViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        titleView = view.findViewById(R.id.search_associate_title);
        // findViewById returns null when the layout lacks a view, which is why renderView checks
        // these two views before using them.
        subTitleView = view.findViewById(R.id.search_associate_sub_title);
        coverView = view.findViewById(R.id.search_associate_cover);
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        SearchRenderObject ro = (SearchRenderObject) viewRenderObject;
        SuggestItem item = ro.bookInfo;
        titleView.setText(item.title);
        if (subTitleView != null) subTitleView.setText(item.subTitle);
        if (coverView != null) {
            Glide.with(activity).load(item.bookPic).placeholder(R.drawable.default_cover).into(coverView);
        }
        // The trace joins the page trace, event "40-3-4" and the suggestion's id. The tapped item
        // itself travels inside the row object.
        rootView.setOnClickListener(v -> listener.onClickListener(ro,
                BiLogManager.getInstance().buildTrace(ro.trace, "40-3-4", "" + item.id)));
    }
}
