/* Stand-in for the vivo ad SDK (com.vivo.ad, com.vivo.mobilead): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.vivo.mobilead.model;

/** Where a deep-linked page returns to; the placeholder ads open no page. */
public class BackUrlInfo {
    public BackUrlInfo(String backUrl, String btnName) {
    }
}
