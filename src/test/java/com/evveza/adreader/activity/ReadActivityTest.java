package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.service.download.book.DLBookService;
import com.evveza.adreader.service.readHistory.BookReadHistoryEngine;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.RaffleDialogManager;
import com.evveza.adreader.view.ReadPage.paging.ReadPageController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Supplier;

import shared.reader.mode.ModeManager;

/**
 * The reader against the stand-in server's books (stubs/server/data/library.json): 11000 and 21000
 * are free, chapter 4 of 12000 is paid. The screen is low enough that a chapter takes several pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h360dp")
public class ReadActivityTest {

    /** The shelf as the home screen sets it up. */
    @Before
    public void shelfAsTheHomeScreenSetsItUp() {
        BookShelfManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        BookShelfManager.getInstance().init(() -> { });
    }

    /** Opens the book the way the app does: put on the shelf from its details, then the reader starts. */
    private ActivityController<ReadActivity> open(int bookId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppHelper.openBookRead(host, bookId, 0, "test");
        return start(host);
    }

    /** The reader the host started. */
    private static ActivityController<ReadActivity> start(Activity host) {
        ScreenWait.until("the reader is started", () -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Robolectric runs no bound service by itself: the download service's own binder is handed in.
        shadowOf(host.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(host, DLBookService.class), Robolectric.setupService(DLBookService.class).onBind(null));
        ActivityController<ReadActivity> controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        ReadPageController pages = controller.get().pageController;
        ScreenWait.until("a chapter is laid out", () -> pages.getCurrentPageText().length() > 0);
        return controller;
    }

    /** Book 21000 read from its details page, not added to the shelf, once the reader has its exit offer's config. */
    private static ReadActivity readFromDetails() {
        TestEvveZaApplication.SERVER.refuse("/covers/");
        Intent intent = new Intent().putExtra(BookDetailActivity.KEY_BOOK_INFO, "book_id=21000&trace=test");
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        View read = detail.findViewById(R.id.btn_center);
        ScreenWait.until("the detail's read button", read::hasOnClickListeners);
        read.performClick();
        ReadActivity activity = start(detail).get();
        ScreenWait.until("the exit offer's config", () -> activity.hasExitConfig);
        return activity;
    }

    private static void tapRight(ReadActivity activity) {
        View page = activity.findViewById(R.id.read_page_view);
        float x = page.getWidth() - 10;
        float y = page.getHeight() - 10;
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A tap in the middle of the page, through the window: views over the page take it first. */
    private static void tapMiddle(ReadActivity activity) {
        View page = activity.findViewById(R.id.read_page_view);
        int[] at = new int[2];
        page.getLocationInWindow(at);
        float x = at[0] + page.getWidth() / 2f;
        float y = at[1] + page.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A button of the dialog shown over the reader, once the dialog is 280 dp wide and the button inside it. */
    private static View buttonOf(ReadActivity activity, Supplier<Dialog> dialog, int id, String png) {
        ScreenWait.until("the dialog", () -> dialog.get() != null && dialog.get().getWindow().getDecorView().getWidth() > 0);
        View window = dialog.get().getWindow().getDecorView();
        assertEquals(280 * window.getResources().getDisplayMetrics().density, window.getWidth(), 1);
        View button = window.findViewById(id);
        Rect shown = new Rect();
        assertTrue(button.getGlobalVisibleRect(shown) && shown.width() == button.getWidth() && shown.height() == button.getHeight());
        ScreenWait.savePng(activity.getWindow().getDecorView(), png, window);
        return button;
    }

    private static boolean shown(ReadActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void openCatalogAt(ReadActivity activity, int position) {
        activity.findViewById(R.id.chapter).performClick();
        ListView list = activity.findViewById(R.id.lv_chapter_list);
        ScreenWait.until("the catalog lists the chapters", () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(null, position, 0);
    }

    /** Chapter 4 of 12000 from the catalog, turned to the page after its preview. */
    private ReadActivity openPaywall() {
        ReadActivity activity = open(12000).get();
        openCatalogAt(activity, 3);
        ScreenWait.until("chapter 4 opens", () -> activity.pageController.getCurrentChapterId() == 12004);
        String preview = activity.pageController.getCurrentPageText();
        assertTrue(preview, preview.startsWith("灯塔画了整整一个月") && !preview.contains("完成的那天"));
        ScreenWait.until("the paywall after the preview", () -> {
            tapRight(activity);
            return shown(activity, R.id.read_paying);
        });
        return activity;
    }

    @Test
    public void aBookOpensFromTheShelfAtItsFirstPage() {
        ReadActivity activity = open(11000).get();
        String text = activity.pageController.getCurrentPageText();
        assertTrue(text, text.startsWith("青云山下起了薄雾"));
    }

    @Test
    public void aTapInThePageMiddleOpensTheMenuAndASecondTapClosesIt() {
        ReadActivity activity = open(11000).get();
        tapMiddle(activity);
        assertTrue(shown(activity, R.id.read_menu));
        ScreenWait.until("the menu is laid out", () -> activity.findViewById(R.id.ll_menu_bottom).getHeight() > 0);
        ScreenWait.savePng(activity.getWindow().getDecorView(), "reader-menu");
        tapMiddle(activity);
        assertFalse(shown(activity, R.id.read_menu));
    }

    /** Without VIP the menu's download goes through the detail page's offer: the privilege page here. */
    @Test
    public void aDownloadWithoutVipGoesThroughTheOffer() {
        ReadActivity activity = open(11000).get();
        tapMiddle(activity);
        activity.findViewById(R.id.download_all_book).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, activity.getDownloadTaskStatus());
    }

    /** Back leaves when the exit offer was refused, e.g. while another dialog (the ad's) is registered. */
    @Test
    public void backLeavesTheReaderWhenTheExitOfferIsNotShown() {
        ReadActivity activity = open(11000).get();
        ScreenWait.until("the exit offer's config", () -> activity.hasExitConfig);
        Dialog other = new Dialog(activity);
        other.show();
        RaffleDialogManager.getInstance().tryShowDialog(other, activity);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        other.dismiss();
        assertTrue(activity.isFinishing());
    }

    /** A book read from its details, not added: back (after the exit offer) asks to add it, 加入书架 keeps it and leaves. */
    @Test
    public void leavingABookReadFromItsDetailsAsksToAddItToTheShelf() {
        ReadActivity activity = readFromDetails();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // the new reader's exit offer comes first; its close refuses it
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_x).performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);

        ScreenWait.until("the add-to-shelf question", () -> activity.getSupportFragmentManager().findFragmentByTag("TipDialog") != null);
        buttonOf(activity, () -> ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TipDialog")).requireDialog(),
                R.id.module_dialog_app_tip_sure, "reader-add-to-shelf").performClick();
        assertEquals("书籍已添加到书架", ShadowToast.getTextOfLatestToast());
        assertTrue(BookShelfManager.getInstance().containsBook(21000));
        assertTrue(activity.isFinishing());
    }

    /** A book read from its details, not on the shelf: back offers it for the shelf, and 加入书架 keeps it and leaves. */
    @Test
    public void backOnABookReadFromItsDetailsOffersItForTheShelf() {
        ReadActivity activity = readFromDetails();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        buttonOf(activity, ShadowDialog::getLatestDialog, R.id.dialog_add_bookshelf, "reader-exit-offer").performClick();
        assertTrue(activity.isFinishing());
        assertTrue(activity.isInBookShelf());
    }

    /** Listening needs the voice package: when its download fails, the error dialog's 重新下载 fetches it again. */
    @Test
    public void aFailedVoiceDownloadIsTriedAgainFromItsDialog() {
        TestEvveZaApplication.SERVER.refuse("/static/app/");
        ReadActivity activity = open(11000).get();
        tapMiddle(activity);
        activity.findViewById(R.id.listen_book_iv).performClick();
        View again = buttonOf(activity, () -> activity.unlockDialog, R.id.rv_re_download, "reader-voice-error");
        Dialog first = activity.unlockDialog;
        again.performClick();
        ScreenWait.until("the voice is fetched again", () -> activity.unlockDialog != null && activity.unlockDialog != first);
        assertEquals(2, TestEvveZaApplication.SERVER.hits("/static/app/baidu.tar.gz"));
    }

    /** Basic mode holds the actions the menu guards, e.g. the scroll mode, which otherwise leads to buying VIP. */
    @Test
    public void basicModeHoldsTheGuardedActions() {
        ModeManager.instance.switchMode(2);
        ReadActivity activity = open(11000).get();
        activity.findViewById(R.id.flip_scroll).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("基本功能模式下不可使用此功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapsOnTheRightTurnPagesThroughTheChapterEndIntoTheNextChapter() {
        ReadActivity activity = open(11000).get();
        boolean[] chapterEnd = new boolean[1];
        ScreenWait.until("chapter 2 is reached", () -> {
            chapterEnd[0] |= activity.pageController.getCurrentChapterId() == 11001 && shown(activity, R.id.read_recom);
            if (activity.pageController.getCurrentChapterId() != 11002) {
                tapRight(activity);
            }
            return activity.pageController.getCurrentChapterId() == 11002;
        });
        assertTrue(chapterEnd[0]);
        assertTrue(activity.pageController.getCurrentPageText().startsWith("第二天清晨，沈砚终于爬上了山顶"));
    }

    @Test
    public void theCatalogOpensTheChapterChosen() {
        ReadActivity activity = open(11000).get();
        openCatalogAt(activity, 2);
        ScreenWait.until("chapter 3 opens", () -> activity.pageController.getCurrentChapterId() == 11003);
        assertTrue(activity.pageController.getCurrentPageText().startsWith("后山的竹林比沈砚想象中还要大"));
    }

    @Test
    public void aBookmarkIsListedAndLeadsBackToItsPage() {
        ReadActivity activity = open(11000).get();
        tapRight(activity);
        String marked = activity.pageController.getCurrentPageText();
        activity.findViewById(R.id.book_mark).performClick();
        activity.pageController.gotoChapter(11003, 0);

        activity.findViewById(R.id.chapter).performClick();
        activity.findViewById(R.id.read_mark_tab).performClick();
        ListView marks = activity.findViewById(R.id.read_mark_list);
        assertEquals(1, marks.getAdapter().getCount());
        assertTrue(marks.getAdapter().getItem(0).toString().startsWith("第一章 山门外的少年"));
        marks.performItemClick(null, 0, 0);
        assertEquals(marked, activity.pageController.getCurrentPageText());
    }

    @Test
    public void aPaidChapterShowsItsPreviewThenThePaywall() {
        ReadActivity activity = openPaywall();
        ScreenWait.savePng(activity.getWindow().getDecorView(), "reader-paywall");
        // A new reader has no coins: the buy button leads to recharging, the chapter stays shut.
        TextView buy = activity.findViewById(R.id.button_buy_paying);
        assertEquals("充值订阅本章", buy.getText().toString());
        buy.performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(activity, R.id.read_paying));
    }

    @Test
    public void aRewardedVideoUnlocksThePaidChapter() {
        ReadActivity activity = openPaywall();
        activity.findViewById(R.id.item_watch_video_layout).performClick();
        ScreenWait.until("the video plays", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ScreenWait.until("the whole chapter opens", () -> !shown(activity, R.id.read_paying)
                && activity.pageController.getCurrentPageText().contains("完成的那天"));
    }

    @Test
    public void aLargerFontPutsFewerCharactersOnThePage() {
        ReadActivity activity = open(11000).get();
        int before = activity.pageController.getCurrentPageText().length();
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.font_size_add).performClick();
        }
        int after = activity.pageController.getCurrentPageText().length();
        assertTrue(before + " -> " + after, after < before);
    }

    @Test
    public void theReadingPositionIsKeptAfterLeavingAndReopening() {
        ActivityController<ReadActivity> first = open(21000);
        for (int i = 0; i < 3; i++) {
            tapRight(first.get());
        }
        int chapterId = first.get().pageController.getCurrentChapterId();
        String text = first.get().pageController.getCurrentPageText();
        first.pause().stop().destroy();
        assertEquals(chapterId, new BookReadHistoryEngine(RuntimeEnvironment.getApplication()).getByBookId(21000).getChapterIndex());
        // The shelf comes back from the database, as after a new start of the app.
        BookShelfManager.getInstance().init(() -> { });

        ReadActivity reopened = open(21000).get();
        assertEquals(chapterId, reopened.pageController.getCurrentChapterId());
        assertEquals(text, reopened.pageController.getCurrentPageText());
        // the catalog, loaded again for a book whose chapter count is known, lets the progress bar move
        ScreenWait.until("the progress bar", () -> reopened.findViewById(R.id.read_progress).isEnabled());
    }

    @Test
    public void pageChapterEndAndBannerAdsShowFromTheChapterTheAdConfigurationNames() {
        ReadActivity activity = open(11000).get();
        ViewGroup banner = activity.findViewById(R.id.read_banner_container);
        int[] firstAdChapter = new int[3];
        TextView[] adTitle = new TextView[1];
        boolean[] pageAdLaidOut = new boolean[1];
        ScreenWait.until("a page ad, a chapter-end ad and the bottom banner", () -> {
            // Ad requests are spaced out in time: the clock moves on, and the server answers, between turns.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            int number = activity.pageController.getCurrentChapterId() - 11000;
            if (firstAdChapter[0] == 0 && shown(activity, R.id.read_screen_ad)) {
                firstAdChapter[0] = number;
                adTitle[0] = (TextView) ScreenWait.shownView(activity.findViewById(R.id.read_screen_ad), R.id.text_title);
                ScreenWait.savePng(activity.getWindow().getDecorView(), "reader-page-ad");
                // It reads as a page: the poster as wide as the card, 查看详情 a button under it.
                View ad = activity.findViewById(R.id.read_screen_ad);
                int[] poster = new int[2];
                int[] button = new int[2];
                View posterView = ScreenWait.shownView(ad, R.id.img_poster);
                posterView.getLocationInWindow(poster);
                ScreenWait.shownView(ad, R.id.button).getLocationInWindow(button);
                pageAdLaidOut[0] = posterView.getWidth() > ad.getWidth() * 3 / 4 && button[1] > poster[1] + posterView.getHeight();
            }
            if (firstAdChapter[1] == 0 && shown(activity, R.id.read_recom) && shown(activity, R.id.ad_chapter_end_wrapper)) {
                firstAdChapter[1] = number;
                ScreenWait.savePng(activity.getWindow().getDecorView(), "reader-chapter-end");
            }
            if (firstAdChapter[2] == 0 && banner.getChildCount() > 0) {
                firstAdChapter[2] = number;
            }
            boolean all = firstAdChapter[0] != 0 && firstAdChapter[1] != 0 && firstAdChapter[2] != 0;
            if (!all) {
                tapRight(activity);
            }
            return all;
        });
        // The server's chapterAdsCfg lets ads in from chapter 3.
        assertTrue(firstAdChapter[0] >= 3 && firstAdChapter[1] >= 3 && firstAdChapter[2] >= 3);
        assertFalse(((ViewGroup) activity.findViewById(R.id.ad_container_page)).getChildCount() == 0);
        // The page ad's words take the page's text colour, which the reader hands on with its skin.
        assertEquals(0xFF, Color.alpha(adTitle[0].getCurrentTextColor()));
        assertTrue(pageAdLaidOut[0]);
    }
}
