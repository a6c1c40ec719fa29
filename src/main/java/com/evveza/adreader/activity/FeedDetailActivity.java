/*
 * Shows one book's sample chapter fetched from the book API, and lets the reader add the book to
 * the shelf and open it in the reader. onCreate reads the book id, title, trace and cover URL from
 * intent extras, wires up the views and calls loadBookDetail. The API callback stores the Book and
 * its chapter id in fields, then fills the title, text and bottom bar on the UI thread. Scroll
 * listeners set scrolledToEnd, which the bottom button reads to choose the chapter to open.
 * onResume refreshes the button label and the night-mode mask each time the screen returns.
 */
package com.evveza.adreader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.book.Book;
import com.evveza.adreader.bean.book.BookChapterInfo;
import com.evveza.adreader.bean.book.BookDetailFull;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.service.api.BookApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.AppHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FeedDetailActivity extends BaseActivity {
    private ViewGroup topBarLayout;
    private View maskView;
    /**
     * Parsed from a string extra; stays 0 when the intent carries no extras.
     */
    private int bookId ;

    private String title;
    private String imageUrl;
    private String trace;
    private Book book;
    private TextView titleView;
    private TextView descView;
    private ViewGroup bottomLayout;
    private ViewGroup noNetLayout;
    private ViewGroup noContentLayout;
    /**
     * Chapter id of the loaded sample chapter, set by the API callback; it is 0 until a response
     * with chapter info arrives.
     */
    private int chapterId;
    private TextView bottomButton;

    /**
     * Becomes true once the bottom of the scroll content has been reached and is never reset, so
     * every later button press opens the following chapter.
     */
    private boolean scrolledToEnd = false;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_feed_detail);
        Bundle extras = getIntent().getExtras();
        if(extras != null){
           // requireNonNull throws if the id extra is missing, and parseInt throws on a
           // non-numeric string; either one aborts onCreate.
           bookId = Integer.parseInt(Objects.requireNonNull(extras.getString("feed_detail_bookid")));
           title = extras.getString("feed_detail_title");
           trace = extras.getString("feed_detail_trace");
           imageUrl = extras.getString("feed_detail_img");
        }

        topBarLayout = findViewById(R.id.feed_detail_top);
        BiLogManager.getInstance().saveEvent("23-1-1","show",BiLogManager.getInstance().generateData(bookId,trace,""));
        ((TextView) findViewById(R.id.top_bar_title)).setText(title);
        findViewById(R.id.top_bar_l_button).setOnClickListener((v)-> finish());

        ScrollView scrollView = findViewById(R.id.feed_detail_scrollview);
        scrollView.setOnTouchListener((v, event) -> {
            // End-of-content test: with a child 3000 px tall in a 2000 px scroll view, scrollY
            // 1000 means the bottom is visible. Returning false leaves the touch to the scroll
            // view.
            if(scrollView.getChildAt(0).getHeight()-scrollView.getHeight()==scrollView.getScrollY()){
                scrolledToEnd = true;
            }
            return false;
        });
        // The scroll-change listener needs API 23; on older versions only the touch check above
        // can set scrolledToEnd.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                View child = scrollView.getChildAt(0);

                // The top bar is flat at scroll position 0 and is raised by 5 dp as soon as
                // content scrolls under it.
                if(scrollView.getScrollY()==0){
                    topBarLayout.setElevation(0);
                }else{
                    topBarLayout.setElevation(AppHelper.dpToPxCompat(this, 5));
                }

                // Same bottom test as the touch listener, but based on measured height, so it also
                // fires while a fling is still moving.
                if (null != child && child.getMeasuredHeight() == scrollView.getScrollY() + scrollView.getHeight()) {
                    scrolledToEnd = true;
                }
            });
        }

        maskView = findViewById(R.id.feed_detail_mask);
        ImageView imageView = findViewById(R.id.feed_detail_img);
        titleView = findViewById(R.id.feed_detail_title);
        descView = findViewById(R.id.feed_detail_des);
        descView.setLineSpacing(14F, 1.3F);
        bottomLayout = findViewById(R.id.feed_detail_bottom);
        // Stays hidden until a chapter has loaded; the click handler also returns early while book
        // is null.
        bottomLayout.setVisibility(View.GONE);

        Glide.with(this).load(imageUrl).thumbnail(0.1f).into(imageView);

        noNetLayout = findViewById(R.id.view_no_net_layout);
        // Both error views retry the request on tap; loadBookDetail hides them again before the
        // new call.
        noNetLayout.setOnClickListener((v -> loadBookDetail()));
        noContentLayout = findViewById(R.id.view_no_content_layout);
        noContentLayout.setOnClickListener((v -> loadBookDetail()));
        loadBookDetail();

        bottomButton = findViewById(R.id.feed_detail_bottom_button);
        bottomButton.setOnClickListener((v) -> {
            if(book==null){
                return;
            }
            BiLogManager.getInstance().saveEvent("23-1-2","click",BiLogManager.getInstance().generateData(bookId,trace,""));
            BookInfo bookInfo = new BookInfo();
            bookInfo.setName(book.getBookName());
            bookInfo.setSiteBookID(book.getId());
            bookInfo.setAuthor(book.getAuthorName());
            bookInfo.setImageUrl(book.getBookPic());
            bookInfo.setFinished(book.getFullFlag()==1);
            bookInfo.setChapterCount(book.getChapterCount());
            bookInfo.setCopyrightName(book.getCopyrightName()==null? "" : book.getCopyrightName());
            bookInfo.setSource(book.getSource()==null? "" : book.getSource());

            // A local copy keeps the chapterId field on the loaded chapter if the button is
            // pressed again.
            int chapterIdTemp = chapterId;
            // After reading to the end, the next chapter is opened, and any existing shelf entry
            // for the book is removed before it is added again below.
            if(scrolledToEnd){
                chapterIdTemp++;
                if(BookShelfManager.getInstance().containsBook(bookId)){
                    BookShelfManager.getInstance().removeBook(bookId);
                }
            }
            // Fallback when no chapter id was loaded: extendstr2 is read as a number. If it is
            // null or not numeric, 1 plus the book id is used, so id 500 gives chapter 501.
            if(chapterIdTemp<=0){
                try {
                    chapterIdTemp = Integer.parseInt(book.getExtendstr2());
                }catch (Exception e){
                    chapterIdTemp=1+book.getId();
                    e.printStackTrace();
                }
            }
            // Adds or updates the shelf entry with the chosen chapter before the reader opens at
            // that same chapter.
            BookShelfManager.getInstance().upsertBookSimpleAndUpload(bookInfo,chapterIdTemp,true,false,true);
            AppHelper.openBookRead(this,bookId,chapterIdTemp,trace);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The label is reset on each resume because the shelf can change while another screen is
        // shown; the second label is used when the book is already on the shelf.
        bottomButton.setText("加入书架继续阅读");
        if(BookShelfManager.getInstance().containsBook(bookId)){
            bottomButton.setText("已在书架继续阅读");
        }

        // Night mode in the stored read settings shows the dark mask and tints the navigation bar;
        // a null setting counts as day mode.
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        if(readSettingInfo != null && readSettingInfo.isNight()){
            maskView.setVisibility(View.VISIBLE);
            setNavigationBarColor(R.color.maskNightColor);
        }else{
            maskView.setVisibility(View.GONE);
            setNavigationBarColor(R.color.color_white);
        }
    }

    private void setNavigationBarColor(int color) {
        // Window.setNavigationBarColor exists from API 21; older versions keep the default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(color));
        }
    }

    /**
     * On a transport failure the no-network view is shown; a response that cannot be converted or
     * has no chapter info shows the no-content view. View changes go through runOnUiThread because
     * the callbacks may run off the main thread.
     */
    private void loadBookDetail() {
        noNetLayout.setVisibility(View.GONE);
        noContentLayout.setVisibility(View.GONE);

        Map<String, String> map = new HashMap<>();
        map.put("bookId", "" + bookId);
        map.put("trace", trace);
        BookApi.instance().getBookDetail(this, map, new ApiListener() {
            @Override
            public void onFailure(int statusCode, String error) {
                runOnUiThread(() -> noNetLayout.setVisibility(View.VISIBLE));
            }

            @Override
            public void onResponse(ApiResponse response) {
                // A null response, a nonzero code or missing data returns without showing any
                // error view, which leaves the bottom bar hidden.
                if (null == response || response.getCode() != 0 || response.getData() == null) {
                    return;
                }
                BookDetailFull bookDetailFull = null;
                try {
                    bookDetailFull = AppHelper.convertObject(response.getData(), BookDetailFull.class);
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(bookDetailFull == null) {
                    runOnUiThread(() -> noContentLayout.setVisibility(View.VISIBLE));
                    return;
                }

                book = bookDetailFull.getBook();
                if (null != book && null != book.getChapterInfo()) {
                    final BookChapterInfo bookChapterInfo = book.getChapterInfo();
                    // The fields are written on the callback thread before the UI update is
                    // posted.
                    chapterId = bookChapterInfo.getChapterId();
                    runOnUiThread(() -> {
                        titleView.setText(bookChapterInfo.getName());
                        String content = formatContent(bookChapterInfo.getContent());
                        descView.setText(content);
                        bottomLayout.setVisibility(View.VISIBLE);
                    });
                } else {
                    runOnUiThread(() -> noContentLayout.setVisibility(View.VISIBLE));
                }
            }
        });
    }

    /**
     * Builds the intent with the extra keys that onCreate reads; bookId travels as a string and
     * must be numeric.
     */
    public static void startFeedDetailActivity(Activity context, String bookId, String title, String trace,String imageUrl){
        Intent intent = new Intent(context, FeedDetailActivity.class);
        intent.putExtra("feed_detail_bookid", bookId);
        intent.putExtra("feed_detail_title", title);
        intent.putExtra("feed_detail_trace", trace);
        intent.putExtra("feed_detail_img", imageUrl);
        context.startActivity(intent);
    }

    /**
     * Splits the text on newlines and rebuilds it with eight leading spaces per paragraph, putting
     * a newline between paragraphs but not after the last one. Every whitespace character inside a
     * line is removed, so "a b\r" becomes "ab". Empty inner lines still produce an indented blank
     * paragraph.
     */
    private String formatContent(String source){
        StringBuilder sb = new StringBuilder();
        String[] contents = source.split("\n");
        int count = contents.length;
        for (int idx = 0; idx < count; idx++) {
            sb.append("        ");
            String content = contents[idx];
            content = content.replaceAll(" +", " ").replaceAll("\r\n", "\n").replaceAll("\n+", "\n").replaceAll("\n ", "\n").replaceAll("\r", "");
            content = content.replaceAll("\n", "");
            content = content.replaceAll("\\s*", "");
            content = content.trim();
            sb.append(content);

            if (idx != count - 1) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }

}
