/*
 * Stand-in for the lrz coroutine library (com.lrz.coroutine), which no registry here serves: a
 * scheduled run that can be called off before it starts.
 */
package com.lrz.coroutine;

import android.os.Handler;

public class Subscription {
    private final Handler handler;
    private final Runnable runnable;

    Subscription(Handler handler, Runnable runnable) {
        this.handler = handler;
        this.runnable = runnable;
    }

    public void cancel() {
        handler.removeCallbacks(runnable);
    }
}
