/*
 * Android service that plays a chapter's audio, keeps a media notification in step with playback
 * and reports which text segment is being read. Commands from PlayerControl's static methods,
 * notification buttons and onStartCommand all become an Intent with an integer "action" code,
 * which dispatchAction posts to the main thread for handleAction. Playing a chapter works in
 * stages: the chapter's audio URL is requested, a start time is picked from the bean's character
 * offset, and the player is prepared. The player callbacks then move the shared static status,
 * which setStatus publishes to status observers and mirrors in the notification. While status is
 * 5, a 300 ms timer publishes position data and the matching text segment to the data and offset
 * observers. The static instance, status, audioData and playbackSpeed are shared between the
 * static facade and whichever object getInstance returned.
 */
package com.evveza.adreader.yytts.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.palette.graphics.Palette;

import androidx.core.util.Consumer;

import com.blankj.utilcode.util.NetworkUtils;
import com.lrz.coroutine.AppLog;
import com.lrz.coroutine.Observable;
import com.lrz.coroutine.Observer;
import com.lrz.coroutine.Subject;
import com.lrz.coroutine.Subscription;
import com.lrz.coroutine.TaskRunner;
import lib.app.reader.tts.player.ActionType;
import lib.app.reader.tts.player.Player;
import lib.app.reader.tts.player.PlayerImpl;
import lib.app.reader.tts.player.PlayerListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lrz.coroutine.Dispatcher;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.SpeechActivity;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.service.speech.AudioFocusManager;
import com.evveza.adreader.yytts.AudioBean;
import com.evveza.adreader.yytts.AudioPlayBean;
import com.evveza.adreader.yytts.AudioProgressBean;
import com.evveza.adreader.yytts.ChapterOffsetData;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.util.AppHelper;

import java.util.ArrayList;
import java.util.LinkedList;

public class TTSService extends Service implements PlayerListener {
    public static final String TAG = "TTSService";

    /**
     * Object handed out by getInstance; releaseAndStop clears it, so the next command builds a
     * fresh one.
     */
    private static TTSService instance;
    private final String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Shared snapshot of bean, status, duration and position that observers receive; stopPlaying,
     * releasePlayer and releaseAndStop replace it with a new object rather than clearing it.
     */
    public static AudioData audioData = new AudioData();
    public Subscription progressTimer;
    public Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Runs every 300 ms while in status 5. It publishes position and
            // duration, then maps the current time to the text segment being read.
            if (status == 5 && currentBean != null) {
                // Rescheduling before any work keeps the loop alive through the early returns
                // below; it ends only when a tick finds status other than 5 or no bean, or when
                // setStatus cancels progressTimer.
                progressTimer = TaskRunner.launchDelayed(Dispatcher.MAIN, this, 300);
                long time = player.getCurrentPosition();
                PlayerControl.dataSubject.next(audioData.status(status)
                        .total(player.getDuration())
                        .current(time));

                // No audio has been cached for the current chapter yet, so there are no segments
                // to match.
                if (currentBean.getAudios().get(currentBean.getChapterId()) == null) {
                    return;
                }

                ArrayList<AudioProgressBean> progressBeans = currentBean.getAudios()
                        .get(currentBean.getChapterId())
                        .getProgressBeans();
                if (progressBeans == null || progressBeans.isEmpty()) {
                    return;
                }
                // The segment last published for this chapter; publishChapterOffset stores it, so
                // an offset is sent only when the matching segment changes.
                AudioProgressBean last = currentBean.getAudios()
                        .get(currentBean.getChapterId())
                        .getAudioProgressBean();
                // Time bounds are inclusive on both ends and the list is scanned in order, e.g.
                // with segments 0–1000 and 1000–2400 ms a time of 1000 matches the first.
                for (AudioProgressBean item : progressBeans) {
                    if (item.getStart_time() <= time && item.getEnd_time() >= time) {
                        if (last != item) {
                            publishChapterOffset(item);
                        }
                        return;
                    }
                }
                // The time falls in a gap, e.g. 1100 ms with segments 0–1000 and 1200–2500: the
                // last segment, or the first if none was published yet, is republished on every
                // tick until a segment matches again.
                if (last == null) {
                    last = progressBeans.get(0);
                }
                publishChapterOffset(last);
            }
        }
    };

    /**
     * Set only through setStatus and markLoading: -11 after an error, 0 after release, 1 in
     * markLoading, 3 while audio is fetched or prepared, 4 after onPrepared, 5 after
     * player.start(), 6 after pause, 7 on completion, 8 after stop.
     */
    public static int status;
    /**
     * Rate given to the player; loadSpeedConfig overwrites it from preferences and the speed
     * action sets it directly.
     */
    public static float playbackSpeed = 1.0f;
    /**
     * Read by onPrepared to decide whether to start at once; pausePlayback clears it while status
     * is 3 so preparation stops at status 4, and playUrl and the resume branch of playChapter set
     * it again.
     */
    public boolean autoPlay = true;
    public AudioPlayBean currentBean;
    public Player player;
    public String channelId = "10001";
    public String channelName = "channelName";
    /**
     * The same id is used for notify, startForeground, NotificationTarget and cancel, so every
     * update replaces one notification.
     */
    private final int notificationId = 291;
    private Context appContext;
    private NotificationManager notificationManager;
    public NotificationTarget notificationTarget;
    private Notification notification;
    /**
     * True for an object made by createInstance rather than by the system; such an object skips
     * all notification updates and never calls stopSelf.
     */
    private boolean detached = false;
    /**
     * Set by the pause action and cleared by focus loss, stop and release, so regaining audio
     * focus resumes only playback that the focus loss paused.
     */
    private boolean pausedByUser;
    /**
     * Counts onError replays of the current bean; playChapter and an auto-started onPrepared reset
     * it to 0.
     */
    public int retryCount = 0;
    public static boolean serviceRunning;
    private AudioFocusManager audioFocusManager;
    private MediaSessionCompat mediaSession;

    /**
     * Static facade: each command builds an Intent with an "action" code (0 play, 1 pause, 2
     * resume, 3 seek, 6 speed, 7 stop, 8 close) and passes it straight to dispatchAction on the
     * getInstance object; three observer lists receive status, progress and text-offset updates.
     */
    public static class PlayerControl {
        public static final LinkedList<Observer<AudioData>> statusObservers = new LinkedList<>();
        public static final LinkedList<Observer<AudioData>> dataObservers = new LinkedList<>();
        public static final LinkedList<Observer<ChapterOffsetData>> offsetObservers = new LinkedList<>();
        public static Subject<AudioData> statusSubject = new Subject<AudioData>() {
        };
        public static Subject<AudioData> dataSubject = new Subject<AudioData>() {
        };
        public static Subject<ChapterOffsetData> offsetSubject = new Subject<ChapterOffsetData>() {
        };
        /**
         * Each subscription is made once, by the first add call for its list; it fans every
         * emitted value out to the observers registered at that moment, and later add or remove
         * calls only change the list.
         */
        public static volatile Observable<AudioData> statusSubscription;
        public static volatile Observable<AudioData> dataSubscription;
        public static volatile Observable<ChapterOffsetData> offsetSubscription;

        /**
         * Latest offset emitted, so a caller can read the current segment without waiting for the
         * next emission.
         */
        public static ChapterOffsetData lastOffset;

        /**
         * Returns the shared mutable object itself, which stop and release later replace.
         */
        public static AudioData getAudioData() {
            return audioData;
        }

        public static ChapterOffsetData getLastOffset() {
            return lastOffset;
        }

        public static float getSpeed() {
            return playbackSpeed;
        }

        public static int getStatus() {
            return status;
        }

        public static void pausePlayback(Context context) {
            Intent intent = new Intent(context, TTSService.class);
            intent.putExtra("action", 1);
            getInstance(context).dispatchAction(intent);
        }

        //播放指定章节
        public static void startPlay(Context context, AudioPlayBean bean) {
            Intent intent = new Intent(context, TTSService.class);
            // The bean travels as a Serializable extra; handleAction reads it back only for action
            // 0.
            intent.putExtra("audioBean", bean);
            intent.putExtra("action", 0);
            getInstance(context).dispatchAction(intent);
        }

        public static void addOffsetObserver(Observer<ChapterOffsetData> observer) {
            if (offsetSubscription == null) {
                offsetSubscription = TaskRunner.from(offsetSubject)
                        .subscribe(data -> {
                            // The lock is held while observers run, and it is reentrant on the
                            // same thread, so an observer must not add or remove itself inside
                            // onChanged; doing so would change the LinkedList during iteration and
                            // make its iterator throw ConcurrentModificationException.
                            synchronized (offsetObservers) {
                                lastOffset = data;
                                for (Observer<ChapterOffsetData> o : offsetObservers) {
                                    o.onChanged(data);
                                }
                            }
                        });
            }
            synchronized (offsetObservers) {
                offsetObservers.add(observer);
            }
        }

        public static void addDataObserver(Observer<AudioData> observer) {
            if (dataSubscription == null) {
                dataSubscription = TaskRunner.from(dataSubject)
                        .subscribe(data -> {
                            synchronized (dataObservers) {
                                for (Observer<AudioData> o : dataObservers) {
                                    o.onChanged(data);
                                }
                            }
                        });
            }
            synchronized (dataObservers) {
                dataObservers.add(observer);
            }
        }

        public static void addStatusObserver(Observer<AudioData> observer) {
            if (statusSubscription == null) {
                statusSubscription = TaskRunner.from(statusSubject)
                        .subscribe(data -> {
                            synchronized (statusObservers) {
                                for (Observer<AudioData> o : statusObservers) {
                                    o.onChanged(data);
                                }
                            }
                        });
            }
            synchronized (statusObservers) {
                statusObservers.add(observer);
            }
        }

        public static void close(Context context) {
            Intent intent = new Intent(context, TTSService.class);
            intent.putExtra("action", 8);
            getInstance(context).dispatchAction(intent);
        }

        public static void resume(Context context) {
            Intent intent = new Intent(context, TTSService.class);
            intent.putExtra("action", 2);
            getInstance(context).dispatchAction(intent);
        }

        /**
         * handleAction clamps the time into 0 to duration minus 300 before acting on it.
         */
        public static void seek(Context context, long time) {
            Intent intent = new Intent(context, TTSService.class);
            intent.putExtra("time", time);
            intent.putExtra("action", 3);
            getInstance(context).dispatchAction(intent);
        }

        public static void setSpeed(Context context, float speed) {
            Intent intent = new Intent(context, TTSService.class);
            intent.putExtra("action", 6);
            intent.putExtra("speed", speed);
            getInstance(context).dispatchAction(intent);
        }

        private static void startService(Context context, Intent intent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }

        public static void stop(Context context) {
            Intent intent = new Intent(context, TTSService.class);
            intent.putExtra("action", 7);
            getInstance(context).dispatchAction(intent);
        }

        public static void removeOffsetObserver(Observer<ChapterOffsetData> observer) {
            synchronized (offsetObservers) {
                offsetObservers.remove(observer);
            }
        }

        public static void removeDataObserver(Observer<AudioData> observer) {
            synchronized (dataObservers) {
                dataObservers.remove(observer);
            }
        }

        public static void removeStatusObserver(Observer<AudioData> observer) {
            synchronized (statusObservers) {
                statusObservers.remove(observer);
            }
        }
    }

    /**
     * Builds the media-style notification used on Android 10 and later from the cover bitmap,
     * current bean and status, and posts it under notificationId. It also keeps the media
     * session's duration, position, speed and play/pause state in step, so system media controls
     * show the same state.
     */
    private void buildNotification(Context context, Bitmap cover) {
        Intent openIntent = new Intent(context, SpeechActivity.class);
        openIntent.putExtra("keyBookId", currentBean == null ? 0 : currentBean.getBookId());
        openIntent.putExtra("keyChapterId", currentBean == null ? 0 : currentBean.getChapterId());
        String bookName = "";
        if (currentBean != null) {
            bookName = currentBean.getTitle();
            openIntent.putExtra("keyBookName", bookName);
        }

        openIntent.putExtra("keyTtsConfig", AppPrefs.getTtsConfig());
        openIntent.putExtra("keyFrom", "notification");
        openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent openPendingIntent = PendingIntent.getActivity(context, 0, openIntent, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        boolean running = (status == 5);

        MediaSessionCompat.Token token = null;
        try {
            //实例化
            if (mediaSession == null) {
                // Created once and reused by every rebuild; onDestroy releases it and clears the
                // field.
                mediaSession = new MediaSessionCompat(context, getPackageName());
            }
            MediaSessionCompat mMediaSessionCompat = mediaSession;
            mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mMediaSessionCompat.setActive(true);
            //设置当前正在播放的媒体信息
            MediaMetadataCompat.Builder mBuilder = new MediaMetadataCompat.Builder();
            mBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, player.getDuration());
            mMediaSessionCompat.setMetadata(mBuilder.build());
            //设置状态，需要在播放状态改变时设置
            mMediaSessionCompat.setPlaybackState(
                    new PlaybackStateCompat.Builder()
                            .setState(running ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, player.getCurrentPosition()
                                    , player.getSpeed())
                            .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS).build());

            token = mMediaSessionCompat.getSessionToken();
        } catch (Exception e) {
            // A failure leaves token null; the notification is still built, just without a linked
            // media session.
            e.printStackTrace();
        }
        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
        mediaStyle.setMediaSession(token);
        // Indices follow the addAction order below (0 previous, 1 play/pause, 2 next, 3 close), so
        // the compact view shows play/pause, next and close.
        mediaStyle.setShowActionsInCompactView(1, 2, 3);

        String title = bookName;
        String chapterName = currentBean != null ? currentBean.getChapterTitle() : "";
        int playIcon = running ? R.drawable.vector_speech_notification_play : R.drawable.vector_speech_notification_stop;
        String stateText = running ? "暂停" : "开始";

        // The middle button sends pause (1) while status is 5 and play (0) otherwise; play without
        // a bean extra resumes currentBean through playChapter(null, currentBean).
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.logo_300)
                .setOngoing(true)
                .setLargeIcon(cover)
                .setContentIntent(openPendingIntent)
                .setContentTitle(title)
                .setContentText(chapterName)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(false)
                .setStyle(mediaStyle)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(getPrevIcon(), "上一章", getActionIntent(context, 5))
                .addAction(playIcon, stateText, getActionIntent(context, status == 5 ? 1 : 0))
                .addAction(getNextIcon(), "下一章", getActionIntent(context, 4))
                .addAction(R.drawable.vector_speech_notification_close, "关闭", getActionIntent(context, 8));

        notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(this.channelId);
        }
        // Tints the notification with the cover's muted swatch, falling back to colorPrimary when
        // Palette finds none.
        if (cover != null) {
            Palette palette = Palette.from(cover).generate();
            notificationBuilder.setColor(palette.getMutedColor(getResources().getColor(R.color.colorPrimary)));
        }
        this.notification = notificationBuilder.build();
        this.notificationManager.notify(notificationId, this.notification);
    }

    /**
     * Pauses only a playing player (status 5 to 6); during loading (3) it clears autoPlay so
     * onPrepared holds at status 4; in any other status it does nothing.
     */
    private void pausePlayback() {
        if (status == 5) {
            player.pause();
            setStatus(6, "");
        } else if (status == 3) {
            autoPlay = false;
        }
    }

    private void playUrl(String url, long seek) {
        player.reset();
        player.setDataSource(url, seek);
        setStatus(3, "");
        // autoPlay is re-armed here, so only a pause arriving after this call, while prepare is
        // pending, keeps playback held at status 4.
        autoPlay = true;
        player.prepare();
    }

    /**
     * Full shutdown: besides releasing the player, it drops the static instance and appContext so
     * the next getInstance builds a new object; a detached object, which the system never started,
     * skips stopSelf.
     */
    private void releaseAndStop() {
        player.release();
        setStatus(0, "");
        instance = null;
        appContext = null;
        audioData = new AudioData();
        pausedByUser = false;
        currentBean = null;
        autoPlay = true;
        if (!detached) {
            stopSelf();
        }
    }

    /**
     * Requests the chapter's audio URL and, through onAudioLoaded, starts it at position; a
     * position of -1 or 0 lets onAudioLoaded derive the start from the bean's character offset.
     * Status 3 is set before the request so pause treats the chapter as loading.
     */
    private void playBean(AudioPlayBean bean, long position) {
        if (bean == null) {
            onError(-99, -99, "AudioPlayBean is null");
            return;
        }
        // stopPlaying moves status to 8 and replaces audioData and currentBean, so the lines below
        // fill the fresh objects.
        if (player.isPlaying()) {
            stopPlaying();
        }
        currentBean = bean;
        int bookId = bean.getBookId();
        int chapterId = bean.getChapterId();
        audioData.setAutoBean(bean);
        audioData.status(3)
                .current(position);
        setStatus(3, "");

        // Success goes to onAudioLoaded and failure to onLoadError (status -11); chapterId and
        // position are captured now, so later changes to currentBean do not alter them.
        requestAudioUrl(bookId, chapterId, bean.getAudioSex())
                .subscribe(data -> onAudioLoaded(chapterId, position, data))
                .error(this::onLoadError);
    }

    private Observable<AudioBean> requestAudioUrl(int bookId, int chapterId, int audioSex) {
        return ChapterApi.instance().getAudioUrl(bookId, chapterId, audioSex);
    }

    /**
     * Swaps in a fresh player with listener and speed set, keeping the current bean, unlike
     * releaseAndStop.
     */
    private void releasePlayer() {
        player.release();
        initPlayer();
        setStatus(0, "");
        audioData = new AudioData();
    }

    /**
     * Ignored unless status is 3 to 6; audioData.current takes the target at once, so observers
     * and an onError retry use it before the player reports the new position.
     */
    private void seekTo(long millis) {
        if (status < 3 || status >= 7) {
            return;
        }
        player.seekTo(millis);
        audioData.current(millis);
        updateNotification(appContext);
    }

    /**
     * The player is stopped only in statuses 3 to 7, but bean, pause flag and snapshot are cleared
     * in every status, so a later resume has nothing to replay.
     */
    private void stopPlaying() {
        if (status >= 3 && status <= 7) {
            player.stop();
            setStatus(8, "");
        }
        audioData = new AudioData();
        pausedByUser = false;
        currentBean = null;
    }

    /**
     * Does nothing without a next chapter, a network connection or appContext; otherwise the next
     * bean is played with the current one passed as the old bean.
     */
    private void playNext() {
        if (currentBean != null && currentBean.hasNext()) {
            boolean hasNet = NetworkUtils.isConnected();
            if (hasNet && appContext != null) {
                playChapter(currentBean.getNextBean(), currentBean);
            }
        }
    }

    /**
     * The ids are not used; only status 1 is set.
     */
    private void markLoading(int bookId, int chapterId) {
        setStatus(1, "");
    }

    /**
     * Plays newBean, resuming in place when it matches oldBean and a chapter is loaded, and
     * otherwise loading it from scratch; with no network it reports to onError instead.
     */
    private void playChapter(AudioPlayBean newBean, AudioPlayBean oldBean) {
        if (!NetworkUtils.isConnected()) {
            onError(-99, -99, "no network");
            return;
        }
        loadSpeedConfig();
        player.setSpeed(playbackSpeed);
        // Restarting the count gives each requested chapter its own two retries in onError.
        retryCount = 0;

        AppLog.info(TAG, status + "   " + isSameBean(newBean, oldBean));
        // The test groups as newBean == null || (same bean && status 3..6), so a null newBean
        // always takes the resume branch, whatever the status.
        if (newBean == null || isSameBean(newBean, oldBean) && status >= 3 && status <= 6) {
            // Paused (6) or prepared and held (4) resumes in place. Loading (3) just re-arms autoPlay.
            if (status == 6 || status == 4) {
                player.start();
                setStatus(5, "");
                if (audioFocusManager != null) {
                    audioFocusManager.requestFocus();
                }
            } else {
                autoPlay = true;
            }
            // Both beans present means a same-chapter request: the new character offset is copied
            // to the playing bean, and computeSeekPosition jumps to the segment holding it unless
            // playback is already inside that segment.
            if (newBean != null && oldBean != null) {
                oldBean.setCharOffset(newBean.getCharOffset());
                long seek = computeSeekPosition();
                if (seek >= 0) {
                    player.seekTo(seek);
                }
            }
        } else {
            // A bean with book id 0 is ignored and status is left unchanged.
            if (newBean.getBookId() == 0) {
                return;
            }

            // -1 is not a real position; onAudioLoaded treats it like 0 and derives the start from
            // the character offset.
            playBean(newBean, -1);
        }
    }

    /**
     * Returns the shared object, creating a detached one when none exists; onCreate does not set
     * the field, so commands go to whichever object that was.
     */
    public static TTSService getInstance(Context context) {
        return createInstance(context);
    }

    /**
     * Returns the start time of the segment containing the bean's character offset, or -1 when
     * there is no cached audio, no matching segment, or playback is already inside the match. E.g.
     * offset 150 with coords [0,100) at 0–4000 ms and [100,200) at 4000–9000 ms gives 4000, or -1
     * if the player is at 5000.
     */
    private long computeSeekPosition() {
        if (currentBean == null) {
            return -1;
        }
        long currentCharOffset = currentBean.getCharOffset();
        if (currentBean.getAudios().get(currentBean.getChapterId()) == null) {
            return -1;
        }
        ArrayList<AudioProgressBean> progressBeans = currentBean.getAudios()
                .get(currentBean.getChapterId())
                .getProgressBeans();
        AudioProgressBean found = null;
        long timeSeek = -1;
        // Offset 0 maps straight to the first segment and time 0 without scanning.
        if (currentCharOffset == 0 && !currentBean.getAudios()
                .get(currentBean.getChapterId())
                .getProgressBeans().isEmpty()) {
            found = currentBean.getAudios()
                    .get(currentBean.getChapterId())
                    .getProgressBeans().get(0);
            timeSeek = 0;
        } else {
            // Character ranges are half-open [start_coord, end_coord); with no match timeSeek
            // stays -1 and no seek happens.
            for (AudioProgressBean item : progressBeans) {
                if (currentCharOffset >= item.getStart_coord() && currentCharOffset < item.getEnd_coord()) {
                    found = item;
                    timeSeek = (long) item.getStart_time();
                    break;
                }
            }
        }
        long current = player.getCurrentPosition();
        // already inside the matching segment, no seek needed
        if (found != null && current >= found.getStart_time() && current <= found.getEnd_time()) {
            return -1;
        }
        return timeSeek;
    }

    /**
     * The action code doubles as the request code, so each action keeps its own PendingIntent;
     * FLAG_UPDATE_CURRENT refreshes the extras of an existing one, and a tap reaches
     * onStartCommand.
     */
    private PendingIntent getActionIntent(Context context, @ActionType int action) {
        Intent intent = new Intent(context, TTSService.class);
        intent.putExtra("action", action);
        return PendingIntent.getService(context, action, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Without a bean the enabled icon is shown; with one, the inoperable icon marks a missing next
     * chapter, and getPrevIcon does the same for the previous one.
     */
    private int getNextIcon() {
        return currentBean != null && !currentBean.hasNext() ?
                R.drawable.vector_speech_notification_next_inoperable : R.drawable.vector_speech_notification_next;
    }

    private int getPrevIcon() {
        return currentBean != null && !currentBean.hasPre() ?
                R.drawable.vector_speech_notification_previous_inoperable : R.drawable.vector_speech_notification_previous;
    }

    /**
     * Builds the object with new, outside the service lifecycle, so onCreate never runs for it:
     * there is no notification manager or audio focus manager, and detached stays true. Speed is
     * loaded before initPlayer so the new player gets the stored rate.
     */
    private static TTSService createInstance(Context context) {
        if (instance == null) {
            instance = new TTSService();
            instance.appContext = context;
            instance.detached = true;
            loadSpeedConfig();
            instance.initPlayer();
        }
        return instance;
    }

    /**
     * Each call makes a new PlayerImpl with this as listener and sets serviceRunning, for detached
     * objects too.
     */
    private void initPlayer() {
        serviceRunning = true;
        player = new PlayerImpl();
        player.setListener(this);
        player.setSpeed(playbackSpeed);
    }

    /**
     * Maps the stored preference string to a rate, e.g. "8" gives 1.5F; any string not listed
     * leaves playbackSpeed at its previous value.
     */
    public static void loadSpeedConfig() {
        switch (AppPrefs.getTtsSpeed()) {
            case "2":
                playbackSpeed = 0.5F;
                break;
            case "3":
                playbackSpeed = 0.75F;
                break;
            case "5":
                playbackSpeed = 1.0F;
                break;
            case "8":
                playbackSpeed = 1.5F;
                break;
            case "10":
                playbackSpeed = 2.0F;
                break;
            case "12":
                playbackSpeed = 2.5F;
                break;
            case "15":
                playbackSpeed = 3.0F;
                break;
        }
    }

    /**
     * Returning null means clients cannot bind; they reach the service through PlayerControl and
     * start intents.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification buttons arrive here as intents with an action code, the same path
        // PlayerControl takes through dispatchAction.
        dispatchAction(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onProgress(int progress) {

    }

    /**
     * Runs on the main thread via dispatchAction and maps each code: 0 play, 1 pause, 2 resume, 3
     * seek, 4 next, 5 previous, 6 speed, 7 stop, 8 close. Other codes, including -1 for a missing
     * extra, do nothing.
     */
    private void handleAction(Intent intent) {
        int action = intent.getIntExtra("action", -1);

        // Every action but 0 works on the current bean; only play reads a bean from the intent.
        AudioPlayBean audioBean = currentBean;
        if (action == 0) {
            audioBean = (AudioPlayBean) intent.getSerializableExtra("audioBean");
            // Play with no bean in the intent and none loaded shuts the service down; with a
            // loaded bean it resumes through playChapter(null, currentBean).
            if (audioBean == null && currentBean == null) {
                releaseAndStop();
                return;
            }
        }

        switch (action) {
            case 0:
                playChapter(audioBean, currentBean);
                break;
            case 4:
                playNext();
                break;
            case 1:
                // Set before pausing so a later focus gain does not resume a pause the user asked
                // for.
                pausedByUser = true;
                AppLog.info(TAG, "PAUSE current:" + player.getCurrentPosition());
                pausePlayback();
                break;
            case 8:
                releaseAndStop();
                break;
            case 3:
                long millis = intent.getLongExtra("time", 0);
                if (millis < 0) {
                    millis = 0;
                }
                // E.g. duration 60000 and time 70000 give 59700.
                if (millis >= player.getDuration()) {
                    millis = player.getDuration() - 300;
                }
                // Seeks while playing or paused. After an error (-11) the chapter is reloaded at the target
                // time. Otherwise status becomes -11, so the next seek takes the reload path.
                if (status == 5 || status == 6) {
                    seekTo(millis);
                } else if (status == -11 && currentBean != null) {
                    playBean(currentBean, millis);
                } else {
                    setStatus(-11, "seek 失败");
                }
                break;
            case 5:
                // audioBean equals currentBean here, so previous is ignored when nothing is loaded
                // or the bean has no previous chapter.
                if (audioBean != null && audioBean.hasPre()) {
                    playChapter(audioBean.getPreBean(), audioBean);
                }
                break;
            case 2:
                // Only a paused player restarts directly; other statuses use playChapter's resume
                // branch, which also starts a player held at status 4 or re-arms autoPlay during
                // loading.
                if (status == 6) {
                    player.start();
                    setStatus(5, "");
                } else {
                    playChapter(null, currentBean);
                }
                break;
            case 6:
                // Defaults to 1x. playChapter reloads the stored speed, so a value set
                // here lasts only until the next playChapter.
                float speed = intent.getFloatExtra("speed", 1);
                player.setSpeed(speed);
                updateNotification(appContext);
                playbackSpeed = speed;
                break;
            case 7:
                stopPlaying();
                break;
        }
    }

    /**
     * The parameter hides the static status field, hence the qualified TTSService.status. Any kind
     * of loss in statuses 3 to 6 pauses (or clears autoPlay while loading) and clears
     * pausedByUser. A later gain then resumes through playChapter with the same bean, which starts
     * the paused player and may seek to the bean's character offset.
     */
    private void onAudioFocusChange(int status) {
        switch (status) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (TTSService.status >= 3 && TTSService.status < 7) {
                    pausedByUser = false;
                    pausePlayback();
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (!pausedByUser && TTSService.status == 6 && currentBean != null) {
                    playChapter(currentBean, currentBean);
                }
                break;
        }
    }

    /**
     * Ignored if playback was stopped while the URL was requested. The AudioBean is cached under
     * chapterId, where progressTask and computeSeekPosition read its segments.
     */
    private void onAudioLoaded(int chapterId, long position, AudioBean audioBean) {
        if (currentBean == null) {
            return;
        }
        currentBean.getAudios().put(chapterId, audioBean);
        ArrayList<AudioProgressBean> beans = audioBean.getProgressBeans();
        long timeSeek = position > 0 ? position : 0;
        // A positive position wins; otherwise segments ending at or before the offset move the
        // start forward and the segment containing it ends the scan. E.g. offset 250 with coords
        // [0,100), [100,200), [300,400) has no containing segment, so playback starts at the
        // second segment's start_time.
        if (position <= 0 && beans != null && currentBean.getCharOffset() != 0) {
            for (AudioProgressBean bean : beans) {
                if (bean.getEnd_coord() <= currentBean.getCharOffset()) {
                    timeSeek = (long) bean.getStart_time();
                }
                if (bean.getStart_coord() <= currentBean.getCharOffset() && bean.getEnd_coord() > currentBean.getCharOffset()) {
                    timeSeek = (long) bean.getStart_time();
                    System.out.println("------1找到位置:" + bean.getStart_time() + " ，" + bean.getStart_coord() + "   " + bean.getEnd_coord());
                    break;
                }
            }
        }

        AppLog.info(TAG, "播放：" + timeSeek + "  charOffset=" + currentBean.getCharOffset());
        playUrl(audioBean.getAudioUrl(), timeSeek);
    }

    /**
     * Status -11 here makes the next seek action reload the chapter at the target time.
     */
    private void onLoadError(Throwable e) {
        AppLog.error(TAG, e.getMessage(), e);
        setStatus(-11, e.getMessage());
    }

    @Override
    public void onError(int what, int extra, String msg) {
        // Replays the current bean from the last published position at most twice while playing or
        // paused; playBean moves status to 3, so an error during that reload goes straight to -11.
        if (TTSService.status >= 5 && TTSService.status <= 6 && retryCount < 2 && currentBean != null) {
            ++retryCount;
            AppLog.info(TAG, "重试：" + audioData.current);
            playBean(currentBean, audioData.current);
        } else {
            setStatus(-11, "extra=" + extra + ",msg=" + msg);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }

    @Override
    public void onInfo(int what, int extra) {

    }

    @Override
    public void onPrepared() {
        // Status 4 is published even when autoPlay is set, so observers see 4 and then 5.
        setStatus(4, "");
        if (autoPlay) {
            if (audioFocusManager != null) {
                audioFocusManager.requestFocus();
            }
            retryCount = 0;
            player.start();
            setStatus(5, "");
        }
    }

    @Override
    public void onUrlChanged(String url) {
        // The cached AudioBean whose URL matches becomes the current chapter, so progress and
        // offsets follow the audio actually playing; an unmatched URL leaves the chapter
        // unchanged.
        if (currentBean != null) {
            for (int i = 0; i < currentBean.getAudios().size(); i++) {
                AudioBean audioBean = currentBean.getAudios().get(currentBean.getAudios().keyAt(i));
                if (url.equals(audioBean.getAudioUrl())) {
                    currentBean.setChapterId(audioBean.getChapterId());
                    break;
                }
            }
        }
        updateNotification(appContext);
    }

    @Override
    public void onSeekComplete() {

    }

    @Override
    public void onComplete() {
        // Only sets status 7, which stops the progress timer; no next chapter is started here.
        setStatus(7, "");
    }

    /**
     * The system-created object is not detached, so it shows notifications. On Android 8 and later
     * the channel must exist before anything is posted, and it has no sound or vibration, so
     * status-driven updates stay silent.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;
        detached = false;
        initPlayer();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setSound(null, null);
            channel.setVibrationPattern(null);
            notificationManager.createNotificationChannel(channel);
        }
        updateNotification(appContext);

        startForeground(notificationId, notification);
        audioFocusManager = new AudioFocusManager(appContext);
        // Focus changes go to onAudioFocusChange, which pauses on loss and resumes on gain.
        audioFocusManager.setOnAudioFocusChangeListener(this::onAudioFocusChange);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceRunning = false;
        // Releasing and nulling the session means a later buildNotification would create a new
        // one.
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }
        notificationManager.cancel(notificationId);
    }

    /**
     * Posting to the main thread runs commands one at a time in arrival order, so handleAction
     * never runs concurrently with itself.
     */
    public void dispatchAction(Intent intent) {
        AppLog.info(TAG, "doAction:" + intent.getIntExtra("action", -1));
        TaskRunner.launch(Dispatcher.MAIN, () -> handleAction(intent));
    }

    /**
     * Passes the default cover when there is no bean or cover URL, and otherwise the Glide-loaded
     * cover at 360 dp square, with the default on failure; Glide results are posted to the main
     * thread. With a null appContext the callback is never called, so no notification is built.
     */
    public void loadCover(Consumer<Bitmap> callback) {
        if (appContext == null) {
            return;
        }
        if (currentBean == null || TextUtils.isEmpty(currentBean.getCover())) {
            callback.accept(BitmapFactory.decodeResource(getResources(), R.drawable.default_cover));
            return;
        }
        RequestOptions options = new RequestOptions()
                .override(AppHelper.dpToPx(360), AppHelper.dpToPx(360));
        Glide.with(appContext)
                .asBitmap()
                .apply(options)
                .load(currentBean.getCover())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        TaskRunner.launch(Dispatcher.MAIN, () -> callback.accept(BitmapFactory.decodeResource(getResources(), R.drawable.default_cover)));
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        TaskRunner.launch(Dispatcher.MAIN, () -> callback.accept(resource));
                    }
                });
    }

    /**
     * Records the segment as the chapter's current one, which progressTask compares against, then
     * emits its character range on offsetSubject, where addOffsetObserver's subscription also
     * keeps it as lastOffset.
     */
    public void publishChapterOffset(AudioProgressBean selected) {
        if (currentBean == null) {
            return;
        }
        currentBean.getAudios().get(currentBean.getChapterId())
                .setAudioProgressBean(selected);
        ChapterOffsetData data = new ChapterOffsetData();
        data.setBookId(currentBean.getBookId());
        data.setChapterId(currentBean.getChapterId());
        data.setOffsetStart(selected.getStart_coord());
        data.setOffsetEnd(selected.getEnd_coord());
        data.setAiSpeechTime(0, 0);
        PlayerControl.offsetSubject.next(data);
        AppLog.info(TAG, "offsetStart=" + data.getOffsetStart() + ",offsetEnd=" + data.getOffsetEnd());
    }

    /**
     * A repeat of the current status is dropped, except -11, so every error reaches observers even
     * when two arrive in a row.
     */
    public void setStatus(int newStatus, String msg) {
        if (newStatus == TTSService.status && newStatus != -11) {
            return;
        }
        TTSService.status = newStatus;
        AppLog.info(TAG, "status=" + newStatus + ",msg=" + msg);
        // Only statuses 4 to 7 read duration and position from the player; e.g. status 3 reports
        // total 1 and current 0.
        if (newStatus < 4 || newStatus > 7) {
            audioData.total(1)
                    .current(0);
        } else {
            audioData.total(player.getDuration())
                    .current(player.getCurrentPosition());
        }
        // Status 0 comes from release, which makes no notification update.
        if (newStatus != 0) {
            updateNotification(appContext);
        }
        if (newStatus == 5) {
            // Cancelling any pending tick first keeps a single progress loop running.
            if (progressTimer != null) {
                progressTimer.cancel();
            }
            progressTimer = TaskRunner.launchDelayed(Dispatcher.MAIN, progressTask, 300);
        } else {
            if (progressTimer != null) {
                progressTimer.cancel();
            }
        }
        // Published last, after audioData and the timer are updated, so status observers read
        // current progress.
        PlayerControl.statusSubject.next(audioData.status(newStatus).msg(msg));

    }

    public void updateNotification(Context context) {
        // A detached object or a null context skips all notification work.
        if (detached || context == null) {
            return;
        }
        // The media-style path builds the notification after the cover is loaded. The branch below
        // draws RemoteViews and lets Glide fill in the cover afterwards.
        // Android 10 and later draw media controls themselves from the media style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            loadCover(cover -> onCoverReady(context, cover));
            return;
        }

        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            RemoteViews customContentView = new RemoteViews(context.getPackageName(), R.layout.notification_speech);

            if (currentBean != null) {
                customContentView.setTextViewText(R.id.book_name, currentBean.getTitle());
                customContentView.setTextViewText(R.id.chapter_name, currentBean.getChapterTitle());
                if (status == 5) {
                    customContentView.setImageViewResource(R.id.speech_notification_play_img, R.drawable.vector_speech_notification_play);
                } else {
                    customContentView.setImageViewResource(R.id.speech_notification_play_img, R.drawable.vector_speech_notification_stop);
                }
                customContentView.setImageViewResource(R.id.speech_notification_previous_img, !currentBean.hasPre() ? R.drawable.vector_speech_notification_previous_inoperable : R.drawable.vector_speech_notification_previous);
                customContentView.setImageViewResource(R.id.speech_notification_next_img, !currentBean.hasNext() ? R.drawable.vector_speech_notification_next_inoperable : R.drawable.vector_speech_notification_next);
            }
            builder.setAutoCancel(false);
            builder.setSmallIcon(R.mipmap.logo_300);
            builder.setTicker("");
            builder.setContentTitle("");
            builder.setOngoing(true);
            builder.setOnlyAlertOnce(true);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
            builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
            // The play button sends pause while playing and play otherwise, as in
            // buildNotification.
            customContentView.setOnClickPendingIntent(R.id.speech_notification_play_img, getActionIntent(context, PlayerControl.getStatus() == 5 ? 1 : 0));
            customContentView.setOnClickPendingIntent(R.id.speech_notification_close_img, getActionIntent(context, 8));
            customContentView.setOnClickPendingIntent(R.id.speech_notification_previous_img, getActionIntent(context, 5));
            customContentView.setOnClickPendingIntent(R.id.speech_notification_next_img, getActionIntent(context, 4));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(channelId);
            }
            builder.setContent(customContentView);

            if (currentBean != null) {
                Intent intent = new Intent(context, SpeechActivity.class);
                intent.putExtra("keyBookId", currentBean.getBookId());
                intent.putExtra("keyChapterId", currentBean.getChapterId());
                intent.putExtra("keyBookName", currentBean.getTitle());
                intent.putExtra("keyFrom", "notification");
                intent.putExtra("keyTtsConfig", AppPrefs.getTtsConfig());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                builder.setContentIntent(contentIntent);
            }

            notification = builder.build();
            // NotificationTarget lets Glide put the cover into customContentView and repost under
            // notificationId when the bitmap is ready, which can be after the notify below has
            // shown the view without it.
            notificationTarget = new NotificationTarget(
                    context,
                    R.id.speech_notification_book_cover,
                    customContentView,
                    notification,
                    notificationId);
            RequestOptions options = new RequestOptions()
                    .transform(new CenterCrop(), new RoundedCorners(AppHelper.dpToPx(5.0F)));
            if (currentBean == null || TextUtils.isEmpty(currentBean.getCover())) {
                Glide.with(context)
                        .asBitmap()
                        .load(R.drawable.default_cover)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .apply(options)
                        .into(notificationTarget);
            } else {
                Glide.with(context)
                        .asBitmap()
                        .load(currentBean.getCover())
                        .format(DecodeFormat.PREFER_RGB_565)
                        .placeholder(R.drawable.default_cover)
                        .apply(options)
                        .into(notificationTarget);
            }
            notificationManager.notify(notificationId, notification);
        } catch (Exception e) {
            // Any failure while building is only printed, leaving the last posted notification in
            // place.
            e.printStackTrace();
        }
    }

    private void onCoverReady(Context context, Bitmap cover) {
        buildNotification(context, cover);
    }

    /**
     * Beans match when chapter id, book id and getAudioSex agree; two nulls match and one null
     * does not. Character offsets are not compared, so a same-chapter request with a new offset
     * resumes in place and seeks.
     */
    public boolean isSameBean(AudioPlayBean src, AudioPlayBean dst) {
        if (src == null && dst == null) {
            return true;
        }
        if (src == null || dst == null) {
            return false;
        }
        return                 src.getChapterId() == dst.getChapterId() &&         src.getBookId() == dst.getBookId() &&
                        src.getAudioSex() == dst.getAudioSex();
    }
}
