/*
 * Stand-in for the lrz coroutine library (com.lrz.coroutine), which no registry here serves: a
 * source of values; every observable made from it with TaskRunner.from gets each value passed
 * to next, on the main thread.
 */
package com.lrz.coroutine;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Subject<T> {
    private final CopyOnWriteArrayList<Observable<T>> observables = new CopyOnWriteArrayList<>();

    void attach(Observable<T> observable) {
        observables.add(observable);
    }

    public void next(T value) {
        for (Observable<T> observable : observables) {
            observable.deliver(value);
        }
    }
}
