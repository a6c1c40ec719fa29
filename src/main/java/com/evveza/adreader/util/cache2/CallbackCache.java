/*
 * Process-wide registry that holds result callbacks under any key and book items under int keys,
 * in two static maps shared by every instance. The holder class creates the singleton on the first
 * getInstance call. A repeated key replaces the earlier entry, and an unknown key returns null.
 * clearAll empties only the callback map.
 */
package com.evveza.adreader.util.cache2;

import com.evveza.adreader.model.recom.BookItem;

import java.util.HashMap;

public class CallbackCache {
    private static final HashMap<Object, ResultCallback> callbacks = new HashMap<>();
    private static final HashMap<Integer, BookItem> intCallbacks = new HashMap<>();

    private static class InstanceHolder{
        private static final CallbackCache instance = new CallbackCache();
    }

    public static CallbackCache getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * Returns the cache so that several puts can be chained.
     */
    public CallbackCache putCallback(Object key, ResultCallback callback){
        callbacks.put(key, callback);
        return this;
    }

    public void putIntCallback(int key, BookItem value) {
        intCallbacks.put(key, value);
    }

    public void clearIntCallbacks() {
        intCallbacks.clear();
    }

    public ResultCallback get(Object key) {
        return callbacks.get(key);
    }

    public BookItem getIntCallback(int key) {
        return intCallbacks.get(key);
    }

    public void clearAll() {
        callbacks.clear();
    }

    public void remove(Object key) {
        callbacks.remove(key);
    }
}
