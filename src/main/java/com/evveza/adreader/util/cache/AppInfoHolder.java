/*
 * Process-wide holder of app config, device info, user info, screen metrics, page size and two
 * channel identifiers. Each is loaded on first request and then kept in a field. Config, device
 * and user info come from encrypted files read through CacheStorage and parsed with Gson under the
 * instance lock. A second null check inside the lock means only one thread reads each file, and
 * their setters update the field and rewrite the file. Device info is rebuilt and saved when its
 * file is missing, unreadable or incomplete, while the two identifiers live in AppPrefs.
 */
package com.evveza.adreader.util.cache;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.evveza.adreader.ad.report.ChannelInfo;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.app.AppBasicInfo;
import com.evveza.adreader.bean.block.BlockConfig;
import com.evveza.adreader.bean.read.CoinExcChangeBean;
import com.evveza.adreader.bean.user.UserSaveInfo;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.AppUtils;

import java.util.HashMap;

public class AppInfoHolder {

    private static AppInfoHolder INSTANCE = new AppInfoHolder();

    private AppBasicInfo appBasicInfo;
    private DeviceInfo deviceInfo;

    private UserSaveInfo userInfo;

    private DisplayMetrics displayMetrics;
    private PageSize pageSize;
    private String oaId;
    private String uuId;
    private float density;
    private String activityName;

    public static AppInfoHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the user-agent string last stored by updateActivityName, or "" until a non-empty one
     * has been stored.
     */
    public synchronized String getActivityName() {
        if (activityName != null) {
            return activityName;
        } else {
            return "";
        }
    }

    /**
     * A missing, empty or unparsable config file leaves the result null, and the next call reads
     * the file again.
     */
    public AppBasicInfo getAppBasicInfo() {
        if (appBasicInfo == null) {
            synchronized (this) {
                if (appBasicInfo != null) {
                    return appBasicInfo;
                }
                // 读取缓存
                String json = CacheStorage.readConfig();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        Gson gson = new Gson();
                        appBasicInfo = gson.fromJson(json, AppBasicInfo.class);
                    } catch (Exception e) {
                    }
                }
            }
        }

        return appBasicInfo;
    }

    /** The server's switches for VIP-only reading features; null until the config is known. */
    public BlockConfig getBlockConfig() {
        AppBasicInfo info = getAppBasicInfo();
        return info == null ? null : info.blockConfig;
    }

    /** What coins buy in the reader (the auto page); null when the config offers nothing. */
    public CoinExcChangeBean getCoinExchangeBean() {
        AppBasicInfo info = getAppBasicInfo();
        return info == null ? null : info.coinExcChange;
    }

    public DisplayMetrics getDisplayMetrics() {
        DisplayMetrics displayMetrics = this.displayMetrics;
        if (displayMetrics == null) {
            Context context = EvveZaApplication.getContext();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            //获得屏幕参数：主要是分辨率，像素。
            DisplayMetrics metric = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metric);
            // Stored before the density line so that the nested getDisplayMetrics call returns
            // this object instead of building metrics again.
            setDisplayMetrics(metric);
            // Density relative to 480 dpi: densityDpi 480 gives 1.0, and 320 gives about 0.667.
            density = getInstance().getDisplayMetrics().densityDpi * 1.0f / 480;
            return metric;
        }
        return displayMetrics;
    }

    public int getReadOpenAdStartPos() {
        AppBasicInfo info = getAppBasicInfo();
        if (info == null) {
            // With no config loaded, the start position falls back to 0.
            return 0;
        }
        return info.readOpenAdStartPos;
    }

    public DeviceInfo getDeviceInfo() {
        DeviceInfo deviceInfo = this.deviceInfo;
        if (deviceInfo == null) {
            synchronized (this) {
                if (AppInfoHolder.this.deviceInfo != null) {
                    return AppInfoHolder.this.deviceInfo;
                }
                // 读缓存
                String json = CacheStorage.readInfo();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        // 首尾存在多余内容时上报统计
                        if (!json.startsWith("{") || !json.endsWith("}")) {
                            // Example: decrypted text ab{"k":1}cd reports start "ab" and end "cd"
                            // in analytics event "100", then parses {"k":1}. Text without an
                            // opening brace makes substring throw; that is caught, and the info is
                            // rebuilt below.
                            String start = json.substring(0, json.indexOf("{"));
                            String end = json.substring(json.lastIndexOf("}") + 1);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("start", start);
                            map.put("end", end);
                            MobclickAgent.onEvent(EvveZaApplication.getContext(), "100", map);
                            // 容错组装
                            json = json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1);
                        }
                        Gson gson = new Gson();
                        AppInfoHolder.this.deviceInfo = gson.fromJson(json, DeviceInfo.class);
                    } catch (Exception e) {
                    }
                }
                // 重建
                if (AppInfoHolder.this.deviceInfo != null) {

                    // A record saved without utId or installTime gets both filled in, with utId
                    // derived from the parsed record, and the file is rewritten so this happens
                    // once.
                    if (TextUtils.isEmpty(AppInfoHolder.this.deviceInfo.utId) || AppInfoHolder.this.deviceInfo.installTime == 0) {
                        AppInfoHolder.this.deviceInfo.utId = AppHelper.getUniqueDeviceId(AppInfoHolder.this.deviceInfo);
                        AppInfoHolder.this.deviceInfo.installTime = AppHelper.getInstallTimeSeconds();
                        CacheStorage.writeInfo(new Gson().toJson(AppInfoHolder.this.deviceInfo));
                    }
                } else {
                    // Nothing usable was on disk, so fresh device info is built and saved, and
                    // later runs read the same values.
                    AppInfoHolder.this.deviceInfo = AppHelper.buildDeviceInfo();
                    CacheStorage.writeInfo(new Gson().toJson(AppInfoHolder.this.deviceInfo));
                }
                return AppInfoHolder.this.deviceInfo;
            }
        }

        return deviceInfo;
    }

    public PageSize getPageSize() {
        if (pageSize == null) {
            DisplayMetrics dis = getDisplayMetrics();
            // A width-to-height ratio at or below 0.5192308 picks the larger page. Example:
            // 1080x2340 at density 3.0 gives ratio 0.46 and an 840x1485 px page; 1080x1920 at 3.0
            // gives 0.5625 and a 780x1392 px page.
            PageSize size = new PageSize();

            // 宽高比较窄的屏幕使用较大的页面尺寸
            if ((float)dis.widthPixels / (float)dis.heightPixels <= 0.5192308f) {
                // Uses the system density from DisplayMetrics, not this class's 480-dpi-based
                // density field.
                size.width = AppUtils.roundHalfUp(dis.density * 280);
                size.height = AppUtils.roundHalfUp(dis.density * 495);

            } else {
                size.width = AppUtils.roundHalfUp(dis.density * 260);
                size.height = AppUtils.roundHalfUp(dis.density * 464);
            }

            this.pageSize = size;
        }
        return pageSize;
    }

    public float getDensity() {
        // Zero means getDisplayMetrics has not built the metrics yet; building them sets density
        // as a side effect.
        if (density == 0) {
            getDisplayMetrics();
        }
        return density;
    }

    public String getOaId() {
        // Read from the AppPrefs channel id, not from DeviceInfo.oaId, which setOaId writes. A
        // null from prefs is not kept, so prefs are read again on the next call.
        if (oaId != null) {
            return oaId;
        }
        oaId = AppPrefs.getBiSourceChannelId();
        return oaId;
    }

    public String getUuId() {
        if (uuId != null) {
            return uuId;
        }
        uuId = AppPrefs.getBiSourceUdid();
        return uuId;
    }

    public UserSaveInfo getUserInfo() {
        if (userInfo == null) {
            synchronized (this) {
                if (userInfo != null) {
                    return userInfo;
                }
                // 读取缓存
                String json = CacheStorage.readUser();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        Gson gson = new Gson();
                        userInfo = gson.fromJson(json, UserSaveInfo.class);
                    } catch (Exception e) {
                    }
                }
            }
        }

        return userInfo;
    }

    /**
     * info must be non-null. Each identifier is replaced and saved to AppPrefs only when the
     * incoming value is non-empty and differs from the current one, which getOaId or getUuId first
     * loads from prefs.
     */
    public void updateIdentifiers(ChannelInfo info) {
        // 如果新来的非空才更新
        if (!TextUtils.isEmpty(info.channelId) && !info.channelId.equals(getOaId())) {
            this.oaId = info.channelId;
            // 入库
            AppPrefs.saveBiSourceChannelId(oaId);
        }
        // 如果新来的非空才更新
        if (!TextUtils.isEmpty(info.udid2) && !info.udid2.equals(getUuId())) {
            this.uuId = info.udid2;
            // 入库
            AppPrefs.saveBiSourceUdid(uuId);
        }

    }

    //////////////////////////////////////

    public void setAppBasicInfo(AppBasicInfo appBasicInfo){
        // The field is replaced first, then the whole config is serialized and written encrypted
        // to config.yy.
        this.appBasicInfo = appBasicInfo;
        CacheStorage.writeConfig(new Gson().toJson(appBasicInfo));
    }

    public void setDisplayMetrics(DisplayMetrics displayMetrics){
        this.displayMetrics = displayMetrics;
    }

    public void setOaId(String oaId){
        // Loads or builds device info first, so the file written here holds the full record with
        // the new oaId.
        DeviceInfo info = getDeviceInfo();
        info.oaId = oaId;
        CacheStorage.writeInfo(new Gson().toJson(info));
    }

    public void setFlag(boolean flag) {
    }

    public synchronized void updateActivityName(Activity activity) {
        String activityName = AppHelper.getWebViewUserAgent(activity);
        if (!TextUtils.isEmpty(activityName)) {
            this.activityName = activityName;
        }
    }

    public void setUserInfo(UserSaveInfo userSaveInfo){
        // A null argument is ignored, so stored user info cannot be cleared through this setter.
        if (userSaveInfo == null)
            return;
        userInfo = userSaveInfo;
        CacheStorage.writeUser(new Gson().toJson(userInfo));
    }

}
