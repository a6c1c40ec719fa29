package com.evveza.adreader.view.ReadPage.paging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.chapter.ScreenAdController;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.AdContentList;
import com.evveza.adreader.bean.chapter.ChapterInfo;
import com.evveza.adreader.bean.chapter.DLChapterPayInfo;
import com.evveza.adreader.bean.read.ChapterAdsCfg;
import com.evveza.adreader.bean.read.SuperUnlockCfg;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.reader.SuperUnlockManager;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.util.ReadThemeConfig;
import com.evveza.adreader.view.ReadPage.animation.BasePageAnimation;
import com.evveza.adreader.view.ReadPage.animation.PageAnimation;
import com.evveza.adreader.view.ReadPage.animation.PageSlot;
import com.evveza.adreader.view.ReadPage.animation.VerticalScrollPage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lays the chapter text out in pages for the page view's size and the reader's settings, draws
 * them into the flip animation's page slots and moves through pages and chapters as the
 * animation asks. Pages that are views (cover, book detail, paywall, full-screen ad) are shown by
 * their slot state instead of a bitmap. Chapters come from the local store; a subclass fetches the
 * missing ones.
 */
public abstract class ReadPageController implements PageAnimation.PageListener, ScreenAdView.ConfigListener,
        ScreenAdView.ScreenAdTouchListener, FullScreenAdView.FullScreenListener, ScreenAdController.AdPageListener {
    /** Slot states: 1 is a text page drawn in the slot bitmap, the others are views. */
    static final int STATE_TEXT = 1;
    static final int STATE_COVER = 2;
    static final int STATE_DETAIL = 3;
    static final int STATE_PAYING = 4;
    static final int STATE_FULL_AD = 6;
    static final int STATE_SCREEN_AD = 7;

    private static SuperUnlockCfg superUnlockCfg;

    protected Context context;
    protected BookShelfItem book;
    protected ChapterPage curChapter;
    protected volatile boolean isDownloading;
    protected volatile int downloadingChapterId;
    protected volatile boolean isDownloadingToTail;
    protected volatile int retryCount;
    /** 1 while a book is open: only then may a failed open fetch the chapter. */
    protected int volumeState;

    private final PageView pageView;
    private final ViewGroup adView;
    private final ViewGroup payingView;
    private final ViewGroup menuTop;
    private final ViewGroup menuBottom;
    private final ViewGroup menuCate;
    private final ViewGroup menuSpeech;
    private final View menuTopBg;
    private final View menuBottomBg;
    private final ImageView autoPageBegin;
    private final ImageView autoPageClose;
    private final FullScreenAdView fullScreenAdView;
    private View coverView;
    private View detailView;
    private RecomView recomView;
    private PagingCallback pagingCallback;
    private ReadListener readListener;
    private SuperUnlockManager superUnlockManager;
    private ScreenAdController screenAdController;
    private ChapterAdsCfg chapterAdsCfg;

    /** Pages of the chapter being read and the index of the page shown. */
    private List<PageItem> curItems = new ArrayList<>();
    private int curIndex;
    /** Neighbour chapters already laid out, so a turn into them needs no load. */
    private ChapterPage prevChapter;
    private List<PageItem> prevItems;
    private ChapterPage nextChapter;
    private List<PageItem> nextItems;
    /** The position before the running turn; a turn that is taken back returns to it. */
    private Position turnFrom;
    /** Character offset to open at once the chapter is laid out; -1 when none is pending. */
    private int pendingOffset = -1;
    private boolean coverEnabled = true;
    private boolean showingFullAd;
    private boolean showingScreenAd;
    /** Pages turned since the last screen ad page. */
    private int screenAdTurns;
    /** Until this time the screen ad page counts down and cannot be left. */
    private long screenAdPauseUntil;
    private int turnCount;
    private int fullAdInterval;
    private int flipDuration = 400;
    private boolean autoPaging;
    private int autoPageSeconds = 10;
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Layout settings
    private int width;
    private int height;
    private float fontSize;
    private float lineSpace = 1.2f;
    private int bgColor = 0xFFF5F5F5;
    private int textColor = 0xFF333333;
    private final Paint contentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextMeasurer measurer;
    private final float marginH;
    private final float headerHeight;
    private final float footerHeight;

    public interface ReadListener {
        /** A page settled on screen: the reading position moved. */
        void onPageShown(int chapterId, int pageIndex, int pageCount, int offset);

        /** The book's first page was passed backwards, or its end reached. */
        void onBookEdge(boolean atEnd);
    }

    static class FlipResult {
        boolean success;
        int chapterId;

        FlipResult(boolean success, int chapterId) {
            this.success = success;
            this.chapterId = chapterId;
        }
    }

    private static class PageItem {
        final int state;
        final PageLayout layout;

        PageItem(int state, PageLayout layout) {
            this.state = state;
            this.layout = layout;
        }
    }

    private static class Position {
        ChapterPage chapter;
        List<PageItem> items;
        int index;
        ChapterPage prevChapter;
        List<PageItem> prevItems;
        ChapterPage nextChapter;
        List<PageItem> nextItems;
        boolean fullAd;
        boolean screenAd;
    }

    public ReadPageController(PageView curView, ViewGroup activityRoot,
                              ViewGroup adView, ViewGroup payingView, ViewGroup menuTop,
                              ViewGroup menuBottom, ViewGroup menuCate, ViewGroup menuSpeech,
                              View menuTopBg, View menuBottomBg, ImageView autoPageBegin,
                              ImageView autoPageClose, FullScreenAdView fullScreenAdView,
                              BookShelfItem book) {
        this.pageView = curView;
        this.context = curView.getContext();
        this.adView = adView;
        this.payingView = payingView;
        this.menuTop = menuTop;
        this.menuBottom = menuBottom;
        this.menuCate = menuCate;
        this.menuSpeech = menuSpeech;
        this.menuTopBg = menuTopBg;
        this.menuBottomBg = menuBottomBg;
        this.autoPageBegin = autoPageBegin;
        this.autoPageClose = autoPageClose;
        this.fullScreenAdView = fullScreenAdView;
        this.book = book;

        float density = context.getResources().getDisplayMetrics().density;
        marginH = 18 * density;
        headerHeight = 36 * density;
        footerHeight = 32 * density;
        fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics());
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        tipPaint.setTextSize(12 * density);
        measurer = new TextMeasurer(contentPaint, titlePaint, tipPaint);
        applyPaints();

        if (fullScreenAdView != null) {
            fullScreenAdView.setFullScreenListener(this);
        }
        if (autoPageClose != null) {
            autoPageClose.setOnClickListener(v -> stopAutoPage());
        }
        if (autoPageBegin != null) {
            autoPageBegin.setOnClickListener(v -> startAutoPage());
        }
        if (adView != null) {
            screenAdController = new ScreenAdController();
            screenAdController.init(adView, this);
        }
    }

    public static SuperUnlockCfg getSuperUnlockCfg() {
        return superUnlockCfg;
    }

    public static void setSuperUnlockCfg(SuperUnlockCfg cfg) {
        superUnlockCfg = cfg;
    }

    public void setPagingCallback(PagingCallback callback) {
        this.pagingCallback = callback;
    }

    public void setReadListener(ReadListener listener) {
        this.readListener = listener;
    }

    /**
     * The views shown for the cover, the book detail and the chapter end; the paywall and the ads
     * come with the constructor.
     */
    public void setPageViews(View coverView, View detailView, RecomView recomView) {
        this.coverView = coverView;
        this.detailView = detailView;
        this.recomView = recomView;
        if (recomView != null) {
            recomView.setConfigListener(this);
            recomView.setTouchEventListener(this);
        }
        if (adView instanceof ScreenAdView) {
            ((ScreenAdView) adView).setConfigListener(this);
            ((ScreenAdView) adView).setTouchEventListener(this);
        }
    }

    /** With the cover enabled, the cover and the book detail come before the first chapter. */
    public void setCoverEnabled(boolean enabled) {
        this.coverEnabled = enabled;
    }

    public void setFlipDuration(int duration) {
        if (duration > 0) {
            this.flipDuration = duration;
        }
    }

    public void setChapterAdsCfg(ChapterAdsCfg cfg) {
        this.chapterAdsCfg = cfg;
    }

    /** A full-screen ad page comes after every given number of turned pages; 0 shows none. */
    public void setFullAdInterval(int pages) {
        this.fullAdInterval = pages;
    }

    // ------------------------------------------------------------------ opening and chapters

    /**
     * Opens the book at the chapter and character offset of its shelf entry.
     */
    public void openBook(BookShelfItem item, String source) {
        this.book = item;
        this.volumeState = 1;
        this.superUnlockManager = new SuperUnlockManager(item.getBookId());
        int chapterId = item.getChapterIndex();
        // Chapter ids are bookId + n; a shelf entry that never read stores 0.
        if (chapterId <= item.getBookId()) {
            chapterId = item.getBookId() + 1;
        }
        pendingOffset = Math.max(0, item.getDisplayOffset());
        prevChapter = null;
        nextChapter = null;
        openChapter(false, chapterId, 0, 0, null);
    }

    /**
     * Opens a chapter from the local store, or from the pay info's preview. pageCount -1 opens at
     * the last page, otherwise at pageIndex. Fails when the chapter is not stored.
     */
    FlipResult openChapter(boolean autoBuy, int targetId, int pageCount, int pageIndex, DLChapterPayInfo payInfo) {
        FlipResult result = new FlipResult(false, targetId);
        ChapterPage page;
        if (nextChapter != null && payInfo == null && nextChapter.getChapterId() == targetId) {
            page = nextChapter;
        } else if (prevChapter != null && payInfo == null && prevChapter.getChapterId() == targetId) {
            page = prevChapter;
        } else {
            page = loadChapter(targetId, payInfo);
        }
        if (page == null) {
            if (pagingCallback != null) {
                pagingCallback.refreshChapter(true, 0, chapterAdsCfg);
            }
            return result;
        }
        if (page != nextChapter && page != prevChapter) {
            prevChapter = null;
            nextChapter = null;
        }
        setCurrent(page, layoutChapter(page));
        if (pageCount == -1) {
            curIndex = curItems.size() - 1;
        } else if (pendingOffset >= 0) {
            curIndex = indexOfOffset(curItems, pendingOffset);
        } else {
            curIndex = Math.max(0, Math.min(pageIndex, curItems.size() - 1));
        }
        // Before the view has a size the text is not laid out yet; the offset waits for it.
        if (width > 0) {
            pendingOffset = -1;
        }
        result.success = true;
        drawCurrentPage();
        pageSettled();
        return result;
    }

    /**
     * Opens a chapter that was just fetched; the arguments are those of openChapter.
     */
    void jumpToChapter(int targetId, int pageCount, int pageIndex, DLChapterPayInfo payInfo, boolean isPrev) {
        openChapter(false, targetId, pageCount, pageIndex, payInfo);
    }

    /**
     * Turns into the next chapter when it is at hand. On failure the result carries the id to
     * fetch.
     */
    FlipResult loadNextChapter(boolean autoBuy) {
        int nextId = getNextChapterId(curChapter);
        FlipResult result = new FlipResult(false, nextId);
        if (nextId == 0) {
            return result;
        }
        ChapterPage page = nextChapter != null && nextChapter.getChapterId() == nextId ? nextChapter : loadChapter(nextId, null);
        if (page == null) {
            return result;
        }
        List<PageItem> items = page == nextChapter && nextItems != null ? nextItems : layoutChapter(page);
        prevChapter = curChapter;
        prevItems = curItems;
        nextChapter = null;
        nextItems = null;
        setCurrent(page, items);
        curIndex = 0;
        result.success = true;
        return result;
    }

    /**
     * Turns into the previous chapter, at its last page when isTail is set.
     */
    FlipResult loadPrevChapter(boolean autoBuy, boolean isTail) {
        int prevId = curChapter == null ? 0 : curChapter.getPreviousChapterId();
        FlipResult result = new FlipResult(false, prevId);
        if (prevId == 0) {
            return result;
        }
        ChapterPage page = prevChapter != null && prevChapter.getChapterId() == prevId ? prevChapter : loadChapter(prevId, null);
        if (page == null) {
            return result;
        }
        List<PageItem> items = page == prevChapter && prevItems != null ? prevItems : layoutChapter(page);
        nextChapter = curChapter;
        nextItems = curItems;
        prevChapter = null;
        prevItems = null;
        setCurrent(page, items);
        curIndex = isTail ? curItems.size() - 1 : 0;
        result.success = true;
        return result;
    }

    /**
     * Lays out the chapter after the current one once it is stored, or its paid preview.
     */
    void preloadChapter(DLChapterPayInfo payInfo) {
        if (curChapter == null) {
            return;
        }
        int id = payInfo != null ? payInfo.getChapterId() : getNextChapterId(curChapter);
        if (id == 0 || id != getNextChapterId(curChapter)) {
            return;
        }
        ChapterPage page = loadChapter(id, payInfo);
        if (page != null) {
            nextChapter = page;
            nextItems = layoutChapter(page);
        }
    }

    /**
     * The stored next id. A chapter stored without one gets the next entry of the chapter list,
     * or chapterId + 1 before the book's last chapter, since chapter ids run from bookId + 1 to
     * bookId + chapterCount; the id found is written back to the stored chapter.
     */
    int getNextChapterId(ChapterPage page) {
        if (page == null) {
            return 0;
        }
        int next = page.getNextChapterId();
        if (next == 0 && page.getPayInfo() == null && book != null) {
            ChapterInfo info = pagingCallback == null ? null
                    : pagingCallback.getChapterInfoFromList(book.getBookId(), page.getChapterId() + 1);
            if (info != null) {
                next = page.saveNextChapterId(context, String.valueOf(info.getChapterID()));
                if (info.getChapterID() > book.getBookId() + book.getChapterCount()) {
                    pagingCallback.refreshChapterCount();
                }
            } else if (page.getChapterId() < book.getBookId() + book.getChapterCount()) {
                next = page.saveNextChapterId(context, String.valueOf(page.getChapterId() + 1));
            }
        }
        return next;
    }

    protected abstract boolean isChapterDownloaded(int chapterId);

    private ChapterPage loadChapter(int chapterId, DLChapterPayInfo payInfo) {
        if (payInfo == null && !isChapterDownloaded(chapterId)) {
            return null;
        }
        ChapterPage page = new ChapterPage();
        try {
            if (page.load(context, book.getBookId(), chapterId, payInfo, superUnlockCfg, superUnlockManager)) {
                return page;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void setCurrent(ChapterPage page, List<PageItem> items) {
        curChapter = page;
        curItems = items;
        if (screenAdController != null && book != null) {
            // The ad calls take the book id and the chapter id: the chapter's number, from which
            // the ad configuration lets ads in, is their difference.
            screenAdController.bookId = String.valueOf(book.getBookId());
            screenAdController.chapterCount = book.getChapterCount();
            screenAdController.startAds(book.getBookId(), page.getChapterId(), false, chapterAdsCfg);
            screenAdController.loadChapterAds(book.getBookId(), page.getChapterId(), false, chapterAdsCfg);
            if (!showingScreenAd) {
                screenAdController.showNextAd(page.getChapterId());
            }
        }
        if (pagingCallback != null) {
            pagingCallback.refreshChapter(false, 0, chapterAdsCfg);
            pagingCallback.startAdBanner();
        }
    }

    /**
     * Reloads the current chapter, at the same text position, after it was bought or unlocked.
     */
    public void reloadCurrentChapter() {
        if (curChapter == null) {
            return;
        }
        pendingOffset = getCurrentOffset();
        int id = curChapter.getChapterId();
        nextChapter = null;
        prevChapter = null;
        retryCount = 6;
        openChapter(false, id, 0, 0, null);
    }

    /** Opens the chapter with the given id at the given character offset (catalog, progress bar, marks). */
    public void gotoChapter(int chapterId, int offset) {
        stopTurn();
        pendingOffset = offset;
        openChapter(false, chapterId, 0, 0, null);
    }

    public void gotoNextChapter() {
        stopTurn();
        FlipResult result = loadNextChapter(false);
        if (result.success) {
            drawCurrentPage();
            pageSettled();
        } else if (result.chapterId != 0) {
            openChapter(false, result.chapterId, 0, 0, null);
        } else if (readListener != null) {
            readListener.onBookEdge(true);
        }
    }

    public void gotoPrevChapter() {
        stopTurn();
        FlipResult result = loadPrevChapter(false, false);
        if (result.success) {
            drawCurrentPage();
            pageSettled();
        } else if (result.chapterId != 0) {
            openChapter(false, result.chapterId, 0, 0, null);
        } else if (readListener != null) {
            readListener.onBookEdge(false);
        }
    }

    private void stopTurn() {
        turnFrom = null;
        if (pageView.mPageAnim != null) {
            pageView.mPageAnim.abortScroll();
        }
    }

    // ------------------------------------------------------------------ position

    public ChapterPage getCurChapter() {
        return curChapter;
    }

    public int getCurrentChapterId() {
        return curChapter == null ? 0 : curChapter.getChapterId();
    }

    /**
     * Character offset of the page shown, counted as the listening service counts it: in the
     * title, one separator and the content, so 0 is the chapter's start. View pages give the
     * offset of the text before them.
     */
    public int getCurrentOffset() {
        if (pendingOffset >= 0) {
            // Not laid out yet: the position asked for still holds.
            return pendingOffset;
        }
        if (curItems.isEmpty()) {
            return 0;
        }
        for (int i = Math.min(curIndex, curItems.size() - 1); i >= 0; i--) {
            PageLayout layout = curItems.get(i).layout;
            if (layout != null) {
                return layout.startIndex == 0 ? 0 : layout.startIndex + titleLength(curChapter) + 1;
            }
        }
        return 0;
    }

    private static int titleLength(ChapterPage chapter) {
        return chapter == null || chapter.getTitle() == null ? 0 : chapter.getTitle().length();
    }

    /** State of the page shown: the cover and detail pages come before chapter one. */
    public boolean isCoverPage() {
        return currentState() == STATE_COVER || currentState() == STATE_DETAIL;
    }

    public boolean isPayingPage() {
        return currentState() == STATE_PAYING;
    }

    /** Text of the page shown, as laid out. */
    public String getCurrentPageText() {
        PageItem item = currentItem();
        return item == null || item.layout == null ? "" : item.layout.text;
    }

    private PageItem currentItem() {
        if (curIndex < 0 || curIndex >= curItems.size()) {
            return null;
        }
        return curItems.get(curIndex);
    }

    private int currentState() {
        if (showingFullAd) {
            return STATE_FULL_AD;
        }
        if (showingScreenAd) {
            return STATE_SCREEN_AD;
        }
        PageItem item = currentItem();
        return item == null ? STATE_TEXT : item.state;
    }

    private Position savePosition() {
        Position p = new Position();
        p.chapter = curChapter;
        p.items = curItems;
        p.index = curIndex;
        p.prevChapter = prevChapter;
        p.prevItems = prevItems;
        p.nextChapter = nextChapter;
        p.nextItems = nextItems;
        p.fullAd = showingFullAd;
        p.screenAd = showingScreenAd;
        return p;
    }

    private void restorePosition(Position p) {
        curChapter = p.chapter;
        curItems = p.items;
        curIndex = p.index;
        prevChapter = p.prevChapter;
        prevItems = p.prevItems;
        nextChapter = p.nextChapter;
        nextItems = p.nextItems;
        showingFullAd = p.fullAd;
        showingScreenAd = p.screenAd;
    }

    /** The page holding the offset of getCurrentOffset's count. */
    private int indexOfOffset(List<PageItem> items, int offset) {
        int contentIndex = offset <= 0 ? 0 : Math.max(0, offset - titleLength(curChapter) - 1);
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            PageLayout layout = items.get(i).layout;
            if (layout != null && layout.startIndex <= contentIndex) {
                index = i;
            }
        }
        return index;
    }

    // ------------------------------------------------------------------ settings and layout

    public void setDisplaySize(int w, int h) {
        if (w <= 0 || h <= 0 || (w == width && h == height)) {
            return;
        }
        width = w;
        height = h;
        relayout();
    }

    /** Font size as the menu gives it, in sp. */
    public void setTextSize(int size) {
        fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
        applyPaints();
        relayout();
    }

    /** The face of the text; the title keeps it in bold. */
    public void setTypeface(Typeface typeface) {
        contentPaint.setTypeface(typeface);
        titlePaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
        applyPaints();
        relayout();
    }

    /** Line spacing as a share of the font size: 0.8, 1.2 or 1.4. */
    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
        relayout();
    }

    public void setColors(int bgColor, int textColor, boolean night, boolean parchment) {
        this.bgColor = bgColor;
        this.textColor = textColor;
        pageView.setBgColor(bgColor);
        applyPaints();
        drawCurrentPage();
        if (screenAdController != null) {
            // The page ad's card takes the theme's card colour for this page colour (the parchment page's entry is a
            // tint: its card is the one the ad views pair with that tint), its words the page's text colour.
            Integer cardColor = parchment ? Integer.valueOf(0xFFFFF5DE) : ReadThemeConfig.themeBackgroundColors.get(bgColor);
            screenAdController.setTheme(cardColor != null ? cardColor : bgColor, bgColor, textColor, 0, night, parchment);
        }
    }

    private void applyPaints() {
        contentPaint.setTextSize(fontSize);
        contentPaint.setColor(textColor);
        titlePaint.setTextSize(fontSize * 1.3f);
        titlePaint.setColor(textColor);
        tipPaint.setColor(textColor);
        tipPaint.setAlpha(150);
        measurer.resetMetrics();
    }

    /**
     * Lays the chapters out again for new settings, keeping the text position.
     */
    private void relayout() {
        if (curChapter == null || width <= 0) {
            return;
        }
        boolean pending = pendingOffset >= 0;
        int offset = pending ? pendingOffset : getCurrentOffset();
        pendingOffset = -1;
        boolean onView = !pending && currentItem() != null && currentItem().layout == null;
        int state = currentState();
        curItems = layoutChapter(curChapter);
        curIndex = indexOfOffset(curItems, offset);
        if (onView) {
            for (int i = 0; i < curItems.size(); i++) {
                if (curItems.get(i).state == state) {
                    curIndex = i;
                }
            }
        }
        if (prevChapter != null) {
            prevItems = layoutChapter(prevChapter);
        }
        if (nextChapter != null) {
            nextItems = layoutChapter(nextChapter);
        }
        drawCurrentPage();
        pageSettled();
    }

    /** Top gap of the text in the vertical scroll, below the header. */
    int getScrollOffset() {
        return (int) headerHeight;
    }

    private boolean isScrollMode() {
        return pageView.mPageAnim instanceof VerticalScrollPage;
    }

    /**
     * The chapter's pages: the cover and detail pages before the book's first chapter, the text
     * pages, and the paywall after a paid chapter's preview.
     */
    private List<PageItem> layoutChapter(ChapterPage chapter) {
        List<PageItem> items = new ArrayList<>();
        if (coverEnabled && chapter.getPayInfo() == null && chapter.isFirstPage()) {
            items.add(new PageItem(STATE_COVER, null));
            items.add(new PageItem(STATE_DETAIL, null));
        } else if (coverEnabled && book != null && chapter.getChapterId() == book.getBookId() + 1
                && chapter.getPreviousChapterId() == 0) {
            items.add(new PageItem(STATE_COVER, null));
            items.add(new PageItem(STATE_DETAIL, null));
        }
        if (width > 0 && height > 0) {
            for (PageLayout layout : layoutText(chapter)) {
                items.add(new PageItem(STATE_TEXT, layout));
            }
        }
        DLChapterPayInfo payInfo = chapter.getPayInfo();
        if (payInfo != null && (payInfo.getIsSuperUnlock() != 1 || !chapter.isUnlockEnabled())) {
            items.add(new PageItem(STATE_PAYING, null));
        }
        if (items.isEmpty()) {
            // Before the view has a size: one empty page holds the place until the relayout.
            items.add(new PageItem(STATE_TEXT, emptyLayout(chapter, 0)));
        }
        return items;
    }

    private PageLayout emptyLayout(ChapterPage chapter, int pageIndex) {
        PageLayout layout = new PageLayout();
        layout.chapterIndex = chapter.getChapterId();
        layout.pageIndex = pageIndex;
        layout.width = width;
        layout.height = height;
        layout.lines = new ArrayList<>();
        layout.text = "";
        return layout;
    }

    private float lineHeight() {
        return fontSize * (1 + lineSpace / 2);
    }

    private float titleLineHeight() {
        return titlePaint.getTextSize() * 1.4f;
    }

    /**
     * Breaks the chapter's title and paragraphs into lines that fit the page width, and the lines
     * into pages that fit the text height. Paragraphs start with a two-character indent.
     */
    private List<PageLayout> layoutText(ChapterPage chapter) {
        List<PageLayout> pages = new ArrayList<>();
        String content = chapter.getContent() == null ? "" : chapter.getContent();
        boolean scroll = isScrollMode();
        float top = scroll ? 0 : headerHeight;
        float bottom = scroll ? pageSlotHeight() : height - footerHeight;
        float maxWidth = width - marginH * 2;
        float lineH = lineHeight();
        float paragraphGap = fontSize * 0.5f;

        PageLayout page = emptyLayout(chapter, 0);
        float y = top;
        String title = chapter.getCleanTitle();
        if (!TextUtils.isEmpty(title)) {
            for (String titleLine : breakTitle(title, maxWidth)) {
                y += titleLineHeight();
                page.lines.add(new PageLine(titleLine, 0, false, false, true));
                page.lines.get(page.lines.size() - 1).baseline = y;
            }
            y += fontSize;
        }
        String indent = "\u3000\u3000";
        float indentWidth = measurer.measureTextWidth(indent);
        int pos = 0;
        while (pos <= content.length()) {
            int end = content.indexOf('\n', pos);
            if (end < 0) {
                end = content.length();
            }
            int lineStart = pos;
            boolean first = true;
            while (lineStart < end || (first && lineStart == end && end > pos)) {
                float available = first ? maxWidth - indentWidth : maxWidth;
                int lineEnd = lineStart;
                float used = 0;
                while (lineEnd < end) {
                    float w = measurer.getCharWidth(content.substring(lineEnd, lineEnd + 1));
                    if (used + w > available && lineEnd > lineStart) {
                        break;
                    }
                    used += w;
                    lineEnd++;
                }
                if (y + lineH > bottom && !page.lines.isEmpty()) {
                    finishPage(page, content);
                    pages.add(page);
                    page = emptyLayout(chapter, pages.size());
                    y = top;
                }
                y += lineH;
                String text = (first ? indent : "") + content.substring(lineStart, lineEnd);
                PageLine line = new PageLine(text, lineStart, first, lineEnd >= end, false);
                line.baseline = y;
                page.lines.add(line);
                first = false;
                lineStart = lineEnd;
            }
            y += paragraphGap;
            pos = end + 1;
        }
        if (!page.lines.isEmpty() || pages.isEmpty()) {
            finishPage(page, content);
            pages.add(page);
        }
        pages.get(pages.size() - 1).isLast = true;
        return pages;
    }

    private List<String> breakTitle(String title, float maxWidth) {
        List<String> lines = new ArrayList<>();
        int start = 0;
        while (start < title.length()) {
            int count = titlePaint.breakText(title, start, title.length(), true, maxWidth, null);
            count = Math.max(1, count);
            lines.add(title.substring(start, start + count));
            start += count;
        }
        return lines;
    }

    private void finishPage(PageLayout page, String content) {
        page.lineCount = page.lines.size();
        page.startIndex = content.length();
        page.endIndex = 0;
        for (PageLine line : page.lines) {
            if (line.title) {
                page.startIndex = 0;
                continue;
            }
            int length = line.text.length() - (line.paragraphStart ? 2 : 0);
            page.startIndex = Math.min(page.startIndex, line.start);
            page.endIndex = Math.max(page.endIndex, line.start + length);
        }
        if (page.endIndex < page.startIndex) {
            page.endIndex = page.startIndex;
        }
        page.text = content.substring(Math.min(page.startIndex, content.length()), Math.min(page.endIndex, content.length()));
    }

    private int pageSlotHeight() {
        return height - 2 * getScrollOffset() - com.evveza.adreader.util.ViewStateConstants.visibilityState;
    }

    // ------------------------------------------------------------------ drawing

    /**
     * Draws the page shown into the animation's current slot and shows its view.
     */
    public void drawCurrentPage() {
        PageAnimation anim = pageView.mPageAnim;
        if (anim == null) {
            return;
        }
        if (anim instanceof VerticalScrollPage) {
            ((VerticalScrollPage) anim).rebuildPages();
        }
        PageSlot slot = anim.getCurrentPage();
        if (slot != null) {
            drawItem(slot, currentItem(), currentState());
        }
        showViewsFor(currentState());
        pageView.postInvalidate();
    }

    /** The page view built a new animation: its slots are empty. */
    void onAnimationChanged() {
        if (curChapter != null) {
            relayoutForMode();
        }
    }

    private void relayoutForMode() {
        int offset = pendingOffset >= 0 && width > 0 ? pendingOffset : getCurrentOffset();
        curItems = layoutChapter(curChapter);
        curIndex = indexOfOffset(curItems, offset);
        prevItems = prevChapter == null ? null : layoutChapter(prevChapter);
        nextItems = nextChapter == null ? null : layoutChapter(nextChapter);
        drawCurrentPage();
    }

    private void drawItem(PageSlot slot, PageItem item, int state) {
        slot.setState(state);
        Bitmap bitmap = slot.getBitmap();
        if (bitmap == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgColor);
        if (state != STATE_TEXT || item == null || item.layout == null) {
            return;
        }
        PageLayout layout = item.layout;
        boolean scroll = isScrollMode();
        if (!scroll) {
            Paint.FontMetrics fm = tipPaint.getFontMetrics();
            float headerBase = headerHeight / 2 - (fm.ascent + fm.descent) / 2;
            String title = curChapterTitle(layout);
            canvas.drawText(ellipsize(title, width - marginH * 2), marginH, headerBase, tipPaint);
            float footerBase = height - footerHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()), marginH, footerBase, tipPaint);
            String pageNo = (layout.pageIndex + 1) + "/" + textPageCount(layout);
            canvas.drawText(pageNo, width - marginH - tipPaint.measureText(pageNo), footerBase, tipPaint);
        }
        for (PageLine line : layout.lines) {
            canvas.drawText(line.text, marginH, line.baseline, line.title ? titlePaint : contentPaint);
        }
    }

    private String curChapterTitle(PageLayout layout) {
        ChapterPage page = layout.chapterIndex == getCurrentChapterId() ? curChapter
                : nextChapter != null && nextChapter.getChapterId() == layout.chapterIndex ? nextChapter
                : prevChapter != null && prevChapter.getChapterId() == layout.chapterIndex ? prevChapter : curChapter;
        return page == null ? "" : page.getCleanTitle();
    }

    private int textPageCount(PageLayout layout) {
        List<PageItem> items = layout.chapterIndex == getCurrentChapterId() ? curItems
                : nextChapter != null && nextChapter.getChapterId() == layout.chapterIndex && nextItems != null ? nextItems
                : prevItems != null ? prevItems : curItems;
        int count = 0;
        for (PageItem item : items) {
            if (item.layout != null) {
                count++;
            }
        }
        return Math.max(count, 1);
    }

    private String ellipsize(String text, float maxWidth) {
        if (tipPaint.measureText(text) <= maxWidth) {
            return text;
        }
        int count = tipPaint.breakText(text, true, maxWidth - tipPaint.measureText("…"), null);
        return text.substring(0, count) + "…";
    }

    private View viewForState(int state) {
        switch (state) {
            case STATE_COVER:
                return coverView;
            case STATE_DETAIL:
                return detailView;
            case STATE_PAYING:
                return payingView;
            case STATE_FULL_AD:
                return fullScreenAdView;
            case STATE_SCREEN_AD:
                return adView;
            default:
                return null;
        }
    }

    /** Shows the view of the given state at rest and hides the others. */
    private void showViewsFor(int state) {
        int[] states = {STATE_COVER, STATE_DETAIL, STATE_PAYING, STATE_FULL_AD, STATE_SCREEN_AD};
        for (int s : states) {
            View view = viewForState(s);
            if (view == null) {
                continue;
            }
            view.setTranslationX(0);
            view.setTranslationY(0);
            view.setVisibility(s == state ? View.VISIBLE : View.GONE);
        }
        if (state == STATE_PAYING && payingView instanceof PayingView && curChapter != null && curChapter.getPayInfo() != null) {
            ((PayingView) payingView).setData(curChapter);
            ((PayingView) payingView).applyTextColor(textColor, true);
        }
        if (state == STATE_FULL_AD && fullScreenAdView != null && !fullScreenAdView.counting) {
            fullScreenAdView.applyTheme(bgColor, textColor, false, false);
            fullScreenAdView.startCounting();
        }
        if (screenAdController != null) {
            if (state == STATE_SCREEN_AD) {
                screenAdController.translatePage(0, 0);
                screenAdController.showCurrentAd(false, getCurrentChapterId() - book.getBookId(), chapterAdsCfg);
            } else if (screenAdController.isContainerVisible()) {
                // The ad page was left: the next ad is made ready for a later page.
                screenAdController.hideContainer();
                screenAdController.showNextAd(getCurrentChapterId());
            }
        }
        if (pagingCallback != null) {
            // The bottom banner goes with text pages; view pages take the whole screen.
            if (state == STATE_TEXT) {
                pagingCallback.showAdBannerRootContainer();
            } else {
                pagingCallback.hideAdBannerRootContainer();
            }
        }
        updateRecomView();
    }

    /** The chapter-end area fills the space under the text of a chapter's last page. */
    private void updateRecomView() {
        if (recomView == null) {
            return;
        }
        PageItem item = currentItem();
        boolean last = !showingFullAd && !showingScreenAd && item != null && item.layout != null && item.layout.isLast
                && !isScrollMode() && curChapter != null && curChapter.getPayInfo() == null;
        if (!last) {
            recomView.setVisibility(View.GONE);
            return;
        }
        recomView.setVisibility(View.VISIBLE);
    }

    /** Text height used on the page shown, for the chapter-end area. */
    public int getUsedHeight() {
        PageItem item = currentItem();
        if (item == null || item.layout == null || item.layout.lines.isEmpty()) {
            return 0;
        }
        return (int) (item.layout.lines.get(item.layout.lines.size() - 1).baseline + fontSize);
    }

    // ------------------------------------------------------------------ turning pages

    /**
     * The animation asks for the next page: it moves the position forward, draws the page into the
     * animation's current slot and answers whether there was one.
     */
    @Override
    public boolean hasNext() {
        if (pageView.mTouchListener != null) {
            pageView.mTouchListener.nextPage();
        }
        if (curChapter == null) {
            return false;
        }
        Position from = savePosition();
        boolean wasAd = showingFullAd || showingScreenAd;
        if (showingScreenAd && System.currentTimeMillis() < screenAdPauseUntil) {
            // The screen ad counts down before it can be left.
            return false;
        }
        if (showingFullAd || showingScreenAd) {
            // The ad page ends with the turn; the text page it stood before comes next.
            showingFullAd = false;
            showingScreenAd = false;
        } else if (isScreenAdDue()) {
            showingScreenAd = true;
        } else if (fullAdInterval > 0 && turnCount + 1 >= fullAdInterval && fullScreenAdView != null
                && currentState() == STATE_TEXT) {
            showingFullAd = true;
        } else if (curIndex < curItems.size() - 1) {
            curIndex++;
        } else {
            if (currentState() == STATE_PAYING) {
                // The paywall stays until the chapter is bought or unlocked.
                return false;
            }
            int nextId = getNextChapterId(curChapter);
            if (nextId == 0) {
                if (pagingCallback != null) {
                    pagingCallback.goRecommend();
                }
                return false;
            }
            if (pagingCallback != null && !pagingCallback.isCanFlipChapter(book.getBookId(), nextId, 1)) {
                return false;
            }
            FlipResult result = loadNextChapter(false);
            if (!result.success) {
                return false;
            }
        }
        turnFrom = from;
        if (!wasAd && !showingFullAd && !showingScreenAd) {
            turnCount++;
            screenAdTurns++;
        } else if (showingFullAd) {
            turnCount = 0;
        } else if (showingScreenAd) {
            screenAdTurns = 0;
        }
        advanceSlot();
        return true;
    }

    private boolean isScreenAdDue() {
        return screenAdController != null && currentState() == STATE_TEXT && !isScrollMode()
                && screenAdController.getAdLevel() > 0 && screenAdTurns + 1 >= screenAdController.getAdLevel()
                && screenAdController.hasAdOnPage();
    }

    @Override
    public boolean hasPrevious() {
        if (pageView.mTouchListener != null) {
            pageView.mTouchListener.prePage();
        }
        if (curChapter == null) {
            return false;
        }
        Position from = savePosition();
        if (showingScreenAd && System.currentTimeMillis() < screenAdPauseUntil) {
            return false;
        }
        if (showingFullAd || showingScreenAd) {
            showingFullAd = false;
            showingScreenAd = false;
        } else if (curIndex > 0) {
            curIndex--;
        } else {
            int prevId = curChapter.getPreviousChapterId();
            if (prevId == 0) {
                if (readListener != null) {
                    readListener.onBookEdge(false);
                }
                return false;
            }
            FlipResult result = loadPrevChapter(false, true);
            if (!result.success) {
                return false;
            }
        }
        turnFrom = from;
        advanceSlot();
        return true;
    }

    private void advanceSlot() {
        PageAnimation anim = pageView.mPageAnim;
        if (anim instanceof BasePageAnimation) {
            ((BasePageAnimation) anim).advanceIndex();
        }
        PageSlot slot = anim == null ? null : anim.getCurrentPage();
        if (slot != null) {
            drawItem(slot, currentItem(), currentState());
        }
        if (pagingCallback != null) {
            pagingCallback.refreshChapter(false, 0, chapterAdsCfg);
        }
    }

    @Override
    public int getDuration() {
        return flipDuration;
    }

    /**
     * The turn was taken back: the position returns to the page it started from.
     */
    @Override
    public void onPageTurned() {
        if (turnFrom != null) {
            boolean fullAd = showingFullAd && !turnFrom.fullAd;
            boolean screenAd = showingScreenAd && !turnFrom.screenAd;
            restorePosition(turnFrom);
            if (fullAd) {
                turnCount = Math.max(0, fullAdInterval - 1);
            }
            if (screenAd) {
                screenAdTurns = Math.max(0, screenAdController.getAdLevel() - 1);
            }
            turnFrom = null;
            if (pagingCallback != null) {
                pagingCallback.refreshChapter(false, 0, chapterAdsCfg);
            }
        }
        if (pageView.mTouchListener != null) {
            pageView.mTouchListener.cancel();
        }
    }

    @Override
    public void onScrollStart() {
        pageView.postInvalidate();
    }

    @Override
    public void onAnimationEnd() {
        turnFrom = null;
        showViewsFor(currentState());
        pageSettled();
        pageView.postInvalidate();
    }

    /**
     * Shows the view of a view page while a turn moves it, or hides it.
     */
    @Override
    public void setPageState(int state, int reqVersion) {
        View view = viewForState(state);
        if (view != null) {
            view.setVisibility(reqVersion);
        }
        if (recomView != null && reqVersion == View.VISIBLE && state == STATE_TEXT && pageView.mPageAnim != null
                && pageView.mPageAnim.isAnimating()) {
            recomView.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the view of a view page with the turn; the offsets are how far it is pushed left and
     * up.
     */
    @Override
    public void layoutPage(int state, float offsetX, float offsetY) {
        if (state == STATE_SCREEN_AD && screenAdController != null) {
            screenAdController.translatePage(offsetX, offsetY);
            adView.setVisibility(View.VISIBLE);
            return;
        }
        View view = viewForState(state);
        if (view != null) {
            view.setTranslationX(-offsetX);
            view.setTranslationY(-offsetY);
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    private void pageSettled() {
        if (book == null || curChapter == null) {
            return;
        }
        int offset = getCurrentOffset();
        book.setChapterIndex(curChapter.getChapterId());
        book.setDisplayOffset(offset);
        if (readListener != null) {
            readListener.onPageShown(curChapter.getChapterId(), curIndex, curItems.size(), offset);
        }
    }

    // ------------------------------------------------------------------ auto page

    private final Runnable autoPageTask = new Runnable() {
        @Override
        public void run() {
            if (!autoPaging) {
                return;
            }
            // A menu on screen holds the auto turn until it closes.
            if (!isMenuShown()) {
                pageView.nextPageAnimated();
            }
            handler.postDelayed(this, autoPageSeconds * 1000L);
        }
    };

    private boolean isMenuShown() {
        return isShown(menuTop) || isShown(menuBottom) || isShown(menuCate) || isShown(menuSpeech)
                || isShown(menuTopBg) || isShown(menuBottomBg);
    }

    private static boolean isShown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE && view.isShown() && view.getHeight() > 0;
    }

    public void startAutoPage() {
        autoPaging = true;
        handler.removeCallbacks(autoPageTask);
        handler.postDelayed(autoPageTask, autoPageSeconds * 1000L);
        if (autoPageClose != null) {
            autoPageClose.setVisibility(View.VISIBLE);
        }
        if (autoPageBegin != null) {
            autoPageBegin.setVisibility(View.GONE);
        }
    }

    public void stopAutoPage() {
        autoPaging = false;
        handler.removeCallbacks(autoPageTask);
        if (autoPageClose != null) {
            autoPageClose.setVisibility(View.GONE);
        }
        if (autoPageBegin != null) {
            autoPageBegin.setVisibility(View.GONE);
        }
    }

    public boolean isAutoPaging() {
        return autoPaging;
    }

    /** The reader is on screen again: its page ads take their callbacks back. */
    public void onResume() {
        if (screenAdController != null) {
            screenAdController.register();
        }
    }

    /** The reader left the screen: the page ad holds its countdown, another screen's ads go first. */
    public void onPause() {
        if (screenAdController != null) {
            screenAdController.block();
        }
    }

    public void release() {
        volumeState = 0;
        stopAutoPage();
        handler.removeCallbacksAndMessages(null);
        if (fullScreenAdView != null) {
            fullScreenAdView.stopAd();
        }
        if (screenAdController != null) {
            screenAdController.unregister();
        }
    }

    // ------------------------------------------------------------------ ad pages

    @Override
    public boolean isAdConfigEmpty() {
        return AdManager2.getInstance().isAdListEmpty(15);
    }

    /** A swipe over the screen ad turns the page when the ad allows it. */
    @Override
    public boolean isAdCanFlip() {
        return screenAdController != null && screenAdController.isAdFullscreen();
    }

    @Override
    public boolean isScrollFlipMode() {
        return isScrollMode();
    }

    /** Touches that an ad or chapter-end view takes from its children turn the page. */
    @Override
    public boolean onTouch(MotionEvent event) {
        return pageView.onTouch(event);
    }

    /** The full-screen ad page was closed: the reading goes on with the next page. */
    @Override
    public void onAdClosed() {
        if (showingFullAd) {
            fullScreenAdView.stopCounting();
            pageView.nextPageAnimated();
        }
    }

    @Override
    public void onAdListLoaded(AdContentList adContentList) {
        if (adContentList == null || adContentList.isAdListEmpty()) {
            fullAdInterval = 0;
        }
    }

    @Override
    public boolean isLoggedIn() {
        return AppPrefs.isUserBound();
    }

    @Override
    public void onVideoCompleted(Context c, AdContent adContent) {
        turnCount = 0;
    }

    @Override
    public ChapterAdsCfg getChapterAdsCfg() {
        return chapterAdsCfg;
    }

    /** The screen ad asks the reader to go on: the page after it comes. */
    @Override
    public void onPageChanged() {
        if (showingScreenAd) {
            screenAdPauseUntil = 0;
            pageView.nextPageAnimated();
        }
    }

    @Override
    public void onSplashHide() {
        if (showingScreenAd) {
            screenAdPauseUntil = 0;
            pageView.postInvalidate();
        }
    }

    /** The policy set a new page count for the next ad: the count starts again. */
    @Override
    public void onAdUpdated() {
        screenAdTurns = 0;
    }

    /** The ad counts down from startTime; the page is held until it has run. */
    @Override
    public void onAdPaused(AdContent adContent, long startTime) {
        screenAdPauseUntil = startTime + Math.max(0, adContent.getPauseTime());
    }

    @Override
    public void onAdLoaded() {
        if (showingScreenAd) {
            showViewsFor(STATE_SCREEN_AD);
        }
    }

    /** The ad was taken away (ad-free time was granted): reading goes on. */
    @Override
    public void onAdDismissed() {
        if (showingScreenAd) {
            screenAdPauseUntil = 0;
            pageView.nextPageAnimated();
        }
    }
}
