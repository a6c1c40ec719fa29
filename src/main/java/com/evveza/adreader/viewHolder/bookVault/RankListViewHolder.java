/*
 * Binds one ranked book row: cover, name, category and word count, a 1-based rank with a medal
 * background for the first three, an optional badge chosen by icon id, and a reader-count text.
 * The name's layout rules are rebuilt on each bind, so the name ends left of whichever badge is
 * shown, or left of the rank background when no badge is shown. Tapping the row logs a "10-1-5"
 * click with the trace from setTrace and opens the book's detail page; further taps are ignored
 * for two seconds.
 */
package com.evveza.adreader.viewHolder.bookVault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.bean.bookVault.BookVaultRankListBean;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

public class RankListViewHolder extends BaseViewHolder {
    private RelativeLayout rootView;
    private RoundImageView bookCover;
    private TextView bookName;
    private TextView bookType;
    private TextView bookHot;
    private TextView bookSort;
    private ImageView bookSortBg;
    private TextView newIntoList;
    private TextView raiseFast;
    private Activity mActivity;
    /** 当前时间戳超过该时间时才能继续点击  */
    private long canClickTime = 0L;
    private String mTrace;

    public RankListViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        mActivity = activity;
        rootView = view.findViewById(R.id.rl_bg);
        bookCover = view.findViewById(R.id.iv_cover);
        bookName = view.findViewById(R.id.tv_book_name);
        bookType = view.findViewById(R.id.tv_book_type);
        bookSort = view.findViewById(R.id.tv_sort);
        bookSortBg = view.findViewById(R.id.iv_sort_bg);
        bookHot = view.findViewById(R.id.tv_hot);
        newIntoList = view.findViewById(R.id.tv_new_into_list);
        raiseFast = view.findViewById(R.id.tv_raise_fast);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object objectData, ViewHolderListener listener) {
        super.renderView(objectData, listener);
        try {
            if (objectData instanceof BookVaultRankListBean) {
                final BookVaultRankListBean beanRank = (BookVaultRankListBean) objectData;
                // idList comes from the base class; each bind resets it to hold just this row's
                // book id.
                idList.clear();
                idList.add(beanRank.getId());
                Glide.with(activity).load(beanRank.getBookPic())
                        .placeholder(R.drawable.default_cover)
                        .thumbnail(0.1f)
                        .into(bookCover);
                bookName.setText(beanRank.getBookName());
                bookType.setText(beanRank.getClassifySecondName() + " | "
                        + AppHelper.formatCount(beanRank.getWords()) + "万字");

                // sort is zero-based, so 0 shows as "1".
                int sort = beanRank.getSort();
                bookSort.setText((sort + 1) + "");
                // Both badges are hidden first, so a recycled holder drops any badge from its
                // previous row before a badge is shown again.
                newIntoList.setVisibility(View.GONE);
                raiseFast.setVisibility(View.GONE);
                //新人上榜、飙升标识与书名置于一行内
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                //书名显示在排名背景左边
                params.addRule(RelativeLayout.LEFT_OF, R.id.iv_sort_bg);
                if (beanRank.getIconId() == 7) { //新人上榜
                    newIntoList.setVisibility(View.VISIBLE);
                    // A second LEFT_OF rule replaces the first one on the same params, so the name
                    // now ends at the badge rather than at the rank background.
                    params.addRule(RelativeLayout.LEFT_OF, R.id.tv_new_into_list);
                } else if (beanRank.getIconId() == 8) { // 飙升
                    raiseFast.setVisibility(View.VISIBLE);
                    params.addRule(RelativeLayout.LEFT_OF, R.id.tv_raise_fast);
                }


                // Ranks after the third use grey text and hide the medal; INVISIBLE rather than
                // GONE keeps its space, so a name laid out left of it keeps the same width.
                if (sort > 2) {
                    bookSort.setTextColor(mActivity.getResources().getColor(R.color.black999));
                    bookSortBg.setVisibility(View.INVISIBLE);
                } else {
                    bookSort.setTextColor(mActivity.getResources().getColor(R.color.color_white));
                    bookSortBg.setVisibility(View.VISIBLE);
                    if (sort == 0) {
                        bookSortBg.setBackgroundResource(R.drawable.person_jinse);
                    } else if (sort == 1) {
                        bookSortBg.setBackgroundResource(R.drawable.person_yinse);
                    } else if (sort == 2) {
                        bookSortBg.setBackgroundResource(R.drawable.person_tongse);
                    }
                }
                //设置书名布局样式
                bookName.setLayoutParams(params);

                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps within two seconds of an accepted tap are dropped, so a double tap
                        // opens the detail page only once. canClickTime lives on the holder, so
                        // the window carries across rebinds.
                        if (System.currentTimeMillis() > canClickTime){
                            int id = beanRank.getId();
                            BiLogManager.getInstance().saveEvent("10-1-5", "click", BiLogManager.getInstance().generateData(id, mTrace, ""));
                            String newTrace = BiLogManager.getInstance().buildTrace(mTrace, "10-1-5", id + "");
                            BookDetailActivity.startBookDetail(mActivity, id, newTrace);
                            canClickTime = System.currentTimeMillis() + 2000l;
                        }

                    }
                });

                String readerDesc = beanRank.getReaderDesc();
                String units = beanRank.getUnits();
                // The hot text is set only when both parts are non-empty, and cleared otherwise.
                if (readerDesc != null && readerDesc.length() > 0 && units != null && units.length() >0) {
                    bookHot.setText(readerDesc + units);
                } else {
                    bookHot.setText("");
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setTrace(String mTrace) {
        this.mTrace = mTrace;
    }
}
