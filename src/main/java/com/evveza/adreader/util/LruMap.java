package com.evveza.adreader.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LinkedHashMap in access order that drops the eldest entry once more than
 * maxSize entries are held.
 */
public class LruMap<K, V> extends LinkedHashMap<K, V> {

    private int maxSize = 10;

    public LruMap(int maxSize) {
        /*
         * The 'true' param will cause get to reorder the items.
         */
        super(maxSize, 0.75f, true);
        // Access order means get moves an entry to the end.
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // With maxSize 3, the fourth insert evicts the least recently accessed entry.
        return size() > maxSize;
    }

}
