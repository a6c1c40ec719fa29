package com.evveza.adreader.util.cache;

import com.evveza.adreader.splash.ad.data.AdData;

public class AdHolder {

    private final static AdHolder INSTANCE = new AdHolder();

    public AdData adInfo;
    public String source;
    /** The day (yyyy-MM-dd) today's recommended book was last handled in this run. */
    public String recommendDay;

    public static AdHolder getInstance() {
        return INSTANCE;
    }
}
