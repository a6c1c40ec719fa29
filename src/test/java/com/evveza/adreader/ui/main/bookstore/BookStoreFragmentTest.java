package com.evveza.adreader.ui.main.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.activity.RankListActivity;
import com.evveza.adreader.ui.main.MainActivity;
import com.evveza.adreader.viewHolder.bookStore.HeaderOnlyTitleViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
