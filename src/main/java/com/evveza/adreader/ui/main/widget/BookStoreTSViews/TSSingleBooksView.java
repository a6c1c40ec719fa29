/*
 * Shows one recommended book with its cover, name, intro, a shelf button and a read button, and
 * below them either up to four tag marks or a reader count with a category. bindBook sets the data
 * and chooses between the two label styles. The click listeners are wired once in the attribute
 * constructor and read the book and listener fields at tap time, so taps forward whatever book was
 * bound last. Each tap passes order 2 to the BookClickListener and is ignored when ClickThrottle
 * reports a fast click.
 */
package com.evveza.adreader.ui.main.widget.BookStoreTSViews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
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

public class TSSingleBooksView extends FrameLayout {
    private BookStoreTSViewGroup.BookClickListener listener;
    private TextView shelfButton;
    private TextView readButton;
    private ImageView coverView;
    private TextView nameView;
    private TextView detailView;
    private TextView scoreView;
    private TextView classifyView;
    /**
     * Four mark slots; tags past the fourth are not shown.
     */
    private TextView[] markViews = new TextView[4];
    private RelativeLayout bookLayout;
    private BookShelfRecommend._$5Bean.ListBeanXXX book;

    public TSSingleBooksView(@NonNull Context context) {
        super(context);
    }

    /**
     * Hides the g_no_marks group and fills slots in order from the comma-split tag, for example
     * "A,B,C,D,E" fills A to D and drops E. Slots past the tag count are not reset, so they keep
     * their earlier visibility and text.
     */
    private void showMarks() {
        findViewById(R.id.g_no_marks).setVisibility(GONE);
        int markIndex = 0;
        String classifyTag = book.getClassifyTag();
        String[] marks = classifyTag.split(",");
        for (String mark : marks) {
            if (markIndex >= markViews.length) break;
            TextView markView = markViews[markIndex];
            markView.setVisibility(VISIBLE);
            markView.setText(mark);
            markIndex++;
        }
    }

    /**
     * Each listener ignores rapid repeat taps and does nothing when no listener is set; this view
     * passes order 2 where the three-book view passes 3.
     */
    private void setupClickListeners() {
        readButton.setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) return;
            if (this.listener != null) {
                this.listener.onRead(book, 2);
            }
        });
        shelfButton.setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) return;
            if (this.listener != null) {
                this.listener.onAddShelf(book, 2);
                // The button is disabled and relabelled right away, as soon as the listener has
                // been told, and only when a listener exists.
                shelfButton.setEnabled(false);
                shelfButton.setText("在书架");
            }
        });
        bookLayout.setOnClickListener(v -> {
            if (ClickThrottle.isFastClick())  return;
            if (this.listener != null) this.listener.onBookClick(book, 2);
        });
    }

    /**
     * Shows the g_no_marks group instead of marks; for example a reader count of 1200 gives the
     * text "1200人在读", next to the second-level category name.
     */
    private void showScoreInfo() {
        findViewById(R.id.g_no_marks).setVisibility(VISIBLE);
        String text = book.getScoreReaders() + "人在读";
        scoreView.setText(text);
        classifyView.setText(book.getClassifySecondName());
    }

    /**
     * Enables the shelf button only when BookShelfManager does not hold the book id. The intro is
     * set only when it is non-empty, so an empty one leaves the previous text in place.
     */
    public TSSingleBooksView bindBook(BookShelfRecommend._$5Bean.ListBeanXXX book) {
        this.book = book;
        ImageLoader.loadImage(getContext(), book.getBookCover(), coverView);
        boolean contains = BookShelfManager.getInstance().containsBook(book.getBookId());
        if (contains) {
            shelfButton.setEnabled(false);
            shelfButton.setText("在书架");
        } else {
            shelfButton.setEnabled(true);
            shelfButton.setText("加书架");
        }
        nameView.setText(book.getBookName());
        String bookIntro = book.getBookIntro();
        if (!TextUtils.isEmpty(bookIntro)) detailView.setText(bookIntro.trim());
        String classifyTag = book.getClassifyTag();
        // The tag must be longer than two characters: "AB" falls back to showScoreInfo, while
        // "A,B" shows two marks.
        boolean hasMarks = !TextUtils.isEmpty(classifyTag) && classifyTag.length() > 2;
        if (hasMarks) showMarks();
        else showScoreInfo();
        return this;
    }

    public TSSingleBooksView setListener(BookStoreTSViewGroup.BookClickListener listener) {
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
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Only this constructor inflates the layout, finds the child views and wires the clicks; the
     * one-argument constructor leaves these fields null.
     */
    public TSSingleBooksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.layout_ts_bs_single, this);
        //button 添加书架/去阅读
        shelfButton = findViewById(R.id.tv_shelf);
        readButton = findViewById(R.id.tv_read);
        coverView = findViewById(R.id.iv_cover_img);
        nameView = findViewById(R.id.tv_name);
        detailView = findViewById(R.id.tv_detail);
        scoreView = findViewById(R.id.tv_score);
        classifyView = findViewById(R.id.tv_classify);
        markViews[0] = findViewById(R.id.tv_mark0);
        markViews[1] = findViewById(R.id.tv_mark1);
        markViews[2] = findViewById(R.id.tv_mark2);
        markViews[3] = findViewById(R.id.tv_mark3);
        bookLayout = findViewById(R.id.rl_book);
        setupClickListeners();
    }
}
