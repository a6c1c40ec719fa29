/* Stand-in for the Umeng SDKs (com.umeng): accepts the calls and keeps nothing; sends nothing. */
package com.umeng.message;

import android.content.Context;

/** No push service: the app start is accepted and no device is registered (empty registration id). */
public final class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();

    private PushAgent() {
    }

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void onAppStart() {
    }

    public String getRegistrationId() {
        return "";
    }
}
