/* Stand-in for the Umeng SDKs (com.umeng): accepts the calls and keeps nothing; sends nothing. */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
