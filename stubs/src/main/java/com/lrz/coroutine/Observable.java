/*
 * Stand-in for the lrz coroutine library (com.lrz.coroutine), which no registry here serves: the
 * values of a subject or the result of a task, handed to its observer on the main thread; a
 * task's failure goes to the error observer.
 */
package com.lrz.coroutine;

public class Observable<T> {
    private Observer<T> observer;
    private Observer<Throwable> errorObserver;

    Observable() {
    }

    Observable(Subject<T> subject) {
        subject.attach(this);
    }

    public Observable<T> subscribe(Observer<T> observer) {
        this.observer = observer;
        return this;
    }

    public Observable<T> error(Observer<Throwable> errorObserver) {
        this.errorObserver = errorObserver;
        return this;
    }

    void deliver(T value) {
        TaskRunner.launch(Dispatcher.MAIN, () -> {
            if (observer != null) {
                observer.onChanged(value);
            }
        });
    }

    void fail(Throwable throwable) {
        TaskRunner.launch(Dispatcher.MAIN, () -> {
            if (errorObserver != null) {
                errorObserver.onChanged(throwable);
            }
        });
    }
}
