/*
 * Plain holder for an ad's app details: partner cp, app and author names, permissions, privacy
 * link and version, all public and set through the constructors.
 */
package com.evveza.ad.model;

import java.util.Map;

public class AdAppInfo {
    //联盟id
    public String cp;
    //app产品名称
    public String appName;
    //作者名称
    public String authorName;
    //协议网址
    public String permissionsUrl;
    //隐私协议网址
    public String privacyAgreement;
    //版本号
    public String versionName;

    public Map<String, String> permissionsMap;

    public AdAppInfo(String cp, String appName, String authorName, String permissionsUrl, String privacyAgreement, String versionName) {
        this.cp = cp;
        this.appName = appName;
        this.authorName = authorName;
        this.permissionsUrl = permissionsUrl;
        this.privacyAgreement = privacyAgreement;
        this.versionName = versionName;
    }
    /**
     * Sets permissionsMap instead of permissionsUrl, which stays null; the other constructor
     * leaves the map null. A literal null fourth argument is ambiguous between the two and will
     * not compile.
     */
    public AdAppInfo(String cp, String appName, String authorName, Map<String, String> permissionsMap, String privacyAgreement, String versionName) {
        this.cp = cp;
        this.appName = appName;
        this.authorName = authorName;
        this.permissionsMap = permissionsMap;
        this.privacyAgreement = privacyAgreement;
        this.versionName = versionName;
    }
}
