/*
 * Stand-in for the lrz coroutine library (com.lrz.coroutine), which no registry here serves: a
 * receiver of the values a subject or a task delivers.
 */
package com.lrz.coroutine;

public interface Observer<T> {
    void onChanged(T value);
}
