/*
 * Declares the calls that load a result page with keyword, order and filter parameters, and that
 * reset or cancel.
 */
package com.evveza.adreader.ui.search.result;

import java.util.HashMap;

public interface SearchResultCallback {
    void requestPage(int column, int page, String keyword, int order, HashMap<String, String> params);

    void reset();

    void cancel();
}
