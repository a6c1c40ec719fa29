/*
 * Update-check callback that, when an update is available, saves hideValue as the JS red-dot
 * preference; the no-update case and the owner argument are ignored.
 */
package com.evveza.adreader.view.webview;

import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.ad.update.AppUpdater;
import com.evveza.adreader.util.ViewStateConstants;

class StartupListener implements AppUpdater.UpdateCallback {
    StartupListener(WebViewAdState owner) {}

    @Override
    public void onNoUpdate() {
    }

    @Override
    public void onUpdateAvailable() {
        AppPrefs.saveJsRedDot(ViewStateConstants.hideValue);
    }
}
