/*
 * Shows a full-screen splash that first checks three runtime permissions. It then either runs
 * startup work and opens the main screen on a fresh launch, or shows a resume ad when the
 * no_from_init extra is true. All timing goes through one Handler, whose three message codes lead
 * to finishSplash, showResumeAd2 or the permission rationale. finishSplash only leaves while the
 * activity is resumed; otherwise onResume completes it, and onDestroy drops queued messages so no
 * delayed step runs after teardown.
 */
package com.evveza.adreader.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.service.StartupService;
import com.evveza.adreader.service.advertisement.AdContentEngine;
import com.evveza.adreader.service.analytics.Analytics;
import com.evveza.adreader.service.model.AdContent;
import com.evveza.adreader.service.prefs.AppPrefs;
import com.evveza.adreader.util.Navigator;
import com.evveza.adreader.view.dlg.PermissionDialog;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity {
    private final int MSG_ENTER_MAIN = 1;
    private final int MSG_CHECK_RESUME = 2;
    private final int MSG_PERMISSION_DIALOG = 3;
    private ViewGroup adContainer;
    private TextView skipView;
    private Handler handler;
    /**
     * Starts true so that a finish requested before the first onResume is deferred instead of
     * navigating from a hidden activity.
     */
    private boolean paused = true;
    /**
     * Set by finishSplash once leaving is decided; onResume reads it to complete a finish that
     * arrived while paused.
     */
    private boolean pendingFinish = false;
    /**
     * Fixed in onCreate; it selects both the ad path in startAdFlow and whether finishSplash opens
     * another screen.
     */
    private boolean launchedFresh = true;

    public WelcomeActivity() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == MSG_ENTER_MAIN) {
                    finishSplash();
                } else if (message.what == MSG_CHECK_RESUME) {
                    // Repeats the branch in startAdFlow, so the resume ad appears only on a
                    // non-fresh launch.
                    if (!launchedFresh) {
                        showResumeAd2();
                    }
                } else if (message.what == MSG_PERMISSION_DIALOG) {
                    showPermissionRationale();
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);

        adContainer = findViewById(R.id.ad_container);
        skipView = findViewById(R.id.skip_view);

        Analytics.init(this);

        // A missing extra reads as false, so a plain launch counts as fresh.
        launchedFresh = !getIntent().getBooleanExtra("no_from_init", false);
        // Resume launches skip the permission step, as do devices below API 23, where runtime
        // permission checks do not apply.
        if (!launchedFresh || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startAdFlow();
            return;
        }
        requestStartupPermissions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (pendingFinish) {
            finishSplash();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the down event keeps the default back handling from running; whether to leave
        // is decided in onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Back leaves only when the ad engine allows it; otherwise the key is consumed and the
            // splash stays.
            if (AdContentEngine.getInstance().splashAdCanBack()) {
                finishSplash();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private synchronized void finishSplash() {
        // Several triggers can call this (timer, ad callback, back key), and this check keeps a
        // later call from starting the next screen again.
        if (isFinishing()) {
            return;
        }
        // Cancels any other pending timeout so it cannot re-enter after this decision.
        handler.removeCallbacksAndMessages(null);
        pendingFinish = true;
        // While paused, pendingFinish stays set and onResume calls this again to finish.
        if (paused) {
            return;
        }
        // A resume launch only finishes, which uncovers the screen underneath; only a fresh launch
        // opens another activity.
        if (launchedFresh) {
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                String intentData = getIntent().getData().toString().replace("host:8082", "host:8081");
                Uri uri = Uri.parse(intentData);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                Navigator.startActivity(this, MainActivity.class);
                overridePendingTransition(0, 0);
            }
        }
        finish();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestStartupPermissions() {
        List<String> missingPermissions = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // With nothing missing, no system dialog appears and the ad flow starts at once; otherwise
        // the answer arrives in onRequestPermissionsResult.
        if (missingPermissions.size() == 0) {
            startAdFlow();
        } else {
            String[] permissions = new String[missingPermissions.size()];
            missingPermissions.toArray(permissions);
            // The request code 1024 must match the check in onRequestPermissionsResult.
            requestPermissions(permissions, 1024);
        }
    }

    private boolean allPermissionsGranted(int[] grantResults) {
        // An empty result array returns true, because the loop never runs.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1024 && allPermissionsGranted(grantResults)) {
            startAdFlow();
        } else {
            // Any denial, or any other request code, shows the rationale after 100 ms through the
            // handler instead of inside this callback.
            handler.sendEmptyMessageDelayed(MSG_PERMISSION_DIALOG, 100L);
        }
    }

    private void showPermissionRationale() {
        // The counter is increased on every call before it is tested, so stored counts 0, 1 and 2
        // show the skippable dialog and every later call shows the forcing one.
        int dialogCount = AppPrefs.getPermissionDialogCount(this);
        AppPrefs.setPermissionDialogCount(this, dialogCount + 1);
        if (dialogCount < 3) {
            PermissionDialog.showConfirmDialog(this, "为了不影响您阅读体验，请打开相关权限！", new PermissionDialog.Callback() {
                @Override
                public void onClick(boolean confirm) {
                    if (confirm) {
                        openAppSettings();
                    }
                    // The ad flow continues whether or not the user confirmed, so the first three
                    // refusals still let the app start.
                    startAdFlow();
                }
            });
        } else {
            PermissionDialog.showForceDialog(this, "应用所需权限未打开，不能启动，请打开相关权限！", new PermissionDialog.Callback() {
                @Override
                public void onClick(boolean confirm) {
                    // Either button opens settings and closes the splash, so from the fourth
                    // refusal on the app does not proceed.
                    openAppSettings();
                    finish();
                }
            });
        }
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    private void startAdFlow() {
        if (!launchedFresh) {
            // A resume launch waits 300 ms, then MSG_CHECK_RESUME shows the ad.
            handler.sendEmptyMessageDelayed(MSG_CHECK_RESUME, 300L);
        } else {
            // Startup initialisation and the bookshelf ad request run on a worker thread; the
            // result goes back through the handler, which was created on the main thread, so
            // finishSplash runs on the UI thread.
            new Thread(() -> {
                Looper.prepare();
                StartupService.getInstance().init(WelcomeActivity.this);
                AdContentEngine.getInstance().getBookShelfHeaderAd(getApplicationContext());
                handler.sendEmptyMessageDelayed(MSG_ENTER_MAIN, 10L);
            }).start();
        }
    }

    /**
     * Status 0 from the engine ends the splash early; other values are ignored, and the timeout
     * set in showResumeAd2 still applies.
     */
    private AdContentEngine.AdContentEngineListener adListener = new AdContentEngine.AdContentEngineListener() {
        @Override
        public void adStatus(int status) {
            if (status == 0) {
                finishSplash();
            }
        }
    };

    private void showResumeAd2() {
        boolean showAd = AdContentEngine.getInstance().showResumeAd(this, adContainer, skipView, adListener);
        // When the engine shows nothing, the splash leaves after one second.
        if (!showAd) {
            handler.sendEmptyMessageDelayed(MSG_ENTER_MAIN, 1000);
            return;
        }
        AdContent adContent = AdContentEngine.getInstance().getResumeAdContent();
        // The timeout is the ad's time multiplied by 1000 ms, capped at 7000 ms, and null content
        // also gets 7000. For example, time 5 gives 5000 ms, time 10 gives 7000 ms, and time 0
        // leaves at once.
        if (adContent == null || adContent.getTime() > 7) {
            handler.sendEmptyMessageDelayed(MSG_ENTER_MAIN, 7000);
        } else {
            handler.sendEmptyMessageDelayed(MSG_ENTER_MAIN, adContent.getTime() * 1000);
        }
    }
}
