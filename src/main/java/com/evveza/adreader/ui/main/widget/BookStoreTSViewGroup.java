/*
 * Holds both a three-book layout and a single-book layout and shows only one of them. bindBooks
 * picks the three-book view when there are at least three books and the first has style 2, and
 * otherwise the single view with the first book. Each inner view is looked up, given the listener
 * and bound only on its first use, so setListener must be called before the first bindBooks.
 */
package com.evveza.adreader.ui.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.shelf.BookShelfRecommend;
import com.evveza.adreader.ui.main.widget.BookStoreTSViews.TSSingleBooksView;
import com.evveza.adreader.ui.main.widget.BookStoreTSViews.TSThreeBooksView;

import java.util.List;

public class BookStoreTSViewGroup extends FrameLayout {
    private TSSingleBooksView singleView;
    private TSThreeBooksView threeView;

    public interface BookClickListener {
        void onAddShelf(BookShelfRecommend._$5Bean.ListBeanXXX book, int order);
        void onRead(BookShelfRecommend._$5Bean.ListBeanXXX book, int order);
        void onBookClick(BookShelfRecommend._$5Bean.ListBeanXXX book, int order);
    }

    private BookClickListener listener;

    /**
     * Unlike the two-argument constructor, this one does not inflate layout_ts_bs_group.
     */
    public BookStoreTSViewGroup(@NonNull Context context) {
        super(context);
    }

    public BookStoreTSViewGroup bindBooks(List<BookShelfRecommend._$5Bean.ListBeanXXX> books) {
        // A null or empty list leaves the current views as they are.
        if (books == null || books.size() == 0) return this;
        // For example, three books whose first has style 2 use the three-book view; two books with
        // style 2, or five books whose first has style 1, use the single view with books.get(0).
        if (books.size() >= 3 && books.get(0).getStyle() == 2) {
            if (findViewById(R.id.bs_ts_single_view) != null)
                findViewById(R.id.bs_ts_single_view).setVisibility(GONE);
            // The first use makes the three_vs holder visible and then finds the view by its own
            // id; later calls only show it again and do not bind the new list.
            if (threeView == null) {
                findViewById(R.id.three_vs).setVisibility(VISIBLE);
                threeView = findViewById(R.id.bs_ts_three_view_id);
                threeView.setListener(listener);
                threeView.bindBooks(books);
            } else if (findViewById(R.id.bs_ts_three_view) != null) {
                findViewById(R.id.bs_ts_three_view).setVisibility(VISIBLE);
            }
        } else {
            if (findViewById(R.id.bs_ts_three_view) != null)
                findViewById(R.id.bs_ts_three_view).setVisibility(GONE);
            // Mirrors the three-book branch: data and listener reach the single view only on its
            // first use.
            if (singleView == null) {
                findViewById(R.id.single_vs).setVisibility(VISIBLE);
                singleView = findViewById(R.id.bs_ts_single_view_id);
                singleView.setListener(listener);
                singleView.bindBook(books.get(0));
            } else if (findViewById(R.id.bs_ts_single_view) != null) {
                findViewById(R.id.bs_ts_single_view).setVisibility(VISIBLE);
            }
        }
        return this;
    }

    public BookStoreTSViewGroup setListener(BookClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Inflates the group layout so that the ids looked up in bindBooks exist.
     */
    public BookStoreTSViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.layout_ts_bs_group, this);
    }
}
