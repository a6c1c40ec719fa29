/*
 * Tests for the in-app update flow, started from the profile tab of MainActivity. Each test tells
 * the test server to offer version 9.9.9 with a given download URL, then uses
 * updateOfferedFromTheProfile to open the update dialog and taps its OK button. The first test
 * checks the dialog's layout, the installer intent and that the downloaded file matches the served
 * bytes. The second gives a URL the server doesn't serve, with a forced update, and checks the
 * error toast and that the dialog is offered again.
 */
package com.evveza.adreader.ad.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.activity.TestEvveZaApplication;
import com.evveza.adreader.fragment.upgrade.UpgradeFragment;
import com.evveza.adreader.fragment.upgrade.UpgradeProgressFragment;
import com.evveza.adreader.storage.BookMarkStorage;
import com.evveza.adreader.ui.main.MainActivity;
import com.evveza.adreader.util.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    /**
     * Sets the agreement flag before each test so it is stored before MainActivity starts.
     */
    @Before
    public void agreed() {
        AppHelper.putBoolean("user_agreement", true);
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void anUpdateAnswerDownloadsTheFileTheServerNamesAndHandsItToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Any file the server serves stands for the new APK.
        String url = TestEvveZaApplication.SERVER.baseUrl() + "/covers/21000.png";
        // Grants the install permission on the shadow package manager, so the flow can go on to
        // the installer intent.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View window = updateOfferedFromTheProfile(activity, url, false);
        // Saves a PNG of the screen, under the name "upgrade", together with the dialog window.
        ScreenWait.savePng(activity.getWindow().getDecorView(), "upgrade", window);
        TextView title = window.findViewById(R.id.upgrade_title);
        View card = (View) title.getParent();
        // The version in the title is the one updateOfferedFromTheProfile gave the server.
        assertEquals("发现新版本 9.9.9", title.getText().toString());
        // The card is 280 dp wide; under the xhdpi qualifier the density is 2.0, so the expected
        // width is 560 px, with a tolerance of 1.
        assertEquals(280 * window.getResources().getDisplayMetrics().density, card.getWidth(), 1);
        int[] cardAt = new int[2], at = new int[2];
        card.getLocationInWindow(cardAt);
        // Each button must be shown, lie inside the card from left to right and end above the
        // card's bottom edge.
        for (int id : new int[] {R.id.upgrade_ok, R.id.upgrade_close}) {
            View button = window.findViewById(id);
            button.getLocationInWindow(at);
            assertTrue(button.isShown() && at[0] >= cardAt[0] && at[0] + button.getWidth() <= cardAt[0] + card.getWidth()
                    && at[1] + button.getHeight() <= cardAt[1] + card.getHeight());
            // getBottom() is measured in the card's coordinates, since the title's parent is the
            // card; subtracting cardAt[1] turns the button's window y into the same coordinates.
            assertTrue("title above the buttons", title.getBottom() <= at[1] - cardAt[1]);
        }
        ScreenWait.tap(window.findViewById(R.id.upgrade_ok));

        // The download runs in the background, so the test waits until an activity start has been
        // recorded before taking it.
        ScreenWait.until("the installer is called", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over through a content URI under the app's FileProvider authority, not
        // as a file path.
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        byte[] served;
        // The classpath resource is the same file the server serves at /covers/21000.png.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("stubserver/covers/21000.png")) {
            served = in.readAllBytes();
        }
        // The downloaded file is stored as apk/<md5 of the url>.apk, so different URLs get
        // different files; its bytes must equal the served bytes exactly.
        assertArrayEquals(served, Files.readAllBytes(BookMarkStorage.getFile(app, "apk/" + AppHelper.md5Hex(url) + ".apk").toPath()));
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void aForcedUpdateWhoseDownloadFailsSaysSoAndOffersTheUpdateAgain() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // force is true and the server has no file at this URL, so the download fails.
        View window = updateOfferedFromTheProfile(activity, TestEvveZaApplication.SERVER.baseUrl() + "/covers/none.apk", true);
        ScreenWait.tap(window.findViewById(R.id.upgrade_ok));

        ScreenWait.until("the failed download is told", () -> ShadowToast.showedToast("下载超时，请重试。"));
        // The progress fragment must be gone and the update fragment back, which means the forced
        // update is offered again after the failure.
        ScreenWait.until("the update is offered again", () -> activity.getSupportFragmentManager()
                .findFragmentByTag(UpgradeProgressFragment.TAG_UPGRADE_PROGRESS) == null
                && activity.getSupportFragmentManager().findFragmentByTag(UpgradeFragment.TAG_UPGRADE) != null);
        // A failed forced update does not close the activity.
        assertFalse(activity.isFinishing());
    }

    /** The update dialog's window, opened by the profile's 版本更新 cell with the server offering the url. */
    private static View updateOfferedFromTheProfile(FragmentActivity activity, String url, boolean force) throws Exception {
        // Runs 600 ms of posted startup work on the main looper before the tab is tapped.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.main_tab_4).performClick();
        ScreenWait.until("the profile's rows", () -> activity.findViewById(R.id.person_cell_update).isShown());
        // The update answer is set only after the profile is shown and just before the tap, so the
        // check that the tap starts receives it.
        TestEvveZaApplication.SERVER.setAppUpdate("9.9.9", url, force);

        // The app's ClickThrottle drops a tap within half a second of the last one (the tab's).
        Thread.sleep(510);
        activity.findViewById(R.id.person_cell_update).performClick();
        ScreenWait.until("the update dialog", () ->
                activity.getSupportFragmentManager().findFragmentByTag(UpgradeFragment.TAG_UPGRADE) != null);
        // The dialog is taken by the same tag the wait above looked for, so it cannot be null
        // here.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(UpgradeFragment.TAG_UPGRADE);
        View window = dialog.requireDialog().getWindow().getDecorView();
        // Locations and widths are zero until layout runs, so the caller's geometry checks need
        // this wait.
        ScreenWait.until("the dialog is laid out", () -> window.getWidth() > 0);
        return window;
    }
}
