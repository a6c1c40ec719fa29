/*
 * Callback contract with one no-argument method, onComplete, returning nothing.
 */
package com.evveza.adreader.ui.search;

/*搜索页面的回调接口*/
public interface SearchCallback {
    void onComplete();
}
