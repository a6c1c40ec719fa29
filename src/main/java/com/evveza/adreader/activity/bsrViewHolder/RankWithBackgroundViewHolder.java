/*
 * Binds one rank section: a background image, title, subtitle, a "more" entry and three book
 * slots. renderView treats the first object under the render object's key as a ChildrenBean, loads
 * its background, shows title and intro only when they are non-empty, and fills the three slots in
 * order from entries 0, 1 and 2 of that bean's book list. Each slot records its book id in idList,
 * shows a badge and cover, and reports clicks as trace-key-bookId. The more entry reports the
 * whole rank as trace-key.
 */
package com.evveza.adreader.activity.bsrViewHolder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreRankNativeBean;
import com.evveza.adreader.bean.bookstore.BookStoreRankNativeListBean;
import com.evveza.adreader.view.RoundImageView;

import reader.app.common.ui.base.BaseViewHolder;
import reader.app.common.ui.bookstore.model.BookStoreRenderObject;

import java.util.List;

/**
 * 每个小榜的结构 标题，副标题，更多入口，3本书和他们的title
 */
public class RankWithBackgroundViewHolder extends BaseViewHolder {

    /**
     * Shows the rank's own image, loaded from its imageUrl without a placeholder.
     */
    public ImageView backgroundView;
    public TextView titleView;
    public TextView introView;
    public TextView moreView;
    public ImageView moreIconView;

    /**
     * Each of the three slots has a clickable container, a cover, a badge and a name; the first
     * slot shows list entry 0, the second entry 1 and the third entry 2.
     */
    public View firstItemView;
    public RoundImageView firstCoverView;
    public RoundImageView firstIconView;
    public TextView firstNameView;

    public View secondItemView;
    public RoundImageView secondCoverView;
    public RoundImageView secondIconView;
    public TextView secondNameView;

    public View thirdItemView;
    public RoundImageView thirdCoverView;
    public RoundImageView thirdIconView;
    public TextView thirdNameView;

    public RankWithBackgroundViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View itemView, Activity activity) {
        super.instantiateUI(itemView, activity);

        backgroundView = itemView.findViewById(R.id.rankWithBackgroundViewHolderBackground);
        titleView = itemView.findViewById(R.id.rankWithBackgroundViewHolderTitleTextView);
        introView = itemView.findViewById(R.id.rankWithBackgroundViewHolderIntroTextView);
        moreView = itemView.findViewById(R.id.rankWithBackgroundViewHolderMoreBtn);
        moreIconView = itemView.findViewById(R.id.rankWithBackgroundViewHolderMoreBtnImage);

        firstItemView = itemView.findViewById(R.id.rankWithBackgroundViewHolderFirstLayout);
        firstCoverView = itemView.findViewById(R.id.RankWithBackgroundViewHolderFirstCoverView);
        firstIconView = itemView.findViewById(R.id.RankWithBackgroundViewHolderFirstIconView);
        firstNameView = itemView.findViewById(R.id.RankWithBackgroundViewHolderFirstNameView);

        secondItemView = itemView.findViewById(R.id.rankWithBackgroundViewHolderSecondLayout);
        secondCoverView = itemView.findViewById(R.id.RankWithBackgroundViewHolderSecondCoverView);
        secondIconView = itemView.findViewById(R.id.RankWithBackgroundViewHolderSecondIconView);
        secondNameView = itemView.findViewById(R.id.RankWithBackgroundViewHolderSecondNameView);

        thirdItemView = itemView.findViewById(R.id.rankWithBackgroundViewHolderThirdLayout);
        thirdCoverView = itemView.findViewById(R.id.RankWithBackgroundViewHolderThirdCoverView);
        thirdIconView = itemView.findViewById(R.id.RankWithBackgroundViewHolderThirdIconView);
        thirdNameView = itemView.findViewById(R.id.RankWithBackgroundViewHolderThirdNameView);
    }

    @Override
    public void renderView(Object data, BaseViewHolder.ViewHolderListener listener) {
        super.renderView(data, listener);

        // The adapter must pass a BookStoreRenderObject, or this cast throws ClassCastException.
        BookStoreRenderObject r = (BookStoreRenderObject) data;
        sid = r.sid;

        // When the key has no list, nothing is bound and the previous content and listeners stay
        // in place.
        List<Object> result = r.dataMap.get(r.key);
        if (result != null) {
            String plusId = r.trace;
            // Entry 0 here is the rank itself, not a book; an empty list throws
            // IndexOutOfBoundsException.
            BookStoreRankNativeBean.ChildrenBean bean = (BookStoreRankNativeBean.ChildrenBean) result.get(0);

            Glide.with(activity).load(bean.getImageUrl())
                    .into(backgroundView);
            //榜单标题
            titleView.setText(bean.getDisplayName());
            // The title is hidden first and shown only for a non-empty name, so a reused holder
            // cannot keep an earlier title visible. A null name throws NullPointerException at
            // equals.
            titleView.setVisibility(View.GONE);
            if (!bean.getDisplayName().equals("")) {
                titleView.setVisibility(View.VISIBLE);
            }
            //副标题
            introView.setText(bean.getIntro());
            // Like the title, the subtitle is visible only when its text is not "". A null intro
            // throws at equals.
            introView.setVisibility(View.GONE);
            if (!bean.getIntro().equals("")) {
                introView.setVisibility(View.VISIBLE);
            }
            //更多
            moreView.setVisibility(View.GONE);
            // Both the more text and its icon are set GONE on every bind.
            moreIconView.setVisibility(View.GONE);
            // The more listener passes the whole rank bean with a trace of trace and key only:
            // trace "t", key "r" give "t-r".
            moreView.setOnClickListener(v -> {
                listener.onClickListener(bean, plusId + "-" + r.key);
            });


            //*******书籍数据

            //第一本书
            BookStoreRankNativeListBean beanOne = bean.getList().get(0);

            // The rank's list needs at least three books: with only one, get(1) throws after this
            // slot is already filled, and books past the third are never shown. Ids are appended
            // in slot order.
            idList.add(beanOne.getId());

            firstItemView.setOnClickListener(v -> {
                // The first book's trace is trace, key and its id, for example "t-r-11".
                listener.onClickListener(beanOne, plusId + "-" + r.key + "-" + beanOne.getId());
            });

            // The badge is made visible before the check because id 0 hides it and the holder can
            // be reused. Ids 1 to 6 map to fixed drawables, and other ids keep the last image.
            firstIconView.setVisibility(View.VISIBLE);
            if (beanOne.getIconId() == 0) {
                firstIconView.setVisibility(View.GONE);
            } else if (beanOne.getIconId() == 1) {
                firstIconView.setImageResource(2131165392);
            } else if (beanOne.getIconId() == 2) {
                firstIconView.setImageResource(2131165385);
            } else if (beanOne.getIconId() == 3) {
                firstIconView.setImageResource(2131165387);
            } else if (beanOne.getIconId() == 4) {
                firstIconView.setImageResource(2131165391);
            } else if (beanOne.getIconId() == 5) {
                firstIconView.setImageResource(2131165388);
            } else if (beanOne.getIconId() == 6) {
                firstIconView.setImageResource(2131165386);
            }

            // The cover shows the placeholder until it loads, with a 0.1-scale thumbnail displayed
            // first.
            Glide.with(activity).load(beanOne.getBookPic())
                    .placeholder(2131165455)
                    .thumbnail(0.1f)
                    .into(firstCoverView);

            firstNameView.setText(beanOne.getBookName());

            //第二本书
            BookStoreRankNativeListBean beanTwo = bean.getList().get(1);

            // The second slot repeats the first slot's steps for list entry 1: record the id, wire
            // the click, pick the badge and load the cover.
            idList.add(beanTwo.getId());

            secondItemView.setOnClickListener(v -> {
                listener.onClickListener(beanTwo, plusId + "-" + r.key + "-" + beanTwo.getId());
            });

            // The badge rules match the first slot: 0 hides it, and 1 to 6 pick a drawable.
            secondIconView.setVisibility(View.VISIBLE);
            if (beanTwo.getIconId() == 0) {
                secondIconView.setVisibility(View.GONE);
            } else if (beanTwo.getIconId() == 1) {
                secondIconView.setImageResource(2131165392);
            } else if (beanTwo.getIconId() == 2) {
                secondIconView.setImageResource(2131165385);
            } else if (beanTwo.getIconId() == 3) {
                secondIconView.setImageResource(2131165387);
            } else if (beanTwo.getIconId() == 4) {
                secondIconView.setImageResource(2131165391);
            } else if (beanTwo.getIconId() == 5) {
                secondIconView.setImageResource(2131165388);
            } else if (beanTwo.getIconId() == 6) {
                secondIconView.setImageResource(2131165386);
            }

            Glide.with(activity).load(beanTwo.getBookPic())
                    .placeholder(2131165455)
                    .thumbnail(0.1f)
                    .into(secondCoverView);

            secondNameView.setText(beanTwo.getBookName());

            //第三本书
            BookStoreRankNativeListBean beanThree = bean.getList().get(2);

            // The third slot binds list entry 2; a two-book list throws IndexOutOfBoundsException
            // just before this, leaving two slots filled.
            idList.add(beanThree.getId());

            thirdItemView.setOnClickListener(v -> {
                listener.onClickListener(beanThree, plusId + "-" + r.key + "-" + beanThree.getId());
            });

            // Id 0 hides this badge and ids 1 to 6 set fixed drawables, after visibility is reset
            // for reuse.
            thirdIconView.setVisibility(View.VISIBLE);
            if (beanThree.getIconId() == 0) {
                thirdIconView.setVisibility(View.GONE);
            } else if (beanThree.getIconId() == 1) {
                thirdIconView.setImageResource(2131165392);
            } else if (beanThree.getIconId() == 2) {
                thirdIconView.setImageResource(2131165385);
            } else if (beanThree.getIconId() == 3) {
                thirdIconView.setImageResource(2131165387);
            } else if (beanThree.getIconId() == 4) {
                thirdIconView.setImageResource(2131165391);
            } else if (beanThree.getIconId() == 5) {
                thirdIconView.setImageResource(2131165388);
            } else if (beanThree.getIconId() == 6) {
                thirdIconView.setImageResource(2131165386);
            }

            Glide.with(activity).load(beanThree.getBookPic())
                    .placeholder(2131165455)
                    .thumbnail(0.1f)
                    .into(thirdCoverView);

            // The name is set last, after the cover load has been started.
            thirdNameView.setText(beanThree.getBookName());
        }
    }

}
