/*
 * Shows three recommended books side by side with their cover, name, intro, tags or category, and
 * a button that reads "去阅读" or "加书架". bindBooks fills slots 0 to 2 from the first three list
 * entries and stores each book, and each button's shelf state, as view tags. One onClick handler
 * serves all six clickable views: it reads the book from the tag and uses the view type to tell a
 * button from a book layout. Calls pass order 3 to the BookClickListener.
 */
package com.evveza.adreader.ui.main.widget.BookStoreTSViews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.bean.shelf.BookShelfRecommend;
import com.evveza.adreader.ui.main.widget.BookStoreTSViewGroup;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.util.net.ImageLoader;

import java.util.List;

public class TSThreeBooksView extends FrameLayout   implements View.OnClickListener {
    /**
     * Parallel arrays indexed by slot 0 to 2, filled in the attribute constructor.
     */
    private ImageView[] coverViews = new ImageView[3];
    private TextView[] nameViews = new TextView[3];
    private TextView[] detailViews = new TextView[3];
    private TextView[] classifyViews = new TextView[3];
    private TextView[] markViews = new TextView[3];
    private TextView[] secondMarkViews = new TextView[3];
    private TextView[] buttonViews = new TextView[3];
    private RelativeLayout[] bookLayouts = new RelativeLayout[3];
    private BookStoreTSViewGroup.BookClickListener listener;

    public TSThreeBooksView(@NonNull Context context) {
        super(context);
    }

    /**
     * The list must hold at least three entries, since books.get(index) runs for index 0, 1 and 2;
     * entries after the third are ignored.
     */
    public TSThreeBooksView bindBooks(List<BookShelfRecommend._$5Bean.ListBeanXXX> books) {
        int index = 0;
        while (index < 3) {
            //bind covers
            BookShelfRecommend._$5Bean.ListBeanXXX book = books.get(index);
            ImageLoader.loadImage(getContext(), book.getBookCover(), coverViews[index]);
            nameViews[index].setText(book.getBookName());
            detailViews[index].setText(book.getBookIntro());
            String classifyTag = book.getClassifyTag();
            // Any non-empty tag shows marks here, unlike the single view, which needs more than
            // two characters.
            boolean hasMark = !TextUtils.isEmpty(classifyTag) && classifyTag.length() >= 1;
            if (hasMark) {
                classifyViews[index].setVisibility(GONE);
                markViews[index].setVisibility(VISIBLE);
                String[] marks = classifyTag.split(",");
                // "A" shows one mark and "A,B,C" shows A and B; in the one-mark case the second
                // mark view keeps its earlier visibility.
                if (marks.length == 1) {
                    markViews[index].setText(marks[0]);
                } else {
                    markViews[index].setText(marks[0]);
                    secondMarkViews[index].setVisibility(VISIBLE);
                    secondMarkViews[index].setText(marks[1]);
                }
            } else {
                markViews[index].setVisibility(GONE);
                secondMarkViews[index].setVisibility(GONE);
                classifyViews[index].setVisibility(VISIBLE);
                classifyViews[index].setText(book.getClassifySecondName());
            }
            boolean hasContains = BookShelfManager.getInstance().containsBook(book.getBookId());
            // State tag 1 means the book is already on the shelf, so the button reads; 0 means a
            // tap adds it.
            if (hasContains) {
                buttonViews[index].setText("去阅读");
                buttonViews[index].setTag(R.id.bs_ts_state, 1);
            } else {
                buttonViews[index].setText("加书架");
                buttonViews[index].setTag(R.id.bs_ts_state, 0);
            }
            // Both the button and the book layout carry the book so onClick can recover it from
            // the tapped view.
            buttonViews[index].setTag(R.id.bs_ts_book, book);
            bookLayouts[index].setTag(R.id.bs_ts_book, book);
            index ++;
        }
        return this;
    }

    public TSThreeBooksView setListener(BookStoreTSViewGroup.BookClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // Fast repeat taps, a missing listener and a view without a book tag are all ignored.
        if (ClickThrottle.isFastClick()) return;
        if (listener == null) return;
        Object book = v.getTag(R.id.bs_ts_book);
        if (book == null) return;
        BookShelfRecommend._$5Bean.ListBeanXXX bookData = (BookShelfRecommend._$5Bean.ListBeanXXX) book;
        // The buttons are TextViews and the book layouts are RelativeLayouts, so this test sends
        // buttons to read or add and layouts to onBookClick.
        if (v instanceof TextView) {
            Object state = v.getTag(R.id.bs_ts_state);
            if (state == null) return;
            // The tag holds the Integer set in bindBooks or below, so toString and parseInt give
            // back 0 or 1.
            int stateCode = Integer.parseInt(state.toString());
            if (stateCode == 1) {
                listener.onRead(bookData, 3);
            } else {
                listener.onAddShelf(bookData, 3);
                ((TextView) v).setText("去阅读");
                v.setTag(R.id.bs_ts_state, 1);
            }
        } else {
            listener.onBookClick(bookData, 3);
        }
    }

    /**
     * Inflates the three-book layout and registers this view as the click handler for the three
     * buttons and the three book layouts.
     */
    public TSThreeBooksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.layout_ts_bs_three, this);
        coverViews[0] = findViewById(R.id.iv_cover0_img);
        coverViews[1] = findViewById(R.id.iv_cover1_img);
        coverViews[2] = findViewById(R.id.iv_cover2_img);
        nameViews[0] = findViewById(R.id.tv_name0);
        nameViews[1] = findViewById(R.id.tv_name1);
        nameViews[2] = findViewById(R.id.tv_name2);
        detailViews[0] = findViewById(R.id.tv_detail0);
        detailViews[1] = findViewById(R.id.tv_detail1);
        detailViews[2] = findViewById(R.id.tv_detail2);
        classifyViews[0] = findViewById(R.id.tv_classify0);
        classifyViews[1] = findViewById(R.id.tv_classify1);
        classifyViews[2] = findViewById(R.id.tv_classify2);
        markViews[0] = findViewById(R.id.tv_mark0_0);
        markViews[1] = findViewById(R.id.tv_mark1_0);
        markViews[2] = findViewById(R.id.tv_mark2_0);
        secondMarkViews[0] = findViewById(R.id.tv_mark0_1);
        secondMarkViews[1] = findViewById(R.id.tv_mark1_1);
        secondMarkViews[2] = findViewById(R.id.tv_mark2_1);
        buttonViews[0] = findViewById(R.id.tv_btn0);
        buttonViews[0].setOnClickListener(this);
        buttonViews[1] = findViewById(R.id.tv_btn1);
        buttonViews[1].setOnClickListener(this);
        buttonViews[2] = findViewById(R.id.tv_btn2);
        buttonViews[2].setOnClickListener(this);
        bookLayouts[0] = findViewById(R.id.rl_book0);
        bookLayouts[0].setOnClickListener(this);
        bookLayouts[1] = findViewById(R.id.rl_book1);
        bookLayouts[1].setOnClickListener(this);
        bookLayouts[2] = findViewById(R.id.rl_book2);
        bookLayouts[2].setOnClickListener(this);
    }

}
