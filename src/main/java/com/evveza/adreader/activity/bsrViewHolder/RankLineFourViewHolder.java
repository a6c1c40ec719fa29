/*
 * Renders one ranked book as a compact row with its name, a rank badge and a cover. instantiateUI
 * looks up the four views that renderView later fills. renderView reads the list stored in the
 * render object's dataMap under its key, shows only the first entry, records that book's id and
 * wires a row click that passes the book and a trace string to the listener.
 */
package com.evveza.adreader.activity.bsrViewHolder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreRankNativeListBean;
import com.evveza.adreader.view.RoundImageView;

import reader.app.common.ui.base.BaseViewHolder;
import reader.app.common.ui.bookstore.model.BookStoreRenderObject;

import java.util.List;

public class RankLineFourViewHolder extends BaseViewHolder {

    public View rowView;

    public RoundImageView iconView;

    public RoundImageView coverView;

    public TextView nameView;

    public RankLineFourViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View itemView, Activity activity) {
        super.instantiateUI(itemView, activity);

        rowView = itemView.findViewById(R.id.rankLineItemLayout);
        iconView = itemView.findViewById(R.id.bookIconView);
        coverView = itemView.findViewById(R.id.bookCoverView);
        nameView = itemView.findViewById(R.id.bookNameView);
    }

    @Override
    public void renderView(Object data, BaseViewHolder.ViewHolderListener listener) {
        super.renderView(data, listener);

        // Any data that is not a BookStoreRenderObject makes this cast throw ClassCastException.
        BookStoreRenderObject r = (BookStoreRenderObject) data;
        sid = r.sid;

        // When the key has no list, the method stops here and none of the row's views or its click
        // listener are updated.
        List<Object> result = r.dataMap.get(r.key);
        if (result != null) {
            String plusId = r.trace;
            // Only entry 0 is shown; an empty list throws IndexOutOfBoundsException here.
            BookStoreRankNativeListBean beanOne = (BookStoreRankNativeListBean) result.get(0);

            idList.add(beanOne.getId());

            nameView.setText(beanOne.getBookName());

            // The badge is made visible again first, because a reused holder may still be hidden
            // from an earlier book whose badge id was 0. Ids 1 to 6 each set a fixed drawable, and
            // any other id keeps the previous image.
            iconView.setVisibility(View.VISIBLE);
            if (beanOne.getIconId() == 0) {
                iconView.setVisibility(View.GONE);
            } else if (beanOne.getIconId() == 1) {
                iconView.setImageResource(2131165392);
            } else if (beanOne.getIconId() == 2) {
                iconView.setImageResource(2131165385);
            } else if (beanOne.getIconId() == 3) {
                iconView.setImageResource(2131165387);
            } else if (beanOne.getIconId() == 4) {
                iconView.setImageResource(2131165391);
            } else if (beanOne.getIconId() == 5) {
                iconView.setImageResource(2131165388);
            } else if (beanOne.getIconId() == 6) {
                iconView.setImageResource(2131165386);
            }

            Glide.with(activity).load(beanOne.getBookPic())
                    .placeholder(2131165455)
                    .thumbnail(0.1f)
                    .into(coverView);


            // The trace joins trace, key and book id with hyphens: trace "t1", key "rank" and id
            // 42 give "t1-rank-42".
            rowView.setOnClickListener(v -> {
                listener.onClickListener(beanOne, plusId + "-" + r.key + "-" + beanOne.getId());
            });
        }
    }
}
