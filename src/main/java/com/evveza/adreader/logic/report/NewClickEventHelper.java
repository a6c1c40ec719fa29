package com.evveza.adreader.logic.report;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Counts page visits (the tab pages, deep-link opens ...) as statistics events named by their page
 * code, such as "6300".
 */
public class NewClickEventHelper {

    public static void recordPageData(Context context, String pageCode) {
        MobclickAgent.onEvent(context, pageCode);
    }
}
