/*
 * Builds and posts Android notifications, and on Android O and later creates a notification
 * channel and channel group. A caller normally runs setupChannel first, which stores the channel
 * and group ids that buildNotification puts on each builder. It then calls showNotification or
 * showProgressNotification; each builds a fresh NotificationCompat.Builder into the shared builder
 * field and posts it through postNotification. The nested ChannelBuilder gathers channel settings
 * and turns them into a NotificationChannel; it is either supplied by the caller or made with
 * defaults on the first createChannel call. The last channel, notification and id posted stay in
 * fields.
 */
package com.evveza.adreader.service.ad.partner.ChuangShen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

public class NotificationUtils {
    /**
     * Null until it is passed to the constructor or built by the first createChannel, and reused
     * on later calls.
     */
    public ChannelBuilder channelBuilder;
    /**
     * Replaced by each buildNotification call. postNotification reads it, so a builder must have
     * been built first.
     */
    public NotificationCompat.Builder builder;
    public NotificationManager notificationManager;
    public Context context;
    /**
     * Set by setupChannel. On Android O and later a notification needs a channel, so setupChannel
     * has to run before anything is shown.
     */
    public String channelId;
    public String group;
    public int notificationId;
    public NotificationChannel channel;
    public Notification notification;

    public NotificationUtils(Context context) {
        this(context, null);
    }

    public NotificationUtils(Context context, ChannelBuilder builder) {
        this.context = context;
        this.notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        channelBuilder = builder;
    }

    public final void buildNotification(PendingIntent pendingIntent,
                                   @DrawableRes int largeIconId, @DrawableRes int smallIconId, String ticker, String subText,
                                   String title, String text, int priority, boolean sound, boolean vibrate, boolean lights) {
        // A new builder on every call, so no settings carry over from the previous notification.
        builder = new NotificationCompat.Builder(this.context, channelId);
        int defaults = 0;
        builder.setTicker(ticker);
        builder.setSubText(subText);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSmallIcon(smallIconId);
        builder.setGroup(this.group);
        builder.setChannelId(this.channelId);
        // -1 means no large icon; any other value is decoded from resources into a bitmap.
        if (largeIconId != -1) {
            builder.setLargeIcon(BitmapFactory.decodeResource(
                    this.context.getResources(), largeIconId));
        }
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(priority);
        // Each requested default is OR-ed into one mask. Sound and lights give DEFAULT_SOUND |
        // DEFAULT_LIGHTS = 1 | 4 = 5; with none requested the mask stays 0, so no system default
        // is applied.
        if (sound) {
            defaults |= NotificationCompat.DEFAULT_SOUND;
        }

        if (vibrate) {
            defaults |= NotificationCompat.DEFAULT_VIBRATE;
        }

        if (lights) {
            defaults |= NotificationCompat.DEFAULT_LIGHTS;
        }

        builder.setDefaults(defaults);
    }

    /**
     * Removes the notification posted under this id, the same id that was passed to
     * showNotification or showProgressNotification.
     */
    public void cancelNotification(int id) {
        this.notificationManager.cancel(id);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    public final void createChannel(String group, String id, String name) {
        // With no supplied builder, defaults are set once: default importance, no badge, no Do Not
        // Disturb bypass, public on the lock screen and a green light. Sound and vibration pattern
        // are left null, which build() treats as keeping the system's own sound and pattern.
        if (channelBuilder == null) {
            channelBuilder = new ChannelBuilder(group, id, name, NotificationManager.IMPORTANCE_DEFAULT);
            channelBuilder.setBypassDnd(false);
            channelBuilder.setGroup(group);
            channelBuilder.setShowBadge(false);
            channelBuilder.setSound(null);
            channelBuilder.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channelBuilder.setLightColor(Color.GREEN);
            channelBuilder.setVibrationPattern(null);
        }

        // Group and id are overwritten on every call, so a supplied builder takes them from the
        // arguments. The name argument is only used when the default builder is created here, so a
        // supplied builder keeps its own channelName.
        channelBuilder.setGroup(group);
        channelBuilder.setChannelId(id);

        channel = channelBuilder.build();

        this.notificationManager.createNotificationChannel(channel);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    public void createChannelGroup(String group, String name) {
        NotificationChannelGroup channelGroup = new NotificationChannelGroup(group, name);
        // Also stored, so later builders carry the same group as the channel.
        this.group = group;
        this.notificationManager.createNotificationChannelGroup(channelGroup);
    }

    /**
     * The ids are stored on every Android version so builders carry them, but the group and
     * channel are only created on O and later, where those APIs exist. The group is created before
     * the channel that refers to it.
     */
    public void setupChannel(String channelId, String channelName, String groupId, String groupName) {
        this.channelId = channelId;
        this.group = groupId;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannelGroup(groupId, groupName);
            createChannel(groupId, channelId, channelName);
        }
    }

    /**
     * Builds and then posts under id. Posting again with the same id replaces the notification
     * already shown.
     */
    public void showNotification(int id, PendingIntent pendingIntent,
                                 @DrawableRes int largeIconId, @DrawableRes int smallIconId, String ticker, String subText,
                                 String title, String text, int priority, boolean sound, boolean vibrate, boolean lights) {
        buildNotification(pendingIntent, largeIconId, smallIconId, ticker, subText, title, text, priority, sound, vibrate, lights);

        postNotification(id);

    }

    /**
     * Records the id and the built notification in fields before handing them to the manager.
     */
    public final void postNotification(int id) {
        this.notificationId = id;
        this.notification = builder.build();
        this.notificationManager.notify(this.notificationId, notification);
    }

    public void showProgressNotification(int id,
                                          PendingIntent pendingIntent,
                                          @DrawableRes int largeIconId,
                                          @DrawableRes int smallIconId,
                                          String ticker,
                                          String subText,
                                          String title,
                                          String text,

                                          int maxProgress,
                                          int progressCur) {
        // Progress updates use high priority and vibration only, with no sound and no lights.
        buildNotification(pendingIntent, largeIconId, smallIconId, ticker, subText, title, text, NotificationCompat.PRIORITY_HIGH,
                false, true, false);
        // Reaching or passing the maximum removes the bar. With maxProgress 100, a progressCur of
        // 40 shows 40 of 100, while 100 or 120 clears the bar by setting both max and progress to
        // 0.
        if (progressCur >= maxProgress) {
            builder.setProgress(0, 0, false);
        } else {
            builder.setProgress(maxProgress, progressCur, false);

        }
        postNotification(id);
    }

    /**
     * Holds channel settings in public fields with chaining setters. build() turns them into a
     * NotificationChannel, so a change made through a setter only affects channels built
     * afterwards.
     */
    public static class ChannelBuilder {
        public String group;
        public String channelId;
        public String channelName;
        public String description;
        /**
         * Defaults are no Do Not Disturb bypass, public lock-screen visibility, no badge and
         * default importance, with sound, vibration and lights all on.
         */
        public boolean bypassDnd = false;
        public int lockscreenVisibility = Notification.VISIBILITY_PUBLIC;
        public boolean showBadge = false;
        public int importance = NotificationManager.IMPORTANCE_DEFAULT;
        public boolean playSound = true;
        public boolean enableVibration = true;
        public boolean enableLights = true;
        /**
         * -1, unless given through setLightColor, is the "unset" marker, meaning the channel keeps
         * the system light color.
         */
        public int lightColor = -1;
        /**
         * Lets build() tell an explicit setLightColor(-1) apart from the unset default.
         * Color.WHITE is -1, so setLightColor(Color.WHITE) is still applied.
         */
        private boolean lightColorSet = false;
        public Uri sound;
        public long[] vibrationPattern;

        public ChannelBuilder(String group, String channelId, String channelName,
                              int importance) {
            this.group = group;
            this.channelId = channelId;
            this.importance = importance;
            this.channelName = channelName;
        }

        @RequiresApi(Build.VERSION_CODES.O)
        public NotificationChannel build() {
            // The constructor takes id, name and importance. The optional settings below are only
            // applied when they hold a value, so an empty description or group leaves the
            // channel's own default in place.
            NotificationChannel channel = new NotificationChannel(this.channelId, this.channelName, this.importance);

            channel.setShowBadge(showBadge);
            channel.setBypassDnd(bypassDnd);
            channel.setLockscreenVisibility(lockscreenVisibility);
            if (!TextUtils.isEmpty(description)) {
                channel.setDescription(description);
            }
            if (!TextUtils.isEmpty(group))
                channel.setGroup(group);

            if (!TextUtils.isEmpty(description))
                channel.setDescription(description);

            // With sound on and a URI set, that URI plays with default AudioAttributes. With sound
            // on and no URI, nothing is called and the system sound stays. With sound off,
            // Uri.EMPTY with null attributes replaces the sound.
            if (playSound) {
                if (sound != null) {
                    AudioAttributes.Builder builder = new AudioAttributes.Builder();
                    channel.setSound(sound, builder.build());
                }
            } else {
                channel.setSound(Uri.EMPTY, null);
            }
            channel.enableLights(enableLights);
            // The color is set only when lights are on and a color was given. GREEN from the
            // default builder is applied; the -1 default with no setLightColor call is not.
            if (enableLights && (lightColorSet || lightColor != -1)) {
                channel.setLightColor(lightColor);
            }

            // With vibration on and a null pattern, the system's default pattern stays.
            if (enableVibration) {
                channel.enableVibration(true);
                if (vibrationPattern != null) {
                    channel.setVibrationPattern(vibrationPattern);
                }
            } else {
                channel.enableVibration(false);
            }

            return channel;
        }

        /**
         * Each setter only stores its value and returns this for chaining; nothing reaches the
         * system until build() runs.
         */
        public ChannelBuilder setBypassDnd(boolean bypassDnd) {
            this.bypassDnd = bypassDnd;
            return this;
        }


        public ChannelBuilder setGroup(String group) {
            this.group = group;
            return this;
        }

        public ChannelBuilder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public ChannelBuilder setChannelName(String channelName) {
            this.channelName = channelName;
            return this;
        }


        public ChannelBuilder setEnableLights(boolean enableLights) {
            this.enableLights = enableLights;
            return this;
        }

        public ChannelBuilder setPlaySound(boolean playSound) {
            this.playSound = playSound;
            return this;
        }

        public ChannelBuilder setEnableVibration(boolean enableVibration) {
            this.enableVibration = enableVibration;
            return this;
        }

        public ChannelBuilder setLightColor(int lightColor) {
            this.lightColor = lightColor;
            this.lightColorSet = true;
            return this;
        }

        public ChannelBuilder setShowBadge(boolean showBadge) {
            this.showBadge = showBadge;
            return this;
        }

        public ChannelBuilder setSound(Uri sound) {
            this.sound = sound;
            return this;
        }

        public ChannelBuilder setVibrationPattern(long[] vibrationPattern) {
            this.vibrationPattern = vibrationPattern;
            return this;
        }

        public ChannelBuilder setLockscreenVisibility(int lockscreenVisibility) {
            this.lockscreenVisibility = lockscreenVisibility;
            return this;
        }
    }
}
