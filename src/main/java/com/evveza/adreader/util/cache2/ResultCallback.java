/*
 * Single-method callback that receives a result, which may be null.
 */
package com.evveza.adreader.util.cache2;

import androidx.annotation.Nullable;

public interface ResultCallback<T> {
    void onResult(@Nullable T t);
}
