/* Stand-in for the Tencent Klevin ad SDK (com.tencent.klevin.ads.ad): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.tencent.klevin.ads.ad;

/** The stand-in's one switch: false makes every load answer "no ad" (for tests of the waterfall). */
public final class AdFill {
    public static boolean fillAds = true;
    static final int NO_AD = -1;
    static final String NO_AD_MESSAGE = "no ad";

    private AdFill() {
    }
}
