/*
 * Stand-in for the JingZhunTong (JD) ad server's native-ad answer, as the app's JingZhunTong wrapper reads it:
 * only the item fields the app shows (no network; filled by JDNativeAdManager with the placeholder ad).
 */
package com.evveza.adreader.service.ad.partner.JingZhunTong.ad;

public class NativeResponseBean {
    public static class SeatbidBean {
        public static class BidBean {
            public static class AdmBean {
                public static class ItemsBean {
                    /** "2" marks an app-download ad. */
                    public String mediaStyle;
                    public String title;
                    public String desc;
                    public String img;
                }
            }
        }
    }
}
