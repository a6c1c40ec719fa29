/*
 * Pixel width and height of a reading page, computed by AppInfoHolder.getPageSize.
 */
package com.evveza.adreader.util.cache;

public class PageSize {
    public int width;
    public int height;
}
