/*
 * Linear layout manager that allows vertical scrolling only while scrollEnabled is true and the
 * default layout manager also allows it.
 */
package com.evveza.adreader.ui.read.quit;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
