/*
 * Stand-in for the lrz coroutine library (com.lrz.coroutine), which no registry here serves: runs
 * work on the main thread or on background threads, now or after a delay.
 */
package com.lrz.coroutine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class TaskRunner {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Handler background;

    private static synchronized Handler handlerFor(Dispatcher dispatcher) {
        if (dispatcher == Dispatcher.MAIN) {
            return MAIN;
        }
        if (background == null) {
            HandlerThread thread = new HandlerThread("TaskRunner");
            thread.start();
            background = new Handler(thread.getLooper());
        }
        return background;
    }

    /** Runs at once when already on the main thread, else posts it there or to the background. */
    public static void launch(Dispatcher dispatcher, Runnable runnable) {
        if (dispatcher == Dispatcher.MAIN && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        handlerFor(dispatcher).post(runnable);
    }

    public static Subscription launchDelayed(Dispatcher dispatcher, Runnable runnable, long delayMillis) {
        Handler handler = handlerFor(dispatcher);
        handler.postDelayed(runnable, delayMillis);
        return new Subscription(handler, runnable);
    }

    /** Delivers each value the subject passes on. */
    public static <T> Observable<T> from(Subject<T> subject) {
        return new Observable<>(subject);
    }

    /** Runs the task on a background thread and delivers its result or its failure. */
    public static <T> Observable<T> create(Task<T> task) {
        Observable<T> observable = new Observable<>();
        launch(Dispatcher.BACKGROUND, () -> {
            try {
                observable.deliver(task.submit());
            } catch (Throwable e) {
                observable.fail(e);
            }
        });
        return observable;
    }
}
