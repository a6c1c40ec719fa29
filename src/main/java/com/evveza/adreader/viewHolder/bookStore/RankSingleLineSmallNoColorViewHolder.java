/*
 * Binds only the first book of the rank under mapKey and records its id in idList. showScoreMap
 * and unitMap are read with the same mapKey, so switching tabs switches the count style together
 * with the book. A tap on the book area passes the book, its trace and the row's book attribute.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreRankListBean;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

/**
 * Head row of a tabbed rank block: the first book of the rank under mapKey, with cover, name,
 * intro and one count. The count is the score when the rank shows scores, else the reader
 * description with the rank's unit, else the word count.
 */
public class RankSingleLineSmallNoColorViewHolder extends BaseViewHolder {

    private View bookContainer;
    private RoundImageView coverView;
    private TextView nameView;
    private TextView infoView;
    private TextView countView;

    public RankSingleLineSmallNoColorViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        bookContainer = view.findViewById(R.id.rl_bg);
        coverView = view.findViewById(R.id.iv_cover);
        nameView = view.findViewById(R.id.tv_book_name);
        infoView = view.findViewById(R.id.tv_book_info);
        countView = view.findViewById(R.id.tv_hot);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        BookStoreRenderObject renderObject = (BookStoreRenderObject) viewRenderObject;
        List<Object> list = renderObject.map.get(renderObject.mapKey);
        if (list == null || list.isEmpty()) return;
        BookStoreRankListBean bean = (BookStoreRankListBean) list.get(0);
        idList.clear();
        idList.add(bean.getId());
        nameView.setText(bean.getBookName());
        // Shows the recommendation when present, otherwise the intro, with whitespace removed by
        // AppHelper.removeWhitespace.
        infoView.setText(AppHelper.removeWhitespace(TextUtils.isEmpty(bean.getRecommend()) ? bean.getIntro() : bean.getRecommend()));
        Integer showScore = renderObject.showScoreMap.get(renderObject.mapKey);
        String unit = renderObject.unitMap.get(renderObject.mapKey);
        // showScore is checked for null before the comparison with 1, since unboxing a missing
        // entry would throw. For example, showScore 1 and score "9.2" give "9.2分"; with an empty
        // score, the reader text is tried next.
        if (showScore != null && showScore == 1 && !TextUtils.isEmpty(bean.getScore())) {
            countView.setText(bean.getScore() + "分");
        } else if (!TextUtils.isEmpty(bean.getReaderDesc())) {
            // A missing unit adds nothing, so reader text "120" with no unit shows as "120".
            countView.setText(bean.getReaderDesc() + (unit == null ? "" : unit));
        } else {
            // Reached when neither a shown score nor reader text exists. The word count goes
            // through AppHelper.formatCount before the suffix is added.
            countView.setText(AppHelper.formatCount(bean.getWords()) + "万字");
        }
        Glide.with(activity).load(bean.getBookPic()).placeholder(R.drawable.default_cover)
                .thumbnail(0.1f).into(coverView);
        bookContainer.setOnClickListener(v -> listener.onClickListener(bean,
                BiLogManager.getInstance().buildTrace(renderObject.getBookTrace(), "33-8-1", "" + bean.getId()),
                renderObject.getBookAttr()));
    }
}
