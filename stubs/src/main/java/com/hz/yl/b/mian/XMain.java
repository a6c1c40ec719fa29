/* Stand-in for the Luomi ad SDK (com.hz.yl.b): no network; shows a placeholder ad titled "Ad <app key>". */
package com.hz.yl.b.mian;

import android.content.Context;

public final class XMain {
    private static final XMain INSTANCE = new XMain();
    private String appKey;

    private XMain() {
    }

    public static XMain getInstance() {
        return INSTANCE;
    }

    public void setAppKey(Context context, String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
