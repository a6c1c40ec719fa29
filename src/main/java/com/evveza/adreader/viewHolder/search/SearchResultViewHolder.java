/*
 * Binds one search result. instantiateUI caches the cover, name, author, intro and word-count
 * views. renderView fills them from the row's ResultBook and sets a tap that sends the row, a
 * click trace and the book id to the listener. renderView relies on the fields from instantiateUI,
 * and it uses them without null checks.
 */
package com.evveza.adreader.viewHolder.search;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.ui.search.model.SearchResultData;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

/**
 * One found book: cover, name, author, intro (the recommendation when there is one) and word
 * count. A tap hands the row to the listener with the book id as the first extra.
 */
public class SearchResultViewHolder extends BaseViewHolder {

    /**
     * All five ids must exist in the layout, because renderView dereferences these fields
     * directly.
     */
    private ImageView coverView;
    private TextView nameView;
    private TextView authorView;
    private TextView introView;
    private TextView wordsView;

    public SearchResultViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        coverView = view.findViewById(R.id.search_result_cover);
        nameView = view.findViewById(R.id.search_result_name);
        authorView = view.findViewById(R.id.search_result_author);
        introView = view.findViewById(R.id.search_result_intro);
        wordsView = view.findViewById(R.id.search_result_words);
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        SearchRenderObject ro = (SearchRenderObject) viewRenderObject;
        SearchResultData.ResultBook book = ro.listBean;
        nameView.setText(book.bookName);
        authorView.setText(book.authorName);
        // A non-empty recommendation wins over the intro, and a null one counts as empty. The
        // chosen text goes through AppHelper.removeWhitespace before it is shown.
        introView.setText(AppHelper.removeWhitespace(TextUtils.isEmpty(book.recommend) ? book.intro : book.recommend));
        // A wordsDesc sent by the server is shown as it is. Only when it is null or empty is
        // wordCount passed through AppHelper.formatCount and given the "万字" suffix.
        wordsView.setText(TextUtils.isEmpty(book.wordsDesc) ? AppHelper.formatCount(book.wordCount) + "万字" : book.wordsDesc);
        Glide.with(activity).load(book.bookPicUrl).placeholder(R.drawable.default_cover).into(coverView);
        // The trace joins the page trace, event "40-4-5" and the book id. The id is also passed as
        // the first extra, next to the row.
        rootView.setOnClickListener(v -> listener.onClickListener(ro,
                BiLogManager.getInstance().buildTrace(ro.trace, "40-4-5", "" + book.bookId), book.bookId));
    }
}
