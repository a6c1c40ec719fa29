/*
 * Presenter contract that loads the permission list from a URL.
 */
package com.evveza.adreader.ui.read;

import android.content.Context;

interface PermissionPresenter {
    void loadPermissions(Context context, String url);
}
