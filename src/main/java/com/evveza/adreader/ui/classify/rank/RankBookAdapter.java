/*
 * Shows a ranked, single-group book list beneath one tag-filter header and a title header. Callers
 * replace the list with setBooks, extend it with appendBooks, or switch to a footer message with
 * setQuery. Each of these calls notifies the whole adapter. Each bound row tags its itemView with
 * its book. A click hands that book back through the listener, and every bind also reports the
 * book to listener.onConditionRemoved.
 */
package com.evveza.adreader.ui.classify.rank;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookVault.BookVaultConditionSearchDataBean;
import com.evveza.adreader.ui.classify.VaultFilterListener;
import com.evveza.adreader.ui.main.bookclassify.model.BookClassify;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.util.net.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class RankBookAdapter  extends BaseClassifyAdapter<RankBookAdapter.RankBookViewHolder> {
    /**
     * Holds the caller's list by reference. appendBooks adds into that same list object, so the
     * caller sees the additions.
     */
    List<BookVaultConditionSearchDataBean> books;
    /**
     * Scratch value rewritten on every child bind. It keeps no per-row state.
     */
    String wordCount      = "";
    private String query;
    private String title  = "";
    private List<BookClassify.TagFilter.FilterOption> tags;

    public RankBookAdapter(int layoutRes, String title, VaultFilterListener listener, List<BookClassify.TagFilter.FilterOption> tags, HashMap<String , String> filters) {
        super(layoutRes, listener);
        this.tags = tags;
        this.title = title;
        this.filters = filters;
    }

    @Override
    protected List<BookClassify.TagFilter.FilterOption> getTags(int position) {
        return tags;
    }

    @Override
    protected String getQuery() {
        // While the footer is hidden this returns null, so the footer is bound with null text.
        return showFooter ? query : null;
    }

    @Override
    protected String getTitle() {
        return title;
    }

    /**
     * Turns the footer on and stores isEnable as hasEmptyView. That flag decides whether a footer
     * tap calls listener.hideLoading().
     */
    public void setQuery(String query, boolean isEnable) {
        setShowFooter(true);
        this.query = query;
        this.hasEmptyView = isEnable;
        notifyDataSetChanged();
    }

    public void appendBooks(List<BookVaultConditionSearchDataBean> books) {

        // A null or empty batch changes nothing, so a footer shown by setQuery stays visible.
        if (books == null || books.size() == 0) {
            return;
        }

        // The first non-empty batch becomes the backing list itself, without being copied.
        if (this.books == null) {
            this.books = books;
        } else {
            this.books.addAll(books);
        }

        setShowFooter(false);
        notifyDataSetChanged();
    }

    @Override
    protected void onBindChildViewHolder(RankBookViewHolder holder, int groupPosition, int position) {

        // There is only one group, so position indexes books directly and groupPosition is not
        // used.
        BookVaultConditionSearchDataBean bean = books.get(position);

        //封面
        ImageLoader.loadImage(holder.cover.getContext(), bean.getBookPic(), holder.cover);
        holder.name.setText(bean.getBookName());

        //简介
        if (TextUtils.isEmpty(bean.getRecommend())) {
            holder.intro.setText(bean.getIntro());
        } else {
            holder.intro.setText(bean.getRecommend());
        }
        holder.author.setText(bean.getAuthorName());
        //完结 or 连载
        holder.state.setText(bean.getFullFlag() == 0 ? R.string.book_detail_not_finish : R.string.book_detail_finish);
        //字数
        if (bean.getWords() < 10000) {
            wordCount = bean.getWords() + "字";
        } else {
            wordCount = bean.getWords()/10000 + "万字";
        }
        holder.endBottom.setText(wordCount);


        // The first three positions get medal backgrounds with white text. The final branch resets
        // the colour and background because a recycled holder could still carry a medal style.
        if (position == 0) {
            holder.rankNum.setTextColor(holder.rankNum.getContext().getResources().getColor(R.color.color_white));
            holder.rankNum.setBackgroundResource(R.drawable.person_jinse);
        } else if (position == 1) {
            holder.rankNum.setTextColor(holder.rankNum.getContext().getResources().getColor(R.color.color_white));
            holder.rankNum.setBackgroundResource(R.drawable.person_yinse);
        }else if (position == 2) {
            holder.rankNum.setTextColor(holder.rankNum.getContext().getResources().getColor(R.color.color_white));
            holder.rankNum.setBackgroundResource(R.drawable.person_tongse);
        }else {
            holder.rankNum.setTextColor(holder.rankNum.getContext().getResources().getColor(R.color.color_ff8d90));
            holder.rankNum.setBackgroundColor(Color.TRANSPARENT);
        }

        // Ranks are shown 1-based, so position 0 displays "1".
        holder.rankNum.setText(String.valueOf(position + 1));

        // The click listener built in the view holder reads this tag. Without it, clicks on the
        // row do nothing.
        holder.itemView.setTag(bean);

        // This runs on every bind, including rebinds while scrolling, so the callback can fire
        // many times for the same book.
        if (listener != null) {
            listener.onConditionRemoved(bean);
        }
    }

    @Override
    protected RankBookViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
        return new RankBookViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_classify_rank_book, parent, false));
    }

    /* 刷新数据 */
    public void setBooks(List<BookVaultConditionSearchDataBean> books) {
        // A null list is allowed, since getChildCount then reports zero rows.
        this.books = books;
        setShowFooter(false);
        // The new list is notified at once, as setQuery does, so this must be called on the UI
        // thread.
        notifyDataSetChanged();
    }

    @Override
    protected int getChildCount(int groupPosition) {
        return books == null ? 0 : books.size();
    }

    @Override
    protected int getGroupCount() {
        return 1;
    }

    /**
     * An inner class, so it can reach the adapter's listener. The listener is checked once here: a
     * holder created while it is null never gets a click handler.
     */
    class RankBookViewHolder extends RecyclerView.ViewHolder {
        ImageView cover   = itemView.findViewById(R.id.iv_cover);
        TextView name     = itemView.findViewById(R.id.tv_name);
        TextView intro    = itemView.findViewById(R.id.tv_des);
        TextView author   = itemView.findViewById(R.id.tv_author);
        TextView state    = itemView.findViewById(R.id.tv_state);
        TextView endBottom = itemView.findViewById(R.id.tv_end_bottom);
        TextView rankNum = itemView.findViewById(R.id.tv_rank_num);


        public RankBookViewHolder(View itemView) {
            super(itemView);

            if (listener != null) {
                // The click is wrapped in ClickThrottle.ThrottledClickListener, and any tag that
                // is not a book is ignored.
                itemView.setOnClickListener(new ClickThrottle.ThrottledClickListener(view -> {
                    Object o = view.getTag();
                    if (o instanceof BookVaultConditionSearchDataBean) {
                        listener.onConditionSelected((BookVaultConditionSearchDataBean) o);
                    }
                }));
            }
        }
    }

}
