/*
 * Binds a row of up to two classify cards, left and right, each showing a name and three book
 * covers, from the slice a BookVaultObject holds. instantiateUI looks up the views and remembers
 * the layout's original shadow backgrounds. renderView then fills the left card from the first
 * entry and the right card from the second, and hides the right card when there is no second
 * entry. Covers, shadow backgrounds and right-card visibility are set on both branches of each
 * check, so a recycled holder does not keep those from an earlier row. Tapping a card logs a
 * "10-1-4" click event with the trace given through setTrace, then opens the filtered book list
 * for that classify id.
 */
package com.evveza.adreader.viewHolder.bookVault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.BookVaultConditionActivity;
import com.evveza.adreader.bean.bookVault.BookVaultBean;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

public class ClassifyViewHolder extends BaseViewHolder {


    private RelativeLayout rootView;
    private RoundImageView bookCoverOne;
    private RoundImageView bookCoverTwo;
    private RoundImageView bookCoverThree;
    private TextView classifyName;
    private View shadowLeft;
    private View shadowRight;
    private RelativeLayout rootViewR;
    private RoundImageView bookCoverOneR;
    private RoundImageView bookCoverTwoR;
    private RoundImageView bookCoverThreeR;
    private TextView classifyNameR;
    private View shadowLeftR;
    private View shadowRightR;
    /**
     * Backgrounds as inflated from the layout, captured once so a row with three or more books can
     * put them back after a row with fewer books has swapped in the light shadow drawables.
     */
    private Drawable shadowLeftBg;
    private Drawable shadowRightBg;
    private Drawable shadowLeftRBg;
    private Drawable shadowRightRBg;
    /**
     * Activity used to start the next screen from the click listeners; cover loads use the
     * inherited activity field instead.
     */
    private Activity mActivity;
    /**
     * Read when a card is tapped, not when it is bound, so setTrace may come before or after
     * renderView but must come before the tap for the event to carry it.
     */
    private String mTrace;
    /**
     * Slice from the bound BookVaultObject: one or two entries, left card first, then right card.
     */
    private List<BookVaultBean.ItemsBean.ClassifyListBean> classifyList;

    public ClassifyViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        this.mActivity = activity;
        rootView = view.findViewById(R.id.rl_left);
        bookCoverOne = view.findViewById(R.id.iv_cover_one);
        bookCoverTwo = view.findViewById(R.id.iv_cover_two);
        bookCoverThree = view.findViewById(R.id.iv_cover_three);
        classifyName = view.findViewById(R.id.tv_classify_name);
        shadowLeft = view.findViewById(R.id.shadow_left);
        shadowRight = view.findViewById(R.id.shadow_right);
        // Read right after lookup, so the stored drawables are the layout's own, before any bind
        // replaces them.
        shadowLeftBg = shadowLeft.getBackground();
        shadowRightBg = shadowRight.getBackground();

        rootViewR = view.findViewById(R.id.rl_right);
        bookCoverOneR = view.findViewById(R.id.iv_cover_one_right);
        bookCoverTwoR = view.findViewById(R.id.iv_cover_two_right);
        bookCoverThreeR = view.findViewById(R.id.iv_cover_three_right);
        classifyNameR = view.findViewById(R.id.tv_classify_name_right);
        shadowLeftR = view.findViewById(R.id.shadow_left_right);
        shadowRightR = view.findViewById(R.id.shadow_right_right);
        shadowLeftRBg = shadowLeftR.getBackground();
        shadowRightRBg = shadowRightR.getBackground();

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object objectData, ViewHolderListener listener) {
        super.renderView(objectData, listener);
        try {
            // Any exception here stops rendering at that point. Whatever the views already
            // showed stays on screen.
            if (objectData instanceof BookVaultObject) {
                // Captured here and closed over by both listeners, so a tap uses the classify of
                // the row as last bound.
                String classify = ((BookVaultObject) objectData).getClassify();
                classifyList = ((BookVaultObject) objectData).getmClassifyListBeans();
                if (classifyList != null && classifyList.size() > 0) {
                    final BookVaultBean.ItemsBean.ClassifyListBean classifyListBean = classifyList.get(0);
                    List<BookVaultBean.ItemsBean.ClassifyListBean.BookListBean> bookList = classifyListBean.getBookList();
                    classifyName.setText(classifyListBean.getName());
                    // Covers need at least three books; with fewer, no cover is loaded at all and
                    // the light shadows replace the saved ones.
                    if (bookList != null && bookList.size() >= 3) {
                        shadowLeft.setBackground(shadowLeftBg);
                        shadowRight.setBackground(shadowRightBg);
                        // Each cover shows default_cover until it loads, and a thumbnail request
                        // at 10% size runs alongside the full image.
                        Glide.with(activity).load(bookList.get(0).getBookPic())
                                .placeholder(R.drawable.default_cover)
                                .thumbnail(0.1f)
                                .into(bookCoverOne);
                        Glide.with(activity).load(bookList.get(1).getBookPic())
                                .placeholder(R.drawable.default_cover)
                                .thumbnail(0.1f)
                                .into(bookCoverTwo);
                        Glide.with(activity).load(bookList.get(2).getBookPic())
                                .placeholder(R.drawable.default_cover)
                                .thumbnail(0.1f)
                                .into(bookCoverThree);
                    } else {
                        // Clearing cancels any load still pending for these views and empties
                        // them, so covers from a previous row do not appear here or arrive late.
                        Glide.with(activity).clear(bookCoverOne);
                        Glide.with(activity).clear(bookCoverTwo);
                        Glide.with(activity).clear(bookCoverThree);
                        shadowLeft.setBackgroundResource(R.drawable.bg_rectangle_shadow_light_left);
                        shadowRight.setBackgroundResource(R.drawable.bg_rectangle_shadow_light_right);
                    }
                    // The listener is replaced on each bind, so it refers to the entry bound last.
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = classifyListBean.getId();
                            // The event data carries the classify id and the current trace; the
                            // new trace extends it with the same event code and id before being
                            // handed to the next screen.
                            BiLogManager.getInstance().saveEvent("10-1-4", "click", BiLogManager.getInstance().generateData(id, mTrace, ""));
                            String newTrace = BiLogManager.getInstance().buildTrace(mTrace, "10-1-4", id + "");
                            // Arguments are the id and name as text, the extended trace, an empty
                            // string, and the classify value from the bound object.
                            BookVaultConditionActivity.startBookSelectedFiltration(mActivity, id + "", classifyListBean.getName(), newTrace, "", classify);
                        }
                    });
                    if (classifyList.size() >= 2) {
                        final BookVaultBean.ItemsBean.ClassifyListBean classifyListBeanR = classifyList.get(1);
                        List<BookVaultBean.ItemsBean.ClassifyListBean.BookListBean> bookListR = classifyListBeanR.getBookList();
                        classifyNameR.setText(classifyListBeanR.getName());
                        // The right card's views are made visible again because an earlier bind
                        // with a single entry may have hidden them.
                        rootViewR.setVisibility(View.VISIBLE);
                        bookCoverOneR.setVisibility(View.VISIBLE);
                        bookCoverTwoR.setVisibility(View.VISIBLE);
                        bookCoverThreeR.setVisibility(View.VISIBLE);
                        classifyNameR.setVisibility(View.VISIBLE);
                        shadowLeftR.setVisibility(View.VISIBLE);
                        shadowRightR.setVisibility(View.VISIBLE);
                        if (bookListR != null && bookListR.size() >= 3) {
                            shadowLeftR.setBackground(shadowLeftRBg);
                            shadowRightR.setBackground(shadowRightRBg);
                            Glide.with(activity).load(bookListR.get(0).getBookPic())
                                    .placeholder(R.drawable.default_cover)
                                    .thumbnail(0.1f)
                                    .into(bookCoverOneR);
                            Glide.with(activity).load(bookListR.get(1).getBookPic())
                                    .placeholder(R.drawable.default_cover)
                                    .thumbnail(0.1f)
                                    .into(bookCoverTwoR);
                            Glide.with(activity).load(bookListR.get(2).getBookPic())
                                    .placeholder(R.drawable.default_cover)
                                    .thumbnail(0.1f)
                                    .into(bookCoverThreeR);
                        } else {
                            Glide.with(activity).clear(bookCoverOneR);
                            Glide.with(activity).clear(bookCoverTwoR);
                            Glide.with(activity).clear(bookCoverThreeR);
                            shadowLeftR.setBackgroundResource(R.drawable.bg_rectangle_shadow_light_left);
                            shadowRightR.setBackgroundResource(R.drawable.bg_rectangle_shadow_light_right);
                        }
                        rootViewR.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int id = classifyListBeanR.getId();
                                BiLogManager.getInstance().saveEvent("10-1-4", "click", BiLogManager.getInstance().generateData(id, mTrace, ""));
                                String newTrace = BiLogManager.getInstance().buildTrace(mTrace, "10-1-4", id + "");
                                BookVaultConditionActivity.startBookSelectedFiltration(mActivity, id + "", classifyListBeanR.getName(), newTrace, "", classify);
                            }
                        });
                    } else {
                        // With a single entry, the right card and its parts are removed from the
                        // layout, leaving only the left card.
                        rootViewR.setVisibility(View.GONE);
                        bookCoverOneR.setVisibility(View.GONE);
                        bookCoverTwoR.setVisibility(View.GONE);
                        bookCoverThreeR.setVisibility(View.GONE);
                        classifyNameR.setVisibility(View.GONE);
                        shadowLeftR.setVisibility(View.GONE);
                        shadowRightR.setVisibility(View.GONE);
                    }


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
