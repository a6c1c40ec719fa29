/*
 * Runs the launch screen: it takes the user through an agreement dialog, a privacy confirm dialog
 * and runtime permissions, then initAfterPrivacy either shows a first-run reader-sex chooser or
 * loads a splash ad. The handler's message 1 is the exit: it opens MainActivity with built-in book
 * and deep-link extras, and the jumped flag lets it run once. Callers clear the handler's pending
 * messages before scheduling message 1, so only the latest delay counts. adClicked and paused
 * together hold the jump while the user is away on an ad, and onResume releases it. Choices are
 * persisted through AppPrefs and AppHelper boolean keys, so later launches skip dialogs already
 * answered.
 */
package com.evveza.adreader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.evveza.adreader.R;
import com.evveza.adreader.ad.chapter.SplashSkipAd;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.logic.report.NewClickEventHelper;
import com.evveza.adreader.ad.report.AdReporter;
import com.evveza.adreader.logic.data.AppStateManager;
import com.evveza.adreader.ui.dialog.ConfirmDialog;
import com.evveza.adreader.splash.SplashPresenter;
import com.evveza.adreader.splash.SplashPresenterImpl;
import com.evveza.adreader.splash.SplashView;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.app.AppUpdateInfo;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.service.api.AppApi;
import com.evveza.adreader.service.api.UserApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.ui.main.MainActivity;
import com.evveza.adreader.util.UserSex2;
import com.evveza.adreader.util.PermissionUtils;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.util.ViewStateConstants;
import com.evveza.adreader.view.dlg.PrivacyAgreementDialog;
import com.evveza.adreader.view.dlg.PrivacyPromptDialog;

import java.util.regex.Pattern;

public class SplashActivity extends FragmentActivity implements ConfirmDialog.ConfirmListener, SplashView {

    /**
     * Alias of this activity, set in onCreate, used by the click lambdas and the dialog callbacks;
     * it is null before onCreate reaches that assignment.
     */
    private Activity activity = null;
    /**
     * Intent captured in onCreate and read by reportLogin to look for the hot-splash extra.
     */
    private Intent launchIntent = null;

    private ViewGroup adContainer;
    private ViewGroup hwAdContainer;

    private ViewGroup adGroup;
    private ImageView boyCheckView;
    private ImageView girlCheckView;
    private ViewGroup bottomLayout;
    private ImageView bottomView;
    private ImageView adTipIcon;
    /**
     * Set by the first tap in the sex chooser, so later taps on either option or on the skip view
     * are ignored.
     */
    private boolean sexChosen = false;
    /**
     * adClicked and paused are read as a pair: the jump is held only while both are true, meaning
     * the user tapped the ad and the screen has left the foreground.
     */
    private boolean adClicked = false;

    private boolean paused = false;
    /**
     * One-shot guard so message 1 starts the next screen at most once, even when several timers or
     * ad callbacks fire.
     */
    private boolean jumped = false;
    /**
     * Deep-link extras filled by checkDeepLinkUri and passed to MainActivity; they stay empty when
     * the launch intent is not a recognised link.
     */
    private String deepLinkPath = "";
    private String deepLinkUri = "";
    private String deepLinkBookId = "";
    private String deepLinkChapterId = "";
    /**
     * Splash ad controller created in loadSplashAd, or null when no ad was requested; message 1
     * lets it start the target activity when it exists and the screen is not paused.
     */
    private SplashSkipAd splashAd;

    /**
     * 闪屏后性别动画完成
     */
    public static final int MSG_SEX_ANIMA_FINISH = 2;
    /**
     * Set from the sdkInitAsync callback; message MSG_SEX_ANIMA_FINISH keeps polling it before the
     * jump is allowed.
     */
    private boolean sdkInitFinished;

    /**
     * Filled only through setPresenter; onCreate builds a SplashPresenterImpl without storing it,
     * so login and the config calls depend on this field having been set.
     */
    private SplashPresenter presenter;

    @Override
    public void setPresenter(SplashPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Message 1 opens the next screen; MSG_SEX_ANIMA_FINISH waits for the SDK to finish
     * initialising and then posts message 1.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Jumps unless the user is away on a clicked ad, and only once.
                if ((!adClicked || !paused) && !jumped) {
                    jumped = true;
                    // Records the notch height into the shared static the first time only; a
                    // stored non-zero value is left as it is.
                    if (ViewStateConstants.visibilityState == 0) {
                        ViewStateConstants.visibilityState = ImmersionBar.getNotchHeight(SplashActivity.this);
                    }
                    // Drops any other pending jump or polling message so nothing fires after this
                    // run.
                    SplashActivity.this.handler.removeCallbacksAndMessages(null);
                    EvveZaApplication.mIsHotSplash = false;
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("intent_builtin_book_name", EvveZaApplication.builtinBookName);
                    bundle.putString("intent_builtin_book_id", EvveZaApplication.builtinBookId);
                    bundle.putString("intent_builtin_chapter_id", EvveZaApplication.builtinChapterId);
                    bundle.putString("intent_builtin_site_id", EvveZaApplication.builtinSiteId);
                    bundle.putString("intent_deep_link_path", deepLinkPath);
                    bundle.putString("intent_deep_link_uri", deepLinkUri);
                    bundle.putString("intent_deep_link_book_id", deepLinkBookId);
                    bundle.putString("intent_deep_link_chapter_id", deepLinkChapterId);
                    intent.putExtras(bundle);
                    boolean isMainActivity = true;
                    // When an ad exists and the screen is in the foreground, the ad controller
                    // starts the intent and reports whether MainActivity was the screen opened;
                    // otherwise MainActivity starts directly.
                    if (splashAd != null && !paused) {
                        isMainActivity = splashAd.startTargetActivity(SplashActivity.this, intent);
                    } else {
                        startActivity(intent);
                    }
                    SplashActivity.this.handler.removeCallbacksAndMessages(null);
                    SplashActivity.this.handler.removeMessages(1);
                    // The splash finishes only when MainActivity was started; if the ad controller
                    // opened a different screen, the splash stays in the back stack.
                    if (isMainActivity) {
                        finish();
                    }
                }
            } else if (msg.what == MSG_SEX_ANIMA_FINISH) {
                // Polls every 100 ms. For example, if SDK init finishes 350 ms after the chooser
                // animation delay ends, the jump is posted on the fourth poll.
                if (sdkInitFinished) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessageDelayed(MSG_SEX_ANIMA_FINISH, 100);
                }
            }
        }
    };

    /**
     * Sets the shared isNeedUpgrade flag from the server's update answer. It becomes true only
     * when the response code is 0 and the parsed info has both a download url and an apk version;
     * failures, non-zero codes and empty fields set it to false.
     */
    private void checkAppUpdate() {
        AppApi.instance().checkAppUpdate(this, new ApiListener() {
            @Override
            public void onFailure(int errorCode, String message) {
                EvveZaApplication.isNeedUpgrade = false;
            }

            @Override
            public void onResponse(ApiResponse response) {
                if (response.getCode() != 0) {
                    EvveZaApplication.isNeedUpgrade = false;
                    return;
                }
                // Parsing and the flag update run on the UI thread. A parse exception is only
                // printed, so the flag keeps whatever value it had before.
                SplashActivity.this.runOnUiThread(() -> {
                    try {
                        AppUpdateInfo appUpdateInfo = AppHelper.fromJson(response.getData(), AppUpdateInfo.class);
                        if (appUpdateInfo == null) {
                            EvveZaApplication.isNeedUpgrade = false;
                            return;
                        }
                        if (TextUtils.isEmpty(appUpdateInfo.getUrl()) || TextUtils.isEmpty(appUpdateInfo.getApkVersion())) {
                            EvveZaApplication.isNeedUpgrade = false;
                            return;
                        }
                        EvveZaApplication.isNeedUpgrade = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    /**
     * Shows the privacy confirm dialog when the user has neither passed this step before nor
     * agreed to privacy; the answer arrives later in confirmDialogResult. Otherwise it records
     * agreement if needed and goes straight on with isFirst false.
     */
    private void checkPrivacy() {
        int privacyState = AppPrefs.getPrivacyState();
        if (!AppHelper.getBoolean("user_privacy_next", false) && privacyState <= 0) {
            ConfirmDialog dialog = (ConfirmDialog) getSupportFragmentManager().findFragmentByTag("tag_privacy");
            // Looks the dialog up by tag first, so a second call, or a call after the activity is
            // recreated with the fragment restored, does not stack a duplicate.
            if (dialog == null) {
                ConfirmDialog.newInstance("tag_privacy", "取消", "拒绝").show(getSupportFragmentManager(), "tag_privacy");
            }
            return;
        }
        // A stored positive privacy state also sets the next-step flag, so later launches skip the
        // dialog check.
        if (privacyState > 0) {
            AppHelper.putBoolean("user_privacy_next", true);
            AppPrefs.setPrivacyAgreed();
        }
        initAfterPrivacy(false);
    }

    /**
     * Below Android M, or when nothing is missing, agreement is recorded and init continues at
     * once. Otherwise permissions are requested and onRequestPermissionsResult continues the flow.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] lack = PermissionUtils.getMissingPermissions(EvveZaApplication.getContext());
            if (lack != null && lack.length > 0) {
                PermissionUtils.requestPermissions(lack, this);
            } else {
                AppPrefs.setPrivacyAgreed();
                AppHelper.putBoolean("user_privacy_next", true);
                initAfterPrivacy(true);
            }
        } else {
            AppPrefs.setPrivacyAgreed();
            AppHelper.putBoolean("user_privacy_next", true);
            initAfterPrivacy(true);
        }
    }

    /**
     * Creates the splash ad controller and maps its callbacks onto the jump timer: shown sets a
     * countdown, closed jumps at once, no-config jumps after one second, and a click sets
     * adClicked.
     */
    private void loadSplashAd() {
        splashAd = new SplashSkipAd(new com.evveza.adreader.ad.cache.AdLoadListener() {
            @Override
            public void closed(AdContent adContent) {
                if (null != adContent) {
                    // For one provider value, a snapshot of the ad container is copied into the
                    // bottom image view before leaving.
                    if (adContent.getCp().equals("toutiao")) {
                        Bitmap bitmap = AppUtils.captureViewBitmap(adContainer);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bottomView.setImageBitmap(bitmap);
                        }
                    }
                }
                handler.removeCallbacksAndMessages(null);
                // Jumps straight away unless the user clicked the ad and the screen was paused, in
                // which case onResume schedules the jump on return.
                if (!adClicked || !paused) {
                    AppHelper.resendMessage(handler, 1, 0L);
                }
            }

            @Override
            public void showed(AdContent readAdContent) {
                handler.removeCallbacksAndMessages(null);
                // The ad's time is in seconds and is capped at 6.5 s. For example, a time of 5
                // waits 5000 ms, and a time of 10 waits 6500 ms.
                AppHelper.resendMessage(handler, 1, readAdContent.getTime() > 7 ? 6500L : readAdContent.getTime() * 1000L); // 毫秒

            }

            @Override
            public void adClick() {
                adClicked = true;
            }

            @Override
            public void noADConfig() {
                // An ad view already in the container means something is on screen, so the
                // no-config signal does not cut it short.
                if (adContainer != null && adContainer.getChildCount() > 0) {
                    return;
                }
                handler.removeCallbacksAndMessages(null);
                if (!adClicked || !paused) {
                    AppHelper.resendMessage(handler, 1, 1000L);
                }
            }

            @Override
            public void onLoaded(AdContent adContent) {
                // One provider value draws into its own container and the usual container is
                // hidden; for every other value the usual container is shown, and one value also
                // hides the bottom branding layout.
                if (adContent.getCp().equals("huawei")) {
                    adContainer.setVisibility(View.GONE);
                    hwAdContainer.setVisibility(View.VISIBLE);
                } else {
                    if (adContent.getCp().equals("aiqiyi")) {
                        bottomLayout.setVisibility(View.GONE);
                    }
                    adContainer.setVisibility(View.VISIBLE);
                    hwAdContainer.setVisibility(View.GONE);
                }
                adTipIcon.setVisibility(View.VISIBLE);
            }
        });
        splashAd.setSkipContainer(adContainer);
        splashAd.showSplash(this, adGroup, bottomLayout);
    }

    /**
     * Shared continuation after the privacy steps. isFirst is true when reached through the
     * confirm dialog or the permission flow. checkBuiltinBook and checkDeepLinkUri run before the
     * stored sex is read, because both may call ensureDefaultSex; that stores UNKNOWN, and the
     * chooser is then skipped.
     */
    private void initAfterPrivacy(final boolean isFirst) {
        AdReporter.reportLaunch(this);
        boolean isRequestSubscribeBook = checkBuiltinBook();
        checkDeepLinkUri();
        String sex = AppPrefs.getSexTypeName();
        // A null sex means a first run with no book link: the chooser is shown, UNKNOWN is saved
        // at once so the next launch takes the other branch, and no ad or fallback timer is set,
        // so the jump waits for a tap.
        if (sex == null) {
            AppPrefs.saveSexTypeName(UserSex2.UNKNOWN.getName());
            findViewById(R.id.vs_sub).setVisibility(View.VISIBLE);
            boyCheckView = findViewById(R.id.chose_sex_boy_weixuan);
            girlCheckView = findViewById(R.id.chose_sex_girl_weixuan);
            View tvClose = findViewById(R.id.next_tv);
            RelativeLayout boyLayout = findViewById(R.id.chose_sex_boy_layout);
            RelativeLayout girlLayout = findViewById(R.id.chose_sex_girl_layout);

            boyLayout.setOnClickListener(v -> {
                // ClickThrottle drops rapid repeat taps; sexChosen then allows a single choice
                // among the boy, girl and skip views.
                if (ClickThrottle.isFastClick())
                    return;
                if (!sexChosen) {
                    AppHelper.setNoSex();
                    AppPrefs.saveSexTypeName(UserSex2.BOY.getName());
                    UserApi.instance().updateUserSex(activity, UserSex2.BOY.getName());
                    sexChosen = true;
                    boyCheckView.setBackgroundResource(R.drawable.chose_sex_xuanhzong_nan);
                    delayJumpAfterSexChosen();
                }
            });

            girlLayout.setOnClickListener(v -> {
                if (ClickThrottle.isFastClick())
                    return;
                if (!sexChosen) {
                    AppHelper.setNoSex();
                    AppPrefs.saveSexTypeName(UserSex2.GIRL.getName());
                    UserApi.instance().updateUserSex(activity, UserSex2.GIRL.getName());
                    sexChosen = true;
                    girlCheckView.setBackgroundResource(R.drawable.chose_sex_xuanhzong_nv);
                    delayJumpAfterSexChosen();
                }
            });

            tvClose.setOnClickListener(v -> {
                if (ClickThrottle.isFastClick())
                    return;
                if (sexChosen) {
                    return;
                }
                AppHelper.onGuideSkipped();
                AppPrefs.saveSexTypeName(UserSex2.GIRL.getName());
                UserApi.instance().updateUserSex(activity, UserSex2.UNKNOWN.getName());
                sexChosen = true;
                delayJumpAfterSexChosen();
            });
            // The jump after a choice goes through MSG_SEX_ANIMA_FINISH, which waits for this
            // callback to set sdkInitFinished.
            EvveZaApplication.getInstance().sdkInitAsync(() -> sdkInitFinished = true);
            if (!AdManager2.getInstance().isInitialized())
                AdManager2.getInstance().attachContext(activity);
            presenter.login();
        } else {
            AppStateManager.getInstance().setLaunchType(1);
            EvveZaApplication.getInstance().init();
            if (!AdManager2.getInstance().isInitialized())
                AdManager2.getInstance().attachContext(this);
            presenter.login();
            // On the first pass after the privacy dialogs, an ad is loaded only when a subscribed
            // book is requested; on a plain returning launch it is always loaded.
            if (!isFirst || isRequestSubscribeBook) {
                loadSplashAd();
            }
            // The 6.5 s fallback jump covers ads that never call back. Ad callbacks clear it and
            // set their own delay.
            handler.removeCallbacksAndMessages(null);
            //交屏时间
            AppHelper.resendMessage(handler, 1, 6500L);
        }
    }

    /**
     * Loads built-in book info, preferring the app's own stored string and falling back to the
     * default. A value with exactly four "<;>" fields, such as "Name<;>101<;>5<;>2", fills the
     * shared name, book id 101, chapter 5 and site 2, and the stored copy is cleared. Any other
     * field count leaves the globals untouched. It returns true when a subscribed book should be
     * requested.
     */
    private boolean checkBuiltinBook() {
        //获取内置的书籍信息
        boolean isRequestSubscribeBook = false;
        String[] arraySubscribeDefaultInfo = {"", "", "", ""};
        String strSrapInfo = AppHelper.readBuiltinBookInfo(this);
        if (TextUtils.isEmpty(strSrapInfo)) {
            strSrapInfo = AppHelper.readDefaultBookInfo();
        }

        //(bookName<;>bookId<;>chapterId<;>siteId)
        if (null != strSrapInfo) {
            String[] arrayInfo = strSrapInfo.split("<;>");
            if (arrayInfo.length == 4) {
                arraySubscribeDefaultInfo = arrayInfo;
                EvveZaApplication.builtinBookName = arraySubscribeDefaultInfo[0];
                EvveZaApplication.builtinBookId = arraySubscribeDefaultInfo[1];
                EvveZaApplication.builtinChapterId = arraySubscribeDefaultInfo[2];
                EvveZaApplication.builtinSiteId = arraySubscribeDefaultInfo[3];
                AppHelper.clearBuiltinBookInfo(this);
            }
        }

        String strDefaultSex = AppPrefs.getSexTypeName();
        // A known sex that is flagged for sync is sent to the server again.
        if (null != strDefaultSex && !strDefaultSex.equals(UserSex2.UNKNOWN.getName())) {

            if (AppPrefs.shouldUpdateSex()) {
                UserApi.instance().updateUserSex(this, strDefaultSex);
            }
        }

        if (!AppPrefs.isBuiltinBookObtained()) {
            String readId = AppHelper.getChannel(this);
            // Matches channels made of two alphanumeric runs joined by "-", then "_", one flag
            // character, "_" and digits, such as "ab-cd_0_12".
            boolean isMatch = Pattern.matches("([a-zA-Z0-9]+)[-]([a-zA-Z0-9]+)[_][0|1][_]([0-9]+)", readId);
            // Because && binds tighter than ||, this is true either when the first three book
            // fields are set and no sex is stored yet, or whenever the channel matches. Either way
            // the guide is skipped and UNKNOWN is stored.
            if (!TextUtils.isEmpty(arraySubscribeDefaultInfo[0]) && !TextUtils.isEmpty(arraySubscribeDefaultInfo[1]) && !TextUtils.isEmpty(arraySubscribeDefaultInfo[2]) && strDefaultSex == null || isMatch) {
                isRequestSubscribeBook = true;
                AppHelper.onGuideSkipped();
                ensureDefaultSex();
            }
        }
        return isRequestSubscribeBook;
    }

    /**
     * 上报登录统计
     */
    private void reportLogin() {
        // Reports once per process, and only for launches without the hot-splash extra; the shared
        // flag blocks repeats.
        Bundle bundle = launchIntent.getExtras();
        if (bundle == null || bundle.get("YYHotSplash") == null) {
            if (!EvveZaApplication.isReportLogin2BiEvent) {
                EvveZaApplication.isReportLogin2BiEvent = true;
                AdReporter.reportSecondary(this, EvveZaApplication.builtinSiteId,
                        EvveZaApplication.builtinBookId,
                        EvveZaApplication.builtinBookName);
            }
        }
    }

    /**
     * 避免动画未完成就进行跳转
     **/
    private void delayJumpAfterSexChosen() {
        // Replaces any pending jump with message 2 after 1.25 s, leaving time for the selection
        // drawable to show.
        handler.removeCallbacksAndMessages(null);
        AppHelper.resendMessage(handler, 2, 1250L);
    }

    /**
     * Stores UNKNOWN only when no sex is saved, so an existing choice is never overwritten.
     */
    private void ensureDefaultSex() {
        if (AppPrefs.getSexTypeName() == null) {
            AppPrefs.saveSexTypeName(UserSex2.UNKNOWN.getName());
        }
    }

    /**
     * Callback through SplashView after login succeeds: it reports login, asks for the user IP,
     * then asks the presenter for app config and ad tab type.
     */
    @Override
    public void authLoginSuccess() {
        reportLogin();
        UserApi.instance().getUserIp(this);
        // 获取配置
        presenter.getAppInfo();
        presenter.loadAdTabType();
    }

    /**
     * Resets the four deep-link fields, then fills them only for an ACTION_VIEW intent whose data
     * URI has a path. Unknown paths, or links missing required parameters, leave them empty, so
     * MainActivity gets no deep link.
     */
    public void checkDeepLinkUri() {
        deepLinkPath = "";
        deepLinkUri = "";
        deepLinkBookId = "";
        deepLinkChapterId = "";
        Intent intent = getIntent();
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        String path = uri.getPath();
        if (path == null) {
            return;
        }
        // The shared scheme values are cleared only once a path exists, so a launch without a link
        // leaves earlier values in place.
        EvveZaApplication.mSchemeUri = "";
        EvveZaApplication.mSchemeUriSrc = "";

        switch (path) {
            case "/read":
                NewClickEventHelper.recordPageData(this, "8081");
                String uriString = uri.toString();
                // A read link carrying a "__src__" parameter keeps the full URI and that
                // parameter's value in the shared fields.
                if (uriString.contains("__src__")){
                    EvveZaApplication.mSchemeUri = uriString;
                    try {
                        String mq = uri.getQueryParameter("__src__");
                        EvveZaApplication.mSchemeUriSrc = mq;
                    }catch (Exception e){
                        e.printStackTrace();
                        EvveZaApplication.mSchemeUriSrc = "";
                    }
                }
                String bookInfo = uri.getQueryParameter("bookInfo");
                // bookInfo is decoded and then split on "<;>". At least four fields are needed,
                // and only fields 1 and 2 (book id and chapter id) are used. For example,
                // "N<;>101<;>5<;>2" opens book 101 at chapter 5.
                bookInfo = AppHelper.decodeBookInfo(bookInfo);
                
                if (TextUtils.isEmpty(bookInfo)) {
                    return;
                }
                String[] bookArr = bookInfo.split("<;>");
                if (bookArr.length < 4){
                    return;
                }
                if (!EvveZaApplication.mIsAutoOpenBook) {
                    EvveZaApplication.mIsAutoOpenBook = true;
                }

                String readBookId = bookArr[1];
                String readChapterId =  bookArr[2];

                AppHelper.onGuideSkipped();

                // Storing a default sex here makes initAfterPrivacy skip the chooser, so a read
                // link goes straight to the book.
                ensureDefaultSex();

                deepLinkPath = "path_read";
                deepLinkBookId = readBookId;
                deepLinkChapterId = readChapterId;

                break;
            case "/web":
                String url = uri.getQueryParameter("url");
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                deepLinkPath = "path_web";
                deepLinkUri = url;
                break;
            case "/bookStore/recommend":
                deepLinkPath = "path_bookStore";
                break;
            case "/bookshelf":
                deepLinkPath = "path_bookshelf";
                break;
        }
    }

    /**
     * Handles the privacy confirm dialog. Confirming moves on to the permission check. Declining
     * still marks the step as passed and continues init without recording privacy agreement. Empty
     * tags and other tags are ignored.
     */
    @Override
    public void confirmDialogResult(String tag, boolean isConfirm) {
        if (TextUtils.isEmpty(tag)){
            return;
        }
        if (isConfirm) {
            if ("tag_privacy".equals(tag)) {
                checkPermissions();
            }
        } else {
            if ("tag_privacy".equals(tag)) {
                AppHelper.putBoolean("user_privacy_next", true);
                initAfterPrivacy(true);
            }
        }
    }

    /**
     * Forces fontScale to 1 on every resource lookup, so a system font size of, say, 1.3 does not
     * change this layout.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null && configuration.fontScale != 1) {
                configuration.fontScale = 1;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Activity transitions are requested before super.onCreate and setContentView, because
        // window features must be set before content is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);
        // When the launcher starts the app while its task already has other activities, this
        // splash closes so the existing screens return.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        new SplashPresenterImpl(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.module_activity_splash);
        launchIntent = getIntent();
        try {
            ReadSettingInfo mReadSettingInfo = AppPrefs.getReadSetting();
            findViewById(R.id.main_mask).setVisibility(View.GONE);
            // The night mask is shown only when the saved read setting is in night mode; a failure
            // to read the setting is printed and the mask stays hidden.
            if (mReadSettingInfo != null && mReadSettingInfo.isNight()) {
                findViewById(R.id.main_mask).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity = SplashActivity.this;
        adTipIcon = findViewById(R.id.splash_left_top_tip_icon);
        bottomView = findViewById(R.id.splash_bottom_view);
        adContainer = findViewById(R.id.splash_ad_container);
        adGroup = findViewById(R.id.splash_ad_group);
        hwAdContainer = findViewById(R.id.hw_splash_ad_view);
        bottomLayout = findViewById(R.id.ll_bottom);
        try {
            // Hides the bottom layout when 5/6 of the usable height is below 3/4 of the screen or
            // below 400 dp. For example, with a 1920 px screen, a 72 px status bar and a 144 px
            // nav bar, 1704 × 5/6 = 1420 is below 1440, so it is hidden.
            float defaultHeight = ScreenUtils.getScreenHeight() * 3 / 4f;
            int systemStatusBar = 0;
            int navigationBar = 0;
            if (BarUtils.isStatusBarVisible(activity)) {
                systemStatusBar = BarUtils.getStatusBarHeight();
            }
            if (BarUtils.isNavBarVisible(activity)) {
                navigationBar = BarUtils.getNavBarHeight();
            }

            //5/6 的高度
            float photoHeight = (ScreenUtils.getScreenHeight() - systemStatusBar - navigationBar) * 5 / 6f;
            if (photoHeight < defaultHeight || photoHeight < AppHelper.dpToPx(400)) {
                bottomLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // First launch shows the agreement dialog. Declining opens a second prompt, and declining
        // that finishes the activity. Accepting either one stores user_agreement and goes on to
        // checkPrivacy.
        if (!AppHelper.getBoolean("user_agreement", false)) {
            PrivacyAgreementDialog.show(activity, new PrivacyAgreementDialog.AgreementCallback() {
                @Override
                public void clickPrivateAgreement() {
                    if (ClickThrottle.isFastClick())
                        return;
                    PrivacyCusWebActivity.startPrivacyCusWebActivity(activity, "file:///android_asset/html/secret.html", "用户隐私协议");
                }

                @Override
                public void clickUserAgreement() {
                    if (ClickThrottle.isFastClick())
                        return;
                    PrivacyCusWebActivity.startPrivacyCusWebActivity(activity, "file:///android_asset/html/agree.html", "用户协议");
                }

                @Override
                public void onResult(boolean isConfirm) {
                    if (isConfirm) {
                        AppHelper.putBoolean("user_agreement", true);
                        checkPrivacy();
                    } else {
                        PrivacyPromptDialog.show(activity, new PrivacyPromptDialog.PromptCallback() {
                            @Override
                            public void clickPrivateAgreement() {
                                if (ClickThrottle.isFastClick())
                                    return;
                                PrivacyCusWebActivity.startPrivacyCusWebActivity(activity, "file:///android_asset/html/secret.html", "用户隐私协议");
                            }

                            @Override
                            public void clickUserAgreement() {
                                if (ClickThrottle.isFastClick())
                                    return;
                                PrivacyCusWebActivity.startPrivacyCusWebActivity(activity, "file:///android_asset/html/agree.html", "用户协议");
                            }

                            @Override
                            public void onResult(boolean isConfirm) {
                                if (isConfirm) {
                                    AppHelper.putBoolean("user_agreement", true);
                                    checkPrivacy();
                                } else {
                                    finish();
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // A returning user with a stored sex skips the privacy dialog check and starts with
            // isFirst false.
            if (AppPrefs.getSexTypeName() != null) {
                AppHelper.putBoolean("user_privacy_next", true);
                initAfterPrivacy(false);
            } else {
                checkPrivacy();
            }
        }

        ImmersionBar.with(this).transparentStatusBar().init();
        // The update check runs on every launch unless disabled, independently of the dialog flow.
        if (!AppPrefs.isUpdateCheckDisabled()) {
            checkAppUpdate();
        }
    }

    /**
     * Clears ad views, detaches the ad controller and its listener, and drops pending handler
     * messages, so no jump fires after destruction.
     */
    @Override
    protected void onDestroy() {
        try {
            if (null != adContainer && adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (splashAd != null) {
            splashAd.unregister();
            splashAd = null;
            AdManager2.getInstance().setSplashListener(null);
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the splash can only be left through the jump or by
        // declining the agreements.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Together with adClicked, this holds the jump while the user is viewing the ad's target.
        paused = true;
    }

    /**
     * Init continues whatever the grant results are; the catch repeats the continuation without
     * recording privacy agreement if that call throws.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            AppPrefs.setPrivacyAgreed();
            AppHelper.putBoolean("user_privacy_next", true);
            initAfterPrivacy(true);
        } catch (Exception e) {
            AppHelper.putBoolean("user_privacy_next", true);
            initAfterPrivacy(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a clicked ad schedules the jump at once, but only when both agreement
        // steps have been passed. Both flags are then reset on every resume.
        if (adClicked && paused) {
            adClicked = false;
            paused = false;
            if (AppHelper.getBoolean("user_privacy_next", false) && AppHelper.getBoolean("user_agreement", false)) {
                AppHelper.resendMessage(handler, 1, 0L);
            }
        }
        adClicked = false;
        paused = false;
    }
}
