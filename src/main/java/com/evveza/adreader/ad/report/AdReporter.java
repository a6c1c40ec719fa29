/*
 * Static entry points that forward reading, login, launch and ad events to BiReporter, and for
 * some events also to CrashReporter or BiLogManager. The class keeps no instance state. Several
 * methods read the user id from AppPrefs and either skip the report or throttle it depending on
 * that id. The two login-style reports each keep their own static timestamp, so repeat calls
 * within 2000 ms are dropped only while a user id is present.
 */
package com.evveza.adreader.ad.report;

import android.content.Context;
import android.text.TextUtils;

import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;

import java.util.HashMap;
import java.util.Map;

public class AdReporter {

    /**
     * Forwards the same four arguments to BiReporter.reportActivate first and then to
     * CrashReporter.reportActivate.
     */
    public static void reportEvent(Context context, String resultString, String downloadUrl, String onShow) {
        BiReporter.reportActivate(context, resultString, downloadUrl, onShow);
        CrashReporter.reportActivate(context, resultString, downloadUrl, onShow);
    }

    /**
     * Sends the flag and URL to BiReporter.reportBuiltinBookFinish, then reports a map to
     * CrashReporter with "result" set to "fail" or "success" and "msg" set to clickUrl.
     */
    public static void reportResult(Context context, boolean isFailed, String clickUrl) {
        BiReporter.reportBuiltinBookFinish(context, isFailed, clickUrl);

        Map<String, String> reportMap = new HashMap<>();
        reportMap.put("result", isFailed ? "fail" : "success");
        reportMap.put("msg", clickUrl);
        CrashReporter.report(context, "", reportMap);
    }

    public static void reportAdExposure(Context context, AdContent adContent, boolean isSucceed) {
        BiReporter.reportAdClick(context, adContent, isSucceed);
    }

    public static void reportAdContent(Context context, AdContent adContent) {
        BiReporter.reportAdDisplayEnd(context, adContent);
    }

    public static void reportLaunch(Context context) {
        BiReporter.init(context);
    }

    /**
     * Time of the last reportLogin call that got past the throttle. It starts at 0, so the first
     * call with a user id always passes.
     */
    private static long lastPrimaryReportTime = 0;
    public static void reportPrimary(Context context, String appId, String novelId, String pageName) {
        String userId = AppPrefs.getUserId();
        // The throttle applies only when a user id exists; with an empty id every call goes
        // through and the timestamp is left unchanged. Example with an id: calls at 10000 and
        // 11500 ms, and the second returns early because 1500 < 2000; a call at 12100 passes
        // because 2100 >= 2000 from the last accepted call.
        if (!TextUtils.isEmpty(userId)) {
            // 防止短时间重复调用
            long now = System.currentTimeMillis();
            if (now - lastPrimaryReportTime < 2000) {
                return;
            }
            lastPrimaryReportTime = now;
        }
        // userId can be empty here, since only the throttle depends on it.
        BiReporter.reportLogin(context, userId,  appId, novelId, pageName);
    }
    /**
     * Kept separate from lastPrimaryReportTime, so reportPrimary and reportSecondary throttle
     * independently of each other.
     */
    private static long lastSecondaryReportTime = 0;
    public static void reportSecondary(Context context, String appId, String novelId, String pageName) {
        String userId = AppPrefs.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            // 防止短时间重复调用
            long now = System.currentTimeMillis();
            if (now - lastSecondaryReportTime < 2000) {
                return;
            }
            lastSecondaryReportTime = now;
        }
        BiReporter.reportLogin2(context, userId,  appId, novelId, pageName);
    }

    /**
     * The BiLogManager "show" event is saved on every call, with the chapter and push type turned
     * into strings. Only the BiReporter.reportRead call needs a user id.
     */
    public static void reportChapterShow(Context context, int bookId, String bookName, int chapterId, boolean isFree, int originType, int pushType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("chapter", chapterId + "");
        params.put("detail", pushType + "");
        BiLogManager.getInstance().saveEvent("12-25-1", "show", BiLogManager.getInstance().generateDataFromMap(bookId, "", params));
        String userId = AppPrefs.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        BiReporter.reportRead(context, userId, bookId, bookName, chapterId, isFree, originType);
    }

    /**
     * Skipped entirely when no user id is stored.
     */
    public static void reportProgress(Context context, int totalReadProgress, int progress) {
        String userId = AppPrefs.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        BiReporter.reportValid(context, userId, totalReadProgress, progress);
    }
}
