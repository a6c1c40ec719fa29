/* Stand-in for the vivo ad SDK (com.vivo.ad, com.vivo.mobilead): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.vivo.mobilead.model;

/** Where a deep-linked page returns to. */
public class BackUrlInfo {
    private final String backUrl;
    private final String btnName;

    public BackUrlInfo(String backUrl, String btnName) {
        this.backUrl = backUrl;
        this.btnName = btnName;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public String getBtnName() {
        return btnName;
    }
}
