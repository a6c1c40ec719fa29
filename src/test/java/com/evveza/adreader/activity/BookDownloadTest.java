package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.evveza.adreader.R;
import com.evveza.adreader.activity.TestEvveZaApplication;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.service.download.book.DLBookService;
import com.evveza.adreader.shelf.DownloadServiceHelper;
import com.evveza.adreader.storage.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {

    private static final int BOOK = 21000;

    /** The app lets go of the download service that the test bound, and the server answers chapters again. */
    @After
    public void unbindAndAnswerChapters() {
        DownloadServiceHelper.getInstance().unbindService();
        TestEvveZaApplication.SERVER.allow("/userCenter/");
    }

    @Test
    public void aBookDownloadedFromItsDetailsOpensInTheReaderWhileTheServerRefusesChapters() {
        // Robolectric's default graphics decode a cover without pixels, on which the detail header's palette finds
        // no colour: the covers stay away, as when they fail to load
        TestEvveZaApplication.SERVER.refuse("/covers/");
        Application app = RuntimeEnvironment.getApplication();
        // The system hands the app the service's binder when the home screen binds it.
        DLBookService service = Robolectric.buildService(DLBookService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DLBookService.class),
                new ComponentName(app, DLBookService.class), service.onBind(null));
        DownloadServiceHelper.getInstance().bindService(Robolectric.buildActivity(Activity.class).setup().get());
        ScreenWait.until("the download service is bound", () -> DownloadServiceHelper.getInstance().getService() != null);
        // Today's rewarded video for this book was watched (the gate for users without VIP).
        AppPrefs.addDownloadBook(BOOK);

        Intent detail = new Intent().putExtra(BookDetailActivity.KEY_BOOK_INFO, "book_id=" + BOOK + "&trace=test");
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, detail).setup().get();
        ScreenWait.until("the detail's download button", () -> activity.findViewById(R.id.btn_right).hasOnClickListeners());
        activity.findViewById(R.id.btn_right).performClick();
        DLBookService.DownloadBinderApi downloads = DownloadServiceHelper.getInstance().getService();
        ScreenWait.until("the book is downloaded", () -> downloads.getStatus(BOOK) == 5);
        assertEquals("已下载", downloads.getStatusText(BOOK, 4));

        TestEvveZaApplication.SERVER.refuse("/userCenter/");
        int refusedBefore = TestEvveZaApplication.SERVER.hits("/userCenter/v310/downloadChapter");
        activity.findViewById(R.id.btn_center).performClick();
        ScreenWait.until("the reader starts", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, read).setup().get();
        ScreenWait.until("the first chapter is laid out", () -> reader.pageController.getCurrentPageText().length() > 0);
        String text = reader.pageController.getCurrentPageText();
        assertTrue(text, text.startsWith("江南的梅雨季总是格外漫长"));
        assertEquals(refusedBefore, TestEvveZaApplication.SERVER.hits("/userCenter/v310/downloadChapter"));
    }
}
