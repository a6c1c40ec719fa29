/*
 * View contract that receives the loaded permission map or a load error.
 */
package com.evveza.adreader.ui.read;

import com.evveza.adreader.ui.BaseView;
import com.evveza.adreader.ui.read.model.OutlineItem;

import java.util.HashMap;

interface PermissionView extends BaseView<PermissionPresenter> {
    void showPermissionList(HashMap<String, OutlineItem> map);
    void loadError(int code, String msg);
}
