package com.evveza.adreader.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.blankj.utilcode.util.Utils;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.storage.DbHelper;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.util.RaffleDialogManager;
import com.evveza.adreader.util.cache.AppInfoHolder;
import com.evveza.adreader.util.cache.CacheStorage;
import com.evveza.adreader.util.cache.TtsEngine;
import com.evveza.adreader.util.net.HttpClient;

import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Dispatcher;
import stubs.server.StubServer;

/**
 * Robolectric runs this in place of EvveZaApplication (a class named Test + the application's name): the same
 * application, pointed at the stand-in server, which starts once per test sandbox. util.net.HttpClient reads the
 * evveza.server property once, so it is set here, before the app's first request. Each test starts the app anew
 * (a new install in a new process), so the server forgets what the tests before it did.
 */
public class TestEvveZaApplication extends EvveZaApplication {

    public static final StubServer SERVER = StubServer.start(0);

    static {
        System.setProperty("evveza.server", SERVER.baseUrl());
    }

    /** The screens of this test that are not destroyed, with how far they came: 1 created, 2 started, 3 resumed. */
    private final Map<Activity, Integer> screens = new LinkedHashMap<>();

    @Override
    public void onCreate() {
        SERVER.reset();
        newProcess();
        registerActivityLifecycleCallbacks(new ScreenStates());
        super.onCreate();
        // the speech engine looks up the voice files once, when first used
        ReflectionHelpers.setStaticField(TtsEngine.class, "instance", new TtsEngine());
    }

    /**
     * The sandbox keeps the app's statics from test to test, where a device starts a new process with the new
     * install: what lives in them goes (the database kept open on the last test's files, the shelf read from it,
     * the cached user, config and screen size, the ad places, the dialog on screen, the shelf's edit mode) and the
     * app's cache directory, fixed at the first start, is emptied. On a device the manifest's UtilsFileProvider
     * (utilcodex) hands the application to Utils before onCreate; Robolectric creates no content providers.
     */
    private void newProcess() {
        DbHelper db = ReflectionHelpers.getStaticField(DbHelper.class, "instance");
        if (db != null) {
            db.close();
            ReflectionHelpers.setStaticField(DbHelper.class, "instance", null);
        }
        ReflectionHelpers.setStaticField(BookShelfManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RaffleDialogManager.class, "instance", null);
        EvveZaApplication.isEditMenuShow = false;
        ReflectionHelpers.setStaticField(AppInfoHolder.class, "INSTANCE", ReflectionHelpers.callConstructor(AppInfoHolder.class));
        AdManager2.getInstance().release();
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L);
        Utils.init(this);
        if (EvveZaApplication.getInstance() != null) {
            File[] cached = new File(CacheStorage.cacheDir).listFiles();
            for (File file : cached == null ? new File[0] : cached) {
                file.delete();
            }
        }
    }

    /**
     * Robolectric ends each test here: the screens that the test left open close as the system closes them, and
     * the requests they started are let finish, so that nothing of this test acts in the next.
     */
    @Override
    public void onTerminate() {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        List<Activity> open = new ArrayList<>(screens.keySet());
        for (int i = open.size() - 1; i >= 0; i--) {
            Activity screen = open.get(i);
            if (screens.get(screen) == 3) {
                instrumentation.callActivityOnPause(screen);
            }
            if (screens.get(screen) >= 2) {
                instrumentation.callActivityOnStop(screen);
            }
            instrumentation.callActivityOnDestroy(screen);
        }
        Dispatcher requests = HttpClient.getInstance().getClient().dispatcher();
        long end = System.currentTimeMillis() + 5_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        } while (requests.runningCallsCount() + requests.queuedCallsCount() > 0 && System.currentTimeMillis() < end);
        super.onTerminate();
    }

    private final class ScreenStates implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            screens.put(activity, 1);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            screens.put(activity, 2);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            screens.put(activity, 3);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            screens.put(activity, 2);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            screens.put(activity, 1);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            screens.remove(activity);
        }
    }
}
