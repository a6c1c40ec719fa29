/*
 * Drives the listen-to-book screen. It reads the book, chapter, voice configuration and caller
 * from the launch intent, looks the book up on the shelf, and builds the playback controls,
 * chapter catalog and settings panel. Playback is steered indirectly by posting SpeechControlEvent
 * actions on the default EventBus. Events coming back (chapter loaded, permission requests,
 * notification and network actions) update the play icon, wave animation, paying view and unlock
 * dialog. Play state is shared through the static EvveZaApplication.playState string, which this
 * class both writes and reads. Unlock, purchase and VIP results from other screens are recorded in
 * three boolean flags and acted on in onResume.
 */
package com.evveza.adreader.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.baidu.tts.client.SpeechSynthesizer;
import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.R;
import com.evveza.adreader.bus.AddBookshelfEvent;
import com.evveza.adreader.bus.SpeechActionEvent;
import com.evveza.adreader.bus.SpeechControlEvent;
import com.evveza.adreader.bus.SpeechPermissionEvent;
import com.evveza.adreader.bus.ChapterLoadedEvent;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.chapter.RewardVideoAd2;
import com.evveza.adreader.ad.chapter.VideoAdListener;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.AdContentList;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.app.TtsConfigBean;
import com.evveza.adreader.bean.user.VipInfo;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.service.api.UserApi;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.speech.SpeechService;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.util.ZipUtils;
import com.evveza.adreader.util.cache.AppInfoHolder;
import com.evveza.adreader.util.cache.TtsEngine;
import com.evveza.adreader.util.task.PriorityTask;
import com.evveza.adreader.util.task.TaskExecutor;
import com.evveza.adreader.util.task.TaskPriority;
import com.evveza.adreader.view.ReadPage.SpeechCatalogView;
import com.evveza.adreader.view.ReadPage.paging.SpeechPayingView;
import com.evveza.adreader.view.ReadPage.paging.ChapterPage;
import com.evveza.adreader.view.SpeechSetView;
import com.evveza.adreader.view.WaveLineView;
import com.evveza.adreader.view.dlg.ListenPermissionExpireDialog;
import com.evveza.adreader.view.dlg.TtsDownloadToast;
import com.evveza.adreader.view.purchase.BuyManager;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 听书
 */
public class SpeechActivity extends FragmentActivity implements View.OnClickListener, SpeechSetView.SettingsListener, BuyManager.BuySucceedListener {

    /**
     * Intent extra keys. The book and chapter ids use the literal keys keyBookId and keyChapterId
     * instead of constants, so start and onCreate must be changed together.
     */
    public static final String KEY_TTS_CONFIG = "keyTtsConfig";
    public static final String KEY_FROM = "keyFrom";
    public static final String KEY_BOOK_NAME = "keyBookName";

    /**
     * Shelf entry for bookId, looked up in onCreate. The activity finishes when it is missing, so
     * later code uses it without null checks.
     */
    private BookShelfItem book;
    /**
     * Assigned only in onCreate, and only when the caller is ReadActivity. The play button path
     * calls SpeechSynthesizer.getInstance() directly instead.
     */
    private SpeechSynthesizer synthesizer;
    private TtsConfigBean ttsConfig;
    private SpeechCatalogView chapterView;
    private int bookId;
    private int chapterId;
    private String bookName;

    private SpeechPayingView payingView;
    private SpeechSetView setView;
    private ImageView playButton;
    private WaveLineView waveLineView;

    /**
     * Deferred work flags. Callbacks set them while another screen (VIP page, reward video,
     * purchase video) may be in front, and onResume consumes and resets them.
     */
    private boolean needRefreshVip = false;
    private boolean needRefreshBuy = false;
    private boolean needRefreshUnlock = false;

    /**
     * Overlay that onResume shows in night mode and hides otherwise. It is also hidden when
     * initViews fails.
     */
    View chapterListMask;

    /**
     * Dismissed on plugin download failure and in onDestroy; both places null-check it.
     */
    TtsDownloadToast downloadDialog;
    /**
     * Caller tag read from KEY_FROM. The value ReadActivity selects the path that restarts
     * synthesis through SpeechService.
     */
    String from;
    /**
     * One dialog instance shared by showUnlockDialog and onSpeechGetPermissionEvent. Both check it
     * before creating a new one, which keeps a second dialog from stacking over a visible one.
     */
    private ListenPermissionExpireDialog unlockDialog;

    /**
     * Launches the screen with bookId and chapterId under the literal keys that onCreate reads.
     * The config travels as an extra that onCreate reads with getSerializableExtra, so
     * TtsConfigBean must stay Serializable.
     */
    public static void start(Context context, int bookId, int chapterId, String bookName, String from, TtsConfigBean ttsConfigBean) {
        Intent intent = new Intent(context, SpeechActivity.class);
        intent.putExtra("keyBookId", bookId);
        intent.putExtra("keyChapterId", chapterId);
        intent.putExtra(KEY_BOOK_NAME, bookName);
        intent.putExtra(KEY_TTS_CONFIG, ttsConfigBean);
        intent.putExtra(KEY_FROM, from);
        context.startActivity(intent);
    }

    /**
     * Pins fontScale to 1 on every resource lookup, so the system font-size setting does not
     * enlarge this screen's text. The shared configuration is updated in place only when the scale
     * differs; for example, 1.3 becomes 1.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        //Changing fontScale back to 1
        if (res != null && res.getConfiguration() != null && res.getConfiguration().fontScale != 1) {
            Configuration newConfig = res.getConfiguration();
            newConfig.fontScale = 1;
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * Created with the activity on the main thread, so its messages run there. Every message posts
     * an openChapter control event, whatever its what value. onCreate sends one 300 ms after
     * starting SpeechService.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EventBus.getDefault().post(new SpeechControlEvent("openChapter", 0));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech);
        // When AppUtils.isWithinLimit is false, the stored reward set-view time and
        // SpeechService.timingType are reset to 0. The same reset is repeated before the
        // chapter-change, play, stop and jump-to-read actions in onClick.
        if (!AppUtils.isWithinLimit(this)) {
            AppPrefs.saveTtsRewardSetViewTime(0);
            SpeechService.timingType = 0;
        }
        // Missing ids default to 0.
        bookId = getIntent().getIntExtra("keyBookId", 0);
        chapterId = getIntent().getIntExtra("keyChapterId", 0);
        bookName = getIntent().getStringExtra(KEY_BOOK_NAME);
        // Null when the extra is absent. When ads are off, showUnlockDialog then reports listening
        // as locked without showing a dialog.
        ttsConfig = (TtsConfigBean) getIntent().getSerializableExtra(KEY_TTS_CONFIG);
        from = getIntent().getStringExtra(KEY_FROM);
        // Persists the book being listened to and enables the floating view. The stop button in
        // onClick turns the flag back off.
        AppPrefs.saveTtsBookId(bookId);
        AppPrefs.saveTtsShowFloatView(true);

        // Only warns with a toast; setup continues even without a network.
        checkNetworkState();
        // A lookup failure is logged and leaves book null, which the next check turns into
        // finish().
        try {
            book = BookShelfManager.getInstance().getBookItemById(bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning here skips initViews and EventBus registration, so no subscriber method runs
        // for this instance.
        if (book == null) {
            finish();
            return;
        }

        // Coming from the reader, any synthesizer held by the SDK singleton is released before
        // SpeechService starts. playState is set to playing, and handler posts openChapter 300 ms
        // later, after onCreate has returned.
        if (from.equals("ReadActivity")) {
            try {
                synthesizer = SpeechSynthesizer.getInstance();
                if (synthesizer != null) {
                    synthesizer.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            SpeechService.start(this, bookId, ttsConfig);

            EvveZaApplication.playState = "iflyPlaying";
            handler.sendEmptyMessageDelayed(0, 300);
        }

        // View setup errors are logged and swallowed so the activity stays open; the plugin
        // download and EventBus registration below still happen.
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registration comes last, so events posted before this point are not delivered to this
        // activity.
        downloadTtsPlugin();
        EventBus.getDefault().register(this);
    }

    /**
     * Can be called from the EventBus background thread, so the work first moves to the UI thread.
     * The Handler is created inside that runnable so it binds to the main Looper, and
     * refreshSettings runs 100 ms later. Does nothing until initViews has set setView.
     */
    private void refreshSpeechSetView() {
        if (setView == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setView.refreshSettings();
                    }
                }, 100);
            }
        });

    }

    /**
     * 下载合成插件
     */
    private void downloadTtsPlugin() {
        // Nothing to download when the model files already exist on the device.
        if (TtsEngine.getInstance().checkModelFiles(SpeechActivity.this)) {
            return;
        }

        // Skips the download when ClickThrottle.isRepeatClick(1) reports a repeat. Key 2 is used
        // separately in the unzip callback below.
        if (ClickThrottle.isRepeatClick(1)) {
            return;
        }
        TaskExecutor.getInstance().getExecutor().submit(new PriorityTask(TaskPriority.IMMEDIATE) {
            @Override
            public void run() {
                // Prefers the server-provided voice package URL. Falls back to the engine's
                // built-in URL when app info is absent or the field is empty.
                String downloadUrl;
                if (AppInfoHolder.getInstance().getAppBasicInfo() == null
                        || TextUtils.isEmpty(AppInfoHolder.getInstance().getAppBasicInfo().voicePkgDlUrl)) {
                    downloadUrl = TtsEngine.getInstance().getDownloadUrl();
                } else {
                    downloadUrl = AppInfoHolder.getInstance().getAppBasicInfo().voicePkgDlUrl;
                }
                // Runs on the executor thread. A returned code of 0 is handled as a failed
                // download; success comes through the unzip callback, which reloads the model
                // paths and logs result 1.
                if (ChapterApi.instance().downloadBdTtsGzip(SpeechActivity.this, downloadUrl, new ZipUtils.FileUnzipCallback() {
                    @Override
                    public void onFileUnzipped(String fileName, String content) {
                        TtsEngine.getInstance().loadModelPaths();
                        HashMap<String, String> params = new HashMap<String, String>() {{
                            put("result", "1"); //1成功显示 2失败显示
                        }};
                        // Key 2 suppresses the success log when ClickThrottle reports a repeat. It
                        // is separate from the key-1 gate on starting the download.
                        if (ClickThrottle.isRepeatClick(2)) {
                            return;
                        }
                        BiLogManager.getInstance().saveEvent("12-32-1", "show", BiLogManager.getInstance().generateDataFromMap(0, "", params));
                    }
                }).code == 0) {
                    // 上报失败
                    HashMap<String, String> params = new HashMap<String, String>() {{
                        put("result", "2"); //1成功显示 2失败显示
                    }};
                    BiLogManager.getInstance().saveEvent("12-32-1", "show", BiLogManager.getInstance().generateDataFromMap(0, "", params));
                    // The dialog and toast must run on the UI thread because this block executes
                    // on the executor.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadDialog != null) {
                                downloadDialog.dismiss();
                            }
                            Toast.makeText(SpeechActivity.this, "插件下载失败，点击离线语音可重新下载", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void checkNetworkState() {
        // Offline mode lets the screen work without a network, so the no-network toast appears
        // only when both are false. The mobile-data warning below is reached only after this check
        // passes.
        if (!NetworkUtils.isConnected() && !TtsEngine.getInstance().getOfflineMode()) {
            Toast.makeText(this, "无网络，请稍后重试！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (NetworkUtils.isMobileData()) {
            Toast.makeText(this, "在线朗读消耗流量，请注意流量使用情况！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the listening-permission dialog when listening is not unlocked.
     *
     * @return true when listening may continue
     */
    private boolean showUnlockDialog() {
        // A false result from isAdEnabled is treated as listening being locked. The true branch at
        // the end dismisses any open unlock dialog and lets playback go on.
        if (!AppUtils.isAdEnabled(this)) {

            String vipUrl = ActionUrl.URL_AD_VIP;
            TtsConfigBean ttsConfig = this.ttsConfig;
            if (ttsConfig != null && ttsConfig.getVipJumpUrl() != null && ttsConfig.getVipJumpUrl().length() > 0) {
                // Relative jump paths are prefixed with the web host, then tagged with trace and
                // book id. For book 42, /vip becomes host/vip?trace=tts&book_id=42, while /vip?a=1
                // gets &trace=tts&book_id=42 appended.
                vipUrl = ttsConfig.getVipJumpUrl().contains("http") ? ttsConfig.getVipJumpUrl() : "https://web.example" + ttsConfig.getVipJumpUrl();
                vipUrl += vipUrl.contains("?") ? "&trace=tts&book_id=" + book.getBookId() : "?trace=tts&book_id=" + book.getBookId();
            }

            final String url = vipUrl;
            // Without a config there is no unlock length. The method then reports locked without
            // pausing the UI or showing the dialog.
            if (ttsConfig == null) {
                return false;
            }
            // Shows the paused state locally; no pause event is posted here.
            playButton.setImageResource(R.drawable.listen_start);
            EvveZaApplication.playState = "iflyPause";
            waveLineView.pause();

            // Because && binds tighter than ||, a new dialog is built when none exists yet. It is
            // also built when the previous one is no longer showing and the paying view is hidden.
            if ( unlockDialog == null || (!unlockDialog.isShowing() && !payingView.isShown()) && ttsConfig!=null) {
                unlockDialog = ListenPermissionExpireDialog.show(SpeechActivity.this, book, ttsConfig.getUnlockMinute(), new ListenPermissionExpireDialog.ListenExpireListener() {
                    @Override
                    public void clickOpenVipButton() {
                        WebViewActivity.showAndSetStatusBarColor(SpeechActivity.this, url, "privilegeAd", "", "3B3B3B");
                    }

                    @Override
                    public void clickRewardVideo(final ListenPermissionExpireDialog dialog) {
                        RewardVideoAd2 rewardVideoAd = new RewardVideoAd2( 22);
                        rewardVideoAd.setListener( new VideoAdListener() {

                            @Override
                            public void adConfLoaded(AdContentList adContent) {

                            }

                            @Override
                            public void adClosed(AdContent adContent) {

                            }

                            @Override
                            public void onVideoShow(Context context, AdContent adContent) {

                            }

                            @Override
                            public void onVideoCompleted(Context context, AdContent adContent) {
                                // The unlock expiry is stored as an absolute time: now plus the
                                // unlock minutes in milliseconds, so 30 minutes adds 1,800,000 ms.
                                // Setting needRefreshUnlock makes the next onResume post
                                // rewardSuccess.
                                AppPrefs.saveTtsRewardVideoViewTime((ttsConfig.getUnlockMinute() * 60 * 1000) + System.currentTimeMillis());
                                unlockDialog.dismiss();
                                AppPrefs.recordTtsRewardVideoCount();
                                needRefreshUnlock = true;
                                BiReporter.reportTtsButton(SpeechActivity.this, book.getBookId(), book.getBookType(), 15, "show", ttsConfig.getUnlockMinute() + "", book.getSource());
                            }

                            @Override
                            public void onVideoError(AdContent adContent) {

                            }

                            @Override
                            public void onVideoSkipped(Context context, AdContent adContent) {

                            }
                        });
                        // The reward ad is loaded with the book id and current chapter index, plus
                        // unlock parameters built from the same values.
                        String extra = AppUtils.buildUnlockChapterParams(SpeechActivity.this, book.getBookId(), book.getChapterIndex());
                        rewardVideoAd.load("", "看视频解锁听书时长", book.getBookId(), book.getChapterIndex(), extra);
                    }

                    @Override
                    public void onClose() {

                    }
                });
            }

            return false;
        }
        if (unlockDialog != null) {
            unlockDialog.dismiss();
        }
        return true;
    }

    /**
     * Must run after book is loaded, because setView.bindData at the end needs it. An exception
     * anywhere in the catalog block hides chapterListMask and skips the rest of that block.
     */
    private void initViews() {
        TextView chapterTitle = findViewById(R.id.tv_chapter_title);
        TextView jumpRead = findViewById(R.id.tv_jump_to_read);

        TextView textView = findViewById(R.id.tv_book_name);
        textView.setText(bookName);
        payingView = findViewById(R.id.speech_paying_view);
        setView = findViewById(R.id.speech_set_view);

        ImageView pre = findViewById(R.id.iv_pre);
        playButton = findViewById(R.id.iv_play);
        ImageView next = findViewById(R.id.iv_next);
        waveLineView = findViewById(R.id.iv_playing);

        RelativeLayout rlLeftBtn = findViewById(R.id.rl_left_button);
        RelativeLayout rlRightBtn = findViewById(R.id.rl_right_button);

        pre.setOnClickListener(this);
        playButton.setOnClickListener(SpeechActivity.this);
        next.setOnClickListener(this);
        rlLeftBtn.setOnClickListener(this);
        rlRightBtn.setOnClickListener(this);
        jumpRead.setOnClickListener(this);

        chapterListMask = findViewById(R.id.chapter_list_mask);

        try {
            FrameLayout chapterLayout = findViewById(R.id.speech_chapter_view);
            // The catalog starts with the chapter from the launch intent selected.
            chapterView = new SpeechCatalogView(this, bookId, chapterId);

            SpeechCatalogView.SpeechCatalogListener callBack = new SpeechCatalogView.SpeechCatalogListener() {
                @Override
                public int getDLCurrentChapterId() {
                    return 0;
                }

                @Override
                public void chapterName(String name) {
                    chapterTitle.setText(name);
                }

                // Picking a chapter is refused without a network unless offline mode is on.
                // Otherwise the catalog highlights the chapter and a gotoChapter event is posted.
                @Override
                public void gotoChapter(int chapterId) {
                    if (!NetworkUtils.isConnected() && !TtsEngine.getInstance().getOfflineMode()) {
                        Toast.makeText(SpeechActivity.this, "无网络，请稍后重试！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    chapterView.selectChapter(chapterId, false);
                    EventBus.getDefault().post(new SpeechControlEvent("gotoChapter", chapterId));
                }

                public boolean isFinished() {
                    return false;
                }
            };
            chapterView.setCatalogListener(callBack);
            chapterLayout.addView(chapterView);
            // The back arrow only finishes the screen. Unlike the stop button, it leaves
            // SpeechService running and the floating-view flag set.
            findViewById(R.id.chapter_back).setOnClickListener(v -> finish());

            // From the reader, the synthesizer was already released in onCreate. Otherwise the
            // play icon and wave animation are set to match the shared playState.
            if (from.equals("ReadActivity")) {
                if (synthesizer != null) {
                    synthesizer.release();
                }
            } else {
                if ("iflyPlaying".equals(EvveZaApplication.playState)) {
                    try {
                        if (synthesizer != null) {
                            synthesizer.resume();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    playButton.setImageResource(R.drawable.listen_pause);
                    waveLineView.resume();
                } else {
                    if (synthesizer != null) {
                        synthesizer.pause();
                    }
                    playButton.setImageResource(R.drawable.listen_start);
                    waveLineView.pause();
                }
            }
            // Registers this activity as the SettingsListener, so settings changes come back
            // through set().
            setView.bindData(book, this);
        } catch (Exception e) {
            chapterListMask.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Runs from onResume after the VIP page was opened. A non-zero code or a null parse leaves the
     * dialog as it is. Dismissal depends on AppPrefs.isVipValid() and the parsed VipInfo only has
     * to be non-null.
     */
    private void refreshVipInfo() {
        UserApi.instance().getUserVipInfo(this, book.getBookId(), (code, res) -> {
            if (code != 0) {
                return;
            }
            try {
                Type type = new TypeToken<VipInfo>() {
                }.getType();
                VipInfo vipInfo = (VipInfo) AppHelper.convertObjectWithType(res, type);
                if (vipInfo == null) {
                    return;
                }
                if (AppPrefs.isVipValid() && unlockDialog != null && unlockDialog.isShowing()) {
                    unlockDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * The navigation bar colour can only be set on API 21 and above; older devices keep their
     * default.
     */
    private void setNavigationBarColor(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(id));
        }
    }

    /**
     * Expects a hex string without the leading #, for example 3B3B3B. Color.parseColor throws on
     * malformed input, and the catch logs it.
     */
    private void setStatusBarColor(String color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#" + color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Previous and next post the chapter change and show the playing state at once,
            // without waiting for a confirming event.
            case R.id.iv_pre:
                if (!AppUtils.isWithinLimit(this)) {
                    AppPrefs.saveTtsRewardSetViewTime(0);
                    SpeechService.timingType = 0;
                }
                EventBus.getDefault().post(new SpeechControlEvent("gotoPreChapter", 0));
                playButton.setImageResource(R.drawable.listen_pause);
                EvveZaApplication.playState = "iflyPlaying";
                waveLineView.resume();
                break;
            case R.id.iv_play:
                // Play/pause goes ahead only when listening is unlocked. A missing network gives a
                // toast but does not stop the toggle.
                if (showUnlockDialog()) {
                    if (!NetworkUtils.isConnected()) {
                        Toast.makeText(this, "加载失败，请检查网络！", Toast.LENGTH_SHORT).show();
                    }
                    if (!AppUtils.isWithinLimit(this)) {
                        AppPrefs.saveTtsRewardSetViewTime(0);
                        SpeechService.timingType = 0;
                    }
                    // When the engine is ready, playState picks the direction: playing pauses the
                    // SDK singleton and posts pause, and any other state resumes it and posts
                    // play. When the engine is not ready, the screen shows stopped and posts
                    // openChapter.
                    if (TtsEngine.getInstance().getReady()) {
                        if ("iflyPlaying".equals(EvveZaApplication.playState)) {
                            try {
                                SpeechSynthesizer.getInstance().pause();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            playButton.setImageResource(R.drawable.listen_start);
                            EvveZaApplication.playState = "iflyPause";
                            waveLineView.pause();
                            EventBus.getDefault().post(new SpeechControlEvent("pause", 0));
                        } else {
                            try {
                                SpeechSynthesizer.getInstance().resume();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            playButton.setImageResource(com.evveza.adreader.R.drawable.listen_pause);
                            EvveZaApplication.playState = "iflyPlaying";
                            waveLineView.resume();
                            EventBus.getDefault().post(new SpeechControlEvent("play", 0));
                        }
                    } else {
                        playButton.setImageResource(R.drawable.listen_start);
                        waveLineView.pause();
                        EvveZaApplication.playState = "iflyStop";
                        EventBus.getDefault().post(new SpeechControlEvent("openChapter", 0));
                    }
                }
                break;
            case R.id.iv_next:
                if (!AppUtils.isWithinLimit(this)) {
                    AppPrefs.saveTtsRewardSetViewTime(0);
                    SpeechService.timingType = 0;
                }
                EventBus.getDefault().post(new SpeechControlEvent("gotoNextChapter", 0));
                playButton.setImageResource(R.drawable.listen_pause);
                EvveZaApplication.playState = "iflyPlaying";
                waveLineView.resume();
                break;
            case R.id.rl_left_button:
                // Opens the settings panel and reports button code 8.
                setView.setVisibility(View.VISIBLE);
                BiReporter.reportTtsButton(SpeechActivity.this, book.getBookId(), book.getBookType(), 8, "click", "", book.getSource());
                break;
            case R.id.rl_right_button:
                if (!AppUtils.isWithinLimit(this)) {
                    AppPrefs.saveTtsRewardSetViewTime(0);
                    SpeechService.timingType = 0;
                }
                // Full stop: releases the synthesizer, clears the floating-view flag and stops
                // SpeechService before closing.
                if (synthesizer != null) {
                    synthesizer.release();
                }
                playButton.setImageResource(R.drawable.listen_start);
                EvveZaApplication.playState = "iflyStop";
                AppPrefs.saveTtsShowFloatView(false);
                Intent intent = new Intent(this, SpeechService.class);
                stopService(intent);
                finish();
                break;
            case R.id.tv_jump_to_read:
                BiReporter.reportTtsButton(SpeechActivity.this, book.getBookId(), book.getBookType(), 7, "click", "", book.getSource());
                if (!AppUtils.isWithinLimit(this)) {
                    AppPrefs.saveTtsRewardSetViewTime(0);
                    SpeechService.timingType = 0;
                }
                // Listening progress is saved before switching. bookId goes to ReadActivity as a
                // String under keyBookId, and REORDER_TO_FRONT brings an existing ReadActivity
                // forward instead of stacking a new one.
                EventBus.getDefault().post(new SpeechControlEvent("saveListenProgress", 0));
                Intent readIntent = new Intent(this, ReadActivity.class);
                readIntent.putExtra("keyBookId", bookId + "");
                readIntent.putExtra(KEY_FROM, "speech");
                readIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(readIntent);
                finish();
                break;
        }
    }

    @Override
    public void buySucceed(int successNumber) {
        EventBus.getDefault().post(new SpeechControlEvent("buyBookSucceed", 0));
        EventBus.getDefault().post(new AddBookshelfEvent(book.getBookId()));
        payingView.setVisibility(View.GONE);
    }

    /**
     * A video-based purchase only sets needRefreshBuy here. onResume later sets playState to
     * playing, posts buyBookSucceed and hides the paying view.
     */
    public void buyVideoCompleted() {
        needRefreshBuy = true;
        EventBus.getDefault().post(new AddBookshelfEvent(book.getBookId()));
    }

    @Override
    public void set() {
        EventBus.getDefault().post(new SpeechControlEvent("set", 0));
        playButton.setImageResource(R.drawable.listen_pause);
        EvveZaApplication.playState = "iflyPlaying";
        waveLineView.resume();
    }

    /**
     * Receives the same SpeechControlEvent type this activity posts, on an EventBus background
     * thread. Only the two network actions are acted on, and both refresh the settings panel.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSpeechControlEvent(SpeechControlEvent event) {
        try {
            String action = event.getAction();
            int actionIndex = -1;
            // Matches on the action's hashCode first; the equals check inside each case guards
            // against another string with the same hash. actionIndex stays -1 for any other action,
            // which the second switch ignores.
            switch (action.hashCode()) {
                case -1821164007:
                    if (action.equals("netDisconnect")) {
                        actionIndex = 0;
                        break;
                    }
                    break;
                case 612617357:
                    if (action.equals("netConnect")) {
                        actionIndex = 1;
                        break;
                    }
                    break;
                default:
                    break;
            }
            switch (actionIndex) {
                case 0:
                case 1:
                    refreshSpeechSetView();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread, so views are touched directly. Unknown actions fall through
     * and do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechEvent(SpeechActionEvent event) {
        try {
            String action = event.getAction();
            if (action.equals( "notification_click_play")) {
                if ("iflyPlaying".equals(EvveZaApplication.playState)) {
                    playButton.setImageResource(R.drawable.listen_pause);
                    waveLineView.resume();
                } else {
                    playButton.setImageResource(R.drawable.listen_start);
                    waveLineView.pause();
                }
            } else if (action.equals( "close_speech")) {
                finish();
            } else if (action.equals( "no_pre_chapter")) {
                Toast.makeText(SpeechActivity.this, "已到第一章", Toast.LENGTH_SHORT).show();
            } else if (action.equals( "no_next_chapter")) {
                Toast.makeText(SpeechActivity.this, "已到最新章节", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechGetPermissionEvent(SpeechPermissionEvent event) {
        // Builds the same dialog as showUnlockDialog, but with defaults. Unlock minutes fall back
        // to 30 when there is no config or its value is 0 or less, and the dialog is shown even
        // without a config.
        if (event.getAction().equals("requestPermission")) {
            String vipUrl = ActionUrl.URL_AD_VIP;
            int unlockMinute = 30;
            TtsConfigBean ttsConfig = this.ttsConfig;
            if (ttsConfig != null) {
                if (ttsConfig.getUnlockMinute() > 0)
                    unlockMinute = ttsConfig.getUnlockMinute();
                if (ttsConfig.getVipJumpUrl() != null && ttsConfig.getVipJumpUrl().length() > 0) {
                    vipUrl = ttsConfig.getVipJumpUrl().contains("http") ? ttsConfig.getVipJumpUrl() : "https://web.example" + ttsConfig.getVipJumpUrl();
                    vipUrl += vipUrl.contains("?") ? "&trace=tts&book_id=" + book.getBookId() : "?trace=tts&book_id=" + book.getBookId();
                }
            }
            final String url = vipUrl;

            playButton.setImageResource(R.drawable.listen_start);
            EvveZaApplication.playState = "iflyPause";
            waveLineView.pause();
            final int minute = unlockMinute;
            if (unlockDialog == null || (!unlockDialog.isShowing() && !payingView.isShown())) {
                unlockDialog = ListenPermissionExpireDialog.show(SpeechActivity.this, book, unlockMinute, new ListenPermissionExpireDialog.ListenExpireListener() {
                    @Override
                    public void clickOpenVipButton() {
                        WebViewActivity.showAndSetStatusBarColor(SpeechActivity.this, url, "privilegeAd", "", "3B3B3B");
                        needRefreshVip = true; //通知onResume刷新vip
                    }

                    @Override
                    public void clickRewardVideo(final ListenPermissionExpireDialog dialog) {
                        RewardVideoAd2 rewardVideoAd = new RewardVideoAd2( 22);
                        rewardVideoAd.setListener( new VideoAdListener() {
                            @Override
                            public void adConfLoaded(AdContentList adContent) {

                            }

                            @Override
                            public void adClosed(AdContent adContent) {

                            }

                            @Override
                            public void onVideoShow(Context context, AdContent adContent) {

                            }

                            @Override
                            public void onVideoCompleted(Context context, AdContent adContent) {
                                // Uses long arithmetic for the expiry, so minute 30 stores now +
                                // 1,800,000 ms. The reported minutes come from the config when one
                                // exists, so a config value of 0 reports 0 even though 30 was
                                // granted.
                                AppPrefs.saveTtsRewardVideoViewTime(minute * 60L * 1000L + System.currentTimeMillis());
                                unlockDialog.dismiss();
                                AppPrefs.recordTtsRewardVideoCount();
                                needRefreshUnlock = true;
                                BiReporter.reportTtsButton(SpeechActivity.this, book.getBookId(), book.getBookType(), 15, "show", (ttsConfig != null ? ttsConfig.getUnlockMinute() : minute) + "", book.getSource());

                            }

                            @Override
                            public void onVideoError(AdContent adContent) {

                            }

                            @Override
                            public void onVideoSkipped(Context context, AdContent adContent) {

                            }
                        });
                        String extra = AppUtils.buildUnlockChapterParams(SpeechActivity.this, book.getBookId(), book.getChapterIndex());
                        rewardVideoAd.load("", "看视频解锁听书时长", book.getBookId(), book.getChapterIndex(), extra);
                    }

                    @Override
                    public void onClose() {

                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechTxtChapter(ChapterLoadedEvent event) {
        try {
            if (showUnlockDialog()) {
                ChapterPage chapterPage = event.getChapterPage();
                // The paying view and the saveChapterId event are skipped while an unlock dialog
                // is visible. The title, catalog selection and play icon are updated either way.
                if (unlockDialog == null || !unlockDialog.isShowing()) {
                    payingView.showPayView(bookId, chapterPage);
                    EventBus.getDefault().post(new SpeechControlEvent("saveChapterId", chapterPage.getChapterId()));
                }
                ((TextView) findViewById(R.id.tv_chapter_title)).setText(chapterPage.getTitle());
                if (chapterView != null)
                    chapterView.selectChapter(chapterPage.getChapterId(), false);
                if (EvveZaApplication.playState.equals("iflyPlaying")) {
                    playButton.setImageResource(R.drawable.listen_pause);
                    waveLineView.resume();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a superUnlock control event carrying the first and last chapter ids of the range, with
     * 0 as the middle argument.
     */
    public void saveSuperUnlockRange(int startId, int endId) {
        EventBus.getDefault().post(new SpeechControlEvent("superUnlock", startId, 0, endId));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad manager is given this activity as its context each time the screen comes to the
        // front.
        AdManager2.getInstance().attachContext(this);
        ReadSettingInfo settingInfo = AppPrefs.getReadSetting();
        // Night reading mode darkens the bars and shows the mask; a null setting counts as day
        // mode.
        if (settingInfo != null && settingInfo.isNight()) {
            chapterListMask.setVisibility(View.VISIBLE);
            setNavigationBarColor(R.color.readMenu);
            setStatusBarColor("1a1a1a");
        } else {
            chapterListMask.setVisibility(View.GONE);
            setNavigationBarColor(R.color.color_white);
            setStatusBarColor("3B3B3B");
        }
        // Each deferred flag is reset before its work runs, so each result is processed once per
        // setting.
        if (needRefreshVip) {
            needRefreshVip = false;
            refreshVipInfo();
        }

        if (needRefreshBuy) {
            EvveZaApplication.playState = "iflyPlaying";
            needRefreshBuy = false;
            EventBus.getDefault().post(new SpeechControlEvent("buyBookSucceed", 0));
            payingView.setVisibility(View.GONE);
        }

        if (needRefreshUnlock) {
            needRefreshUnlock = false;
            EventBus.getDefault().post(new SpeechControlEvent("rewardSuccess", 0));
        }

        // Re-checks permission on every return and ignores the result. When it locks with a
        // config, it sets playState to iflyPause, so the check below keeps the paused icon.
        showUnlockDialog();
        if (EvveZaApplication.playState.equals("iflyPlaying")) {
            playButton.setImageResource(R.drawable.listen_pause);
            waveLineView.resume();
        }
        // Reports a show event with code 6 each time the screen resumes.
        BiReporter.reportTtsButton(SpeechActivity.this, book.getBookId(), book.getBookType(), 6, "show", "", book.getSource());

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate.
        EventBus.getDefault().unregister(this);
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is neither stored nor read, so an intent delivered here keeps the current
        // book and chapter.
        super.onNewIntent(intent);
    }
}
