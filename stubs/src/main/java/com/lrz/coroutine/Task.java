/*
 * Stand-in for the lrz coroutine library (com.lrz.coroutine), which no registry here serves: work
 * whose result an observable delivers.
 */
package com.lrz.coroutine;

public interface Task<T> {
    T submit() throws Exception;
}
