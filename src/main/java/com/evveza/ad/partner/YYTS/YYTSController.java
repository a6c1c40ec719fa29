package com.evveza.ad.partner.YYTS;

import android.content.Context;
import android.view.View;

import com.evveza.ad.AdData;
import com.evveza.ad.partner.AdController;

/**
 * Provides no layout: inflate and bindAdData always return null, whatever the site or style.
 */
public class YYTSController extends AdController {
    @Override
    public void init(Context context) {

    }

    @Override
    public View inflate(Context context, int style, int siteId) {
        return null;
    }

    @Override
    public View[] bindAdData(int style, View contentView, AdData adData) {
        return null;
    }
}
