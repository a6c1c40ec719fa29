/* Stand-in for the Tencent GDT (YLH) ad SDK (com.qq.e): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.qq.e.comm;

/** The stand-in's one switch: false makes every load answer "no ad" (for tests of the waterfall). */
public final class AdFill {
    public static boolean fillAds = true;

    private AdFill() {
    }
}
