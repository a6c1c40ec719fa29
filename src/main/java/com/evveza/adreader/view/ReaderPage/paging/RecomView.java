/*
 * Renders the end-of-chapter slot of a reader page: either a recommended-book card (cover, name,
 * author, category, readers, intro, with tap-to-detail and add-to-shelf) or an ad page drawn
 * through PagingHelper. loadEndRecommend fetches the recommendation list. judgeRecommendation and
 * setChapterRecommended decide which chapters get the slot. chooseRecommendBook then picks card or
 * ad and sets the reward-video and unlock rows. Touch interception turns swipes over the card or
 * ad area into page flips. setAdRewardVideo must run before pauseRecommend, resumeRecommend or
 * destroyRecommend. The config and touch listeners must be set before touches or
 * chooseRecommendBook arrive.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.AdContentList;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.bean.chapter.ChapterRecommend;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.util.ScreenUtils;

import reader.app.core.service.ad.base.AdListener;
import reader.app.core.service.ad.base.AdManager;
import reader.app.core.service.ad.base.PagingHelper;
import reader.app.core.service.ad.unlock.UnlockManager;
import reader.app.core.service.report.ReportHelper;
import reader.app.core.service.shelf.BookShelfManager;
import reader.app.core.service.stat.StatManager;
import reader.app.core.util.DisplayUtils;
import reader.app.core.util.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecomView extends RelativeLayout {

    public TextView nameView;
    public TextView authorView;
    public TextView readersView;
    public TextView categoryView;
    public TextView introView;
    public ImageView coverView;
    /**
     * Null until loadEndRecommend gets a successful response. While it is null,
     * chooseRecommendBook hides the slot and judgeRecommendation returns 0.
     */
    public ChapterRecommend recommend;

    public ViewGroup bookContainer;
    public ViewGroup shelfContainer;
    /**
     * The book on the card, chosen by showRecommendBook. Both the card click and the collect
     * button read from it.
     */
    public ChapterRecommend.RecomBookBean currentBook;
    public RelativeLayout adContainer;
    /**
     * Running total kept by accumulateUnRecommend.
     */
    public int unRecommendCount;
    public ScreenAdView.AdFlipConfig configListener;
    public ScreenAdView.TouchEventListener touchEventListener;
    public float touchDownX;
    public float touchDownY;
    /**
     * Chapter of the last shown card. If showRecommendBook runs again for the same chapter, it
     * shows the same book.
     */
    public int lastChapter;
    /**
     * recommendIndex as it was when the last card was shown, restored on a repeat call for the
     * same chapter.
     */
    public int savedIndex;
    /**
     * Next list position to show, wrapped by list size, so the card rotates through the list.
     */
    public int recommendIndex;
    public AdManager adRewardVideo;
    /**
     * Earliest time at which the reward-video button acts again.
     */
    public long lastClickTime = 0;
    public View divider;
    public Context context;
    public PagingHelper pagingHelper;
    /**
     * Chapters already counted by accumulateUnRecommend with a positive flag, so each one is
     * counted once.
     */
    public Set<Integer> shownChapters;
    /**
     * Chapters marked through setChapterRecommended. recommendedChapterList keeps their insertion
     * order so the oldest can be evicted.
     */
    public Map<Integer, Boolean> chapterRecommended;
    public List<Integer> recommendedChapterList;

    public RecomView(Context context) {
        this(context, null);
    }

    public RecomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // Inflation and view lookup happen only in this constructor, after chaining to the
        // three-argument one. The one-argument constructor also reaches this path.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_ad_float, this);
        this.context = context;
        shownChapters = new HashSet<>();
        chapterRecommended = new HashMap<>();
        recommendedChapterList = new ArrayList<>();
        bookContainer = findViewById(R.id.book_container);
        coverView = findViewById(R.id.iv_bc_cover);
        nameView = findViewById(R.id.tv_bc_name);
        authorView = findViewById(R.id.tv_bc_author);
        categoryView = findViewById(R.id.tv_bc_category);
        readersView = findViewById(R.id.tv_bc_readers);
        introView = findViewById(R.id.tv_bc_intro);
        shelfContainer = findViewById(R.id.rl_bottom);
        adContainer = findViewById(R.id.recom_book_ad);
        divider = findViewById(R.id.view_divider);

        pagingHelper = new PagingHelper();
        // The helper draws ad pages into adContainer and also controls the shelf row and divider.
        pagingHelper.bindViews(adContainer, shelfContainer, divider);

        // Reports the click and tracks it with the book id as "s", then opens the book detail page
        // with a tracking URL built from the same event id. If no card has been shown yet,
        // currentBook is null and the exception is caught and printed.
        bookContainer.setOnClickListener(v -> {
            try {
                ReportHelper.report(context, "103", "click", currentBook.getBookId(), "0");

                Map<String, Object> params = new HashMap<>();
                params.put("s", currentBook.getBookId());
                params.put("tr", "12");
                StatManager.getInstance().trackEvent("12-1-2", "click", params);
                String trackUrl = StatManager.getInstance().buildUrl("12", "12-1-2", currentBook.getBookId() + "");
                BookDetailActivity.startActivityFromUrl(context, currentBook.getJumpUrl(), trackUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // The context must be an Activity for this cast; the work is posted to its UI thread.
        findViewById(R.id.btn_collect).setOnClickListener(v -> {
            ((Activity) context).runOnUiThread(() -> {
                try {
                    BookInfo book = new BookInfo();
                    book.setName(currentBook.getBookName());
                    book.setSiteBookID(currentBook.getBookId());
                    book.setImageUrl(currentBook.getBookCover());
                    book.setCopyrightName(currentBook.getCopyrightName());
                    book.setAuthor(currentBook.getAuthor());
                    book.setSource(currentBook.getSource());
                    book.setTips(currentBook.getTips());
                    // A non-numeric first-chapter id throws here. The book is then not added and
                    // no toast appears.
                    int firstChapterId = Integer.parseInt(currentBook.getFirstChapterId());
                    BookShelfManager.getInstance().addBook(book, firstChapterId, true, true, true);
                    Toast.makeText(context, "已加入书架", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    /**
     * Stores only the context. Child views and the other fields are set by the two-argument
     * constructor.
     */
    public RecomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Expects setAdRewardVideo to have been called, since adRewardVideo is used without a null
     * check.
     */
    public void pauseRecommend() {
        adRewardVideo.pause();
        pagingHelper.pause();
    }

    public void resumeRecommend() {
        adRewardVideo.resume();
        pagingHelper.resume();
    }

    /**
     * Resumes only the paging helper and leaves the reward-video ad as it is.
     */
    public void resumePaging() {
        pagingHelper.resume();
    }

    public void destroyRecommend() {
        adRewardVideo.destroy();
        pagingHelper.destroy();
    }

    public void setAdRewardVideo(AdManager adRewardVideo) {
        this.adRewardVideo = adRewardVideo;

        findViewById(R.id.tv_video).setOnClickListener(v -> {
            // Two-second debounce. For example, a click at t gives lastClickTime t+2000, a click
            // at t+1500 is ignored, and a click at t+2100 plays again.
            if (System.currentTimeMillis() > lastClickTime) {
                adRewardVideo.playRewardVideo();
                lastClickTime = System.currentTimeMillis() + 2000;
            }
        });

        adRewardVideo.setAdListener(new AdListener() {
            @Override
            public void adConfLoaded(AdContentList adContentList) {

            }

            @Override
            public void onVideoCompleted(Context context, AdContent adContent) {
                // Hides the video button once a video completes. chooseRecommendBook may show it
                // again on a later page.
                findViewById(R.id.tv_video).setVisibility(GONE);
            }

            @Override
            public void onVideoSkipped(Context context, AdContent adContent) {

            }

            @Override
            public void adClosed(AdContent adContent) {

            }
        });
    }

    public void setConfigListener(ScreenAdView.AdFlipConfig flipConfig) {
        configListener = flipConfig;
    }

    public void setTouchEventListener(ScreenAdView.TouchEventListener listener) {
        touchEventListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches are never intercepted until the paging helper reports ready.
        if (!pagingHelper.isReady()) {
            return false;
        }
        final float x = ev.getX();
        final float y = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because they are compared against the children's
                // on-screen locations below.
                touchDownX = ev.getRawX();
                touchDownY = ev.getRawY();

                int[] lockLoc = new int[2];
                int[] rect2Loc = new int[2];
                bookContainer.getLocationOnScreen(lockLoc);
                RectF lockRect = new RectF(lockLoc[0], lockLoc[1], lockLoc[0] + bookContainer.getWidth(), lockLoc[1] + bookContainer.getHeight());
                adContainer.getLocationOnScreen(rect2Loc);
                RectF rect2 = new RectF(rect2Loc[0], rect2Loc[1], rect2Loc[0] + adContainer.getWidth(), rect2Loc[1] + adContainer.getHeight());
                // The touch listener gets onTouch2 only for downs inside the book card or the ad
                // container. Downs elsewhere are left to the children.
                if (lockRect.contains(touchDownX, touchDownY) || rect2.contains(touchDownX, touchDownY)) {
                    touchEventListener.onTouch2(ev);
                    Logger.log("RecomView", "onInterceptTouchEvent: contains");
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // Travel is measured in raw coordinates against the raw down point.
                final float xDiff = Math.abs(ev.getRawX() - touchDownX);
                final float yDiff = Math.abs(ev.getRawY() - touchDownY);

                // Same rule as a plain flip: more than 30 pixels along the configured axis claims
                // the gesture.
                if ((configListener.isScrollFlipMode() ? yDiff : xDiff) > 30) {
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * loadStatus is used as bit flags. Value 2 gates the video button and value 1 gates any
     * content, so a loadStatus of 3 allows both. Every step runs inside one try, so an exception
     * stops the remaining view updates.
     */
    @SuppressLint("SetTextI18n")
    public void chooseRecommendBook(final int readerStartChapter, final int topMargin, final int loadStatus,
                                    final boolean isCmtEmpty, final boolean isFirstPage, final int chapterFreeType) {
        Context context = getContext();
        try {
            Logger.log("RecomView", "chooseRecommendBook: flag=" + loadStatus);
            // The video button shows only when every listed condition holds: comments present, not
            // the first page, free type other than 4, NetworkUtils.e() true, bit 2 set, ad config
            // present and unlocking enabled. Otherwise it is hidden.
            if (!isCmtEmpty && !isFirstPage && chapterFreeType != 4 &&
                    NetworkUtils.e() && (loadStatus & 2) != 0 &&
                    !configListener.isAdConfigEmpty() && UnlockManager.getInstance().isEnabled()) {
                if (findViewById(R.id.tv_video).getVisibility() == GONE) {
                    findViewById(R.id.tv_video).setVisibility(VISIBLE);
                }
            } else {
                if (findViewById(R.id.tv_video).getVisibility() == VISIBLE) {
                    findViewById(R.id.tv_video).setVisibility(GONE);
                }
            }

            // The unlock row shows only when unlocking is enabled and at least one unlock remains.
            // The count is written into it.
            findViewById(R.id.tv_read_unlock).setVisibility(GONE);
            if (UnlockManager.getInstance().isEnabled()) {
                findViewById(R.id.tv_read_unlock).setVisibility(VISIBLE);
                int unlockCount = UnlockManager.getInstance().getUnlockCount();
                if (unlockCount > 0) {
                    ((TextView) findViewById(R.id.tv_read_unlock_count)).setText("" + unlockCount);
                } else {
                    findViewById(R.id.tv_read_unlock).setVisibility(GONE);
                }
            }

            Logger.log("RecomView", "chooseRecommendBook: 1");

            if (recommend == null) {
                if (findViewById(R.id.rl_content).getVisibility() == VISIBLE) {
                    findViewById(R.id.rl_content).setVisibility(GONE);
                }
                if (findViewById(R.id.recom_book_ad).getVisibility() == VISIBLE) {
                    findViewById(R.id.recom_book_ad).setVisibility(GONE);
                }
                return;
            }

            // Without bit 1, both the card and the ad container are hidden and nothing else is
            // drawn.
            if ((loadStatus & 1) == 0) {
                if (findViewById(R.id.rl_content).getVisibility() == VISIBLE) {
                    findViewById(R.id.rl_content).setVisibility(GONE);
                }
                if (findViewById(R.id.recom_book_ad).getVisibility() == VISIBLE) {
                    findViewById(R.id.recom_book_ad).setVisibility(GONE);
                }
                return;
            }

            // Priority type 2, which loadEndRecommend always sets, puts the ad page first. The
            // book card is used only when the helper shows no ad page, and if an ad page is shown
            // the card area is hidden.
            if (!isCmtEmpty && recommend.getPriorityType() == 2) {
                pagingHelper.resetRecommend();
                boolean isShowRecommendAd = pagingHelper.showNextPage(isFirstPage, topMargin);
                if (!isShowRecommendAd) {
                    showRecommendBook(readerStartChapter, topMargin);
                } else {
                    if (findViewById(R.id.rl_content).getVisibility() == VISIBLE) {
                        findViewById(R.id.rl_content).setVisibility(GONE);
                    }
                }

            } else {
                // Without priority 2, the book card comes first. An ad page is tried only when no
                // card was shown and comments are present.
                boolean showRecommend = showRecommendBook(readerStartChapter, topMargin);
                if (showRecommend) {
                    if (findViewById(R.id.recom_book_ad).getVisibility() == VISIBLE) {
                        findViewById(R.id.recom_book_ad).setVisibility(GONE);
                    }

                } else {
                    if (!isCmtEmpty) {
                        pagingHelper.resetRecommend();
                        pagingHelper.showNextPage(isFirstPage, topMargin);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isViewVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Sends the ids of every shelf book with the request, then replaces recommend on code 0. The
     * index is reset to 0 and the book being read is removed from the list.
     */
    public void loadEndRecommend(int bookId) {
        try {
            List<Integer> bookIdList = new ArrayList<>();
            List<BookShelfItem> bookList = BookShelfManager.getInstance().getBooks();
            for (BookShelfItem book : bookList) {
                bookIdList.add(book.getBookId());
            }
            ChapterApi.instance().getChapterEndRecommend(context, bookId, bookIdList, (code, response) -> {
                if (code != 0) {
                    return;
                }
                ChapterRecommend remData = (ChapterRecommend) DisplayUtils.fromJson(response,
                        ChapterRecommend.class);
                recommend = remData;
                recommendIndex = 0;
                if (recommend != null) {
                    Iterator<ChapterRecommend.RecomBookBean> iterator = recommend.getList().iterator();
                    while (iterator.hasNext()) {
                        ChapterRecommend.RecomBookBean book = iterator.next();
                        if (book.getBookId() == bookId) {
                            iterator.remove();
                        }
                    }

                    // Marks fetched data as ad-first for both chooseRecommendBook and
                    // judgeRecommendation.
                    recommend.setPriorityType(2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * textColor is passed as both colors to the paging helper. With the VIP flag, a fixed palette
     * is applied and the dividers are shown. Otherwise the dividers are hidden, red accents are
     * set, and the tag colors follow the background.
     */
    public void applyTheme(int bg, int textColor, boolean isVipFlag) {
        try {
            pagingHelper.applyTheme(textColor, textColor, isVipFlag);
            bookContainer.setAlpha(1);
            nameView.setTextColor(textColor);
            authorView.setTextColor(textColor);
            categoryView.setTextColor(textColor);
            introView.setTextColor(textColor);
            readersView.setTextColor(textColor);
            View divider1 = findViewById(R.id.view_divider1);
            View divider2 = findViewById(R.id.view_divider);
            View divider3 = findViewById(R.id.view_divider3);
            TextView adLabel = (TextView) findViewById(R.id.tv_ad);
            TextView tag1 = (TextView) findViewById(R.id.tv_bc_tag1);
            TextView unlockCountView = (TextView) findViewById(R.id.tv_read_unlock_count);
            TextView tag3 = (TextView) findViewById(R.id.tv_bc_tag3);
            TextView tag4 = (TextView) findViewById(R.id.tv_bc_tag4);
            if (isVipFlag) {
                adLabel.setTextColor(0xff572625);
                divider1.setVisibility(VISIBLE);
                divider2.setVisibility(VISIBLE);
                divider3.setVisibility(VISIBLE);

                nameView.setTextColor(0xffb5b5b5);
                authorView.setTextColor(0xffb5b5b5);
                categoryView.setTextColor(0xffb5b5b5);
                introView.setTextColor(0xffb5b5b5);
                readersView.setTextColor(0xffb5b5b5);

                tag1.setTextColor(0xff333333);
                unlockCountView.setTextColor(0xff572625);
                tag3.setTextColor(0xff333333);
                tag4.setTextColor(0xff572625);
                ((Button) findViewById(R.id.btn_collect)).setTextColor(0xffb5b5b5);
            } else {
                divider.setVisibility(GONE);
                divider1.setVisibility(GONE);
                divider2.setVisibility(GONE);
                divider3.setVisibility(GONE);
                adLabel.setTextColor(0xfffd454a);
                unlockCountView.setTextColor(0xfffd454a);
                tag4.setTextColor(0xfffd454a);

                ((Button) findViewById(R.id.btn_collect)).setTextColor(Color.WHITE);

                // Only these five exact backgrounds are matched. Any other bg leaves tag1 and tag3
                // with their previous colors.
                if (bg == 0xffceead3) {
                    tag1.setTextColor(0xff7aae8a);
                    tag3.setTextColor(0xff7aae8a);
                } else if (bg == 0xffd3c2a4) {
                    tag1.setTextColor(0xffc1a36b);
                    tag3.setTextColor(0xffc1a36b);
                } else if (bg == 0xfff5f5f5) {
                    tag1.setTextColor(0xffababab);
                    tag3.setTextColor(0xffababab);
                } else if (bg == 0xfff4e1e7) {
                    tag1.setTextColor(0xffc47f8b);
                    tag3.setTextColor(0xffc47f8b);
                } else if (bg == 0xff393431) {
                    tag1.setTextColor(0xff999999);
                    tag3.setTextColor(0xff999999);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Returns true only when a card with a non-empty name was filled in. Failure paths return
     * false after hiding views.
     */
    public boolean showRecommendBook(int readerStartChapter, int topMargin) {
        Context context = getContext();
        try {
            List<ChapterRecommend.RecomBookBean> list = recommend.getList();
            if (list != null && list.size() > 0) {
                if (findViewById(R.id.rl_content).getVisibility() == GONE) {
                    findViewById(R.id.rl_content).setVisibility(VISIBLE);
                }
                if (findViewById(R.id.recom_book_ad).getVisibility() == VISIBLE) {
                    findViewById(R.id.recom_book_ad).setVisibility(GONE);
                }
                // Example with 3 books: chapter 10 shows book 0 and sets recommendIndex to 1. A
                // repeat call for chapter 10 restores index 0 and shows book 0 again. Chapter 11
                // then shows book 1, and the modulo wraps back after book 2.
                if (readerStartChapter == lastChapter) {
                    recommendIndex = savedIndex;
                }
                currentBook = list.get(recommendIndex % list.size());
                lastChapter = readerStartChapter;
                savedIndex = recommendIndex;
                recommendIndex++;

                String bookName = currentBook.getBookName();
                // The index has already advanced at this point, so an unnamed entry is skipped on
                // the next new chapter.
                if (TextUtils.isEmpty(bookName)) {
                    bookContainer.setVisibility(GONE);
                    return false;
                } else {
                    if (bookContainer.getVisibility() == GONE) {
                        bookContainer.setVisibility(VISIBLE);
                    }

                }

                // Names longer than 9 characters are cut to 9 plus "...". For example, a
                // 12-character name shows its first 9 characters.
                if (bookName.length() > 9) {
                    bookName = bookName.substring(0, 9) + "...";
                }
                nameView.setText(bookName);
                authorView.setText(currentBook.getAuthor());
                categoryView.setText(" | " + currentBook.getClassifySecondName());
                // Readers are shown in units of ten thousand with one decimal, so 123456 becomes
                // "12.3".
                float readers = currentBook.getReaders() / 10000.0f;
                DecimalFormat format = new DecimalFormat("#0.0");
                readersView.setText((format.format(readers)) + "万阅读");
                introView.setText(currentBook.getBookIntro());
                Glide.with(context).load(currentBook.getBookCover()).into(coverView);

                RelativeLayout contentRoot = findViewById(R.id.rl_content);
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) contentRoot.getLayoutParams();
                // The card sits 30dp below the caller's top margin.
                layoutParams.topMargin = (int) ScreenUtils.dpToPx(this.context, 30.0f) + topMargin;
                contentRoot.setLayoutParams(layoutParams);

                ReportHelper.report(context, "103", "show", currentBook.getBookId(), "0");
                return true;
            }

            // A null or empty list hides the card area and returns false.
            if (findViewById(R.id.rl_content).getVisibility() == VISIBLE) {
                findViewById(R.id.rl_content).setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public int getUnRecommendCount() {
        return unRecommendCount;
    }

    /**
     * A positive flag adds once per chapter, and repeats for that chapter are ignored. Zero or
     * negative flags are always added, even for a chapter already counted.
     */
    public void accumulateUnRecommend(int chapter, int adFlag) {
        if (adFlag > 0) {
            if (shownChapters.contains(chapter)) {
                return;
            }
            shownChapters.add(chapter);
        }
        unRecommendCount += adFlag;
    }

    /**
     * Returns 1 on step chapters, 2 on other chapters after the start that setChapterRecommended
     * has marked, and 0 otherwise. Example: with start 2, step 3 and reader start 5, chapter 7
     * gives offset 0 and returns 1, chapter 9 gives offset 2 and returns 2 only if marked, and
     * chapter 4 gives offset -1 and returns 0.
     */
    public int judgeRecommendation(int readerStartChapter, int currentChapter, boolean isNewBook, boolean isAutoBuy) {
        if (recommend == null) {
            return 0;
        }

        // When auto-buy is off, the paging helper prepares ad pages if the data is ad-first or has
        // no books.
        if (!isAutoBuy) {
            if (recommend.getPriorityType() == 2) {
                pagingHelper.prepareChapter(readerStartChapter, currentChapter, isNewBook);
            } else if (recommend.getList() == null || recommend.getList().size() <= 0) {
                pagingHelper.prepareChapter(readerStartChapter, currentChapter, isNewBook);
            }
        }

        Logger.log("RecomView", "judgeRecommendation: getStartChapter=" + recommend.getStartChapter());
        Logger.log("RecomView", "judgeRecommendation: getChapterStep=" + recommend.getChapterStep());
        int counter = currentChapter - readerStartChapter;
        try {
            int offset = counter - recommend.getStartChapter();
            Logger.log("RecomView", "judgeRecommendation: offset=" + offset);
            if (offset < 0) {
                return 0;
            } else if (offset % recommend.getChapterStep() == 0) {
                return 1;
            } else {
                Boolean recommended = chapterRecommended.get(currentChapter);
                if (recommended != null && recommended) {
                    return 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void setChapterRecommended(int chapter) {
        // The list is trimmed only once it holds more than 200 entries, so at most 201 chapters
        // stay marked. A chapter added twice takes two slots, and evicting the older slot also
        // removes its map entry.
        if (recommendedChapterList.size() > 200) {
            int tmp = recommendedChapterList.get(0);
            chapterRecommended.remove(tmp);
            recommendedChapterList.remove(0);
        }
        recommendedChapterList.add(chapter);
        chapterRecommended.put(chapter, true);
    }
}
