/*
 * Drives the store tab (main_tab_1) of MainActivity under Robolectric against
 * TestEvveZaApplication.SERVER. It covers the rank blocks and their headers, the treasure box
 * opened by a rewarded video, the feed channel's book list and the empty store. Tests that change
 * the server reach its private library and routes by reflection and put back what they changed in
 * finally blocks, because every test reaches the same server object through a static field. The
 * treasure box test starts from SplashActivity and hands the splash's next intent to MainActivity,
 * so the config the splash fetches is in place before the home screen.
 */
package com.evveza.adreader.ui.main.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.activity.RankListActivity;
import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.activity.SplashActivity;
import com.evveza.adreader.activity.TestEvveZaApplication;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.ui.main.MainActivity;
import com.evveza.adreader.ui.user.account.TestAccountSupport;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.util.UserSex2;
import com.evveza.adreader.viewHolder.bookStore.HeaderOnlyTitleViewHolder;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class BookStoreFragmentTest {

    @Test
    public void theFirstChannelShowsTheServersBlocksWhoseHeadersOpenTheRankList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_1).performClick();
        // The store's pager is added only after the tab is chosen, so the test waits for it before
        // looking inside.
        ScreenWait.until("the store's pages", () -> main.findViewById(R.id.book_store_view_pager) != null);
        View store = main.findViewById(R.id.book_store_view_pager);
        // the stand-in's channel 男生: a banner, then one block per rank with that rank's books
        ScreenWait.until("the first rank block", () -> ScreenWait.shows(store, "人气榜") && ScreenWait.shows(store, "星港夜行"));
        // The shown RecyclerView holding the channel's blocks.
        RecyclerView blocks = (RecyclerView) ScreenWait.shownView(store, R.id.book_store_item_recyclerview);
        // Scrolling to the last adapter position binds the last block, so its texts become
        // findable.
        blocks.scrollToPosition(blocks.getAdapter().getItemCount() - 1);
        ScreenWait.until("the last rank block", () -> ScreenWait.shows(store, "完本榜"));
        assertTrue(ScreenWait.shows(store, "青云剑录"));

        // a block's header is the first commit's HeaderOnlyTitleViewHolder; its 更多 opens the rank's list
        View header = ScreenWait.itemShowing(blocks, "完本榜");
        // The row with the rank's title is held by a HeaderOnlyTitleViewHolder.
        assertTrue(blocks.getChildViewHolder(header) instanceof HeaderOnlyTitleViewHolder);
        ScreenWait.savePng(header, "store_header");
        // The header's 更多 starts RankListActivity, whose TITLE extra must be the block's title.
        header.findViewById(R.id.book_store_header_more).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(RankListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("完本榜", list.getStringExtra(RankListActivity.TITLE));
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void aSignedInUserOpensTheTreasureBoxByAVideoAndItCountsDownToTheNext() {
        AppHelper.putBoolean("user_agreement", true);
        AppPrefs.saveSexTypeName(UserSex2.BOY.getName());
        TestAccountSupport.signIn("13900000003");
        // from the launcher: the splash gets the app config (with the stand-in's chest task) and its ad is skipped
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher's own intent, so the splash runs as it does at a cold start from the home
        // screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        ScreenWait.until("the splash ad", () -> ScreenWait.shownText(splash.getWindow().getDecorView(), "Skip") != null);
        ScreenWait.shownText(splash.getWindow().getDecorView(), "Skip").performClick();
        // Skipping the ad finishes the splash once it has started the home screen.
        ScreenWait.until("the home screen", splash::isFinishing);
        // The splash's started intent, extras included, builds MainActivity; the controller is
        // kept to pause and resume it later.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        MainActivity main = home.get();
        main.findViewById(R.id.main_tab_1).performClick();
        ScreenWait.until("the treasure box", () -> ScreenWait.shows(main.getWindow().getDecorView(), "开宝箱领金币"));
        View box = main.findViewById(R.id.rl_treasure_box);
        ScreenWait.savePng(main.getWindow().getDecorView(), "store_treasure_box");

        box.performClick();
        ScreenWait.savePng(main.getWindow().getDecorView(), "store_treasure_box_open");
        View open = ScreenWait.shownText(main.findViewById(R.id.treasure_box_container), "看视频开宝箱");
        // ClickThrottle keeps its last click time in a static field; zeroing it stops the throttle
        // from dropping this click so soon after the box's.
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L);
        open.performClick();
        // the rewarded video of site 45: the stand-in's placeholder for its entry, closed by its Close
        Supplier<View> video = () -> ShadowDialog.getShownDialogs().stream().map(d -> d.getWindow().getDecorView())
                .filter(d -> ScreenWait.shows(d, "Ad 7004500001")).findFirst().orElse(null);
        ScreenWait.until("the video plays", () -> video.get() != null);
        // The count before Close, so exactly one more report is expected after it.
        int reports = TestEvveZaApplication.SERVER.hits("/assemble/app/video/notify");
        ScreenWait.shownText(video.get(), "Close").performClick();
        // chestSpeechDone is a private field of MainActivity, read by reflection on each poll
        // until it is true.
        ScreenWait.until("the server answers the reward", () -> ReflectionHelpers.<Boolean>getField(main, "chestSpeechDone"));
        assertEquals(reports + 1, TestEvveZaApplication.SERVER.hits("/assemble/app/video/notify"));
        assertFalse("the box opens", main.findViewById(R.id.treasure_box_container).isShown());
        // a video network's own screen covers home while it plays: home resumes with the server's answer, the next box counts down
        home.pause().resume();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.module_view_toast_message);
        assertEquals("成功打开宝箱，获得20金币", toast.getText().toString());
        // the words lie on the toast's box, which has its backing by day as the night one has by night
        View back = (View) toast.getParent();
        assertEquals(R.id.module_view_toast_root, back.getId());
        assertNotNull(back.getBackground());
        View shown = toast.getRootView();
        // The toast's view is not in a window here, so it is measured to at most the screen's
        // width (taken from the box's root) with an unspecified height (a spec of 0), then laid
        // out by hand before saving.
        shown.measure(View.MeasureSpec.makeMeasureSpec(box.getRootView().getWidth(), View.MeasureSpec.AT_MOST), 0);
        shown.layout(0, 0, shown.getMeasuredWidth(), shown.getMeasuredHeight());
        ScreenWait.savePng(shown, "toast");
        // 00:1 matches any reading from 00:19 to 00:10, and 00:09 the first second below that.
        ScreenWait.until("the countdown", () -> ScreenWait.shows(box, "00:1") || ScreenWait.shows(box, "00:09"));
        ScreenWait.savePng(main.getWindow().getDecorView(), "store_treasure_box_countdown");
        // After ten seconds of looper time the box shows its label again.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(ScreenWait.shows(box, "开宝箱领金币"));
    }

    @Test
    public void theFeedChannelSettlesWithOneBookLessThanTheAdSpacingAndItsBooksOpenTheReader() throws Exception {
        // a fifth book in the stand-in's data: the feed lists 5 books, one less than every feed ad's spacing of 6
        List<JsonObject> books = ReflectionHelpers.getField(ReflectionHelpers.getField(TestEvveZaApplication.SERVER, "library"), "books");
        // A deep copy, so changing the id, title and readers leaves the first book untouched.
        JsonObject fifth = books.get(0).deepCopy();
        fifth.addProperty("id", 31000);
        fifth.addProperty("bookName", "雾港来信");
        fifth.addProperty("readers", 1000);
        books.add(fifth);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View screen = main.getWindow().getDecorView();
            main.findViewById(R.id.main_tab_1).performClick();
            ScreenWait.until("the store's channels", () -> ScreenWait.shownText(screen, "精选") != null);
            ScreenWait.shownText(screen, "精选").performClick();
            // the channel settles: the main thread runs dry, which an endless chain of ad requests never lets it do
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            // Twenty seconds of wall-clock time, not looper time, bound the wait.
            long end = System.currentTimeMillis() + 20_000;
            while (!looper.isIdle() || ScreenWait.shownView(screen, R.id.book_store_feed_name) == null) {
                assertTrue("the feed channel settles", System.currentTimeMillis() < end);
                // When idle with no row yet, sleeping 20 ms lets background responses post work;
                // otherwise one task runs at a time, so idleness is seen as soon as it comes.
                if (looper.isIdle()) Thread.sleep(20); else looper.runOneTask();
            }
            View row = ScreenWait.shownView(screen, R.id.book_store_feed_name);
            // Climbs from the book's name up to the row whose parent is the feed's RecyclerView.
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            RecyclerView feed = (RecyclerView) row.getParent();
            feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
            ScreenWait.until("the fifth book", () -> ScreenWait.itemShowing(feed, "雾港来信") != null);
            ScreenWait.savePng(screen, "store_feed");
            ScreenWait.itemShowing(feed, "雾港来信").performClick();
            // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
            // still returns it.
            ScreenWait.until("the reader", () -> shadowOf(main).peekNextStartedActivity() != null);
            Intent reader = shadowOf(main).getNextStartedActivity();
            assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());
            assertEquals(31000, reader.getIntExtra("keyBookId", 0));
        } finally {
            books.remove(fifth);
        }
    }

    @Test
    public void aServerWithNoChannelsShowsTheEmptyStore() throws Exception {
        // the channel list answered with success and no channel
        String path = "/goway/goread/app/bookStore/getMain";
        // The server's path-to-handler map, reached by reflection; put returns the earlier handler
        // so finally can restore it.
        Map<String, Object> routes = ReflectionHelpers.getField(TestEvveZaApplication.SERVER, "routes");
        Class<?> handler = Class.forName("stubs.server.StubServer$Handler");
        // A dynamic proxy of the server's Handler interface that returns a new empty list from
        // whatever method is called.
        Object channels = routes.put(path, Proxy.newProxyInstance(handler.getClassLoader(), new Class<?>[]{handler},
                (proxy, method, args) -> new ArrayList<>()));
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.main_tab_1).performClick();
            // The no-content view may not exist yet, hence the null check before isShown.
            ScreenWait.until("the empty store", () -> main.findViewById(R.id.view_no_content_layout) != null
                    && main.findViewById(R.id.view_no_content_layout).isShown());
        } finally {
            // Puts the original handler back even if the wait fails.
            routes.put(path, channels);
        }
    }
}
