/* Stand-in for the Luomi ad SDK (com.hz.yl.b): no network; shows a placeholder ad titled "Ad <app key>". */
package com.hz.yl.b.mian;

/** The stand-in's one switch: false makes every load answer "no ad" (for tests of the waterfall). */
public final class AdFill {
    public static boolean fillAds = true;

    private AdFill() {
    }
}
