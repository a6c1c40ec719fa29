/* Stand-in for the TalkingData SDK (com.tendcloud.tenddata): keeps nothing, sends nothing. */
package com.tendcloud.tenddata;

import android.content.Context;

public final class TCAgent {
    private TCAgent() {
    }

    /** No TalkingData id is ever issued: empty. */
    public static String getDeviceId(Context context) {
        return "";
    }
}
