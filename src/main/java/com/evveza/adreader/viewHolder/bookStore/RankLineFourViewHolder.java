/*
 * Binds one book-store rank row of four books (left, midl, midr, right) from a list held in a
 * BookStoreRenderObject. instantiateUI looks up six views per slot, and renderView uses them.
 * renderView reads the first four list entries, records their ids in the inherited idList, and
 * fills every slot the same way: red-packet badge, name, a corner mark or a remote tag image
 * chosen by the icon id, cover, and click handler. Each visibility is reset before it is set, so a
 * recycled holder keeps nothing from the books it showed before. The list must hold at least four
 * BookStoreRankListBean entries in slot order.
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

/**
 * renderView works only on views found in instantiateUI, so the lookup has to run before any bind.
 */
public class RankLineFourViewHolder extends BaseViewHolder {

    //左
    private RoundImageView mRoundCornerTopLeft;
    /**
     * Clickable area of the left slot; each bind sets a new click listener on it, which replaces
     * the one from the earlier bind.
     */
    private View mLeftContainer;
    /**
     * Left cover, loaded by Glide from the book picture, with default_cover shown while it loads.
     */
    private RoundImageView mLeftCoverView;
    /**
     * Remote tag image, shown only when the icon id is 0 and the icon URL is non-empty.
     */
    private ImageView mLeftTagTop;
    private TextView mLeftBookName;
    /**
     * Red-packet badge, visible only when RedPacketManager allows one for this book id.
     */
    private ImageView mLeftReadPacket;

    //中
    private RoundImageView mRoundCornerTopMidl;
    /**
     * Second slot from the left, fed from list index 1.
     */
    private View mMidlContainer;
    private RoundImageView mMidlCoverView;
    private ImageView mMidlTagTop;
    private TextView mMidlBookName;
    private ImageView mMidlReadPacket;


    //中
    private RoundImageView mRoundCornerTopMidr;
    /**
     * Third slot from the left, fed from list index 2.
     */
    private View mMidrContainer;
    private RoundImageView mMidrCoverView;
    private ImageView mMidrTagTop;
    private TextView mMidrBookName;
    private ImageView mMidrReadPacket;


    //右
    private RoundImageView mRoundCornerTopRight;
    /**
     * Right slot, fed from list index 3.
     */
    private View mRightContainer;
    private RoundImageView mRightCoverView;
    private ImageView mRightTagTop;
    private TextView mRightBookName;
    private ImageView mRightReadPacket;


    /**
     * The activity is handed to BaseViewHolder, and renderView's Glide calls use the inherited
     * activity field.
     */
    public RankLineFourViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        // The base lookup runs first. Each slot's six ids share a middle part naming the slot, so
        // the layout needs all 24 ids. A missing id leaves its field null, and renderView then
        // throws on it.
        super.instantiateUI(view, activity);
        mLeftContainer = view.findViewById(R.id.book_left_container);
        mRoundCornerTopLeft = view.findViewById(R.id.book_left_mark);
        mLeftCoverView = view.findViewById(R.id.book_left_cover);
        mLeftTagTop = view.findViewById(R.id.book_left_tag);
        mLeftBookName = view.findViewById(R.id.book_left_name);
        mLeftReadPacket = view.findViewById(R.id.book_left_red_packet);


        mMidlContainer = view.findViewById(R.id.book_midl_container);
        mRoundCornerTopMidl = view.findViewById(R.id.book_midl_mark);
        mMidlCoverView = view.findViewById(R.id.book_midl_cover);
        mMidlTagTop = view.findViewById(R.id.book_midl_tag);
        mMidlBookName = view.findViewById(R.id.book_midl_name);
        mMidlReadPacket = view.findViewById(R.id.book_midl_red_packet);

        mMidrContainer = view.findViewById(R.id.book_midr_container);
        mRoundCornerTopMidr = view.findViewById(R.id.book_midr_mark);
        mMidrCoverView = view.findViewById(R.id.book_midr_cover);
        mMidrTagTop = view.findViewById(R.id.book_midr_tag);
        mMidrBookName = view.findViewById(R.id.book_midr_name);
        mMidrReadPacket = view.findViewById(R.id.book_midr_red_packet);

        mRightContainer = view.findViewById(R.id.book_right_container);
        mRoundCornerTopRight = view.findViewById(R.id.book_right_mark);
        mRightCoverView = view.findViewById(R.id.book_right_cover);
        mRightTagTop = view.findViewById(R.id.book_right_tag);
        mRightBookName = view.findViewById(R.id.book_right_name);
        mRightReadPacket = view.findViewById(R.id.book_right_red_packet);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object object, ViewHolderListener listener) {
        super.renderView(object, listener);
        // The object must be a BookStoreRenderObject, or the cast throws ClassCastException.
        BookStoreRenderObject baseObject = (BookStoreRenderObject) object;
        // The row's books are the list stored under mapKey; with no such list the method returns
        // and the views keep what they showed before.
        List<Object> list = baseObject.map.get(baseObject.mapKey);
        if (null == list) return;
        // Indices 0 to 3 map to left, midl, midr, right. A list shorter than four throws
        // IndexOutOfBoundsException, and entries after the fourth are ignored.
        BookStoreRankListBean rankListBeanLeft = (BookStoreRankListBean) list.get(0);
        BookStoreRankListBean rankListBeanCenter = (BookStoreRankListBean) list.get(1);
        BookStoreRankListBean rankListBeanMidr = (BookStoreRankListBean) list.get(2);
        BookStoreRankListBean rankListBeanRight = (BookStoreRankListBean) list.get(3);
        // idList is cleared and refilled so it holds only this row's ids in slot order; books with
        // ids 11, 12, 13, 14 give [11, 12, 13, 14]. These are getId values, not the getBookId
        // values used for the red packet.
        idList.clear();
        idList.add(rankListBeanLeft.getId());
        idList.add(rankListBeanCenter.getId());
        idList.add(rankListBeanMidr.getId());
        idList.add(rankListBeanRight.getId());

        {
            // Hide the badge first and show it only on a positive check, so a recycled holder
            // never keeps the badge of its earlier book.
            mLeftReadPacket.setVisibility(View.GONE);
            if (RedPacketManager.getInstance().canShowRedPacket(rankListBeanLeft.getBookId())) {
                mLeftReadPacket.setVisibility(View.VISIBLE);
            }
            mLeftBookName.setText(rankListBeanLeft.getBookName());
            // Default state is mark shown and remote tag hidden; the branch below may change both.
            mRoundCornerTopLeft.setVisibility(View.VISIBLE);
            mLeftTagTop.setVisibility(View.GONE);
            // Icon id 0 hides the built-in mark, and the remote tag then shows only when the URL
            // is non-empty, so 0 with an empty URL shows neither.
            if (rankListBeanLeft.getIconId() == 0) {
                mRoundCornerTopLeft.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(rankListBeanLeft.getIconUrl())) {
                    mLeftTagTop.setVisibility(View.VISIBLE);
                    // person_dujia is shown while the URL loads; thumbnail(0.1f) has Glide load a
                    // tenth-size copy first.
                    Glide.with(activity).load(rankListBeanLeft.getIconUrl()).placeholder(R.drawable.person_dujia).thumbnail(0.1f).into(mLeftTagTop);
                }
            } else {
                // Ids 1 to 6 each pick a local drawable; any other non-zero id, such as 7 or -1,
                // leaves the mark visible with whatever image it already had.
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
            // The cover loads for every book, whatever its icon id.
            Glide.with(activity).load(rankListBeanLeft.getBookPic()).placeholder(R.drawable.default_cover).thumbnail(0.1f).into(mLeftCoverView);

            // The lambda captures this bind's bean and listener. On tap the listener gets the bean
            // and a trace built from the row's book trace, the fixed code "33-8-1" and the bean's
            // id as a string. All four slots pass the same code, so only the id tells the slots
            // apart.
            mLeftContainer.setOnClickListener(v -> listener.onClickListener(rankListBeanLeft, BiLogManager.getInstance().buildTrace(baseObject.getBookTrace(), "33-8-1", rankListBeanLeft.getId()+"")));
        }

        {
            // Second slot: same steps as the left one, using list index 1 and the midl views.
            mMidlReadPacket.setVisibility(View.GONE);
            if (RedPacketManager.getInstance().canShowRedPacket(rankListBeanCenter.getBookId())) {
                mMidlReadPacket.setVisibility(View.VISIBLE);
            }
            mMidlBookName.setText(rankListBeanCenter.getBookName());
            mRoundCornerTopMidl.setVisibility(View.VISIBLE);
            mMidlTagTop.setVisibility(View.GONE);
            if (rankListBeanCenter.getIconId() == 0) {
                mRoundCornerTopMidl.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(rankListBeanCenter.getIconUrl())) {
                    mMidlTagTop.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(rankListBeanCenter.getIconUrl()).placeholder(R.drawable.person_dujia).thumbnail(0.1f).into(mMidlTagTop);
                }
            } else {
                if (rankListBeanCenter.getIconId() == 1) { //1人气 2嘟嘉 3 火爆 4 前力 5 精品 6 高分
                    mRoundCornerTopMidl.setImageResource(R.drawable.book_store_renqi);
                } else if (rankListBeanCenter.getIconId() == 2) {
                    mRoundCornerTopMidl.setImageResource(R.drawable.book_store_dujia);
                } else if (rankListBeanCenter.getIconId() == 3) {
                    mRoundCornerTopMidl.setImageResource(R.drawable.book_store_huobao);
                } else if (rankListBeanCenter.getIconId() == 4) {
                    mRoundCornerTopMidl.setImageResource(R.drawable.book_store_qianli);
                } else if (rankListBeanCenter.getIconId() == 5) {
                    mRoundCornerTopMidl.setImageResource(R.drawable.book_store_jingpin);
                } else if (rankListBeanCenter.getIconId() == 6) {
                    mRoundCornerTopMidl.setImageResource(R.drawable.book_store_gaofne);
                }
            }
            Glide.with(activity).load(rankListBeanCenter.getBookPic()).placeholder(R.drawable.default_cover).thumbnail(0.1f).into(mMidlCoverView);

            mMidlContainer.setOnClickListener(v -> listener.onClickListener(rankListBeanCenter, BiLogManager.getInstance().buildTrace(baseObject.getBookTrace(), "33-8-1", rankListBeanCenter.getId()+"")));
        }

        {
            // Third slot: same steps, using list index 2 and the midr views.
            mMidrReadPacket.setVisibility(View.GONE);
            if (RedPacketManager.getInstance().canShowRedPacket(rankListBeanMidr.getBookId())) {
                mMidrReadPacket.setVisibility(View.VISIBLE);
            }
            mMidrBookName.setText(rankListBeanMidr.getBookName());
            mRoundCornerTopMidr.setVisibility(View.VISIBLE);
            mMidrTagTop.setVisibility(View.GONE);
            if (rankListBeanMidr.getIconId() == 0) {
                mRoundCornerTopMidr.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(rankListBeanMidr.getIconUrl())) {
                    mMidrTagTop.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(rankListBeanMidr.getIconUrl()).placeholder(R.drawable.person_dujia).thumbnail(0.1f).into(mMidrTagTop);
                }
            } else {
                if (rankListBeanMidr.getIconId() == 1) { //1人气 2嘟嘉 3 火爆 4 前力 5 精品 6 高分
                    mRoundCornerTopMidr.setImageResource(R.drawable.book_store_renqi);
                } else if (rankListBeanMidr.getIconId() == 2) {
                    mRoundCornerTopMidr.setImageResource(R.drawable.book_store_dujia);
                } else if (rankListBeanMidr.getIconId() == 3) {
                    mRoundCornerTopMidr.setImageResource(R.drawable.book_store_huobao);
                } else if (rankListBeanMidr.getIconId() == 4) {
                    mRoundCornerTopMidr.setImageResource(R.drawable.book_store_qianli);
                } else if (rankListBeanMidr.getIconId() == 5) {
                    mRoundCornerTopMidr.setImageResource(R.drawable.book_store_jingpin);
                } else if (rankListBeanMidr.getIconId() == 6) {
                    mRoundCornerTopMidr.setImageResource(R.drawable.book_store_gaofne);
                }
            }
            Glide.with(activity).load(rankListBeanMidr.getBookPic()).placeholder(R.drawable.default_cover).thumbnail(0.1f).into(mMidrCoverView);

            mMidrContainer.setOnClickListener(v -> listener.onClickListener(rankListBeanMidr, BiLogManager.getInstance().buildTrace(baseObject.getBookTrace(), "33-8-1", rankListBeanMidr.getId()+"")));
        }

        {
            // Right slot: same steps, using list index 3 and the right views.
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
