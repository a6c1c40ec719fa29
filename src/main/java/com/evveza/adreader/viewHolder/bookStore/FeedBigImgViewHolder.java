/*
 * Binds one feed item, the first object stored under the row's current mapKey, showing its name
 * and picture. It sets a row click that reports the item with its trace, block id and module id,
 * and FeedSmallImgViewHolder reuses it unchanged.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreFeedBean;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

/**
 * One feed item with a large picture (style 1). A click passes the item, its trace and the two
 * extras the feed click report needs: the block id, then the feed module id.
 */
public class FeedBigImgViewHolder extends BaseViewHolder {

    /**
     * Protected so subclasses bind the same views from their own layouts, which must use the same
     * view ids.
     */
    protected ImageView imageView;
    protected TextView nameView;

    public FeedBigImgViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        imageView = view.findViewById(R.id.book_store_feed_img);
        nameView = view.findViewById(R.id.book_store_feed_name);
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        BookStoreRenderObject renderObject = (BookStoreRenderObject) viewRenderObject;
        List<Object> list = renderObject.map.get(renderObject.mapKey);
        // With no list or no items nothing is bound. Only the first item is used, so any later
        // items are ignored.
        if (list == null || list.isEmpty()) return;
        BookStoreFeedBean.ListBean bean = (BookStoreFeedBean.ListBean) list.get(0);
        nameView.setText(bean.getBookName());
        // thumbnail(0.1f) first shows a tenth-size load of the picture, and the default cover
        // stands in until it arrives.
        Glide.with(activity).load(bean.getImageUrl()).placeholder(R.drawable.default_cover)
                .thumbnail(0.1f).into(imageView);
        rootView.setOnClickListener(v -> listener.onClickListener(bean,
                BiLogManager.getInstance().buildTrace(renderObject.getBookTrace(), "33-9-2", "" + bean.getId()),
                "" + renderObject.feedBlockId, "" + renderObject.feedModuleId));
    }
}
