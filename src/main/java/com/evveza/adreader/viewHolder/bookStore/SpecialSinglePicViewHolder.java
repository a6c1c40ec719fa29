/*
 * Shows the first special item under mapKey as one picture and records its id as the only entry in
 * idList. A tap on the picture reports the item with a trace built from the row's book trace and
 * the item id.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreSpecial;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

/**
 * One special shown as a full-width picture, taken from the first item under mapKey. A tap hands
 * the item to the listener, which opens its jump URL.
 */
public class SpecialSinglePicViewHolder extends BaseViewHolder {

    private ImageView picView;

    public SpecialSinglePicViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        picView = view.findViewById(R.id.special_single_pic);
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        BookStoreRenderObject renderObject = (BookStoreRenderObject) viewRenderObject;
        List<Object> list = renderObject.map.get(renderObject.mapKey);
        // A missing or empty list leaves the row unbound, and items after the first are ignored.
        if (list == null || list.isEmpty()) return;
        BookStoreSpecial.ListBean bean = (BookStoreSpecial.ListBean) list.get(0);
        idList.clear();
        idList.add(bean.getId());
        // Unlike the book covers, there is no placeholder; thumbnail(0.1f) first shows a
        // tenth-size load of the same picture.
        Glide.with(activity).load(bean.getImageUrl()).thumbnail(0.1f).into(picView);
        picView.setOnClickListener(v -> listener.onClickListener(bean,
                BiLogManager.getInstance().buildTrace(renderObject.getBookTrace(), "33-5-2", "" + bean.getId())));
    }
}
