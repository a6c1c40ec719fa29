/*
 * Contract for a per-network ad renderer: inflate a layout for a site and style, then bind AdData
 * into it and return the views to register.
 */
package com.evveza.ad.partner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evveza.ad.AdData;

public abstract class AdController {


    public abstract void init(Context context);

    public abstract View[] bindAdData(int style, View view, AdData adData);

    public abstract View inflate(Context context, int style, int site);

    public View inflate(Context context,int layoutId){
        LayoutInflater inflater = LayoutInflater.from(context);
        // With no parent, the layout root's layout params are not applied.
        return inflater.inflate(layoutId, null, false);
    }
}
