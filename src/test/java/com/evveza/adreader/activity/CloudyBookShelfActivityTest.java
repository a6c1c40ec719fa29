/*
 * Tests the cloud shelf screen for a signed-in user whose cloud shelf holds book 22000 at chapter
 * 22003. The shared helper sets up the local shelf manager, signs in, seeds the cloud shelf, opens
 * the screen and waits until the list is filled. One test imports the listed book and checks that
 * the local database now holds it at that chapter and that the row switches to offering 去阅读. The
 * other refuses the server's delete call and checks that the failure toast appears and that the
 * row stays.
 */
package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.storage.DbHelper;
import com.evveza.adreader.ui.user.account.TestAccountSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudyBookShelfActivityTest {

    /** A signed-in user whose cloud shelf holds one book opens the cloud shelf, which lists it. */
    private static CloudyBookShelfActivity openWithABookOnTheCloudShelf() {
        // The shelf manager gets the application context and is initialised with an empty callback
        // before any screen uses it.
        BookShelfManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        BookShelfManager.getInstance().init(() -> { });
        TestAccountSupport.signIn("13900000001");
        // Book id and chapter id; the import test later checks the local shelf keeps this same
        // chapter.
        TestAccountSupport.keepOnCloudShelf(22000, 22003);

        CloudyBookShelfActivity cloud = Robolectric.buildActivity(CloudyBookShelfActivity.class).setup().get();
        ListView list = cloud.findViewById(R.id.lv_cloudy_bookshelf_list);
        ScreenWait.until("the cloud shelf lists the book", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return cloud;
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void listsTheUsersCloudBooksAndImportsOneToTheShelf() {
        CloudyBookShelfActivity cloud = openWithABookOnTheCloudShelf();
        ListView list = cloud.findViewById(R.id.lv_cloudy_bookshelf_list);
        // getView with no recycled view inflates a fresh row from the adapter, so no layout pass
        // of the ListView is needed.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("晴日便利店", ((TextView) row.findViewById(R.id.tv_book_name)).getText().toString());

        Button add = row.findViewById(R.id.button);
        assertEquals("加书架", add.getText().toString());
        add.performClick();
        List<BookShelfItem> shelf = new ArrayList<>();
        DbHelper.getInstance(cloud).loadAll(shelf, BookShelfItem.class);
        // loadAll fills the list with every stored shelf item; the match needs both the book id
        // and the chapter to agree.
        assertTrue(shelf.stream().anyMatch(item -> item.getBookId() == 22000 && item.getChapterIndex() == 22003));
        ScreenWait.until("the row offers to read it", () -> ScreenWait.shows(list, "去阅读"));
        // The fixed-size screen qualifiers on this test set the size of the saved screenshot.
        ScreenWait.savePng(cloud.getWindow().getDecorView(), "cloud_shelf");
    }

    @Test
    public void booksStayListedWhenTheServerFailsToDeleteThem() {
        CloudyBookShelfActivity cloud = openWithABookOnTheCloudShelf();
        ListView list = cloud.findViewById(R.id.lv_cloudy_bookshelf_list);
        int rows = list.getAdapter().getCount();
        // The refusal is set after the screen has loaded, so only the delete call fails.
        TestEvveZaApplication.SERVER.refuse("/goway/uland/app/cloudyShelf/delete");

        // A long press selects the book; the delete dialog's OK deletes it
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        cloud.okClick();
        // The toast uses its own layout, so its message is read from the custom view instead of
        // the toast's plain text.
        ScreenWait.until("the failed delete is told", () -> ShadowToast.getLatestToast() != null
                && "删除失败，请重试".equals(((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.module_view_toast_message)).getText().toString()));
        assertEquals(rows, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("晴日便利店", ((TextView) row.findViewById(R.id.tv_book_name)).getText().toString());
    }
}
