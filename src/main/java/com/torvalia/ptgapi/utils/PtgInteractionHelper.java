/*
 * Wraps an interstitial ad implementation behind InteractionInterface. init asks PlHelper.findC
 * for a class named from Constant.PKG_PREFIX plus "InteractionManager" and builds it through its
 * public no-argument constructor. It falls back to the bundled InteractionManager when no class is
 * returned or construction fails. canBackPressed and onDestroy then act on that instance, and
 * until onLoad has set it they see a null field.
 */
package com.torvalia.ptgapi.utils;

import android.app.Activity;

import com.torvalia.adsdk.lib.constants.Constant;
import com.torvalia.adsdk.lib.helper.core.InteractionManager;
import com.torvalia.adsdk.lib.helper.interfaces.InteractionCallback;
import com.torvalia.adsdk.lib.helper.interfaces.InteractionInterface;
import com.torvalia.adsdk.lib.utils.pl.PlHelper;
import com.torvalia.adsdk.lib.utils.pl.interfaces.PlLoadCallback;

import java.lang.reflect.Constructor;

/**
 * 插屏广告工具类
 */

public class PtgInteractionHelper {

    private InteractionInterface interactionInterface;

    public boolean canBackPressed(){
        // If init's callback has not yet set the instance, or onDestroy has cleared it, back
        // presses are allowed.
        return interactionInterface!=null?interactionInterface.canBackPressed():true;
    }

    public void init(final Activity activity, final String mAdUnitId, final InteractionCallback interactionCallback) {

        PlHelper.findC(Constant.PKG_PREFIX + "InteractionManager", new PlLoadCallback<Class<?>>() {
            @Override
            public void onLoad(Class<?> cls) {
                try {
                    if (cls != null) {
                        Constructor<?> constructor = cls.getConstructor();
                        interactionInterface = (InteractionInterface) constructor.newInstance();
                    } else {
                        interactionInterface = new InteractionManager();
                    }
                } catch (Exception e) {
                    interactionInterface = new InteractionManager();
                }
                interactionInterface.init(activity, mAdUnitId, interactionCallback);
            }
        });


    }

    public void onDestroy(){
        if (interactionInterface!=null){
            interactionInterface.onDestroy();
            // Clearing the field makes repeated onDestroy calls no-ops and makes canBackPressed
            // return true again.
            interactionInterface=null;
        }
    }
}
