/*
 * Specializes the grouped adapter to exactly one group with no group footer. That group's header
 * is inflated from the layout and text id given to the constructor and shows getItemText. No top
 * header is created, and the footer row is a load-error layout showing getFooterText, dimmed when
 * hasEmptyView is set. Subclasses supply the child count, the child holders and their binding.
 */
package com.evveza.adreader.view.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.ui.classify.ConditionSelectionListener;
import com.evveza.adreader.ui.classify.rank.SimpleBookAdapter;
import com.evveza.adreader.util.ClickThrottle;

/**
 * 只有一组分组，只显示标题，且数据内容为纯文本的Adapter基类
 */
public abstract class SingleGroupTextAdapter<VH extends RecyclerView.ViewHolder> extends
        GroupedRecyclerAdapter<PaddedTextViewHolder, VH, RecyclerView.ViewHolder, TextViewHolder,
                ColorTextViewHolder> {
    @LayoutRes
    private int layoutRes;
    @IdRes
    private int textViewId;
    protected ConditionSelectionListener classifyListener;

    public SingleGroupTextAdapter(@LayoutRes int layoutRes, @IdRes int textViewId) {
        this.layoutRes = layoutRes;
        this.textViewId = textViewId;
    }
    @LayoutRes
    protected int getLayoutRes() {
        return this.layoutRes;
    }

    @IdRes
    protected int getTextViewId() {
        return this.textViewId;
    }

    //分组标题文字
    protected abstract String getItemText();

    //Footer标签文字
    protected abstract String getFooterText();

    @Override
    protected int getGroupCount() {
        return 1;
    }

    @Override
    protected boolean hasGroupFooter(int groupPosition) {
        return false;
    }

    /**
     * hasHeader must stay false, because a top-header row would receive this null holder.
     */
    @Override
    protected TextViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        //没有头
        return null;
    }

    @Override
    protected ColorTextViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_book_store_item_load_error, parent, false);
        ColorTextViewHolder holder = new ColorTextViewHolder(itemView, R.id.item_vh_text);
        holder.itemView.setOnClickListener((v) -> {
            if (!ClickThrottle.isRepeatClick(v.getId())) {
                // Only the empty-view footer with a listener set triggers a reset; otherwise a
                // footer click does nothing.
                if (hasEmptyView && classifyListener != null) {
                    classifyListener.onConditionsReset();
                }
            }
        });
        return holder;
    }

    @Override
    protected RecyclerView.ViewHolder createGroupFooterViewHolder(ViewGroup parent, int viewType) {
        //分组都没有尾
        return null;
    }

    @Override
    protected PaddedTextViewHolder createGroupHeaderViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false);
        // Only SimpleBookAdapter instances get a 20 dp left padding on the header text; all others
        // keep the layout's padding.
        return (this instanceof SimpleBookAdapter) ? new PaddedTextViewHolder(itemView, getTextViewId(),
                20) : new PaddedTextViewHolder(itemView, getTextViewId());
    }

    @Override
    protected void onBindHeaderViewHolder(TextViewHolder holder) {
        //不显示Header
    }

    @Override
    protected void onBindFooterViewHolder(ColorTextViewHolder holder) {
        // Passing hasEmptyView as the error flag gives the empty-page footer the dimmed color.
        holder.bindText(getFooterText(), hasEmptyView);
    }

    @Override
    protected void onBindGroupFooterViewHolder(RecyclerView.ViewHolder holder, int groupIndex) {
        //不显示GroupFooter
    }

    @Override
    protected void onBindGroupHeaderViewHolder(PaddedTextViewHolder holder, int groupIndex) {
        holder.bindText(getItemText());
    }


}
