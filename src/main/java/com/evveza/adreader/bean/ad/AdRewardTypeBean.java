/*
 * Holds a single public int type, read and written directly with no accessors.
 */
package com.evveza.adreader.bean.ad;

public class AdRewardTypeBean {
    public int type;
}
