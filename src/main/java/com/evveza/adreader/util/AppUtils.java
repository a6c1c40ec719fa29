/*
 * Utility methods for the reader's ad and reward flows. They check VIP and reward-video deadlines
 * stored in AppPrefs, parse and format "yyyy-MM-dd HH:mm:ss" timestamps, handle views, the screen
 * and the keyboard, and split text into sentences. The build*Params methods share one pattern:
 * fill an extra bean, sign its sorted fields with md5 plus the CipherKeys secret, encrypt
 * deviceId, userId and the sign into its p field, and serialize the bean with Gson.
 * isWithinInterval is the only method with shared state, the static click timestamp.
 */
package com.evveza.adreader.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.NotificationManagerCompat;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.Gson;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.BookRedPacketExtra;
import com.evveza.adreader.bean.ad.GameVideoExtra;
import com.evveza.adreader.bean.ad.TreasureBoxExtra;
import com.evveza.adreader.bean.ad.UnlockChapterExtra;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class AppUtils {
    /**
     * Debounce window used by isWithinInterval: a second call within 1000 ms of the previous one
     * counts as a repeat.
     */
    private static int minIntervalMillis = 1000; // 预设间隔时间，单位为毫秒；
    /**
     * Written on every isWithinInterval call, including calls reported as repeats, so steady rapid
     * tapping keeps being rejected. It starts at 0, so the first call always passes.
     */
    private static long lastActionTime; // 上一次单击时间；

    /**
     * Returns true if either the stored VIP status is valid or the stored reward-video deadline is
     * still in the future. Either one is enough.
     */
    public static boolean isAdEnabled(Context context) {
        boolean isVip = AppPrefs.isVipValid();
        boolean isBeforeDeadline = isBeforeDeadline(context);
        return (isVip || isBeforeDeadline);
    }

    /**
     * startTime and endTime must be "HH:mm:ss"; each is prefixed with today's date before parsing.
     * Both ends are exclusive. A range whose end is earlier than its start, such as 22:00:00 to
     * 02:00:00, never matches. Parse failures return false.
     */
    public static boolean isInTimeRange(String startTime, String endTime) {
        String currentDate = AppHelper.formatCurrentTime("yyyy-MM-dd");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate;
        Date endDate;
        try {
            startDate = df.parse(currentDate + " " + startTime);
            endDate = df.parse(currentDate + " " + endTime);

            Date newDate = new Date(System.currentTimeMillis());
            return newDate.after(startDate) && newDate.before(endDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isNotificationEnabled(Context context) {
        NotificationManagerCompat mng = NotificationManagerCompat.from(context);
        return mng.areNotificationsEnabled();
    }

    /**
     * Tests the FLAG_SYSTEM bit of the application that owns the resolved activity.
     */
    public static boolean isSystemApp(ResolveInfo info) {
        return (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Parses src as "yyyy-MM-dd HH:mm:ss" and compares its year and day-of-year with the current
     * time's. Empty or unparseable input returns false.
     */
    public static boolean isToday(String src) {
        if (TextUtils.isEmpty(src)) {
            return false;
        }
        try {
            final Calendar yesterdayCalendar = Calendar.getInstance();
            Date date = new Date(System.currentTimeMillis());
            yesterdayCalendar.setTime(date);

            final Calendar calendar = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date datetime = format.parse(src);
            calendar.setTime(datetime);

            if (calendar.get(Calendar.YEAR) == yesterdayCalendar.get(Calendar.YEAR)
                    && calendar.get(Calendar.DAY_OF_YEAR) == yesterdayCalendar.get(Calendar.DAY_OF_YEAR)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The stored value is an epoch-millisecond deadline. A stored 0 or past time gives false.
     */
    public static boolean isBeforeDeadline(Context context) {
        long deadline = AppPrefs.getTtsRewardVideoViewTime();
        long currentTimeMillis = System.currentTimeMillis();
        return currentTimeMillis < deadline;
    }

    /**
     * A stored 0 means no limit has been set, so it returns true. Otherwise it is true only while
     * now is before the stored time.
     */
    public static boolean isWithinLimit(Context context) {
        long withinSetViewTime = AppPrefs.getTtsRewardSetViewTime();
        if (withinSetViewTime == 0) {
            return true;
        }
        long currentTimeMillis = System.currentTimeMillis();
        return currentTimeMillis < withinSetViewTime;
    }

    public static void keepScreenOn(Activity act) {
        try {
            // Window flags must be changed on the UI thread, so the change is posted with
            // runOnUiThread and this method can be called from any thread.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's default-charset bytes. Null or
     * empty input returns "", as does a digest failure.
     */
    public static String md5(String message) {
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(message.getBytes());
            String hexString = "";
            for (byte aDigest : digest) {
                String s = Integer.toHexString(0xFF & aDigest);
                // toHexString drops leading zeros, so a byte 0x0A gives "a" and is padded to "0a"
                // to keep two characters per byte.
                if (s.length() == 1) {
                    s = "0" + s;
                }
                hexString += s;
            }
            return hexString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Does nothing when notifications are already enabled. Otherwise it opens this app's system
     * details page. NEW_TASK lets the intent start outside the caller's task.
     */
    public static void openNotificationSettings(Activity activity) {
        boolean isOpened = isNotificationEnabled(activity);
        if (!isOpened) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }

    /**
     * Null views, or views whose parent isn't a ViewGroup (including detached views), are left
     * alone. Errors from removeView are caught and printed.
     */
    public static void removeFromParent(View view) {
        if (view != null) {
            try {
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) parent;
                    viewGroup.removeView(view);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Only FrameLayout, RelativeLayout and LinearLayout parents are handled; any other parent or
     * no parent leaves the size unchanged. width and height are pixels or the
     * MATCH_PARENT/WRAP_CONTENT constants.
     */
    public static void setViewSize(View view, int width, int height) {
        if (view.getParent() instanceof FrameLayout) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            lp.width = width;
            lp.height = height;
            view.setLayoutParams(lp);
            view.requestLayout();
        } else if (view.getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            lp.width = width;
            lp.height = height;
            view.setLayoutParams(lp);
            view.requestLayout();
        } else if (view.getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            lp.width = width;
            lp.height = height;
            view.setLayoutParams(lp);
            view.requestLayout();
        }
    }

    public static Bitmap captureViewBitmap(View view) {
        Bitmap bitmap;
        // The cache must be enabled to read it, and the bitmap is copied before disabling because
        // disabling releases the cache. A view that has not been laid out has no cache, and
        // createBitmap then fails.
        view.setDrawingCacheEnabled(true);
        bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public static void clearKeepScreenOn(Activity act) {
        try {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel, e.g. 3 dp at
        // density 2.75 gives 8.25 + 0.5 = 8.75, so 8.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String format(String format, Object... args) {
        // Formats with the device's default locale, so digits and separators follow the user's
        // locale.
        return new Formatter(Locale.getDefault()).format(format, args).toString();
    }

    /**
     * Lists package names of non-system apps that have a launcher activity. An app with several
     * launcher activities appears once for each.
     */
    public static List<String> getLauncherAppPackages(Context context) {
        final PackageManager pm = context.getPackageManager();
        List<String> packages = new ArrayList<>();

        //查询出手机里面所有具备Launcher特性的应用
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        List<ResolveInfo> ris = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : ris) {
            ActivityInfo ai = info.activityInfo;
            //过滤系统应用
            if (isSystemApp(info))
                continue;
            packages.add(ai.applicationInfo.packageName);
        }

        return packages;
    }

    /**
     * The caller supplies type. levelId goes into the serialized extra but is not part of the
     * signed string.
     */
    public static String buildRedPacketParams(int bookId, int chapterId, int taskId, int type, int levelId) {
        BookRedPacketExtra extra = new BookRedPacketExtra();
        extra.setType(type); // type值
        extra.setAppId(EvveZaApplication.getContext().getPackageName());
        extra.setAppVersion(AppHelper.getVersionName());
        extra.setChannelId(AppHelper.getChannel(EvveZaApplication.getContext()));
        extra.setBookId(bookId);
        extra.setChapterId(chapterId);
        extra.setTaskId(taskId);
        // The same ts string goes both into the extra and into the signed string, so the two
        // always agree.
        extra.setTs(System.currentTimeMillis() + ""); // 时间戳（毫秒）
        extra.setLevelId(levelId);

        String deviceId = AppHelper.getDeviceId(EvveZaApplication.getContext());
        String userId = AppPrefs.getUserId();

        // TreeMap iterates keys in ascending string order, so the string is always built as appId,
        // appVersion, bookId, chapterId, channelId, deviceId, taskId, ts, type, userId, whatever
        // the put order. A null value is written as "null".
        Map<String, String> signMap = new TreeMap<>();
        signMap.put("type", extra.getType() + "");
        signMap.put("appId", extra.getAppId());
        signMap.put("appVersion", extra.getAppVersion());
        signMap.put("channelId", extra.getChannelId());
        signMap.put("deviceId", deviceId);
        signMap.put("userId", userId);
        signMap.put("bookId", extra.getBookId() + "");
        signMap.put("chapterId", extra.getChapterId() + "");
        signMap.put("taskId", extra.getTaskId() + "");
        signMap.put("ts", extra.getTs());
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : signMap.entrySet()) {
            builder.append("&").append(entry.getKey()).append("=").append(entry.getValue());
        }
        // substring(1) drops the leading "&". The digest covers
        // "appId=...&...&userId=...&secret=<secret>".
        String sign = AppUtils.md5(builder.substring(1) + "&secret=" + CipherKeys.getSecret(EvveZaApplication.getContext()));
        Map<String, String> p = new HashMap<>();
        p.put("deviceId", deviceId);
        p.put("userId", userId);
        p.put("sign", sign);
        // Only deviceId, userId and sign go into p, encrypted with DesCipher under the same
        // CipherKeys secret. The other fields stay in plain JSON in the extra.
        extra.setP(DesCipher.encrypt(new Gson().toJson(p), CipherKeys.getSecret(EvveZaApplication.getContext())));
        return new Gson().toJson(extra);
    }

    /**
     * Lowercase hex without padding; negative values come out as two's complement, e.g. -1 gives
     * "ffffffff".
     */
    public static String toHex(int value, Context context) {
        return Integer.toHexString(value);
    }

    /**
     * 获得一年有几天
     */
    public static int getDaysInYear(Calendar cal) {
        try {
            if (cal == null) {
                cal = Calendar.getInstance();
            }
            // Month 11 is December in Calendar's zero-based months, so day-of-year of December 31
            // gives 365, or 366 in a leap year. The passed calendar is modified in place.
            cal.set(cal.get(Calendar.YEAR), 11, 31);
            logDebug("Utils", "getDaysCountsInOneYear cal.get(Calendar.DATE):" + cal.get(Calendar.DAY_OF_YEAR));
            return cal.get(Calendar.DAY_OF_YEAR);
        } catch (Exception e) {
            e.printStackTrace();
            logDebug("Utils", "getDaysCountsInOneYear:365");
            return 365;
        }
    }

    //获取当前时间
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDateTime() {
        // A new SimpleDateFormat is created on each call, so no formatter instance is shared
        // between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 自定义日期格式
        return dateFormat.format(Calendar.getInstance().getTime());
    }

    /**
     * 游戏视频参数
     */
    public static String buildGameVideoParams(Context context, String openAppId, String openTs, String openSign, String outOrderId) {
        GameVideoExtra extra = new GameVideoExtra();
        // Fixed type 3. This variant also signs the four open* fields and outOrderId, which sort
        // in among the common keys.
        extra.setType(3); // type值
        extra.setAppId(context.getPackageName());
        extra.setAppVersion(AppHelper.getVersionName());
        extra.setChannelId(AppHelper.getChannel(context));
        extra.setTs(System.currentTimeMillis() + ""); // 时间戳（毫秒）

        extra.setOpenAppId(openAppId);
        extra.setOpenTs(openTs);
        extra.setOpenSign(openSign);
        extra.setOutOrderId(outOrderId);

        String deviceId = AppHelper.getDeviceId(EvveZaApplication.getContext());
        String userId = AppPrefs.getUserId();

        Map<String, String> signMap = new TreeMap<>();
        signMap.put("type", extra.getType() + "");
        signMap.put("appId", extra.getAppId());
        signMap.put("appVersion", extra.getAppVersion());
        signMap.put("channelId", extra.getChannelId());
        signMap.put("deviceId", deviceId);
        signMap.put("userId", userId);
        signMap.put("ts", extra.getTs());

        signMap.put("openAppId", extra.getOpenAppId());
        signMap.put("openTs", extra.getOpenTs());
        signMap.put("openSign", extra.getOpenSign());
        signMap.put("outOrderId", extra.getOutOrderId());
        String builder = "";
        for (Map.Entry<String, String> entry : signMap.entrySet()) {
            builder += "&" + entry.getKey() + "=" + entry.getValue();
        }
        String sign = AppUtils.md5(builder.substring(1) + "&secret=" + CipherKeys.getSecret(context));
        Map<String, String> p = new HashMap<>();
        p.put("deviceId", deviceId);
        p.put("userId", userId);
        p.put("sign", sign);
        extra.setP(DesCipher.encrypt(new Gson().toJson(p), CipherKeys.getSecret(EvveZaApplication.getContext())));
        return new Gson().toJson(extra);
    }

    public static String buildUnlockChapterParams(Context context, int bookId, int chapterId) {
        UnlockChapterExtra extra = new UnlockChapterExtra();
        extra.setAppId(context.getPackageName());
        extra.setAppVersion(AppHelper.getVersionName());
        extra.setChannelId(AppHelper.getChannel(context));
        extra.setBookId(bookId);
        extra.setChapterId(chapterId);
        extra.setTs(System.currentTimeMillis() + ""); // 时间戳（毫秒）
        // Fixed type 10. The signed fields match buildRedPacketParams without taskId.
        extra.setType(10);
        String deviceId = AppHelper.getDeviceId(EvveZaApplication.getContext());
        String userId = AppPrefs.getUserId();

        Map<String, String> signMap = new TreeMap<>();
        signMap.put("type", extra.getType() + "");
        signMap.put("appId", extra.getAppId());
        signMap.put("appVersion", extra.getAppVersion());
        signMap.put("channelId", extra.getChannelId());
        signMap.put("deviceId", deviceId);
        signMap.put("userId", userId);
        signMap.put("bookId", extra.getBookId() + "");
        signMap.put("chapterId", extra.getChapterId() + "");
        signMap.put("ts", extra.getTs());
        String builder = "";
        for (Map.Entry<String, String> entry : signMap.entrySet()) {
            builder += "&" + entry.getKey() + "=" + entry.getValue();
        }
        String sign = AppUtils.md5(builder.substring(1) + "&secret=" + CipherKeys.getSecret(context));
        Map<String, String> p = new HashMap<>();
        p.put("deviceId", deviceId);
        p.put("userId", userId);
        p.put("sign", sign);
        extra.setP(DesCipher.encrypt(new Gson().toJson(p), CipherKeys.getSecret(EvveZaApplication.getContext())));
        return new Gson().toJson(extra);
    }

    public static String buildUnlockChapterParamsV2(Context context, int bookId, int chapterId) {
        UnlockChapterExtra extra = new UnlockChapterExtra();
        extra.setAppId(context.getPackageName());
        extra.setAppVersion(AppHelper.getVersionName());
        extra.setChannelId(AppHelper.getChannel(context));
        extra.setBookId(bookId);
        extra.setChapterId(chapterId);
        extra.setTs(System.currentTimeMillis() + ""); // 时间戳（毫秒）
        // Same as buildUnlockChapterParams except type is 2 and the device id is read through the
        // passed context.
        extra.setType(2);
        String deviceId = AppHelper.getDeviceId(context);
        String userId = AppPrefs.getUserId();

        Map<String, String> signMap = new TreeMap<>();
        signMap.put("type", extra.getType() + "");
        signMap.put("appId", extra.getAppId());
        signMap.put("appVersion", extra.getAppVersion());
        signMap.put("channelId", extra.getChannelId());
        signMap.put("deviceId", deviceId);
        signMap.put("userId", userId);
        signMap.put("bookId", extra.getBookId() + "");
        signMap.put("chapterId", extra.getChapterId() + "");
        signMap.put("ts", extra.getTs());
        String builder = "";
        for (Map.Entry<String, String> entry : signMap.entrySet()) {
            builder += "&" + entry.getKey() + "=" + entry.getValue();
        }
        String sign = AppUtils.md5(builder.substring(1) + "&secret=" + CipherKeys.getSecret(context));
        Map<String, String> p = new HashMap<>();
        p.put("deviceId", deviceId);
        p.put("userId", userId);
        p.put("sign", sign);
        extra.setP(DesCipher.encrypt(new Gson().toJson(p), CipherKeys.getSecret(EvveZaApplication.getContext())));
        return new Gson().toJson(extra);
    }

    /**
     * Returns how many calendar days src ("yyyy-MM-dd HH:mm:ss") lies before today, or -1 for
     * empty or unparseable input.
     */
    public static int getDaysSince(String src) {
        if (TextUtils.isEmpty(src)) {
            return -1;
        }
        try {
            final Calendar joinCalendar = Calendar.getInstance();
            Date joinDate = new Date(System.currentTimeMillis());
            joinCalendar.setTime(joinDate);

            final Calendar calendar = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(src);
            calendar.setTime(date);
            int days;
            if (calendar.get(Calendar.YEAR) == joinCalendar.get(Calendar.YEAR)) {
                // Same year: the difference of day-of-year values, so day 40 against today's day
                // 45 gives 5.
                days = joinCalendar.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR);
            } else {
                // getDaysInYear 会把 calendar 改到年末，需先取出原日期在年中的天数
                int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                int i = AppUtils.getDaysInYear(calendar);
                // Different year: days left in src's year plus today's day-of-year. Day 364 of a
                // 365-day year against today's day 2 gives 2 + (365 - 364) = 3.
                days = joinCalendar.get(Calendar.DAY_OF_YEAR) + (i - dayOfYear);
            }
            return days;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static int getContentWidth() {
        // Screen width minus a 12 dp margin on each side, in pixels.
        return EvveZaApplication.getContext().getResources().getDisplayMetrics().widthPixels - 2 * ((int) ScreenUtils.dpToPx(EvveZaApplication.getContext(), 12.0F));
    }

    public static String getNetworkTypeName() {
        String result;
        NetworkUtils.NetworkType type = NetworkUtils.getNetworkType();
        // Any type not listed, such as no network or an unknown type, maps to "unknown".
        switch (type) {
            case NETWORK_ETHERNET:
                result = "ethernet";
                break;
            case NETWORK_WIFI:
                result = "wifi";
                break;
            case NETWORK_5G:
                result = "5G";
                break;
            case NETWORK_4G:
                result = "4G";
                break;
            case NETWORK_3G:
                result = "3G";
                break;
            case NETWORK_2G:
                result = "2G";
                break;
            default:
                result = "unknown";
        }
        return result;
    }

    /**
     * Rounds halves upward. Tracing 2.3: the floor is 2 and the midpoint 2.5, and 2.3 is below it,
     * so 2. For 2.5 the value is not below the midpoint, so 3. For -2.3 the cast truncates toward
     * zero to -2, the midpoint is -1.5 and the result is -2.
     */
    public static int roundHalfUp(float v) {
        int intFloor = (int) v;
        float floor = intFloor + 0.5f;
        if (v < floor) {
            return (int) (floor - 0.5);
        }
        return (int) (floor + 0.5f);
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }


    /**
     * 毫秒转秒 四舍五入
     */
    public static int millisToSeconds(Long millis) {
        // millis must be non-null because it is unboxed. 1499 ms gives 1.499, which rounds to 1,
        // and 1500 ms gives 2. Negative inputs are clamped to 0.
        return Math.max(roundHalfUp(millis / 1000f), 0);
    }

    //获取当前时间
    public static String getCurrentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); // 自定义日期格式
        return dateFormat.format(Calendar.getInstance().getTime());
    }

    public static List<String> splitText(String text, int configLen) {
        return splitTextBySentence(text, configLen);
    }

    /**
     * 以句为单位分割文本，单条超过58个字符时强制切分
     *
     * @param text 文本数据;
     * @param len  未使用；
     * @return 分割后的句子列表，文本为空或出错时返回 null
     */
    public static List<String> splitTextBySentence(String text, int len) {
        // Null or empty text returns null, not an empty list.
        if (text == null || text.length() < 1) {
            return null;
        }
        try {
            List<String> splits = new ArrayList<>();
            int start = 0;
            for (int i = 0; i < text.length(); i++) {
                // Right after a split, start equals i, so the first character of each new chunk is
                // never treated as a terminator or a cut point. The index 0 case is let through
                // explicitly.
                if (start == 0 || start != i) {
                    // Forces a cut when the chunk already holds 59 characters (start through i-1)
                    // without a terminator. The character at i begins the next chunk.
                    if (i - start > 58) {
                        splits.add(text.substring(start, i));
                        start = i;
                    } else if ("。；！？;!?".contains(String.valueOf(text.charAt(i)))) {
                        String sentence;
                        // A closing quote right after the terminator stays with the sentence. For
                        // example, "他说！”然后" gives "他说！”" and continues at "然".
                        if (i + 1 < text.length() && "”\"".contains(String.valueOf(text.charAt(i + 1)))) {
                            sentence = text.substring(start, i + 2);
                            start = i + 2;
                        } else {
                            sentence = text.substring(start, i + 1);
                            start = i + 1;
                        }
                        splits.add(sentence);
                    }
                }
            }
            // Any text after the last split, with no terminator, becomes the final chunk.
            if (start < text.length()) {
                splits.add(text.substring(start));
            }
            return splits;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Long getTodayEndMillis() {
        Calendar calendar = Calendar.getInstance();
        // 获取当前日期的年、月、日
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // 获取23:59:59的时间
        GregorianCalendar endOfDay = new GregorianCalendar(year, month, day, 23, 59, 59);
        return endOfDay.getTimeInMillis();
    }

    /**
     * Same signing scheme as buildRedPacketParams with a fixed type of 14 and no levelId.
     */
    public static String buildTreasureBoxParams(int bookId, int chapterId, int taskId) {
        TreasureBoxExtra extra = new TreasureBoxExtra();
        extra.setType(14); // type值
        extra.setAppId(EvveZaApplication.getContext().getPackageName());
        extra.setAppVersion(AppHelper.getVersionName());
        extra.setChannelId(AppHelper.getChannel(EvveZaApplication.getContext()));
        extra.setBookId(bookId);
        extra.setChapterId(chapterId);
        extra.setTaskId(taskId);
        extra.setTs(System.currentTimeMillis() + ""); // 时间戳（毫秒）

        String deviceId = AppHelper.getDeviceId(EvveZaApplication.getContext());
        String userId = AppPrefs.getUserId();

        Map<String, String> signMap = new TreeMap<>();
        signMap.put("type", extra.getType() + "");
        signMap.put("appId", extra.getAppId());
        signMap.put("appVersion", extra.getAppVersion());
        signMap.put("channelId", extra.getChannelId());
        signMap.put("deviceId", deviceId);
        signMap.put("userId", userId);
        signMap.put("bookId", extra.getBookId() + "");
        signMap.put("chapterId", extra.getChapterId() + "");
        signMap.put("taskId", extra.getTaskId() + "");
        signMap.put("ts", extra.getTs());
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : signMap.entrySet()) {
            builder.append("&").append(entry.getKey()).append("=").append(entry.getValue());
        }
        String sign = AppUtils.md5(builder.substring(1) + "&secret=" + CipherKeys.getSecret(EvveZaApplication.getContext()));
        Map<String, String> p = new HashMap<>();
        p.put("deviceId", deviceId);
        p.put("userId", userId);
        p.put("sign", sign);
        extra.setP(DesCipher.encrypt(new Gson().toJson(p), CipherKeys.getSecret(EvveZaApplication.getContext())));
        return new Gson().toJson(extra);
    }

    public static void hideSoftInput(Activity activity) {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token works no matter which view has focus. HIDE_NOT_ALWAYS leaves a
        // keyboard that was shown with SHOW_FORCED open.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static boolean isLauncherPackage(Context context, String packageName) {
        List<String> list =  getLauncherAppPackages(context);
        // True only for non-system packages that have a launcher activity, because system apps are
        // filtered out of the list.
        return list != null && list.contains(packageName);
    }

    /**
     * 判断当前点击间隔是否在间隔时间内
     *
     * @return 间隔时间内是否有重复点击
     */
    public static boolean isWithinInterval() {
        // 判断连续点击数据操作的间隔，避免连续点击操作多次执行
        boolean result;
        long currentTime = System.currentTimeMillis();
        // 如果本次点击获得的时间减去上一次
        // 点击获得的时间小于规定的间隔时间；
        if ((currentTime - lastActionTime) > minIntervalMillis) {
            result = true;
        } else {
            result = false;
        }
        lastActionTime = currentTime;
        return !result;
    }

    public static void logDebug(String tag, String message) {
    }

    public static void logInfo(String tag, String message) {
    }

    public static void logWarn(String tag, Object... args) {
    }

    public static void logError(Throwable exception, String tag, Object... args) {
    }

    public static void logVerbose(String tag, Object... args) {
    }
}
