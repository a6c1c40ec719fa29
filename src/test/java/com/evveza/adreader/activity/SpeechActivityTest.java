/*
 * Drives listening to a book through Robolectric on a fixed 360x760 dp screen. Each test opens a
 * book in ReadActivity, taps its listen button and replays the resulting intents into
 * SpeechActivity and SpeechService. Most tests then earn listening time by watching the reward
 * video offered by the paywall dialog. Progress is read back from the shelf item's listen chapter
 * index and offset and from EvveZaApplication.playState, while waitFor and pass move the main
 * looper's clock on. The controllers are kept in fields so the @After method can destroy the
 * service and every screen after each test.
 */
package com.evveza.adreader.activity;

import static com.evveza.adreader.ScreenWait.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.download.book.DLBookService;
import com.evveza.adreader.service.speech.SpeechService;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.cache.TtsEngine;
import com.evveza.adreader.view.FloatingView.FloatingView;
import com.evveza.adreader.view.dlg.ListenPermissionExpireDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class SpeechActivityTest {

    /**
     * Book used by most tests; its listen chapter index is the book id plus the chapter number, so
     * chapter two of this book is stored as 11002.
     */
    private static final int BOOK = 11000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private ActivityController<ReadActivity> reader;
    private ServiceController<SpeechService> service;

    @After
    public void closeTheScreensAndTheService() {
        // The service is torn down first, then each screen in the order it was added, reader
        // before speech screen.
        if (service != null) {
            service.destroy();
        }
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * Lets the main looper's clock run on (the synthesizer stand-in and the screen's delayed work follow it) until
     * the condition holds.
     */
    private static void waitFor(String what, BooleanSupplier condition) {
        // The deadline uses wall-clock time, not the looper's clock, so a condition that never
        // holds fails after about 15 real seconds however far the looper was advanced.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            // Each round advances the looper 50 ms and sleeps 25 ms of real time, so the 15-second
            // limit allows roughly 600 rounds, less the time spent in the condition and the tasks
            // run.
            pass(50);
        }
    }

    private static void pass(long ms) {
        // Runs the main-looper tasks due within ms of simulated time; the real sleep of half that
        // lets work on other threads make progress between rounds.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(ms / 2);
        } catch (InterruptedException e) {
            // An interrupted sleep becomes an AssertionError, so the test fails instead of
            // carrying on with half a wait.
            throw new AssertionError(e);
        }
    }

    private static BookShelfItem book() {
        // Looked up on every call rather than held, so assertions see the item as BookShelfManager
        // holds it at that moment.
        return BookShelfManager.getInstance().getBookItemById(BOOK);
    }

    /**
     * The reader's listen button: the reader fetches the offline voice and opens the speech screen, which starts
     * the service (started here as the system would).
     */
    private SpeechActivity listenFromTheReader(int bookId) {
        // DLBookService is created here and its binder registered for both the intent and the
        // component, so the reader's bind request is answered without a real service start.
        DLBookService downloads = Robolectric.buildService(DLBookService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DLBookService.class),
                new ComponentName(app, DLBookService.class), downloads.onBind(null));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppHelper.openBookRead(host, bookId, 0, "test");
        // Robolectric only queues the reader intent that AppHelper starts from the host; once it
        // appears, it is replayed into a ReadActivity controller.
        ScreenWait.until("the reader is started", () -> shadowOf(host).peekNextStartedActivity() != null);
        reader = Robolectric.buildActivity(ReadActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        screens.add(reader);
        // The listen button is clicked only after the first page has text, that is, after a
        // chapter has been loaded and laid out.
        ScreenWait.until("the first chapter is laid out", () -> reader.get().pageController.getCurrentPageText().length() > 0);

        reader.get().findViewById(R.id.listen_book_iv).performClick();
        ScreenWait.until("the speech screen is started", () -> shadowOf(reader.get()).peekNextStartedActivity() != null);
        ActivityController<SpeechActivity> screen = Robolectric.buildActivity(SpeechActivity.class,
                shadowOf(reader.get()).getNextStartedActivity()).setup();
        screens.add(screen);
        // Started services queue on the application shadow in order, so intents for other services
        // are skipped until the SpeechService one comes up; if none matches, the queue runs dry
        // and the loop ends in a NullPointerException, failing the test.
        Intent started = shadowOf(app).getNextStartedService();
        while (!SpeechService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // onCreate and onStartCommand, with flags 0 and start id 1, are called here because
        // Robolectric records startService without running the service.
        service = Robolectric.buildService(SpeechService.class, started).create().startCommand(0, 1);
        return screen.get();
    }

    private static ListenPermissionExpireDialog paywall() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives the latest dialog only if it is a ListenPermissionExpireDialog that is still
        // showing; any other latest dialog, or a dismissed paywall, gives null.
        return dialog instanceof ListenPermissionExpireDialog && dialog.isShowing() ? (ListenPermissionExpireDialog) dialog : null;
    }

    /** Watches the stand-in network's reward video to its end from the paywall. */
    private static void watchTheRewardVideo(ListenPermissionExpireDialog paywall) {
        // The video button is found by its label text; the wait ends when a dialog newer than the
        // paywall, the video, becomes the latest, and dismissing it ends the video.
        tap(paywall.getWindow().getDecorView(), "看视频继续听书");
        waitFor("the reward video", () -> ShadowDialog.getLatestDialog() != paywall);
        ShadowDialog.getLatestDialog().dismiss();
        pass(100);
    }

    private SpeechActivity listenWithRewardTime(int bookId) {
        SpeechActivity screen = listenFromTheReader(bookId);
        // Listening without rights first raises the paywall, so this waits for it and watches the
        // video, leaving the calling test with granted listening time.
        waitFor("the paywall", () -> paywall() != null);
        watchTheRewardVideo(paywall());
        return screen;
    }

    @Test
    public void listeningMovesFromChapterOneToChapterTwo() {
        SpeechActivity screen = listenWithRewardTime(BOOK);
        TextView title = screen.findViewById(R.id.tv_chapter_title);
        waitFor("chapter 1 is spoken", () -> "第一章 山门外的少年".equals(title.getText().toString()));

        waitFor("chapter 2 is spoken", () -> "第二章 问剑台".equals(title.getText().toString()));
        // Reaching chapter two gives 11000 + 2 = 11002 as the listen chapter index.
        assertEquals(BOOK + 2, book().getListenChapterIndex());
        assertEquals("iflyPlaying", EvveZaApplication.playState);
        ListView catalog = screen.findViewById(R.id.lv_chapter_list);
        TextView row = catalog.getAdapter().getView(1, null, catalog).findViewById(R.id.title);
        // Row 1 of the catalog is chapter two; its title colour is compared with the ARGB value
        // asserted for the row of the chapter now spoken.
        assertEquals(0xFFFD454A, row.getCurrentTextColor());
    }

    @Test
    public void nextPreviousAndTheCatalogChooseTheChapterSpoken() {
        SpeechActivity screen = listenWithRewardTime(BOOK);
        TextView title = screen.findViewById(R.id.tv_chapter_title);
        waitFor("chapter 1 is spoken", () -> "第一章 山门外的少年".equals(title.getText().toString()));

        // Next and previous are tapped by their button labels, and each wait checks the title text
        // shown rather than an internal index.
        tap(screen.getWindow().getDecorView(), "下一章");
        waitFor("the next chapter", () -> "第二章 问剑台".equals(title.getText().toString()));
        tap(screen.getWindow().getDecorView(), "上一章");
        waitFor("the previous chapter", () -> "第一章 山门外的少年".equals(title.getText().toString()));

        ListView catalog = screen.findViewById(R.id.lv_chapter_list);
        waitFor("the catalog", () -> catalog.getAdapter().getCount() == 4);
        // Position 3 with id 3 is the fourth row, so the chosen chapter is chapter four and the
        // index becomes 11000 + 4 = 11004.
        catalog.performItemClick(null, 3, 3);
        waitFor("the chapter chosen in the catalog", () -> "第四章 铸剑".equals(title.getText().toString()));
        assertEquals(BOOK + 4, book().getListenChapterIndex());
    }

    @Test
    public void pauseStopsTheProgressAndResumeContinuesIt() {
        SpeechActivity screen = listenWithRewardTime(BOOK);
        // The pause is tapped only once an offset is saved, the state reads playing and the engine
        // reports ready, so it cannot land before speech has started.
        waitFor("the first sentences are spoken", () -> book().getListenOffset() > 0
                && "iflyPlaying".equals(EvveZaApplication.playState) && TtsEngine.getInstance().getReady());

        tap(screen.getWindow().getDecorView(), "播放/暂停");
        pass(200);
        ScreenWait.savePng(screen.getWindow().getDecorView(), "speech");
        // The offset saved at the pause must stay the same across 1500 ms of looper time plus real
        // sleep.
        int paused = book().getListenOffset();
        pass(1500);
        assertEquals(paused, book().getListenOffset());
        assertEquals("iflyPause", EvveZaApplication.playState);

        tap(screen.getWindow().getDecorView(), "播放/暂停");
        // Resuming must move the offset strictly past the paused value.
        waitFor("speech goes on after the pause", () -> book().getListenOffset() > paused);
        assertEquals("iflyPlaying", EvveZaApplication.playState);
    }

    @Test
    public void theSettingsOpenOverTheScreenAndCloseFromTheirTop() {
        SpeechActivity screen = listenWithRewardTime(BOOK);
        View window = screen.getWindow().getDecorView();
        View settings = screen.findViewById(R.id.speech_set_view);
        // isShown also needs every parent to be visible, so this checks that the panel is not on
        // screen at all.
        assertFalse(settings.isShown());

        tap(window, "设置");
        assertTrue(settings.isShown());
        tap(window, "1.5倍速");
        // The speed choice is stored as a string preference; the value asserted is what the 1.5
        // times option writes.
        assertEquals("8", AppPrefs.getTtsBfSpeed());
        assertTrue(screen.findViewById(R.id.tv_forth_selected).isShown());
        tap(window, "音色2");
        assertEquals(1, AppPrefs.getTtsBdVoiceIndex());
        tap(window, "30分钟");
        // The timer choice lands in a static field of SpeechService, read here directly.
        assertEquals(30, SpeechService.timingType);
        ScreenWait.savePng(screen.getWindow().getDecorView(), "speech-settings");

        // Tapping the panel's top area, not one of its buttons, closes it.
        tap(settings.findViewById(R.id.rl_top));
        assertFalse(settings.isShown());
    }

    @Test
    public void aPaidChapterStopsAtThePayPanel() {
        // Book 12000 is used because its fourth chapter needs paying, and choosing that chapter
        // from the catalog must raise the pay panel with its title.
        SpeechActivity screen = listenWithRewardTime(12000);
        ListView catalog = screen.findViewById(R.id.lv_chapter_list);
        waitFor("the catalog", () -> catalog.getAdapter().getCount() == 4);
        catalog.performItemClick(null, 3, 3);

        View panel = screen.findViewById(R.id.speech_paying_view);
        waitFor("the pay panel", () -> panel.getVisibility() == View.VISIBLE);
        assertEquals("第四章 海角的光", ((TextView) panel.findViewById(R.id.tv_title)).getText().toString());
        // The listen index still moves to the chosen chapter, 12000 + 4 = 12004, even though the
        // pay panel stops there.
        assertEquals(12004, BookShelfManager.getInstance().getBookItemById(12000).getListenChapterIndex());
    }

    @Test
    public void listeningWithoutRightsOpensThePaywallWhoseButtonsOpenVipAndGrantTimeByVideo() {
        // Calls listenFromTheReader directly, so no reward time is granted and the paywall stays
        // up to be inspected.
        SpeechActivity screen = listenFromTheReader(BOOK);
        waitFor("the paywall", () -> paywall() != null);
        ListenPermissionExpireDialog paywall = paywall();
        ScreenWait.savePng(screen.getWindow().getDecorView(), "listen-paywall", paywall.getWindow().getDecorView());
        tap(paywall.getWindow().getDecorView(), "开通会员");
        // The VIP button must start WebViewActivity with ActionUrl.URL_AD_VIP in the url extra,
        // read from the speech screen's started-activity queue.
        Intent vip = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(ActionUrl.URL_AD_VIP, vip.getStringExtra("url"));

        waitFor("listening stops at its first sentence", () -> TtsEngine.getInstance().getReady()
                && "iflyPause".equals(EvveZaApplication.playState));
        // While the paywall is up, the offset taken once playback pauses must not move in the next
        // 1000 ms.
        int stopped = book().getListenOffset();
        pass(1000);
        assertEquals(stopped, book().getListenOffset());
        // The notify count is taken before the video so the later wait needs a strictly higher
        // count, not just any earlier hit.
        int notified = TestEvveZaApplication.SERVER.hits("/assemble/app/video/notify");

        watchTheRewardVideo(paywall);
        // Reward time is stored as an absolute expiry in milliseconds, and subtracting now must
        // leave more than 29 and at most 30 minutes; an expiry set 30 minutes ahead and read 2
        // seconds later leaves 1,798,000 ms, which passes.
        long granted = AppPrefs.getTtsRewardVideoViewTime() - System.currentTimeMillis();
        assertTrue("granted " + granted + " ms", granted > 29 * 60_000L && granted <= 30 * 60_000L);
        waitFor("the server is told of the video", () -> TestEvveZaApplication.SERVER.hits("/assemble/app/video/notify") > notified);
        assertFalse(paywall.isShowing());
        waitFor("listening goes on", () -> book().getListenOffset() > stopped);
        assertEquals("iflyPlaying", EvveZaApplication.playState);
    }

    @Test
    public void theNotificationPausesAndClosesListening() {
        SpeechActivity screen = listenWithRewardTime(BOOK);
        waitFor("speech is under way", () -> book().getListenOffset() > 0 && TtsEngine.getInstance().getReady());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(291);
        // The service's notification is fetched by the id it is posted under, and its RemoteViews
        // are inflated into a FrameLayout so its buttons can be clicked like ordinary views.
        View buttons = notification.contentView.apply(screen, new FrameLayout(screen));
        assertEquals("青云剑录", ((TextView) buttons.findViewById(R.id.book_name)).getText().toString());

        buttons.findViewById(R.id.iv_play).performClick();
        waitFor("the pause", () -> "iflyPause".equals(EvveZaApplication.playState));
        pass(200);
        int paused = book().getListenOffset();
        pass(1000);
        assertEquals(paused, book().getListenOffset());

        buttons.findViewById(R.id.iv_close).performClick();
        pass(100);
        // Closing from the notification must make the service stop itself, finish the speech
        // screen and clear the floating-view preference.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(screen.isFinishing());
        assertFalse(AppPrefs.isTtsShowFloatView());
    }

    @Test
    public void theFloatingPlayerOnAnotherScreenClosesTheService() {
        listenWithRewardTime(BOOK);
        waitFor("speech is under way", () -> book().getListenOffset() > 0);
        // Once the reader has been paused and resumed, a FloatingView is expected among the window
        // manager's views.
        reader.pause().resume();
        ShadowWindowManagerImpl windows = Shadow.extract(reader.get().getSystemService(Context.WINDOW_SERVICE));
        FloatingView floating = null;
        // If several views match, the last one found wins; if none is attached, floating stays
        // null and the visibility assertion fails with a NullPointerException.
        for (View view : windows.getViews()) {
            if (view instanceof FloatingView) {
                floating = (FloatingView) view;
            }
        }
        assertEquals(View.VISIBLE, floating.getVisibility());

        floating.findViewById(R.id.iv_close_button).performClick();
        // The close button must stop SpeechService through stopService, which Robolectric records
        // as the next stopped service.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(SpeechService.class.getName(), stopped.getComponent().getClassName());
        assertEquals(View.GONE, floating.getVisibility());
        assertFalse(AppPrefs.isTtsShowFloatView());
    }
}
