/*
 * Process-wide mutable integer shared through getInstance; count starts at zero.
 */
package com.evveza.adreader.util.cache;

/**
 * 公用计数器
 *
 */
public class Counter {

    private final static Counter INSTANCE = new Counter();

    public static Counter getInstance() {
        return INSTANCE;
    }

    public int count;
}
