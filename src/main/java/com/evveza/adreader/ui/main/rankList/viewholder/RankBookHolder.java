/*
 * Binds one ranked book row: cover, name, category with word count, rank badge, an optional tag,
 * and the popularity text. Tapping the row opens the book. instantiateUI caches the child views
 * and the activity. renderView fills them from a BookVaultRankListBean and ignores any other item
 * type. Because holders are recycled, each render sets again the visibilities, texts and layout
 * rules it may have changed before. The trace given to setTrace feeds both the click event and the
 * trace handed to the opened screen.
 */
package com.evveza.adreader.ui.main.rankList.viewholder;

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

public class RankBookHolder extends BaseViewHolder {
    private RelativeLayout rootLayout;
    private RoundImageView coverView;
    private TextView bookNameView;
    private TextView hotView;
    private TextView bookTypeView;
    private TextView sortView;
    private TextView sortNormalView;
    private TextView newIntoView;
    private TextView raiseFastView;
    private ImageView sortBgView;

    /**
     * The earliest time, in epoch milliseconds, at which a tap is accepted. The starting value 0
     * lets the first tap through.
     */
    private long lastClickTime = 0;
    private Activity activity;
    private String trace;

    public RankBookHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View rootView, Activity activity) {
        super.instantiateUI(rootView, activity);
        // Stored in this holder's own field. The Glide call uses the base class's activity, while
        // the color lookups and the click handler use this one.
        this.activity = activity;
        rootLayout = rootView.findViewById(R.id.rl_bg);
        coverView = rootView.findViewById(R.id.iv_cover);
        bookNameView = rootView.findViewById(R.id.tv_book_name);
        bookTypeView = rootView.findViewById(R.id.tv_book_type);
        sortView = rootView.findViewById(R.id.tv_sort);
        sortNormalView = rootView.findViewById(R.id.tv_sort_normal);
        sortBgView = rootView.findViewById(R.id.iv_sort_bg);
        hotView = rootView.findViewById(R.id.tv_hot);
        newIntoView = rootView.findViewById(R.id.tv_new_into_list);
        raiseFastView = rootView.findViewById(R.id.tv_raise_fast);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object item, ViewHolderListener listener) {
        super.renderView(item, listener);
        try {
            if (item instanceof BookVaultRankListBean) {
                BookVaultRankListBean bean = (BookVaultRankListBean) item;
                // Cleared and then given only this book's id, so a recycled holder does not keep
                // the previous row's id.
                idList.clear();
                idList.add(bean.getId());

                // thumbnail(0.1f) first shows a copy at one tenth of the resolution while the full
                // cover loads.
                Glide.with(super.activity).load(bean.getBookPic()).placeholder(R.drawable.default_cover).thumbnail(0.1f).into(coverView);
                bookNameView.setText(bean.getBookName());
                bookTypeView.setText(bean.getClassifySecondName() + " | " + AppHelper.formatCount(bean.getWords()) + "万字");
                final int sort = bean.getSort();
                newIntoView.setVisibility(View.GONE);
                raiseFastView.setVisibility(View.GONE);
                // New params on each render, so a rule added for an earlier row does not carry
                // over. By default the name sits at the left edge and ends before the sort badge.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.iv_sort_bg);

                // Icon ids 7 and 8 each reveal one tag view. addRule replaces the earlier LEFT_OF
                // anchor, so the name then ends before the tag instead of the badge. Any other id
                // shows no tag.
                if (bean.getIconId() == 7) {
                    newIntoView.setVisibility(View.VISIBLE);
                    layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_new_into_list);

                } else if (bean.getIconId() == 8) {
                    raiseFastView.setVisibility(View.VISIBLE);
                    layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_raise_fast);
                }

                // sort is zero-based. For example, sort 5 shows 6 as colored text with no badge,
                // while sort 0, 1 and 2 show 1, 2 and 3 in white over one of three badge
                // drawables.
                if (sort > 2) {
                    // Evaluation runs left to right, so sort + 1 is added before it is joined with
                    // the string. For example, 3 becomes "4", not "31".
                    sortNormalView.setText(sort + 1 + "");
                    // INVISIBLE rather than GONE keeps these views taking up their space, so the
                    // name anchored left of iv_sort_bg keeps the same width limit.
                    sortView.setVisibility(View.INVISIBLE);
                    sortNormalView.setVisibility(View.VISIBLE);
                    sortNormalView.setTextColor(activity.getResources().getColor(R.color.color_ff8d90));
                    sortBgView.setVisibility(View.INVISIBLE);
                } else {
                    sortView.setText(sort + 1 + "");
                    sortView.setVisibility(View.VISIBLE);
                    sortNormalView.setVisibility(View.GONE);

                    sortView.setTextColor(activity.getResources().getColor(R.color.color_white));
                    sortBgView.setVisibility(View.VISIBLE);
                    if (sort == 0) {
                        sortBgView.setBackgroundResource(R.drawable.person_jinse);
                    } else if (sort == 1) {
                        sortBgView.setBackgroundResource(R.drawable.person_yinse);
                    } else if (sort == 2) {
                        sortBgView.setBackgroundResource(R.drawable.person_tongse);
                    }
                }

                bookNameView.setLayoutParams(layoutParams);
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After an accepted tap, lastClickTime is moved 2000 ms ahead, so any tap
                        // in the next two seconds is ignored.
                        if (System.currentTimeMillis() > lastClickTime) {
                            int bookId = bean.getId();
                            //埋点：避免快速点击
                            BiLogManager.getInstance().saveEvent("44-1-5", "click", BiLogManager.getInstance().generateData(bookId, trace, ""));
                            String bookTrace = BiLogManager.getInstance().buildTrace(trace, "44-1-5", bookId + "");
                            // An isGoRead of 2 opens the detail page. Any other value opens the
                            // reader through AppHelper, and both get the derived trace.
                            if (bean.getIsGoRead() == 2) {
                                BookDetailActivity.startBookDetail(activity, bookId
                                        , bookTrace);
                            } else {
                                AppHelper.openBookRead(activity, bookId,
                                        0, bookTrace);
                            }
                            lastClickTime = System.currentTimeMillis() + 2000;
                        }
                    }
                });
                String readerDesc = bean.getReaderDesc();
                String units = bean.getUnits();
                // The hot text is set only when both parts are non-empty, and cleared otherwise.
                if (readerDesc != null && readerDesc.length() > 0 && units != null && units.length() > 0) {
                    hotView.setText(readerDesc + units);
                } else {
                    hotView.setText("");
                }
            }
        } catch (Exception e) {
            // An exception during binding is printed and can leave the row partly bound. The click
            // handler runs later and is outside this try.
            e.printStackTrace();
        }
    }

    /**
     * Read only inside the click handler, so it may be set before or after binding, as long as it
     * is set before the tap.
     */
    public void setTrace(String trace) {
        this.trace = trace;
    }
}
