/*
 * Builds analytics and ad-event payloads and sends them to reporting endpoints. Typed event beans
 * such as login, read and activate go through postReport, which fills the shared device fields,
 * serialises and encrypts the bean, signs the URL over the params and posts asynchronously. Once
 * init has run, failed login, login2, activate and read posts join an in-memory queue. A
 * main-looper Handler wakes every 5 seconds and resends at most one queued request per tick while
 * the network is connected. Ad events go to AdLogUploader as AdInfo lists instead, and the button,
 * log and deeplink reporters build their own beans and post once without retry.
 */
package com.evveza.adreader.ad.report;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.Gson;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.commonsdk.utils.UMUtils;
import com.ut.device.UTDevice;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.bi.Activate;
import com.evveza.adreader.bean.bi.AdInfo;
import com.evveza.adreader.bean.bi.AddBuiltinBookFinish;
import com.evveza.adreader.bean.bi.BiInfo;
import com.evveza.adreader.bean.bi.CloudyBookshelf;
import com.evveza.adreader.bean.bi.HttpErrorInfo;
import com.evveza.adreader.bean.bi.LeadSchemeBean;
import com.evveza.adreader.bean.bi.Login;
import com.evveza.adreader.bean.bi.Login2;
import com.evveza.adreader.bean.bi.Read;
import com.evveza.adreader.bean.bi.Recommend;
import com.evveza.adreader.bean.bi.Tts;
import com.evveza.adreader.bean.bi.Valid;
import com.evveza.adreader.bean.bi.base.Base;
import com.evveza.adreader.bean.log.CaptureLogBean;
import com.evveza.adreader.service.api.BiApi;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.storage.AdLogUploader;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.CipherKeys;
import com.evveza.adreader.util.DesCipher;
import com.evveza.adreader.util.cache.AppInfoHolder;
import com.evveza.adreader.util.cache.DeviceInfo;
import com.evveza.adreader.wxapi.WechatApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BiReporter {

    /**
     * Only these action names are queued when their post fails; valid and the builtin-book report
     * are posted once and dropped on failure.
     */
    private static final List<String> retryActions = Arrays.asList(
            "login", "login2", "activate", "read");
    /**
     * Context used for resends from the handler tick, set by init; the Context passed to a report
     * call is not kept.
     */
    private static Context appContext;
    /**
     * FIFO of failed signed requests. It is null until init, and enqueueRetry drops failures while
     * it is null.
     */
    private static LinkedList<RetryItem> retryQueue;
    private static Handler handler;

    /**
     * Must run before any retry can happen: it creates the queue and the handler, then posts the
     * first delayed tick. The handler ignores the message content. Each tick calls onRetryMessage,
     * whose finally block schedules the next one, so the loop keeps running once started.
     */
    static void init(Context context) {
        appContext = context;
        retryQueue = new LinkedList<>();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onRetryMessage(msg);
                super.handleMessage(msg);
            }
        };
        scheduleRetry();
    }

    /**
     * 上报登录，成功后更新设备标识
     */
    public static void reportLogin(Context context, String userId, String siteId, String bookId, String bookName) {
        Login login = new Login();
        login.setUserId(userId);
        login.setSiteId(siteId);
        login.setBookId(bookId);
        login.setBookName(bookName);

        // The device ids from the Umeng, UTDevice and TalkingData libraries are read with the
        // application context, not the context passed in.
        login.setUmUtdId(UTDevice.getUtdid(EvveZaApplication.getContext()));
        login.setUmId(UMUtils.getUMId(EvveZaApplication.getContext()));
        login.setTdDeviceId(TCAgent.getDeviceId(EvveZaApplication.getContext()));

        //扩展字段
        login.carrier = AppHelper.getSimOperatorName();
        login.osv = Build.VERSION.RELEASE;
        DisplayMetrics dm = AppInfoHolder.getInstance().getDisplayMetrics();
        // Screen is the width and height in pixels joined by an asterisk, e.g. 1080*2340.
        login.screen = dm.widthPixels + "*" + dm.heightPixels;
        login.net = AppHelper.getNetworkType();
        login.model = Build.MODEL;
        login.std_model = AppHelper.getDeviceName();
        login.brand = Build.BRAND;
        login.std_brand = Build.MANUFACTURER;
        login.isSupportOaid = AppPrefs.getOaidSupport();
        // postReport maps a Login bean to action login, so a failed send is queued for retry. A
        // successful response updates the stored identifiers.
        postReport(context, login);
    }

    /**
     * 上报登录2，成功后更新设备标识
     */
    public static void reportLogin2(Context context, String userId, String siteId, String bookId, String bookName) {
        // Fields match reportLogin; only the bean type differs, which makes the action login2 and
        // selects its own retry event id.
        Login2 login2 = new Login2();
        login2.setUserId(userId);
        login2.setSiteId(siteId);
        login2.setBookId(bookId);
        login2.setBookName(bookName);

        login2.setUmUtdId(UTDevice.getUtdid(EvveZaApplication.getContext()));
        login2.setUmId(UMUtils.getUMId(EvveZaApplication.getContext()));
        login2.setTdDeviceId(TCAgent.getDeviceId(EvveZaApplication.getContext()));

        //扩展字段
        login2.carrier = AppHelper.getSimOperatorName();
        login2.osv = Build.VERSION.RELEASE;
        DisplayMetrics dm = AppInfoHolder.getInstance().getDisplayMetrics();
        login2.screen = dm.widthPixels + "*" + dm.heightPixels;
        login2.net = AppHelper.getNetworkType();
        login2.model = Build.MODEL;
        login2.std_model = AppHelper.getDeviceName();
        login2.brand = Build.BRAND;
        login2.std_brand = Build.MANUFACTURER;
        login2.isSupportOaid = AppPrefs.getOaidSupport();
        postReport(context, login2);
    }

    public static void reportRead(Context context, String userId, int bookId, String bookName, int chapterId, boolean isLastChapter, int words) {
        Read read = new Read();
        read.setUserId(userId);
        read.setBookId(bookId);
        read.setBookName(bookName);
        // The chapter id is sent as a string, and src is the scheme source held on the
        // application, which may be null. Action read is in the retry list.
        read.setChapterId(String.valueOf(chapterId));
        read.setLastChapter(isLastChapter);
        read.setWords(words);
        read.setSrc(EvveZaApplication.mSchemeUriSrc);
        read.setUmUtdId(UTDevice.getUtdid(EvveZaApplication.getContext()));
        read.setUmId(UMUtils.getUMId(EvveZaApplication.getContext()));
        read.setTdDeviceId(TCAgent.getDeviceId(EvveZaApplication.getContext()));
        postReport(context, read);
    }

    static void reportValid(Context context, String userId, int readSeconds, int listenSeconds) {
        // Reading and listening time are in seconds. Action valid is not in retryActions, so a
        // failed send is not queued.
        Valid valid = new Valid();
        valid.setUserId(userId);
        valid.setReadSeconds(readSeconds);
        valid.setListenSeconds(listenSeconds);
        valid.setUmUtdId(UTDevice.getUtdid(EvveZaApplication.getContext()));
        valid.setUmId(UMUtils.getUMId(EvveZaApplication.getContext()));
        valid.setTdDeviceId(TCAgent.getDeviceId(EvveZaApplication.getContext()));
        postReport(context, valid);
    }

    static void reportBuiltinBookFinish(Context context, boolean result, String msg) {
        // postReport sends this under the action name addbuildinbookfinish, which it sets
        // explicitly. It is not retried.
        AddBuiltinBookFinish item = new AddBuiltinBookFinish();
        item.setResult(result);
        item.setMsg(msg);
        postReport(context, item);
    }

    public static void reportActivate(Context context, String siteId, String bookId, String bookName) {
        // Activate takes a separate branch inside postReport: after the first encoding, its data
        // parameter is replaced with the encodeBaseAlt output before the URL is signed.
        Activate activate = new Activate();
        activate.setSiteId(siteId);
        activate.setBookId(bookId);
        activate.setBookName(bookName);
        activate.setAndroidVersion(AppHelper.getAndroidVersion());
        // The network type code uses the passed context, while the third-party ids below use the
        // application context.
        activate.setApnType(AppHelper.getNetworkTypeCode(context));
        activate.setPhoneBrand(AppHelper.getBrand());
        activate.setPhoneModel(AppHelper.getModel());
        activate.setUmUtdId(UTDevice.getUtdid(EvveZaApplication.getContext()));
        activate.setUmId(UMUtils.getUMId(EvveZaApplication.getContext()));
        activate.setTdDeviceId(TCAgent.getDeviceId(EvveZaApplication.getContext()));

        //扩展字段
        activate.carrier = AppHelper.getSimOperatorName();
        activate.osv = Build.VERSION.RELEASE;
        DisplayMetrics dm = AppInfoHolder.getInstance().getDisplayMetrics();
        activate.screen = dm.widthPixels + "*" + dm.heightPixels;
        activate.net = AppHelper.getNetworkType();
        activate.model = Build.MODEL;
        activate.std_model = AppHelper.getDeviceName();
        activate.brand = Build.BRAND;
        activate.std_brand = Build.MANUFACTURER;

        activate.isSupportOaid = AppPrefs.getOaidSupport();
        postReport(context, activate);
    }

    public static void reportAdResult(Context context, AdContent content, boolean isSuccess, String result) {
        // Result reports are skipped entirely when isMatNotifyEnabled returns false for the ad's
        // site id. content is dereferenced first, so a null content throws.
        if (!AdManager2.getInstance().isMatNotifyEnabled(content.getSiteId())) {
            return;
        }
        List<AdInfo> list = new ArrayList<>();
        AdInfo info = new AdInfo();
        info.siteId = content.getSiteId();
        info.cp = content.getCp();
        // Action codes used by these ad reporters are click 0, result 1 and skip 2. status 1 marks
        // failure, so isSuccess true gives 0.
        info.action = 1;
        info.status = !isSuccess ? 1 : 0;
        info.adType = content.getType();
        info.resId = "" + content.getBookId();
        info.placeId = "" + content.getPlaceId();
        info.requestId = content.getRequestId();
        info.ecpmLevel = content.getRealEcpmLevel();
        // duration is milliseconds since the ad request; ts is the current time in whole seconds.
        info.duration = System.currentTimeMillis() - content.getRequestTime();
        info.result = result;
        info.ts = System.currentTimeMillis() / 1000;
        info.style = content.adType;
        info.size = content.getSizeType();
        info.layout = content.getWay();
        // An exact preempt result gives failType 1. Any result containing style_error gives 2.
        // Anything else, including null or empty, leaves failType unset.
        if (!TextUtils.isEmpty(result)) {
            if (result.equals("preempt")) {
                info.failType = 1;
            } else if (result.contains("style_error")) {
                info.failType = 2;
            }
        }

        info.sence = content.getSence();
        // vtype is set only for adType 2: site id 28 gives 2 and every other site gives 1.
        if (content.adType == 2) {
            if (content.getSiteId() == 28) {
                info.vtype = 2;
            } else {
                info.vtype = 1;
            }
        }
        // The creative details (download flag, title, description, app name and material URL) are
        // copied only when getType() is 1.
        if (content.getType() == 1) {
            info.isDownload = content.isDownLoadAd ? 1 : 0;
            info.title = content.adTitle;
            info.desc = content.adDesc;
            info.appName = content.adAppName;
            info.materialUrl = content.adMaterialUrl;
        }
        info.policyId = content.tacticsId;
        list.add(info);
        // The single-item list goes to AdLogUploader rather than postReport, so none of the ad
        // reporters use the retry queue.
        AdLogUploader.getInstance().report(list);
    }

    public static void reportAdSkip(Context context, AdContent content) {
        // Gating and fields match reportAdResult, except that action is 2, status is fixed at 1,
        // result is empty and no failType is set.
        if (!AdManager2.getInstance().isMatNotifyEnabled(content.getSiteId())) {
            return;
        }
        List<AdInfo> list = new ArrayList<>();
        AdInfo info = new AdInfo();
        info.siteId = content.getSiteId();
        info.cp = content.getCp();
        info.action = 2;
        info.status = 1;
        info.adType = content.getType();
        info.resId = "" + content.getBookId();
        info.placeId = content.getPlaceId();
        info.requestId = content.getRequestId();
        info.ecpmLevel = content.getRealEcpmLevel();
        info.duration = System.currentTimeMillis() - content.getRequestTime();
        info.result = "";
        info.ts = System.currentTimeMillis() / 1000;
        info.style = content.adType;
        info.size = content.getSizeType();
        info.layout = content.getWay();
        info.sence = content.getSence();
        if (content.adType == 2) {
            if (content.getSiteId() == 28) {
                info.vtype = 2;
            } else {
                info.vtype = 1;
            }
        }
        if (content.getType() == 1) {
            info.isDownload = content.isDownLoadAd ? 1 : 0;
            info.title = content.adTitle;
            info.desc = content.adDesc;
            info.appName = content.adAppName;
            info.materialUrl = content.adMaterialUrl;
        }
        info.policyId = content.tacticsId;
        list.add(info);
        AdLogUploader.getInstance().report(list);
    }

    public static void reportAdClick(Context context, AdContent content, boolean clicked) {
        // Unlike result and skip reports, click reports are not gated by isMatNotifyEnabled. They
        // also carry the clicked flag, the widget flag and siteCfgId.
        List<AdInfo> list = new ArrayList<>();
        AdInfo info = new AdInfo();
        info.siteId = content.getSiteId();
        info.cp = content.getCp();
        info.action = 0;
        info.status = 0;
        info.adType = content.getType();
        info.resId = "" + content.getBookId();
        info.placeId = content.getPlaceId();
        info.requestId = content.getRequestId();
        info.ecpmLevel = content.getRealEcpmLevel();
        info.duration = System.currentTimeMillis() - content.getRequestTime();
        info.result = "";
        info.ts = System.currentTimeMillis() / 1000;
        info.clicked = clicked;
        info.style = content.adType;
        info.size = content.getSizeType();
        info.layout = content.getWay();
        info.sence = content.getSence();
        if (content.adType == 2) {
            if (content.getSiteId() == 28) {
                info.vtype = 2;
            } else {
                info.vtype = 1;
            }
        }
        if (content.getType() == 1) {
            info.isDownload = content.isDownLoadAd ? 1 : 0;
            info.title = content.adTitle;
            info.desc = content.adDesc;
            info.appName = content.adAppName;
            info.materialUrl = content.adMaterialUrl;
        }

        // widget
        info.isWidget = content.isWidget;
        info.policyId = content.tacticsId;
        info.siteCfgId = content.siteCfgId;

        list.add(info);
        AdLogUploader.getInstance().report(list);
    }

    public static void reportAdDisplayEnd(Context context, AdContent content) {
        // Not gated, and sets no action or status; displayEnd true marks the event. layout and
        // policyId are left unfilled here.
        List<AdInfo> list = new ArrayList<>();
        AdInfo info = new AdInfo();
        info.siteId = content.getSiteId();
        info.cp = content.getCp();
        info.adType = content.getType();
        info.resId = "" + content.getBookId();
        info.placeId = content.getPlaceId();
        info.requestId = content.getRequestId();
        info.ecpmLevel = content.getRealEcpmLevel();
        info.duration = System.currentTimeMillis() - content.getRequestTime();
        info.result = "";
        info.ts = System.currentTimeMillis() / 1000;
        info.displayEnd = true;
        info.style = content.adType;
        info.size = content.getSizeType();
        info.sence = content.getSence();
        if (content.adType == 2) {
            if (content.getSiteId() == 28) {
                info.vtype = 2;
            } else {
                info.vtype = 1;
            }
        }
        if (content.getType() == 1) {
            info.isDownload = content.isDownLoadAd ? 1 : 0;
            info.title = content.adTitle;
            info.desc = content.adDesc;
            info.appName = content.adAppName;
            info.materialUrl = content.adMaterialUrl;
        }
        list.add(info);
        AdLogUploader.getInstance().report(list);
    }

    private static void postReport(Context context, Base item) {
        // Shared path for the typed beans: encode, derive the action, sign, post, then queue on
        // failure. Encoding mutates item by filling its common fields. A null encoding aborts the
        // report without retry.
        String data = encodeBase(context, item);
        if (data == null)
            return;
        // The action is the lowercased simple class name, e.g. Login2 gives login2.
        // AddBuiltinBookFinish is mapped explicitly because lowercasing it would give
        // addbuiltinbookfinish.
        String action = item instanceof AddBuiltinBookFinish
                ? "addbuildinbookfinish" : item.getClass().getSimpleName().toLowerCase();
        String urlFormat;
        // Only an action of advertisement uses the first URL template; every other action uses the
        // second.
        if ("advertisement".equals(action)) {
            urlFormat = "https://ads.example/api/%s/create.do";
        } else {
            urlFormat = "https://bi.example/api/%s/create.do";
        }

        String itemUrl = String.format(urlFormat, action);
        Map<String, String> params = new HashMap<>();
        params.put("data", data);
        boolean isActivate = "activate".equals(action);
        String signedUrl;
        // For activate, the data value is re-encoded with encodeBaseAlt and overwritten before
        // signing. signUrl receives params, so the posted params must be final before the URL is
        // signed. A null alternate encoding aborts the report.
        if (isActivate) {
            String altData = encodeBaseAlt(context, item);
            if (altData == null)
                return;
            params.put("data", altData);
            signedUrl = ActionUrl.signUrl(context, itemUrl, params);
        } else {
            signedUrl = ActionUrl.signUrl(context, itemUrl, params);
        }
        // The callback captures the signed URL and the params map, so a retry resends the
        // identical signed request instead of rebuilding it.
        BiApi.instance().biPostAsync(context, signedUrl, params, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // Any non-zero code counts as failure and goes to enqueueRetry, which keeps only
                // actions found in retryActions.
                if (response.getCode() != 0) {
                    enqueueRetry(false, null, signedUrl, params, action);
                } else {
                    // Only successful login and login2 responses are read for channel data. If the
                    // conversion yields null, the identifiers stay unchanged.
                    if (item instanceof Login || item instanceof Login2) {
                        ChannelInfo data = AppHelper.convertObject(response.getData(), ChannelInfo.class);
                        if (data != null)
                            AppInfoHolder.getInstance().updateIdentifiers(data);
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String errMessage) {
                enqueueRetry(false, null, signedUrl, params, action);
            }
        });
    }

    private static void enqueueRetry(boolean isSuccess, Object data, String url, Map<String, String> params, String action) {
        // Every shown caller passes false and null, so this guard never returns early here.
        if (isSuccess(isSuccess, data))
            return;
        // A matching action is appended to the queue. Activate, login and login2 then save an
        // event with their fixed ids; for read the id stays null.
        if (retryActions.contains(action)) {
            if (retryQueue == null)
                return;
            retryQueue.add(new RetryItem(url, params));
            String eventId = null;
            if ("activate".equals(action))
                eventId = "6-1-1";
            else if ("login".equals(action))
                eventId = "6-2-1";
            else if ("login2".equals(action))
                eventId = "6-2-2";
            BiLogManager.getInstance().saveEvent(eventId, "", new HashMap<>());
        }
    }

    /**
     * Returns true only when the flag is set and data is a string containing success in any letter
     * case, e.g. "OK Success".
     */
    private static boolean isSuccess(boolean isSuccess, Object data) {
        return isSuccess && data != null
                && ((String) data).toLowerCase().contains("success");
    }

    private static void onRetryMessage(Message msg) {
        // Runs on the main looper for every tick. It pops at most one item, and only while
        // connected, so a backlog of n items needs at least n ticks of 5 seconds. Exceptions are
        // printed and swallowed.
        try {
            if (retryQueue.isEmpty())
                return;
            if (NetworkUtils.isConnected()) {
                RetryItem item = retryQueue.pop();
                // An item with an empty URL is discarded after being popped.
                if (!TextUtils.isEmpty(item.url))
                    resend(appContext, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            scheduleRetry();
        }
    }

    private static void scheduleRetry() {
        // Each tick schedules one successor, with what 1, after 5000 ms.
        handler.sendEmptyMessageDelayed(1, 5000);
    }

    private static void resend(Context context, RetryItem item) {
        // The item is dropped once retryCount exceeds 10. The count is raised before each send, so
        // counts 0 through 10 allow 11 resends after the first post.
        if (item.getRetryCount() > 10) {
            return;
        }
        AppUtils.logVerbose("BI::reUpload , signUrl : %s", item.url);
        item.setRetryCount(item.getRetryCount() + 1);
        // A failed resend re-appends the item to the back of the queue, behind any newer failures.
        BiApi.instance().biPostAsync(context, item.url, item.params, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.getCode() != 0) {
                    retryQueue.add(item);
                }
            }

            @Override
            public void onFailure(int errCode, String errMessage) {
                retryQueue.add(item);
            }
        });
    }

    private static String encodeBase(Context context, Base item) {
        // Fills the common fields on item, serialises it with AppHelper.toJson2, and encrypts the
        // result with the key from CipherKeys.
        fillCommonFields(context, item);
        return DesCipher.encrypt(AppHelper.toJson2(item), CipherKeys.getKey(context));
    }

    private static String encodeData(Context context, String data) {
        // Encrypts an already-built JSON string with the same key. The reporters that serialise
        // with Gson themselves use it.
        return DesCipher.encrypt(data, CipherKeys.getKey(context));
    }

    private static String encodeBaseAlt(Context context, Base item) {
        // Used for activate inside postReport and for reportTurnPage.
        fillCommonFieldsAlt(context, item);
        return DesCipher.encrypt(AppHelper.toJson2(item), CipherKeys.getKey(context));
    }

    public static String encodeString(Context context, String string) {
        // Public form of the same encryption; reportBus uses it.
        return DesCipher.encrypt(string, CipherKeys.getKey(context));
    }

    private static void fillCommonFields(Context context, Base item) {
        // Writes the fields every BI bean shares, and platId is always 2. srcChannelId receives
        // AppInfoHolder's getOaId value and udid its getUuId value, next to the oaid and uuid
        // copied from DeviceInfo.
        item.setAppId(AppHelper.getPackageName());
        item.setChannelId(AppHelper.getChannel(context));
        item.setPlatId(2);
        item.setVersion(AppHelper.getVersionName());
        item.setMac(AppHelper.getMacAddress());
        DeviceInfo info = AppInfoHolder.getInstance().getDeviceInfo();
        item.setDeviceId(info.deviceId);
        item.setImei(info.imei);
        item.setaId(info.androidId);
        item.setOaid(info.oaId);
        item.setUuid(info.uuId);

        item.insTs = info.installTime;
        item.srcChannelId = AppInfoHolder.getInstance().getOaId();
        item.udid = AppInfoHolder.getInstance().getUuId();
    }

    private static void fillCommonFieldsAlt(Context context, Base item) {
        // Fills the same fields from the same sources, in the same order, as fillCommonFields.
        item.setAppId(AppHelper.getPackageName());
        item.setChannelId(AppHelper.getChannel(context));
        item.setPlatId(2);
        item.setVersion(AppHelper.getVersionName());
        item.setMac(AppHelper.getMacAddress());
        DeviceInfo info = AppInfoHolder.getInstance().getDeviceInfo();
        item.setDeviceId(info.deviceId);
        item.setImei(info.imei);
        item.setaId(info.androidId);
        item.setOaid(info.oaId);
        item.setUuid(info.uuId);

        item.insTs = info.installTime;
        item.srcChannelId = AppInfoHolder.getInstance().getOaId();
        item.udid = AppInfoHolder.getInstance().getUuId();
    }

    /**
     * A signed request awaiting resend. params is the same map passed to signUrl. retryCount
     * starts at 0 and resend raises it.
     */
    static class RetryItem {
        String url;
        Map<String, String> params;
        int retryCount;

        RetryItem(String url, Map<String, String> params) {
            this.url = url;
            this.params = params;
            this.retryCount = 0;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }
    }

    public static void reportPositionEvent(Context context, int novelId, int bookType, int siteId, String slotName, String resId) {
        // Not sent over HTTP: BiLogManager saves the event with an id built from the site, e.g.
        // siteId 5 gives 11-1-5.
        String eventId = "11-1-" + siteId;
        Map<String, Object> extParams = BiLogManager.getInstance().generateData(novelId, resId, "");
        BiLogManager.getInstance().saveEvent(eventId, slotName, extParams);
    }

    public static void reportBookshelfButton(Context context, String type, String action, int bookId, String tracePath) {

        CloudyBookshelf cloudyBookshelf = new CloudyBookshelf();
        cloudyBookshelf.setAppId(context.getPackageName());
        cloudyBookshelf.setPlatId(2);
        cloudyBookshelf.setDeviceId(AppHelper.getDeviceId(context));

        cloudyBookshelf.setChannelId(AppHelper.getChannel(context));
        cloudyBookshelf.setAppVersion(AppHelper.getVersionName());
        cloudyBookshelf.setTime(AppHelper.currentTimeSecondsString());
        cloudyBookshelf.setUserId(AppPrefs.getUserId());
        cloudyBookshelf.setSex(AppPrefs.getSexTypeName());

        cloudyBookshelf.setBookId(bookId);
        cloudyBookshelf.setType(type);
        cloudyBookshelf.setAction(action);
        cloudyBookshelf.setTracePath(tracePath);

        // Serialised with Gson, encrypted through encodeData, signed and posted with a null
        // listener, so the result is ignored and nothing is retried.
        Gson gson = new Gson();
        String jsonString = gson.toJson(cloudyBookshelf);
        Map<String, String> params = new HashMap<>();
        params.put("data", encodeData(context, jsonString));
        String url = ActionUrl.signUrl(context, "https://bi.example/api/uland/button/create", params);
        BiApi.instance().biPostAsync(context, url, params, null);

    }

    public static void reportBus(Context context, String insertImgLog, String extinfo, List<String> list, ReportCallback callback) {
        // When offline or given an empty list, the method returns without calling the callback, so
        // the caller must not wait for one. A null list throws.
        if (!NetworkUtils.isConnected()) {
            return;
        }
        if (list.size() <= 0) {
            return;
        }

        BiInfo base = new BiInfo();
        fillCommonFields(context, base);
        base.setUmUtdId(UTDevice.getUtdid(EvveZaApplication.getContext()));
        base.setUmId(UMUtils.getUMId(EvveZaApplication.getContext()));
        base.setTdDeviceId(TCAgent.getDeviceId(EvveZaApplication.getContext()));
        base.setUserId(AppPrefs.getUserId());
        // extinfo goes into the body as tid and also into the query string.
        base.setTid(extinfo);
        base.setList(list);
        String jsonString = new Gson().toJson(base);
        String encoded = BiReporter.encodeString(context, jsonString);
        Map<String, String> params = new HashMap<>();
        params.put("data", encoded);
        String url = ActionUrl.signUrl(context, "https://bi.example/api/bus/create?" + AppUtils.format("tid=%s", extinfo), params);
        // Once posted, callback must be non-null. onSuccess receives insertImgLog unchanged, so
        // the caller can match the response to its batch.
        BiApi.instance().biPostAsync(context, url, params, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.getCode() != 0) {
                    callback.onFailure();
                } else {
                    callback.onSuccess(insertImgLog);
                }
            }

            @Override
            public void onFailure(int errCode, String errMessage) {
                callback.onFailure();
            }
        });
    }


    public static void reportTtsButton(Context context, int bookId, int bookType, int siteId, String action, String values, String tracePath) {

        // Sent as 1 when WechatApi reports an install, and 0 otherwise.
        int isInstallWx = (WechatApi.getInstance().isInstalled()) ? 1 : 0;
        Tts tts = new Tts();
        tts.setAppId(context.getPackageName());
        tts.setPlatId(2);
        tts.setDeviceId(AppHelper.getDeviceId(context));

        tts.setChannelId(AppHelper.getChannel(context));
        tts.setAppVersion(AppHelper.getVersionName());
        tts.setTime(AppHelper.currentTimeSecondsString());
        tts.setUserId(AppPrefs.getUserId());
        tts.setSex(AppPrefs.getSexTypeName());
        tts.setWx(isInstallWx);
        // Casts the application context to EvveZaApplication to read the session token, so this
        // only works when that is the application class.
        tts.setTmpToken(((EvveZaApplication) context.getApplicationContext()).getSessionToken());

        tts.setBookId(bookId);
        tts.setBookType(bookType);
        tts.setSite(siteId);
        tts.setAction(action);
        tts.setValues(values);
        tts.setTracePath(tracePath);

        Gson gson = new Gson();
        String jsonString = gson.toJson(tts);
        Map<String, String> params = new HashMap<>();
        params.put("data", encodeData(context, jsonString));
        String url = ActionUrl.signUrl(context, "https://bi.example/api/tts/button/creat", params);
        BiApi.instance().biPostAsync(context, url, params, null);
    }

    public static void reportTopLog(Context context, String movedirection, String action, int bookId, String seq) {
        // movedirection is stored as the position. bookId is sent both as bookId and as the
        // resource string. insdt is the current date-time turned into a string.
        Recommend recommend = new Recommend();

        recommend.setPlatId(2);
        recommend.setBookId(bookId);
        recommend.setAppId(context.getPackageName());
        recommend.setChannelId(AppHelper.getChannel(context));
        recommend.setDeviceId(AppHelper.getDeviceId(context));
        recommend.setVersion(AppHelper.getVersionName());
        recommend.setUserId(AppPrefs.getUserId());
        recommend.setPosition(movedirection);
        recommend.setAction(action);
        recommend.setResource(bookId + "");
        recommend.setSeq(seq);
        recommend.setInsdt(AppUtils.getCurrentDateTime() + "");

        Gson gson = new Gson();
        String jsonString = gson.toJson(recommend);
        Map<String, String> params = new HashMap<>();
        params.put("data", encodeData(context, jsonString));
        String url = ActionUrl.signUrl(context, "https://bi.example/api/shelf/logTop", params);
        BiApi.instance().biPostAsync(context, url, params, null);
    }

    public static void reportRecommendLog(Context context, int bookId, int chapterId, String action, String source) {
        // The whole build and send is wrapped, so any exception is printed and swallowed instead
        // of reaching the caller.
        try {
            Recommend recommend = new Recommend();
            recommend.setPlatId(2);
            recommend.setAppId(context.getPackageName());
            recommend.setChannelId(AppHelper.getChannel(context));
            recommend.setDeviceId(AppHelper.getDeviceId(context));
            recommend.setVersion(AppHelper.getVersionName());
            recommend.setUserId(AppPrefs.getUserId());

            recommend.setAction(action);
            recommend.setBookId(bookId);
            recommend.setChapterId(chapterId);
            recommend.setSource(source);
            recommend.setInsdt(AppUtils.getCurrentDateTime() + "");
            Gson gson = new Gson();
            String jsonString = gson.toJson(recommend);

            Map<String, String> params = new HashMap<>();
            params.put("data", encodeData(context, jsonString));
            String url = ActionUrl.signUrl(context, "https://bi.example/api/shelf/logBook", params);
            BiApi.instance().biPostAsync(context, url, params, null);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public static void reportHistoryButton(Context context, String type, String action, int bookId, String tracePath) {
        // Bean and fields match reportBookshelfButton, posted to the history endpoint, also with
        // no listener or retry.
        CloudyBookshelf cloudyBookshelf = new CloudyBookshelf();
        cloudyBookshelf.setAppId(context.getPackageName());
        cloudyBookshelf.setPlatId(2);
        cloudyBookshelf.setDeviceId(AppHelper.getDeviceId(context));

        cloudyBookshelf.setChannelId(AppHelper.getChannel(context));
        cloudyBookshelf.setAppVersion(AppHelper.getVersionName());
        cloudyBookshelf.setTime(AppHelper.currentTimeSecondsString());
        cloudyBookshelf.setUserId(AppPrefs.getUserId());
        cloudyBookshelf.setSex(AppPrefs.getSexTypeName());

        cloudyBookshelf.setBookId(bookId);
        cloudyBookshelf.setType(type);
        cloudyBookshelf.setAction(action);
        cloudyBookshelf.setTracePath(tracePath);

        Gson gson = new Gson();
        String jsonString = gson.toJson(cloudyBookshelf);
        Map<String, String> params = new HashMap<>();
        params.put("data", encodeData(context, jsonString));
        String url = ActionUrl.signUrl(context, "https://bi.example/api/history/button/create", params);
        BiApi.instance().biPostAsync(context, url, params, null);
    }

    public static void reportErrLog(Context context, List<CaptureLogBean> list) {
        HttpErrorInfo httpLog = new HttpErrorInfo();
        // Common fields are filled as in postReport, but data carries the Gson JSON as is, without
        // the DesCipher step used by the other reporters.
        fillCommonFields(context, httpLog);

        httpLog.setList(list);
        Gson gson = new Gson();
        String json = gson.toJson(httpLog);

        Map<String, String> params = new HashMap<>();
        params.put("data", json);
        String signUrl = ActionUrl.signUrl(context, "https://bi.example/api/errLog/create.do", params);
        // 传输日志内容

        BiApi.instance().biPostAsync(context, signUrl, params, null);
    }

    public static void reportDeeplink(Context context) {
        try {
            // Sends the recorded scheme URI once. Nothing happens while it is null or empty.
            if (TextUtils.isEmpty(EvveZaApplication.mSchemeUri)) {
                return;
            }

            LeadSchemeBean leadSchemeBean = new LeadSchemeBean();
            leadSchemeBean.setPlatId(2);
            leadSchemeBean.setAppId(context.getPackageName());
            leadSchemeBean.setAppVersion(AppHelper.getVersionName());

            leadSchemeBean.setChannelId(AppHelper.getChannel(context));
            leadSchemeBean.setUserId(AppPrefs.getUserId());
            leadSchemeBean.setDeviceId(AppHelper.getDeviceId(context));
            leadSchemeBean.setUrl(EvveZaApplication.mSchemeUri);

            Gson gson = new Gson();
            String jsonString = gson.toJson(leadSchemeBean);
            Map<String, String> params = new HashMap<>();
            params.put("data", encodeData(context, jsonString));
            String url = ActionUrl.signUrl(context, "https://bi.example/app/evt/deeplink/create", params);
            BiApi.instance().biPostAsync(context, url, params, new ApiListener() {
                @Override
                public void onResponse(ApiResponse response) {
                    // A zero code clears the URI to empty, so later calls return early. A failure
                    // or a non-zero code leaves it set, and the next call sends it again.
                    if (response.getCode() == 0) {
                        EvveZaApplication.mSchemeUri = "";
                    }
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Result hook for reportBus. onSuccess receives the insertImgLog value that was passed to
     * reportBus.
     */
    public interface ReportCallback {
        public void onSuccess(String insertImgLog);

        public void onFailure();
    }

    /**
     * 翻页上报
     *
     * @param ctx       上下文
     * @param bookId    小说ID
     * @param find      写入书名字段的值
     * @param listener  请求监听
     */
    public static void reportTurnPage(Context ctx, int bookId, String find, ApiListener listener) {
        // Reuses the Activate bean for page turns, with find placed in the book name, and encodes
        // it through encodeBaseAlt. It bypasses postReport and BiApi: ApiEngine.postFormASync
        // sends it with the caller's listener, so no retry queue is involved.
        Activate activate = new Activate();
        activate.setBookId(bookId + "");
        activate.setBookName(find);
        activate.setAndroidVersion(AppHelper.getAndroidVersion());
        activate.setApnType(AppHelper.getNetworkTypeCode(ctx));
        activate.setPhoneBrand(AppHelper.getBrand());
        activate.setPhoneModel(AppHelper.getModel());
        activate.setUserId(AppPrefs.getUserId());
        activate.setUmUtdId(UTDevice.getUtdid(EvveZaApplication.getContext()));
        activate.setUmId(UMUtils.getUMId(EvveZaApplication.getContext()));
        activate.setTdDeviceId(TCAgent.getDeviceId(EvveZaApplication.getContext()));

        String data = encodeBaseAlt(ctx, activate);
        if (data == null)
            return;
        String itemUrl = "https://bi.example/api/turnPage/create";
        HashMap<String, String> params = new HashMap<>();
        params.put("data", data);
        AppUtils.logDebug("Bi", "reportTurnPageActive data:" + data);
        String signedUrl = ActionUrl.signUrl(ctx, itemUrl, params);
        ApiEngine.postFormASync(ctx, signedUrl, params, listener, null, true);
    }
}
