/*
 * Holds process-wide device, app and request identity values as static fields, along with an
 * application Context, and copies fifteen of them into a request parameter map through putParams.
 * AdLoader.postRequest overwrites pid and mid before each request, so whatever putParams sends
 * reflects the most recent load.
 */
package com.evrovan.feedads.data;

import android.content.Context;

import com.evrovan.feedads.util.CryptoUtil;

import java.util.Map;

/**
 * 公共参数类
 */
public final class CommonParams {

    /**
     * Reassigned from AdRequest.getPid on every AdLoader.postRequest call, including its retry.
     */
    public static String pid;

    public static String mid;
    public static String platform = "";
    public static String sdkVersion;
    public static String androidId;
    public static String androidSDKInt;
    public static String androidSDKRelease;
    public static String packageName;
    public static String versionName;
    public static String versionCode;
    public static String carrier = "";//运营商
    public static String userAgent = "";//UA
    public static String imei; //imei
    public static String mac; //mac
    public static String fingerprint;
    // oaid
    public static String oaid = "";
    // 设备厂商
    public static String manufacturer;
    public static String model;

    public static String deviceName;
    public static String osName;
    public static String locale;

    // 屏幕宽
    public static int screenWidth;
    // 屏幕高
    public static int screenHeight;
    public static String networkType;
    // 分辨率
    public static int density;

    public static String appChannel="";


    /**
     * Context
     */
    private static Context context;



    public static Context getContext() {
        return context;
    }

    /**
     * Keeps the application context rather than the argument itself, so a passed Activity is not
     * held here; a null argument throws NullPointerException.
     */
    public static void setContext(Context context) {
        CommonParams.context = context.getApplicationContext();
    }


    /**
     * Only pid and mid pass through CryptoUtil.nullToEmpty; every other value is inserted
     * unchanged, so a field never assigned goes into the map as null.
     */
    public static void putParams(Map<String,String> params){
        params.put("pid",CryptoUtil.nullToEmpty(pid));
        params.put("mid",CryptoUtil.nullToEmpty(mid));
        params.put("sdkVersion",sdkVersion);
        // The IMEI value is sent under the short key "i", not under its field name.
        params.put("i",imei);
        params.put("androidId",androidId);
        params.put("androidSDKInt",androidSDKInt);
        params.put("androidSDKRelease",androidSDKRelease);
        params.put("mac",mac);
        params.put("packageName",packageName);
        params.put("versionName",versionName);
        params.put("fingerprint",fingerprint);
        params.put("versionCode",versionCode);
        params.put("manufacturer",manufacturer);
        params.put("model",model);
        params.put("oaid",oaid);
    }

}
