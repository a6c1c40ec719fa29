/*
 * Supplies an array of Views on request.
 */
package com.evveza.adreader.ad.cache;

import android.view.View;

public interface ViewsProvider {
    View[] getViews();
}
