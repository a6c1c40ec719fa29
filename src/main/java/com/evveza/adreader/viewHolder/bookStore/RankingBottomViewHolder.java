package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreRankBottom;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

/**
 * "Whole ranking" row under a ranking block. It follows the block's tabs through mapKey, and a
 * tap hands the BookStoreRankBottom (classify id and rank id) to the listener, which opens the
 * rank tab on that ranking.
 */
public class RankingBottomViewHolder extends BaseViewHolder {

    private View moreView;

    public RankingBottomViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        moreView = view.findViewById(R.id.rank_bottom_more);
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        BookStoreRenderObject renderObject = (BookStoreRenderObject) viewRenderObject;
        List<Object> list = renderObject.map.get(renderObject.mapKey);
        if (list == null || list.isEmpty()) return;
        BookStoreRankBottom bottom = (BookStoreRankBottom) list.get(0);
        moreView.setOnClickListener(v -> listener.onClickListener(bottom,
                BiLogManager.getInstance().buildTrace(renderObject.getSectionTrace(), "33-13-1", bottom.getRankId())));
    }
}
