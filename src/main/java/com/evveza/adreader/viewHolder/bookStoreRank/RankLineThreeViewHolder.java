/*
 * Fills a rank-list cell for one book with its cover, title, a corner mark or a top-right tag, and
 * a click target. The view fields come from instantiateUI, which has to run before renderView.
 * renderView uses only the first entry of the list stored in the render object's map under its
 * key, stores that book's id, sets the views and attaches a handler that, on tap, builds a trace
 * and hands it with the book to the listener.
 */
package com.evveza.adreader.viewHolder.bookStoreRank;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.bean.bookstore.BookStoreRankNativeListBean;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;
import com.evveza.adreader.viewHolder.bookStore.BookStoreRenderObject;

import java.util.List;

public class RankLineThreeViewHolder extends BaseViewHolder {
    private View mBookContainer;
    private RoundImageView mRoundCornerCoverView;
    private TextView mBookName;
    private RoundImageView mRoundCornerTopLeft;
    private ImageView mTagTopRight;

    public RankLineThreeViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View convertView, Activity activity) {
        super.instantiateUI(convertView, activity);
        mBookContainer = convertView.findViewById(R.id.book_cover_container);
        mRoundCornerTopLeft = convertView.findViewById(R.id.iv_mark);
        mRoundCornerCoverView = convertView.findViewById(R.id.iv_cover);
        mBookName = convertView.findViewById(R.id.tv_book_name);
        mTagTopRight = convertView.findViewById(R.id.iv_tag);
    }

    @Override
    public void renderView(Object object, ViewHolderListener viewHolderListener) {
        super.renderView(object, viewHolderListener);
        BookStoreRenderObject renderObject = (BookStoreRenderObject) object;
        List<Object> objects = renderObject.map.get(renderObject.mapKey);

        // When the map has no list for the key, no view is changed and the earlier title, images
        // and handler remain.
        if (objects != null) {

            renderObject.getBookTrace();

            // Needs a non-empty list whose first entry is this bean type; only that entry is
            // shown.
            BookStoreRankNativeListBean bookInfo = (BookStoreRankNativeListBean) objects.get(0);
            idList.clear();
            idList.add(bookInfo.getId());
            mBookName.setText(bookInfo.getBookName());

            // Resetting the mark to visible and the tag to gone before choosing means no state
            // from a prior book carries into this one.
            mRoundCornerTopLeft.setVisibility(View.VISIBLE);
            mTagTopRight.setVisibility(View.GONE);
            // For id 0 the mark is hidden and the tag appears only if the icon URL is non-empty,
            // with a placeholder while it loads; ids 1 to 6 set one drawable each; an id such as 7
            // leaves the mark shown with its previous drawable.
            if (bookInfo.getIconId() == 0) {
                mRoundCornerTopLeft.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(bookInfo.getIconUrl())) {
                    mTagTopRight.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(bookInfo.getIconUrl())
                            .placeholder(R.drawable.person_dujia).thumbnail(0.1f).into(mTagTopRight);
                }
            } else if (bookInfo.getIconId() == 1) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_renqi);
            } else if (bookInfo.getIconId() == 2) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_dujia);
            } else if (bookInfo.getIconId() == 3) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_huobao);
            } else if (bookInfo.getIconId() == 4) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_qianli);
            } else if (bookInfo.getIconId() == 5) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_jingpin);
            } else if (bookInfo.getIconId() == 6) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_gaofne);
            }

            Glide.with(activity).load(bookInfo.getBookPic()).placeholder(R.drawable.default_cover).thumbnail(0.1f).into(mRoundCornerCoverView);
            // The trace is built inside the handler, so it uses the render object's trace at the
            // moment of the tap.
            mBookContainer.setOnClickListener(v -> {
                viewHolderListener.onClickListener(bookInfo, BiLogManager.getInstance().buildKey(renderObject.getBookTrace(), "34-3-1", "" + bookInfo.getId()));
            });
        }
    }
}
