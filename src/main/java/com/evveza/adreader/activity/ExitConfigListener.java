/*
 * Records in the reader activity's hasExitConfig whether a parsed NewUserExitCfg with a non-null
 * list arrived. A failure or a nonzero response code only clears the flag. A zero code stores the
 * config and then calls onExitRequested on the UI thread.
 */
package com.evveza.adreader.activity;

import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.bean.read.NewUserExitCfg;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.AppHelper;

class ExitConfigListener implements ApiListener {

    ReadActivity activity;

    @Override
    public void onFailure(int code, String msg) {
        activity.hasExitConfig = false;

    }

    @Override
    public void onResponse(ApiResponse response) {
        if (response.getCode() != 0) {
            activity.hasExitConfig = false;
            return;
        }
        activity.newUserExitCfg = (NewUserExitCfg) AppHelper.convertObjectWithType(response.getData(), new TypeToken<NewUserExitCfg>() {}.getType());
        if (null != activity.newUserExitCfg && null != activity.newUserExitCfg.getList()) {
            activity.hasExitConfig = true;
        } else {
            activity.hasExitConfig = false;
        }
        // This runs whether the flag ended true or false, so onExitRequested must handle both
        // cases.
        activity.runOnUiThread(() -> activity.onExitRequested());
    }
}
