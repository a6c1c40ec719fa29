/*
 * Builds the JSON bid request body, with Gson keys set by @SerializedName, asking for a single
 * banner or native ad for one slot. Most values come from field initializers that read the app and
 * the device when the object is built. These go through the nested AppDTO and DeviceDTO and
 * through static readers that turn operator name, network type, boot mark and app store version
 * into request codes. The constructor then copies the slot's tag, floor and size into the one
 * impression, picks banner or native form from the bridge slot's adType, and writes the impression
 * id back into the slot.
 */
package com.evveza.thirdparty.api.partener.bx.reqeuest;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.evveza.ad.AdSdk;
import com.evveza.ad.info.app.InstalledAppsHelper;
import com.evveza.ad.net.UrlHelper;
import com.evveza.adreader.util.DeviceMarkUtil;
import com.evveza.common.YYScreenUtil;
import com.evveza.common.YYUtils;
import com.evveza.common.cache.DeviceCache;
import com.evveza.common.util.Util;
import com.evveza.common.util.YYAppUtil;
import com.evveza.thirdparty.api.ApiSdk;
import com.evveza.thirdparty.api.base.ApiSlot;
import com.evveza.thirdparty.api.request.ApiRequest;
import com.evveza.thirdparty.api.slot.BridgeSlot;
import com.evveza.thirdparty.api.util.DeviceInfoUtil;

import h.f.a.d;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BXApiRequest extends ApiRequest {
    /**
     * 请求唯一标识
     */
    @SerializedName("id")
    public String requestId = UUID.randomUUID().toString().replace("-", "").toLowerCase();

    /**
     * Starts with exactly one impression, and the constructor only fills the first element.
     */
    @SerializedName("imp")
    public List<ImpDTO> imps = new ArrayList<ImpDTO>() {{
        add(new ImpDTO());
    }};

    @SerializedName("app")
    public AppDTO app = new AppDTO();
    @SerializedName("device")
    public DeviceDTO device = new DeviceDTO();
    /**
     * 媒体行业分类
     */
    @SerializedName("cat")
    public String category = "1016";
    /**
     * 屏蔽的行业分类
     */
    @SerializedName("bcat")
    public String blockedCategories;
    /**
     * 0-http, 1-https协议
     */
    @SerializedName("https")
    public Integer useHttps = 0;
    /**
     * 是否支持DeepLink
     * 0-不支持
     * 1-支持
     */
    @SerializedName("deeplink")
    public Integer deeplink = 1;

    /**
     * Java runs the superclass constructor first and then this class's field initializers, so when
     * the body runs, the impression, app and device objects already exist and hold their
     * device-derived defaults.
     */
    public BXApiRequest(@d ApiSlot s, @d BridgeSlot baseApiParams) {
        super(s, baseApiParams);
        // If the list is empty or its first element is null, the request keeps its defaults: no
        // tag, floor or size, and neither a banner nor a native block.
        if (imps == null || imps.size() == 0) {
            return;
        }
        ImpDTO impDTO = imps.get(0);
        if (impDTO == null) {
            return;
        }

        impDTO.tagId = s.tagId;
        impDTO.bidFloor = s.bidFloor;
        impDTO.width = s.width;
        impDTO.height = s.height;
        // Writes the generated impression id into the slot, so the slot carries the same id that
        // goes out in imp.id.
        s.impId = impDTO.id;
        // adType 1 selects a banner block, and any other value, including 0, selects a native
        // block, so this constructor sets only one of banner and native_ad.
        if (baseApiParams.adType == 1) {
            impDTO.banner = new ImpDTO.BannerDTO();
        } else {
            impDTO.nativeAd = new ImpDTO.NativeAdDTO();

            // The image size follows the slot: a slot of 640 by 100 replaces the default 480 by
            // 320 image with 640 by 100, matching imp w and h.
            List<ImpDTO.NativeAdDTO.ImageDTO> images = impDTO.nativeAd.images;
            if (images != null && images.size() > 0) {
                ImpDTO.NativeAdDTO.ImageDTO imageDTO = images.get(0);
                imageDTO.width = s.width;
                imageDTO.height = s.height;
            }
        }
    }

    /**
     * Returns the id fixed at construction: 32 lowercase hex characters, from a random UUID with
     * its dashes removed.
     */
    @Override
    public String getRequestId() {
        return requestId;
    }

    /**
     * These public wrappers expose the private readers; DeviceDTO's field initializers call all
     * four, so each new DeviceDTO reads the device again.
     */
    public static String getCarrier() {
        return readCarrierCode();
    }

    public static int getConnectionType() {
        return readNetworkType();
    }

    public static String getBootMark() {
        return readBootMark();
    }

    public static String getAppStoreVersion() {
        return readAppStoreVersion();
    }

    /**
     * The checks run in sequence and a later match overwrites an earlier one, so if more than one
     * vendor test were true, Huawei would win over Vivo and Vivo over Oppo; a device matching none
     * returns an empty string.
     */
    private static String readAppStoreVersion(){
        String appStoreVersion = "";
        if (DeviceCache.isOppo()) {
            appStoreVersion = DeviceCache.getOppoAgVersionCode(AdSdk.getContext());
        }

        if (DeviceCache.isVivo()) {
            appStoreVersion = DeviceCache.getVivoAgVersionCode(AdSdk.getContext());
        }

        if (DeviceCache.isHuaWei()) {
            appStoreVersion = DeviceCache.directGetAgVersionCode(AdSdk.getContext());
        }

        // Turns a null or empty lookup into an empty string, so this method never returns null.
        if (TextUtils.isEmpty(appStoreVersion)) {
            return "";
        }
        return appStoreVersion;
    }

    /**
     * Only a non-empty mark is cleaned; null or empty input is returned unchanged, so this method
     * can return null.
     */
    private static String readBootMark() {
        String bootMark = DeviceInfoUtil.getBootMark();
        if (!TextUtils.isEmpty(bootMark)) {
            // replaceAll takes a regex, and these patterns match the literal NUL and line-feed
            // characters, removing each one anywhere in the string; trim then drops leading and
            // trailing whitespace.
            bootMark = bootMark.replaceAll("\0", "");
            bootMark = bootMark.replaceAll("\n", "");
            bootMark = bootMark.trim();
        }
        return bootMark;
    }

    /**
     * Matches the operator name by substring in the order shown and returns the code of the first
     * hit; the code table itself is listed on DeviceDTO.carrier.
     */
    private static String readCarrierCode() {
        String operator = DeviceCache.getNetworkOperatorName();
        if (operator.contains("移动")) {
            return "46000";
        }
        if (operator.contains("联通")) {
            return "46001";
        }
        if (operator.contains("电信")) {
            return "46003";
        }
        if (operator.contains("铁通")) {
            return "46020";
        }
        // An operator name that matches none of the four gives an empty string rather than null.
        return "";
    }

    /**
     * Maps the network type to this request's connection codes: WIFI gives 6, 4G gives 4 and
     * ethernet gives 1.
     */
    private static int readNetworkType() {
        switch (Util.Network.getNetworkType()) {
            case NETWORK_ETHERNET:
                return 1;
            case NETWORK_WIFI:
                return 6;
            case NETWORK_5G:
                return 5;
            case NETWORK_4G:
                return 4;
            case NETWORK_3G:
                return 3;
            case NETWORK_2G:
                return 2;
        }

        // Any type not listed in the switch falls through and is reported as 0.
        return 0;
    }

    /**
     * Each impression id is 32 hex characters followed by the current time in milliseconds, for
     * example 13 more digits for 45 characters in all, so two impressions created in the same
     * millisecond still differ through the UUID part.
     */
    public static class ImpDTO {
        /**
         * 曝光ID，随机串加时间戳
         */
        @SerializedName("id")
        public String id = UUID.randomUUID().toString().replace("-", "").toLowerCase() + System.currentTimeMillis();
        /**
         * 广告位ID, 对应Adtag
         */
        @SerializedName("tagid")
        public String tagId;
        /**
         * 底价
         */
        @SerializedName("bidfloor")
        public Integer bidFloor;
        /**
         * 广告位宽度，单位：像素
         */
        @SerializedName("w")
        public Integer width;
        /**
         * 广告位高度，单位：像素
         */
        @SerializedName("h")
        public Integer height;

        @SerializedName("banner")
        public BannerDTO banner;

        /**
         * Banner size comes from the screen in pixels, not from the slot, so in the banner case
         * imp w and h carry the slot size while banner w and h carry the full screen.
         */
        public static class BannerDTO {
            /**
             * 广告类型
             */
            @SerializedName("type")
            public Integer type = 1;
            /**
             * 宽度，取屏幕宽度
             */
            @SerializedName("w")
            public Integer width = YYUtils.getScreenWidthInPx(ApiSdk.getContext());
            /**
             * 高度，取屏幕高度
             */
            @SerializedName("h")
            public Integer height = YYUtils.getScreenHeightInPx(ApiSdk.getContext());
            /**
             * 资源类型，img 图片
             */
            @SerializedName("mimes")
            public String mimes = "img";
        }

        /**
         * protocols, w and h have no default and stay null until assigned; the other fields start
         * with the values shown.
         */
        public static class VideoDTO {
            /**
             * 视频格式
             */
            @SerializedName("mimes")
            public String mimes = "video/mp4,video/avi";
            /**
             * 最短时长
             */
            @SerializedName("minduration")
            public Integer minDuration = 1;
            /**
             * 最长时长
             */
            @SerializedName("maxduration")
            public Integer maxDuration = 60;
            @SerializedName("protocols")
            public Object protocols;
            @SerializedName("w")
            public Integer width;
            @SerializedName("h")
            public Integer height;
            @SerializedName("skip")
            public Integer skip = 0;
            @SerializedName("skip_after")
            public Integer skipAfter = 0;
            @SerializedName("videotype")
            public Integer videoType = 0;
        }

        @SerializedName("native_ad")
        public NativeAdDTO nativeAd;

        /**
         * A new native block asks for one required title of up to 100 bytes and one required
         * image, which the constructor then resizes to the slot.
         */
        public static class NativeAdDTO {
            /**
             * title长度限制
             */
            @SerializedName("title")
            public TitleDTO title = new TitleDTO();
            /**
             * 图片尺寸限制
             */
            @SerializedName("images")
            public List<ImageDTO> images = new ArrayList<ImageDTO>() {{
                add(new ImageDTO());
            }};

            public static class TitleDTO {
                /**
                 * 是否必须
                 * 0-NO 1-Yes
                 */
                @SerializedName("required")
                public Integer required = 1;
                /**
                 * 字节长度
                 */
                @SerializedName("len")
                public Integer length = 100;
            }

            /**
             * Fields initialize in declaration order, so sn copies required after it is set and
             * starts at 1; changing required later does not change sn.
             */
            public static class ImageDTO {
                /**
                 * 是否必须
                 * 0-NO 1-Yes
                 */
                @SerializedName("required")
                public Integer required = 1;
                /**
                 * 图片编号
                 */
                @SerializedName("sn")
                public Integer sn = required;
                /**
                 * 图片宽度
                 */
                @SerializedName("w")
                public Integer width = 480;
                /**
                 * 图片高度
                 */
                @SerializedName("h")
                public Integer height = 320;
            }
        }
    }

    /**
     * name, bundle and ver are read from the ApiSdk context each time an AppDTO is built; domain,
     * storeurl and keywords are not set here and stay null.
     */
    public static class AppDTO {
        /**
         * 媒体应用名称
         **/
        @SerializedName("name")
        public String name = YYAppUtil.getAppName(ApiSdk.getContext());
        @SerializedName("domain")
        public String domain;
        /**
         * app bundle ID
         **/
        @SerializedName("bundle")
        public String bundle = YYAppUtil.getPackageName(ApiSdk.getContext());
        /**
         * app 版本
         **/
        @SerializedName("ver")
        public String version = YYAppUtil.getAppVersionName(ApiSdk.getContext());
        @SerializedName("storeurl")
        public String storeUrl;
        /**
         * 媒体行业分类
         **/
        @SerializedName("cat")
        public String category = "1016";
        @SerializedName("keywords")
        public String keywords;
    }

    /**
     * Every field with an initializer queries the device when the DeviceDTO is built, which
     * happens once per request because each BXApiRequest creates its own DeviceDTO.
     */
    public static class DeviceDTO {
        /**
         * userAgent
         */
        @SerializedName("ua")
        public String ua = UrlHelper.getUserAgent();
        /**
         * 终端ip地址(V4)
         */
        @SerializedName("ipv4")
        public String ipv4 = DeviceInfoUtil.getIpv4();
        /**
         * 设备类型，1-Mobile/Tablet
         */
        @SerializedName("type")
        public Integer type = 1;
        /**
         * 设备生产厂商
         */
        @SerializedName("make")
        public String make = Build.BRAND;
        /**
         * 设备型号
         */
        @SerializedName("model")
        public String model = Build.MODEL;
        /**
         * 操作系统
         */
        @SerializedName("os")
        public String os = "android";
        /**
         * 操作系统版本号
         */
        @SerializedName("osv")
        public String osVersion = Build.VERSION.RELEASE;
        /**
         * 屏幕宽度，以像素作为单位
         */
        @SerializedName("w")
        public Integer width = YYScreenUtil.getWidth(ApiSdk.getContext());
        /**
         * 屏幕高度，以像素作为单位
         */
        @SerializedName("h")
        public Integer height = YYScreenUtil.getHeight(ApiSdk.getContext());
        /**
         * 运营商编码，如：46000（中国移动）46001（中国联通）46003 （中国电信）46020 （中国铁通）
         */
        @SerializedName("carrier")
        public String carrier = getCarrier();
        /**
         * 设备使用的语言编码
         */
        @SerializedName("language")
        public String language = DeviceInfoUtil.getLanguage();
        /**
         * 设备使用的网络类型编码
         */
        @SerializedName("connection")
        public Integer connection = getConnectionType();
        /**
         * 设备的IMEI码
         */
        @SerializedName("imei")
        public String imei = DeviceInfoUtil.getImei();
        /**
         * 设备的AndroidID
         */
        @SerializedName("androidid")
        public String androidId = DeviceInfoUtil.getAndroidId();

        @SerializedName("oaid")
        public String oaid = DeviceInfoUtil.getOaid();


        /**
         * Latitude and longitude default to 0.0, and nothing in this class changes them.
         */
        @SerializedName("geo")
        public GeoDTO geo = new GeoDTO();

        public static class GeoDTO {
            /**
             * 纬度
             */
            @SerializedName("lat")
            public Double lat = 0.0;
            /**
             * 经度
             */
            @SerializedName("lon")
            public Double lon = 0.0;
        }

        /**
         * 开机时间
         */
        @SerializedName("boot_time")
        public String bootTime;
        /**
         * 系统启动标记
         */
        @SerializedName("boot_mark")
        public String bootMark = getBootMark();
        /**
         * 系统更新标记
         */
        @SerializedName("update_mark")
        public String updateMark = DeviceMarkUtil.getUpdateMark(ApiSdk.getContext());
        /**
         * rom版本号
         */
        @SerializedName("rom_version")
        public String romVersion = UrlHelper.getRomVersion();
        /**
         * 硬件名称
         */
        @SerializedName("hw_name")
        public String hwName;
        /**
         * 系统编译时间
         */
        @SerializedName("sys_compile_ts")
        public int sysCompileTs;
        /**
         * 小米推送ID
         */
        @SerializedName("xiaomitoken")
        public String xiaomiToken;
        /**
         * 系统内存
         */
        @SerializedName("sys_memory")
        public String sysMemory;
        /**
         * 存储总空间
         */
        @SerializedName("sys_disk_size")
        public String sysDiskSize;
        /**
         * 标记更新时间
         */
        @SerializedName("update_time")
        public String updateTime;
        /**
         * paid, birth_time, boot_time, hw_name, xiaomitoken, sys_memory, sys_disk_size and
         * update_time have no initializer and stay null, and sys_compile_ts stays 0, unless
         * assigned after construction; installed_apps below is still read when the object is
         * built, under the key bx.
         */
        @SerializedName("paid")
        public String paid;
        @SerializedName("birth_time")
        public String birthTime;

        /**
         * 应用商店版本号
         */
        @SerializedName("appstore_ver")
        public String appStoreVersion = getAppStoreVersion();

        /**
         * hmscore 版本号
         */
        @SerializedName("hmscore")
        public String hmsCore = DeviceCache.getHMSCore(AdSdk.getContext());

        /**
         * 安装应用列表
         */
        @SerializedName("installed_apps")
        public List<String> installedApps = InstalledAppsHelper.getInstance().getInstalledApps("bx");
    }
}
