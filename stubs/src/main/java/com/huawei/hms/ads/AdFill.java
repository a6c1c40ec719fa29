/* Stand-in for the Huawei HMS ads SDK (com.huawei.hms.ads): no network; hands back a placeholder ad titled "Ad <ad id>". */
package com.huawei.hms.ads;

/** The stand-in's one switch: false makes every load answer "no ad" (for tests of the waterfall). */
public final class AdFill {
    public static boolean fillAds = true;
    /** Error code reported for "no ad". */
    public static final int NO_AD = 3;

    private AdFill() {
    }
}
