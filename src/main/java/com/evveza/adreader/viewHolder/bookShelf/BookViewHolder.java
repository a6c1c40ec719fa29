/*
 * Renders one book on the shelf, in grid or list layouts. It reads the BookShelfItem from the
 * render object and sets the red packet, edit checkbox and corner tag. It then picks the
 * large-name view with a colored bottom tag for books with isRead 0, or the small name with a
 * progress line otherwise. It gathers tracking parameters and registers them on the root layout,
 * loads the cover with Glide, and sends click and long-press to the listener with the item and an
 * empty click-data string.
 */
package com.evveza.adreader.viewHolder.bookShelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.util.RedPacketManager;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.view.YYRelativeLayout;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.HashMap;

/*** 书籍的ViewHolder_格格和列表通用*/
public class BookViewHolder extends BaseViewHolder {

    private RoundImageView mBookCover;
    private ImageView mBookState;
    private RoundImageView mBookTag;
    private TextView mBookName;

    private TextView mBookSmallName;
    private TextView mBookDes;
    private ImageView mBookRedPacket; // 红包

    private FrameLayout bookBottomTag;//底部标签
    private TextView bookBottomText;


    public BookViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        // renderView uses every one of these views without null checks, so any layout used with
        // this holder must contain all these ids.
        mBookCover = view.findViewById(R.id.iv_cover);
        mBookState = view.findViewById(R.id.check);
        mBookTag = view.findViewById(R.id.update);
        mBookName = view.findViewById(R.id.book_name);
        mBookRedPacket = view.findViewById(R.id.book_cover_red_packet);
        bookBottomTag = view.findViewById(R.id.book_cover_bottom_tag);
        bookBottomText = view.findViewById(R.id.book_cover_bottom_tag_text);

        //列表

        mBookSmallName = view.findViewById(R.id.book_name_small);
        mBookDes = view.findViewById(R.id.book_des);
    }

    /**
     * Returns an empty string when there is no root view; otherwise the root must be a
     * YYRelativeLayout.
     */
    public String onViewHolderClick(){
        String clickData = "";
        if(rootView != null)
            clickData = ((YYRelativeLayout)rootView).getClickData();
        return clickData;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object viewRenderObject, boolean isInEditMode, boolean isSelected, ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);

        BookShelfRenderObject p = (BookShelfRenderObject) viewRenderObject;
        BookShelfItem item = p.bookShelfItem;
        // The tracking page code comes from the item's source, through BookShelfManager.
        String trackPage = BookShelfManager.getInstance().sourceToStatCode(item.getSource());

        HashMap<String, String> params = new HashMap<>();
         //统计上报
        if(item.getSectionId() != 0)
            params.put("sectionId",item.getSectionId()+"");
        if(item.getId()!= 0)
            params.put("id",item.getId()+"");

        //红包
        mBookRedPacket.setVisibility(View.GONE);
        if(RedPacketManager.getInstance().canShowRedPacket(item.getBookId()))
            mBookRedPacket.setVisibility(View.VISIBLE);

        //编辑模式
        if(isInEditMode)
        {
            mBookState.setVisibility(View.VISIBLE);
            if(isSelected)
                mBookState.setImageResource(R.drawable.book_checked);
            else
                mBookState.setImageResource(R.drawable.book_unchecked);

        }else{
            mBookState.setVisibility(View.GONE);
        }
       //尖角标签
        if(item.isRead() == 0){
            mBookTag.setImageResource(R.drawable.recommend);
            mBookTag.setVisibility(View.VISIBLE);
        }else if(item.isUpdate()){
            mBookTag.setImageResource(R.drawable.update);
            mBookTag.setVisibility(View.VISIBLE);
        }else if(item.getFullFlag() == 1){
            mBookTag.setImageResource(R.drawable.bs_tag_wanjie);
            mBookTag.setVisibility(View.VISIBLE);
        }else{
            mBookTag.setVisibility(View.GONE);
        }
        // Starts as the item's read flag but is set to 0 below when progress counts as unread, so
        // tracking reports what is displayed.
        int hasRead = item.isRead(); // 0 没阅读过 1 阅读过
        // Both name views are switched each time, since a recycled holder may have shown the other
        // mode.
        if(item.isRead() == 0){
            mBookName.setVisibility(View.VISIBLE);
            mBookSmallName.setVisibility(View.GONE);
            mBookDes.setVisibility(View.GONE);

            mBookName.setText(item.getBookName());
            //底部热门标签
            if(item.getBottomColour() == 0) {
                bookBottomTag.setVisibility(View.GONE);
            }else{
                bookBottomTag.setVisibility(View.VISIBLE);
                if(item.getBottomColour() == 1)
                    bookBottomTag.setBackgroundResource(R.drawable.book_tag_purple);
                else if(item.getBottomColour() == 2)
                    bookBottomTag.setBackgroundResource(R.drawable.book_tag_blue);
                else if(item.getBottomColour() == 3)
                    bookBottomTag.setBackgroundResource(R.drawable.book_tag_red);
                bookBottomText.setText(item.getBottomText());
            }

        }else{
            //底部热门标签
            bookBottomTag.setVisibility(View.GONE);

            mBookName.setVisibility(View.GONE);
            mBookSmallName.setVisibility(View.VISIBLE);

            mBookDes.setVisibility(View.VISIBLE);


            mBookSmallName.setText(item.getBookName());
            // Progress is the chapter index minus the book id; for example, index 1005 with book
            // id 1000 gives 5.
            int currentChapter = item.getChapterIndex() - item.getBookId();
            // Because && binds before ||, this reads (offsetType 1, progress 1, displayOffset
            // above 0) or progress above 1 or offsetType 2; progress 1 with offsetType 1 and
            // offset 0 falls to "未读".
            if (item.getOffsetType() == 1 && currentChapter == 1
                    && item.getDisplayOffset() > 0 || currentChapter > 1 || item.getOffsetType() == 2) {
                int maxChapter = item.getChapterCount();
                // With progress 5 and 300 chapters this shows "已读5章/300章".
                mBookDes.setText("已读" + currentChapter + "章/" + maxChapter + "章");
            } else {
                // Counted as unread for tracking even though isRead was non-zero.
                hasRead = 0;
                mBookDes.setText("未读");
            }
        }
        // Added last so it reflects the value possibly lowered in the list-mode branch.
        params.put("isRead",hasRead + "");//isRead 是否阅读过该书籍 0：未阅读  1：其他
        ((YYRelativeLayout)rootView).setTrackInfoAndShow(trackPage,item.getBookId(),"20",params);
        // The thumbnail is requested at a tenth of full size while the full cover loads, and
        // default_cover shows until either arrives.
        Glide.with(activity).load(item.getBookCover()).thumbnail(0.1f).placeholder(R.drawable.default_cover).into(mBookCover);
        // Setting new listeners on each render replaces those from the previous book, so clicks go
        // to the currently bound item.
        rootView.setOnClickListener(v -> listener.onClickListener(item,""));
        rootView.setOnLongClickListener(v -> {
            listener.onLongClick(item,"");
            // Returning true consumes the long press, so it does not also fire as a click.
            return true;
        });


    }

}
