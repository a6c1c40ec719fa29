package com.evveza.adreader.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid of the bookshelf. The shelf list is changed from several places (sync, edit, delete), so a
 * layout pass that finds the adapter out of step with what it was told is logged and skipped
 * instead of crashing; the next notify lays the grid out again.
 */
public class YYGridLayoutManager extends GridLayoutManager {

    public YYGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
