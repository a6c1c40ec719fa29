/*
 * Builds the tab row anew on each bind from the ranks under mapKey, then styles the tabs by
 * comparing each rank id with renderObject.mRankId. A tap writes its rank id into that shared
 * field before calling highlight and the listener, so the row, the listener and any later rebind
 * see the same selected rank. The two- and three-tab holders reuse this code with their own
 * layouts.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreHeaderSmallRank;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

/**
 * Tab row of a block with several ranks: one tab per BookStoreHeaderSmallRank stored under
 * mapKey, sharing the row's width. The tab of renderObject.mRankId is highlighted. A tap selects
 * the tab and hands its rank to the listener, which switches the rows below to that rank.
 */
public class HeaderFourCategoryViewHolder extends BaseViewHolder {

    private LinearLayout tabGroup;

    public HeaderFourCategoryViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        tabGroup = view.findViewById(R.id.book_store_header_category_group);
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        BookStoreRenderObject renderObject = (BookStoreRenderObject) viewRenderObject;
        List<Object> list = renderObject.map.get(renderObject.mapKey);
        if (list == null) return;
        // Tabs and ids are cleared before rebuilding because holders are recycled; without this,
        // new tabs would be appended after the old ones.
        tabGroup.removeAllViews();
        idList.clear();
        for (Object o : list) {
            BookStoreHeaderSmallRank rank = (BookStoreHeaderSmallRank) o;
            idList.add(rank.getId());
            TextView tab = new TextView(activity);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setText(rank.getDisplayName());
            tab.setOnClickListener(v -> {
                renderObject.mRankId = rank.getId();
                highlight(renderObject, list);
                listener.onClickListener(rank,
                        BiLogManager.getInstance().buildTrace(renderObject.getSectionTrace(), "33-6-1", "" + rank.getId()));
            });
            // Width 0 with weight 1 splits the row equally: with four ranks each tab takes a
            // quarter, and with two each takes half.
            tabGroup.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        highlight(renderObject, list);
    }

    private void highlight(BookStoreRenderObject renderObject, List<Object> list) {
        // Child i is tab i because tabs are added in list order. The second bound only guards
        // against the two counts differing.
        for (int i = 0; i < tabGroup.getChildCount() && i < list.size(); i++) {
            TextView tab = (TextView) tabGroup.getChildAt(i);
            // Tabs whose rank id equals mRankId get color_FD454A and bold. All others get black666
            // and the normal face, so if no rank matches, no tab is marked.
            boolean selected = ((BookStoreHeaderSmallRank) list.get(i)).getId() == renderObject.mRankId;
            tab.setTextColor(ContextCompat.getColor(activity, selected ? R.color.color_FD454A : R.color.black666));
            tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }
}
