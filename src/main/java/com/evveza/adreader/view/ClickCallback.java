/*
 * Receives the clicked view together with the trace string that the tracked view built.
 */
package com.evveza.adreader.view;

import android.view.View;

public interface ClickCallback {
    void onClick(View v, String clickInfo);
}
