/*
 * Drives the home screen's shelf tab under Robolectric on a fixed 360x760dp xhdpi screen, covering
 * its floating icon, its menu and the dialogs it shows: sign-in, recommendation, cloud sync,
 * raffle, exit and delete. Each test builds MainActivity and polls with ScreenWait.until until the
 * wanted view, fragment tag or dialog appears. It then calls ScreenWait.savePng on the screen and
 * asserts on sizes, clicks and the intents the screen starts. Config entries are set before the
 * activity is built; static ones on SignInDialogHelper are nulled in finally blocks so later tests
 * start without them. Server paths whose dialog would otherwise come first are refused beforehand.
 */
package com.evveza.adreader.ui.main.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.activity.TestEvveZaApplication;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.bean.app.AppBasicInfo;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.ui.main.MainActivity;
import com.evveza.adreader.ui.user.account.TestAccountSupport;
import com.evveza.adreader.util.SignInDialogHelper;
import com.evveza.adreader.util.UserSex2;
import com.evveza.adreader.util.net.HttpClient;
import com.evveza.adreader.view.dlg.BookShelfDeleteDialog;
import com.evveza.adreader.view.dlg.CloudyBooksDialog;
import com.evveza.adreader.view.dlg.RaffleDialog;
import com.evveza.adreader.view.dlg.RaffleResultDialog;
import com.evveza.adreader.view.dlg.RecommendBookDialog;
import com.evveza.adreader.view.webview.WebViewAdState;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.Dispatcher;

@RunWith(RobolectricTestRunner.class)
public class BookShelfFragmentTest {

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void theFloatingIconStaysASmallIconInItsCorner() {
        // ad site 7 shows a cover as its icon; the layout keeps it small whatever the image's size
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawable is set asynchronously, so the test polls for it before measuring anything.
        ImageView icon = main.findViewById(R.id.ad_bottom_icon);
        ScreenWait.until("the floating icon", () -> icon.getDrawable() != null);
        float density = main.getResources().getDisplayMetrics().density;
        // 64dp in pixels: at xhdpi the density is 2, so both sides must be at most 128 px whatever
        // the cover image's own size.
        assertTrue(icon.getWidth() <= 64 * density && icon.getHeight() <= 64 * density);
        ScreenWait.savePng(main.getWindow().getDecorView(), "shelf");
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void theNewUsersSignInIsDialogWideAndItsButtonOpensItsPage() {
        // the config's seven-day sign-in as the splash keeps it (the stand-in server's config has none)
        AppBasicInfo.Cash7SignInBean sign = new AppBasicInfo.Cash7SignInBean();
        sign.tip = "新用户七天签到，每天都能领现金";
        sign.amount = 250;
        sign.buttonText = "立即签到";
        sign.jumpUrl = TestEvveZaApplication.SERVER.baseUrl() + "/benefit";
        // A static field outlives this test, which is why the finally block sets it back to null.
        SignInDialogHelper.cash7SignInBean = sign;
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The dialog is a DialogFragment added under the tag cash7SignIn, so polling for the
            // tag waits out its asynchronous show.
            ScreenWait.until("the sign-in dialog", () -> main.getSupportFragmentManager().findFragmentByTag("cash7SignIn") != null);
            View window = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("cash7SignIn")).requireDialog().getWindow().getDecorView();
            // A width of 0 means the window is not laid out yet, and the bounds checks below would
            // compare zeros.
            ScreenWait.until("the dialog is laid out", () -> window.getWidth() > 0);
            ScreenWait.savePng(main.getWindow().getDecorView(), "shelf-new-user-sign", window);
            // 280dp is 560 px at density 2, out of a 720 px wide screen (360dp), so the dialog
            // must take most of the width.
            assertTrue("dialog-wide", window.getWidth() >= 280 * window.getResources().getDisplayMetrics().density);
            // Both the sign button and the close button must lie wholly inside the dialog's
            // window, so neither is cut off at an edge.
            for (int id : new int[] {R.id.dialog_new_user_seven_sign_btn, R.id.dialog_new_user_seven_sign_x}) {
                View view = window.findViewById(id);
                int[] at = new int[2];
                view.getLocationInWindow(at);
                assertTrue(at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
            }
            window.findViewById(R.id.dialog_new_user_seven_sign_btn).performClick();
            // Nothing is awaited here, so the start of WebViewActivity must be recorded by the
            // time performClick returns.
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            // The url extra must be the configured jumpUrl unchanged, with no added parameters.
            assertEquals(sign.jumpUrl, page.getStringExtra("url"));
        } finally {
            SignInDialogHelper.cash7SignInBean = null;
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void aBookAddedFromTheDetailPageIsListedAndCanBeDeleted() {
        // Robolectric's default graphics decode a cover without pixels, on which the detail header's palette finds
        // no colour: the covers stay away, as when they fail to load
        TestEvveZaApplication.SERVER.refuse("/covers/");
        // The extra is a query string rather than a bean: book 22000 plus a trace parameter.
        Intent detail = new Intent().putExtra(BookDetailActivity.KEY_BOOK_INFO, "book_id=22000&trace=test");
        BookDetailActivity page = Robolectric.buildActivity(BookDetailActivity.class, detail).setup().get();
        View add = page.findViewById(R.id.btn_left);
        // The button gets its listener asynchronously, and a click before that would do nothing.
        ScreenWait.until("the add-to-shelf button", add::hasOnClickListeners);
        add.performClick();
        // This is checked without waiting, so the add must reach BookShelfManager within the click
        // itself.
        assertTrue(BookShelfManager.getInstance().containsBook(22000));
        // Finishing the detail page leaves the MainActivity built next to read the shelf that the
        // manager now holds.
        page.finish();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView shelf = main.findViewById(R.id.book_shelf_recyclerview);
        // 晴日便利店 is the title shown for book 22000, the only book this test adds.
        ScreenWait.until("the shelf lists the book", () -> ScreenWait.itemShowing(shelf, "晴日便利店") != null);

        // A long press on the book's row puts the shelf into edit mode, which shows the edit menu.
        ScreenWait.itemShowing(shelf, "晴日便利店").performLongClick();
        ScreenWait.until("the edit menu", () -> main.findViewById(R.id.edit_menu).isShown());
        ScreenWait.savePng(main.getWindow().getDecorView(), "shelf_edit");
        main.findViewById(R.id.edit_menu_delete).performClick();
        ScreenWait.until("the delete dialog", () -> ShadowDialog.getLatestDialog() instanceof BookShelfDeleteDialog);
        // The delete dialog's confirm button has the id button_download, and its label is checked
        // to be 删除.
        TextView delete = ShadowDialog.getLatestDialog().findViewById(R.id.button_download);
        assertEquals("删除", delete.getText().toString());
        ScreenWait.savePng(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "shelf_delete_dialog");
        delete.performClick();

        // The row leaves the list after the click, so this waits; the manager is then checked
        // without waiting.
        ScreenWait.until("the book leaves the shelf", () -> ScreenWait.itemShowing(shelf, "晴日便利店") == null);
        assertFalse(BookShelfManager.getInstance().containsBook(22000));
        // Deleting also ends edit mode, hiding the edit menu.
        assertFalse(main.findViewById(R.id.edit_menu).isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void aDoubleTapOnDeleteOpensTwoDialogsThatCancelCloseOneByOne() {
        // 星港夜行 is on the shelf from the start, with no add step.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView shelf = main.findViewById(R.id.book_shelf_recyclerview);
        ScreenWait.until("the shelf lists a book", () -> ScreenWait.itemShowing(shelf, "星港夜行") != null);
        ScreenWait.itemShowing(shelf, "星港夜行").performLongClick();
        ScreenWait.until("the edit menu", () -> main.findViewById(R.id.edit_menu).isShown());
        main.findViewById(R.id.edit_menu_delete).performClick();
        // Taken before the second tap, so it holds the dialog of the first tap.
        BookShelfDeleteDialog first = (BookShelfDeleteDialog) ShadowDialog.getLatestDialog();
        // A second tap before either dialog is answered opens a second BookShelfDeleteDialog,
        // which becomes the latest.
        main.findViewById(R.id.edit_menu_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        // Cancelling the latest dialog must leave the first one open; only its own cancel closes
        // it.
        assertTrue(first.isShowing());
        first.findViewById(R.id.button_cancel).performClick();
        assertFalse(first.isShowing());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void theShelfsBannerRestsWhileTheStoresFeedChannelIsShownAndPlaysAgainBackOnTheShelf() {
        // a boy reader's shelf holds the boys' books; the banner recommends the others
        AppPrefs.saveSexTypeName(UserSex2.BOY.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = main.getWindow().getDecorView();
        RecyclerView banner = main.findViewById(R.id.book_shelf_yy_tt_banner);
        // The banner is a RecyclerView paged by a LinearLayoutManager, so its first visible
        // position is the page on show.
        LinearLayoutManager pages = (LinearLayoutManager) banner.getLayoutManager();
        ScreenWait.until("the shelf's banner", banner::isShown);

        // and a card recommends one of them over the shelf; its cover opens the book's page (the server's jumpUrl)
        ScreenWait.until("the recommended book", () -> ShadowDialog.getLatestDialog() instanceof RecommendBookDialog);
        View card = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ScreenWait.until("the card is laid out", () -> card.getWidth() > 0);
        ScreenWait.savePng(screen, "shelf-recommend-book", card);
        assertTrue("dialog-wide", card.getWidth() >= 280 * main.getResources().getDisplayMetrics().density);
        // The cover is the card's iv_active view.
        ScreenWait.tap(card.findViewById(R.id.iv_active));
        // The tap both closes the card and starts the page, whose url is read next.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").contains("/bookStore/bookDetail?book_id="));

        // main_tab_1 is the store tab; the shelf and its banner stay built but are no longer
        // shown.
        main.findViewById(R.id.main_tab_1).performClick();
        ScreenWait.until("the store's channels", () -> ScreenWait.shownText(screen, "精选") != null);
        ScreenWait.shownText(screen, "精选").performClick();
        // Waiting on the server's hit count for the feed path, rather than on a view, marks the
        // moment the feed channel is active.
        ScreenWait.until("the feed channel's books", () -> TestEvveZaApplication.SERVER.hits("/goway/goread/app/feed/getFeedModuleInfo") > 0);
        int page = pages.findFirstVisibleItemPosition();
        // Ten seconds of main-looper time pass while the banner is hidden, and its first visible
        // page must not move.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("the hidden banner rests", page, pages.findFirstVisibleItemPosition());

        main.findViewById(R.id.main_tab_0).performClick();
        // Five seconds of looper time back on the shelf are enough for the banner to leave the
        // page it rested on.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(banner.isShown());
        assertNotEquals("back on the shelf it plays", page, pages.findFirstVisibleItemPosition());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void backOnTheShelfAsksDialogWideAndConfirmingLeavesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A full down and up pair of back key events, as a real press sends them.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ScreenWait.until("the exit dialog", () -> main.getSupportFragmentManager().findFragmentByTag("dialog_exit_read") != null);
        View window = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_exit_read"))
                .requireDialog().getWindow().getDecorView();
        TextView exit = ScreenWait.shownText(window, "确认退出");
        int[] at = new int[2];
        exit.getLocationInWindow(at);
        // 280dp is at least 560 px at this density, out of a 720 px screen.
        assertTrue("dialog-wide", window.getWidth() >= 280 * main.getResources().getDisplayMetrics().density);
        // Only the right and bottom edges are checked: the button must end inside the dialog's
        // window.
        assertTrue("确认退出 in the window", at[0] + exit.getWidth() <= window.getWidth() && at[1] + exit.getHeight() <= window.getHeight());
        ScreenWait.savePng(main.getWindow().getDecorView(), "exit_dialog", window);
        exit.performClick();
        // Confirming finishes MainActivity, the screen this app was left on.
        assertTrue(main.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void theSignInWebDialogShowsItsPageOverTheShelfAndThePagesCloseClosesIt() throws Exception {
        // the config's sign-in page as the splash keeps it (the stand-in server's config has none)
        AppBasicInfo.CashSignInCfgBean sign = new AppBasicInfo.CashSignInCfgBean();
        // The dialog's page is served by the test server, so its content can be fetched below.
        sign.dialogUrl = TestEvveZaApplication.SERVER.baseUrl() + "/h5/signIn";
        SignInDialogHelper.cashSignInCfg = sign;
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ScreenWait.until("the sign-in dialog", () -> main.getSupportFragmentManager().findFragmentByTag("app_dialog_tip_login") != null);
            DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("app_dialog_tip_login");
            View window = dialog.requireDialog().getWindow().getDecorView();
            ScreenWait.until("the dialog is laid out", () -> window.getWidth() > 0);
            ScreenWait.savePng(main.getWindow().getDecorView(), "shelf-sign-in-web", window);
            assertTrue("dialog-wide", window.getWidth() >= 280 * window.getResources().getDisplayMetrics().density);
            WebView web = window.findViewById(R.id.wb_webview);
            String url = shadowOf(web).getLastLoadedUrl();
            // The loaded url is the configured one with three query parameters appended, fixed
            // here at isLogin=0, isDark=0 and site=1.
            assertEquals(sign.dialogUrl + "?isLogin=0&isDark=0&site=1", url);
            // The page is fetched directly over a plain URL connection to check that its script
            // calls YYApp.close().
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("YYApp.close()"));
            }
            // What the page's script does on its close button.
            ((WebViewAdState) shadowOf(web).getJavascriptInterface("YYApp")).close();
            // Closing removes the fragment tagged app_dialog_tip_login and clears
            // SignInDialogHelper.signInDialogShown.
            ScreenWait.until("the dialog closes", () -> main.getSupportFragmentManager().findFragmentByTag("app_dialog_tip_login") == null);
            assertFalse(SignInDialogHelper.signInDialogShown);
        } finally {
            // Cleared even if an assertion fails, so no later test sees this sign-in page.
            SignInDialogHelper.cashSignInCfg = null;
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void booksFoundOnTheCloudShelfAtSignInAreOfferedOnACardAndSyncPutsThemOnTheShelf() {
        // Each test that signs in uses its own phone number.
        TestAccountSupport.signIn("13900000031");
        TestAccountSupport.keepOnCloudShelf(21000, 21002);
        // what the sign-in's cloud sync leaves when the account's cloud shelf holds books (an account of another device);
        // no recommended book (whose card, one dialog at a time, would come first)
        AppPrefs.saveShowPullCloudyState(true);
        TestEvveZaApplication.SERVER.refuse("/goway/retent/app/shelf/getShelfRecommend");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenWait.until("the cloud shelf's offer", () -> ShadowDialog.getLatestDialog() instanceof CloudyBooksDialog);
        View card = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ScreenWait.until("the card is laid out", () -> card.getWidth() > 0);
        ScreenWait.savePng(main.getWindow().getDecorView(), "shelf-cloud-sync", card);
        // At least 560 px at density 2, out of a 720 px screen.
        assertTrue("dialog-wide", card.getWidth() >= 280 * main.getResources().getDisplayMetrics().density);
        // the shelf's own pull has answered (else it puts the books it asked for back after the sync), as on a shelf at rest
        Dispatcher requests = HttpClient.getInstance().getClient().dispatcher();
        // Running plus queued OkHttp calls: zero means no request is in flight or waiting.
        ScreenWait.until("the shelf's requests end", () -> requests.runningCallsCount() + requests.queuedCallsCount() == 0);
        // Runs the main-thread callbacks of those finished calls before the tap, so none of them
        // lands after the sync.
        ShadowLooper.idleMainLooper();
        // Taps the card's button by its text 同步.
        ScreenWait.tap(card, "同步");
        // the shelf's books (its add-book tile and ads count as 0) are the cloud's
        ScreenWait.until("the shelf holds the cloud's book alone", () -> BookShelfManager.getInstance().getBookIds().stream()
                .filter(id -> id != 0).collect(Collectors.toList()).equals(Collections.singletonList(21000)));
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void aNewUsersRaffleDrawsOnACardAndThePrizesCardOpensTheCashPage() {
        TestAccountSupport.signIn("13900000032");
        Dispatcher requests = HttpClient.getInstance().getClient().dispatcher();
        // the config that the sign-in fetches (it carries no raffle) is in before the test sets one
        ScreenWait.until("the sign-in's requests end", () -> requests.runningCallsCount() + requests.queuedCallsCount() == 0);
        // Delivers the finished calls' callbacks so the fetched config is stored before the raffle
        // config below replaces it.
        ShadowLooper.idleMainLooper();
        // the config's raffle for a user who came today, as the splash keeps it (the stand-in server's config has none)
        String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // Gson's fromJson reads leniently, so the unquoted keys and single-quoted strings parse;
        // popFrequency and condList are given as they stand.
        EvveZaApplication.getInstance().setRaffleCfgBean(new Gson().fromJson(
                "{activateTime:'" + today + "',popFrequency:2,condList:[{am:0}]}", AppBasicInfo.CashRaffleCfgBean.class));
        // and no recommended book, whose card would come first
        TestEvveZaApplication.SERVER.refuse("/goway/retent/app/shelf/getShelfRecommend");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the shelf asks for the raffle a moment after it shows
        ScreenWait.until("the raffle", () -> {
            // Advancing the main looper's clock by 100 ms per poll lets tasks posted with a delay
            // come due.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return ShadowDialog.getLatestDialog() instanceof RaffleDialog;
        });
        View card = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ScreenWait.until("the card is laid out", () -> card.getWidth() > 0);
        ScreenWait.savePng(main.getWindow().getDecorView(), "shelf-raffle", card);
        assertTrue("dialog-wide", card.getWidth() >= 280 * main.getResources().getDisplayMetrics().density);
        // Taps the card's button by its text 立即抽奖.
        ScreenWait.tap(card, "立即抽奖");
        // the board runs four seconds at least before it stops on the prize the server drew
        ScreenWait.until("the prize", () -> {
            // 500 ms of looper time per poll, so the board's four seconds take at least eight
            // polls.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return ShadowDialog.getLatestDialog() instanceof RaffleResultDialog;
        });
        View prize = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ScreenWait.until("the prize is laid out", () -> prize.getWidth() > 0);
        ScreenWait.savePng(main.getWindow().getDecorView(), "shelf-raffle-prize", prize);
        // The prize text must end with 元, whatever amount the server drew.
        assertTrue(((TextView) prize.findViewById(R.id.tv_desc)).getText().toString().endsWith("元"));
        ScreenWait.tap(prize, "领取");
        // Claiming starts a page whose url holds /cash.
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").contains("/cash"));
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void withTheGameCentreTheShelfsMenuIsAPanelWhoseStyleRowSwitchesTheShelf() {
        // the config's game centre as the splash keeps it (the stand-in server's config has none): the top bar has a menu
        EvveZaApplication.getInstance().showGameState = 1;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenWait.tap(main.findViewById(R.id.top_bar_r_more));
        // The menu is a PopupWindow, found through the application's shadow rather than through
        // the activity's views.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View panel = menu.getContentView();
        ScreenWait.until("the menu is laid out", () -> panel.getWidth() > 0);
        ScreenWait.savePng(panel, "shelf-menu");
        // With the game centre on, the panel lists 云书架 among its rows.
        assertTrue(ScreenWait.shows(panel, "云书架"));
        int mode = AppPrefs.getBookShelfShowMode();
        // The style row flips the shelf's show mode saved in AppPrefs and dismisses the menu.
        ScreenWait.tap(panel.findViewById(R.id.menu_pop_bs_style));
        assertNotEquals(mode, AppPrefs.getBookShelfShowMode());
        assertFalse(menu.isShowing());
    }
}
