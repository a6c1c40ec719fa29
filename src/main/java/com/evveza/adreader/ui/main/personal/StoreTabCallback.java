/*
 * Reacts to app update checks for the personal page: when an update is available it saves the hide
 * value for the stored red-dot flag and, on the UI thread, hides the red dot on the owner's
 * updateCell; a no-update result does nothing.
 */
package com.evveza.adreader.ui.main.personal;

import android.view.View;

import com.evveza.adreader.ad.update.AppUpdater;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.util.ViewStateConstants;

class StoreTabCallback implements AppUpdater.UpdateCallback {
    final PersonalFragment owner;

    StoreTabCallback(PersonalFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onUpdateAvailable() {
        AppPrefs.saveJsRedDot(ViewStateConstants.hideValue);
        if (owner.getActivity() != null) {
            owner.getActivity().runOnUiThread(() -> owner.updateCell.setRedDotVisibility(View.GONE));
        }
    }

    @Override
    public void onNoUpdate() {

    }
}
