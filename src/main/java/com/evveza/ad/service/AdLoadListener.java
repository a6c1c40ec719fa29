/*
 * A one-method interface, so a lambda or method reference can implement it.
 */
package com.evveza.ad.service;

public interface AdLoadListener {

    /**
     * 没有加载到广告时回调
     */
    void noAdLoaded();
}
