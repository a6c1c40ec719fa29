/*
 * Reads a shelf book aloud as a foreground Android service, using the Baidu offline speech
 * synthesizer, with a notification that offers play/pause and close. A start intent carries the
 * book id and the voice config. onStartCommand builds a ChapterPageLoader whose
 * chapterLoadListener receives each loaded chapter, splits it into text pieces and hands them to
 * startSpeaking, which queues them on the synthesizer in batches. The synthesizer listener then
 * walks index through contentList, queues later batches, saves progress and asks the loader for
 * the next chapter when the last piece ends. EventBus control events, the notification's broadcast
 * buttons and audio focus changes pause, resume or redirect playback, and all of them share index,
 * contentList, the offset fields and the global EvveZaApplication.playState string.
 */
package com.evveza.adreader.service.speech;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.evveza.adreader.R;
import com.evveza.adreader.bus.ChapterLoadedEvent;
import com.evveza.adreader.bus.ListenProgressEvent;
import com.evveza.adreader.bus.PlayStateEvent;
import com.evveza.adreader.bus.SpeechActionEvent;
import com.evveza.adreader.bus.SpeechContentEvent;
import com.evveza.adreader.bus.SpeechControlEvent;
import com.evveza.adreader.bus.SpeechPermissionEvent;
import com.evveza.adreader.bus.SpeechSwitchEvent;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.activity.SpeechActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.app.TtsConfigBean;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.bdTts.util.TtsAuthConfig;
import com.evveza.adreader.service.bdTts.util.TtsConstants;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.util.cache.TtsEngine;
import com.evveza.adreader.ui.read.readPage.paging.ListenTimer;
import com.evveza.adreader.view.ReadPage.paging.PageLoader;
import com.evveza.adreader.view.ReadPage.paging.ChapterPageLoader;
import com.evveza.adreader.view.ReadPage.paging.ChapterPage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Has to be started through start(...) so the intent carries keyBookId and keyTtsConfig. The
 * static fields running, useNetAudio and timingType are shared across the whole process.
 */
public class SpeechService extends Service {

    private static final String TAG = "SpeechService";

    /**
     * Set when listening goes through the server's audio (TTSService) instead of the offline
     * synthesizer; the reader's listen controls then drive that player.
     */
    public static boolean useNetAudio;

    /** True from the service's creation to its destruction. */
    private static boolean running;

    public static boolean isRunning() {
        return running;
    }

    /**
     * Stops the service from any context; onDestroy then saves progress, releases the synthesizer
     * and posts the closing events.
     */
    public static void stopService(Context context) {
        context.stopService(new Intent(context, SpeechService.class));
    }

    /**
     * Characters of the current piece skipped by the "set" control and added to both progress
     * offsets. It is reset to 0 whenever a new piece or chapter starts.
     */
    private int discardContentSize;

    /**
     * Synthesizer callbacks drive playback. Start and progress mark the state as playing and
     * report progress, and finish advances through contentList or loads the next chapter. The
     * three synthesis callbacks are left empty.
     */
    private SpeechSynthesizerListener bdListener = new SpeechSynthesizerListener() {
        @Override
        public void onSynthesizeStart(String utteranceId) {}

        @Override
        public void onSynthesizeDataArrived(String utteranceId, byte[] audio, int progress, int remainingChars) {}

        @Override
        public void onSynthesizeFinish(String utteranceId) {}

        @Override
        public void onSpeechStart(String utteranceId) {
            EvveZaApplication.playState = "iflyPlaying";
            // Resetting tempPos lets the next onSpeechProgressChanged post a progress event again.
            tempPos = -1;
            mBook = BookShelfManager.getInstance().getBookItemById(bookId);
            speechNetLoader.saveReadProgress(getListenProcess());
            EventBus.getDefault().post(new SpeechActionEvent("onSpeakBegin"));
            TtsEngine.getInstance().setReady(true);
        }

        @Override
        public void onSpeechProgressChanged(String utteranceId, int progress) {
            try {
                EvveZaApplication.playState = "iflyPlaying";
                // speakPos is always 0 and speakEndPos is the whole piece length, so progress
                // moves one piece at a time, not one character at a time.
                String speakContent = contentList.get(index);
                speakPos = 0;
                speakEndPos = speakContent.length();

                // tempPos is set to speakPos (always 0) just below, so this fires only once after
                // each reset of tempPos to -1.
                if (tempPos != speakPos) {
                    EventBus.getDefault().post(new SpeechActionEvent("onSpeakProgress"));
                    // The no_permission id marks the notices spoken by speak(String), so they skip
                    // the permission check.
                    if (!"no_permission".equals(utteranceId))
                        checkPermissionAndPostReadProgress();

                    tempPos = speakPos;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // 一段播完后，继续下一段；本章播完则加载下一章
        @Override
        public void onSpeechFinish(String utteranceId) {
            // Clearing ready tells changePlayState and the audio-focus gain handler that nothing
            // is currently playing.
            TtsEngine.getInstance().setReady(false);
            EventBus.getDefault().post(new SpeechActionEvent("onCompleted"));
            // For a chapter that needs payment, progress 0 is saved and nothing further is queued.
            if (mChapter != null && mChapter.getPayInfo() != null) {
                speechNetLoader.saveReadProgress(0);
                return;
            }
            // When a spoken notice finishes, this pauses and reports instead of advancing index.
            if ("no_permission".equals(utteranceId)) {
                checkPermissionAndPostReadProgress();
                return;
            }

            if (checkPermission()) {
                speechNetLoader.saveReadProgress(getListenProcess());
                // Moves to the next piece. The synthesizer already holds the rest of the current
                // batch, so a new batchSpeak is issued only at a batch boundary. After the last
                // piece the loader flips to the next chapter, which comes back through
                // onChapterLoaded.
                if (index < contentList.size() - 1) {
                    index = index + 1;
                    discardContentSize = 0; // 一个章节开始之后，就没有被丢弃的内容
                    alreadyListenIndex = 0;

                    int tempIndexLen = index - tempIndex;
                    // Example: a chapter of 200 pieces started at tempIndex 0 gives bags of 98, 98
                    // and 4. When index reaches 98, tempIndexLen is 98, 98 % 98 is 0, and 98 / 98
                    // = 1 is below the 3 bags, so totalBags.get(1) is queued.
                    if (contentList.size() > listMaxSize && tempIndexLen % listMaxSize == 0 && totalBags.size() > tempIndexLen / listMaxSize)
                        speak(totalBags.get(tempIndexLen / listMaxSize));
                } else
                    speechNetLoader.flipNext();
            } else {
                if (speechNetLoader != null) {
                    speechNetLoader.saveReadProgress(getListenProcess());
                }
                // The notice goes through speak(String) with the no_permission id, so when it
                // finishes it leads to checkPermissionAndPostReadProgress, not to the next piece.
                speak("您的听书权益已到期，可看视频或者开通会员继续听书");
            }
        }

        @Override
        public void onError(String utteranceId, SpeechError speechError) {
            // Clearing ready on error keeps an audio-focus gain from calling resume on this
            // engine.
            TtsEngine.getInstance().setReady(false);
        }
    };

    public SpeechService() {
    }

    /**
     * Restarts speech after a settings change. It stops and releases a running engine, rebuilds
     * the chapter's pieces from the shelf's saved offset, then speaks again from the first rebuilt
     * piece. type is passed through to startSpeaking for its analytics event.
     */
    private void changePlayState(int type) {
        if (TtsEngine.getInstance().getReady()) {
            if (mBDTts != null) {
                mBDTts.stop();
                mBDTts.release();
            }

            TtsEngine.getInstance().setReady(false);
        }

        // This is re-initialised only when the engine cache reports offline mode; startSpeaking
        // releases and initialises it once more.
        if (TtsEngine.getInstance().getOfflineMode()) {
            initTTs(EvveZaApplication.getContext());
        }

        // 重新构建content list
        reBuildContentList();
        startSpeaking(contentList.get(index), type);
    }

    /**
     * Returns the total character length of the pieces before index. Example: pieces of 300, 300
     * and 50 with index 2 give 600. It returns 0 for index 0, for a null list, or when index is
     * past the list size. Null pieces add nothing.
     */
    private int getListPosition(int index) {

        if (index == 0 || contentList == null || contentList.size() < index)
            return 0;

        int listPos = 0;
        for (int i = 0; i < index; i++) {
            if (contentList.get(i) != null)
                listPos += contentList.get(i).length();
        }
        return listPos;
    }

    /**
     * Voice config from the start intent. Here it is only forwarded to SpeechActivity in intents.
     */
    private TtsConfigBean ttsConfigBean;

    /**
     * Speaks a one-off notice. It re-initialises the engine first, so any queued batch is dropped,
     * and it tags the notice with the no_permission utterance id that the listener checks. Nothing
     * happens when no engine has been created yet.
     */
    private void speak(String content) {
        if (mBDTts == null)
            return;
        mBDTts.release();

        initTTs(EvveZaApplication.getContext());

        try {
            mBDTts.speak(content, "no_permission");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The batches built by the last startSpeaking. totalBags.get(n) holds the pieces from
     * tempIndex + 98n onward, up to 98 of them.
     */
    private List<List<SpeechSynthesizeBag>> totalBags;

    /**
     * Rebuilds the synthesizer and queues every piece from index to the end of contentList. The
     * pieces are grouped into lists of at most listMaxSize, and only the first list is sent now;
     * onSpeechFinish sends the rest. currentAllContent is not read. Any exception is printed and
     * swallowed.
     */
    private void startSpeaking(String currentAllContent, int type) {
        try {
            tempIndex = 0;
            if (mBDTts != null) {
                mBDTts.stop();
                mBDTts.release();
            }

            initTTs(EvveZaApplication.getContext());

            totalBags = new ArrayList<>();
            List<SpeechSynthesizeBag> list = new ArrayList<>();
            tempIndex = index;
            for (int i = index; i < contentList.size(); i++) {
                // Utterance ids count from 0 at the starting index. With index 5, piece 5 gets
                // "0", and piece 102 closes the first list of 98 as "97".
                if ((i - index + 1) % listMaxSize == 0) {
                    list.add(getSpeechSynthesizeBag(contentList.get(i), "" + (i - index)));
                    totalBags.add(list);
                    list = new ArrayList<>();
                } else
                    list.add(getSpeechSynthesizeBag(contentList.get(i), "" + (i - index)));
            }

            if (list.size() > 0)
                totalBags.add(list);

            // Throws when index is past the end of contentList, because totalBags is then empty;
            // the outer catch swallows it.
            speak(totalBags.get(0));

            // Logs an analytics event with the voice number (stored index + 1) and the play type.
            // This is skipped for type 0 or 4 and for rapid repeat clicks.
            if(type > 0 && type != 4 && !ClickThrottle.isFastClick()) {
                HashMap params = new HashMap<String,String>(){{put("voice",""+(AppPrefs.getTtsBdVoiceIndex()+1));put("playType",""+type);}};
                BiLogManager.getInstance().saveEvent("12-32-3", "show", BiLogManager.getInstance().generateDataFromMap(0,"",params));
            }
            // Audio focus is requested after queuing; addAudioFocus returns early once a manager
            // exists.
            addAudioFocus();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Queues one batch. It does nothing when the engine or the batch is missing or empty.
     */
    private void speak(List<SpeechSynthesizeBag> list) {
        if (mBDTts == null || list == null || list.size() == 0)
            return;
        try {
            mBDTts.batchSpeak(list);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private SpeechSynthesizeBag getSpeechSynthesizeBag(String content, String id) {
        SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
        bag.setText(content);
        bag.setUtteranceId(id);
        return bag;
    }

    /**
     * Value of index when the current totalBags was built; index - tempIndex picks the next batch.
     */
    private int tempIndex;
    /**
     * Position of the piece now being spoken in contentList.
     */
    private int index = 0;
    private int speakPos = 0; // 单位：字符
    /**
     * Set to the current piece's length; only getListenEndProcess uses it.
     */
    private int speakEndPos = 0;
    /**
     * -1 means a progress event is still due; set back to -1 by speech start and by navigation
     * controls.
     */
    private int tempPos = -1;
    /**
     * Shelf id from the start intent, used for every shelf lookup and in the events this service
     * posts.
     */
    private int bookId;

    // 当前已经朗读到正文的第几个位置。例如 0 就是从头开始朗读。
    private int alreadyReadCount = 0;
    /**
     * Pieces of the current chapter, ending with an appended end-of-chapter phrase; null until the
     * first chapter loads.
     */
    private List<String> contentList;

    /**
     * Re-fetched from BookShelfManager at several points, so it follows the shelf's latest record.
     */
    private BookShelfItem mBook;

    /**
     * Last chapter delivered by the loader; its title and id feed the notification, the offsets
     * and ListenTimer.
     */
    private ChapterPage mChapter;

    /**
     * Same formula as getListenProcess, but it adds speakEndPos, so it gives the offset at the end
     * of the current piece. Example: with no saved offset, index 1, a first piece of 300 and a
     * current piece of 300, this gives 300 - 1 + 300 = 599. Any exception, such as a null
     * mChapter, yields 0.
     */
    private int getListenEndProcess() {
        try {
            int offset;
            if (alreadyReadCount > 0)
                offset = alreadyListenIndex + alreadyReadCount
                        + mChapter.getTitle().length() + getListPosition(index) + 1 + speakEndPos
                        + discardContentSize;
            else
                offset = alreadyListenIndex + getListPosition(index)
                        - 1 + speakEndPos + discardContentSize;

            if (offset < 0)
                offset = 0;

            return offset;
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Character offset in the chapter for the start of the current piece. With a saved offset it
     * adds alreadyReadCount, the title length and 1 back. Example: alreadyReadCount 120, a title
     * of 10 and index 2 over two earlier pieces of 300 give 120 + 10 + 600 + 1 = 731. Without one:
     * 600 - 1 = 599. It returns 0 on exception.
     */
    private int getListenProcess() {
        try {
            int offset;
            if (alreadyReadCount > 0)
                offset = alreadyListenIndex + alreadyReadCount
                        + mChapter.getTitle().length() + getListPosition(index) + 1 + speakPos
                        + discardContentSize;
            else
                offset = alreadyListenIndex + getListPosition(index)
                        - 1 + speakPos + discardContentSize;

            // At index 0 with nothing else added, the -1 term would give -1, so the offset is
            // clamped to 0.
            if (offset < 0)
                offset = 0;

            return offset;
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Added to both progress offsets and reset to 0 when a new piece starts.
     */
    private int alreadyListenIndex = 0;

    /**
     * Created per start command with the current book; loads chapters, flips chapters and saves
     * read progress.
     */
    private ChapterPageLoader speechNetLoader;

    /**
     * Starts with netChangeType 0.
     */
    public static void start(Context context, int bookId, TtsConfigBean ttsConfigBean){
        start(context, 0, bookId,ttsConfigBean);
    }

    /**
     * The extras set here are the keys onStartCommand reads back; netChangeType is stored under
     * KEY_TTS_NET_CHANGE_TYPE.
     */
    public static void start(Context context, int netChangeType, int bookId, TtsConfigBean ttsConfigBean) {
        Intent intent = new Intent(context, SpeechService.class);
        intent.putExtra("keyBookId", bookId);
        intent.putExtra(KEY_TTS_NET_CHANGE_TYPE, netChangeType);
        intent.putExtra("keyTtsConfig", ttsConfigBean);
        context.startService(intent);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    private NotificationManager notificationManager;

    private RemoteViews mRemoteViews;

    public static final String KEY_TTS_NET_CHANGE_TYPE = "keyTtsNetChangeType";

    /**
     * Called by the loader for each chapter it loads. It stores the chapter, refreshes the
     * notification and either speaks a purchase prompt or splits the chapter into pieces and
     * starts speaking from the first one.
     */
    PageLoader.ChapterLoadListener chapterLoadListener = new PageLoader.ChapterLoadListener() {
        @Override
        public void onChapterLoaded(final ChapterPage chapterPage, int changeType) {
            try {
                mChapter = chapterPage;
                setNotification(SpeechService.this);
                // 切换过来直接就是一个新的章节了
                discardContentSize = 0;

                if (chapterPage.getPayInfo() != null) {
                    // 章节需要购买，播报购买提示
                    speak("请购买本章");
                } else {
                    mBook = BookShelfManager.getInstance().getBookItemById(bookId);
                    // The saved display offset is used only when the shelf's current chapter is
                    // this chapter and the offset is positive; otherwise reading starts with the
                    // title.
                    if (mBook.getChapterIndex() == chapterPage.getChapterId() &&
                            mBook.getDisplayOffset() > 0) {
                        // Example: a display offset of 131 and a title of 10 characters give 131 -
                        // 10 - 1 = 120, so the content is read from character 120.
                        alreadyReadCount = mBook.getDisplayOffset() - chapterPage.getTitle().length() - 1;
                        if (alreadyReadCount < 0) alreadyReadCount = 0;
                        // 从已读位置继续时不再朗读章节标题
                        contentList = AppUtils.splitText(
                                chapterPage.getContent().substring(alreadyReadCount) + " 本章完", SPLIT_LENGTH);

                    } else {
                        alreadyReadCount = 0;
                        contentList = AppUtils.splitText(chapterPage.getTitle() + "  " + chapterPage.getContent() + " 本章完", SPLIT_LENGTH);
                    }

                    // An empty split leaves the previous state alone and skips both speaking and
                    // the ChapterLoadedEvent.
                    if (contentList == null || contentList.size() == 0)
                        return;

                    EvveZaApplication.playState = "iflyPlaying";

                    index = 0;
                    startSpeaking(contentList.get(0), changeType);
                }
                // Also posted for chapters that need payment, after the prompt has been queued.
                EventBus.getDefault().post(new ChapterLoadedEvent(chapterPage));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    private boolean exitFromError = false;

    private boolean netConnect = false;

    /**
     * True when no timer is stored (0) or the stored end time is still ahead. Once it has passed,
     * the static timingType is cleared and this returns false.
     */
    private boolean isTtsTimingEffect() {
        long rewardSetViewTime = AppPrefs.getTtsRewardSetViewTime();
        if (rewardSetViewTime == 0){
            return true;
        }
        if (System.currentTimeMillis() < rewardSetViewTime) {
            return true;
        } else {
            timingType = 0;
            return false;
        }
    }

    /**
     * True while now is before the stored reward-video end time; a stored 0 gives false.
     */
    private boolean isTtsRewardVideoEffect() {
        long rewardVideoViewTime = AppPrefs.getTtsRewardVideoViewTime();
        return System.currentTimeMillis() < rewardVideoViewTime;
    }

    /**
     * On an incoming ring the synthesizer is paused and the state is marked paused; other call
     * states do nothing.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    try {
                        // 来电了
                        if (mBDTts != null)
                            mBDTts.pause();
                        EvveZaApplication.playState = "iflyPause";
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Registers for bus events and notification buttons before any start command arrives. The
     * timer's provider reads bookId and mChapter each time it is asked, so it follows chapter
     * changes.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        EventBus.getDefault().register(this);
        initButtonReceiver();

        running = true;
        listenTimer = new ListenTimer(this);
        listenTimer.setListener(new ListenTimer.BookChapterProvider() {
            @Override
            public int bookId() {
                return bookId;
            }

            @Override
            public int chapterId() {
                return mChapter == null ? 0 : mChapter.getChapterId();
            }
        });
        listenTimer.start();
    }

    ListenTimer listenTimer;

    /**
     * Both values come from TtsConstants.MODE once per instance. isOnlineSDK decides whether
     * initTTs sets the offline model parameters.
     */
    private TtsMode ttsMode = TtsConstants.MODE;

    private boolean isOnlineSDK = TtsMode.ONLINE.equals(TtsConstants.MODE);

    private boolean isInit = false;

    /**
     * Runs for each start intent. A book missing from the shelf stops the service. Otherwise a new
     * loader is built for the book, the channel is created on Android 8 and later, the engine is
     * initialised and the service goes to the foreground. Speech itself begins only when the
     * loader calls onChapterLoaded.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            bookId = intent.getIntExtra("keyBookId", 0);
            mBook = BookShelfManager.getInstance().getBookItemById(bookId);
            if (mBook == null) {
                stopSelf();
                return super.onStartCommand(intent, flags, startId);
            }
            ttsConfigBean = (TtsConfigBean) intent.getSerializableExtra("keyTtsConfig");
            speechNetLoader = new ChapterPageLoader(this, mBook, chapterLoadListener);
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(notificationChannelId, notificationName, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(mChannel);
            }

            initTTs(EvveZaApplication.getContext());

            setNotification(this);


            // setNotification must run first, because startForeground posts the mNotification it
            // builds.
            startForeground(NOTIFICATION_ID, mNotification);

            isInit = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The same id is used to create the channel and to build each notification, so the two must
     * match.
     */
    private String notificationChannelId = "10001";

    private String notificationName = "channelName";

    /**
     * One id for startForeground, notify, the cover target and cancel, so each update replaces the
     * one foreground notification.
     */
    private final int NOTIFICATION_ID = 291;

    private Notification mNotification;

    /**
     * Rebuilt with each notification so the cover bitmap goes into the latest RemoteViews.
     */
    private NotificationTarget notificationTarget;

    /**
     * Rebuilds the whole notification each time, so the play/pause icon follows
     * EvveZaApplication.playState. It needs mBook to be non-null. Any exception is swallowed, and
     * the previous notification stays.
     */
    public void setNotification(Context context) {
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationChannelId);

            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_speech);

            mRemoteViews.setTextViewText(R.id.book_name, mBook.getBookName());
            if (mChapter != null)
                mRemoteViews.setTextViewText(R.id.chapter_name, mChapter.getTitle());

            if (EvveZaApplication.playState.equals("iflyPlaying")) {
                mRemoteViews.setImageViewResource(R.id.iv_play, R.drawable.notification_pause);
            } else {
                mRemoteViews.setImageViewResource(R.id.iv_play, R.drawable.notification_play);
            }

            Intent speechIntent = new Intent(context, SpeechActivity.class);
            speechIntent.putExtra("keyBookId", bookId);
            if (mChapter != null) {
                speechIntent.putExtra("keyChapterId", mChapter.getChapterId());
            }
            speechIntent.putExtra("keyBookName", mBook.getBookName());
            speechIntent.putExtra("keyTtsConfig", ttsConfigBean);
            speechIntent.putExtra("keyFrom", "notification");
            speechIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            builder.setAutoCancel(false);
            builder.setSmallIcon(R.mipmap.logo_300);
            builder.setTicker("");
            builder.setContentTitle("");
            builder.setOngoing(true);

            // setPackage limits the button broadcast to this app's package, which matches the
            // non-exported receiver.
            Intent intentPlay = new Intent(ACTION_BUTTON).setPackage(context.getPackageName());
            intentPlay.putExtra("ButtonId", 1);
            // Request codes 1 and 2 keep the play and close intents apart: with the same action
            // they would otherwise count as one PendingIntent, and FLAG_UPDATE_CURRENT would
            // overwrite the ButtonId of one with the other.
            PendingIntent playIntent = PendingIntent.getBroadcast(context, 1, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mRemoteViews.setOnClickPendingIntent(R.id.iv_play, playIntent);

            Intent intentClose = new Intent(ACTION_BUTTON).setPackage(context.getPackageName());
            intentClose.putExtra("ButtonId", 2);
            PendingIntent playClose = PendingIntent.getBroadcast(context, 2, intentClose, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mRemoteViews.setOnClickPendingIntent(R.id.iv_close, playClose);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                builder.setChannelId(notificationChannelId);
            }
            builder.setContent(mRemoteViews);
            // FLAG_CANCEL_CURRENT replaces the previous content intent, so tapping opens
            // SpeechActivity with the current chapter's extras.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, speechIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            mNotification = builder.build();

            // When Glide finishes loading, the target sets the cover bitmap into these views and
            // re-posts the notification under NOTIFICATION_ID.
            notificationTarget = new NotificationTarget(
                    context,
                    R.id.iv_book_cover,
                    mRemoteViews,
                    mNotification,
                    NOTIFICATION_ID);

            notificationManager.notify(NOTIFICATION_ID, mNotification);

            // Glide starts loads only on the main thread, and this also runs on the synthesizer's
            // and the bus's threads.
            final NotificationTarget target = notificationTarget;
            final String cover = mBook.getBookCover();
            new Handler(Looper.getMainLooper()).post(() -> Glide.with(context)
                    .asBitmap()
                    .load(cover)
                    .placeholder(R.drawable.default_cover)
                    .into(target));
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Cleared when the listening timer expires and again in onDestroy.
     */
    public static int timingType;

    /**
     * Maximum number of pieces sent in one batchSpeak call.
     */
    private static final int listMaxSize = 98;

    private final String ID_NO_PERMISSION="no_permission";

    /**
     * Piece length passed to AppUtils.splitText for each chapter.
     */
    private static final int SPLIT_LENGTH = 300;

    // 按书架记录的进度重新构建本章朗读内容，offsetType 为 2 时使用听书进度
    private void reBuildContentList() {
        // Leaves contentList and index unchanged when the book or chapter is missing. Otherwise
        // index restarts at 0 on the rebuilt list.
        mBook = BookShelfManager.getInstance().getBookItemById(bookId);
        if (mBook != null && mChapter != null) {

            int offset;
            if (mBook.getOffsetType() == 2)
                offset = mBook.getListenOffset();
            else
                offset = mBook.getDisplayOffset();

            if (mBook.getChapterIndex() == mChapter.getChapterId() && offset > 0) {

                alreadyReadCount = offset - mChapter.getTitle().length() - 1;
                if (alreadyReadCount < 0) alreadyReadCount = 0;
                // 从已读位置继续时不再朗读章节标题
                contentList = AppUtils.splitText(
                        mChapter.getContent().substring(alreadyReadCount) + " 本章完", SPLIT_LENGTH);

            } else {
                alreadyReadCount = 0;
                contentList = AppUtils.splitText(mChapter.getTitle() + "  " + mChapter.getContent() + " 本章完", SPLIT_LENGTH);
            }

            index = 0;
        }
    }

    /**
     * True while the user has paused. It keeps an audio-focus gain from resuming playback.
     */
    private boolean isClickPauseButton = false;

    // 无听书权益时暂停并请求权限，同时保存并上报听书进度
    private void checkPermissionAndPostReadProgress() {
        if (!checkPermission()) {
            mBDTts.pause();
            EvveZaApplication.playState = "iflyPause";

            EventBus.getDefault().post(new SpeechPermissionEvent("requestPermission"));
            EvveZaApplication.playState = "iflyPause";
            // Marking this as a user pause stops the audio-focus gain handler from resuming over
            // the permission request.
            isClickPauseButton = true;
            setNotification(this);
            EventBus.getDefault().post(new SpeechActionEvent("notification_click_play"));
            EventBus.getDefault().post(new PlayStateEvent(true, false, bookId));
        }

        if (mBook == null) {
            return;
        }

        // Progress is stored on the in-memory shelf item before the timer check, so it is set even
        // if the service stops below.
        mBook.setListenOffset(getListenProcess());

        // An expired listening timer pauses, hides the floating view and stops the service; the
        // progress event below is still posted.
        if (!isTtsTimingEffect()) {
            EvveZaApplication.playState = "iflyPause";
            AppPrefs.saveTtsShowFloatView(false);
            EventBus.getDefault().post(new PlayStateEvent(false, false, bookId));
            stopSelf();
        }
        EventBus.getDefault().post(new ListenProgressEvent(mBook, getListenEndProcess()));
    }

    /**
     * Builds the same extras as the notification's content intent. NEW_TASK is required because
     * the context here is not an activity.
     */
    private void openSpeechActivity(Context context) {
        Intent speechIntent = new Intent(context, SpeechActivity.class);
        speechIntent.putExtra("keyBookId", bookId);
        if (mChapter != null) {
            speechIntent.putExtra("keyChapterId", mChapter.getChapterId());
        }
        speechIntent.putExtra("keyBookName", mBook.getBookName());
        speechIntent.putExtra("keyTtsConfig", ttsConfigBean);
        speechIntent.putExtra("keyFrom", "notification");
        speechIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(speechIntent);
    }

    /**
     * Called from onCreate and unregistered in onDestroy. It only receives ACTION_BUTTON, which
     * the notification's buttons send.
     */
    public void initButtonReceiver() {
        try {
            myBroadcastReceiver = new MyBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_BUTTON);
            // From Android 13 a receiver registered at run time says whether other apps may reach
            // it; the notification's buttons are this app's own broadcasts.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(myBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(myBroadcastReceiver, intentFilter);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private MyBroadcastReceiver myBroadcastReceiver;

    /**
     * Action shared by the play and close button broadcasts; ButtonId 1 or 2 tells them apart.
     */
    private static final String ACTION_BUTTON = "intent_action";

    /**
     * Handles the notification buttons. Button 1 toggles between pause and resume. Button 2
     * removes the notification, posts the closing events, releases the engine and stops the
     * service.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(ACTION_BUTTON)) {
                try {
                    int buttonId = intent.getIntExtra("ButtonId", 0);
                    switch (buttonId) {
                        case 1:
                            // Without permission SpeechActivity is opened, but the toggle below
                            // still runs.
                            if (!checkPermission()) {
                                openSpeechActivity(context);
                            }

                            if ("iflyPlaying".equals(EvveZaApplication.playState)) {
                                isClickPauseButton = true;
                                EvveZaApplication.playState = "iflyPause";
                                mBDTts.pause();
                                EventBus.getDefault().post(new PlayStateEvent(true, false, bookId));
                            } else {
                                isClickPauseButton = false;
                                EvveZaApplication.playState = "iflyPlaying";
                                // 恢复失败时重新开始合成
                                try {
                                    mBDTts.resume();
                                }catch (Exception e){
                                    e.printStackTrace();
                                    // startSpeaking queues again from the current index of
                                    // contentList; its string argument is ignored.
                                    startSpeaking("", 0);
                                }
                                EventBus.getDefault().post(new PlayStateEvent(true, true, bookId));
                            }

                            EventBus.getDefault().post(new SpeechActionEvent("notification_click_play"));
                            setNotification(SpeechService.this);
                            break;
                        case 2:
                            notificationManager.cancel(NOTIFICATION_ID);
                            EvveZaApplication.playState = "iflyPlaying";
                            AppPrefs.saveTtsShowFloatView(false);
                            EventBus.getDefault().post(new SpeechActionEvent("close_speech"));
                            EventBus.getDefault().post(new PlayStateEvent(false, false, bookId));
                            mBDTts.release();
                            stopSelf();
                            break;

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the main thread and rebuilds the notification so its play/pause icon follows
     * playState.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechFloatingEvent(PlayStateEvent event) {
        try {
            setNotification(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The event's own process() runs on a background thread; any exception is swallowed.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSpeechContentEvent(SpeechContentEvent event) {
        try {
            event.process();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSpeechSwitchEvent(SpeechSwitchEvent event) {
    }

    private void stop() {
        mBDTts.stop();
    }

    /**
     * Runs off the main thread. It maps each bus action string to a change of playback, chapter or
     * progress. Unknown actions are ignored, and any exception, such as a missing loader before
     * the first start command, is printed and swallowed.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSpeechControlEvent(SpeechControlEvent event) {
        try {
            switch (event.getAction()) {
                case "changeSet":
                    changePlayState(event.getValue());

                    break;
                // "play" and "pause" only set the user-pause flag and refresh the notification;
                // they do not touch the synthesizer.
                case "play":
                    isClickPauseButton = false;

                    setNotification(SpeechService.this);
                    break;
                case "pause":
                    isClickPauseButton = true;

                    setNotification(SpeechService.this);
                    break;
                case "set":
                    tempPos = -1;
                    // 当前已经读到的字符串
                    int readPos = discardContentSize + speakPos;

                    discardContentSize = readPos;

                    if (readPos + speakPos < contentList.get(index).length()) {
                        mBDTts.release();
                        initTTs(EvveZaApplication.getContext());
                        startSpeaking(contentList.get(index), event.getValue());
                    }

                    break;
                case "gotoChapter":
                    tempPos = -1;
                    // Navigation resets tempPos; the loader delivers the target chapter through
                    // onChapterLoaded.
                    speechNetLoader.jumpToChapter(event.getValue());
                    break;
                case "gotoNextChapter":
                    tempPos = -1;
                    // flipNext returns false when there is no next chapter, and the UI is told
                    // through the bus.
                    if (!speechNetLoader.flipNext()) {
                        EventBus.getDefault().post(new SpeechActionEvent("no_next_chapter"));
                    }
                    break;
                case "gotoPreChapter":
                    tempPos = -1;
                    if (!speechNetLoader.flipPrev()) {
                        EventBus.getDefault().post(new SpeechActionEvent("no_pre_chapter"));
                    }
                    break;
                case "buyBookSucceed":
                    // 购买成功之后，重新加载当前章节
                    tempPos = -1;
                    speechNetLoader.reloadCurrent();
                    break;
                case "rewardSuccess":
                    // Restarts from the current index after a reward grants listening time.
                    startSpeaking("", 0);
                    break;
                case "buySucceed":
                    // 购买成功后跳转到该章节播放，已在播放时不再重复处理
                    if (!EvveZaApplication.playState.equals("iflyPlaying")) {
                        if (mBook.getBookId() == event.getBookId()) {
                            EvveZaApplication.playState = "iflyPlaying";
                            speechNetLoader.jumpToChapter(event.getValue());
                        }
                    }
                    break;
                case "openChapter":
                    tempPos = -1;
                    speechNetLoader.refreshCurrent(3);
                    break;
                case "rewardplay":
                    // "rewardplay" pauses for a reward video, and "rewardclose" resumes afterward,
                    // or rebuilds from the current index if resume throws.
                    mBDTts.pause();
                    EvveZaApplication.playState = "iflyPause";
                    break;
                case "rewardclose":
                    try {
                        mBDTts.resume();
                    } catch (Exception e) {
                        e.printStackTrace();
                        startSpeaking("", 0);
                    }
                    EvveZaApplication.playState = "iflyPlaying";
                    break;
                case "saveListenProgress":
                    // Saves the start offset of the current piece through the loader.
                    speechNetLoader.saveReadProgress(getListenProcess());
                    break;
                case "saveChapterId":
                    speechNetLoader.setCurrentIndex(event.getValue());
                    break;
                case "superUnlock":
                    speechNetLoader.recordProgress(event.getValue(), event.getExtra());
                    break;
                case "deleteBook":
                    // Only a delete of the book being played stops the service.
                    if (event.getBookId() == mBook.getBookId()) {
                        if(mBDTts != null)
                            mBDTts.release();
                        AppPrefs.saveTtsShowFloatView(false);
                        stopSelf();
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Listening is allowed while the VIP flag holds or a reward-video time is still running.
     */
    private boolean checkPermission() {
        boolean vipValid = AppPrefs.isVipValid();
        boolean ttsRewardVideo = isTtsRewardVideoEffect();
        return vipValid || ttsRewardVideo;
    }

    /**
     * Configures the shared SpeechSynthesizer instance. It returns without touching mBDTts when
     * either model path is empty or unreadable, so callers keep whatever engine they had, possibly
     * none. Credentials are read again from TtsAuthConfig on every call.
     */
    private void initTTs(Context context) {
        appId = TtsAuthConfig.getInstance(this).getAppId();
        appKey = TtsAuthConfig.getInstance(this).getAppKey();
        secretKey = TtsAuthConfig.getInstance(this).getSecretKey();
        sn = TtsAuthConfig.getInstance(this).getSn();

        TtsEngine ttsEngine = TtsEngine.getInstance();

        String textModel = ttsEngine.getTextModelPath();
        String speechModel = AppPrefs.getTtsBdVoiceName();

        // The text model comes from the engine cache and the voice model from preferences; both
        // are needed.
        if (TextUtils.isEmpty(textModel) || TextUtils.isEmpty(speechModel))
            return;

        // 打印引擎的日志
        LoggerProxy.printable(true);

        // 检查2个离线资源是否可读
        if (!checkOfflineResources(textModel, speechModel)) {
            return;
        }

        // 获取实例
        mBDTts = SpeechSynthesizer.getInstance();
        mBDTts.setContext(context);
        // 设置回调监听
        mBDTts.setSpeechSynthesizerListener(bdListener);
        // 设置APPID
        mBDTts.setAppId(appId);
        // 设置APIKEY和SECRET KEY
        mBDTts.setApiKey(appKey, secretKey);

        // The model files and mix mode are set only when TtsConstants.MODE is not online.
        if (!isOnlineSDK) {
            // 文本模型文件路径 (离线引擎使用)
            mBDTts.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, textModel);
            // 声学模型文件路径 (离线引擎使用)
            mBDTts.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, speechModel);
            mBDTts.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        }
        // 设置合成的音量
        mBDTts.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        // 设置合成的语速
        mBDTts.setParam(SpeechSynthesizer.PARAM_SPEED, AppPrefs.getTtsBfSpeed());
        // 设置合成的语调
        mBDTts.setParam(SpeechSynthesizer.PARAM_PITCH, "5");

        // The sn parameter is set only when the auth config supplies one.
        if (sn != null)
            mBDTts.setParam(TtsConstants.PARAM_SN, sn);

        // The engine is always initialised in offline mode.
        mBDTts.initTts(TtsMode.OFFLINE);
    }

    /**
     * Both model files must be readable; the first unreadable path returns false.
     */
    private boolean checkOfflineResources(String textModel, String speechModel) {
        String[] filenames = {textModel, speechModel};

        for (String path : filenames) {
            File f = new File(path);
            if (!f.canRead()) {
                return false;
            }
        }
        return true;
    }

    protected String appId;
    protected String appKey;
    protected String secretKey;
    protected String sn;

    // 主控制类，所有合成控制方法从这个类开始
    protected SpeechSynthesizer mBDTts;

    private void checkResult(int result, String method) {
    }

    /**
     * Created on the first addAudioFocus call and kept for the service's lifetime.
     */
    private AudioFocusManager audioFocusManager = null;

    /**
     * Tears down in order: the receiver, saving progress while the fields are still set, releasing
     * the engine, releasing focus, then the closing and final progress events. The bus
     * registration ends next to last, so events posted above are still delivered. The reward timer
     * time is reset to 0, so a later start has no timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;

        if (myBroadcastReceiver != null)
            unregisterReceiver(myBroadcastReceiver);

        if (speechNetLoader != null) {
            speechNetLoader.saveReadProgress(getListenProcess());
        }

        if (mBDTts != null){
            mBDTts.release();
            TtsEngine.getInstance().setReady(false);
        }

        removeAudioFocus();
        EventBus.getDefault().post(new SpeechActionEvent("close_speech"));

        TelephonyManager mTelephonyManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(mPhoneStateListener,
                PhoneStateListener.LISTEN_NONE);
        timingType = 0;
        AppPrefs.saveTtsRewardSetViewTime(0);
        mBook = BookShelfManager.getInstance().getBookItemById(bookId);
        // The true flag on this ListenProgressEvent marks the last progress report of the session.
        if (mBook != null)
            EventBus.getDefault().post(new ListenProgressEvent(mBook, getListenEndProcess(),true));
        EventBus.getDefault().unregister(this);

        if (listenTimer != null) {
            listenTimer.stop();
        }
    }

    /**
     * Requests audio focus once. Losing focus of any kind pauses and shows the paused icon.
     * Regaining it resumes only when the user has not paused, and actual resume happens only when
     * the engine is ready; the state is set to playing in both cases.
     */
    void addAudioFocus() {
        if (audioFocusManager != null) {
            return;
        }
        audioFocusManager = new AudioFocusManager(this);
        //调用焦点处理结果
        audioFocusManager.setOnHandleResultListener(audioFocusResult -> {});

        //根据传入的焦点变化事件进行相应处理
        audioFocusManager.setOnAudioFocusChangeListener(focusChange -> {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (mBDTts != null)
                        mBDTts.pause();

                    EvveZaApplication.playState = "iflyPause";
                    setNotification(this);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (!isClickPauseButton) {
                        if (TtsEngine.getInstance().isReady()) {
                            try {
                                if(mBDTts != null)
                                    mBDTts.resume();
                                else
                                    startSpeaking("", 0);
                            }catch (Exception e){
                                e.printStackTrace();
                                // If resume throws, playback is rebuilt from the current piece.
                                startSpeaking("", 0);
                            }
                        }

                        EvveZaApplication.playState = "iflyPlaying";
                        setNotification(this);
                        EventBus.getDefault().post(new PlayStateEvent(true, true, bookId));
                    }
                    break;
                default:
                    break;
            }
        });

        //调起焦点
        audioFocusManager.requestFocus();
    }

    /**
     * Gives focus back; the manager object itself is kept.
     */
    void removeAudioFocus() {
        if (audioFocusManager != null) {
            audioFocusManager.releaseFocus();
        }
    }
}
