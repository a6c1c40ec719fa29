/* Stand-in for the Alibaba UT device-id SDK (com.ut.device): keeps nothing, sends nothing. */
package com.ut.device;

import android.content.Context;

public final class UTDevice {
    private UTDevice() {
    }

    /** No UT id is ever issued: empty. */
    public static String getUtdid(Context context) {
        return "";
    }
}
