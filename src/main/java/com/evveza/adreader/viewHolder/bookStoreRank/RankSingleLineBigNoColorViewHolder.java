/*
 * Binds a large single-book rank cell with a fixed look: cover, name, intro or recommendation,
 * author, a count line, category, and a corner mark or tag. instantiateUI looks up the views, and
 * renderView fills them from the first item of the list that the render object maps under its key,
 * then attaches a click handler on the container that gives the listener the book and a trace
 * built at tap time.
 */
package com.evveza.adreader.viewHolder.bookStoreRank;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.bean.bookstore.BookStoreRankNativeListBean;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;
import com.evveza.adreader.viewHolder.bookStore.BookStoreRenderObject;

import java.util.List;

public class RankSingleLineBigNoColorViewHolder extends BaseViewHolder {
    private View mBookContainer;
    private RoundImageView mRoundCornerTopLeft;
    private RoundImageView mRoundCornerCoverView;
    private TextView mBookName;
    private TextView mBookInfo;
    private TextView mBookAuthor;
    private TextView mWords;
    private TextView mClassify;
    private ImageView mTagTopRight;
    private Activity mActivity;

    public RankSingleLineBigNoColorViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View convertView, Activity activity) {
        super.instantiateUI(convertView, activity);
        mActivity = activity;

        mBookContainer = convertView.findViewById(R.id.rl_bg);
        mRoundCornerTopLeft = convertView.findViewById(R.id.iv_mark);
        mRoundCornerCoverView = convertView.findViewById(R.id.iv_cover);
        mBookName = convertView.findViewById(R.id.tv_book_name);
        mBookInfo = convertView.findViewById(R.id.tv_book_info);
        mBookAuthor = convertView.findViewById(R.id.tv_book_author);
        mWords = convertView.findViewById(R.id.tv_hot);
        mClassify = convertView.findViewById(R.id.tv_book_type);
        mTagTopRight = convertView.findViewById(R.id.iv_tag);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object object, ViewHolderListener viewHolderListener) {
        super.renderView(object, viewHolderListener);
        BookStoreRenderObject renderObject = (BookStoreRenderObject) object;
        List<Object> objects = renderObject.map.get(renderObject.mapKey);

        // A missing list leaves every view and the click handler as the previous bind set them.
        if (objects != null) {

            renderObject.getBookTrace();

            // The list must be non-empty with this bean type first; later entries are not shown.
            BookStoreRankNativeListBean bookInfo = (BookStoreRankNativeListBean) objects.get(0);
            idList.clear();
            idList.add(bookInfo.getId());
            mBookName.setText(bookInfo.getBookName());

            //详情简介判空显示
            if (bookInfo.getRecommend().equals("")) {
                // The intro is used only when the recommendation is exactly empty; any other
                // recommendation, even one of spaces, wins.
                mBookInfo.setText(AppHelper.removeWhitespace(bookInfo.getIntro()));
            } else {
                mBookInfo.setText(AppHelper.removeWhitespace(bookInfo.getRecommend()));

            }
            mBookAuthor.setText(bookInfo.getAuthorName());

            //字数
            if (TextUtils.isEmpty(bookInfo.getReaderDesc())) {
                // Without a reader description the word count is formatted by
                // AppHelper.formatCount and given a fixed unit suffix; otherwise the description
                // is followed by the render object's unit, so a description "12" with unit "x"
                // shows "12x".
                mWords.setText(AppHelper.formatCount(bookInfo.getWords()) + "万字");
            } else {
                mWords.setText(bookInfo.getReaderDesc() + renderObject.unit);
            }

            // One space is added on each side of the category name before it is set.
            mClassify.setText(" " + bookInfo.getClassifySecondName() + " ");

            // The mark and tag are reset first; id 0 then hides the mark and shows the tag only
            // for a non-empty icon URL, ids 1 to 6 set one drawable each, and any other id keeps
            // the mark's previous image.
            mRoundCornerTopLeft.setVisibility(View.VISIBLE);
            mTagTopRight.setVisibility(View.GONE);
            if (bookInfo.getIconId() == 0) {
                mRoundCornerTopLeft.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(bookInfo.getIconUrl())) {
                    mTagTopRight.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(bookInfo.getIconUrl())
                            .placeholder(R.drawable.person_dujia).thumbnail(0.1f).into(mTagTopRight);
                }
            } else if (bookInfo.getIconId() == 1) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_renqi);
            } else if (bookInfo.getIconId() == 2) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_dujia);
            } else if (bookInfo.getIconId() == 3) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_huobao);
            } else if (bookInfo.getIconId() == 4) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_qianli);
            } else if (bookInfo.getIconId() == 5) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_jingpin);
            } else if (bookInfo.getIconId() == 6) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_gaofne);
            }

            Glide.with(activity).load(bookInfo.getBookPic()).placeholder(R.drawable.default_cover).thumbnail(0.1f).into(mRoundCornerCoverView);
            // This cell has no read-button handler; only the container reacts to taps.
            mBookContainer.setOnClickListener(v -> {
                viewHolderListener.onClickListener(bookInfo, BiLogManager.getInstance().buildKey(renderObject.getBookTrace(), "34-3-1", "" + bookInfo.getId()));
            });
        }
    }
}
