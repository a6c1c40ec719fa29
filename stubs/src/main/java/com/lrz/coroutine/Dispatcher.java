/*
 * Stand-in for the lrz coroutine library (com.lrz.coroutine), which no registry here serves: the thread a
 * task is run on, as the app's task runner reads it.
 */
package com.lrz.coroutine;

public enum Dispatcher {
    /** The main (UI) thread. */
    MAIN,
    /** A background thread. */
    BACKGROUND
}
