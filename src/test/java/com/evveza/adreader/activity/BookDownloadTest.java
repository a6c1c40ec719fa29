/*
 * Drives a book download from its detail page through to reading it. The download service's binder
 * is registered with the shadow application and bound through the singleton helper, and the splash
 * screen is run until the app config is loaded. The detail page's download button then opens the
 * rewarded-video offer. Dismissing the video dialog must lead to a video notify hit and a finished
 * download. The reader must then lay out the first chapter while every user-center request is
 * refused, with no new downloadChapter hit. The second test checks that the offer removes itself
 * when no config has been read.
 */
package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evveza.adreader.R;
import com.evveza.adreader.activity.TestEvveZaApplication;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.service.download.book.DLBookService;
import com.evveza.adreader.shelf.DownloadServiceHelper;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.UserSex2;
import com.evveza.adreader.util.cache.AppInfoHolder;
import com.evveza.adreader.view.dlg.RewardDownloadDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {

    /**
     * Book id shared by the detail intent's book_id parameter, the service's status queries and
     * the reader check.
     */
    private static final int BOOK = 21000;

    /** The app lets go of the download service that the test bound. */
    @After
    public void unbind() {
        // The helper comes from getInstance and so outlives a test; without unbinding, the next
        // test would start with a service already bound.
        DownloadServiceHelper.getInstance().unbindService();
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
        // A bare Activity is enough as the binding context; the connection callback arrives
        // through the looper, hence the wait on getService.
        DownloadServiceHelper.getInstance().bindService(Robolectric.buildActivity(Activity.class).setup().get());
        ScreenWait.until("the download service is bound", () -> DownloadServiceHelper.getInstance().getService() != null);

        // The app, started a second time, reads its config (the offer's texts among it) from the server.
        AppHelper.putBoolean("user_agreement", true);
        AppPrefs.saveSexTypeName(UserSex2.BOY.getName());
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The offer reads its texts from this config; the second test shows that the offer closes
        // itself when the config is missing.
        ScreenWait.until("the app's config", () -> AppInfoHolder.getInstance().getAppBasicInfo() != null);

        Intent detail = new Intent().putExtra(BookDetailActivity.KEY_BOOK_INFO, "book_id=" + BOOK + "&trace=test");
        ActivityController<BookDetailActivity> page = Robolectric.buildActivity(BookDetailActivity.class, detail).setup();
        BookDetailActivity activity = page.get();
        // performClick does nothing useful until a listener is attached, so the test waits for the
        // page to wire the button first.
        ScreenWait.until("the detail's download button", () -> activity.findViewById(R.id.btn_right).hasOnClickListeners());
        // A user without VIP is offered a rewarded video (ad site 48) for today's download of the book.
        activity.findViewById(R.id.btn_right).performClick();
        ScreenWait.until("the offer to watch a video", () -> activity.getSupportFragmentManager()
                .findFragmentByTag(RewardDownloadDialog.rewardDownloadTag) != null);
        DialogFragment offer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(RewardDownloadDialog.rewardDownloadTag);
        ScreenWait.until("the offer's video button", () -> offer.getView().findViewById(R.id.tv_reward_tip).hasOnClickListeners());
        // The count is taken before the click, so the later wait sees a notify caused by this
        // video and not by an earlier one.
        int notified = TestEvveZaApplication.SERVER.hits("/assemble/app/video/notify");
        offer.getView().findViewById(R.id.tv_reward_tip).performClick();
        // The video plays in a Dialog, found as the latest dialog the shadow recorded.
        ScreenWait.until("the video plays", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The video, watched to its end, is closed; the page, which the video covered, comes back.
        ShadowDialog.getLatestDialog().dismiss();
        ScreenWait.until("the server hears of the video", () -> TestEvveZaApplication.SERVER.hits("/assemble/app/video/notify") > notified);
        page.pause().resume();
        DLBookService.DownloadBinderApi downloads = DownloadServiceHelper.getInstance().getService();
        // Polls the binder until the book's status is 5, the value this test treats as downloaded.
        ScreenWait.until("the book is downloaded", () -> downloads.getStatus(BOOK) == 5);
        assertEquals("已下载", downloads.getStatusText(BOOK, 4));

        // The prefix refusal makes every user-center request fail. Comparing downloadChapter hits
        // before and after the reader opens shows that no chapter was fetched.
        TestEvveZaApplication.SERVER.refuse("/userCenter/");
        int refusedBefore = TestEvveZaApplication.SERVER.hits("/userCenter/v310/downloadChapter");
        activity.findViewById(R.id.btn_center).performClick();
        // peek leaves the intent queued, and getNextStartedActivity then takes it for building the
        // reader.
        ScreenWait.until("the reader starts", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, read).setup().get();
        // Chapter layout happens asynchronously, so the page text is empty until this wait
        // succeeds.
        ScreenWait.until("the first chapter is laid out", () -> reader.pageController.getCurrentPageText().length() > 0);
        String text = reader.pageController.getCurrentPageText();
        assertTrue(text, text.startsWith("江南的梅雨季总是格外漫长"));
        assertEquals(refusedBefore, TestEvveZaApplication.SERVER.hits("/userCenter/v310/downloadChapter"));
    }

    @Test
    public void theDownloadOfferStaysClosedBeforeTheAppsConfigIsRead() {
        // No config yet: the offer has no texts to show.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RewardDownloadDialog.newInstance().show(activity.getSupportFragmentManager(), RewardDownloadDialog.rewardDownloadTag);
        // Idling runs the fragment transaction and the dialog's creation; only after that can its
        // removal be seen in the fragment manager.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(RewardDownloadDialog.rewardDownloadTag));
    }
}
