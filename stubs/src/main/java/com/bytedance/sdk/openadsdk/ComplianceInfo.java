/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no network; hands back a placeholder ad titled "Ad <code id>". */
package com.bytedance.sdk.openadsdk;

import java.util.Map;

/** Details of a download ad's app; the placeholder ads are no download ads, so none is handed out. */
public interface ComplianceInfo {
    String getAppName();

    String getDeveloperName();

    Map<String, String> getPermissionsMap();

    String getPrivacyUrl();

    String getAppVersion();
}
