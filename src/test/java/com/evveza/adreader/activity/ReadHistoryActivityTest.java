/*
 * Checks that a book opened in the reader then shows in the reading history. The shelf manager is
 * pointed at the application and initialised. A bare host activity asks AppHelper to open book
 * 21000, and the intent it starts is replayed into a real ReadActivity once the download service
 * is bound. After a chapter has text, the reader goes through its full teardown. Then
 * ReadHistoryActivity is built, and its list must hold exactly one row whose name text matches the
 * book title.
 */
package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.service.download.book.DLBookService;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReadHistoryActivityTest {

    @Test
    public void historyListsTheBookJustRead() {
        BookShelfManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        BookShelfManager.getInstance().init(() -> { });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppHelper.openBookRead(host, 21000, 0, "test");
        ScreenWait.until("the reader is started", () -> shadowOf(host).peekNextStartedActivity() != null);
        Intent read = shadowOf(host).getNextStartedActivity();
        // Registers the binder of a DLBookService set up here for that component, so a bind to
        // DLBookService from the reader is answered in process.
        shadowOf(host.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(host, DLBookService.class), Robolectric.setupService(DLBookService.class).onBind(null));
        ActivityController<ReadActivity> reader = Robolectric.buildActivity(ReadActivity.class, read).setup();
        ScreenWait.until("a chapter is shown", () -> reader.get().pageController.getCurrentPageText().length() > 0);
        // The history screen is built only after the reader has gone through pause, stop and
        // destroy, so anything the reader saves in those steps is in place.
        reader.pause().stop().destroy();

        ReadHistoryActivity history = Robolectric.buildActivity(ReadHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.lv_rank_list);
        ScreenWait.until("a row in the history", () -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_book_name);
        assertEquals("月照西楼", name.getText().toString());
    }
}
