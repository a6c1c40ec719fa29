/*
 * Renders one ranked book as a large row with title, intro, author, category, badge, cover and a
 * read button, and tints the row by the item's position. renderView takes the first object stored
 * under the render object's key, fills the text views, picks the badge, then uses r.index to
 * choose the row background and the intro text colour from the host activity's resources. Two
 * click paths are wired: the row reports through onClickListener and the read button through
 * onReadBtnClickListener, both with the same trace string.
 */
package com.evveza.adreader.activity.bsrViewHolder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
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

public class RankSingleLineBigHaveColorViewHolder extends BaseViewHolder {

    public View rowView;

    public RoundImageView iconView;

    public RoundImageView coverView;

    public TextView titleView;

    public TextView introView;

    public TextView authorView;

    public TextView categoryView;

    public Button readButton;


    /**
     * renderView reads colour resources through this activity. It is assigned in both the
     * constructor and instantiateUI.
     */
    public Activity hostActivity;

    public RankSingleLineBigHaveColorViewHolder(@NonNull View itemView, Activity activity1) {
        super(itemView, activity1);
        hostActivity = activity1;
    }

    @Override
    public void instantiateUI(View itemView, Activity activity) {
        super.instantiateUI(itemView, activity);

        rowView = itemView.findViewById(R.id.singleLineBigBookRankLayout);
        iconView = itemView.findViewById(R.id.bookIconView);
        coverView = itemView.findViewById(R.id.bookCoverView);
        titleView = itemView.findViewById(R.id.bookNameView);
        introView = itemView.findViewById(R.id.bookIntroView);
        authorView = itemView.findViewById(R.id.bookAuthorView);
        categoryView = itemView.findViewById(R.id.bookCategoryView);
        readButton = itemView.findViewById(R.id.singleLineBigBookRankHaveColorReadButton);

        this.hostActivity = activity;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object data, BaseViewHolder.ViewHolderListener listener) {
        super.renderView(data, listener);

        // A non-BookStoreRenderObject argument throws ClassCastException at this cast.
        BookStoreRenderObject r = (BookStoreRenderObject) data;
        sid = r.sid;

        // Without a list under the key, nothing below runs and neither click listener is replaced.
        List<Object> result = r.dataMap.get(r.key);
        if (result != null) {
            String plusId = r.trace;
            // Only the first entry is bound; an empty list throws IndexOutOfBoundsException.
            BookStoreRankNativeListBean beanOne = (BookStoreRankNativeListBean) result.get(0);

            idList.add(beanOne.getId());

            titleView.setText(beanOne.getBookName());
            // The recommendation is preferred over the intro: recommend "" shows the formatted
            // intro, while recommend "Great read" shows that text formatted. A null recommend
            // throws NullPointerException at equals.
            if (beanOne.getRecommend().equals("")) {
                introView.setText(DisplayUtils.formatIntro(beanOne.getIntro()));
            } else {
                introView.setText(DisplayUtils.formatIntro(beanOne.getRecommend()));
            }

            authorView.setText(beanOne.getAuthorName());
            // One space is added on each side of the category name, so "Fantasy" is shown as "
            // Fantasy ".
            categoryView.setText(" " + beanOne.getClassifySecondName() + " ");

            // Visible is restored before the id check because id 0 hides the badge and the holder
            // may be reused. Ids 1 to 6 set fixed drawables, and other ids keep the last image.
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

            // background and intro colour chosen by the item's index
            int colorType = r.index;
            // Index 0 gets a plain white background, and indexes 1 to 3 each get their own
            // background drawable and a matching intro colour. Any other index changes neither, so
            // a reused row keeps the background and colour from its previous bind.
            switch (colorType) {
                case 0:
                    rowView.setBackgroundColor(Color.WHITE);
                    introView.setTextColor(hostActivity.getResources().getColor(2131034174));
                    break;

                case 1:
                    rowView.setBackgroundResource(2131165337);
                    introView.setTextColor(hostActivity.getResources().getColor(2131034460));
                    break;

                case 2:
                    rowView.setBackgroundResource(2131165339);
                    introView.setTextColor(hostActivity.getResources().getColor(2131034461));
                    break;

                case 3:
                    rowView.setBackgroundResource(2131165335);
                    introView.setTextColor(hostActivity.getResources().getColor(2131034459));
                    break;

            }

            // Glide uses the placeholder drawable while the cover loads and shows a 0.1-scale
            // thumbnail first.
            Glide.with(activity).load(beanOne.getBookPic())
                    .placeholder(2131165455)
                    .thumbnail(0.1f)
                    .into(coverView);


            // The trace is trace, key and book id joined by hyphens, for example "t-k-5".
            rowView.setOnClickListener(v -> {
                listener.onClickListener(beanOne, plusId + "-" + r.key + "-" + beanOne.getId());
            });

            // The button sends the same book and trace as the row click, so the listener
            // distinguishes the two only by which callback fires.
            readButton.setOnClickListener(v -> {
                listener.onReadBtnClickListener(beanOne, plusId + "-" + r.key + "-" + beanOne.getId());
            });
        }
    }
}
