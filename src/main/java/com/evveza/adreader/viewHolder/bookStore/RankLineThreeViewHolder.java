/*
 * Binds one book-store rank row of three books (left, center, right) taken from a list in a
 * BookStoreRenderObject. instantiateUI finds six views per slot, and renderView uses them.
 * renderView reads the first three list entries, stores their ids in the inherited idList, and
 * fills each slot with the same steps: red-packet badge, name, a corner mark or a remote tag
 * chosen by the icon id, cover, and click handler. Visibilities are reset on every bind before
 * being set, so recycled holders show only the current books. The list needs at least three
 * BookStoreRankListBean entries in slot order.
 */
package com.evveza.adreader.viewHolder.bookStore;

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

/**
 * Views must be found by instantiateUI before renderView runs.
 */
public class RankLineThreeViewHolder extends BaseViewHolder {

    //左
    private RoundImageView mRoundCornerTopLeft;
    /**
     * Left slot's tap area; its click listener is replaced on every bind.
     */
    private View mLeftContainer;
    private RoundImageView mLeftCoverView;
    /**
     * Remote tag image, used only when the icon id is 0 and an icon URL is present.
     */
    private ImageView mLeftTagTop;
    private TextView mLeftBookName;
    /**
     * Red-packet badge, shown only when RedPacketManager approves the book id.
     */
    private ImageView mLeftReadPacket;


    //中
    private RoundImageView mRoundCornerTopCenter;
    /**
     * Center slot, fed from list index 1.
     */
    private View mCenterContainer;
    private RoundImageView mCenterCoverView;
    private ImageView mCenterTagTop;
    private TextView mCenterBookName;
    private ImageView mCenterReadPacket;

    //右
    private RoundImageView mRoundCornerTopRight;
    /**
     * Right slot, fed from list index 2.
     */
    private View mRightContainer;
    private RoundImageView mRightCoverView;
    private ImageView mRightTagTop;
    private TextView mRightBookName;
    private ImageView mRightReadPacket;


    /**
     * The activity passes to BaseViewHolder; Glide calls in renderView use the inherited activity
     * field.
     */
    public RankLineThreeViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        // After the base lookup, 18 ids are resolved, six per slot, with the slot named in each
        // id. Any id absent from the layout leaves a null field that renderView then throws on.
        super.instantiateUI(view, activity);
        mLeftContainer = view.findViewById(R.id.book_left_container);
        mRoundCornerTopLeft = view.findViewById(R.id.rank_left_tag_mark);
        mLeftCoverView = view.findViewById(R.id.book_left_cover);
        mLeftTagTop = view.findViewById(R.id.rank_left_tag);
        mLeftBookName = view.findViewById(R.id.tv_left_book_name);
        mLeftReadPacket = view.findViewById(R.id.rank_left_red_packet);

        mCenterContainer = view.findViewById(R.id.book_center_container);
        mRoundCornerTopCenter = view.findViewById(R.id.rank_center_tag_mark);
        mCenterCoverView = view.findViewById(R.id.book_center_cover);
        mCenterTagTop = view.findViewById(R.id.rank_center_tag);
        mCenterBookName = view.findViewById(R.id.tv_center_book_name);
        mCenterReadPacket = view.findViewById(R.id.rank_center_red_packet);

        mRightContainer = view.findViewById(R.id.book_right_container);
        mRoundCornerTopRight = view.findViewById(R.id.rank_right_tag_mark);
        mRightCoverView = view.findViewById(R.id.book_right_cover);
        mRightTagTop = view.findViewById(R.id.rank_right_tag);
        mRightBookName = view.findViewById(R.id.tv_right_book_name);
        mRightReadPacket = view.findViewById(R.id.rank_right_red_packet);
    }

    @Override
    public void renderView(Object object, ViewHolderListener listener) {
        super.renderView(object, listener);
        // The cast needs a BookStoreRenderObject. The list under mapKey supplies the books; if it
        // is null, the views keep the previous bind's content.
        BookStoreRenderObject baseObject = (BookStoreRenderObject) object;
        List<Object> list = baseObject.map.get(baseObject.mapKey);
        if (null == list) return;
        // Index 0 is left, 1 center, 2 right. Fewer than three entries throws
        // IndexOutOfBoundsException, and extra entries are ignored.
        BookStoreRankListBean rankListBeanLeft = (BookStoreRankListBean) list.get(0);
        BookStoreRankListBean rankListBeanCenter = (BookStoreRankListBean) list.get(1);
        BookStoreRankListBean rankListBeanRight = (BookStoreRankListBean) list.get(2);
        // idList ends up holding just this row's three getId values in slot order, e.g. [21, 22,
        // 23] for ids 21, 22, 23.
        idList.clear();
        idList.add(rankListBeanLeft.getId());
        idList.add(rankListBeanCenter.getId());
        idList.add(rankListBeanRight.getId());

        {
            // The badge is hidden first and shown only on a positive check, so a recycled holder
            // drops the earlier book's badge. The check uses getBookId, not getId.
            mLeftReadPacket.setVisibility(View.GONE);
            if (RedPacketManager.getInstance().canShowRedPacket(rankListBeanLeft.getBookId())) {
                mLeftReadPacket.setVisibility(View.VISIBLE);
            }
            mLeftBookName.setText(rankListBeanLeft.getBookName());
            // The mark starts visible and the remote tag hidden; the icon id then decides.
            mRoundCornerTopLeft.setVisibility(View.VISIBLE);
            mLeftTagTop.setVisibility(View.GONE);
            // Icon id 0 hides the mark and shows the remote tag only for a non-empty URL, so 0
            // with an empty URL shows neither image.
            if (rankListBeanLeft.getIconId() == 0) {
                mRoundCornerTopLeft.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(rankListBeanLeft.getIconUrl())) {
                    mLeftTagTop.setVisibility(View.VISIBLE);
                    // Glide shows person_dujia until the URL loads, with a tenth-size thumbnail
                    // requested first.
                    Glide.with(activity).load(rankListBeanLeft.getIconUrl()).placeholder(R.drawable.person_dujia).thumbnail(0.1f).into(mLeftTagTop);
                }
            } else {
                // Ids 1 to 6 each set a local drawable; any other non-zero id keeps the mark
                // visible with the image it already had.
                if (rankListBeanLeft.getIconId() == 1) { //1人气 2嘟嘉 3 火爆 4 前力 5 精品 6 高分
                    mRoundCornerTopLeft.setImageResource(R.drawable.book_store_renqi);
                } else if (rankListBeanLeft.getIconId() == 2) {
                    mRoundCornerTopLeft.setImageResource(R.drawable.book_store_dujia);
                } else if (rankListBeanLeft.getIconId() == 3) {
                    mRoundCornerTopLeft.setImageResource(R.drawable.book_store_huobao);
                } else if (rankListBeanLeft.getIconId() == 4) {
                    mRoundCornerTopLeft.setImageResource(R.drawable.book_store_qianli);
                } else if (rankListBeanLeft.getIconId() == 5) {
                    mRoundCornerTopLeft.setImageResource(R.drawable.book_store_jingpin);
                } else if (rankListBeanLeft.getIconId() == 6) {
                    mRoundCornerTopLeft.setImageResource(R.drawable.book_store_gaofne);
                }
            }
            // The cover loads for every book, with default_cover shown while loading.
            Glide.with(activity).load(rankListBeanLeft.getBookPic()).placeholder(R.drawable.default_cover).thumbnail(0.1f).into(mLeftCoverView);

            // The captured bean and listener belong to this bind. A tap sends the bean and a trace
            // built from the row's book trace, the code "33-8-1" and the bean id as text; the code
            // is the same for every slot.
            mLeftContainer.setOnClickListener(v -> listener.onClickListener(rankListBeanLeft, BiLogManager.getInstance().buildTrace(baseObject.getBookTrace(), "33-8-1", rankListBeanLeft.getId()+"")));
        }

        {
            // Center slot: same steps as the left one, with list index 1.
            mCenterReadPacket.setVisibility(View.GONE);
            if (RedPacketManager.getInstance().canShowRedPacket(rankListBeanCenter.getBookId())) {
                mCenterReadPacket.setVisibility(View.VISIBLE);
            }
            mCenterBookName.setText(rankListBeanCenter.getBookName());
            mRoundCornerTopCenter.setVisibility(View.VISIBLE);
            mCenterTagTop.setVisibility(View.GONE);
            if (rankListBeanCenter.getIconId() == 0) {
                mRoundCornerTopCenter.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(rankListBeanCenter.getIconUrl())) {
                    mCenterTagTop.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(rankListBeanCenter.getIconUrl()).placeholder(R.drawable.person_dujia).thumbnail(0.1f).into(mCenterTagTop);
                }
            } else {
                if (rankListBeanCenter.getIconId() == 1) { //1人气 2嘟嘉 3 火爆 4 前力 5 精品 6 高分
                    mRoundCornerTopCenter.setImageResource(R.drawable.book_store_renqi);
                } else if (rankListBeanCenter.getIconId() == 2) {
                    mRoundCornerTopCenter.setImageResource(R.drawable.book_store_dujia);
                } else if (rankListBeanCenter.getIconId() == 3) {
                    mRoundCornerTopCenter.setImageResource(R.drawable.book_store_huobao);
                } else if (rankListBeanCenter.getIconId() == 4) {
                    mRoundCornerTopCenter.setImageResource(R.drawable.book_store_qianli);
                } else if (rankListBeanCenter.getIconId() == 5) {
                    mRoundCornerTopCenter.setImageResource(R.drawable.book_store_jingpin);
                } else if (rankListBeanCenter.getIconId() == 6) {
                    mRoundCornerTopCenter.setImageResource(R.drawable.book_store_gaofne);
                }
            }
            Glide.with(activity).load(rankListBeanCenter.getBookPic()).placeholder(R.drawable.default_cover).thumbnail(0.1f).into(mCenterCoverView);

            mCenterContainer.setOnClickListener(v -> listener.onClickListener(rankListBeanCenter, BiLogManager.getInstance().buildTrace(baseObject.getBookTrace(), "33-8-1", rankListBeanCenter.getId()+"")));
        }

        {
            // Right slot: same steps, with list index 2.
            mRightReadPacket.setVisibility(View.GONE);
            if (RedPacketManager.getInstance().canShowRedPacket(rankListBeanRight.getBookId())) {
                mRightReadPacket.setVisibility(View.VISIBLE);
            }
            mRightBookName.setText(rankListBeanRight.getBookName());
            mRoundCornerTopRight.setVisibility(View.VISIBLE);
            mRightTagTop.setVisibility(View.GONE);
            if (rankListBeanRight.getIconId() == 0) {
                mRoundCornerTopRight.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(rankListBeanRight.getIconUrl())) {
                    mRightTagTop.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(rankListBeanRight.getIconUrl()).placeholder(R.drawable.person_dujia).thumbnail(0.1f).into(mRightTagTop);
                }
            } else {
                if (rankListBeanRight.getIconId() == 1) { //1人气 2嘟嘉 3 火爆 4 前力 5 精品 6 高分
                    mRoundCornerTopRight.setImageResource(R.drawable.book_store_renqi);
                } else if (rankListBeanRight.getIconId() == 2) {
                    mRoundCornerTopRight.setImageResource(R.drawable.book_store_dujia);
                } else if (rankListBeanRight.getIconId() == 3) {
                    mRoundCornerTopRight.setImageResource(R.drawable.book_store_huobao);
                } else if (rankListBeanRight.getIconId() == 4) {
                    mRoundCornerTopRight.setImageResource(R.drawable.book_store_qianli);
                } else if (rankListBeanRight.getIconId() == 5) {
                    mRoundCornerTopRight.setImageResource(R.drawable.book_store_jingpin);
                } else if (rankListBeanRight.getIconId() == 6) {
                    mRoundCornerTopRight.setImageResource(R.drawable.book_store_gaofne);
                }
            }
            Glide.with(activity).load(rankListBeanRight.getBookPic()).placeholder(R.drawable.default_cover).thumbnail(0.1f).into(mRightCoverView);

            mRightContainer.setOnClickListener(v -> listener.onClickListener(rankListBeanRight, BiLogManager.getInstance().buildTrace(baseObject.getBookTrace(), "33-8-1", rankListBeanRight.getId()+"")));
        }
    }
}
