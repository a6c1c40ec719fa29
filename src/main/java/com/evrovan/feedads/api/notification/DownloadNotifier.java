/*
 * Shows and updates one custom notification per package name for app downloads, through a
 * process-wide singleton that maps each package to a notification id. Each update redraws the
 * remote layout for the given status. Start, downloading and pause put a broadcast on the button;
 * finished hides the progress and makes the whole notification clickable instead. The broadcast
 * carries the package name. A main-thread handler marks recent updates so that repeated start
 * calls are dropped, and cancelNotification removes both the id and that mark.
 */
package com.evrovan.feedads.api.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.evrovan.feedads.R;
import com.evrovan.feedads.util.CommonUtils;

import java.util.HashMap;

public class DownloadNotifier {
    /**
     * Status codes for the flag argument; any other value leaves the icon, status text and click
     * target unset.
     */
    public final static int STATUS_START = 1;
    public final static int STATUS_PAUSE = 2;
    public final static int STATUS_DOWNLOADING = 3;
    public final static int STATUS_FINISHED = 4;
    private final static int REQUEST_CODE = 999;
    /**
     * Checked first in showNotification; while false nothing is shown, but cancelNotification
     * still works.
     */
    public static boolean enabled = false;
    /**
     * Maps a package name to its notification id; an entry stays until cancelNotification removes
     * it, so every update for a package reuses one id.
     */
    private HashMap<String, Integer> notifyIds = new HashMap<>();
    /**
     * Used only as a timer: queued empty messages, keyed by notification id, record an update
     * posted in the last second.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private DownloadNotifier() {
    }

    public static DownloadNotifier getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void showNotification(Context context, String packageName, String appName, String des, int flag, int progress, boolean showInstall) {
        if (!enabled) return;

        int id;
        if (notifyIds.containsKey(packageName)) {
            id = notifyIds.get(packageName);
        } else {
            // The cast keeps the low 32 bits of the millisecond count, so the id may be negative.
            id = (int) System.currentTimeMillis();
            notifyIds.put(packageName, id);
        }

        // A pending message marks a recent update; start updates within that second are skipped
        if (handler.hasMessages(id)) {
            if (flag == STATUS_START) {
                return;
            }
        }

        // A new RemoteViews is built on every call, so every shown field is set again each time.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_download_notifycation);

        remoteViews.setTextViewText(R.id.tv_title, appName);
        remoteViews.setTextViewText(R.id.tv_download_des, des);
        // progress is drawn against a fixed maximum of 100, so callers pass a percentage.
        remoteViews.setProgressBar(R.id.sb_download_progress, 100, progress, false);
        // The button shows only when showInstall is true and the status is not finished; INVISIBLE
        // keeps its layout space.
        if (showInstall && flag != STATUS_FINISHED) {
            remoteViews.setViewVisibility(R.id.tv_button, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.tv_button, View.INVISIBLE);
        }

        Intent downloadIntent = new Intent("com.evrovan.adsdk.download");
        downloadIntent.putExtra("download_pck_name", packageName);

        // Each package uses its notification id as the request code, so each gets its own
        // PendingIntent. With FLAG_UPDATE_CURRENT, a later call for the same package refreshes
        // its extra.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, downloadIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if ((flag == STATUS_START) || (flag == STATUS_DOWNLOADING)) {
            remoteViews.setImageViewResource(R.id.img_icon, R.drawable.sg_icon_downloading);
            remoteViews.setTextViewText(R.id.tv_download_status, context.getString(R.string.downloading));
            remoteViews.setTextViewText(R.id.tv_button, context.getString(R.string.pause));
            remoteViews.setViewVisibility(R.id.sb_download_progress, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.tv_button, pendingIntent);
        } else if (flag == STATUS_PAUSE) {
            remoteViews.setImageViewResource(R.id.img_icon, R.drawable.sg_icon_download_prompt);
            remoteViews.setTextViewText(R.id.tv_download_status, context.getString(R.string.pause));
            remoteViews.setTextViewText(R.id.tv_button, context.getString(R.string.goon));
            remoteViews.setViewVisibility(R.id.sb_download_progress, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.tv_button, pendingIntent);
        } else if (flag == STATUS_FINISHED) {
            // Finished hides the status and progress and gives the button no click target; only
            // the content intent set below reacts.
            remoteViews.setImageViewResource(R.id.img_icon, R.drawable.sg_icon_downloading);
            remoteViews.setViewVisibility(R.id.tv_download_status, View.GONE);
            remoteViews.setTextViewText(R.id.tv_button, context.getString(R.string.pause));
            remoteViews.setViewVisibility(R.id.sb_download_progress, View.GONE);
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id also serves as the channel id, so each package gets its own channel.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, id + "")
                .setContent(remoteViews)
                .setSmallIcon(R.drawable.icon_sogou)
                .setAutoCancel(false)
                .setSound(null)
                .setVibrate(null);
        if (flag == STATUS_FINISHED) {
            notificationBuilder.setContentIntent(pendingIntent);
        }
        // Channels exist only from Android 8.0, where the channel's settings replace the
        // builder's; creating an existing channel again keeps its sound and vibration, so this can
        // run on every update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            String channelId = id + "";
            String name = CommonUtils.getChannelName(context);
            NotificationChannel channel = new NotificationChannel(channelId, name,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, audioAttributes);
            channel.enableVibration(false);
            manager.createNotificationChannel(channel);
        }
        // Later notify calls with the same id update the notification without alerting again.
        notificationBuilder.setOnlyAlertOnce(true);
        Notification notification = notificationBuilder.build();
        manager.notify(id, notification);
        // Marks this id as updated for one second; the message does nothing else. For example, a
        // start call 500 ms later for the same package is dropped, while a downloading call still
        // goes through.
        handler.sendEmptyMessageDelayed(id, 1000);
    }


    /**
     * Does nothing for an unknown package; otherwise the next show for it gets a new id and is not
     * throttled.
     */
    public void cancelNotification(Context context, String packageName) {
        if (notifyIds.containsKey(packageName)) {
            int id = notifyIds.get(packageName);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(id);
            notifyIds.remove(packageName);
            handler.removeMessages(id);
        }
    }

    /**
     * The instance is created when getInstance first loads this holder class, and the JVM runs
     * that class initialization once.
     */
    private static class SingletonHolder {
        private static final DownloadNotifier INSTANCE = new DownloadNotifier();
    }
}
