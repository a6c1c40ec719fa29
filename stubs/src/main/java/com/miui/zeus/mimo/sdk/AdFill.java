/* Stand-in for the Xiaomi mimo ad SDK (com.miui.zeus.mimo.sdk): no network; hands back a placeholder ad titled "Ad <tag id>". */
package com.miui.zeus.mimo.sdk;

/** The stand-in's one switch: false makes every load answer "no ad" (for tests of the waterfall). */
public final class AdFill {
    public static boolean fillAds = true;
    static final int NO_AD = -1;
    static final String NO_AD_MESSAGE = "no ad";

    private AdFill() {
    }
}
