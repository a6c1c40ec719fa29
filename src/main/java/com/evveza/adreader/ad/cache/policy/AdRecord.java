/*
 * Holds show counts for one sub-strategy under one tactics ID and date key, saved as JSON.
 */
package com.evveza.adreader.ad.cache.policy;

public class AdRecord {

    public int tacticsId;
    public String dateKey;

    public int showCount; // 展示次数
    public int dayShowCount; // 当天展示次数
}
