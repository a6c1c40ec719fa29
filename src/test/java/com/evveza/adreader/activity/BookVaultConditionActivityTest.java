/*
 * Opens the filtered book list through its static starter for the 男生 channel and checks that
 * choosing the 已完结 radio button drops the serialised book while keeping the finished one.
 */
package com.evveza.adreader.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookVaultConditionActivityTest {

    @Test
    public void choosingFinishedNarrowsTheClassifysBooks() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BookVaultConditionActivity.startBookSelectedFiltration(from, "", "男生", "", "", "1");
        // Robolectric starts nothing by itself, so the intent the starter recorded on the
        // launching activity is used to build the page.
        BookVaultConditionActivity page = Robolectric.buildActivity(BookVaultConditionActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        View list = page.findViewById(R.id.activity_filtration_item_recyclerview);
        // Both titles must be present first, so that the later disappearance comes from the filter
        // and not from a slow first load.
        ScreenWait.until("both books of 男生", () -> ScreenWait.shows(list, "青云剑录") && ScreenWait.shows(list, "星港夜行"));

        // shownText finds the shown view with this text under the header; it is the radio button
        // for the finished filter.
        RadioButton finished = (RadioButton) ScreenWait.shownText(page.findViewById(R.id.filtration_type_header_layout), "已完结");
        finished.performClick();

        // 星港夜行 is still being written
        ScreenWait.until("the serialised book leaves", () -> !ScreenWait.shows(list, "星港夜行"));
        assertTrue(ScreenWait.shows(list, "青云剑录"));
    }
}
