/*
 * Opens search through AppHelper.handleSchemeUrl, searches by an author's name, then goes back and
 * searches with an empty box, which takes the hint word shown there. The hot map pairs each hint
 * word the server may show with the one book it finds, so the test passes whichever word is
 * picked.
 */
package com.evveza.adreader.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void anAuthorsNameFindsTheBookAndAnEmptySearchTakesAHotWord() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppHelper.handleSchemeUrl(from, "evveza://bookStore/search/", "", "");
        // SearchActivity is built from the intent handleSchemeUrl recorded, so it gets the extras
        // that URL produced.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        EditText box = search.findViewById(R.id.search_edit);
        View page = search.findViewById(R.id.search_fragment_group);
        // the stand-in's hot words, each naming one book
        Map<String, String> hot = new HashMap<>();
        hot.put("剑", "青云剑录");
        hot.put("星港", "星港夜行");
        hot.put("便利店", "晴日便利店");
        hot.put("西楼", "月照西楼");
        // Polls until the hint is one of the map's keys, which also shows the hot words have
        // arrived.
        ScreenWait.until("a hot word in the box", () -> hot.containsKey(String.valueOf(box.getHint())));

        box.setText("许知夏");
        search.findViewById(R.id.search_btn).performClick();
        ScreenWait.until("the author's book", () -> ScreenWait.shows(page, "晴日便利店"));
        // Checked only after the author's book shows, so the absence of 星港夜行 means the results
        // were narrowed, not still loading.
        assertFalse(ScreenWait.shows(page, "星港夜行"));

        // Back clears the box but keeps a hint word, which the empty search below copies into the
        // box.
        search.onBackPressed();
        assertEquals("", box.getText().toString());
        String word = String.valueOf(box.getHint());
        search.findViewById(R.id.search_btn).performClick();
        assertEquals(word, box.getText().toString());
        ScreenWait.until("the hot word's book", () -> ScreenWait.shows(page, hot.get(word)));
        assertTrue(hot.containsKey(word));
    }
}
