/*
 * Drives a grouped RecyclerView for a classify page, with one top header, grouped tag-filter
 * headers, child rows and one bottom footer. The top header shows getTitle(), each group header is
 * inflated from the layout passed to the constructor, and the footer shows getQuery() in a
 * load-error layout. Subclasses supply the title, query text, tags and child rows. On every group
 * header bind, the shared listener and the filters map are handed to the row. Group footers are
 * switched off.
 */
package com.evveza.adreader.ui.classify.rank;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.ui.classify.VaultFilterListener;
import com.evveza.adreader.ui.main.bookclassify.model.BookClassify;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.view.recycler.ColorTextViewHolder;
import com.evveza.adreader.view.recycler.GroupedRecyclerAdapter;
import com.evveza.adreader.view.recycler.TextViewHolder;

import java.util.HashMap;
import java.util.List;

public abstract class BaseClassifyAdapter<VH extends RecyclerView.ViewHolder>
        extends GroupedRecyclerAdapter<TagGroupViewHolder, VH, RecyclerView.ViewHolder, TextViewHolder, ColorTextViewHolder> {

    /**
     * Layout used only for group header rows; it must contain the views that TagGroupViewHolder
     * looks up.
     */
    @LayoutRes
    private int layoutRes;
    protected VaultFilterListener listener;

    /**
     * Public and left unset here. Subclasses assign it, and each group header bind passes the same
     * map to the tag row.
     */
    public HashMap<String, String> filters;
    protected abstract String getQuery();
    protected abstract String getTitle();
    protected abstract List<BookClassify.TagFilter.FilterOption> getTags(int position);

    public BaseClassifyAdapter(@LayoutRes int layoutRes, VaultFilterListener listener) {
        this.layoutRes = layoutRes;
        this.listener = listener;
    }

    @LayoutRes
    protected int getLayoutRes() {
        return layoutRes;
    }

    @Override
    protected boolean hasGroupFooter(int groupPosition) {
        return false;
    }

    @Override
    protected void onBindFooterViewHolder(ColorTextViewHolder holder) {
        // The inherited hasEmptyView flag goes along with the text, so the holder can style an
        // empty state apart from a plain notice.
        holder.bindText(getQuery(), hasEmptyView);
    }

    @Override
    protected void onBindHeaderViewHolder(TextViewHolder holder) {
        holder.bindText(getTitle());
    }

    @Override
    protected void onBindGroupHeaderViewHolder(TagGroupViewHolder tagGroupViewHolder, int groupPosition) {
        // Every group header gets the page title and the current listener. A recycled row is
        // therefore rewired to this adapter on each bind.
        tagGroupViewHolder.bindTags(getTags(groupPosition), listener, filters, getTitle());
    }

    @Override
    protected ColorTextViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_book_store_item_load_error, parent, false);
        ColorTextViewHolder viewHolder = new ColorTextViewHolder(footer, R.id.item_vh_text);
        viewHolder.itemView.setOnClickListener(v -> {
            // Repeated taps reported by ClickThrottle for this view id are dropped before anything
            // happens.
            if (ClickThrottle.isRepeatClick(v.getId())) {
                return;
            }
            // The tap only acts when a subclass has set hasEmptyView to true, as setQuery(...,
            // true) does.
            if (hasEmptyView && listener != null) {
                listener.hideLoading();
            }
        });
        return viewHolder;
    }

    @Override
    protected TextViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_classify_recycler_head_tips, parent, false);
        return new TextViewHolder(header, R.id.headTV);
    }

    @Override
    protected void onBindGroupFooterViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int groupPosition) {

    }

    @Override
    protected TagGroupViewHolder createGroupHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false);
        return new TagGroupViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder createGroupFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }
}
