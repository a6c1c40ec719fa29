/*
 * Shows one book's detail page, built from a query string that callers pack into the KEY_BOOK_INFO
 * extra. onCreate parses that string into bookParams and adds the detail and chapter fragments. It
 * then wires the collapsing header and either shows an error page or loads VIP state and the book
 * detail through the presenter. The presenter answers through loadDetailSuccess or loadErrorPage,
 * and bindBookDetail then feeds the header, detail, chapter and bottom fragments. The fields
 * tmpBook and addedToBookshelf decide whether leaving the page returns a result. Download progress
 * goes from the download service into downloadListener and out to every registered
 * OnBookDownloadStatusChangedListener.
 */
package com.evveza.adreader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.evveza.adreader.R;
import com.evveza.adreader.bus.AddBookshelfEvent;
import com.evveza.adreader.bus.ForceDeleteBookEvent;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.chapter.RewardVideoAd2;
import com.evveza.adreader.ad.chapter.VideoAdListener;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.AdContentList;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.book.Book;
import com.evveza.adreader.bean.book.BookDetailFull;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.bean.user.VipInfo;
import com.evveza.adreader.fragment.bookdetail.BookDetailBottomFragment;
import com.evveza.adreader.fragment.bookdetail.BookDetailChaptersFragment;
import com.evveza.adreader.fragment.bookdetail.BookDetailFragment;
import com.evveza.adreader.fragment.bookdetail.BookDetailHeaderFragment;
import com.evveza.adreader.model.BookReadHistoryItem;
import com.evveza.adreader.service.api.UserApi;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.download.book.DLBookService;
import com.evveza.adreader.service.readHistory.BookReadHistoryEngine;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.shelf.DownloadServiceHelper;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.ui.detail.BookDetailPresenter;
import com.evveza.adreader.ui.detail.BookDetailPresenterImpl;
import com.evveza.adreader.ui.detail.BookDetailView2;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.ViewTransition;
import com.evveza.adreader.view.DrawableCenterTextView;
import com.evveza.adreader.view.ReadPage.paging.RecomView;
import com.evveza.adreader.view.dlg.ProgressDlg;
import com.evveza.adreader.view.dlg.RewardDownloadDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements BookDetailView2 so the presenter created in loadData can call back loadDetailSuccess
 * or loadErrorPage.
 */
public class BookDetailActivity extends BaseActivity implements BookDetailView2 {

    /**
     * 书籍类型：1 免费，2 付费，3 会员免费
     */
    private static int freeBookType = 1;
    private static int feeBookType = 2;
    private static int vipFreeBookType = 3;

    /**
     * Used when the intent carries no book id; the error page draws this case the same way as any
     * unrecognised error type and offers no retry.
     */
    private static int ERROR_TYPE_UNKNOWN = 3;


    /**
     * 会员专享免费
     */
    private boolean vipFreeBook = false;
    /**
     * 登录用户是否VIP
     */
    private boolean userIsVip = false;


    /**
     * Animates the dimmed background and the chapter panel together, so showChapters and
     * hideChapters always move both views as a pair.
     */
    private ViewTransition chaptersPanelHelper;

    private BookDetailPresenter bookDetailPresenter;
    /**
     * Comes from the detail response; when it is empty, openPrivilegeAd falls back to
     * ActionUrl.URL_AD_VIP without adding any query parameters.
     */
    private String jumpVipUrl;

    /**
     * chaptersRoot is the sliding chapter panel and chaptersBgRoot the backdrop behind it; a tap
     * on the backdrop or the back key hides the panel while it is visible.
     */
    private RelativeLayout chaptersBgRoot,chaptersRoot;
    private FrameLayout contentRoot;
    private BookDetailFragment detailFragment;
    private BookReadHistoryEngine readHistoryEngine;
    private BookDetailChaptersFragment chaptersFragment;
    private String bookName;
    /**
     * True when no read-history entry has this book id; it is passed to the reader as isNewBook
     * and set back to false once the reader has been started.
     */
    public boolean isNewBook;
    /**
     * Static handoff slot: startActivityFromUrlListener stores the callback here and the next
     * instance moves it into touchCallback in onCreate, then clears it.
     */
    private static RecomView.TouchCallback recomListener;
    /**
     * Passed to the bottom fragment in bindBookDetail.
     */
    private RecomView.TouchCallback touchCallback;

    /**
     * Created only in onCreate when the intent holds a book id, with room for two listeners; it
     * stays null otherwise.
     */
    private List<OnBookDownloadStatusChangedListener> downloadStatusListeners;
    /**
     * One of freeBookType, feeBookType or vipFreeBookType once bindBookDetail runs; until then it
     * is 0, so clickDownloadBtn never offers the reward dialog before the detail has loaded.
     */
    private int bookType;
    /**
     * vip独享按钮
     */
    private DrawableCenterTextView vipTextView;
    /**
     * 详情页header的布局变化监听器，布局完成后据此设置头部和颜色层的高度
     */
    private View.OnLayoutChangeListener headerLayoutListener;
    /**
     * Registered on appBarLayout in initToolbarAndHeader and removed again in onDestroy.
     */
    private AppBarLayoutOffsetChangedListener offsetListener;
    private AppBarLayout appBarLayout;
    /**
     * Created on each qualifying download click; it is dismissed when the user turns out to be VIP
     * or after a reward video has been watched.
     */
    private RewardDownloadDialog rewardDialog;
    /**
     * firstScrollOffset and lastScrollOffset hold the app bar offsets seen during one touch, with
     * -1 meaning nothing recorded; dispatchTouchEvent compares them on finger up to snap the
     * header open or closed.
     */
    private int firstScrollOffset = -1;
    private int lastScrollOffset = -1;
    /**
     * Set by addBookToBookShelf when the reader should start, and cleared again on resume and
     * after a reader launch; together with lastShelfReportTime it keeps the reader from opening
     * twice.
     */
    private boolean pendingShelfReport = false;
    /**
     * Holds a time 2000 ms after the last reader launch; a launch request that arrives before this
     * time is skipped.
     */
    private long lastShelfReportTime = 0;
    /**
     * Set through setAddedToBookshelf; while true, the back and navigation paths always treat the
     * book as not temporary and return a result.
     */
    private boolean addedToBookshelf = false;


    /**
     * Copy of bookType, handed to ReadActivity as keyBookFreeState.
     */
    private int bookFreeState = 0;


    /**
     * Site codes passed to bookDetailReport, which forwards them to BiReporter along with an
     * action string below.
     */
    public static int SITE_DETAIL = 1;//书籍详情
    public static int SITE_GO_TO_VIP = 2;//成为VIP
    public static int SITE_CHAPTER = 3;//章节目录
    public static int SITE_READ_CONTINUE = 4; ///继续阅读
    public static int SITE_READ_NEXT_CHAPTER = 5; //继续阅读下一章
    public static int SITE_RECOMMEND = 6;//推荐内容
    public static int SITE_RECOMMEND_CHANGE = 7;//换一本
    public static int SITE_ADD_TO_BOOKSHELF = 8;//添加到书架
    public static int SITE_READ_TRY = 9; //免费试读
    public static int SITE_READ_FREE= 10; // 免费
    public static int SITE_DOWNLOAD = 11; //下载
    public static int SITE_BOOK_CHAPTER = 12;//书籍章节
    public static int SITE_BOOK_RANK = 13; //入榜
    public static int SITE_BOOK_CLASSIFY = 14;//分类标签

    public static String BI_ACTION_SHOW = "show";
    public static String BI_ACTION_CLICK = "click";




    /**
     * Called from downloadListener with the service's status text and current chapter every time
     * the download service reports a response or a change for a book registered through
     * registerBookDownload.
     */
    public interface OnBookDownloadStatusChangedListener{

        void onStatusDescChanged(String desc);
        void onChapterIdChanged(int chapterId);
    }

    public static boolean startActivityFromUrl(Context context, String url, String trace) {
        try {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            Uri uri = Uri.parse(url);
            String paramsString = uri.getQuery();
            final Intent intent = new Intent(context, BookDetailActivity.class);
            intent.putExtra(KEY_BOOK_INFO, paramsString + "&" + KEY_BOOK_TRACE + "=" + AppHelper.urlEncode(trace));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Builds the same extra as startActivityFromUrl. The listener is stored before the URL is
     * checked, so it is kept in the static slot even when false is returned.
     */
    public static boolean startActivityFromUrlListener(Context context, String url, String trace, RecomView.TouchCallback listener) {
        // The listener is kept in a static field until the next instance takes it in onCreate
        // and clears the field.
        recomListener=listener;
        try {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            Uri uri = Uri.parse(url);
            String paramsString = uri.getQuery();
            final Intent intent = new Intent(context, BookDetailActivity.class);
            intent.putExtra(KEY_BOOK_INFO, paramsString + "&" + KEY_BOOK_TRACE + "=" + AppHelper.urlEncode(trace));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Packs only book_id and the encoded trace into the extra; no temporary-book flag is sent, so
     * onCreate decides that from the bookshelf.
     */
    public static void startBookDetail(Activity activity, int bookId, String trace) {
        final Intent intent = new Intent(activity, BookDetailActivity.class);
        intent.putExtra(KEY_BOOK_INFO, KEY_BOOK_ID + "=" + bookId + "&" + KEY_BOOK_TRACE + "=" + AppHelper.urlEncode(trace) );
        activity.startActivity(intent);
    }


    /**
     * 打开书籍详情，并以 KEY_READ_TO_BOOKDETAIL_INTENT_FLAG 为请求码等待结果。
     *
     * @param isTmpBook 是否临时书籍
     */
    public static void startBookDetail(Activity activity, int bookId, String trace, boolean isTmpBook) {
        final Intent intent = new Intent(activity, BookDetailActivity.class);
        intent.putExtra(KEY_BOOK_INFO, KEY_BOOK_ID + "=" + bookId + "&" + KEY_BOOK_TRACE + "=" + AppHelper.urlEncode(trace) );
        // onCreate reads this extra as text, so the boolean false is what marks the book as not
        // temporary.
        intent.putExtra(KEY_BOOK_TMP, isTmpBook);
        activity.startActivityForResult(intent, KEY_READ_TO_BOOKDETAIL_INTENT_FLAG);
    }


    /**
     * Returns "0" when bookParams is missing or has no bookId entry; the result is handed to the
     * header fragment.
     */
    private String getBookIdOrZero() {
        if (bookParams == null) {
            return "0";
        }
        String bookId = bookParams.get(KEY_BOOK_ID_API);
        if (TextUtils.isEmpty(bookId)) {
            return "0";
        } else {
            return bookId;
        }
    }


    /**
     * When jumpVipUrl is set, a value without "http" gets a fixed host prepended. Trace and book
     * id are then appended with "?" or "&" depending on whether a query already exists, and
     * YYFullScreen=1 is added last. For example, "/vip?a=1" with bookId "5" ends in
     * "/vip?a=1&trace=bookDetail&book_id=5&YYFullScreen=1".
     */
    private void openPrivilegeAd() {
        String url = ActionUrl.URL_AD_VIP;
        if (!TextUtils.isEmpty(jumpVipUrl)) {
            url = jumpVipUrl;
            if (!jumpVipUrl.contains("http")) {
                url = "https://host.example" + url;
            }
            if (url.contains("?")) {
                url = url + "&trace=bookDetail" + "&book_id=" + bookId;
            } else {
                url = url + "?trace=bookDetail" + "&book_id=" + bookId;
            }
            url = url + "&YYFullScreen=1";
        }
        WebViewActivity.showAndSetStatusBarColor(this, url, "privilegeAd", "", "3B3B3B");
    }


    //加载vip状态数据
    private void loadUserVipInfo() {
        // Skipped without a book id, since Integer.parseInt would throw on an empty string.
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        UserApi.instance().getUserVipInfo(this, Integer.parseInt(bookId), (code, res) -> {
            if (code != 0) {
                return;
            }
            try {
                VipInfo vip = (VipInfo) AppHelper.convertObjectWithType(res,
                        new TypeToken<VipInfo>() {
                        }.getType()
                );
                if (vip == null) {
                    return;
                }
                // The flag is taken from AppPrefs.isVipValid rather than from the parsed VipInfo;
                // the parsed object only has to be non-null for the update to happen.
                userIsVip = AppPrefs.isVipValid();
                // The dialog dismissal and the bottom-fragment and button updates are posted with
                // runOnUiThread, because they touch views.
                runOnUiThread(() -> {
                    if (rewardDialog != null && AppPrefs.isVipValid()) {
                        rewardDialog.dismiss();
                    }
                    refreshVipState();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * 请求视频兑换离线下载的广告信息，用以广告展示。
     */
    private void requestVideoExchangeDownload() {
        // Only for a book with an id: ad position 48 is shown through AdManager2 when
        // checkActionAdState reports false and hasRemainingShowTimes still allows a showing.
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        if (!AdManager2.getInstance().checkActionAdState(48)) {
            if (AdManager2.getInstance().hasRemainingShowTimes(48)) {
                AdManager2.getInstance().showAdInternal(48,
                        null, "", "视频兑换离线下载", Integer.parseInt(bookId),
                        0, "", true);
            }
        }
    }


    /**
     * 设置导航栏颜色
     *
     * @param colorSourceId
     */
    private void setNavigationBarColor(int colorSourceId) {
        // Window.setNavigationBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(colorSourceId));
        }
    }


    //看完激励视频后直接调用底部下载，不需要再点一次下载按钮
    private void downloadBookFromBottom() {
        // Called from onResume after a reward video completes, so the download starts without a
        // second tap; nothing happens when the bottom container holds another fragment type.
        Fragment bottomFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_book_detail_bottom);
        if (bottomFragment instanceof BookDetailBottomFragment) {
            BookDetailBottomFragment detailBottomFragment = (BookDetailBottomFragment) bottomFragment;
            detailBottomFragment.downloadBook();
        }
    }




    //检查书籍状态
    private void checkBookState() {
        // Starts from false, then sets isNewBook to true when the history is empty or holds no
        // entry for bookId. Any exception, such as a non-numeric bookId, is swallowed and leaves
        // isNewBook false. An existing engine is reloaded instead of being rebuilt.
        try {
            isNewBook = false;
            List<BookReadHistoryItem> bookReadHistoryItems;
            if(readHistoryEngine == null) {
                readHistoryEngine = new BookReadHistoryEngine(this);
            }else{
                readHistoryEngine.reload();
            }

            bookReadHistoryItems = readHistoryEngine.getItems();
            if(bookReadHistoryItems == null || bookReadHistoryItems.size() == 0){
                isNewBook = true;
                return;
            }
            int size = bookReadHistoryItems.size();
            for(int i = 0;i<size;i++){
                if(bookReadHistoryItems.get(i).getBookId() == Integer.valueOf(bookId)){
                    isNewBook = false;
                    return;
                }
            }
            isNewBook = true;

        }catch (Exception e){

        }

    }

    private ProgressDlg loadingDialog;


    /**
     * Reads the id from bookParams rather than the bookId field and skips the report when it is
     * missing. bookType is still 0 if this runs before bindBookDetail.
     */
    public void bookDetailReport(int site, String action) {
        if (bookParams == null) {
            return;
        }
        String bookId = bookParams.get(KEY_BOOK_ID_API);
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        BiReporter.reportPositionEvent(this, Integer.parseInt(bookId), bookType, site, action, getTraceParam(bookParams));
    }


    /**
     * Static, so it is shared by all instances. It is set when a reward video completes and is
     * consumed in onResume, which dismisses the dialog and starts the download.
     */
    private static boolean rewardVideoWatched;


    /**
     * The dialog is used only as a null guard. Each call builds a new RewardVideoAd2 for position
     * 48. The single-element array is a mutable holder that the anonymous listener can write, so
     * the failure toast appears only if the video was actually shown.
     */
    private void showRewardVideoAd(RewardDownloadDialog dialog) {
        if (dialog == null) {
            return;
        }
        final boolean[] videoShown = new boolean[1];
        RewardVideoAd2 rewardVideoAd = new RewardVideoAd2(48);
        rewardVideoAd.setListener(new VideoAdListener() {
            @Override
            public void onVideoCompleted(Context context, AdContent adContent) {
                BookDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A parse failure here is only logged; the success toast and the
                            // rewardVideoWatched flag are still set.
                            AppPrefs.addDownloadBook(Integer.parseInt(bookId));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(BookDetailActivity.this, "视频观看成功", Toast.LENGTH_SHORT).show();
                        rewardVideoWatched = true;
                    }
                });
            }

            @Override
            public void onVideoSkipped(Context context, AdContent adContent) {

            }

            @Override
            public void onVideoError(AdContent adContent) {
                if (videoShown[0]) {
                    BookDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BookDetailActivity.this, "视频观看失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void adClosed(AdContent adContent) {

            }

            @Override
            public void adConfLoaded(AdContentList adConfList) {

            }

            @Override
            public void onVideoShow(Context context, AdContent adContent) {
                videoShown[0] = true;
            }
        });

        try {
            rewardVideoAd.load("", "兑换离线下载", Integer.parseInt(bookId), 0, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every download registration this activity made through registerBookDownload; called
     * from onDestroy.
     */
    private void unregisterDownloadListener() {
        try {
            DownloadServiceHelper.getInstance().unregisterAll(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Decided in onCreate from the intent extra or from the bookshelf, and cleared by a matching
     * AddBookshelfEvent; it feeds the result logic on exit and the reader launch.
     */
    private boolean tmpBook;//是否临时书籍
    private String bookId;
    public static final String KEY_BOOK_TMP = "keyIsTmpBook";
    /**
     * Assigned only when the query string contained book_id; it then maps bookId and trace (still
     * URL-encoded) to their values.
     */
    private Map<String, String> bookParams;

    public boolean ismIsTmpBook() {
        return tmpBook;
    }


    public void setIsTmpBook(boolean isTmpBook) {
        this.tmpBook = isTmpBook;
    }


    /**
     * On API 21+ the content is laid out under a transparent status bar; initToolbarAndHeader
     * compensates by adding the status bar height to the header and chapter panel margins.
     */
    @Override
    protected void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            getWindow().setStatusBarColor(
                    getResources().getColor(android.R.color.transparent));
        }
    }


    /**
     * The presenter is created lazily, so retries from the error page reuse the same instance.
     */
    public void loadData(String bookInfo) {
        if (bookDetailPresenter == null) {
            bookDetailPresenter = new BookDetailPresenterImpl(this);
        }
        bookDetailPresenter.loadDetailByQuery(bookInfo);
    }

    /**
     * First dismisses any loading dialog left by an error-page retry. If binding throws, the error
     * is only logged and the error page stays hidden.
     */
    @Override
    public void loadDetailSuccess(BookDetailFull detailFull, String bookInfo) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        runOnUiThread(() -> {
            try {
                findViewById(R.id.error_page).setVisibility(View.GONE);
                bindBookDetail(detailFull, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }


    /**
     * Pushes the header fragment and the chapter panel down by status bar height plus action bar
     * height. For example, a 72 px status bar and a 168 px action bar give a 240 px top margin. 48
     * px is assumed when the system status_bar_height resource is not found.
     */
    private void initToolbarAndHeader() {
        Resources resources = getResources();
        int statusBarHeightPx = 48;

        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeightPx = resources.getDimensionPixelSize(resourceId);
        }
        final int statusBarHeight = statusBarHeightPx;

        TypedArray a = obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        final float actionBarHeight = a.getDimension(0, 0);
        // TypedArray instances must be recycled after their values are read.
        a.recycle();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                findViewById(R.id.fragment_book_detail_header).getLayoutParams();
        params.topMargin = (int) (statusBarHeight + actionBarHeight);

        RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) chaptersRoot.getLayoutParams();
        rootParams.topMargin = params.topMargin;
        chaptersRoot.setLayoutParams(rootParams);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_book_detail_header);
        View header = null;
        if (fragment != null) {
            header = fragment.getView();
        }

        if (header != null) {
            final View headerView = header;
            // Runs once, after the header fragment's first layout. book_detail_header is set to
            // top offset plus header height, and color_layout is made taller still by the status
            // bar and tab-corner heights. For example, offset 240 and header 600 give 840, and
            // then 840 + 72 + corner. The listener then removes itself so later layouts leave
            // these heights alone.
            headerLayoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                int maxHeight = (int) (statusBarHeight + actionBarHeight) + v.getHeight();
                ViewGroup.LayoutParams layoutParams = findViewById(R.id.book_detail_header).getLayoutParams();
                layoutParams.height = maxHeight;

                int btnHeight = getResources().getDimensionPixelSize(R.dimen.book_detail_header_tab_corner);
                layoutParams = findViewById(R.id.color_layout).getLayoutParams();
                layoutParams.height = maxHeight + statusBarHeight + btnHeight;

                headerView.removeOnLayoutChangeListener(headerLayoutListener);
            };
            header.addOnLayoutChangeListener(headerLayoutListener);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        final TextView textView = findViewById(R.id.tv_title);
        textView.setPadding(0, 0, SizeUtils.dp2px(56.0F), 0);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A result is returned only for a non-temporary book, meaning it is on the shelf
                // and tmpBook is false, or addedToBookshelf is true; the extra put is therefore
                // always false. Unlike onBackPressed, bookId is parsed without an empty check
                // here.
                boolean isTmpBook = (!isInBookShelf(Integer.parseInt(bookId)) || tmpBook) && !addedToBookshelf;
                if (!isTmpBook) {
                    Intent intent = getIntent();
                    intent.putExtra(KEY_BOOK_TMP, isTmpBook);
                    setResult(KEY_READ_TO_BOOKDETAIL_INTENT_FLAG, intent);
                }
                finish();
            }
        });
        textView.setText(R.string.title_book_detail);

        View finalHeader = header;
        offsetListener = new AppBarLayoutOffsetChangedListener(new AppBarLayoutOffsetChangedCallback() {
            @Override
            public void onAlphaChanged(float alpha) {
                // The header fades out as collapse progresses: alpha 0.25 leaves it at 0.75.
                if (finalHeader != null) {
                    finalHeader.setAlpha(1 - alpha);
                }
            }



            // Fully expanded: the offsets are cleared so a later finger-up does not snap, the
            // title and header return to full opacity, and a VIP-only button gets its base bottom
            // margin back. setLayoutParams is skipped when the margin already matches.
            @Override
            public void onExpandIdle() {
                if (firstScrollOffset != -1) {
                    firstScrollOffset = -1;
                }
                if (lastScrollOffset != -1) {
                    lastScrollOffset = -1;
                }
                textView.setAlpha(1);
                if (finalHeader != null) {
                    finalHeader.setAlpha(1);
                }

                if (vipFreeBook) {
                    int btnHeight = getResources().getDimensionPixelSize(R.dimen.book_detail_header_tab_corner);

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vipTextView.getLayoutParams();
                    if (params.bottomMargin == btnHeight) {
                        return;
                    }
                    params.bottomMargin = btnHeight;
                    vipTextView.setLayoutParams(params);
                }
            }

            // Fully collapsed: clears the snap offsets and hides the header, while the title stays
            // fully visible.
            @Override
            public void onCollapseIdle() {
                if (firstScrollOffset != -1) {
                    firstScrollOffset = -1;
                }
                if (lastScrollOffset != -1) {
                    lastScrollOffset = -1;
                }
                textView.setAlpha(1);
                if (finalHeader != null) {
                    finalHeader.setAlpha(0);
                }
            }

            // Keeps the first offset of the gesture and overwrites the last one on every step.
            @Override
            public void onScrolling(int verticalOffset) {
                if (firstScrollOffset == -1) {
                    firstScrollOffset = verticalOffset;
                }
                lastScrollOffset = verticalOffset;
            }

            // The alpha rises from 0 to 1 as the offset reaches half the range, then falls back to
            // 0. With a range of 400, offset 100 gives title alpha 0.5, offset 200 gives 0, and
            // offset 300 gives 0.5 with the book name shown. The title therefore fades out and
            // comes back with new text.
            @Override
            public void onHalfAlphaChanged(float alpha, boolean isOverHalfRate) {
                if (isOverHalfRate) {
                    textView.setText(bookName);
                } else {
                    textView.setText(R.string.title_book_detail);

                }
                textView.setAlpha(1 - alpha);
            }

            // Here alpha is the raw pixel offset and alphaLast is the collapse fraction. For
            // example, offset 100 in a range of 400 with a 20 px corner gives a bottom margin of
            // 70 and button alpha 0.75.
            @Override
            public void onAdjustVipView(float alpha,float alphaLast) {
                if(!vipFreeBook){
                    return;
                }
                vipTextView.setAlpha( 1 - alphaLast);
                int btnHeight = getResources().getDimensionPixelSize(R.dimen.book_detail_header_tab_corner);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vipTextView.getLayoutParams();
                params.bottomMargin = (int)((float) alpha / 2f) + btnHeight;
                vipTextView.setLayoutParams(params);
            }

        });
        appBarLayout.addOnOffsetChangedListener(offsetListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //触摸开始->抬起 做一次自动回弹 避免 动画上下滑动时候手忙脚乱
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (firstScrollOffset != -1) {
                firstScrollOffset = -1;
            }
            if (lastScrollOffset != -1) {
                lastScrollOffset = -1;
            }
        } else if (MotionEvent.ACTION_UP == ev.getAction()) {
            if (firstScrollOffset != -1 && lastScrollOffset != -1) {
                // Offsets are negative while collapsing, so a last offset above the first means
                // the drag ended moving toward expanded. For example, first -50 and last -120
                // collapse the bar. The snap happens only when both values were recorded after the
                // finger went down, meaning the touch ended mid-scroll.
                appBarLayout.setExpanded(firstScrollOffset < lastScrollOffset, true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Pushes userIsVip to the bottom fragment and swaps the VIP button text to match.
     */
    private void refreshVipState() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_book_detail_bottom);
        if (fragment instanceof BookDetailBottomFragment) {
            BookDetailBottomFragment bottomFragment = (BookDetailBottomFragment) fragment;
            bottomFragment.updateUserVip(userIsVip);
        }
        vipTextView.setText(userIsVip ? R.string.book_detail_is_vip : R.string.book_detail_no_vip);
    }

    /**
     * vipFree == 1 marks a VIP-only free book. The button is set up, reported and given its click
     * listener only while it is still GONE, so this happens once. For such books the header and
     * color layers grow by the VIP button height.
     */
    private void applyVipFreeLayout(int vipFree) {
        int verticalHeight = 0;
        vipFreeBook = (vipFree == 1);

        vipTextView.setText(userIsVip ? R.string.book_detail_is_vip : R.string.book_detail_no_vip);

        if (vipFreeBook) {
            verticalHeight = getResources().getDimensionPixelSize(R.dimen.book_detail_header_vip_height);
            if (View.GONE == vipTextView.getVisibility()) {
                // The alpha range is 0 to 255, so 25 leaves the background nearly transparent.
                vipTextView.getBackground().setAlpha(25);
                vipTextView.setVisibility(View.VISIBLE);
                BiLogManager.getInstance().saveEvent("11-3-1", "show", BiLogManager.getInstance().generateData(0, "", ""));
                vipTextView.setOnClickListener((v) -> {
                    BiLogManager.getInstance().saveEvent("11-3-1", "click", BiLogManager.getInstance().generateData(0, "", ""));
                    if (!userIsVip) {
                        // Only non-VIP users are routed to the download offer; a click by a VIP
                        // user records the event and does nothing else.
                        clickDownloadBtn();
                        bookDetailReport(SITE_GO_TO_VIP, BI_ACTION_CLICK);
                    }
                });
            }
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                ((CollapsingToolbarLayout.LayoutParams) findViewById(R.id.book_detail_header).getLayoutParams());
        params.height += verticalHeight;
        findViewById(R.id.book_detail_header).setLayoutParams(params);

        ViewGroup.MarginLayoutParams colorParams = (CoordinatorLayout.LayoutParams) findViewById(R.id.color_layout).getLayoutParams();
        colorParams.height += verticalHeight;
        findViewById(R.id.color_layout).setLayoutParams(colorParams);
    }


    /**
     * The reward dialog is offered only for free books, and only when ad position 48 is active and
     * still has showings left. In every other case the privilege page opens directly. Both dialog
     * buttons refuse to act when there is no network.
     */
    public void clickDownloadBtn() {
        boolean hasAdState = AdManager2.getInstance().checkActionAdState(48);
        boolean canShow = AdManager2.getInstance().hasRemainingShowTimes(48);
        if (hasAdState && canShow && bookType == freeBookType) {
            rewardDialog = RewardDownloadDialog.newInstance();
            rewardDialog.setListener(new RewardDownloadDialog.RewardDialogListener() {
                @Override
                public void onClickVipButton() {
                    if (!NetworkUtils.isConnected()) {
                        Toast.makeText(BookDetailActivity.this, "当前无网络，请稍后再试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    openPrivilegeAd();
                    BiLogManager.getInstance().saveEvent("11-3-3", "click", BiLogManager.getInstance().generateData(0, "", ""));
                }

                @Override
                public void onClickRewardButton() {
                    if (!NetworkUtils.isConnected()) {
                        Toast.makeText(BookDetailActivity.this, "当前无网络，请稍后再试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showRewardVideoAd(rewardDialog); //视频下载离线
                    BiLogManager.getInstance().saveEvent("11-3-4", "click", BiLogManager.getInstance().generateData(0, "", ""));
                }

                @Override
                public void onClose() {
                    BiLogManager.getInstance().saveEvent("11-3-5", "click", BiLogManager.getInstance().generateData(0, "", ""));
                }

            });
            rewardDialog.show(getSupportFragmentManager(), RewardDownloadDialog.rewardDownloadTag);

            BiLogManager.getInstance().saveEvent("11-3-2", "show", BiLogManager.getInstance().generateData(0, "", ""));
        } else {
            openPrivilegeAd();
        }
    }

    private void showChapters() {
        chaptersPanelHelper.showViewsWithAnimation(chaptersBgRoot,chaptersRoot);
    }

    public void hideChapters() {
        chaptersPanelHelper.hideViewsWithAnimation(chaptersBgRoot,chaptersRoot);
    }


    /**
     * The type is derived first because the show report just below sends bookType. isFee 1 gives
     * the paid type whatever isVipFree says; otherwise isVipFree 1 gives the VIP-free type, and
     * anything else the free type. A null book returns early, leaving the error page hidden and
     * the fragments empty.
     */
    private void bindBookDetail(BookDetailFull detailFull, String bookInfo) {
        Book book = detailFull.getBook();
        if (book == null) {
            return;
        }
        bookType = (book.getIsFee() == 1 ? feeBookType : (book.getIsVipFree() == 1 ? vipFreeBookType : freeBookType));
        bookFreeState = bookType;
        jumpVipUrl = detailFull.getJumpVipUrl();
        bookDetailReport(SITE_DETAIL, BI_ACTION_SHOW);

        bookName = book.getBookName();
        applyVipFreeLayout(book.getIsVipFree());
        Fragment fragmentById = getSupportFragmentManager().findFragmentById(R.id.fragment_book_detail_header);
        if (fragmentById instanceof BookDetailHeaderFragment) {
            final BookDetailHeaderFragment headerFragment = (BookDetailHeaderFragment) fragmentById;

            headerFragment.update(book.getBookName(), book.getAuthorName(),
                    book.getClassifySecondName(), detailFull.bookRank,
                    book.getUnitCprice(), book.getBookPic(),
                    book.getIsFee(), book.getIsVipFree(),
                    book.getIconUrl(), book.getFullFlag(),
                    getTraceParam(bookParams),
                    getBookIdOrZero(),
                    (colorStr) -> {
                // The header fragment reports the cover-based color from its own callback, so the
                // gradient is applied on the UI thread.
                runOnUiThread(()->{
                    showBackgroundGradient(colorStr);
                });
            });

        }

        // This one BookInfo feeds the read history, the detail, chapter and bottom fragments, and
        // later shelf and download calls made from those fragments.
        final BookInfo b = new BookInfo();
        b.setName(book.getBookName());
        b.setSiteBookID(book.getId());
        b.setAuthor(book.getAuthorName());
        b.setImageUrl(book.getBookPic());
        b.setFinished(book.getFullFlag() == 1);
        b.setChapterCount(book.getChapterCount());
        b.setCopyrightName(book.getCopyrightName() == null ? "" : book.getCopyrightName());
        b.setSource(book.getSource() == null ? "" :book.getSource());


        // Recording the view keeps the existing read count for the book, or 0 when it has no
        // history entry.
        BookReadHistoryEngine librarian = new BookReadHistoryEngine(this);
        BookReadHistoryItem bookReadHistoryItem = librarian.getByBookId(book.getId());
        int readCount = 0;
        if (bookReadHistoryItem != null) {
            readCount = bookReadHistoryItem.getReadCount();
        }
        librarian.recordRead(new BookReadHistoryItem(b, readCount));

        detailFragment.update(book.getRecommend(), book.getIntro(),
                book.getChapterInfo(),
                book.getCopyrightName(),
                book.getRecommendList(), b,
                book.getTemplateId(), book.getFullFlag(), book.getReaders(),
                book.words, book.getWords_desc(),
                book.getUpdateTime(), detailFull.score, book.getChapterCount(), () -> showChapters());
        chaptersFragment.update(book.getFullFlag(),book.getChapterCount(),b);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_book_detail_bottom);
        if (fragment instanceof BookDetailBottomFragment) {
            BookDetailBottomFragment bottomFragment = (BookDetailBottomFragment) fragment;
            // Without chapter info, the book id plus 1 is passed as the starting chapter, the same
            // value switchDLBookTaskStatus uses when adding to the shelf.
            bottomFragment.update(b, book.getChapterInfo() == null ? book.getId() + 1 : book.getChapterInfo().getChapterId(), book.getIsFee(), book.getIsVipFree(), touchCallback);
            bottomFragment.updateUserVip(userIsVip);
        }

    }


    /**
     * Types 2 (no network) and 1 (no content) retry when the whole page is tapped: a loading
     * dialog is shown and VIP info and detail are reloaded. Type 4 shows a deleted-book page with
     * a back button. Type 3 and any other value show the unknown page with no retry. bookInfo is
     * null in that last case and is used only by the retry.
     */
    @Override
    public void loadErrorPage(int errorType, String bookInfo) {

        runOnUiThread(()->{
            try{
                View view = findViewById(R.id.error_page);
                ImageView errorImg = view.findViewById(R.id.iv_error);
                TextView errorText = view.findViewById(R.id.tv_error);
                TextView errorDesc = view.findViewById(R.id.tv_error_desc);
                ImageView backImg = view.findViewById(R.id.iv_back);
                if (errorType == 2) {
                    errorImg.setImageResource(R.drawable.error_no_network);
                    errorText.setText(R.string.error_no_network);
                    view.findViewById(R.id.tv_error_desc).setVisibility(View.VISIBLE);
                    view.setOnClickListener((v) -> {
                        loadingDialog = new ProgressDlg(BookDetailActivity.this,0);
                        loadingDialog.show();
                        loadUserVipInfo();
                        loadData(bookInfo);
                    });
                } else if (errorType == 1) {
                    errorImg.setImageResource(R.drawable.error_no_content);
                    errorText.setText(R.string.error_no_content);
                    view.findViewById(R.id.tv_error_desc).setVisibility(View.VISIBLE);
                    view.setOnClickListener((v) -> {
                        loadingDialog = new ProgressDlg(BookDetailActivity.this,0);
                        loadingDialog.show();
                        loadUserVipInfo();
                        loadData(bookInfo);
                    });
                }else if(errorType == 4){
                    errorImg.setImageResource(R.drawable.error_no_content);
                    errorText.setText(R.string.error_delete);
                    errorDesc.setText("去书城逛逛吧");
                    errorDesc.setVisibility(View.VISIBLE);
                    backImg.setVisibility(View.VISIBLE);
                    backImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    // Inside the lambda, this still refers to the activity, so ImmersionBar styles
                    // the activity window with dark status bar icons.
                    ImmersionBar.with(this)
                            .transparentStatusBar()
                            .statusBarDarkFont(true)
                            .autoDarkModeEnable(true)
                            .init();
                } else if(errorType == ERROR_TYPE_UNKNOWN) {
                    errorImg.setImageResource(R.drawable.error_unknow);
                    errorText.setText(R.string.error_unknow);
                }else{
                    errorImg.setImageResource(R.drawable.error_unknow);
                    errorText.setText(R.string.error_unknow);
                }
                view.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }
        });

    }


    public void updateChapterNext(int chapterId) {
        detailFragment.updateChapterNextId(chapterId);
    }


    /**
     * A non-temporary book finishes with result code 25 and the original intent, with KEY_BOOK_TMP
     * set to false. A temporary book leaves through the default back handling with no result set.
     * The empty bookId check keeps parseInt from throwing.
     */
    @Override
    public void onBackPressed() {
        boolean isTmpBook = (TextUtils.isEmpty(bookId) || !isInBookShelf(Integer.parseInt(bookId)) || tmpBook) && !addedToBookshelf;
        if (!isTmpBook) {
            Intent intent = getIntent();
            intent.putExtra(KEY_BOOK_TMP, isTmpBook);
            setResult(KEY_READ_TO_BOOKDETAIL_INTENT_FLAG, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Callers send the id as book_id; onCreate stores the first one under bookId, the key every
     * lookup in this class uses.
     */
    public static String KEY_BOOK_INFO = "KEY_BOOK_INFO";
    public static String KEY_BOOK_ID_API = "bookId";
    public static String KEY_BOOK_ID = "book_id";
    public static String KEY_BOOK_TRACE = "trace";

    /**
     * Serves as the request code in startBookDetail and also as the result code set when a
     * non-temporary book is closed.
     */
    public static final int KEY_READ_TO_BOOKDETAIL_INTENT_FLAG = 25;


    /**
     * Expects "#RRGGBB". The second stop inserts 70 after "#" as an alpha byte, so "#FF8800"
     * becomes "#70FF8800". A null color uses two fixed colors. The layer starts transparent and
     * fades in over 1000 ms.
     */
    private void showBackgroundGradient(String headerBackgroundColor) {
        int[] array;
        if (headerBackgroundColor == null) {
            array = new int[]{Color.parseColor("#001138"), Color.parseColor("#929FBD")};
        } else {
            array = new int[]{Color.parseColor(headerBackgroundColor), Color.parseColor(headerBackgroundColor.replace("#", "#70"))};
        }
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, array);

        View background = findViewById(R.id.background_color);
        background.setAlpha(0);
        background.setBackground(gradientDrawable);
        background.animate().alpha(1F).setDuration(1000).start();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupStatusBar();

        setContentView(R.layout.activity_book_detail);

        chaptersPanelHelper = new ViewTransition();
        // The static slot is cleared immediately, so a later instance started another way does not
        // pick up this listener.
        touchCallback = recomListener;
        recomListener = null;

        final String paramsString = getIntent().getStringExtra(KEY_BOOK_INFO);
        chaptersBgRoot = findViewById(R.id.fragment_book_detail_chapters_bg_root);
        chaptersRoot = findViewById(R.id.fragment_book_detail_chapters_root);
        contentRoot = findViewById(R.id.fragment_book_detail_content_root);

        chaptersBgRoot.setOnClickListener(view -> {
            if (chaptersRoot.getVisibility() == View.VISIBLE) {
                hideChapters();
            }
        });



        // Splits on "&" and "=". For example, "book_id=5&trace=a%20b" gives bookId→5 and
        // trace→a%20b. Only the first book_id is renamed; later ones keep their key. Pairs without
        // a value are dropped, and a value containing "=" keeps only the text before it. A null
        // paramsString throws here and is logged, which leaves the map empty.
        Map<String, String> paramsList = new HashMap<>();
        boolean hasBookId = false;
        try {
            String[] params = paramsString.split("&");
            for (String param : params) {
                if (TextUtils.isEmpty(param)) {
                    continue;
                }
                String[] keyValue = param.split("=");
                String key = keyValue[0];
                if (!hasBookId && KEY_BOOK_ID.equals(keyValue[0])) {
                    hasBookId = true;
                    key = KEY_BOOK_ID_API;
                }
                if(keyValue.length >= 2){
                    paramsList.put(key, keyValue[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The extra is read as an Object and turned into text so that both Boolean and String
        // extras are accepted.
        Object tmpBookValue = getIntent().getExtras() == null ? null : getIntent().getExtras().get(KEY_BOOK_TMP);
        String tmpBookExtra = tmpBookValue == null ? null : String.valueOf(tmpBookValue);
        try {
            if (tmpBookExtra == null) {
                // bookId is not assigned yet, so the id is read from the parsed parameters. Without
                // a book id Integer.parseInt throws, the catch runs, and tmpBook keeps its default
                // false. The extra is compared as text, so only "false" marks the
                // book as not temporary.
                tmpBook = !isInBookShelf(Integer.parseInt(paramsList.get(KEY_BOOK_ID_API)));
            } else {
                tmpBook = !(tmpBookExtra.equals("false"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hasBookId) {
            bookParams = paramsList;
            bookId = bookParams.get(KEY_BOOK_ID_API);
            detailFragment = BookDetailFragment.newInstance(bookId);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_book_detail_content_root, detailFragment)
                    .commit();
            chaptersFragment = BookDetailChaptersFragment.newInstance(bookId);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_book_detail_chapters_root, chaptersFragment)
                    .commit();
            appBarLayout = findViewById(R.id.app_bar);
            vipTextView = findViewById(R.id.tv_vip);

            downloadStatusListeners = new ArrayList<>(2);
            // appBarLayout and vipTextView must be assigned before this call, because it registers
            // on the app bar and its callbacks move the VIP button.
            initToolbarAndHeader();
            if (!NetworkUtils.isConnected()) {
                loadErrorPage(2, paramsString);
                // The early return also skips requestVideoExchangeDownload while offline.
                return;
            } else {
                checkBookState();
                loadUserVipInfo();
                loadData(paramsString);
            }
        } else {
            // Without a book id, the app bar, VIP button, fragments and listener list are never
            // set up; requestVideoExchangeDownload below then returns at once because bookId is
            // empty.
            loadErrorPage(ERROR_TYPE_UNKNOWN, null);
        }

        requestVideoExchangeDownload();
    }

    @Override
    protected void onDestroy() {
        // The app bar is null when no book id was parsed, hence the guard.
        if (appBarLayout != null && offsetListener != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
        }
        unregisterDownloadListener();
        if (downloadStatusListeners != null && downloadStatusListeners.size() != 0) {
            downloadStatusListeners.clear();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Delivered on the main thread. A matching shelf-add makes the book non-temporary for the exit
     * logic; a missing or non-numeric bookId makes parseInt throw, and that is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddBookshelf(AddBookshelfEvent e) {
        try {
            if (e != null) {
                if (e.getBookId() == Integer.parseInt(bookId)) {
                    tmpBook = false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the page when the book shown here is force-deleted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForceDeleteBookEvent(ForceDeleteBookEvent e) {
        try {
            if (e != null) {
                if (e.getBookId() == Integer.parseInt(bookId)) {
                    finish();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes an open chapter panel first and consumes the key; only a second press
            // leaves the page.
            if (chaptersRoot.getVisibility() == View.VISIBLE) {
                hideChapters();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item goes through onBackPressed, so it follows the same result rules.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any reader launch still pending from before the pause is dropped.
        pendingShelfReport = false;
        loadUserVipInfo();
        try {
            ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
            if (readSettingInfo != null && readSettingInfo.isNight()) {
                findViewById(R.id.night_mask).setVisibility(View.VISIBLE);
                setNavigationBarColor(R.color.readMenu);
            } else {
                findViewById(R.id.night_mask).setVisibility(View.GONE);
                setNavigationBarColor(R.color.color_white);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bottom fragment refreshes its shelf state only for a book that is on the shelf and
        // not temporary.
        if (!TextUtils.isEmpty(bookId)
                && isInBookShelf(Integer.parseInt(bookId))
                && !tmpBook) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_book_detail_bottom);
            if (fragment instanceof BookDetailBottomFragment) {
                BookDetailBottomFragment bottomFragment = (BookDetailBottomFragment) fragment;
                bottomFragment.updateBookInBookshelfStatus();
            }
        }
        if(chaptersFragment != null){
            chaptersFragment.setHeadingToReadPage(false);
        }
        // Consumes the reward set in showRewardVideoAd: the dialog closes, the download starts and
        // the flag is reset so it fires once.
        if (rewardVideoWatched) {
            if (rewardDialog != null) {
                rewardDialog.dismiss();
            }
            downloadBookFromBottom();
            rewardVideoWatched = false;
        }
    }


    /**
     * A bookshelf error counts as not on the shelf.
     */
    public boolean isInBookShelf(int bookId) {
        try {
            return BookShelfManager.getInstance().containsBook(bookId);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Requires a network and a bound download service, with a toast for each failure. After the
     * download starts, a book not yet on the shelf is added with the book id plus 1 as its
     * chapter.
     */
    public void switchDLBookTaskStatus(BookInfo book) {
        try {
            if (!NetworkUtils.isConnected()) {
                Toast.makeText(this, "当前无网络", Toast.LENGTH_SHORT).show();
                return;
            }
            DownloadServiceHelper helper = DownloadServiceHelper.getInstance();
            DLBookService.DownloadBinderApi downloadService = helper.getService();
            if (downloadService == null) {
                Toast.makeText(this, "系统错误", Toast.LENGTH_SHORT).show();
                return;
            }


            downloadService.startDownload(book.getSiteBookID(), book.getName(), book.getChapterCount());
            if (!BookShelfManager.getInstance().containsBook(book.getSiteBookID())) {
                runOnUiThread(() -> {
                    BookShelfManager.getInstance().upsertBookSimpleAndUpload(book, book.getSiteBookID() + 1, true, false, true);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 添加书籍下载状态监听器
     *
     * @param l
     */
    public void addOnBookDownloadStatusChangedListener(@NonNull OnBookDownloadStatusChangedListener l) {
        // Needs the list created in onCreate, which happens only when a book id was parsed.
        downloadStatusListeners.add(l);
    }


    /**
     * Returns null when the service is not bound or a call throws. Otherwise it registers
     * downloadListener for siteId and returns the current status text for fromChapterId.
     */
    public String registerBookDownload(int siteId, int fromChapterId) {
        try {
            DownloadServiceHelper helper = DownloadServiceHelper.getInstance();
            DLBookService.DownloadBinderApi downloadService = helper.getService();
            if (downloadService == null) return null;

            DownloadServiceHelper.getInstance().register(this, siteId, downloadListener);
            return downloadService.getStatusText(siteId, fromChapterId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public void setAddedToBookshelf(boolean isAddedToBookshelf) {
        addedToBookshelf = isAddedToBookshelf;
    }


    /**
     * Relays service events to every registered status listener. The response callback shows its
     * message toast even when the service has gone away.
     */
    DLBookService.DownloadListener2 downloadListener = new DLBookService.DownloadListener2() {
        @Override
        public void onDownloadResponse(int downloadId, int statusCode, int fromChapterId, int hasTaskNum, String msg) {
            try {
                Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();

                DownloadServiceHelper helper = DownloadServiceHelper.getInstance();
                DLBookService.DownloadBinderApi downloadService = helper.getService();
                if (downloadService == null) {
                    return;
                }

                int size = downloadStatusListeners.size();
                if (size != 0) {
                    for (int i = 0; i < size; i++) {
                        OnBookDownloadStatusChangedListener l = downloadStatusListeners.get(i);
                        // statusCode is passed as the second argument to getStatusText here, where
                        // the change callback below passes a chapter id.
                        l.onStatusDescChanged(downloadService.getStatusText(downloadId, statusCode));
                        l.onChapterIdChanged(downloadService.getCurrentChapter(downloadId));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDownloadChange(int downloadId, int chapterId, int code, int end) {
            try {
                DownloadServiceHelper helper = DownloadServiceHelper.getInstance();
                DLBookService.DownloadBinderApi downloadService = helper.getService();
                if (downloadService == null) {
                    return;
                }

                int size = downloadStatusListeners.size();
                if(size != 0){
                    for (int i = 0; i < size; i++) {
                        OnBookDownloadStatusChangedListener l = downloadStatusListeners.get(i);
                        l.onStatusDescChanged(downloadService.getStatusText(downloadId, chapterId));
                        l.onChapterIdChanged(downloadService.getCurrentChapter(downloadId));
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * The trace is stored URL-encoded in bookParams and decoded here; an empty string is returned
     * when bookParams or the trace is missing.
     */
    private String getTraceParam(Map<String, String> params) {
        if (params != null && params.containsKey(KEY_BOOK_TRACE)) {
            return AppHelper.urlDecode(params.get(KEY_BOOK_TRACE));
        } else {
            return "";
        }
    }

    /**
     * 加入书架。
     *
     * @param book        加入到书架的书籍。
     * @param chapterId   开始阅读的章节
     * @param showToast   是否显示提示
     * @param startReader 是否开始阅读
     * @param trackParams 用户跟踪统计的参数，可以为null
     */
    public void addBookToBookShelf(BookInfo book, int chapterId, boolean showToast, boolean startReader, String trackParams) {
        // Same as the six-argument form with uploadNow set to false.
        addBookToBookShelf(book, chapterId, showToast, startReader, trackParams, false);
    }


    /**
     * isTmpBook is computed before the upsert, so it reflects the state before adding. The reader
     * opens only when startReader is set, the flag is still pending and the current time is past
     * lastShelfReportTime. For example, two calls 500 ms apart open it only once. A combined trace
     * is passed only when both the page trace and trackParams exist.
     */
    public void addBookToBookShelf(BookInfo book, int chapterId, boolean showToast, boolean startReader, String trackParams, boolean uploadNow) {

        if (startReader) {
            pendingShelfReport = true;
        }
        final boolean isTmpBook = (!isInBookShelf(book.getSiteBookID()) || tmpBook) && !addedToBookshelf;
        try {
            BookShelfManager.getInstance().upsertBookSimpleAndUpload(book, chapterId, true, uploadNow, true);
            runOnUiThread(() -> {
                if (showToast) {
                    try {
                        Toast.makeText(this, "书籍已添加到书架", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (startReader && pendingShelfReport && System.currentTimeMillis() > lastShelfReportTime) {
                    lastShelfReportTime = System.currentTimeMillis() + 2000;
                    pendingShelfReport = false;
                    final Map<String, Object> params = new HashMap<>();
                    params.put("keyBookId", book.getSiteBookID());
                    params.put(BookDetailActivity.KEY_BOOK_TMP, isTmpBook);
                    params.put("hideDetail", true);
                    params.put("isNewBook",isNewBook);
                    if (bookParams != null && bookParams.containsKey(KEY_BOOK_TRACE) && !TextUtils.isEmpty(trackParams)) {
                        String tmpTrace = BiLogManager.getInstance().buildTrace(getTraceParam(bookParams), trackParams, book.getSiteBookID() + "");
                        params.put("keyIsTmpBookTrace", tmpTrace);
                    }
                    params.put("keyBookFreeState",bookFreeState);
                    AppHelper.startActivity(BookDetailActivity.this, ReadActivity.class, params);
                    isNewBook = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Static, so it holds no activity reference itself; everything view-related goes through the
     * callback.
     */
    private static class AppBarLayoutOffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {
        private AppBarLayoutOffsetChangedCallback callback;

        AppBarLayoutOffsetChangedListener(@NonNull AppBarLayoutOffsetChangedCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            int totalScrollRange = appBarLayout.getTotalScrollRange();
            int halfRange = totalScrollRange / 2;
            int offset = Math.abs(verticalOffset);

            // Offset 0 counts as expanded idle and an offset at or past the range counts as
            // collapsed idle. Only offsets in between fire the scrolling and alpha callbacks. With
            // a range of 400 and offset -100, alpha is 0.25, the half value is 0.5 and the VIP
            // button gets 100.0 and 0.25.
            if (verticalOffset == 0) {
                callback.onExpandIdle();
            }else if(offset >= totalScrollRange) {
                callback.onCollapseIdle();
            }  else {
                callback.onScrolling(verticalOffset);
                callback.onAlphaChanged((float) offset / (float) totalScrollRange);
                callback.onHalfAlphaChanged(
                        offset > halfRange ? ((float) totalScrollRange - (float) offset) / (float) halfRange : (float) offset / (float) halfRange,
                        offset > halfRange
                );
                callback.onAdjustVipView((float) offset, (float)offset / (float) totalScrollRange);
            }
        }
    }



    /**
     * AppBarLayout的局部滚动监听器！
     */
    private interface AppBarLayoutOffsetChangedCallback {

        void onExpandIdle();
        void onCollapseIdle();
        void onScrolling(int verticalOffset);
        void onAlphaChanged(float alpha);
        void onHalfAlphaChanged(float halpAlpha, boolean value);
        void onAdjustVipView(float alpha, float alphaLast);
    }
}
