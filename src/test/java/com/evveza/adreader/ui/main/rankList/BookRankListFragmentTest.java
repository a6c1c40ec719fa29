/*
 * Taps MainActivity's tab with id main_tab_2 and checks that the rank page lists the server's
 * books by name, in the order the server sends them.
 */
package com.evveza.adreader.ui.main.rankList;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BookRankListFragmentTest {

    @Test
    public void theRankTabListsTheRanksBooksInTheServersOrder() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_2).performClick();
        View screen = main.getWindow().getDecorView();
        // the stand-in's 人气榜 for 男生: 星港夜行 (256 000 readers) before 青云剑录 (128 000)
        ScreenWait.until("the rank's books", () -> ScreenWait.texts(screen, R.id.tv_book_name).size() == 2);
        // Compared as a list, so order matters as well as membership; the wait above only fixed
        // the count at two.
        assertEquals(Arrays.asList("星港夜行", "青云剑录"), ScreenWait.texts(screen, R.id.tv_book_name));
    }
}
