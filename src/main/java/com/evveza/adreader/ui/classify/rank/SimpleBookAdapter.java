/*
 * Lists books in a single group under a text header taken from the title, with an optional footer
 * message from setQuery. It reuses the rank book row layout, hides the rank number and bottom
 * text, and shows the word count in the state field instead. Rows tag their itemView with the
 * book, and a click passes it to classifyListener.onConditionSelected. Every bind also reports the
 * book to classifyListener.onConditionRemoved.
 */
package com.evveza.adreader.ui.classify.rank;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookVault.BookVaultConditionSearchDataBean;
import com.evveza.adreader.ui.classify.ConditionSelectionListener;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.util.net.ImageLoader;
import com.evveza.adreader.view.recycler.SingleGroupTextAdapter;

import java.util.List;

public class SimpleBookAdapter extends SingleGroupTextAdapter<SimpleBookAdapter.SimpleBookViewHolder> {
    /**
     * Shares the caller's list by reference. appendBooks mutates that same object.
     */
    List<BookVaultConditionSearchDataBean> books;
    /**
     * Per-bind scratch text, overwritten for each row.
     */
    String wordCount      = "";
    private String query;
    private String title  = "";

    public SimpleBookAdapter(@LayoutRes int layoutRes, @IdRes int textRes, boolean showTop,
                             String title, ConditionSelectionListener listener) {
        super(layoutRes, textRes);
        // classifyListener is an inherited field. View holders read it when they are created, so
        // it must be set before the first holder is built.
        this.classifyListener = listener;
        this.title = title;
    }


    @Override
    protected String getFooterText() {
        // Returns null whenever the footer is hidden, so no query text is bound.
        return showFooter ? query : null;
    }

    @Override
    protected String getItemText() {
        return title;
    }

    /**
     * Shows the footer and stores isEnable in the inherited hasEmptyView flag before refreshing
     * the whole list.
     */
    public void setQuery(String query, boolean isEnable) {
        setShowFooter(true);
        this.query = query;
        this.hasEmptyView = isEnable;
        notifyDataSetChanged();
    }

    public void appendBooks(List<BookVaultConditionSearchDataBean> books) {

        // Null or empty batches return early and leave the footer state untouched.
        if (books == null || books.size() == 0) {
            return;
        }

        // Requires that setBooks has already supplied a list, because the batch is added straight
        // into this.books.
        this.books.addAll(books);

        setShowFooter(false);
        notifyDataSetChanged();
    }

    @Override
    protected void onBindChildViewHolder(SimpleBookViewHolder holder, int groupPosition, int position) {

        // With a single group, position is the index into books.
        BookVaultConditionSearchDataBean bean = books.get(position);

        //封面
        ImageLoader.loadImage(holder.cover.getContext(), bean.getBookPic(), holder.cover);
        holder.name.setText(bean.getBookName());

        if (TextUtils.isEmpty(bean.getRecommend())) {
            holder.intro.setText(bean.getIntro());
        } else {
            holder.intro.setText(bean.getRecommend());
        }

        holder.author.setText(bean.getAuthorName());

        //字数
        if (bean.getWords() < 10000) {
            wordCount = bean.getWords() + "字";
        } else {
            wordCount = bean.getWords()/10000 + "万字";
        }

        // The word count goes into the state view, because the bottom text view is hidden for this
        // adapter.
        holder.state.setText(wordCount);

        holder.itemView.setTag(bean);

        if (classifyListener != null) {
            // This fires on every bind, so scrolling a row back into view reports the same book
            // again.
            classifyListener.onConditionRemoved(bean);
        }
    }

    @Override
    protected SimpleBookViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
        return new SimpleBookViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_classify_rank_book, parent, false));
    }

    /* 刷新数据 */
    public void setBooks(List<BookVaultConditionSearchDataBean> books) {
        // The list is stored as given, and null is tolerated by getChildCount.
        this.books = books;
        setShowFooter(false);
        // Like the rank list, this notifies immediately, so it must be called on the UI thread.
        notifyDataSetChanged();
    }

    @Override
    protected int getChildCount(int groupPosition) {
        return books == null ? 0 : books.size();
    }

    class SimpleBookViewHolder extends RecyclerView.ViewHolder {
        ImageView cover   = itemView.findViewById(R.id.iv_cover);
        TextView name     = itemView.findViewById(R.id.tv_name);
        TextView intro    = itemView.findViewById(R.id.tv_des);
        TextView author   = itemView.findViewById(R.id.tv_author);
        TextView state    = itemView.findViewById(R.id.tv_state);

        public SimpleBookViewHolder(View itemView) {
            super(itemView);
            // The layout is shared with the rank list, so the rank badge and bottom text are
            // hidden once per holder rather than on each bind.
            itemView.findViewById(R.id.tv_rank_num).setVisibility(View.GONE);
            itemView.findViewById(R.id.tv_end_bottom).setVisibility(View.GONE);
            // The listener is checked only at creation. A null listener at that point leaves the
            // holder without a click handler.
            if (classifyListener != null) {
                itemView.setOnClickListener(new ClickThrottle.ThrottledClickListener(view -> {
                    Object o = view.getTag();
                    if (o instanceof BookVaultConditionSearchDataBean) {
                        classifyListener.onConditionSelected((BookVaultConditionSearchDataBean) o);
                    }
                }));
            }

        }
    }
}
