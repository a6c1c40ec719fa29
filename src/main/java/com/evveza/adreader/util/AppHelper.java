/*
 * Static helpers shared by the whole app. The preference getters and setters go through one
 * private SharedPreferences file reached from the application context, with a second file for web
 * page values. The JSON helpers all end in convertObjectWithType over one Gson that uses the
 * server date pattern. handleSchemeUrl routes a URL by its scheme: app links open the reader, the
 * search or a home tab through handleAppLink and EventBus; web pages open in WebViewActivity;
 * anything else goes to the system. The device helpers gather ids and build properties into a
 * DeviceInfo.
 */
package com.evveza.adreader.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.WindowManager;
import android.view.Window;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Toast;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.service.Event.BookStoreMessageEvent;
import com.evveza.adreader.bean.cloudyShelf.CloudyBookReportBean;
import com.evveza.adreader.service.api.CloudyBookShelfApi;
import com.evveza.adreader.service.api.ShelfApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.ui.main.MainActivity;
import com.evveza.adreader.ui.search.SearchActivity;
import com.evveza.adreader.util.cache.DeviceInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * App-wide helpers: the preference store, JSON (Gson with the server's date format), time,
 * device and app facts, sizes, and the in-app link router (evveza:// schemes and web pages).
 */
public class AppHelper {
    private static final String PREFS_NAME = "evveza_reader";
    private static final String WEB_PREFS_NAME = "evveza_webview";
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String H5_BASE = "https://h5.app.example";

    /**
     * One shared Gson instance, since Gson is thread-safe. setDateFormat makes Date fields parse
     * and print as yyyy-MM-dd HH:mm:ss, the same pattern parseDateToMillis tries first.
     */
    private static final Gson gson = new GsonBuilder().setDateFormat(DATE_PATTERN).create();

    private AppHelper() {
    }

    // ---------------------------------------------------------------- preferences

    private static SharedPreferences prefs() {
        // The preferences are looked up on each call. The writes below use apply, which updates
        // the in-memory values at once and writes to disk in the background, so a get right after
        // a put sees the new value.
        return EvveZaApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static String getStringPref(String key, String defValue) {
        return getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * A copy of the stored set, or null when the key is absent.
     */
    public static Set<String> getStringSet(String key) {
        Set<String> set = prefs().getStringSet(key, null);
        // The set SharedPreferences returns must not be modified, so callers get a HashSet copy
        // that they can change and pass back to putStringSet.
        return set == null ? null : new HashSet<>(set);
    }

    public static void putStringSet(String key, Set<String> value) {
        prefs().edit().putStringSet(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /**
     * Suffix of per-user keys: the current user id.
     */
    public static String getKeySuffix() {
        return AppPrefs.getUserId();
    }

    /**
     * Values the H5 pages and their dialogs keep, in a store of their own.
     */
    public static String getWebViewParam(String key) {
        // A missing key gives an empty string here, not null.
        return EvveZaApplication.getContext().getSharedPreferences(WEB_PREFS_NAME, Context.MODE_PRIVATE)
                .getString(key, "");
    }

    public static void saveWebViewParam(String key, String value) {
        // Writes with apply, like the main store, so the value is readable at once and saved
        // later.
        EvveZaApplication.getContext().getSharedPreferences(WEB_PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    // ---------------------------------------------------------------- JSON

    /**
     * Converts a response's data (Gson's untyped tree, or a JSON string) to the bean; null when
     * the data is null or does not fit.
     */
    public static <T> T convertObject(Object data, Class<T> cls) {
        return convertObjectWithType(data, cls);
    }

    public static <T> T convertObjectWithType(Object data, Type type) {
        // Null data returns null before Gson is touched.
        if (data == null) {
            return null;
        }
        try {
            // A String is parsed as JSON text. Any other object is first turned into a JSON tree
            // and then read as the target type, which is how an untyped map from a response
            // becomes a bean.
            if (data instanceof String) {
                return gson.fromJson((String) data, type);
            }
            return gson.fromJson(gson.toJsonTree(data), type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromObject(Object data, Class<T> cls) {
        return convertObjectWithType(data, cls);
    }

    public static <T> T fromJson(Object json, Class<T> cls) {
        return convertObjectWithType(json, cls);
    }

    public static <T> T fromJson2(String json, Class<T> cls) {
        return convertObjectWithType(json, cls);
    }

    public static <T> T parseJsonOrNull(String json, Class<T> cls) {
        return convertObjectWithType(json, cls);
    }

    public static <T> T fromJsonType(Object json, Type type) {
        return convertObjectWithType(json, type);
    }

    public static String toJson(Object object) {
        // Gson leaves out null fields by default, and a null object gives the text "null".
        return gson.toJson(object);
    }

    public static String toJson2(Object object) {
        return gson.toJson(object);
    }

    // ---------------------------------------------------------------- time

    public static String formatCurrentTime(String pattern) {
        // A new SimpleDateFormat is made on every call because that class cannot be shared across
        // threads. The default locale and time zone apply.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static long currentTimeSeconds() {
        // Integer division drops the milliseconds: 1999 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    public static String currentTimeSecondsString() {
        return String.valueOf(currentTimeSeconds());
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; 0 when the text is neither.
     */
    public static long parseDateToMillis(String date) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        // Text with a time part matches the first pattern. Date-only text fails it and falls
        // through to yyyy-MM-dd, which reads it as midnight in the default time zone. parse
        // accepts trailing text, so the first pattern that fits a prefix wins.
        for (String pattern : new String[]{DATE_PATTERN, "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    public static int millisToSeconds(long millis) {
        // The long is divided first and then cast, so any value above Integer.MAX_VALUE seconds
        // wraps when it becomes an int.
        return (int) (millis / 1000);
    }

    /**
     * The shelf's read timer (unix seconds) of a moment in milliseconds.
     */
    public static int toReadTimer(long millis) {
        // Same truncation as millisToSeconds: 2500 ms gives 2.
        return millisToSeconds(millis);
    }

    public static long getInstallTimeSeconds() {
        try {
            Context context = EvveZaApplication.getContext();
            // firstInstallTime is in milliseconds and is cut to seconds. If the package lookup
            // throws, the current time is returned instead.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime / 1000;
        } catch (Exception e) {
            return currentTimeSeconds();
        }
    }

    // ---------------------------------------------------------------- app and device

    public static String getVersionName() {
        PackageInfo info = packageInfo(EvveZaApplication.getContext());
        // Gives an empty string rather than null when the package info or its version name is
        // missing.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // Gives 0 when the package cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The channel written in the manifest's UMENG_CHANNEL meta-data, "official" without one.
     */
    public static String getChannel(Context context) {
        try {
            // A null context falls back to the application context.
            Context app = context == null ? EvveZaApplication.getContext() : context;
            android.os.Bundle meta = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta != null && meta.get("UMENG_CHANNEL") != null) {
                // String.valueOf also covers meta-data that the manifest parsed as a number rather
                // than text.
                return String.valueOf(meta.get("UMENG_CHANNEL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "official";
    }

    public static String getPackageName() {
        return EvveZaApplication.getContext().getPackageName();
    }

    public static String getAppPackageName() {
        return getPackageName();
    }

    public static String getAppLabel() {
        Context context = EvveZaApplication.getContext();
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * Version name of an APK file; null when it cannot be read.
     */
    public static String getApkVersionName(Context context, String apkPath) {
        // Reads the archive without installing it. A missing or unreadable file gives null info
        // and so a null result.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.versionName;
    }

    /**
     * The device id of this install: stored once, from the Android id or else a random UUID.
     */
    public static synchronized String getDeviceId(Context context) {
        // A stored id is always returned, so the value stays the same across calls. synchronized
        // keeps two concurrent first calls from creating and saving two different ids.
        String deviceId = AppPrefs.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getAndroidId(context);
            if (TextUtils.isEmpty(deviceId)) {
                // A random UUID with its dashes removed is 32 hex characters.
                deviceId = UUID.randomUUID().toString().replace("-", "");
            }
            AppPrefs.saveDeviceId(deviceId);
        }
        return deviceId;
    }

    public static String getAndroidId(Context context) {
        try {
            Context app = context == null ? EvveZaApplication.getContext() : context;
            // A null id, or any exception, gives an empty string, which makes getDeviceId fall
            // back to a UUID.
            String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The IMEI where the system still gives it to apps (it needs READ_PHONE_STATE and ends with
     * Android 10), else "".
     */
    @SuppressWarnings("deprecation")
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) EvveZaApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // A missing READ_PHONE_STATE permission throws a SecurityException, which the catch
            // turns into an empty string.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 that has a hardware address counts, and the first
                // one found is returned.
                if (!"wlan0".equalsIgnoreCase(nif.getName()) || nif.getHardwareAddress() == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : nif.getHardwareAddress()) {
                    // Each byte is written as two upper-case hex digits and a colon. The trailing
                    // colon is removed below, so six bytes give 17 characters.
                    sb.append(String.format("%02X:", b));
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getSimOperatorName() {
        try {
            TelephonyManager tm = (TelephonyManager) EvveZaApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? "" : tm.getSimOperatorName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * wifi, 5G, 4G, 3G, 2G, ethernet or unknown.
     */
    public static String getNetworkType() {
        return AppUtils.getNetworkTypeName();
    }

    /**
     * 0 no network, 1 wifi, 2 2G, 3 3G, 4 4G, 5 5G, 6 ethernet, 7 other.
     */
    public static int getNetworkTypeCode(Context context) {
        // A disconnected device gives 0 before the type is asked for. Any type not listed below,
        // including unknown, gives 7.
        if (!com.blankj.utilcode.util.NetworkUtils.isConnected()) {
            return 0;
        }
        switch (com.blankj.utilcode.util.NetworkUtils.getNetworkType()) {
            case NETWORK_WIFI:
                return 1;
            case NETWORK_2G:
                return 2;
            case NETWORK_3G:
                return 3;
            case NETWORK_4G:
                return 4;
            case NETWORK_5G:
                return 5;
            case NETWORK_ETHERNET:
                return 6;
            default:
                return 7;
        }
    }

    /**
     * A stable id of this device made from its ids and model.
     */
    public static String getUniqueDeviceId(DeviceInfo info) {
        // The same inputs always give the same 32-character hex digest. A null field is joined as
        // the text "null", so the fields must be set before this call.
        return md5Hex(info.androidId + "|" + info.deviceId + "|" + info.serialNo + "|" + info.sysModel);
    }

    public static DeviceInfo buildDeviceInfo() {
        Context context = EvveZaApplication.getContext();
        DeviceInfo info = new DeviceInfo();
        info.imei = getImei();
        info.deviceId = getDeviceId(context);
        info.androidId = getAndroidId(context);
        info.sysModel = Build.MODEL;
        info.sysVersion = Build.VERSION.RELEASE;
        info.phoneType = Build.BRAND;
        info.netIsp = getSimOperatorName();
        info.oaId = AppPrefs.getOaid();
        // uuId is new on every call, unlike deviceId, which is stored once.
        info.uuId = UUID.randomUUID().toString();
        // Computed last because getUniqueDeviceId reads androidId, deviceId and sysModel from this
        // same object.
        info.utId = getUniqueDeviceId(info);
        info.installTime = getInstallTimeSeconds();
        return info;
    }

    /**
     * The name of the page in front: the activity's class name.
     */
    public static String getWebViewUserAgent(Activity activity) {
        return activity == null ? null : activity.getClass().getName();
    }

    public static boolean isNotificationEnabled(Context context) {
        return AppUtils.isNotificationEnabled(context);
    }

    public static void openNotificationSettings(Activity activity) {
        AppUtils.openNotificationSettings(activity);
    }

    // ---------------------------------------------------------------- reading preference

    /**
     * True while no reading preference (boy / girl) has been chosen.
     */
    public static boolean isSexUnset() {
        String sex = AppPrefs.getSexTypeName();
        // Also true when the guide was skipped, even if a sex name is stored.
        return TextUtils.isEmpty(sex) || UserSex2.UNKNOWN.getName().equals(sex) || isReadPrefDisabled();
    }

    /**
     * True when the start guide's preference choice was skipped.
     */
    public static boolean isReadPrefDisabled() {
        // A missing key reads as false, meaning not skipped.
        return getBoolean("read_pref_skipped", false);
    }

    /**
     * Clears the skipped mark: the user now sets a preference.
     */
    public static void setNoSex() {
        putBoolean("read_pref_skipped", false);
    }

    /**
     * Marks the start guide's preference choice as skipped.
     */
    public static void onGuideSkipped() {
        putBoolean("read_pref_skipped", true);
    }

    // ---------------------------------------------------------------- built-in book

    /**
     * The built-in book handed over by the download page through the clipboard, as
     * "bookName<;>bookId<;>chapterId<;>siteId"; null when the clipboard holds nothing of that form.
     */
    public static String readBuiltinBookInfo(Context context) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
            // No clipboard service, no clip or an empty clip gives null. An exception while
            // reading is logged and also gives null.
            if (clip == null || clip.getItemCount() == 0) {
                return null;
            }
            // coerceToText turns a URI or intent clip into text, so only the text's form decides.
            CharSequence text = clip.getItemAt(0).coerceToText(context);
            // Exactly four parts are required: "A<;>12<;>3<;>4" passes, but ordinary copied text
            // does not. split drops trailing empty parts, so "A<;>12<;>3<;>" has only three.
            if (text != null && text.toString().split("<;>").length == 4) {
                return text.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The built-in book of this build, from the manifest's BUILTIN_BOOK_INFO meta-data (same form as
     * readBuiltinBookInfo); null without one.
     */
    public static String readDefaultBookInfo() {
        try {
            Context app = EvveZaApplication.getContext();
            android.os.Bundle meta = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta != null && meta.get("BUILTIN_BOOK_INFO") != null) {
                return String.valueOf(meta.get("BUILTIN_BOOK_INFO"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Empties the clipboard once the built-in book has been taken from it; other clipboard text
     * stays.
     */
    public static void clearBuiltinBookInfo(Context context) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The check keeps the user's own clipboard text. Only a clip that readBuiltinBookInfo
            // accepts is replaced with an empty one.
            if (clipboard != null && readBuiltinBookInfo(context) != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bookInfo of a /read deep link is URL-safe Base64 of "bookName<;>bookId<;>chapterId<;>siteId";
     * a value already in that form is returned as it is, anything else gives "".
     */
    public static String decodeBookInfo(String bookInfo) {
        if (TextUtils.isEmpty(bookInfo)) {
            return "";
        }
        // A value already decoded, recognised by its separator, skips the Base64 step.
        if (bookInfo.contains("<;>")) {
            return bookInfo;
        }
        try {
            // URL_SAFE expects '-' and '_' in place of '+' and '/', and the decoded bytes are read
            // as UTF-8.
            String decoded = new String(android.util.Base64.decode(bookInfo, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP), "UTF-8");
            // Decoded text without the separator, and any decoding error, give an empty string.
            return decoded.contains("<;>") ? decoded : "";
        } catch (Exception e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- text and sizes

    public static String urlEncode(String text) {
        if (text == null) {
            return "";
        }
        try {
            // URLEncoder uses form encoding, so "a b" becomes "a+b" and non-ASCII text becomes %XX
            // bytes of its UTF-8 form.
            return URLEncoder.encode(text, "utf-8");
        } catch (Exception e) {
            return text;
        }
    }

    public static String urlDecode(String text) {
        if (text == null) {
            return "";
        }
        try {
            // The reverse of urlEncode: '+' becomes a space. A malformed escape throws, and the
            // text is then returned unchanged.
            return URLDecoder.decode(text, "utf-8");
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * The query part of a trace, URL-encoded so that it travels inside one parameter.
     */
    public static String encodeParams(String query) {
        return urlEncode(query);
    }

    public static String md5Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            // Two lower-case hex digits per byte give 32 characters for the 16-byte digest. Any
            // failure returns an empty string.
            for (byte b : digest.digest(text.getBytes("utf-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isDigits(String text) {
        // Null or empty text is not digits. TextUtils.isDigitsOnly accepts any Unicode digit, not
        // only 0 to 9.
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    public static String removeWhitespace(String text) {
        // \s removes spaces, tabs and line breaks, and null gives an empty string.
        return text == null ? "" : text.replaceAll("\\s", "");
    }

    /**
     * A word count in units of ten thousand, one decimal: 123456 gives "12.3".
     */
    public static String formatCount(int count) {
        // Float division, then rounding half-up to one place in the default locale, so some
        // locales print a decimal comma. 5000 gives "0.5".
        return String.format(Locale.getDefault(), "%.1f", count / 10000f);
    }

    public static int dpToPx(float dp) {
        return AppUtils.dpToPx(EvveZaApplication.getContext(), dp);
    }

    public static int dpToPxCompat(Context context, float dp) {
        // The cast truncates toward zero: 1.5 dp at density 2.75 is 4.125 px, which gives 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dip2px(Context context, float dp) {
        return AppUtils.dpToPx(context, dp);
    }

    public static int dip2pxByContext(Context context, float dp) {
        return dip2px(context, dp);
    }

    /** Gives the window back to the system brightness. */
    public static void useSystemBrightness(Context context) {
        setWindowBrightness(context, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    /** Brightness of the activity's window, 0 to 1; a negative value follows the system. */
    public static void setWindowBrightness(Context context, float brightness) {
        // Only an Activity has a window to change, so other contexts are ignored.
        if (!(context instanceof Activity)) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE, which is negative, gives control back to the system. That is
        // the value useSystemBrightness passes.
        params.screenBrightness = brightness;
        window.setAttributes(params);
    }

    /** The auto-page privilege bought with coins. */
    public static boolean hasAutoPagePrivilege() {
        return getBoolean("auto_page_privilege", false);
    }

    public static void onAutoPageExchanged() {
        putBoolean("auto_page_privilege", true);
    }

    public static int spToPx(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Height of the navigation bar at the bottom of the screen, 0 when there is none.
     */
    public static int getBottomInset() {
        Context context = EvveZaApplication.getContext();
        // Reads the system's navigation_bar_height dimen by name and returns its size whether or
        // not a bar is showing. It gives 0 only when that dimen does not exist.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setNavigationBarColor(int colorRes, Activity activity) {
        // setNavigationBarColor exists from API 21, hence the LOLLIPOP check. colorRes is a colour
        // resource id, not a colour value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(activity.getResources().getColor(colorRes));
        }
    }

    /**
     * Sends what again after delayMillis, dropping a pending one of the same kind.
     */
    public static void resendMessage(Handler handler, int what, long delayMillis) {
        if (handler == null) {
            return;
        }
        // Removing first makes repeated calls restart the delay instead of stacking messages.
        // Three calls 100 ms apart with a 500 ms delay send one message, 500 ms after the last
        // call.
        handler.removeMessages(what);
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    // ---------------------------------------------------------------- navigation

    /**
     * Starts cls with the given extras (int, long, boolean, String, or else their text).
     */
    public static void startActivity(Activity activity, Class<?> cls, Map<String, Object> params) {
        Intent intent = new Intent(activity, cls);
        // REORDER_TO_FRONT brings an existing instance of cls in the task forward instead of
        // adding a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                // Boxed values are unboxed so the target can read them with getIntExtra,
                // getLongExtra or getBooleanExtra. Other non-null values go as their toString
                // text, and null values are skipped.
                if (value instanceof Integer) {
                    intent.putExtra(entry.getKey(), (int) (Integer) value);
                } else if (value instanceof Long) {
                    intent.putExtra(entry.getKey(), (long) (Long) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(entry.getKey(), (boolean) (Boolean) value);
                } else if (value != null) {
                    intent.putExtra(entry.getKey(), value.toString());
                }
            }
        }
        activity.startActivity(intent);
    }

    /**
     * Opens the reader on a book: at once when it is on the shelf, else after its details were
     * fetched and it was put on the shelf at chapterId (0 = where the server starts it).
     */
    public static void openBookRead(Activity activity, int bookId, int chapterId, String trace) {
        // A book already on the shelf opens at once, without a network call.
        if (BookShelfManager.getInstance().containsBook(bookId)) {
            startReader(activity, bookId, trace);
            return;
        }
        // The result is handled through runOnUiThread so the reader or the toast is started on the
        // UI thread. Success is judged only by the data being non-null.
        ShelfApi.instance().getBookDetail(activity, bookId, chapterId, (code, data) -> activity.runOnUiThread(() -> {
            if (data != null) {
                startReader(activity, bookId, trace);
            } else {
                Toast.makeText(activity, "书籍打开失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }));
    }

    private static void startReader(Activity activity, int bookId, String trace) {
        Map<String, Object> params = new HashMap<>();
        params.put("keyBookId", bookId);
        // The book opens as a shelf book, not a temporary one, and a null trace is sent as empty.
        params.put("keyIsTmpBook", false);
        params.put("keyIsTmpBookTrace", trace == null ? "" : trace);
        startActivity(activity, ReadActivity.class, params);
    }

    /**
     * Puts a book just added to the shelf on the cloud shelf of a bound user (first chapter,
     * offset 0); the pending report is kept until the server takes it.
     */
    public static void syncCloudyProgress(Context context, BookInfo info) {
        // The bean is built once and is final, so the callback removes the report for the same
        // book id it sent.
        final CloudyBookReportBean bean = new CloudyBookReportBean(info);
        CloudyBookShelfApi.instance().updateCloudyShelf(context, bean, bean.getBookId(), bean.getChapterIndex(),
                bean.getDisplayOffset(), bean.getUpdateTime(), bean.getSource(), new ApiListener() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        // Only code 0 removes the stored report. Any other code, or a failure,
                        // leaves it stored.
                        if (response.getCode() == 0) {
                            AppPrefs.removeCloudyBookReport(bean.getBookId());
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                    }
                });
    }

    /**
     * The app's link router. evveza:// links open the reader, the search, a home tab or a store
     * channel; http(s) links and site paths open in the app's web page; other schemes go to the
     * system.
     */
    public static void handleSchemeUrl(Activity activity, String url, String title, String trace) {
        // Nothing happens without an activity or a URL.
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        url = url.trim();
        if (url.startsWith("evveza://")) {
            handleAppLink(activity, url, trace);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            WebViewActivity.show(activity, url, "unknown", trace == null ? "" : trace);
        } else if (url.startsWith("/")) {
            // A site path is appended to H5_BASE and marked full-screen. The http(s) branch above
            // passes links on unchanged.
            WebViewActivity.show(activity, fullScreenUrl(H5_BASE + url), "unknown", trace == null ? "" : trace);
        } else {
            // Any other scheme, such as tel: or market:, is handed to the system as an ACTION_VIEW
            // intent.
            openUrlInBrowser(activity, url);
        }
    }

    public static void handleSchemeUrl(Activity activity, String url, String title, String trace, String imageUrl) {
        handleSchemeUrl(activity, url, title, trace);
    }

    public static void handleUrl(Activity activity, String url, String title, String trace) {
        handleSchemeUrl(activity, url, title, trace);
    }

    public static void openUrl(Activity activity, String url, String title, String trace) {
        handleSchemeUrl(activity, url, title, trace);
    }

    public static void jumpToUrl(Activity activity, String url, String title, String trace) {
        handleSchemeUrl(activity, url, title, trace);
    }

    public static void jumpToTarget(Activity activity, String url, String title, String trace, String extra) {
        handleSchemeUrl(activity, url, title, trace);
    }

    /**
     * A web page in the app's full-screen web view.
     */
    public static void openWebPage(Activity activity, String url, String title, String extra) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        WebViewActivity.show(activity, fullScreenUrl(url), "unknown", extra == null ? "" : extra);
    }

    /**
     * As openWebPage; flag is handed to the page as its "from" (e.g. "noRefresh").
     */
    public static void openWebPageWithFlag(Activity activity, String url, String title, String flag, String extra) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        WebViewActivity.show(activity, fullScreenUrl(url), flag, extra == null ? "" : extra);
    }

    public static void openFullScreenWebView(Activity activity, String url, String title, String extra) {
        openWebPage(activity, url, title, extra);
    }

    public static void openUrlInBrowser(Activity activity, String url) {
        try {
            // If no app can handle the intent, startActivity throws ActivityNotFoundException, and
            // the catch shows a short toast instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Toast.makeText(activity, "无法打开链接", Toast.LENGTH_SHORT).show();
        }
    }

    private static String fullScreenUrl(String url) {
        // Adds the flag only once: "/a" becomes "/a?YYFullScreen=1", "/a?b=1" becomes
        // "/a?b=1&YYFullScreen=1", and a URL that already holds it is left alone.
        if (url.contains("YYFullScreen=1")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "YYFullScreen=1";
    }

    private static void handleAppLink(Activity activity, String url, String trace) {
        Uri uri = Uri.parse(url);
        String path = uri.getHost() + (uri.getPath() == null ? "" : uri.getPath());
        if (path.startsWith("bookStore/bookRead")) {
            int bookId = parseInt(uri.getQueryParameter("bookId"));
            int chapterId = parseInt(uri.getQueryParameter("chapterId"));
            // A missing or non-numeric bookId parses to 0, and the link is then dropped. A bad
            // chapterId becomes 0, which openBookRead takes as the server's starting chapter.
            if (bookId > 0) {
                openBookRead(activity, bookId, chapterId, trace);
            }
        } else if (path.startsWith("bookStore/search")) {
            Intent intent = new Intent(activity, SearchActivity.class);
            intent.putExtra("search_key_trace", trace);
            activity.startActivity(intent);
        } else {
            BookStoreMessageEvent.Event type = null;
            int channelId = 0;
            // The checks match by prefix, so their order matters: the single-channel path must be
            // tested before the general tabV2/bookStore prefix, which would also match it.
            if (path.startsWith("tab/bookShelf")) {
                type = BookStoreMessageEvent.Event.EVENT_TAB_BOOK_SHELF;
            } else if (path.startsWith("tabV2/bookStore/single/chan")) {
                type = BookStoreMessageEvent.Event.EVENT_BOOK_STORE_CHANNEL;
                // The channel id is the last path segment: tabV2/bookStore/single/chan/12 gives
                // 12. A segment that is not a number gives 0.
                channelId = parseInt(path.substring(path.lastIndexOf('/') + 1));
            } else if (path.startsWith("tab/bookStore") || path.startsWith("tabV2/bookStore")) {
                type = BookStoreMessageEvent.Event.EVENT_TAB_BOOK_STORE;
            } else if (path.startsWith("tabV2/bookWelfare") || path.startsWith("login/bookWelfare")) {
                type = BookStoreMessageEvent.Event.EVENT_TAB_BOOK_WELFARE;
            } else if (path.startsWith("tab/classify") || path.startsWith("tabV2/bookClassify")
                    || path.startsWith("tabV2/classify")) {
                type = BookStoreMessageEvent.Event.EVENT_TAB_BOOK_CLASSIFY;
            } else if (path.startsWith("tabV3/classify")) {
                type = BookStoreMessageEvent.Event.EVENT_TAB_V3_BOOK_CLASSIFY;
            } else if (path.startsWith("tabV3/rank")) {
                type = BookStoreMessageEvent.Event.EVENT_TAB_V3_BOOK_RANK;
            } else if (path.startsWith("tab/userCenter") || path.startsWith("tabV2/userCenter")) {
                type = BookStoreMessageEvent.Event.EVENT_TAB_BOOK_USER_CENTER;
            }
            // A link that matches no route is logged and ignored, and the home screen is not
            // opened.
            if (type == null) {
                AppUtils.logWarn("AppHelper", "unknown app link: " + url);
                return;
            }
            // The home screen switches its tab on the event; it is brought to the front first.
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
            // The event carries the trace and the channel id, which is 0 for every route except
            // the single channel.
            EventBus.getDefault().post(new BookStoreMessageEvent(type, trace, channelId));
        }
    }

    private static int parseInt(String text) {
        try {
            // Integer.parseInt throws on null, empty or non-numeric text and on values beyond the
            // int range, and each of these gives 0.
            return Integer.parseInt(text);
        } catch (Exception e) {
            return 0;
        }
    }
}
