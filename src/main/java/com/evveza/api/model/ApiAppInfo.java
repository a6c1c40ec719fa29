/*
 * Holds details about the app behind a download ad: provider, name, author, version, permission
 * and privacy-policy addresses, package name and a permission map. The string fields are public
 * and may be null, while permissionsMap starts as an empty HashMap.
 */
package com.evveza.api.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ApiAppInfo implements Serializable {
    /**
     * 下载广告，CP名字.
     * 可以为空.
     */
    public String cp;

    /**
     * 下载广告，应用名称.
     * 可以为空.
     */
    public String appName;

    /**
     * 下载广告，应用作者.
     * 可以为空.
     */
    public String authorName;

    /**
     * 下载广告，应用版本.
     * 可以为空.
     */
    public String versionName;

    /**
     * 下载广告，应用权限地址.
     * 可以为空.
     */
    public String permissionsUrl;

    /**
     * 下载广告，应用隐私协议地址.
     * 可以为空.
     */
    public String privacyAgreement;

    /**
     * 下载广告，应用包名.
     * 可以为空.
     */
    public String packageName;

    /**
     * 下载广告，应用权限
     * 可以为空.
     */
    public Map<String, String> permissionsMap = new HashMap<>();

    public ApiAppInfo(String cp, String appName, String authorName, String versionName, String permissionsUrl, String privacyAgreement, String packageName, Map<String, String> permissionsMap) {
        this.cp = cp;
        this.appName = appName;
        this.authorName = authorName;
        this.versionName = versionName;
        this.permissionsUrl = permissionsUrl;
        this.privacyAgreement = privacyAgreement;
        this.packageName = packageName;
        // A null map leaves permissionsMap as the empty map created with the field; otherwise the
        // entries are copied in, so later changes to the caller's map do not reach this object.
        if (permissionsMap != null) {
            this.permissionsMap.clear();
            this.permissionsMap.putAll(permissionsMap);
        }
    }
}
