package com.evveza.adreader.ad.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.activity.TestEvveZaApplication;
import com.evveza.adreader.fragment.upgrade.UpgradeFragment;
import com.evveza.adreader.storage.BookMarkStorage;
import com.evveza.adreader.util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    @Test
    public void anUpdateAnswerDownloadsTheFileTheServerNamesAndHandsItToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Any file the server serves stands for the new APK.
        String url = TestEvveZaApplication.SERVER.baseUrl() + "/covers/21000.png";
        TestEvveZaApplication.SERVER.setAppUpdate("9.9.9", url, false);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // The profile's "check for updates" cell.
        AppUpdater updater = new AppUpdater();
        updater.checkUpdate(activity, true);
        updater.setCallback(new AppUpdater.UpdateCallback() {
            @Override
            public void onUpdateAvailable() {
            }

            @Override
            public void onNoUpdate() {
            }
        });
        ScreenWait.until("the update dialog", () ->
                activity.getSupportFragmentManager().findFragmentByTag(UpgradeFragment.TAG_UPGRADE) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(UpgradeFragment.TAG_UPGRADE);
        dialog.requireView().findViewById(R.id.upgrade_ok).performClick();

        ScreenWait.until("the installer is called", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        byte[] served;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("stubserver/covers/21000.png")) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(BookMarkStorage.getFile(app, "apk/" + AppHelper.md5Hex(url) + ".apk").toPath()));
    }
}
