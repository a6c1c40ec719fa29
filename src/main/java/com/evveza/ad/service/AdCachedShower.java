/*
 * A one-method interface, so a lambda can implement it.
 */
package com.evveza.ad.service;

public interface AdCachedShower {

    /**
     * 当缓存池中有广告时方法回调
     */
    void show();
}
