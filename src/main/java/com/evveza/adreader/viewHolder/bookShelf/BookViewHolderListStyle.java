/*
 * Renders one bookshelf entry in list layout: instantiateUI looks up the child views once, and
 * renderView fills them from the BookShelfItem inside a BookShelfRenderObject. renderView picks a
 * corner tag, shows a checkbox in edit mode, and fills a status line. For an unread book that line
 * holds a tag, a score and a bottom label; otherwise it holds reading progress. It then registers
 * exposure tracking on the root YYConstraintLayout. Clicks and long clicks on the root go to the
 * ViewHolderListener with the item, and onViewHolderClick reads back the click data the root
 * layout holds.
 */
package com.evveza.adreader.viewHolder.bookShelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.util.RedPacketManager;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.view.YYConstraintLayout;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.HashMap;

public class BookViewHolderListStyle extends BaseViewHolder {
    
    private RoundImageView mBookCover;
    private ImageView mBookTag;
    private ImageView mBookState;
    private TextView mBookName;
    private TextView mBookDes;
    private ImageView mBookDesPoint0;
    private TextView mBookType;
    private ImageView mBookDesPoint1;
    private TextView mBookScore;
    private ImageView mBookRedPacket;
    private FrameLayout bookBottomTag;
    private TextView bookBottomText;

    public BookViewHolderListStyle(@NonNull View itemView, Activity mActivity) {
        super(itemView, mActivity);
    }

    /**
     * Must run before renderView, since every view field used there is assigned here; each lookup
     * relies on the item layout containing these ids.
     */
    @Override
    public void instantiateUI(View view, Activity mActivity) {
        super.instantiateUI(view, mActivity);
        mBookCover = view.findViewById(R.id.iv_cover);
        mBookTag = view.findViewById(R.id.book_state);
        mBookState = view.findViewById(R.id.book_check);
        mBookName = view.findViewById(R.id.book_name);
        mBookDes = view.findViewById(R.id.item_book_state);
        mBookDesPoint0 = view.findViewById(R.id.book_des_point0);
        mBookType = view.findViewById(R.id.item_book_type);
        mBookDesPoint1 = view.findViewById(R.id.book_des_point1);
        mBookScore = view.findViewById(R.id.item_book_score);
        mBookRedPacket = view.findViewById(R.id.book_cover_ll_red_packet);
        bookBottomTag = view.findViewById(R.id.book_cover_bottom_tag);
        bookBottomText = view.findViewById(R.id.book_cover_bottom_tag_text);

    }

    /**
     * Returns the click data held by the root layout, or an empty string when there is no root
     * view; the root must be a YYConstraintLayout or the cast throws ClassCastException.
     */
    public String onViewHolderClick() {
        if (rootView != null) {
            return ((YYConstraintLayout) (rootView)).getClickData();
        }
        return "";
    }

    /**
     * Expects a BookShelfRenderObject, and any other object fails the cast. isShowDeleteEdit and
     * isCheck drive the edit-mode checkbox; the base class receives only the object and the
     * listener.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object _viewRenderObject, boolean isShowDeleteEdit, boolean isCheck, ViewHolderListener viewHolderListener) {
        super.renderView(_viewRenderObject, viewHolderListener);
        final BookShelfItem bookShelfItem = ((BookShelfRenderObject) _viewRenderObject).bookShelfItem;//当前条目数据
        String trace = BookShelfManager.getInstance().sourceToStatCode(bookShelfItem.getSource());
        HashMap<String, String> params = new HashMap<>();
        // sectionId and id are added to the tracking parameters only when non-zero, so a missing
        // value is left out rather than sent as 0.
        if (bookShelfItem.getSectionId() != 0) {
            params.put("sectionId", bookShelfItem.getSectionId() + "");
        }
        if (bookShelfItem.getId() != 0) {
            params.put("id", bookShelfItem.getId() + "");
        }
        // Hidden first so the red packet icon shows only when canShowRedPacket returns true on
        // this render, whatever the view showed before.
        mBookRedPacket.setVisibility(View.GONE);
        if (RedPacketManager.getInstance().canShowRedPacket(bookShelfItem.getBookId()))
            mBookRedPacket.setVisibility(View.VISIBLE);
        // 推荐，更新，已完结
        if (bookShelfItem.isRead() == 0) {
            // Tag priority: an unread book gets this tag even if it is also updated or finished,
            // the update tag beats the finished tag, and no tag shows otherwise.
            mBookTag.setImageResource(R.drawable.bs_state_tuijian);
            mBookTag.setVisibility(View.VISIBLE);
        } else if (bookShelfItem.isUpdate()) {
            mBookTag.setImageResource(R.drawable.bs_state_gengxin);
            mBookTag.setVisibility(View.VISIBLE);
        } else if (bookShelfItem.getFullFlag() == 1) {
            mBookTag.setImageResource(R.drawable.bs_state_wanjie);
            mBookTag.setVisibility(View.VISIBLE);
        } else {
            mBookTag.setVisibility(View.GONE);
        }
        // Edit mode replaces the corner tag with a checked or unchecked box, so any tag chosen
        // above is hidden whenever isShowDeleteEdit is true.
        if (isShowDeleteEdit) {
            mBookState.setVisibility(View.VISIBLE);
            if(isCheck){
                mBookState.setImageResource(R.drawable.book_checked);
            }else{
                mBookState.setImageResource(R.drawable.book_unchecked);
            }
            mBookTag.setVisibility(View.GONE);
        }else {
            mBookState.setVisibility(View.GONE);
        }

        mBookName.setText(bookShelfItem.getBookName());

        // Any fullFlag other than 0 gets the finished label here, while the corner tag above uses
        // the finished drawable only when fullFlag equals 1.
        if (bookShelfItem.getFullFlag() == 0) {
            mBookDes.setText("连载");
        } else {
            mBookDes.setText("完结");
        }
        // Local copy sent in the tracking parameters; it is lowered to 0 below when the item is
        // marked read but its progress is too small to count.
        int isRead = bookShelfItem.isRead();

        // Unread branch: the type text is the classify tag, or the unread label when that tag is
        // empty, and the score is shown only when both score and unit are non-empty.
        if (bookShelfItem.isRead() == 0) {
            if (TextUtils.isEmpty(bookShelfItem.getClassifyTag())) {
                mBookType.setText("未读");
            } else {
                mBookType.setText(bookShelfItem.getClassifyTag());
            }
            if (!TextUtils.isEmpty(bookShelfItem.getScoreReaders())
                    && !TextUtils.isEmpty(bookShelfItem.getUnit())) {
                mBookDesPoint1.setVisibility(View.VISIBLE);
                mBookScore.setVisibility(View.VISIBLE);
                mBookScore.setText(bookShelfItem.getScoreReaders() + bookShelfItem.getUnit());
            } else {
                mBookDesPoint1.setVisibility(View.GONE);
                mBookScore.setVisibility(View.GONE);
            }

            // bottomColour 0 hides the bottom label; 1, 2 and 3 choose the purple, blue and red
            // backgrounds, and the label text is set for every non-zero value.
            if (bookShelfItem.getBottomColour() == 0) {
                bookBottomTag.setVisibility(View.GONE);
            } else {
                bookBottomTag.setVisibility(View.VISIBLE);
                if (bookShelfItem.getBottomColour() == 1) {
                    bookBottomTag.setBackgroundResource(R.drawable.book_tag_purple);
                } else if (bookShelfItem.getBottomColour() == 2) {
                    bookBottomTag.setBackgroundResource(R.drawable.book_tag_blue);
                } else if (bookShelfItem.getBottomColour() == 3) {
                    bookBottomTag.setBackgroundResource(R.drawable.book_tag_red);
                }
                bookBottomText.setText(bookShelfItem.getBottomText());
            }
        } else {
            // chapterIndex - bookId 为阅读章节序号；offsetType 为 2 时直接标记该书已读
            int chapterIndex = bookShelfItem.getChapterIndex() - bookShelfItem.getBookId();
            // Counts as read past the first chapter, or on the first chapter with offsetType 1 and
            // a positive displayOffset, or whenever offsetType is 2. Example: chapter index 1101
            // and book id 1100 give 1; with offsetType 1 and displayOffset 40 the text shows 1 of
            // chapterCount chapters read, but with displayOffset 0 it falls to the unread label.
            if ((bookShelfItem.getOffsetType() == 1 && chapterIndex == 1 && bookShelfItem.getDisplayOffset() > 0)
                    || chapterIndex > 1 || bookShelfItem.getOffsetType() == 2) {
                mBookDesPoint1.setVisibility(View.GONE);
                mBookScore.setVisibility(View.GONE);
                final int chapterCount = bookShelfItem.getChapterCount();
                mBookType.setText("已读" + chapterIndex + "章/" + chapterCount + "章");
            } else {
                mBookDesPoint1.setVisibility(View.GONE);
                mBookScore.setVisibility(View.GONE);
                mBookType.setText("未读");
                // Makes tracking report the book as unread, matching the label just shown.
                isRead = 0;
            }
            // The bottom label belongs only to the unread layout, so it is always hidden in this
            // branch.
            bookBottomTag.setVisibility(View.GONE);
        }

        // Added last so it carries any lowering above; the stat code derived from the item source,
        // the book id, the fixed value "20" and these params then go to the root layout for
        // exposure tracking.
        params.put("isRead", "" + isRead);
        ((YYConstraintLayout) this.rootView).setTrackInfoAndShow(trace, bookShelfItem.getBookId(), "20", params);

        // Glide shows the default cover first, loads a thumbnail at a tenth of full size, then the
        // full cover, with the request tied to the activity's lifecycle.
        Glide.with(activity).load(bookShelfItem.getBookCover()).thumbnail(0.1f).placeholder(R.drawable.default_cover).into(mBookCover);

        // Listeners are set again on every render so they capture this item rather than one from
        // an earlier bind.
        rootView.setOnClickListener(v -> {
            viewHolderListener.onClickListener(bookShelfItem, "");
        });

        // Returning true consumes the long press, so no normal click is delivered after it.
        rootView.setOnLongClickListener(v -> {
            viewHolderListener.onLongClick(bookShelfItem, "");
            return true;
        });
    }
}
