/*
 * Binds one row that shows two pictures side by side, each opening its own item when tapped.
 * instantiateUI looks up the two containers and images once, and renderView, which relies on those
 * fields, reads the first two entries of the list the render object's map holds under its key,
 * records both ids, loads both pictures and attaches one click handler per side.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.bean.bookstore.BookStoreSpecial;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

public class SpecialTwoPicViewHolder extends BaseViewHolder {
    private View mLeftContainer;
    private ImageView mLeftPic;
    private View mRightContainer;
    private ImageView mRightPic;

    public SpecialTwoPicViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View convertView, Activity activity) {
        super.instantiateUI(convertView, activity);
        mLeftContainer = convertView.findViewById(R.id.item_special_contain_left);
        mLeftPic = convertView.findViewById(R.id.special_left_pic);
        mRightContainer = convertView.findViewById(R.id.item_special_contain_right);
        mRightPic = convertView.findViewById(R.id.special_right_pic);
    }

    @Override
    public void renderView(Object object, ViewHolderListener viewHolderListener) {
        super.renderView(object, viewHolderListener);
        // The object must be a BookStoreRenderObject; this cast sits outside the try block, so
        // another type is not caught below.
        BookStoreRenderObject renderObject = (BookStoreRenderObject) object;
        // A list shorter than two or an item of another type throws inside this block; the row
        // is then cleared of what it was last bound to.
        try {
            List<Object> list = renderObject.map.get(renderObject.mapKey);
            // With no list under the key nothing is touched, so the row keeps the pictures, ids
            // and handlers of its previous bind.
            if (list != null) {

                // Only indexes 0 and 1 are read: a list of three specials shows the first two and
                // ignores the third.
                BookStoreSpecial.ListBean specialLeftBean = (BookStoreSpecial.ListBean) list.get(0);
                BookStoreSpecial.ListBean specialRightBean = (BookStoreSpecial.ListBean) list.get(1);

                // Cleared first so the list ends up holding just these two ids, left before right,
                // instead of growing with every bind.
                idList.clear();
                idList.add(specialLeftBean.getId());
                idList.add(specialRightBean.getId());

                // thumbnail(0.1f) makes Glide show a copy at one tenth of the size while the full
                // image loads.
                Glide.with(activity).load(specialLeftBean.getImageUrl()).thumbnail(0.1f).into(mLeftPic);
                mLeftContainer.setOnClickListener(v -> {
                    viewHolderListener.onClickListener(specialLeftBean, BiLogManager.getInstance().buildTrace(renderObject.getBookTrace(), "33-5-2", "" + specialLeftBean.getId()));
                });
                Glide.with(activity).load(specialRightBean.getImageUrl()).thumbnail(0.1f).into(mRightPic);
                mRightContainer.setOnClickListener(v -> {
                    viewHolderListener.onClickListener(specialRightBean, BiLogManager.getInstance().buildTrace(renderObject.getBookTrace(), "33-5-2", "" + specialRightBean.getId()));
                });
            }
        } catch (Exception e) {
            idList.clear();
            Glide.with(activity).clear(mLeftPic);
            Glide.with(activity).clear(mRightPic);
            mLeftContainer.setOnClickListener(null);
            mRightContainer.setOnClickListener(null);
        }
    }
}
