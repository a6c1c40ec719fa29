/*
 * Declares callbacks for progress percentages, clicks on a view with an int id, closing,
 * user-visibility changes and video play, pause and completion.
 */
package com.evrovan.feedads.api.callback;

import android.view.View;

import androidx.annotation.NonNull;

public interface AdViewCallback {

    void onProgress(int percent);

    void onItemClick(@NonNull View v, int id);

    void onClose();

    void onFocusChanged(boolean isVisibleForUser);

    void onVideoPlay();

    void onVideoPause();

    void onVideoComplete();
}
