package com.evveza.adreader.ui.main.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.activity.RankListActivity;
import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.activity.TestEvveZaApplication;
import com.evveza.adreader.ui.main.MainActivity;
import com.evveza.adreader.viewHolder.bookStore.HeaderOnlyTitleViewHolder;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookStoreFragmentTest {

    @Test
    public void theFirstChannelShowsTheServersBlocksWhoseHeadersOpenTheRankList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_1).performClick();
        ScreenWait.until("the store's pages", () -> main.findViewById(R.id.book_store_view_pager) != null);
        View store = main.findViewById(R.id.book_store_view_pager);
        // the stand-in's channel 男生: a banner, then one block per rank with that rank's books
        ScreenWait.until("the first rank block", () -> ScreenWait.shows(store, "人气榜") && ScreenWait.shows(store, "星港夜行"));
        RecyclerView blocks = (RecyclerView) ScreenWait.shownView(store, R.id.book_store_item_recyclerview);
        blocks.scrollToPosition(blocks.getAdapter().getItemCount() - 1);
        ScreenWait.until("the last rank block", () -> ScreenWait.shows(store, "完本榜"));
        assertTrue(ScreenWait.shows(store, "青云剑录"));

        // a block's header is the first commit's HeaderOnlyTitleViewHolder; its 更多 opens the rank's list
        View header = ScreenWait.itemShowing(blocks, "完本榜");
        assertTrue(blocks.getChildViewHolder(header) instanceof HeaderOnlyTitleViewHolder);
        ScreenWait.savePng(header, "store_header");
        header.findViewById(R.id.book_store_header_more).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(RankListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("完本榜", list.getStringExtra(RankListActivity.TITLE));
    }

    @Test
    public void theFeedChannelSettlesWithOneBookLessThanTheAdSpacingAndItsBooksOpenTheReader() throws Exception {
        // a fifth book in the stand-in's data: the feed lists 5 books, one less than every feed ad's spacing of 6
        List<JsonObject> books = ReflectionHelpers.getField(ReflectionHelpers.getField(TestEvveZaApplication.SERVER, "library"), "books");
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
            long end = System.currentTimeMillis() + 20_000;
            while (!looper.isIdle() || ScreenWait.shownView(screen, R.id.book_store_feed_name) == null) {
                assertTrue("the feed channel settles", System.currentTimeMillis() < end);
                if (looper.isIdle()) Thread.sleep(20); else looper.runOneTask();
            }
            View row = ScreenWait.shownView(screen, R.id.book_store_feed_name);
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            RecyclerView feed = (RecyclerView) row.getParent();
            feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
            ScreenWait.until("the fifth book", () -> ScreenWait.itemShowing(feed, "雾港来信") != null);
            ScreenWait.savePng(screen, "store_feed");
            ScreenWait.itemShowing(feed, "雾港来信").performClick();
            ScreenWait.until("the reader", () -> shadowOf(main).peekNextStartedActivity() != null);
            Intent reader = shadowOf(main).getNextStartedActivity();
            assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());
            assertEquals(31000, reader.getIntExtra("keyBookId", 0));
        } finally {
            books.remove(fifth);
        }
    }
}
