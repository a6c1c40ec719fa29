package com.evveza.adreader.splash.ad.data;

/**
 * The floating icons of the tabs, from getAdTabType: each one is an image and the link it opens.
 * A tab shows its icon only when its entry is present.
 */
public class AdData {

    /** book store tab */
    public FloatingAd floatingAd;
    /** rank tab */
    public FloatLink floatConfig;
    /** classify tab */
    public FloatIcon floatIcon;
    /** book shelf tab */
    public FloatLink floatingIcon;
    /** profile tab */
    public PersonalFloat personalFloat;

    public static class FloatingAd {
        public String iconUrl;
        public String linkUrl;
    }

    public static class FloatIcon {
        public String iconUrl;
        public String jumpUrl;
    }

    public static class FloatLink {
        public String imageUrl;
        public String jumpUrl;
    }

    public static class PersonalFloat {
        public String imageUrl;
        public String linkUrl;
    }
}
