/* Stand-in for the Sogou feed-ads SDK API (com.evrovan.feedads.api, the part the project does not hold): no network; hands back a placeholder ad titled "Ad <mid>". */
package com.evrovan.feedads.api;

/** The stand-in's one switch: false makes every fetch answer "no ad" (for tests of the waterfall). */
public final class AdFill {
    public static boolean fillAds = true;

    private AdFill() {
    }
}
