/*
 * Binds a large single-book rank cell whose background and intro text color follow a color index
 * carried by the render object. instantiateUI looks up the views, and renderView fills them from
 * the first item of the list the render object maps under its key: name, intro or recommendation,
 * author, category, corner mark or tag, and cover. Two click handlers are installed, one on the
 * whole cell and one on the read button, and each hands the same book and a trace built at tap
 * time to a different listener callback.
 */
package com.evveza.adreader.viewHolder.bookStoreRank;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

public class RankSingleLineBigHaveColorViewHolder extends BaseViewHolder {
    private View mBookContainer;
    private RoundImageView mRoundCornerTopLeft;
    private RoundImageView mRoundCornerCoverView;
    private TextView mBookName;
    private TextView mBookInfo;
    private TextView mBookAuthor;
    private TextView mClassify;
    private Button mBtnRead;
    private ImageView mTagTopRight;
    /**
     * Set in both the constructor and instantiateUI, and read in renderView to resolve the intro
     * text colors.
     */
    private Activity mActivity;

    public RankSingleLineBigHaveColorViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
        mActivity = activity;
    }

    @Override
    public void instantiateUI(View convertView, Activity activity) {
        super.instantiateUI(convertView, activity);
        mBookContainer = convertView.findViewById(R.id.rl_bg);
        mRoundCornerTopLeft = convertView.findViewById(R.id.iv_mark);
        mRoundCornerCoverView = convertView.findViewById(R.id.iv_cover);
        mBookName = convertView.findViewById(R.id.tv_book_name);
        mBookInfo = convertView.findViewById(R.id.tv_book_info);
        mBookAuthor = convertView.findViewById(R.id.tv_book_author);
        mClassify = convertView.findViewById(R.id.tv_book_type);
        mBtnRead = convertView.findViewById(R.id.button_read_book);
        mTagTopRight = convertView.findViewById(R.id.iv_tag);
        mActivity = activity;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void renderView(Object object, ViewHolderListener viewHolderListener) {
        super.renderView(object, viewHolderListener);
        BookStoreRenderObject renderObject = (BookStoreRenderObject) object;
        List<Object> objects = renderObject.map.get(renderObject.mapKey);

        // With no list under the key, nothing is rebound and the previous book's text, images and
        // handlers stay.
        if (objects != null) {

            renderObject.getBookTrace();

            // Only the first entry is used; the list must be non-empty and hold this bean type.
            BookStoreRankNativeListBean bookInfo = (BookStoreRankNativeListBean) objects.get(0);
            idList.clear();
            idList.add(bookInfo.getId());
            mBookName.setText(bookInfo.getBookName());

            //详情简介判空显示
            if (bookInfo.getRecommend().equals("")) {
                // Only an exactly empty recommendation falls back to the intro; a recommendation
                // made only of spaces is not empty and so is still chosen.
                mBookInfo.setText(AppHelper.removeWhitespace(bookInfo.getIntro()));
            } else {
                mBookInfo.setText(AppHelper.removeWhitespace(bookInfo.getRecommend()));

            }
            mBookAuthor.setText(bookInfo.getAuthorName());
            // The category is padded with one space on each side, so a name such as Fantasy is set
            // as " Fantasy ".
            mClassify.setText(" " + bookInfo.getClassifySecondName() + " ");

            // Visibilities are reset before the branch so a rebound cell does not keep the mark or
            // tag of the book it showed before.
            mRoundCornerTopLeft.setVisibility(View.VISIBLE);
            mTagTopRight.setVisibility(View.GONE);
            // Id 0 hides the corner mark and shows the tag only for a non-empty icon URL; ids 1 to
            // 6 each set one drawable on the mark; any other id leaves the mark visible with its
            // last image.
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

            // Index 0 sets a white background and 1 to 3 each set a rectangle drawable with a
            // matching intro color; with no default branch, any other index leaves the background
            // and intro color from the last bind.
            int color = renderObject.color;
            switch (color) {
                case 0:
                    mBookContainer.setBackgroundColor(Color.WHITE);
                    mBookInfo.setTextColor(mActivity.getResources().getColor(R.color.black999));
                    break;
                case 1:
                    mBookContainer.setBackgroundResource(R.drawable.bg_rank_pink_rectangle);
                    mBookInfo.setTextColor(mActivity.getResources().getColor(R.color.rank_pink));
                    break;
                case 2:
                    mBookContainer.setBackgroundResource(R.drawable.bg_rank_yellow_rectangle);
                    mBookInfo.setTextColor(mActivity.getResources().getColor(R.color.rank_yellow));
                    break;
                case 3:
                    mBookContainer.setBackgroundResource(R.drawable.bg_rank_blue_rectangle);
                    mBookInfo.setTextColor(mActivity.getResources().getColor(R.color.rank_blue));
                    break;
            }
            Glide.with(activity).load(bookInfo.getBookPic()).placeholder(R.drawable.default_cover).thumbnail(0.1f).into(mRoundCornerCoverView);
            // The container and the read button get identical book and trace inputs but call
            // onClickListener and onReadBtnClickListener respectively.
            mBookContainer.setOnClickListener(v -> {
                viewHolderListener.onClickListener(bookInfo, BiLogManager.getInstance().buildKey(renderObject.getBookTrace(), "34-3-1", "" + bookInfo.getId()));
            });
            mBtnRead.setOnClickListener(v -> {
                viewHolderListener.onReadBtnClickListener(bookInfo, BiLogManager.getInstance().buildKey(renderObject.getBookTrace(), "34-3-1", "" + bookInfo.getId()));
            });
        }
    }
}
