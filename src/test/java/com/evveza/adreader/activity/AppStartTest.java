package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.ui.main.MainActivity;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.UserSex2;
import com.evveza.adreader.util.cache.AppInfoHolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The app's start, driven as a user drives it, against the stand-in server: the launcher intent, the user
 * agreement, the privacy dialog, the reading preference, auto-login, app config and splash ad, the home screen
 * and its five tabs. Run alone (mvn -B test -Dtest=AppStartTest) it is the README's start command: it prints each
 * screen it reaches with its visible texts; with -Drobolectric.graphicsMode=NATIVE (Robolectric's native graphics,
 * which it has for x86_64 Linux, macOS and Windows) it also saves the home screen to target/home.png and the
 * first-start dialogs over the splash (target/privacy-*.png).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class AppStartTest {

    private static final int[] TABS = {R.id.main_tab_0, R.id.main_tab_1, R.id.main_tab_2, R.id.main_tab_3, R.id.main_tab_4};
    private static final String[] TAB_NAMES = {"shelf", "store", "welfare/rank", "selected/classify", "profile"};

    @Rule
    public final TestName test = new TestName();

    @Before
    public void printTitle() {
        System.out.println("=== " + test.getMethodName());
    }

    @Test
    public void firstStartAcceptsBothDialogsPicksPreferenceAndFillsFiveTabsFromServer() throws Exception {
        SplashActivity splash = launch();
        Dialog agreement = ShadowDialog.getLatestDialog();
        print("user agreement", agreement.getWindow().getDecorView());
        showsCard(splash, agreement, R.id.tv_title, "privacy-agreement");
        click(agreement.findViewById(R.id.ok));

        DialogFragment privacy = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("tag_privacy");
        assertNotNull("privacy dialog", privacy);
        print("privacy", privacy.requireDialog().getWindow().getDecorView());
        showsCard(splash, privacy.requireDialog(), R.id.title, "privacy-tips");
        click(privacy.requireDialog().findViewById(R.id.ok));
        allowRequestedPermissions(splash);

        assertTrue("reading preference chooser", splash.findViewById(R.id.vs_sub).isShown());
        print("reading preference", splash.getWindow().getDecorView());
        click(splash.findViewById(R.id.chose_sex_boy_layout));

        MainActivity main = home(splash);
        // texts of the server's data for a boy reader (stubs/server/data/library.json; the profile: the user it signed in)
        String[] fromServer = {"青云剑录", "星港夜行", "人气榜", "玄幻"};
        for (int i = 0; i < TABS.length; i++) {
            click(main.findViewById(TABS[i]));
            String tab = i < fromServer.length ? fromServer[i] : "游客" + AppInfoHolder.getInstance().getUserInfo().userId;
            String name = TAB_NAMES[i];
            View screen = main.getWindow().getDecorView();
            waitUntil(() -> texts(screen).toString().contains(tab), () -> "tab " + name + " shows " + tab + ": " + texts(screen));
            print("home, tab " + name, screen);
            if (i == 0) {
                ScreenWait.savePng(screen, "home");
            }
        }
    }

    @Test
    public void refusingBothAgreementDialogsClosesTheApp() {
        SplashActivity splash = launch();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        Dialog retain = ShadowDialog.getLatestDialog();
        assertTrue("second agreement dialog", retain.isShowing());
        showsCard(splash, retain, R.id.tv_title, "privacy-prompt");
        assertEquals("提示", ((TextView) retain.findViewById(R.id.tv_title)).getText().toString());
        click(retain.findViewById(R.id.cancel));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void secondStartGoesStraightToLoginConfigAndHome() throws Exception {
        AppHelper.putBoolean("user_agreement", true);
        AppPrefs.saveSexTypeName(UserSex2.BOY.getName());
        int logins = TestEvveZaApplication.SERVER.hits("/assemble/app/auth/autoLogin");
        int configs = TestEvveZaApplication.SERVER.hits("/assemble/app/basic/getAppInfo");
        SplashActivity splash = launch();
        assertNull("no agreement dialog", ShadowDialog.getLatestDialog());
        assertNull("no privacy dialog", splash.getSupportFragmentManager().findFragmentByTag("tag_privacy"));
        assertFalse("no preference chooser", splash.findViewById(R.id.vs_sub).isShown());
        waitUntil(() -> TestEvveZaApplication.SERVER.hits("/assemble/app/basic/getAppInfo") > configs, () -> "config after login");
        assertTrue(TestEvveZaApplication.SERVER.hits("/assemble/app/auth/autoLogin") > logins);
        ViewGroup ad = splash.findViewById(R.id.splash_ad_container);
        waitUntil(() -> ad.getChildCount() > 0, () -> "splash ad");
        print("splash ad", splash.getWindow().getDecorView());
        // the stand-in server's splash entries give the ad 5 seconds; Skip ends it sooner
        idle(3000);
        assertFalse("the splash ad stays its seconds", splash.isFinishing());
        ScreenWait.savePng(splash.getWindow().getDecorView(), "splash");
        click(ScreenWait.shownText(ad, "Skip"));
        assertTrue("Skip ends the splash ad", splash.isFinishing());
        MainActivity main = home(splash);
        print("home", main.getWindow().getDecorView());
    }

    /** Starts what the launcher starts: the intent the package manager gives for the app (MAIN + LAUNCHER). */
    private static SplashActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_LAUNCHER));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        idle(100);
        print("splash", splash.getWindow().getDecorView());
        return splash;
    }

    /** A first-start dialog is a 280 dp card over the splash: its title on top, its two buttons side by side under it, whole in sight. */
    private static void showsCard(Activity splash, Dialog dialog, int title, String png) {
        View window = dialog.getWindow().getDecorView();
        assertEquals(280 * window.getResources().getDisplayMetrics().density, window.getWidth(), 1);
        View ok = window.findViewById(R.id.ok), cancel = window.findViewById(R.id.cancel);
        Rect okShown = new Rect(), cancelShown = new Rect(), titleShown = new Rect();
        assertTrue("ok in sight", ok.getGlobalVisibleRect(okShown) && okShown.width() == ok.getWidth() && okShown.height() == ok.getHeight());
        assertTrue("cancel in sight", cancel.getGlobalVisibleRect(cancelShown) && cancelShown.width() == cancel.getWidth() && cancelShown.height() == cancel.getHeight());
        assertTrue("buttons side by side", okShown.top == cancelShown.top && cancelShown.right <= okShown.left);
        assertTrue("title above the buttons", window.findViewById(title).getGlobalVisibleRect(titleShown) && titleShown.bottom <= okShown.top);
        ScreenWait.savePng(splash.getWindow().getDecorView(), png, window);
    }

    /** Waits for the splash to hand over to the home screen and starts it as the system would. */
    private static MainActivity home(SplashActivity splash) {
        waitUntil(splash::isFinishing, () -> "splash hands over to the home screen");
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(100);
        return main;
    }

    /** The system's permission prompt: the user allows all that the screen asks for. */
    private static void allowRequestedPermissions(Activity activity) {
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[asked.length];
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, granted);
        idle(100);
    }

    /** A tap, half a second after the last one: the app's ClickThrottle drops quicker taps (by the wall clock). */
    private static void click(View view) {
        assertTrue(view + " is shown", view.isShown());
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertTrue(view.performClick());
        idle(100);
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Lets the main looper run in small steps while network answers arrive on OkHttp's threads; 20 s at most. */
    private static void waitUntil(BooleanSupplier condition, Supplier<String> what) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + what.get());
            }
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The visible texts of a screen, in view-tree order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static void print(String screen, View root) {
        List<String> texts = texts(root);
        System.out.println("== " + screen + ": " + (texts.isEmpty() ? "(no text)" : String.join(" | ", texts)));
    }
}
