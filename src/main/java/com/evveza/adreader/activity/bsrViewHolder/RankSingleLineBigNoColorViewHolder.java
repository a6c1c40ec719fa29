/*
 * Binds one ranked book into a large row showing title, intro, author, a word-count or reader
 * line, category, badge and cover. instantiateUI stores the host activity and finds the views, and
 * renderView fills them from the first object under the render object's key. The reader line shows
 * the book's reader description with the render object's suffix when it has one, otherwise the
 * formatted word count. A row click reports the book and a hyphen-joined trace.
 */
package com.evveza.adreader.activity.bsrViewHolder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreRankNativeListBean;
import com.evveza.adreader.view.RoundImageView;

import reader.app.common.ui.base.BaseViewHolder;
import reader.app.common.ui.bookstore.model.BookStoreRenderObject;
import reader.app.common.util.DisplayUtils;

import java.util.List;

public class RankSingleLineBigNoColorViewHolder extends BaseViewHolder {

    public View rowView;

    public RoundImageView iconView;

    public RoundImageView coverView;

    public TextView titleView;

    public TextView introView;

    public TextView authorView;

    public TextView wordsView;

    public TextView categoryView;

    public Activity hostActivity;

    public RankSingleLineBigNoColorViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View itemView, Activity activity) {
        super.instantiateUI(itemView, activity);

        // hostActivity is set here only, not in the constructor.
        this.hostActivity = activity;
        rowView = itemView.findViewById(R.id.singleLineBigBookRankLayout);
        iconView = itemView.findViewById(R.id.bookIconView);
        coverView = itemView.findViewById(R.id.bookCoverView);
        titleView = itemView.findViewById(R.id.bookNameView);
        introView = itemView.findViewById(R.id.bookIntroView);
        authorView = itemView.findViewById(R.id.bookAuthorView);
        wordsView = itemView.findViewById(R.id.bookWordsView);
        categoryView = itemView.findViewById(R.id.bookCategoryView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object data, BaseViewHolder.ViewHolderListener listener) {
        super.renderView(data, listener);

        // This cast throws ClassCastException for data of any other type.
        BookStoreRenderObject r = (BookStoreRenderObject) data;
        sid = r.sid;

        // If the key maps to no list, the method returns without touching any view.
        List<Object> result = r.dataMap.get(r.key);
        if (result != null) {
            String plusId = r.trace;
            // The list must hold at least one book, or this throws IndexOutOfBoundsException.
            BookStoreRankNativeListBean beanOne = (BookStoreRankNativeListBean) result.get(0);

            idList.add(beanOne.getId());

            titleView.setText(beanOne.getBookName());
            // An empty recommendation falls back to the intro; both pass through
            // DisplayUtils.formatIntro. A null recommendation throws NullPointerException here.
            if (beanOne.getRecommend().equals("")) {
                introView.setText(DisplayUtils.formatIntro(beanOne.getIntro()));
            } else {
                introView.setText(DisplayUtils.formatIntro(beanOne.getRecommend()));
            }

            authorView.setText(beanOne.getAuthorName());

            // TextUtils.isEmpty treats both null and "" as empty, so either one selects the
            // formatted word count followed by the fixed suffix. A description "A" with
            // readerSuffix "B" shows "AB".
            if (TextUtils.isEmpty(beanOne.getReaderDesc())) {
                wordsView.setText(DisplayUtils.formatWordCount(beanOne.getWords()) + "万字");
            } else {
                wordsView.setText(beanOne.getReaderDesc() + r.readerSuffix);
            }
            // The category name is padded with one space on each side.
            categoryView.setText(" " + beanOne.getClassifySecondName() + " ");

            // The badge is made visible first because id 0 sets it GONE and the holder can be
            // reused. Ids 1 to 6 choose fixed drawables, and other ids leave the old image.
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


            // With trace "x", key "y" and id 3, the listener receives "x-y-3".
            rowView.setOnClickListener(v -> {
                listener.onClickListener(beanOne, plusId + "-" + r.key + "-" + beanOne.getId());
            });
        }
    }
}
