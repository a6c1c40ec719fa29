/*
 * Interface with a single no-argument show method and no result.
 */
package com.evveza.adreader.ad.cache;

public interface AdShowable {
    void show();
}
