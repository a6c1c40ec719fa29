/*
 * Logs in with a phone number through TestAccountSupport, first with a wrong SMS code and then
 * with the code the test application's server issued. It checks the server's error toast and that
 * the screen stays open, then that the login closes it and stores the bound user.
 */
package com.evveza.adreader.ui.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import android.widget.Toast;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.activity.TestEvveZaApplication;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.util.cache.AppInfoHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static final String PHONE = "13800138000";

    @Test
    public void wrongSmsCodeShowsTheServersMessageAndTheRightOneLogsIn() {
        LoginActivity login = TestAccountSupport.openLoginAndRequestCode(PHONE);
        String code = TestEvveZaApplication.SERVER.phoneCode(PHONE);

        // Picks a code sure to be wrong: 000000, or 111111 when 000000 is the real one.
        TestAccountSupport.submitCode(login, code.equals("000000") ? "111111" : "000000");
        ScreenWait.until("the server's message", () -> "验证码错误".equals(latestToast()));
        assertFalse(login.isFinishing());

        TestAccountSupport.submitCode(login, code);
        ScreenWait.until("the login closes the screen", login::isFinishing);
        assertTrue(AppPrefs.isUserBound());
        // The user info cached after login must carry the same phone that was typed.
        assertEquals(PHONE, AppInfoHolder.getInstance().getUserInfo().phone);
    }

    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Assumes the latest toast has a custom view holding module_view_toast_message; returning
        // null when no toast exists yet lets the wait keep polling.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.module_view_toast_message)).getText().toString();
    }
}
