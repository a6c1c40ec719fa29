/*
 * UI tests for the classify screens. The first opens the classify tab in MainActivity, picks 都市
 * and checks that a filter with no books shows the empty message instead of the no-network view.
 * The second builds ClassifyActivity directly from a category with no filters. The third unfolds
 * an AutoLineLayout with a tag too wide to share a line with 全部 and checks the left position that
 * the layout reports.
 */
package com.evveza.adreader.ui.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.ui.main.MainActivity;
import com.evveza.adreader.ui.classify.view.AutoLineLayout;
import com.evveza.adreader.ui.main.bookclassify.model.BookClassify;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.cache.AppInfoHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ClassifyActivityTest {

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void aFilterWithNoBooksSaysSo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the third tab loads the classify list, which arrives asynchronously, so the next
        // lines wait for the 都市 item.
        main.findViewById(R.id.main_tab_3).performClick();
        View tab = main.getWindow().getDecorView();
        ScreenWait.until("the classify tab lists 都市", () -> ScreenWait.shownView(tab, R.id.book_classify_page_item_recyclerview) != null
                && ScreenWait.itemShowing((ViewGroup) ScreenWait.shownView(tab, R.id.book_classify_page_item_recyclerview), "都市") != null);
        ScreenWait.itemShowing((ViewGroup) ScreenWait.shownView(tab, R.id.book_classify_page_item_recyclerview), "都市").performClick();
        // The tap only records the intent under Robolectric; the test builds ClassifyActivity from
        // it itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassifyActivity.class.getName(), next.getComponent().getClassName());

        ClassifyActivity page = Robolectric.buildActivity(ClassifyActivity.class, next).setup().get();
        View screen = page.getWindow().getDecorView();
        // 完结 (finished): the one 都市 book is still being written
        ScreenWait.shownText(page.findViewById(R.id.mc_top), "完结").performClick();
        ScreenWait.until("the no-books message", () -> ScreenWait.shownText(screen, "没有找到相关书籍") != null);
        // The no-network view must not be shown, so the empty result is told apart from a failed
        // request.
        assertNull(ScreenWait.shownView(screen, R.id.tv_no_net));
        // Saves a PNG of the empty result screen.
        ScreenWait.savePng(screen, "classify_empty");
    }

    @Test
    public void aClassifyWithNoFiltersStillOpens() {
        BookClassify.SecondClassify classify = new BookClassify.SecondClassify();
        classify.name = "都市";
        // An empty, non-null filter list is what this test feeds the screen; the category name
        // must still be shown.
        classify.filters = new ArrayList<>();
        // The extras are the keys ClassifyActivity is started with; key_selected carries the
        // category object itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassifyActivity.class)
                .putExtra("key_page_type", 0).putExtra("key_s_name", "都市").putExtra("key_selected", classify);
        ClassifyActivity page = Robolectric.buildActivity(ClassifyActivity.class, intent).setup().get();
        assertNotNull(ScreenWait.shownText(page.getWindow().getDecorView(), "都市"));
    }

    @Test
    public void unfoldedTagsLeaveTheRoomBesideTheirWidestLine() {
        // 全部 | a tag too wide to sit beside it | 言情, unfolded as the rank list's tag row does
        int screen = AppInfoHolder.getInstance().getDisplayMetrics().widthPixels;
        TextView probe = new TextView(RuntimeEnvironment.getApplication());
        probe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        String wide = "都市";
        // Makes wide longer by 都市 until 全部 plus wide, at 14 sp, plus 20 dp on each side no longer
        // fits the screen width, so the two cannot sit on one line.
        while (probe.getPaint().measureText("全部" + wide) + 2 * AppHelper.dpToPx(20) <= screen) {
            wide += "都市";
        }
        ArrayList<BookClassify.TagFilter.FilterOption> tags = new ArrayList<>();
        for (String name : new String[] {"全部", wide, "言情"}) {
            BookClassify.TagFilter.FilterOption tag = new BookClassify.TagFilter.FilterOption();
            tag.optionName = name;
            // The ids are the list positions 0, 1 and 2.
            tag.optionId = tags.size();
            tags.add(tag);
        }
        AutoLineLayout row = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.item_classify_tags, null).findViewById(R.id.al_layout);
        // Holds -1 until onLayoutFinished reports a left value; a one-element array lets the
        // anonymous listener write to it.
        int[] emptyLeft = {-1};
        row.setConfig(AppHelper.dpToPx(60), 2, new AutoLineLayout.TagListener() {
            public void onLayoutFinished(boolean single, int left) { emptyLeft[0] = left; }
            public void onTagSelected(int index, boolean single) { }
            public void onTagsChanged(HashMap<String, String> selected) { }
            public void onExpandStateChanged(boolean hasMoreLine, int count) { }
            public void showLimitNotice(String msg) { }
        });
        // Tags are set with an empty selection map before the row is unfolded.
        row.setTagData(tags, new HashMap());
        row.setState(true);
        // The reported left must be under a quarter of the screen width.
        assertTrue("left " + emptyLeft[0] + " of " + screen, emptyLeft[0] < screen / 4);
    }
}
