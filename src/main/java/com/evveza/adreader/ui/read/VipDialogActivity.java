/*
 * Reuses WebViewActivity but shows it as a bottom-anchored window: full screen width, and the
 * screen height minus 100 dp. The layout changes are applied after super.onCreate, and a
 * successful recharge closes the window.
 */
package com.evveza.adreader.ui.read;

import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.cache.AppInfoHolder;

public class VipDialogActivity extends WebViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = AppInfoHolder.getInstance().getDisplayMetrics().heightPixels - AppHelper.dpToPx(100);
        layoutParams.width = AppInfoHolder.getInstance().getDisplayMetrics().widthPixels;
        getWindow().setAttributes(layoutParams);
        initDialogStyle();
    }

    @Override
    public void rechargeSuccess() {
        // Closes the activity as soon as a recharge succeeds.
        finish();
    }
}
