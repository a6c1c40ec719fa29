/*
 * Checks that a failed request made while diagnostics are enabled is written to the current day's
 * capture log file, and that EvveZaApplication.init() uploads that log to the server once.
 */
package com.evveza.adreader.capturelog;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.activity.TestEvveZaApplication;
import com.evveza.adreader.util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CaptureLogManagerTest {

    /**
     * The file name holds the current date as yyyyMMdd. A missing file reads as an empty string,
     * so the wait below keeps polling instead of throwing.
     */
    private static String todaysLog() throws Exception {
        File log = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("app/log"),
                "capture_log" + AppHelper.formatCurrentTime("yyyyMMdd") + ".txt");
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void aFailedRequestIsWrittenToTodaysCaptureLogAndUploadedAtTheNextStart() throws Exception {
        // The server's diagnostics config (getAppInfo's diagnosesCfg): enabled, no code ignored.
        CaptureLogManager.getInstance().setConfig(true, new ArrayList<>());
        // The book info points at a book whose detail request fails; the log must then hold both
        // the request path and the server's message.
        Intent detail = new Intent().putExtra(BookDetailActivity.KEY_BOOK_INFO, "book_id=99999&trace=test");
        Robolectric.buildActivity(BookDetailActivity.class, detail).setup();
        // The lambda cannot throw the checked exception, so a read failure is rethrown as an
        // AssertionError.
        ScreenWait.until("the failed detail request is logged", () -> {
            try {
                return todaysLog().contains("/goway/goread/app/book/detail");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(todaysLog(), todaysLog().contains("书籍不存在"));

        // Upload count taken before init(), so the wait checks for exactly one new upload.
        int uploads = TestEvveZaApplication.SERVER.hits("/api/errLog/create.do");
        // Calling init() again repeats the app's start-up steps, which is where the upload
        // happens.
        EvveZaApplication.getInstance().init();
        ScreenWait.until("the log is uploaded", () -> TestEvveZaApplication.SERVER.hits("/api/errLog/create.do") == uploads + 1);
    }
}
