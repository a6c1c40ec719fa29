/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no network; hands back a placeholder ad titled "Ad <code id>". */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    private int themeStatus;

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    public void setThemeStatus(int themeStatus) {
        this.themeStatus = themeStatus;
    }

    public int getThemeStatus() {
        return themeStatus;
    }
}
