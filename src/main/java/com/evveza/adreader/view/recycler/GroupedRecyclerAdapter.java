/*
 * Flattens groups into RecyclerView positions: each group becomes a group header, its children and
 * an optional group footer, and the whole list can be wrapped by one top header and one bottom
 * footer. refreshItems counts the group items, allocates four parallel arrays and fills one slot
 * per position with the group index, child index and header and footer flags. getItemViewType and
 * onBindViewHolder look positions up in these arrays after subtracting one when hasHeader is set.
 * The arrays are rebuilt on attach, on every change notification through the registered observer,
 * and lazily when first needed.
 */
package com.evveza.adreader.view.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.AdapterDataObserver;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * RecyclerView 分组的Adapter基类
 * H => group header view holder
 * VH => item view holder
 * F => group footer view holder
 * HV => header view holder
 * FV => footer view holder
 */
public abstract class GroupedRecyclerAdapter<H extends ViewHolder,VH extends ViewHolder,F extends ViewHolder,HV extends ViewHolder,FV extends ViewHolder>
        extends Adapter<ViewHolder> {

    /**
     * When true, position 0 is the top header and every group position shifts down by one.
     */
    public boolean hasHeader;
    /**
     * When true, one footer row follows the last group item. Changing it does not rebuild the
     * arrays or notify the view.
     */
    public boolean showFooter;
    public boolean hasEmptyView; //是否包含空页

    /**
     * These parallel arrays are indexed by group-relative position, after the top-header offset is
     * removed, and each has itemCount slots.
     */
    private int[] groupIndexes = null;
    private int[] childIndexes = null;
    private boolean[] groupHeaderFlags = null;
    private boolean[] groupFooterFlags = null;
    /**
     * Counts group headers, children and group footers, but not the top header or footer.
     */
    private int itemCount = 0;

    /**
     * Must run after allocateArrays sized by countItems, and getChildCount and hasGroupFooter must
     * answer the same in both passes. Example: two groups with 2 and 0 children, the first with a
     * footer, give 0 header, 1 and 2 children, 3 footer, 4 header of group 1.
     */
    private void rebuildItems() {
        int groups = getGroupCount();
        int position = 0;

        for (int i = 0; i < groups; i++) {
            setItemInfo(position++, true, false, i, 0);

            for (int j = 0; j < getChildCount(i); j++) {
                setItemInfo(position++, false, false, i, j);
            }

            if (hasGroupFooter(i)) {
                setItemInfo(position++, false, true, i, 0);
            }
        }
    }

    private void setItemInfo(int position, boolean header, boolean footer, int group, int child) {
        groupHeaderFlags[position] = header;
        groupFooterFlags[position] = footer;
        groupIndexes[position] = group;
        childIndexes[position] = child;
    }
    private int countItems() {
        int count = 0;
        int groups = getGroupCount();
        for (int i = 0; i < groups; i++) {
            count = count + 1 + getChildCount(i) + (hasGroupFooter(i) ? 1 : 0);
        }
        return count;
    }

    /**
     * The count sizes the arrays before rebuildItems fills them, so these steps must run in this
     * order.
     */
    private void refreshItems() {
        itemCount = countItems();
        allocateArrays(itemCount);
        rebuildItems();
    }

    private void allocateArrays(int count) {
        groupIndexes = new int[count];
        childIndexes = new int[count];
        groupHeaderFlags = new boolean[count];
        groupFooterFlags = new boolean[count];
    }

    //尾页标记变更
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    protected abstract int getGroupCount();

    protected abstract int getChildCount(int groupPosition);

    protected abstract boolean hasGroupFooter(int groupPosition);

    /**
     * The default view types are -1 group header, -2 group footer, -3 child, -4 top header and -5
     * footer. An overriding child type must avoid -1, -2, -4 and -5, or onCreateViewHolder routes
     * it to the wrong creator.
     */
    protected int getChildType(int groupPosition, int childPosition) {
        return -3;
    }

    protected int getGroupHeaderType(int groupPosition) {
        return -1;
    }

    protected int getGroupFooterType(int groupPosition) {
        return -2;
    }

    protected boolean isHeaderViewType(int viewType) {
        return viewType == -4;
    }

    protected boolean isFooterViewType(int viewType) {
        return viewType == -5;
    }

    protected boolean isGroupHeaderViewType(int viewType) {
        return viewType == -1;
    }

    protected boolean isGroupFooterViewType(int viewType) {
        return viewType == -2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return isHeaderViewType(viewType) ? createHeaderViewHolder(parent, viewType) :
                isFooterViewType(viewType) ? createFooterViewHolder(parent, viewType) :
                        isGroupHeaderViewType(viewType) ? createGroupHeaderViewHolder(parent, viewType) :
                                isGroupFooterViewType(viewType) ? createGroupFooterViewHolder(parent, viewType) :
                                        createChildViewHolder(parent, viewType);
    }

    protected abstract HV createHeaderViewHolder(ViewGroup parent, int viewType);
    protected abstract FV createFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract H createGroupHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F createGroupFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH createChildViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The top header and footer are tested on the raw adapter position; only after that is the
        // offset removed for the array lookup.
        if (isHeaderPosition(position)) {
            HV hvh = (HV) holder;
            onBindHeaderViewHolder(hvh);
        } else if (isFooterPosition(position)) {
            FV fvh = (FV) holder;
            onBindFooterViewHolder(fvh);
        } else {
            if (hasHeader) {
                position--;
            }
            int groupIndex = groupIndexes[position];
            int childIndex = childIndexes[position];

            if (isGroupHeaderPosition(position)) {
                H h = (H) holder;
                onBindGroupHeaderViewHolder(h, groupIndex);
            } else if (isGroupFooterPosition(position)) {
                F f = (F) holder;
                onBindGroupFooterViewHolder(f, groupIndex);
            } else {
                VH vh = (VH) holder;
                onBindChildViewHolder(vh, groupIndex, childIndex);
            }
        }
    }

    protected abstract void onBindHeaderViewHolder(HV holder);
    protected abstract void onBindFooterViewHolder(FV holder);

    protected abstract void onBindGroupHeaderViewHolder(H holder, int groupIndex);

    protected abstract void onBindGroupFooterViewHolder(F holder, int groupIndex);

    protected abstract void onBindChildViewHolder(VH holder, int groupIndex, int childIndex);


    @Override
    public int getItemCount() {
        // With no group items, this reports zero rows even when hasHeader or showFooter is set.
        // Otherwise, itemCount 5 with both flags set gives 7.
        if (itemCount == 0) {
            return 0;
        }
        int size = itemCount;
        if (hasHeader) {
            size++;
        }
        if (showFooter) {
            size++;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Fills the arrays if no rebuild has happened yet, for example before attach.
        if (groupIndexes == null) {
            refreshItems();
        }
        if (isHeaderPosition(position)) {
            return -4;
        }
        if (isFooterPosition(position)) {
            return -5;
        }
        if (hasHeader) {
            position--;
        }
        int groupIndex = groupIndexes[position];
        int childIndex = childIndexes[position];

        if (isGroupHeaderPosition(position)) {
            return getGroupHeaderType(groupIndex);
        } else if (isGroupFooterPosition(position)) {
            return getGroupFooterType(groupIndex);
        } else {
            return getChildType(groupIndex, childIndex);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Rebuilds here so the arrays match the data before the RecyclerView first binds.
        refreshItems();
    }

    public boolean isHeaderPosition(int position) {
        return hasHeader && position == 0;
    }

    public boolean isFooterPosition(int position) {
        if (!showFooter) {
            return false;
        }
        // The footer is the slot right after the last group item. With itemCount 5, that is
        // position 5, or 6 when hasHeader is set.
        return hasHeader ? position == (itemCount + 1) : position == itemCount;
    }

    /**
     * Takes a group-relative position, not an adapter position, so callers subtract the top-header
     * offset first.
     */
    public boolean isGroupHeaderPosition(int position) {
        if (groupHeaderFlags == null) {
            refreshItems();
        }
        return groupHeaderFlags[position];
    }

    public boolean isGroupFooterPosition(int position) {
        if (groupFooterFlags == null) {
            refreshItems();
        }
        return groupFooterFlags[position];
    }
    /**
     * Every notification, whatever its range, triggers a full rebuild of the lookup arrays.
     */
    class DataChangeObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            refreshItems();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            refreshItems();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refreshItems();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refreshItems();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            refreshItems();
        }
    }
    /**
     * Registering the observer here keeps the arrays current after later notify calls.
     */
    public GroupedRecyclerAdapter() {
        registerAdapterDataObserver(new DataChangeObserver());
    }
}
