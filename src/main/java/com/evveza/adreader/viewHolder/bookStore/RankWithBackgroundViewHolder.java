/*
 * Binds the first BookStoreRank under mapKey over the row's own backgroundImg, then fills three
 * fixed book slots from the rank's book list. The title and "more" entry report through the
 * section trace, and the book slots through the book trace.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreRank;
import com.evveza.adreader.bean.bookstore.BookStoreRankListBean;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

/**
 * A rank of three books drawn over the rank's background picture: title, subtitle, an optional
 * "more" entry, then the three covers with their names. "More" hands the BookStoreRank to the
 * listener (rank list page); a book hands its BookStoreRankListBean (detail or reader).
 */
public class RankWithBackgroundViewHolder extends BaseViewHolder {

    /**
     * The three arrays are parallel: index i of each names the container, cover and name of slot
     * i. They must keep the same length, since the loop runs over BOOK_IDS.length and indexes all
     * three with i.
     */
    private static final int[] BOOK_IDS = {R.id.rank_bg_book_0, R.id.rank_bg_book_1, R.id.rank_bg_book_2};
    private static final int[] COVER_IDS = {R.id.rank_bg_cover_0, R.id.rank_bg_cover_1, R.id.rank_bg_cover_2};
    private static final int[] NAME_IDS = {R.id.rank_bg_name_0, R.id.rank_bg_name_1, R.id.rank_bg_name_2};

    private ImageView backgroundView;
    private TextView titleView;
    private TextView introView;
    private View moreView;

    public RankWithBackgroundViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        backgroundView = view.findViewById(R.id.rank_bg_image);
        titleView = view.findViewById(R.id.rank_bg_title);
        introView = view.findViewById(R.id.rank_bg_intro);
        moreView = view.findViewById(R.id.rank_bg_more);
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        BookStoreRenderObject renderObject = (BookStoreRenderObject) viewRenderObject;
        List<Object> list = renderObject.map.get(renderObject.mapKey);
        if (list == null || list.isEmpty()) return;
        BookStoreRank rank = (BookStoreRank) list.get(0);
        // The background comes from the render object rather than the rank, so it stays the same
        // when mapKey changes.
        Glide.with(activity).load(renderObject.backgroundImg).into(backgroundView);
        titleView.setText(rank.getDisplayName());
        // An empty title or subtitle is hidden with GONE, so the layout closes the gap.
        titleView.setVisibility(TextUtils.isEmpty(rank.getDisplayName()) ? View.GONE : View.VISIBLE);
        introView.setText(rank.getSubTitle());
        introView.setVisibility(TextUtils.isEmpty(rank.getSubTitle()) ? View.GONE : View.VISIBLE);
        // "More" shows only when isMore is 1. Its click is set either way, but a GONE view
        // receives no taps.
        moreView.setVisibility(rank.getIsMore() == 1 ? View.VISIBLE : View.GONE);
        moreView.setOnClickListener(v -> listener.onClickListener(rank,
                BiLogManager.getInstance().buildTrace(renderObject.getSectionTrace(), "33-6-2", "" + rank.getId())));

        idList.clear();
        List<BookStoreRankListBean> books = rank.getList();
        for (int i = 0; i < BOOK_IDS.length; i++) {
            View bookView = rootView.findViewById(BOOK_IDS[i]);
            // A missing or short book list hides the remaining slots with INVISIBLE, which keeps
            // their space so the filled slots stay in place. For example, two books fill slots 0
            // and 1, slot 2 is hidden, and idList holds two ids.
            if (books == null || i >= books.size()) {
                bookView.setVisibility(View.INVISIBLE);
                continue;
            }
            BookStoreRankListBean book = books.get(i);
            idList.add(book.getId());
            // Visibility is set back to VISIBLE because a slot hidden in an earlier bind may be
            // reused.
            bookView.setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(NAME_IDS[i])).setText(book.getBookName());
            RoundImageView cover = rootView.findViewById(COVER_IDS[i]);
            Glide.with(activity).load(book.getBookPic()).placeholder(R.drawable.default_cover)
                    .thumbnail(0.1f).into(cover);
            bookView.setOnClickListener(v -> listener.onClickListener(book,
                    BiLogManager.getInstance().buildTrace(renderObject.getBookTrace(), "33-8-1", "" + book.getId())));
        }
    }
}
