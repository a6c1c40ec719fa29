/*
 * Renders one large ranked book card without a colour theme, using the first bean in the list held
 * under the render object's mapKey. renderView fills the badge, name, blurb, author, a count line,
 * category, corner tag and cover, and sets one click listener on the whole card. The count line
 * shows the reader description followed by the render object's unit field. When the reader
 * description is empty, it shows the word count formatted by AppHelper instead.
 */
package com.evveza.adreader.viewHolder.bookStore;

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
import com.evveza.adreader.bean.bookstore.BookStoreRankListBean;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.RedPacketManager;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

public class RankSingleLineBigNoColorViewHolder extends BaseViewHolder {
    private Activity mActivity;
    private View mBookContainer;

    private RoundImageView mRoundCornerTopLeft;
    private RoundImageView mRoundCornerCoverView;
    private TextView mBookName;
    private TextView mBookInfo;
    private TextView mBookAuthor;
    private TextView mWords;
    private TextView mClassify;
    private ImageView mTagTopRight;
    /**
     * Red-packet badge, shown only when RedPacketManager allows it for this bean's book id.
     */
    private ImageView mReadPacket;

    public RankSingleLineBigNoColorViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View convertView, Activity activity) {
        super.instantiateUI(convertView, activity);
        this.mActivity = activity;
        mBookContainer = convertView.findViewById(R.id.rl_bg);

        mRoundCornerTopLeft = convertView.findViewById(R.id.iv_mark);
        mRoundCornerCoverView = convertView.findViewById(R.id.iv_cover);
        mBookName = convertView.findViewById(R.id.tv_book_name);
        mBookInfo = convertView.findViewById(R.id.tv_book_info);
        mBookAuthor = convertView.findViewById(R.id.tv_book_author);
        mWords = convertView.findViewById(R.id.tv_hot);
        mClassify = convertView.findViewById(R.id.tv_book_type);
        mTagTopRight = convertView.findViewById(R.id.iv_tag);
        mReadPacket = convertView.findViewById(R.id.rank_single_2_red_packet);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object item, BaseViewHolder.ViewHolderListener listener) {
        super.renderView(item, listener);
        BookStoreRenderObject renderObject = (BookStoreRenderObject) item;

        List<Object> list = renderObject.map.get(renderObject.mapKey);
        if (list != null) {
            // The list needs at least one BookStoreRankListBean; only index 0 is used, and an
            // empty list throws IndexOutOfBoundsException.
            BookStoreRankListBean bookStoreBookBean = (BookStoreRankListBean) list.get(0);
            // idList is cleared so that it holds only this card's id.
            idList.clear();
            idList.add(bookStoreBookBean.getId());
            mReadPacket.setVisibility(View.GONE);//先隐藏，判断后显示
            if (RedPacketManager.getInstance().canShowRedPacket(bookStoreBookBean.getBookId())) {
                mReadPacket.setVisibility(View.VISIBLE);
            }
            mBookName.setText(bookStoreBookBean.getBookName());
            // The intro is used when the recommendation is exactly empty, otherwise the
            // recommendation; both have whitespace removed, and getRecommend must not return null.
            if (bookStoreBookBean.getRecommend().equals("")) {
                mBookInfo.setText(AppHelper.removeWhitespace(bookStoreBookBean.getIntro()));
            } else {
                mBookInfo.setText(AppHelper.removeWhitespace(bookStoreBookBean.getRecommend()));
            }
            mBookAuthor.setText(bookStoreBookBean.getAuthorName());
            // An empty reader description falls back to the formatted word count followed by 万字.
            // Otherwise the unit comes from renderObject.unit, unlike the two-column row, which
            // reads its unit from unitMap. For example, reader description "3.2" with unit "k"
            // shows "3.2k".
            if (TextUtils.isEmpty(bookStoreBookBean.getReaderDesc())) {
                mWords.setText(AppHelper.formatCount(bookStoreBookBean.getWords()) + "万字");
            } else {
                mWords.setText(bookStoreBookBean.getReaderDesc() + renderObject.unit);
            }

            mClassify.setText(" " + bookStoreBookBean.getClassifySecondName() + " ");

            // Both tag views are reset before the branch: id 0 shows the URL tag only when a URL
            // is present, ids 1 to 6 set a drawable, and other ids keep the last drawable.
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
            Glide.with(activity)
                    .load(bookStoreBookBean.getBookPic())
                    .placeholder(R.drawable.default_cover)
                    .thumbnail(0.1f)
                    .into(mRoundCornerCoverView);
            // Each bind replaces the card listener, and the captured bean and render object are
            // this bind's own. The trace is built at click time from the book trace, the fixed
            // code and the bean id.
            mBookContainer.setOnClickListener(v -> listener.onClickListener(bookStoreBookBean, BiLogManager.getInstance().buildTrace(renderObject.getBookTrace(), "33-8-1", bookStoreBookBean.getId() + ""), renderObject.getBookAttr()));
        }
    }
}
