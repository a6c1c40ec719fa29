/*
 * Contract for attaching, detaching, releasing and resuming views, with a ViewsProvider listener.
 */
package com.evveza.adreader.ad.cache;

import android.view.View;

public interface AdViewHandler {
    void attach(View view);

    void attachAll(View[] viewArr);

    void detach(View view);

    void setListener(ViewsProvider viewsProvider);

    void release();

    void resume();
}
