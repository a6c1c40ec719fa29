/*
 * Drives MainActivity's tab with id main_tab_4 under Robolectric against the test application's
 * server, and checks the profile page: the signed-in header, the recommended section and its full
 * list, the account cell's target when the user centre has no ads data, and the balance the
 * account page takes from an EventBus post. Each test that opens MainActivity first stores the
 * user_agreement flag, then builds the activity, runs the main looper for 600 ms and taps the tab.
 * Views fed by the server are polled with ScreenWait.until rather than asserted at once.
 */
package com.evveza.adreader.ui.main.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.activity.MatrixListActivity;
import com.evveza.adreader.bus.StringValue;
import com.evveza.adreader.person.model.PersonData;
import com.evveza.adreader.ui.main.MainActivity;
import com.evveza.adreader.ui.user.account.AccountActivity;
import com.evveza.adreader.ui.user.account.TestAccountSupport;
import com.evveza.adreader.util.AppHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

    @Test
    public void profileTabShowsTheSignedInUserFromTheServer() {
        AppHelper.putBoolean("user_agreement", true);
        // Signs in through the login screen before MainActivity is built, so the profile opens for
        // a bound user.
        TestAccountSupport.signIn("13900000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper's clock by 600 ms so that work posted during startup runs
        // before the tab is tapped.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        main.findViewById(R.id.main_tab_4).performClick();

        // The server sends the phone masked as the user's nickname.
        ScreenWait.until("the signed-in header", () -> {
            TextView name = main.findViewById(R.id.person_login_u_name);
            return name != null && name.isShown() && "139****0002".contentEquals(name.getText());
        });
        // These are checked only after the header wait, so the page has already applied the
        // server's answer; with a user signed in, person_wdl_group is hidden and person_wkt_group
        // shown.
        assertFalse(main.findViewById(R.id.person_wdl_group).isShown());
        assertTrue(main.findViewById(R.id.person_wkt_group).isShown());
    }

    @Test
    public void profilesRecommendedSectionShowsTheServersMatrixAndItsMoreOpensTheWholeList() throws Exception {
        AppHelper.putBoolean("user_agreement", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        main.findViewById(R.id.main_tab_4).performClick();
        // The null check comes first because person_rec may not exist until the server's answer
        // arrives; the wait ends only once a known book's title shows inside it.
        ScreenWait.until("the recommended section", () -> main.findViewById(R.id.person_rec) != null
                && ScreenWait.shows(main.findViewById(R.id.person_rec), "青云剑录"));
        View section = main.findViewById(R.id.person_rec);
        assertEquals("精品推荐", ((TextView) main.findViewById(R.id.person_rec_title)).getText().toString());
        ScreenWait.savePng(section, "matrix_section");

        // the app's ClickThrottle drops a tap within half a second of the last one (the tab's)
        Thread.sleep(510);
        main.findViewById(R.id.person_rec_more).performClick();
        // getNextStartedActivity removes and returns the next intent Robolectric recorded from
        // main, or null if none was started, so a dropped tap fails on the next line.
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(MatrixListActivity.class.getName(), more.getComponent().getClassName());
        // The list screen is built from the recorded intent, so it gets whatever extras the more
        // button put in it.
        MatrixListActivity list = Robolectric.buildActivity(MatrixListActivity.class, more).setup().get();
        ListView rows = list.findViewById(R.id.matrix_list_view);
        // Polls because the list is filled from a server answer after setup returns; both the
        // count of four rows and a known title must hold at once.
        ScreenWait.until("the matrix's items", () -> rows.getCount() == 4 && ScreenWait.shows(rows, "晴日便利店"));
        ScreenWait.savePng(list.getWindow().getDecorView(), "matrix_list");
    }

    @Test
    public void theAccountCellOpensTheAccountPageWhenTheUserCentreHasNoVipSection() throws Exception {
        AppHelper.putBoolean("user_agreement", true);
        TestAccountSupport.signIn("13900000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        main.findViewById(R.id.main_tab_4).performClick();
        ScreenWait.until("the signed-in header", () -> main.findViewById(R.id.person_login_u_name) != null
                && main.findViewById(R.id.person_login_u_name).isShown());
        // the user centre as a server sends it without its "ads" (VIP) section
        PersonData data = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "welfareFragment"), "data");
        data.ads = null;

        // Same wait as in the previous test, for the same throttle.
        Thread.sleep(510);
        main.findViewById(R.id.person_user_info).performClick();
        // A null intent here would mean the tap started nothing.
        Intent account = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
    }

    @Test
    public void theBalanceTheProfilePostsShowsOnTheOpenAccountPage() {
        // A bare Activity is the launcher, so the intent AccountActivity.launch starts is recorded
        // by Robolectric and built by hand below.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AccountActivity.launch(host, "10", "0", "", "", "", "", "", 0);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        // what the profile's refresh posts with the user centre's amount
        EventBus.getDefault().post(new StringValue(2100, "88"));
        assertEquals("88", ((TextView) account.findViewById(R.id.tv_yb)).getText().toString());
        // The page must also write the new value into its own intent's key_yb extra, not only into
        // the text view.
        assertEquals("88", account.getIntent().getStringExtra("key_yb"));
    }
}
