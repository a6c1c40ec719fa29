package com.evveza.adreader.ui.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.ui.main.MainActivity;
import com.evveza.adreader.ui.main.bookclassify.model.BookClassify;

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
        main.findViewById(R.id.main_tab_3).performClick();
        View tab = main.getWindow().getDecorView();
        ScreenWait.until("the classify tab lists 都市", () -> ScreenWait.shownView(tab, R.id.book_classify_page_item_recyclerview) != null
                && ScreenWait.itemShowing((ViewGroup) ScreenWait.shownView(tab, R.id.book_classify_page_item_recyclerview), "都市") != null);
        ScreenWait.itemShowing((ViewGroup) ScreenWait.shownView(tab, R.id.book_classify_page_item_recyclerview), "都市").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassifyActivity.class.getName(), next.getComponent().getClassName());

        ClassifyActivity page = Robolectric.buildActivity(ClassifyActivity.class, next).setup().get();
        View screen = page.getWindow().getDecorView();
        // 完结 (finished): the one 都市 book is still being written
        ScreenWait.shownText(page.findViewById(R.id.mc_top), "完结").performClick();
        ScreenWait.until("the no-books message", () -> ScreenWait.shownText(screen, "没有找到相关书籍") != null);
        assertNull(ScreenWait.shownView(screen, R.id.tv_no_net));
        ScreenWait.savePng(screen, "classify_empty");
    }

    @Test
    public void aClassifyWithNoFiltersStillOpens() {
        BookClassify.SecondClassify classify = new BookClassify.SecondClassify();
        classify.name = "都市";
        classify.filters = new ArrayList<>();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassifyActivity.class)
                .putExtra("key_page_type", 0).putExtra("key_s_name", "都市").putExtra("key_selected", classify);
        ClassifyActivity page = Robolectric.buildActivity(ClassifyActivity.class, intent).setup().get();
        assertNotNull(ScreenWait.shownText(page.getWindow().getDecorView(), "都市"));
    }
}
