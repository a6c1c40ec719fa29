/*
 * Renders one large ranked book card with a colour theme, using only the first bean in the list
 * held under the render object's mapKey. renderView fills the badge, name, blurb, author,
 * category, corner tag and cover, then sets the card background and blurb text colour from
 * renderObject.color. There are two click targets: the whole card calls onClickListener and the
 * read button calls onReadBtnClickListener. Both pass the bean, a BiLogManager trace and the
 * render object's book attribute.
 */
package com.evveza.adreader.viewHolder.bookStore;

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
import com.evveza.adreader.bean.bookstore.BookStoreRankListBean;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.RedPacketManager;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

public class RankSingleLineBigHaveColorViewHolder extends BaseViewHolder {
    /**
     * Used to resolve colour resources in renderView; it is assigned in both the constructor and
     * instantiateUI.
     */
    private Activity mActivity;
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
     * Red-packet badge, shown only when RedPacketManager allows it for this bean's book id.
     */
    private ImageView mReadPacket;

    public RankSingleLineBigHaveColorViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
        this.mActivity = activity;
    }

    @Override
    public void instantiateUI(View convertView, Activity activity) {
        super.instantiateUI(convertView, activity);
        mBookContainer = convertView.findViewById(R.id.rl_bg);

        mRoundCornerTopLeft = convertView.findViewById(R.id.iv_mark);
        mRoundCornerCoverView = convertView.findViewById(R.id.iv_cover);
        mBookName = (TextView) convertView.findViewById(R.id.tv_book_name);
        mBookInfo = (TextView) convertView.findViewById(R.id.tv_book_info);
        mBookAuthor = (TextView) convertView.findViewById(R.id.tv_book_author);
        mClassify = (TextView) convertView.findViewById(R.id.tv_book_type);
        mBtnRead = (Button) convertView.findViewById(R.id.button_read_book);
        mTagTopRight = (ImageView) convertView.findViewById(R.id.iv_tag);
        mReadPacket = convertView.findViewById(R.id.rank_single_1_red_packet);
        mActivity = activity;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object item, BaseViewHolder.ViewHolderListener listener) {
        super.renderView(item, listener);
        BookStoreRenderObject renderObject = (BookStoreRenderObject) item;

        List<Object> list = renderObject.map.get(renderObject.mapKey);
        if (list != null) {
            // Only index 0 is read, so the list needs at least one entry of type
            // BookStoreRankListBean; an empty list throws IndexOutOfBoundsException.
            BookStoreRankListBean bookStoreBookBean = (BookStoreRankListBean) list.get(0);
            // After clearing, idList holds only this card's one id.
            idList.clear();
            idList.add(bookStoreBookBean.getId());

            mReadPacket.setVisibility(View.GONE);//先隐藏，判断后显示
            if (RedPacketManager.getInstance().canShowRedPacket(bookStoreBookBean.getBookId())) {
                mReadPacket.setVisibility(View.VISIBLE);
            }
            mBookName.setText(bookStoreBookBean.getBookName());
            // The blurb is the intro when the recommendation is exactly empty, otherwise the
            // recommendation, with whitespace removed by AppHelper in both cases. getRecommend
            // must not return null here because equals is called on its result.
            if (bookStoreBookBean.getRecommend().equals("")) {
                mBookInfo.setText(AppHelper.removeWhitespace(bookStoreBookBean.getIntro()));
            } else {
                mBookInfo.setText(AppHelper.removeWhitespace(bookStoreBookBean.getRecommend()));
            }
            mBookAuthor.setText(bookStoreBookBean.getAuthorName());
            // The category name is padded with one space on each side, so "Fantasy" shows as "
            // Fantasy ".
            mClassify.setText(" " + bookStoreBookBean.getClassifySecondName() + " ");

            // The tag views are reset before the icon branch because the holder is reused. Id 0
            // falls back to the URL tag when a URL exists, ids 1 to 6 pick a drawable, and other
            // ids keep the last drawable.
            mRoundCornerTopLeft.setVisibility(View.VISIBLE);
            mTagTopRight.setVisibility(View.GONE);
            if (bookStoreBookBean.getIconId() == 0) {
                mRoundCornerTopLeft.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(bookStoreBookBean.getIconUrl())) {
                    mTagTopRight.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(bookStoreBookBean.getIconUrl())
                            .placeholder(R.drawable.person_dujia)
                            .thumbnail(0.1f)
                            .into(mTagTopRight);
                }
            } else if (bookStoreBookBean.getIconId() == 1) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_renqi);
            } else if (bookStoreBookBean.getIconId() == 2) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_dujia);
            } else if (bookStoreBookBean.getIconId() == 3) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_huobao);
            } else if (bookStoreBookBean.getIconId() == 4) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_qianli);
            } else if (bookStoreBookBean.getIconId() == 5) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_jingpin);
            } else if (bookStoreBookBean.getIconId() == 6) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_gaofne);
            }

            // Colour 0 gives a plain white background with black999 text, and 1 to 3 each pair a
            // rectangle drawable with a matching text colour. Any other value changes neither, so
            // the card keeps the previous bind's theme.
            switch (renderObject.color) {
                case 0: {
                    mBookContainer.setBackgroundColor(Color.WHITE);
                    mBookInfo.setTextColor(mActivity.getResources().getColor(R.color.black999));
                    break;
                }
                case 1: {
                    mBookContainer.setBackgroundResource(R.drawable.bg_rank_pink_rectangle);
                    mBookInfo.setTextColor(mActivity.getResources().getColor(R.color.rank_pink));
                    break;
                }
                case 2: {
                    mBookContainer.setBackgroundResource(R.drawable.bg_rank_yellow_rectangle);
                    mBookInfo.setTextColor(mActivity.getResources().getColor(R.color.rank_yellow));
                    break;
                }
                case 3: {
                    mBookContainer.setBackgroundResource(R.drawable.bg_rank_blue_rectangle);
                    mBookInfo.setTextColor(mActivity.getResources().getColor(R.color.rank_blue));
                    break;
                }
            }
            Glide.with(activity)
                    .load(bookStoreBookBean.getBookPic())
                    .placeholder(R.drawable.default_cover)
                    .thumbnail(0.1f)
                    .into(mRoundCornerCoverView);
            // Setting the listeners on every bind replaces the earlier ones, so clicks always
            // refer to the bean shown now; the trace is built only when the click happens.
            mBookContainer.setOnClickListener(v -> listener.onClickListener(bookStoreBookBean, BiLogManager.getInstance().buildTrace(renderObject.getBookTrace(), "33-8-1", bookStoreBookBean.getId() + ""), renderObject.getBookAttr()));
            // The read button has its own callback but passes the same bean, trace and book
            // attribute as the card click.
            mBtnRead.setOnClickListener(v -> {
                listener.onReadBtnClickListener(bookStoreBookBean, BiLogManager.getInstance().buildTrace(renderObject.getBookTrace(), "33-8-1", bookStoreBookBean.getId() + ""), renderObject.getBookAttr());
            });
        }
    }
}
