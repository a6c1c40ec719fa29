/*
 * Renders one ranking row that shows two books side by side, read from the list that the render
 * object's map holds under its mapKey. instantiateUI must run first to look up the views for both
 * halves. renderView then fills the left half from the first bean and the right half from the
 * second, in the same steps for each: red-packet badge, name, caption, corner tag, cover and click
 * listener. A click hands the bean and a trace string built by BiLogManager to the listener passed
 * into renderView.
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
import com.evveza.adreader.util.RedPacketManager;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

public class RankLineTwoViewHolder extends BaseViewHolder {
    private View mLeftContainer;
    /**
     * Corner tag that shows a local drawable when the bean's icon id is 1 to 6, and is hidden when
     * the icon id is 0.
     */
    private RoundImageView mRoundCornerTopLeft;
    private RoundImageView mRoundCornerCoverLeft;
    private TextView mLeftBookName;
    private TextView mLeftReaders;
    private TextView mLeftUnit;
    /**
     * Tag image loaded from the bean's icon URL; it is shown only when the icon id is 0 and the
     * URL is non-empty.
     */
    private ImageView mLeftTagTop;
    private ImageView mLeftReadPacket;

    private View mRightContainer;
    private RoundImageView mRoundCornerTopRight;
    private RoundImageView mRoundCornerCoverRight;
    private TextView mRightBookName;
    private TextView mRightReaders;
    private TextView mRightUnit;
    private ImageView mRightTagTop;
    private ImageView mRightReadPacket;

    public RankLineTwoViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View convertView, Activity activity) {
        super.instantiateUI(convertView, activity);

        // The views are looked up once per holder and reused on every renderView call, so
        // renderView has to set or reset each view it may have changed on an earlier bind.
        mLeftContainer = convertView.findViewById(R.id.rank_left_container);
        this.mRoundCornerTopLeft = convertView.findViewById(R.id.rank_left_mark);
        this.mRoundCornerCoverLeft = convertView.findViewById(R.id.rank_left_cover);
        this.mLeftBookName = convertView.findViewById(R.id.rank_left_book_name);
        this.mLeftReaders = convertView.findViewById(R.id.type_rank_rd_left);
        this.mLeftUnit = convertView.findViewById(R.id.type_rank_unit_left);
        this.mLeftTagTop = convertView.findViewById(R.id.iv_rank_left_mark);
        this.mLeftReadPacket = convertView.findViewById(R.id.rank_left_red_packet);

        mRightContainer = convertView.findViewById(R.id.rank_right_container);
        this.mRoundCornerTopRight = convertView.findViewById(R.id.rank_right_mark);
        this.mRoundCornerCoverRight = convertView.findViewById(R.id.rank_right_cover);
        this.mRightBookName = convertView.findViewById(R.id.rank_right_book_name);
        this.mRightReaders = convertView.findViewById(R.id.type_rank_rd_right);
        this.mRightUnit = convertView.findViewById(R.id.type_rank_unit_right);
        this.mRightTagTop = convertView.findViewById(R.id.iv_rank_right_mark);
        this.mRightReadPacket = convertView.findViewById(R.id.rank_right_red_packet);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object item, BaseViewHolder.ViewHolderListener listener) {
        super.renderView(item, listener);
        BookStoreRenderObject renderObject = (BookStoreRenderObject) item;

        // When the map has no list under mapKey, nothing is rendered and the views keep the
        // previous bind's content; unit comes from unitMap under the same key and is only ever
        // shown as text.
        List<Object> list = renderObject.map.get(renderObject.mapKey);
        String unit = renderObject.unitMap.get(renderObject.mapKey);
        if (list != null) {
            // The list must hold at least two entries and both must be BookStoreRankListBean; a
            // shorter list throws IndexOutOfBoundsException and any other type throws
            // ClassCastException.
            BookStoreRankListBean leftBean = (BookStoreRankListBean) list.get(0);
            BookStoreRankListBean rightBean = (BookStoreRankListBean) list.get(1);
            // idList is cleared first so that it ends up holding only this row's two ids, left
            // then right.
            idList.clear();
            idList.add(leftBean.getId());
            idList.add(rightBean.getId());

            mLeftReadPacket.setVisibility(View.GONE);//先隐藏，判断后显示
            if (RedPacketManager.getInstance().canShowRedPacket(leftBean.getBookId())) {
                mLeftReadPacket.setVisibility(View.VISIBLE);
            }
            mLeftBookName.setText(leftBean.getBookName());
            mLeftReaders.setText("");
            mLeftUnit.setText("");
            // Caption precedence: the score, then the reader description, each followed by the
            // unit; with neither, the number slot is empty and the author name goes in the unit
            // slot. For example, an empty score with reader description "1.2k" shows "1.2k"
            // followed by the unit.
            if (!TextUtils.isEmpty(leftBean.getScore())) {
                mLeftReaders.setText(leftBean.getScore());
                mLeftUnit.setText(unit);
            } else if (!TextUtils.isEmpty(leftBean.getReaderDesc())) {
                mLeftReaders.setText(leftBean.getReaderDesc());
                mLeftUnit.setText(unit);
            } else {
                mLeftReaders.setText("");
                mLeftUnit.setText(leftBean.getAuthorName());
            }

            // Both tag views go back to their defaults before the branch. Icon id 0 hides the
            // drawable tag and shows the URL tag only for a non-empty URL; ids 1 to 6 each set a
            // different drawable; any other id leaves the drawable tag visible with whatever image
            // it last held.
            mRoundCornerTopLeft.setVisibility(View.VISIBLE);
            mLeftTagTop.setVisibility(View.GONE);
            if (leftBean.getIconId() == 0) {
                mRoundCornerTopLeft.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(leftBean.getIconUrl())) {
                    mLeftTagTop.setVisibility(View.VISIBLE);
                    // While the full image loads, the placeholder shows first and then a thumbnail
                    // at 0.1 of full size.
                    Glide.with(activity).load(leftBean.getIconUrl())
                            .placeholder(R.drawable.person_dujia)
                            .thumbnail(0.1f)
                            .into(mLeftTagTop);
                }
            } else if (leftBean.getIconId() == 1) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_renqi);
            } else if (leftBean.getIconId() == 2) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_dujia);
            } else if (leftBean.getIconId() == 3) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_huobao);
            } else if (leftBean.getIconId() == 4) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_qianli);
            } else if (leftBean.getIconId() == 5) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_jingpin);
            } else if (leftBean.getIconId() == 6) {
                mRoundCornerTopLeft.setImageResource(R.drawable.book_store_gaofne);
            }

            // The cover loads with the default cover as placeholder and the same 0.1 thumbnail
            // step.
            Glide.with(activity)
                    .load(leftBean.getBookPic())
                    .placeholder(R.drawable.default_cover)
                    .thumbnail(0.1f)
                    .into(mRoundCornerCoverLeft);
            // The lambda captures this bind's leftBean and renderObject, and setting it replaces
            // the earlier listener, so a recycled row reports its current book. The trace is built
            // at click time from the book trace, the fixed code and the bean id as a string.
            mLeftContainer.setOnClickListener(v -> listener.onClickListener(leftBean, BiLogManager.getInstance().buildTrace(renderObject.getBookTrace(), "33-8-1", leftBean.getId() + "")));

            // The right half repeats the left half's steps, using the second bean.
            mRightReadPacket.setVisibility(View.GONE);//先隐藏，判断后显示
            if (RedPacketManager.getInstance().canShowRedPacket(rightBean.getBookId())) {
                mRightReadPacket.setVisibility(View.VISIBLE);
            }
            mRightBookName.setText(rightBean.getBookName());
            mRightReaders.setText("");
            mRightUnit.setText("");
            if (!TextUtils.isEmpty(rightBean.getScore())) {
                mRightReaders.setText(rightBean.getScore());
                mRightUnit.setText(unit);
            } else if (!TextUtils.isEmpty(rightBean.getReaderDesc())) {
                mRightReaders.setText(rightBean.getReaderDesc());
                mRightUnit.setText(unit);
            } else {
                mRightReaders.setText("");
                mRightUnit.setText(rightBean.getAuthorName());
            }

            mRoundCornerTopRight.setVisibility(View.VISIBLE);
            mRightTagTop.setVisibility(View.GONE);
            if (rightBean.getIconId() == 0) {
                mRoundCornerTopRight.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(rightBean.getIconUrl())) {
                    mRightTagTop.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(rightBean.getIconUrl())
                            .placeholder(R.drawable.person_dujia)
                            .thumbnail(0.1f)
                            .into(mRightTagTop);
                }
            } else if (rightBean.getIconId() == 1) {
                mRoundCornerTopRight.setImageResource(R.drawable.book_store_renqi);
            } else if (rightBean.getIconId() == 2) {
                mRoundCornerTopRight.setImageResource(R.drawable.book_store_dujia);
            } else if (rightBean.getIconId() == 3) {
                mRoundCornerTopRight.setImageResource(R.drawable.book_store_huobao);
            } else if (rightBean.getIconId() == 4) {
                mRoundCornerTopRight.setImageResource(R.drawable.book_store_qianli);
            } else if (rightBean.getIconId() == 5) {
                mRoundCornerTopRight.setImageResource(R.drawable.book_store_jingpin);
            } else if (rightBean.getIconId() == 6) {
                mRoundCornerTopRight.setImageResource(R.drawable.book_store_gaofne);
            }

            Glide.with(activity)
                    .load(rightBean.getBookPic())
                    .placeholder(R.drawable.default_cover)
                    .thumbnail(0.1f)
                    .into(mRoundCornerCoverRight);
            // The right click uses the same trace code as the left one; the two traces differ only
            // in the bean id.
            mRightContainer.setOnClickListener(v -> listener.onClickListener(rightBean, BiLogManager.getInstance().buildTrace(renderObject.getBookTrace(), "33-8-1", rightBean.getId() + "")));
        }
    }
}
