package com.evveza.adreader.ui.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.activity.TestEvveZaApplication;
import com.evveza.adreader.service.api.CloudyBookShelfApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.util.cache.AppInfoHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Signs in the way a user does: the login screen, a phone number, the code the stand-in server
 * sends to it, the agreement box.
 */
public final class TestAccountSupport {

    private TestAccountSupport() {
    }

    /** The login screen as the app opens it, with the phone typed, the code asked for and the agreement ticked. */
    static LoginActivity openLoginAndRequestCode(String phone) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginActivity.launchLogin(host);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        String before = TestEvveZaApplication.SERVER.phoneCode(phone);
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.tv_get_code).performClick();
        ScreenWait.until("the server sends a code", () -> {
            String code = TestEvveZaApplication.SERVER.phoneCode(phone);
            return code != null && !code.equals(before);
        });
        ((CheckBox) login.findViewById(R.id.cb_check)).setChecked(true);
        return login;
    }

    /** Types the code and taps the button, as a user does, more than the half second after the last tap in which the app drops a tap. */
    static void submitCode(LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.et_code)).setText(code);
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L);
        assertTrue(login.findViewById(R.id.tv_ok).performClick());
    }

    /** Signs in with the phone; the user is bound from then on. */
    public static void signIn(String phone) {
        LoginActivity login = openLoginAndRequestCode(phone);
        submitCode(login, TestEvveZaApplication.SERVER.phoneCode(phone));
        ScreenWait.until("the login closes its screen", login::isFinishing);
        assertEquals(phone, AppInfoHolder.getInstance().getUserInfo().phone);
    }

    /** The signed-in user's book on the server's cloud shelf, at the chapter, as the reader reports it for a bound user. */
    public static void keepOnCloudShelf(int bookId, int chapterId) {
        AtomicInteger saved = new AtomicInteger(-1);
        CloudyBookShelfApi.instance().updateCloudyShelf(RuntimeEnvironment.getApplication(), null, bookId, chapterId, 0,
                "2024-01-02 03:04:05", "", false, new ApiListener() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        saved.set(response.getCode());
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        saved.set(code);
                    }
                });
        ScreenWait.until("the server keeps the book", () -> saved.get() == 0);
    }
}
