/*
 * Tests the hot-start splash shown when the app comes back to the foreground. A book detail page
 * stands in for the screen the user left, and pausing, stopping, restarting and resuming it acts
 * as leaving and returning. With a saved hot-start time of 1 and a real wait of 1100 ms, the
 * return starts the hot splash. Its ad must stay up through three idled seconds and close on Skip,
 * after which resuming the page opens the server-pushed book in the reader. With a time of 60 and
 * an immediate return, nothing is started.
 */
package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.storage.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotSplashActivityTest {

    private static ActivityController<BookDetailActivity> openDetail(int bookId) {
        Intent intent = new Intent().putExtra(BookDetailActivity.KEY_BOOK_INFO, "book_id=" + bookId + "&trace=test");
        return Robolectric.buildActivity(BookDetailActivity.class, intent).setup();
    }

    @Test
    public void returningAfterTheHotStartTimeShowsTheHotSplashThenOpensTheBookTheServerPushed() throws Exception {
        AppPrefs.saveHotStartSplashTime(1);
        AppPrefs.markBuiltinBookObtained();
        ActivityController<BookDetailActivity> detail = openDetail(11000);
        BookDetailActivity screen = detail.get();
        detail.pause().stop();
        // A real wait past the saved hot-start time of 1, before the page is brought back.
        Thread.sleep(1100);
        detail.restart().resume();

        // The intent is taken off the page's started list to build the splash, which Robolectric
        // would not launch by itself.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(HotSplashActivity.class.getName(), started.getComponent().getClassName());
        HotSplashActivity splash = Robolectric.buildActivity(HotSplashActivity.class, started).setup().get();
        // The detail page is paused again, since the splash now covers it.
        detail.pause();
        // The push is queued while the splash shows; the reader is expected only after the page
        // resumes.
        TestEvveZaApplication.SERVER.pushBook(21000);
        ViewGroup ad = splash.findViewById(R.id.splash_ad_container);
        ScreenWait.until("the splash ad", () -> ScreenWait.shownText(ad, "Skip") != null);
        // Three seconds of looper time pass, and the splash must still be up, so the ad did not
        // close itself early.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse("the ad stays its seconds", splash.isFinishing());
        ScreenWait.shownText(ad, "Skip").performClick();
        ScreenWait.until("Skip closes the hot splash", splash::isFinishing);

        detail.resume();
        ScreenWait.until("the pushed book opens", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent read = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        // The reader intent carries the pushed id under keyBookId, and the default 0 would fail
        // the check.
        assertEquals(21000, read.getIntExtra("keyBookId", 0));
    }

    @Test
    public void returningBeforeTheHotStartTimeShowsNoSplash() {
        // Sixty is far longer than the gap between stop and restart here, so the return must start
        // no activity.
        AppPrefs.saveHotStartSplashTime(60);
        ActivityController<BookDetailActivity> detail = openDetail(11000);
        detail.pause().stop();
        detail.restart().resume();
        assertNull(shadowOf(detail.get()).getNextStartedActivity());
    }
}
