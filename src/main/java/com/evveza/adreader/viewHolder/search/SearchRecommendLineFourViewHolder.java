/*
 * Fills a fixed row of four cells from the row's recommended books. Three parallel arrays name,
 * for each slot, the cell, its cover and its name view, and renderView walks them together by
 * index. renderView looks every view up by id on each bind instead of caching it, and it resets
 * any slot that has no book.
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
import com.evveza.adreader.ui.search.model.SearchResultData;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

/**
 * Row of four recommended books among the search results, each a cover over its name. A tap
 * hands the row to the listener with the tapped book's id as the first extra.
 */
public class SearchRecommendLineFourViewHolder extends BaseViewHolder {

    /**
     * All three arrays must keep the same length and slot order, because index i in each of them
     * must point to parts of the same cell.
     */
    private static final int[] BOOK_IDS = {R.id.search_recom_book_0, R.id.search_recom_book_1,
            R.id.search_recom_book_2, R.id.search_recom_book_3};
    private static final int[] COVER_IDS = {R.id.search_recom_cover_0, R.id.search_recom_cover_1,
            R.id.search_recom_cover_2, R.id.search_recom_cover_3};
    private static final int[] NAME_IDS = {R.id.search_recom_name_0, R.id.search_recom_name_1,
            R.id.search_recom_name_2, R.id.search_recom_name_3};

    public SearchRecommendLineFourViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        SearchRenderObject ro = (SearchRenderObject) viewRenderObject;
        List<SearchResultData.RecommendBook> books = ro.recommendList;
        for (int i = 0; i < BOOK_IDS.length; i++) {
            View cell = rootView.findViewById(BOOK_IDS[i]);
            // A slot past the end of the list is emptied as well as hidden: its name is cleared,
            // its Glide request and image are cleared, and its click is removed. This keeps a
            // recycled row from showing or opening a stale book. With two books, slots 2 and 3
            // take this path. INVISIBLE keeps their space, so the first two cells keep their
            // places.
            if (i >= books.size()) {
                ((TextView) rootView.findViewById(NAME_IDS[i])).setText("");
                Glide.with(activity).clear((ImageView) rootView.findViewById(COVER_IDS[i]));
                cell.setOnClickListener(null);
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            // A slot may have been hidden by an earlier bind with fewer books, so visibility is
            // restored on every filled slot.
            cell.setVisibility(View.VISIBLE);
            SearchResultData.RecommendBook book = books.get(i);
            ((TextView) rootView.findViewById(NAME_IDS[i])).setText(book.bookName);
            Glide.with(activity).load(book.bookPicUrl).placeholder(R.drawable.default_cover)
                    .into((ImageView) rootView.findViewById(COVER_IDS[i]));
            // Each lambda captures the book from its own iteration, so each cell reports its own
            // id. The listener gets the row, a trace with event "40-4-6" and that id, and the id
            // again as the first extra.
            rootView.findViewById(BOOK_IDS[i]).setOnClickListener(v -> listener.onClickListener(ro,
                    BiLogManager.getInstance().buildTrace(ro.trace, "40-4-6", "" + book.bookId), book.bookId));
        }
    }
}
