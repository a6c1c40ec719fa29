/*
 * Runs the reader for one book, chosen by the id in the starting extras. onCreate looks up the
 * shelf entry and builds the page controller over the page view and its companion views. It then
 * either opens the book at once or first fetches the book's details; the server's read config and
 * exit config arrive later and adjust ads, flip timing and the exit rules. After that, the
 * activity answers the callbacks of the menu, page view, catalog, detail view, guide, coin timer
 * and download service, mostly by passing them on to the page controller. Chapter ids follow the
 * rule bookId + 1 + index throughout, and the position is saved on pause, on a new intent, before
 * listening and on every way out.
 */
package com.evveza.adreader.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.chapter.ReadBannerAd;
import com.evveza.adreader.ad.chapter.RewardVideoAd2;
import com.evveza.adreader.ad.chapter.VideoAdListener;
import com.evveza.adreader.ad.chapter.VipVideoAd;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.AdContentList;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.app.TtsConfigBean;
import com.evveza.adreader.bean.book.BookDetailFull;
import com.evveza.adreader.bean.chapter.ChapterInfo;
import com.evveza.adreader.bean.cloudyShelf.CloudyBookReportBean;
import com.evveza.adreader.bean.read.ChapterAdsCfg;
import com.evveza.adreader.bean.read.NewUserExitCfg;
import com.evveza.adreader.bean.read.ReadEndRecomCfg;
import com.evveza.adreader.bean.read.UserReadCfg;
import com.evveza.adreader.bean.task.ReadTaskConf;
import com.evveza.adreader.bean.user.VipInfo;
import com.evveza.adreader.model.BookMarkItem;
import com.evveza.adreader.model.BookReadHistoryItem;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.model.recom.BookItem;
import com.evveza.adreader.reader.AccountState;
import com.evveza.adreader.reader.BookMarkManager;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.service.api.CloudyBookShelfApi;
import com.evveza.adreader.service.api.ReadApi;
import com.evveza.adreader.service.api.ShelfApi;
import com.evveza.adreader.service.api.UserApi;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.service.download.book.DLBookService;
import com.evveza.adreader.service.readHistory.BookReadHistoryEngine;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.ui.read.readPage.ReadMenu;
import com.evveza.adreader.ui.read.typeface.FontDialog;
import com.evveza.adreader.ui.read.typeface.VoiceTypeData;
import com.evveza.adreader.ui.read.typeface.VoiceTypeSelection;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.cache.TtsEngine;
import com.evveza.adreader.util.task.TaskExecutor;
import com.evveza.adreader.util.task.TaskPriority;
import com.evveza.adreader.view.ReadPage.BookDetailView;
import com.evveza.adreader.view.ReadPage.CatalogView;
import com.evveza.adreader.view.ReadPage.CoverView;
import com.evveza.adreader.view.ReadPage.GuideView;
import com.evveza.adreader.view.ReadPage.paging.FloatCoinView;
import com.evveza.adreader.view.ReadPage.paging.FullScreenAdView;
import com.evveza.adreader.view.ReadPage.paging.PageView;
import com.evveza.adreader.view.ReadPage.paging.PagingCallback;
import com.evveza.adreader.view.ReadPage.paging.PayingView;
import com.evveza.adreader.view.ReadPage.paging.ReadPageController;
import com.evveza.adreader.view.ReadPage.paging.ReadTimerController;
import com.evveza.adreader.view.ReadPage.paging.RecomView;
import com.evveza.adreader.view.ReadPage.paging.ScreenAdView;
import com.evveza.adreader.view.dlg.NewUserExitBookDialog;
import com.evveza.adreader.view.dlg.ProgressDlg;
import com.evveza.adreader.view.dlg.RewardDownloadDialog;
import com.evveza.adreader.view.dlg.TipDialog;
import com.evveza.adreader.view.dlg.TtsDownloadErrorDialog;
import com.evveza.adreader.view.purchase.BuyManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The reader screen. It opens a book from its shelf entry, lays out the page view with the view
 * pages (cover, book detail, paywall, ads), the menu, the catalog, the guide and the chapter-end
 * area, restores the position, and saves progress and history when the reader leaves.
 */
public class ReadActivity extends BaseActivity implements ReadMenu.ReadMenuCallback, CoverView.TtsClickListener,
        PagingCallback, CatalogView.CatalogListener, BookDetailView.DetailInterface, GuideView.GuideListener,
        BuyManager.BuySucceedListener, PageView.TouchListener, FontDialog.FontListener,
        ReadPageController.ReadListener, DLBookService.DownloadListener2 {
    /**
     * readExtras accepts these keys whether the starter stored numbers and booleans or their text
     * forms.
     */
    public static final String KEY_BOOK_ID = "keyBookId";
    public static final String KEY_IS_TMP_BOOK = "keyIsTmpBook";
    public static final String KEY_TRACE = "keyIsTmpBookTrace";

    /** Set when a recommended book was opened from the chapter end; the recommendation views read it. */
    public static boolean isReadBookClick = false;

    BookShelfItem bookShelfItem;
    ReadPageController pageController;
    CatalogView catalogView;
    ReadTimerController taskTimer;
    /**
     * The new-user offer on exit is only tried when hasExitConfig is true and newUserExitCfg holds
     * a list.
     */
    boolean hasExitConfig;
    NewUserExitCfg newUserExitCfg;
    /**
     * Shown while the offline voice is fetched for listening. Cancelling it sets
     * speechCancelled[0].
     */
    ProgressDlg adLoadingDlg;
    /**
     * Declared but not used anywhere in this activity; it is kept package-visible.
     */
    TtsDownloadErrorDialog unlockDialog;

    private int bookId;
    private boolean isTmpBook;
    private boolean hideDetail;
    /**
     * The guide is told the opposite of this flag: showGuide(!isNewBook).
     */
    private boolean isNewBook;
    /**
     * 1 marks a free book. offerDownload only offers the rewarded video for such books.
     */
    private int bookFreeState;
    private String trace = "";

    private PageView pageView;
    private ReadMenu readMenu;
    private CoverView coverView;
    private BookDetailView detailView;
    private RecomView recomView;
    private GuideView guideView;
    private FloatCoinView floatCoinView;
    private View eyeShield;
    private ViewGroup bannerContainer;
    /** The slot of the bottom banner (ad site 5); blocked while another screen is in front. */
    private ReadBannerAd bannerAd;
    private View catalogPanel;
    private ListView markList;
    private TextView markEmpty;
    private BookMarkManager markManager;
    private ProgressDlg loadingDlg;

    private UserReadCfg readConfig;
    private ChapterAdsCfg chapterAdsCfg;
    private ReadEndRecomCfg readEndRecomCfg;
    private int isAutoBuy;
    private int currentSkin;
    /**
     * bgColor, textColor and currentSkin are kept from the last skin choice, so a catalog built
     * later and the coin view get the same theme. Skin 6 means night.
     */
    private int bgColor;
    private int textColor;
    /**
     * Set by the back key or the back button. onExitRequested does nothing while it is false, and
     * closing the shelf question clears it again.
     */
    private boolean exitPending;
    /**
     * Limits the new-user exit offer to once per screen. A later back press goes on to the shelf
     * question or leaves.
     */
    private boolean exitDialogShown;
    /**
     * Ids of the chapters shown in this visit. add returning true marks a chapter's first showing,
     * and the size is the number of distinct chapters.
     */
    private final Set<Integer> readChapters = new HashSet<>();
    /**
     * A one-element array, so the loading dialog's cancel listener and TtsDownloadTask share a
     * single flag they can both see.
     */
    private final boolean[] speechCancelled = new boolean[1];
    /**
     * 0 follows the system timeout, −1 keeps the screen on with no limit, and a positive value is
     * the minutes before screenOffTask runs.
     */
    private int closeScreenMinutes;
    /**
     * Reading seconds since the last save to today's record. It is reset to 0 when it reaches 60.
     */
    private int readTaskSeconds;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Clears keep-screen-on once the chosen minutes have passed since the last touch or resume.
     */
    private final Runnable screenOffTask = () -> getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    private DLBookService.DownloadBinderApi dlBinder;
    /**
     * True only when bindService succeeded, so onDestroy unbinds only a connection that exists.
     */
    private boolean dlBound;
    private final ServiceConnection dlConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            dlBinder = (DLBookService.DownloadBinderApi) service;
            // The listener is registered for this book only, and the menu's download state is
            // filled in as soon as the binder arrives.
            dlBinder.registerListener(ReadActivity.this, bookId, ReadActivity.this);
            refreshDownloadStatus(dlBinder.getStatus(bookId));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            dlBinder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        readExtras();
        // When the book is not on the shelf, the screen closes before any view is built. onResume,
        // onPause and onDestroy check bookShelfItem for this case.
        bookShelfItem = BookShelfManager.getInstance().getBookItemById(bookId);
        if (bookShelfItem == null) {
            Toast.makeText(this, "书籍信息获取失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Views and pageController must exist before the read-config response can reach
        // applyReadConfig.
        initViews();
        // The response data is cast to UserReadCfg and applied on the main thread. A null result
        // is ignored in applyReadConfig.
        ReadApi.instance().getUserReadConfig(this, bookId, (code, data) -> runOnUiThread(() -> applyReadConfig((UserReadCfg) data)));
        ExitConfigListener exitConfigListener = new ExitConfigListener();
        exitConfigListener.activity = this;
        ReadApi.instance().getNewUserPopConfig(this, bookId, exitConfigListener);

        if (TextUtils.isEmpty(bookShelfItem.getAuthor())) {
            // A shelf entry without details gets them first; the listener then opens the book.
            ShelfApi.instance().getBookDetail(this, bookId, bookShelfItem.getChapterIndex(), new BookInfoActionListener(this, trace));
        } else {
            // Order: the page controller opens the saved position, the catalog is built on it, the
            // download service is bound, the catalog marks the chapter, and the reading timer
            // starts.
            pageController.openBook(bookShelfItem, trace);
            initCatalogTabs();
            bindDLBookService();
            catalogView.selectChapter(bookShelfItem.getChapterIndex(), false);
            taskTimer.begin();
        }
        // The screen-show event carries the book id and the trace of the click that opened the
        // book.
        BiLogManager.getInstance().saveEvent("12-2-1", "show", BiLogManager.getInstance().generateData(bookId, trace, ""));
    }

    /**
     * Extras may come as their own types or as text, depending on the starter.
     */
    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        bookId = intExtra(extras, KEY_BOOK_ID, 0);
        isTmpBook = boolExtra(extras, KEY_IS_TMP_BOOK, false);
        hideDetail = boolExtra(extras, "hideDetail", false);
        isNewBook = boolExtra(extras, "isNewBook", false);
        bookFreeState = intExtra(extras, "keyBookFreeState", 0);
        Object traceExtra = extras == null ? null : extras.get(KEY_TRACE);
        trace = traceExtra == null ? "" : traceExtra.toString();
    }

    /**
     * A Number is truncated to int. Text is trimmed and parsed, so " 42" gives 42. Text such as
     * "abc", or no value at all, gives def.
     */
    private static int intExtra(Bundle extras, String key, int def) {
        Object value = extras == null ? null : extras.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    /**
     * A Boolean is used as it is. Any text gives true only for "true" in any case, so "1" or "yes"
     * gives false and not def. Only a missing value gives def.
     */
    private static boolean boolExtra(Bundle extras, String key, boolean def) {
        Object value = extras == null ? null : extras.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value != null) {
            return "true".equalsIgnoreCase(value.toString().trim());
        }
        return def;
    }

    private void initViews() {
        ViewGroup root = findViewById(R.id.read_root);
        pageView = findViewById(R.id.read_page_view);
        readMenu = findViewById(R.id.read_menu);
        coverView = findViewById(R.id.read_cover);
        detailView = findViewById(R.id.read_detail);
        recomView = findViewById(R.id.read_recom);
        guideView = findViewById(R.id.read_guide);
        floatCoinView = findViewById(R.id.read_float_coin);
        floatCoinView.setCoinsPrompt(findViewById(R.id.read_float_coin_prompt));
        eyeShield = findViewById(R.id.read_eye_shield);
        bannerContainer = findViewById(R.id.read_banner_container);
        bannerAd = new ReadBannerAd();
        catalogPanel = findViewById(R.id.read_catalog_panel);
        markList = findViewById(R.id.read_mark_list);
        markEmpty = findViewById(R.id.read_mark_empty);
        PayingView payingView = findViewById(R.id.read_paying);
        ScreenAdView screenAdView = findViewById(R.id.read_screen_ad);
        FullScreenAdView fullScreenAdView = findViewById(R.id.read_full_ad);
        ImageView autoPageBegin = findViewById(R.id.read_auto_page_begin);
        ImageView autoPageClose = findViewById(R.id.read_auto_page_close);

        // The first loading dialog covers the voice download. Its cancel only raises the shared
        // flag; it does not stop anything by itself.
        adLoadingDlg = new ProgressDlg(this);
        adLoadingDlg.setOnCancelListener(dialog -> speechCancelled[0] = true);
        loadingDlg = new ProgressDlg(this);
        markManager = new BookMarkManager(this, bookId);
        // timerCallback is a field with an initializer, so it is already set before onCreate runs
        // and the controller never receives null.
        taskTimer = new ReadTimerController(this, timerCallback);

        // The menus, the guide and the catalog hold the auto page while they are on screen.
        pageController = pageView.getPageLoader(bookShelfItem, root, screenAdView, payingView, readMenu,
                guideView, (ViewGroup) catalogPanel, (ViewGroup) readMenu.findViewById(R.id.listener_book_cl),
                readMenu.findViewById(R.id.menu_top_bg), readMenu.findViewById(R.id.ll_menu_bottom),
                autoPageBegin, autoPageClose, fullScreenAdView);
        // The controller reports paging events and reading events back to this activity, and it
        // drives the cover, detail and recommendation views as pages.
        pageController.setPagingCallback(this);
        pageController.setReadListener(this);
        pageController.setPageViews(coverView, detailView, recomView);
        // hideDetail from the extras turns off the cover page.
        pageController.setCoverEnabled(!hideDetail);
        pageView.setTouchListener(this);

        recomView.setAdRewardVideo(new VipVideoAd());
        detailView.setDetailInterface(this);
        detailView.setBookInfo(bookShelfItem, trace);
        guideView.setGuidViewListener(this);

        readMenu.setTrace(trace);
        readMenu.setFeeState(bookFreeState);
        pageController.setTypeface(VoiceTypeData.getInstance().getTypeface(VoiceTypeSelection.getInstance().getType()));
        // The first book ever read has no stored setting, so a new one is saved before the menu
        // loads its settings.
        if (AppPrefs.getReadSetting() == null) {
            // The first book read: a fresh setting, which the menu brings to its defaults.
            AppPrefs.saveReadSetting(new ReadSettingInfo());
        }
        // The menu loads the settings for this book's type, so the type must be known before this
        // call.
        readMenu.loadSettings(bookShelfItem.getBookType());
        readMenu.refreshListenBook();

        findViewById(R.id.read_catalog_mask).setOnClickListener(v -> closeCatalog());
        findViewById(R.id.read_catalog_tab).setOnClickListener(v -> showCatalogTab(true));
        findViewById(R.id.read_mark_tab).setOnClickListener(v -> showCatalogTab(false));
        markList.setOnItemClickListener((parent, view, position, id) -> {
            // The row position indexes markManager directly. refreshMarkList builds the rows in
            // the same order.
            BookMarkItem mark = markManager.getBookMark(position);
            closeCatalog();
            pageController.gotoChapter(mark.getChapterIndex(), mark.getDisplayOffset());
        });
        markList.setOnItemLongClickListener((parent, view, position, id) -> {
            // A long press deletes the mark at once, then rebuilds the list and the menu's mark
            // button.
            markManager.removeBookMarkAt(this, position);
            refreshMarkList();
            readMenu.updateMarkButton();
            return true;
        });

        // The guide shows until its step count reaches 4. Steps 0 to 3 show it again on each
        // opening.
        if (AppPrefs.getReadGuideStep() < 4) {
            guideView.setVisibility(View.VISIBLE);
            guideView.showGuide(!isNewBook);
        }
    }

    /**
     * Applies the reader's configuration from the server: ads per chapter, the chapter-end
     * recommendation, the super unlock, the reading-coin task, flip speed and auto-buy.
     */
    private void applyReadConfig(UserReadCfg cfg) {
        // The response can arrive after the reader has left. A finishing screen ignores it.
        if (cfg == null || isFinishing()) {
            return;
        }
        readConfig = cfg;
        // The listening screen, its paywall and the floating player read the listening settings from here.
        AppPrefs.saveTtsConfig(cfg.getTtsCfg());
        chapterAdsCfg = cfg.getChapterAdsCfg();
        readEndRecomCfg = cfg.getReadEndRecomCfg();
        // A static setter, so the super-unlock rule applies to every ReadPageController and not
        // only this one.
        ReadPageController.setSuperUnlockCfg(cfg.getSuperUnlockCfg());
        pageController.setChapterAdsCfg(chapterAdsCfg);
        pageController.setFlipDuration(cfg.getFlipDuration());
        // The config's page-turn count is passed on as the interval between full-screen ads.
        pageController.setFullAdInterval(cfg.getTurnPageCnt());
        isAutoBuy = cfg.getIsAutoBuy();
        // A missing coin-VIP config leaves the recommendation view as it was. canShowMenuExcVip
        // also requires this config.
        if (cfg.getCoinVipCfg() != null) {
            recomView.setCoinVipCfg(cfg.getCoinVipCfg());
        }
        FullScreenAdView fullScreenAdView = findViewById(R.id.read_full_ad);
        fullScreenAdView.setFullScreenMaxCoins(cfg.getFullScreenMaxCoins());
        ReadTaskConf taskConf = cfg.getTaskTimer();
        // The coin task starts counting only once its config arrives. Without it the ring never
        // gets configured.
        if (taskConf != null) {
            taskTimer.loadConfig(taskConf);
        }
    }

    void initCatalogTabs() {
        // The catalog is built at most once. The first caller is either the book opening or the
        // menu's catalog button, and every other user checks for null.
        if (catalogView != null) {
            return;
        }
        catalogView = new CatalogView(this, bookId, bookShelfItem.getChapterIndex());
        catalogView.setCatalogListener(this);
        ((ViewGroup) findViewById(R.id.read_catalog_container)).addView(catalogView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The night theme is passed as skin == 6 with the last text color. Before any skin choice
        // these are 0.
        catalogView.applyNightTheme(currentSkin, textColor, currentSkin == 6);
        // false on the first load. refreshChapterCount passes true when the chapter count changes.
        catalogView.loadChapters(false);
    }

    void bindDLBookService() {
        // If binding fails, dlBinder stays null, and every download call then falls back to 0 or a
        // bind retry.
        if (bindService(new Intent(this, DLBookService.class), dlConnection, Context.BIND_AUTO_CREATE)) {
            dlBound = true;
        }
    }

    // ------------------------------------------------------------------ lifecycle

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        // A missing or unreadable id counts as the current book, so the screen is not recreated.
        int newBookId = intExtra(extras, KEY_BOOK_ID, bookId);
        // The old intent's book is still current here, so its position is saved before the new
        // intent replaces it.
        saveProgress();
        // recreate restarts with getIntent(), so the new intent must be set first for readExtras
        // to see the new book.
        setIntent(intent);
        if (newBookId != bookId) {
            // Another book: the screen starts over with it.
            recreate();
            return;
        }
        // The same book, e.g. back from listening: its position on the shelf may have moved.
        BookShelfItem item = BookShelfManager.getInstance().getBookItemById(bookId);
        // Another screen may have moved the shelf entry, so the controller reopens at the entry's
        // stored position.
        if (item != null) {
            bookShelfItem = item;
            pageController.openBook(bookShelfItem, trace);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is already closing without views when the book was not found.
        if (bookShelfItem == null) {
            return;
        }
        readMenu.refreshListenBook();
        readMenu.onVipChange();
        // The banner slot, recommendations, controller and reading timer all resume. The timer's
        // false argument is passed as-is.
        bannerAd.register();
        recomView.onResume();
        pageController.onResume();
        taskTimer.startTiming(false);
        // Resuming restarts the keep-screen-on countdown.
        keepScreenOn();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bookShelfItem == null) {
            return;
        }
        // Saving on every pause keeps the shelf, history and cloud position current even if the
        // process ends later.
        saveProgress();
        taskTimer.stop();
        // The banner slot is blocked while another screen is in front, and registered again in
        // onResume.
        bannerAd.block();
        recomView.onPause();
        pageController.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops a pending screenOffTask from touching the window after destruction.
        handler.removeCallbacksAndMessages(null);
        // These views and controllers only exist when onCreate got past the shelf check.
        if (bookShelfItem != null) {
            pageController.release();
            bannerAd.unregister();
            coverView.release();
            detailView.release();
            recomView.onDestroy();
            taskTimer.reset();
            if (dlBinder != null) {
                // The listener is removed before unbinding, so the service keeps no reference to
                // this screen.
                dlBinder.unregisterListener(this);
                dlBinder = null;
            }
            if (dlBound) {
                unbindService(dlConnection);
                dlBound = false;
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the catalog first, then the menu, and only then runs the exit rules. Every
        // case consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (catalogPanel.getVisibility() == View.VISIBLE) {
                closeCatalog();
                return true;
            }
            if (readMenu.getVisibility() == View.VISIBLE) {
                hideMenu();
                return true;
            }
            exitPending = true;
            onExitRequested();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Saves the reading position to the shelf entry, the reading history and the cloud shelf.
     */
    private void saveProgress() {
        // Called from onPause and onNewIntent as well, which can run before the controller exists.
        if (pageController == null || bookShelfItem == null) {
            return;
        }
        int chapterId = pageController.getCurrentChapterId();
        // Chapter id 0 means no chapter is open yet. A position would be meaningless, so nothing
        // is saved.
        if (chapterId == 0) {
            return;
        }
        int offset = pageController.getCurrentOffset();
        // The shelf store and the in-memory entry are both updated, so a later openBook on this
        // entry starts at the same place.
        BookShelfManager.getInstance().updateReadProgress(bookId, chapterId, 1, offset);
        bookShelfItem.setChapterIndex(chapterId);
        bookShelfItem.setDisplayOffset(offset);

        // The history record copies the shelf entry, then takes the current chapter and offset.
        BookReadHistoryItem historyItem = new BookReadHistoryItem(bookShelfItem);
        historyItem.setChapterIndex(chapterId);
        historyItem.setDisplayOffset(offset);
        new BookReadHistoryEngine(this).recordRead(historyItem);

        CloudyBookReportBean report = new CloudyBookReportBean(bookShelfItem);
        // The cloud shelf gets the position and the current time in TimeUtils' default format.
        CloudyBookShelfApi.instance().updateCloudyShelf(this, report, bookId, chapterId, offset,
                TimeUtils.millis2String(System.currentTimeMillis()), bookShelfItem.getSource(), new ApiListener() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        // Code 0 is success. Only then is the stored report for this book removed.
                        if (response.getCode() == 0) {
                            AppPrefs.removeCloudyBookReport(report.getBookId());
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errorMessage) {
                        // The report stays stored and goes out with the next save.
                    }
                });
    }

    /**
     * The exit rules: the new-user book offer while today's reading time falls in a configured
     * range, else the add-to-shelf question for a book not on the shelf, else plain leave.
     */
    void onExitRequested() {
        // This also runs again from dialog callbacks after the reader may have decided to stay, so
        // both cases do nothing.
        if (!exitPending || isFinishing()) {
            return;
        }
        // The new-user offer counts as shown only if a dialog actually appeared. Otherwise the
        // shelf rule follows right away.
        if (hasExitConfig && !exitDialogShown && showNewUserExitDialog()) {
            exitDialogShown = true;
            return;
        }
        // Only a book that is not on the shelf, or is still marked temporary, gets the
        // add-to-shelf question.
        if (!isInBookShelf()) {
            TipDialog dialog = TipDialog.newInstance("喜欢这本书就加入书架吧", "暂不加入", "加入书架", 0);
            dialog.setListener(new TipDialog.TipDialogListener() {
                @Override
                public void onViewCreate() {
                    BiLogManager.getInstance().saveEvent("12-21-16", "show", new HashMap<>());
                }

                @Override
                public void onCancel() {
                    // The entry was written to the shelf only for reading; it goes again.
                    BookShelfManager.getInstance().removeBook(bookId);
                    // Both buttons save and close. Only the confirm button keeps the book on the
                    // shelf.
                    finishReading();
                }

                @Override
                public void onConfirm() {
                    addToShelf();
                    finishReading();
                }

                @Override
                public void onClose() {
                    // Closing the dialog without choosing keeps the reader on the page and needs a
                    // new back press to ask again.
                    exitPending = false;
                }
            });
            dialog.show(getSupportFragmentManager(), "TipDialog");
            return;
        }
        // A shelf book with no offer simply saves and leaves.
        finishReading();
    }

    private boolean showNewUserExitDialog() {
        if (newUserExitCfg == null || newUserExitCfg.getList() == null) {
            return false;
        }
        // Ranges are half-open [startMin, endMin). With 12 minutes read today, a 10–20 range
        // matches and a 0–10 range does not.
        int minutes = AppPrefs.getTodayReadMinutes(this);
        for (NewUserExitCfg.ListBeanX range : newUserExitCfg.getList()) {
            if (minutes < range.getStartMin() || minutes >= range.getEndMin() || range.getList() == null
                    || range.getList().isEmpty()) {
                continue;
            }
            // Only the first book of the matching range is offered.
            NewUserExitCfg.ListBeanX.ListBean book = range.getList().get(0);
            NewUserExitBookDialog dialog = NewUserExitBookDialog.show(this, book.getImageUrl(), book.getSource(),
                    book.getBookName(), isInBookShelf(), book.getBookId(), new NewUserExitBookDialog.NewUserExitListener() {
                        @Override
                        public void clickJump(int jumpBookId, String reportToken) {
                            // The position is saved before the offered book opens, since this
                            // screen may not pause first.
                            saveProgress();
                            AppHelper.openBookRead(ReadActivity.this, jumpBookId, 0, reportToken);
                        }

                        @Override
                        public void clickAddBookToBookshelf() {
                            addToShelf();
                            finishReading();
                        }

                        @Override
                        public void clickExitRead() {
                            // Leaving without adding drops the entry that was written only for
                            // reading.
                            if (!isInBookShelf()) {
                                BookShelfManager.getInstance().removeBook(bookId);
                            }
                            finishReading();
                        }
                    });
            // Returns from inside the loop, so only the first matching range is tried even if its
            // dialog did not show.
            return dialog != null && dialog.isShowing();
        }
        return false;
    }

    private void finishReading() {
        saveProgress();
        finish();
    }

    private void addToShelf() {
        // Clearing the temporary mark lets isInBookShelf follow the shelf itself from now on.
        isTmpBook = false;
        // When the shelf does not hold the book yet, it is reloaded before the ids are uploaded.
        if (!BookShelfManager.getInstance().containsBook(bookId)) {
            BookShelfManager.getInstance().reloadShelf();
        }
        BookShelfManager.getInstance().uploadBookIds();
        readMenu.hideBookshelfButton();
        Toast.makeText(this, "书籍已添加到书架", Toast.LENGTH_SHORT).show();
    }

    // ------------------------------------------------------------------ menu and panels

    public void showMenu() {
        // The menu is told whether auto paging runs, so it can show the matching state.
        readMenu.showMenu(pageController.isAutoPaging());
    }

    public void hideMenu() {
        readMenu.hideMenu();
    }

    private void closeCatalog() {
        catalogPanel.setVisibility(View.GONE);
    }

    /**
     * The selected tab is drawn dark (333333) and the other light (999999).
     */
    private void showCatalogTab(boolean catalog) {
        ((TextView) findViewById(R.id.read_catalog_tab)).setTextColor(catalog ? 0xFF333333 : 0xFF999999);
        ((TextView) findViewById(R.id.read_mark_tab)).setTextColor(catalog ? 0xFF999999 : 0xFF333333);
        findViewById(R.id.read_catalog_container).setVisibility(catalog ? View.VISIBLE : View.GONE);
        if (catalog) {
            markList.setVisibility(View.GONE);
            markEmpty.setVisibility(View.GONE);
        } else {
            // The bookmark tab reads the marks again each time it is opened, so marks added from
            // the menu appear.
            refreshMarkList();
        }
    }

    private void refreshMarkList() {
        // One row per mark: the chapter name, then the mark text on a second line. An empty list
        // shows the empty-state text instead.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < markManager.getCount(); i++) {
            BookMarkItem mark = markManager.getBookMark(i);
            rows.add(mark.getChapterName() + "\n" + mark.getMarkName());
        }
        markList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        markList.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
        markEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void refreshDownloadStatus(int status) {
        if (dlBinder == null) {
            return;
        }
        // The count is the shelf entry's chapter count, which setChapterCount keeps in step with
        // the catalog.
        int count = bookShelfItem.getChapterCount();
        readMenu.updateDownloadStatus(status, dlBinder.hasMoreChapters(bookId, count), dlBinder.getStatusText(bookId, count));
    }

    private void keepScreenOn() {
        // Every call restarts the countdown. A touch or resume therefore gives the full time
        // again.
        handler.removeCallbacks(screenOffTask);
        if (closeScreenMinutes == 0) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // For −1 the flag stays set with no timer. For 15 minutes the task runs after 900000 ms.
        if (closeScreenMinutes > 0) {
            handler.postDelayed(screenOffTask, closeScreenMinutes * 60_000L);
        }
    }

    // ------------------------------------------------------------------ ReadMenuCallback

    @Override
    public void onFontSelected(int type) {
        readMenu.setFont(type);
        pageController.setTypeface(VoiceTypeData.getInstance().getTypeface(type));
    }

    @Override
    public void onClickLine(float lineSpacing) {
        pageController.setLineSpace(lineSpacing);
    }

    @Override
    public void onClickFont(int fontSize) {
        pageController.setTextSize(fontSize);
    }

    @Override
    public void onClickSkin(int bgColor, int textColor, int barBgColor, boolean isParchment, int skin) {
        // Kept for views created later, such as the catalog, and for the coin view's config
        // callback.
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.currentSkin = skin;
        // Skin 6 is night. The same test picks the catalog's night theme.
        boolean night = skin == 6;
        pageController.setColors(bgColor, textColor, night, isParchment);
        coverView.bindBook(bookShelfItem, bgColor, textColor, skin, isParchment, night);
        detailView.configure(bgColor, isParchment, night);
        recomView.applyTheme(bgColor, textColor, textColor, night);
        floatCoinView.configure(skin, bgColor, textColor, "登录领金币");
        if (catalogView != null) {
            catalogView.applyNightTheme(skin, textColor, night);
        }
        findViewById(R.id.read_catalog_drawer).setBackgroundColor(bgColor);
        getWindow().setStatusBarColor(barBgColor);
    }

    @Override
    public void onFlipPageMode(int mode, int skin) {
        pageView.setFlipMode(mode);
        detailView.setPageFlipMode(mode);
    }

    @Override
    public void onClickBack() {
        exitPending = true;
        onExitRequested();
    }

    @Override
    public void onClickAddBookShelf() {
        addToShelf();
    }

    @Override
    public void onClickMark() {
        int chapterId = pageController.getCurrentChapterId();
        int offset = pageController.getCurrentOffset();
        // No mark can be set before a chapter is open.
        if (chapterId == 0) {
            return;
        }
        // A mark is matched by chapter id and offset, so the button toggles the mark of this exact
        // page.
        if (markManager.hasBookMark(chapterId, offset)) {
            markManager.removeBookMark(this, chapterId, offset);
            Toast.makeText(this, "书签已删除", Toast.LENGTH_SHORT).show();
        } else {
            String text = pageController.getCurrentPageText().trim();
            // The mark's label is the page text, trimmed and cut to 30 characters. A shorter page
            // keeps all of it.
            String markName = text.length() > 30 ? text.substring(0, 30) : text;
            String chapterName = pageController.getCurChapter() == null ? "" : pageController.getCurChapter().getCleanTitle();
            markManager.addBookMark(this, chapterName, markName, chapterId, getReadProgress(), offset);
            Toast.makeText(this, "书签已添加", Toast.LENGTH_SHORT).show();
        }
        readMenu.updateMarkButton();
    }

    @Override
    public boolean isMark() {
        return markManager.hasBookMark(pageController.getCurrentChapterId(), pageController.getCurrentOffset());
    }

    @Override
    public BookShelfItem getReadBook() {
        return bookShelfItem;
    }

    @Override
    public void isVoiceButtonEffect(boolean isOrNot) {
        readMenu.updateTtsButton(isOrNot);
    }

    @Override
    public void onClickGoto(float progress) {
        // progress runs 0 to 1 over the chapters. With 50 chapters, 0.5 gives round(24.5) = 25,
        // the chapter with id bookId + 26.
        int count = Math.max(1, getReadBookChapterCount());
        int index = Math.round(progress * (count - 1));
        pageController.gotoChapter(bookId + 1 + index, 0);
    }

    @Override
    public void onClickChapter() {
        initCatalogTabs();
        catalogPanel.setVisibility(View.VISIBLE);
        showCatalogTab(true);
        catalogView.selectChapter(pageController.getCurrentChapterId(), true);
    }

    @Override
    public void onClickPreChapter() {
        pageController.gotoPrevChapter();
    }

    @Override
    public void onClickNextChapter() {
        pageController.gotoNextChapter();
    }

    @Override
    public void onClickExcVip() {
        ChapterApi.instance().startRechargeWebView(this, 1, "购买会员", ActionUrl.URL_AD_VIP_WITH_CALLBACK, this, "12-56-1");
    }

    @Override
    public void onClickEyeshield(boolean isOpen) {
        eyeShield.setVisibility(isOpen ? View.VISIBLE : View.GONE);
    }

    /**
     * 0 follows the system, 1 to 3 keep the screen on for 5, 15 or 30 minutes, 4 always.
     */
    @Override
    public void onCloseScreenTime(int closeTime) {
        // Any value outside 1 to 4 falls back to the system timeout.
        switch (closeTime) {
            case 1:
                closeScreenMinutes = 5;
                break;
            case 2:
                closeScreenMinutes = 15;
                break;
            case 3:
                closeScreenMinutes = 30;
                break;
            case 4:
                // −1 keeps the screen on with no timer; see keepScreenOn.
                closeScreenMinutes = -1;
                break;
            default:
                closeScreenMinutes = 0;
                break;
        }
        keepScreenOn();
    }

    @Override
    public void onOpenChapter(int chapterId) {
        pageController.gotoChapter(chapterId, 0);
    }

    /** The chapter being read as a 0-based index. */
    @Override
    public int getReadProgress() {
        int chapterId = pageController.getCurrentChapterId();
        // Example: with book 1000, chapter id 1001 is index 0. No open chapter, or an id below the
        // book's first, gives 0.
        return chapterId == 0 ? 0 : Math.max(0, chapterId - bookId - 1);
    }

    @Override
    public ChapterInfo getChapterProgress(int chapterId) {
        // The menu passes a 0-based index, which becomes a chapter id for the catalog lookup.
        // There is no answer until the catalog exists.
        return catalogView == null ? null : catalogView.getChapter(bookId, bookId + 1 + chapterId);
    }

    @Override
    public int getReadBookChapterCount() {
        // At least 1, so division and goto math never work with 0 chapters.
        return Math.max(1, bookShelfItem.getChapterCount());
    }

    @Override
    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "我正在读《" + bookShelfItem.getBookName() + "》，推荐给你");
        startActivity(Intent.createChooser(intent, "分享"));
    }

    @Override
    public void changeFullScreenReadState(boolean isFullScreen) {
        if (isFullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The menu's bottom bar is resized to match the full-screen state.
        readMenu.adjustNavigationBarHeight(isFullScreen);
    }

    @Override
    public void showReadMenu() {
        // The status bar comes back while the menu is open, and the coin ring is hidden.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        floatCoinView.setVisibility(View.GONE);
    }

    @Override
    public void closeReadMenu() {
        // Closing the menu returns to the user's stored full-screen setting.
        changeFullScreenReadState(AppPrefs.isFullScreenRead());
    }

    @Override
    public void onMenuHeightChange(boolean showOrHide, boolean directToOption, boolean directToMoreOption) {
        // Any open menu state hides the banner. With all closed, it shows only if an ad view was
        // put into it.
        bannerContainer.setVisibility(showOrHide || directToOption || directToMoreOption ? View.GONE
                : bannerContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onShowOptionMenu() {
        readMenu.showMenu(pageController.isAutoPaging());
    }

    @Override
    public void onLogin(String trace) {
        userLoginEvent();
    }

    @Override
    public void showMoreOption() {
        floatCoinView.setVisibility(View.GONE);
    }

    @Override
    public void closeMoreOption() {
        keepScreenOn();
    }

    /** The detail page's rule: without VIP, a book not downloaded today goes through the offer first. */
    @Override
    public void onClickDownloadBook(boolean isVip) {
        // Without VIP, a book not yet downloaded today goes through the video or privilege offer
        // first.
        if (!isVip && AppPrefs.isBookNotDownloadedToday(bookId, pageController.getCurrentChapterId())) {
            offerDownload();
            return;
        }
        // The first tap without a binder only binds. Once it is connected, the next tap starts the
        // download.
        if (dlBinder == null) {
            bindDLBookService();
            return;
        }
        dlBinder.startDownload(bookId, bookShelfItem.getBookName(), bookShelfItem.getChapterCount());
        refreshDownloadStatus(dlBinder.getStatus(bookId));
    }

    /**
     * The detail page's offer: a free book's download for a rewarded video (ad site 48) while the
     * site has a video and shows left, else the privilege page.
     */
    private void offerDownload() {
        // The video is offered only for a free book while ad site 48 has an ad and shows left.
        // Anything else goes to the VIP privilege page.
        if (bookFreeState != 1 || !AdManager2.getInstance().checkActionAdState(48)
                || !AdManager2.getInstance().hasRemainingShowTimes(48)) {
            WebViewActivity.showAndSetStatusBarColor(this, ActionUrl.URL_AD_VIP, "privilegeAd", "", "3B3B3B");
            return;
        }
        RewardDownloadDialog offer = RewardDownloadDialog.newInstance();
        offer.setListener(new RewardDownloadDialog.RewardDialogListener() {
            @Override
            public void onClickVipButton() {
                WebViewActivity.showAndSetStatusBarColor(ReadActivity.this, ActionUrl.URL_AD_VIP, "privilegeAd", "", "3B3B3B");
            }

            @Override
            public void onClickRewardButton() {
                RewardVideoAd2 video = new RewardVideoAd2(48);
                video.setListener(new VideoAdListener() {
                    @Override
                    public void onVideoCompleted(Context context, AdContent content) {
                        runOnUiThread(() -> {
                            // The earned book is recorded, the offer closes, and the download path
                            // runs again as a non-VIP.
                            AppPrefs.addDownloadBook(bookId);
                            offer.dismiss();
                            onClickDownloadBook(false);
                        });
                    }

                    @Override
                    public void onVideoSkipped(Context context, AdContent content) {
                    }

                    @Override
                    public void onVideoShow(Context context, AdContent content) {
                    }

                    @Override
                    public void onVideoError(AdContent content) {
                    }

                    @Override
                    public void adConfLoaded(AdContentList list) {
                    }

                    @Override
                    public void adClosed(AdContent content) {
                    }
                });
                video.load("", "兑换离线下载", bookId, 0, "");
            }

            @Override
            public void onClose() {
            }
        });
        offer.show(getSupportFragmentManager(), RewardDownloadDialog.rewardDownloadTag);
    }

    @Override
    public void onClickListenBook() {
        // The position is saved first, so the listening screen starts from the current chapter.
        saveProgress();
        String chapterName = pageController.getCurChapter() == null ? "" : pageController.getCurChapter().getCleanTitle();
        startSpeech(this, bookId, pageController.getCurrentChapterId(), bookShelfItem.getBookName(), chapterName, AppPrefs.getTtsConfig());
    }

    @Override
    public void onClickBookDetail() {
        BookDetailActivity.startBookDetail(this, bookId, trace, !isInBookShelf());
    }

    @Override
    public void onAutoPageOn() {
        pageController.startAutoPage();
    }

    @Override
    public void onAutoPageOff() {
        pageController.stopAutoPage();
    }

    @Override
    public void onAutoPageOffForVipExpire() {
        pageController.stopAutoPage();
        Toast.makeText(this, "会员已到期，自动翻页已关闭", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBuyVipSucceed() {
        refreshVipInfo();
    }

    private void refreshVipInfo() {
        UserApi.instance().getUserVipInfo(this, bookId, (code, data) -> {
            // A null conversion ends the refresh. Otherwise the views are updated on the main
            // thread.
            VipInfo vipInfo = AppHelper.convertObjectWithType(data, new VipInfoTypeTokenOne(this).getType());
            if (vipInfo == null) {
                return;
            }
            runOnUiThread(() -> {
                readMenu.onVipChange();
                // A paywall that is on screen when VIP turns valid reloads, so the chapter opens.
                if (AppPrefs.isVipValid() && pageController.isPayingPage()) {
                    pageController.reloadCurrentChapter();
                }
            });
        });
    }

    @Override
    public boolean isFistCoverPage() {
        return pageController.isCoverPage();
    }

    @Override
    public boolean isDLBookMenuCanShow() {
        // Offline download is offered only for shelf books and only with a network connection.
        return isInBookShelf() && NetworkUtils.isConnected();
    }

    /** Chapters opened in this visit; the menu offers the shelf button while fewer than 5. */
    @Override
    public int getValidChapterNum() {
        return readChapters.size();
    }

    @Override
    public boolean isInBookShelf() {
        // A temporary book never counts, even when an entry with its id is on the shelf.
        return !isTmpBook && BookShelfManager.getInstance().containsBook(bookId);
    }

    @Override
    public boolean canShowMenuExcVip() {
        // Only shown to users without valid VIP, and only once the read config brought a coin-VIP
        // config.
        return !AppPrefs.isVipValid() && readConfig != null && readConfig.getCoinVipCfg() != null;
    }

    @Override
    public int getDownloadTaskStatus() {
        return dlBinder == null ? 0 : dlBinder.getStatus(bookId);
    }

    @Override
    public void launchOpenVip(int payEntry, int vipIndex) {
        // The app-wide VIP URL is used when set; otherwise the default URL with callback is used.
        String url = EvveZaApplication.getInstance().vipUrl;
        if (TextUtils.isEmpty(url)) {
            url = ActionUrl.URL_AD_VIP_WITH_CALLBACK;
        }
        ChapterApi.instance().startRechargeWebView(this, payEntry, "购买会员", url, this, "12-21-27");
    }

    /** Basic mode (2) holds the actions the menu guards with this: the user is told, and true stops them. */
    @Override
    public boolean checkAndShowBaseModeDilog() {
        // Any mode other than 2 lets the action through.
        if (AccountState.INSTANCE.getMode() != 2) {
            return false;
        }
        Toast.makeText(this, "基本功能模式下不可使用此功能", Toast.LENGTH_SHORT).show();
        return true;
    }

    /** The page view's flip mode. */
    @Override
    public int txtPageType() {
        return pageView.mFlipMode;
    }

    // ------------------------------------------------------------------ page view and controller

    @Override
    public void center() {
        if (readMenu.getVisibility() == View.VISIBLE) {
            hideMenu();
        } else {
            showMenu();
        }
    }

    /** A touch on the page first closes an open menu or catalog; it turns pages otherwise. */
    @Override
    public boolean onTouch() {
        // A tap first closes the catalog, then the menu. Only a tap with neither open counts as
        // reading and restarts the timers.
        if (catalogPanel.getVisibility() == View.VISIBLE) {
            closeCatalog();
            return false;
        }
        if (readMenu.getVisibility() == View.VISIBLE) {
            hideMenu();
            return false;
        }
        taskTimer.startTiming(false);
        keepScreenOn();
        return true;
    }

    @Override
    public void cancel() {
        // After a cancelled turn the menu's index is set back to the chapter actually shown.
        readMenu.setCurChapterIndex(getReadProgress());
    }

    @Override
    public void nextPage() {
        // Any page turn hides the guide if it is still on screen.
        if (guideView.getVisibility() == View.VISIBLE) {
            guideView.hideGuide();
        }
    }

    @Override
    public void prePage() {
        if (guideView.getVisibility() == View.VISIBLE) {
            guideView.hideGuide();
        }
    }

    @Override
    public void onPageShown(int chapterId, int pageIndex, int pageCount, int offset) {
        // The first showing of a chapter adds 1 to today's chapter count and fetches its
        // chapter-end ad. Later pages of the same chapter do neither.
        if (readChapters.add(chapterId)) {
            AppPrefs.addReadRecord(0, 1);
            // The chapter-end ad of a chapter just opened is fetched while its pages are read.
            recomView.loadChapterAd(bookId, chapterId, readChapters.size() <= 1, chapterAdsCfg, false);
        }
        // Example: chapter id 1005 of book 1000 is index 4.
        readMenu.setCurChapterIndex(chapterId - bookId - 1);
        if (catalogView != null) {
            catalogView.selectChapter(chapterId, false);
        }
        // The last page is pageIndex == pageCount − 1 (for 8 pages, index 7), and only while the
        // recommendation view is visible.
        if (pageIndex == pageCount - 1 && recomView.getVisibility() == View.VISIBLE) {
            // The chapter end: recommendations or the chapter-end ad under the last lines. The
            // ad calls take the book id and the chapter id; their difference is the chapter's number.
            recomView.totalChapters = bookShelfItem.getChapterCount();
            recomView.putChapterConfig(chapterId, 0, 3, 1);
            recomView.updateForChapter(bookId, chapterId, pageController.getUsedHeight(), 0,
                    AppPrefs.isVipValid() || pageController.isPayingPage(), false, chapterAdsCfg, readEndRecomCfg,
                    pageView.mFlipMode, true);
        }
    }

    @Override
    public void onBookEdge(boolean atEnd) {
        Toast.makeText(this, atEnd ? "已经是最后一页了" : "已经是第一页了", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hideAdBannerRootContainer() {
        bannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void showAdBannerRootContainer() {
        if (bannerContainer.getChildCount() > 0 && readMenu.getVisibility() != View.VISIBLE) {
            bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startAdBanner() {
        int chapterId = pageController.getCurrentChapterId();
        // The banner waits for a chapter to open, and VIP readers never get it.
        if (chapterId == 0 || AppPrefs.isVipValid()) {
            return;
        }
        AdManager2.getInstance().showBannerAd(bannerContainer, bookId, chapterId, readChapters.size() <= 1,
                chapterAdsCfg, null, chapterId);
    }

    @Override
    public void refreshChapterCount() {
        if (catalogView != null) {
            catalogView.loadChapters(true);
        }
    }

    /**
     * The chapter shown changed; showLoading is set while a chapter is fetched.
     */
    @Override
    public void refreshChapter(boolean showLoading, int failCode, ChapterAdsCfg chapterAdsCfg) {
        // While a chapter loads, the dialog shows and nothing else changes. The dialog is not
        // shown on a finishing screen.
        if (showLoading) {
            if (!loadingDlg.isShowing() && !isFinishing()) {
                loadingDlg.show();
            }
            return;
        }
        if (loadingDlg.isShowing()) {
            loadingDlg.dismiss();
        }
        // A chapter that finished loading updates the menu's index.
        readMenu.setCurChapterIndex(getReadProgress());
    }

    @Override
    public ChapterInfo getChapterInfoFromList(int bookId, int index) {
        return catalogView == null ? null : catalogView.getChapter(bookId, index);
    }

    /** A finished book stops at its chapter count; an unknown count or an unfinished book lets the turn pass. */
    @Override
    public boolean isCanFlipChapter(int bookId, int index, int type) {
        // Example: book 1000 with 50 chapters ends at id 1050. For a finished book, 1051 is
        // refused. An unknown count (0) or an unfinished book allows the turn.
        int count = bookShelfItem.getChapterCount();
        return count <= 0 || index <= bookId + count || bookShelfItem.getFullFlag() != 1;
    }

    @Override
    public void goRecommend() {
        // Beyond the last chapter, the reader is told whether the book is finished or waiting for
        // new chapters.
        Toast.makeText(this, bookShelfItem.getFullFlag() == 1 ? "本书已完结" : "已读到最新章节，敬请期待", Toast.LENGTH_SHORT).show();
    }

    // ------------------------------------------------------------------ catalog and detail

    @Override
    public void gotoChapter(int chapterId) {
        // The catalog closes before the jump, so the new chapter is not hidden behind it.
        closeCatalog();
        pageController.gotoChapter(chapterId, 0);
    }

    @Override
    public void gotoMark(int chapterId) {
        closeCatalog();
        pageController.gotoChapter(chapterId, 0);
    }

    @Override
    public BookMarkManager getMarkEngine() {
        return markManager;
    }

    @Override
    public int getDLCurrentChapterId() {
        return dlBinder == null ? 0 : dlBinder.getCurrentChapter(bookId);
    }

    @Override
    public void setChapterCount(int count) {
        // Only a positive, changed count is stored, both on the entry and on the shelf. The menu's
        // maximum is refreshed in every case.
        if (count > 0 && count != bookShelfItem.getChapterCount()) {
            bookShelfItem.setChapterCount(count);
            BookShelfManager.getInstance().updateChapterCount(bookId, count);
        }
        readMenu.updateMaxProgress();
    }

    @Override
    public boolean isFinished() {
        return bookShelfItem.getFullFlag() == 1;
    }

    @Override
    public void detailMoreClick(BookDetailFull detail, int bgColor, boolean parchmentMode, boolean isDark) {
        onClickBookDetail();
    }

    @Override
    public void rankClick(BookDetailFull detail, String traceId) {
        onClickBookDetail();
    }

    @Override
    public void clickBookDetailListenButton() {
        onClickListenBook();
    }

    @Override
    public void clickListenButton() {
        onClickListenBook();
    }

    @Override
    public void onGuideDismissed() {
        // Dismissing the guide starts reading time again.
        guideView.hideGuide();
        taskTimer.startTiming(false);
    }

    // ------------------------------------------------------------------ reading coins

    /** The reading-time coin task: the ring fills while reading and pays coins when full. */
    private final ReadTimerController.TimerCallback timerCallback = new ReadTimerController.TimerCallback() {
        @Override
        public void onTick(int percent, int coins, int seconds) {
            // The percent is capped at 100 so the ring never overfills.
            floatCoinView.addProgress(Math.min(percent, 100), coins);
        }

        /** Read time goes into today's record every minute, so the exit rules see this visit. */
        @Override
        public void onTickForReadTask(int seconds) {
            // Example: ticks of 10 s reach 60 on the sixth tick. The counter then returns to 0 and
            // the app's counters are saved.
            readTaskSeconds += seconds;
            if (readTaskSeconds >= 60) {
                readTaskSeconds = 0;
                EvveZaApplication.getInstance().saveReadSeconds();
            }
        }

        @Override
        public boolean isUserBind() {
            return AppPrefs.isUserBound();
        }

        @Override
        public void onConfigLoaded(ReadTaskConf conf) {
            // The ring takes the current skin colors when the config arrives, on a scale of 0 to
            // 100.
            floatCoinView.configure(currentSkin, bgColor, textColor, "登录领金币");
            floatCoinView.setMaxProgress(100);
        }

        @Override
        public void onStart() {
            floatCoinView.updateLoginState(AppPrefs.isUserBound(), "登录领金币");
            floatCoinView.activate("金币");
        }

        @Override
        public void onFinish() {
            floatCoinView.hideAfterDelay();
        }
    };

    // ------------------------------------------------------------------ buying and listening

    public int isAutoBuy() {
        return isAutoBuy;
    }

    public void setIsAutoBuy(int autoBuy) {
        isAutoBuy = autoBuy;
    }

    /**
     * A chapter was bought or unlocked by video (entry 2), or VIP bought: the chapter opens again.
     */
    @Override
    public void buySucceed(int payEntry) {
        // Callers may not be on the main thread, so the menu and the chapter reload run through
        // runOnUiThread.
        runOnUiThread(() -> {
            readMenu.buySucceed(payEntry);
            pageController.reloadCurrentChapter();
        });
    }

    /**
     * Opens the listening screen; the offline voice is fetched and unpacked first when missing.
     */
    public void startSpeech(Context context, int bookId, int chapterId, String bookName, String chapterName, TtsConfigBean ttsConfig) {
        // With the voice files present, listening opens at once. Otherwise a high-priority task
        // gets them first.
        if (TtsEngine.getInstance().checkModelFiles(this)) {
            SpeechActivity.start(context, bookId, chapterId, bookName, "ReadActivity", ttsConfig);
            return;
        }
        // The flag is reset before every new download, so an earlier cancel does not carry over.
        speechCancelled[0] = false;
        adLoadingDlg.show();
        TaskExecutor.getInstance().getExecutor().execute(new TtsDownloadTask(this, TaskPriority.HIGH, speechCancelled,
                context, bookId, chapterId, bookName, chapterName, ttsConfig));
    }

    // ------------------------------------------------------------------ downloads and events

    @Override
    public void onDownloadChange(int changedBookId, int totalCount, int currentId, int state) {
        // The service reports every book. Only this book's changes update the menu.
        if (changedBookId != bookId) {
            return;
        }
        runOnUiThread(() -> refreshDownloadStatus(state));
    }

    @Override
    public void onDownloadResponse(int changedBookId, int totalCount, int currentId, int code, String text) {
        // Empty text has nothing to show. Other books' messages are dropped.
        if (changedBookId != bookId || TextUtils.isEmpty(text)) {
            return;
        }
        runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
    }

    /**
     * A book tapped in the chapter-end recommendations opens in this reader.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecommendBookEvent(BookItem bookItem) {
        // A tap on the book already open does nothing.
        if (bookItem == null || bookItem.bookId == bookId) {
            return;
        }
        // The static flag is set and the position saved before the recommended book's link is
        // handled.
        isReadBookClick = true;
        saveProgress();
        AppHelper.handleSchemeUrl(this, bookItem.jumpUrl, bookItem.bookName, bookItem.clickTrace);
    }
}
