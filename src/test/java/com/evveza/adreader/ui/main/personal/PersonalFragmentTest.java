package com.evveza.adreader.ui.main.personal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.ui.main.MainActivity;
import com.evveza.adreader.ui.user.account.TestAccountSupport;
import com.evveza.adreader.util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

    @Test
    public void profileTabShowsTheSignedInUserFromTheServer() {
        AppHelper.putBoolean("user_agreement", true);
        TestAccountSupport.signIn("13900000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        main.findViewById(R.id.main_tab_4).performClick();

        // The server sends the phone masked as the user's nickname.
        ScreenWait.until("the signed-in header", () -> {
            TextView name = main.findViewById(R.id.person_login_u_name);
            return name != null && name.isShown() && "139****0002".contentEquals(name.getText());
        });
        assertFalse(main.findViewById(R.id.person_wdl_group).isShown());
        assertTrue(main.findViewById(R.id.person_wkt_group).isShown());
    }
}
