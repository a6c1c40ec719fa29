/*
 * Ticks the basic-mode box on BaseModeDetailActivity, confirms the dialog it raises, and checks
 * that the mode is stored as 2 and that the app restarts at SplashActivity in a fresh task.
 */
package com.evveza.adreader.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.activity.SplashActivity;
import com.evveza.adreader.reader.AccountState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseModeDetailActivityTest {

    @Test
    public void choosingTheBasicModeRestartsTheAppInTheModeTheReaderReads() {
        BaseModeDetailActivity page = Robolectric.buildActivity(BaseModeDetailActivity.class).setup().get();
        page.findViewById(R.id.cb_base_mode).performClick();
        // The dialog is found by its fragment tag, so a different tag in the activity would leave
        // this wait to time out.
        ScreenWait.until("the notice", () -> page.getSupportFragmentManager().findFragmentByTag("ConfirmDialogFragment") != null);
        DialogFragment notice = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("ConfirmDialogFragment");
        // requireDialog throws if the fragment has no dialog yet; the wait above only proves the
        // fragment was added.
        notice.requireDialog().findViewById(R.id.ok).performClick();

        // the reader's menu hides downloads, listening and the book options in mode 2
        assertEquals(2, AccountState.INSTANCE.getMode());
        Intent restart = shadowOf(page).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Equality rather than a bit test: the restart intent must carry exactly these two flags
        // and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }
}
