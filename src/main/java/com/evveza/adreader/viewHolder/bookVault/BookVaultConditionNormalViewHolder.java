/*
 * Binds one filter-result book row. instantiateUI looks up the five child views once and keeps
 * them in fields. renderView then fills those views from the bean carried as the first entry of
 * the render object's list, stores the book id in the inherited idList and sets the row tap.
 * renderView uses the cached fields, so instantiateUI must have run before the first bind.
 */
package com.evveza.adreader.viewHolder.bookVault;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookVault.BookVaultConditionSearchDataBean;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

/**
 * One book of the filter results: cover, name, intro (the recommendation when there is one),
 * author, word count and whether it is finished. A tap hands the book to the listener, which opens
 * its detail page.
 */
public class BookVaultConditionNormalViewHolder extends BaseViewHolder {

    /**
     * renderView uses these views without null checks, so the inflated layout must contain all
     * five ids.
     */
    private ImageView coverView;
    private TextView nameView;
    private TextView introView;
    private TextView authorView;
    private TextView stateView;

    public BookVaultConditionNormalViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        coverView = view.findViewById(R.id.iv_cover);
        nameView = view.findViewById(R.id.tv_name);
        introView = view.findViewById(R.id.tv_des);
        authorView = view.findViewById(R.id.tv_author);
        stateView = view.findViewById(R.id.tv_state);
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        // The cast assumes the adapter only binds type-1 rows here. A row whose list is empty
        // returns before any view or the id list is touched.
        BookVaultConditionRenderObject renderObject = (BookVaultConditionRenderObject) viewRenderObject;
        if (renderObject.list.isEmpty()) return;
        BookVaultConditionSearchDataBean bean = (BookVaultConditionSearchDataBean) renderObject.list.get(0);
        // The list is cleared first so that a recycled holder holds only this book's id and not
        // the one bound before.
        idList.clear();
        idList.add(bean.getId());
        Glide.with(activity).load(bean.getBookPic()).placeholder(R.drawable.default_cover).into(coverView);
        nameView.setText(bean.getBookName());
        // TextUtils.isEmpty treats null and "" alike, so a missing or empty recommendation falls
        // back to the intro.
        introView.setText(TextUtils.isEmpty(bean.getRecommend()) ? bean.getIntro() : bean.getRecommend());
        authorView.setText(bean.getAuthorName());
        // Counts under 10000 show as they are, for example 8500 gives "8500字". Larger counts use
        // integer division, so 23456 gives 2 and "2万字", and the remainder is dropped.
        String words = bean.getWords() < 10000 ? bean.getWords() + "字" : bean.getWords() / 10000 + "万字";
        // A fullFlag of 0 picks the not-finished text, and any other value picks the finished
        // text.
        stateView.setText(words + " · " + activity.getString(bean.getFullFlag() == 0
                ? R.string.book_detail_not_finish : R.string.book_detail_finish));
        // The listener receives the bean itself with an empty trace, not the render object.
        rootView.setOnClickListener(v -> listener.onClickListener(bean, ""));
    }
}
