package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.UserSex2;
import com.evveza.adreader.util.cache.AppInfoHolder;
import com.evveza.adreader.view.dlg.RewardDownloadDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    @Test
    public void readButtonOpensTheReaderOnThatBook() {
        // Robolectric's default graphics decode a cover without pixels, on which the detail header's palette finds
        // no colour: the covers stay away, as when they fail to load
        TestEvveZaApplication.SERVER.refuse("/covers/");
        Intent intent = new Intent().putExtra(BookDetailActivity.KEY_BOOK_INFO, "book_id=21000&trace=test");
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        View read = activity.findViewById(R.id.btn_center);
        ScreenWait.until("the detail's read button", read::hasOnClickListeners);

        read.performClick();
        ScreenWait.until("the reader starts", () -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(21000, started.getIntExtra("keyBookId", 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void theHeaderAndIntroAreLaidOutAboveTheBottomBar() {
        TestEvveZaApplication.SERVER.refuse("/covers/");
        Intent intent = new Intent().putExtra(BookDetailActivity.KEY_BOOK_INFO, "book_id=21000&trace=test");
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        View intro = activity.findViewById(R.id.tv_intro);
        ScreenWait.until("the intro", () -> ScreenWait.shows(intro, "沈清辞"));

        View screen = activity.getWindow().getDecorView();
        View header = activity.findViewById(R.id.fragment_book_detail_header);
        View bottom = activity.findViewById(R.id.fragment_book_detail_bottom);
        int[] at = new int[2];
        bottom.getLocationInWindow(at);
        int bottomTop = at[1];
        assertEquals("the bottom bar sits at the bottom", screen.getHeight(), bottomTop + bottom.getHeight());
        assertTrue("the header has a size", header.getHeight() > 0 && header.getWidth() > 0);
        header.getLocationInWindow(at);
        assertTrue("the header is above the bottom bar", at[1] + header.getHeight() <= bottomTop);
        intro.getLocationInWindow(at);
        assertTrue("the intro is above the bottom bar", at[1] + intro.getHeight() <= bottomTop);
        ScreenWait.savePng(screen, "detail");
    }

    /** The offer that 离线缓存 shows a new user: its VIP words open the VIP page, its close mark closes it. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void theDownloadOffersVipWordsOpenTheVipPageAndItsCloseClosesIt() {
        TestEvveZaApplication.SERVER.refuse("/covers/");
        // Started from the launcher a second time, the app reads the offer's texts from the server.
        AppHelper.putBoolean("user_agreement", true);
        AppPrefs.saveSexTypeName(UserSex2.BOY.getName());
        Robolectric.buildActivity(SplashActivity.class).setup();
        ScreenWait.until("the app's config", () -> AppInfoHolder.getInstance().getAppBasicInfo() != null);
        Intent intent = new Intent().putExtra(BookDetailActivity.KEY_BOOK_INFO, "book_id=21000&trace=test");
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        View download = activity.findViewById(R.id.btn_right);
        ScreenWait.until("the detail's download button", download::hasOnClickListeners);
        download.performClick();
        ScreenWait.until("the download offer", () -> activity.getSupportFragmentManager().findFragmentByTag(RewardDownloadDialog.rewardDownloadTag) != null);
        Dialog offer = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(RewardDownloadDialog.rewardDownloadTag)).requireDialog();
        View window = offer.getWindow().getDecorView();
        ScreenWait.until("the offer's texts", () -> ScreenWait.shownText(window, "开通会员无限下载 ") != null);
        ScreenWait.savePng(activity.getWindow().getDecorView(), "detail-download-offer", window);

        tap(window, ScreenWait.shownText(window, "开通会员无限下载 "));
        String url = shadowOf(activity).getNextStartedActivity().getStringExtra("url");
        assertTrue(url, url.contains("/privilegeVIP?"));
        tap(window, ScreenWait.shownText(window, "×"));
        assertFalse(offer.isShowing());
    }

    /** A tap on the middle of a view, through the window it is in: what lies over it takes the tap first. */
    private static void tap(View window, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
