/*
 * Receives an int page number taken from the chosen sub-strategy's mPageNumForDisplay.
 */
package com.evveza.adreader.ad.cache.policy;

public interface PageNumListener {
    void onPageNumber(int num);
}
