/*
 * Drives a launch flow through a LaunchInterface chosen at runtime. Each constructor asks
 * PlHelper.findC for a class named from Constant.PKG_PREFIX plus "LaunchManger" and instantiates
 * it with its no-argument constructor. If no class is returned or construction throws, it uses the
 * bundled LaunchManger. The Context/Intent constructor hands off to handlePtJump, while the
 * Activity/AdSlot constructor runs initData, initView and handleJump in that order. The lifecycle
 * methods forward to the instance only once it exists.
 */
package com.torvalia.ptgapi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torvalia.adsdk.lib.constants.Constant;
import com.torvalia.adsdk.lib.helper.core.LaunchManger;
import com.torvalia.adsdk.lib.helper.interfaces.LaunchInterface;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.utils.pl.PlHelper;
import com.torvalia.adsdk.lib.utils.pl.interfaces.PlLoadCallback;

import java.lang.reflect.Constructor;

public class PtgLaunchHelper {

    public static final String PARAM_ADVERT_INFO = "advertInfo";
    public static final String TAG = "PtgLaunchHelperTag";
    private LaunchInterface launchInterface;

    /**
     * Passes the Intent and the lock-task flag unchanged to handlePtJump once the implementation
     * is built.
     */
    public PtgLaunchHelper(final Context context, final Intent intent, final boolean isLockTask)  {
        PlHelper.findC(Constant.PKG_PREFIX + "LaunchManger", new PlLoadCallback<Class<?>>() {
            @Override
            public void onLoad(Class<?> cls) {
                try {
                    if (cls != null) {
                        Constructor<?> constructor = cls.getConstructor();
                        launchInterface = (LaunchInterface) constructor.newInstance();
                    } else {
                        launchInterface = new LaunchManger();
                    }
                } catch (Exception e) {
                    launchInterface = new LaunchManger();
                }
                launchInterface.handlePtJump(context, intent, isLockTask);
            }
        });
    }

    public PtgLaunchHelper(final Activity activity, final AdSlot adSlot) {

        PlHelper.findC(Constant.PKG_PREFIX + "LaunchManger", new PlLoadCallback<Class<?>>() {
            @Override
            public void onLoad(Class<?> cls) {
                try {
                    if (cls != null) {
                        Constructor<?> constructor = cls.getConstructor();
                        launchInterface = (LaunchInterface) constructor.newInstance();
                    } else {
                        launchInterface = new LaunchManger();
                    }
                } catch (Exception e) {
                    launchInterface = new LaunchManger();
                }
                // The slot data is set first, then the view is built on the activity, then the
                // jump is handled, all on the same instance.
                launchInterface.initData(adSlot);
                launchInterface.initView(activity);
                launchInterface.handleJump(activity);
            }
        });
    }

    public void onDestroy(Activity activity){
        if (launchInterface!=null){
            launchInterface.onDestroy(activity);
            // After release the field is null, so a later onPause, onResume or onStop on this
            // helper does nothing.
            launchInterface=null;
        }
    }

    /**
     * Lifecycle calls made before findC's callback has assigned the instance are dropped, not
     * queued.
     */
    public void onPause(Activity activity){
        if (launchInterface!=null){
            launchInterface.onPause(activity);
        }
    }

    public void onResume(Activity activity){
        if (launchInterface!=null){
            launchInterface.onResume(activity);
        }
    }

    public void onStop(Activity activity){
        if (launchInterface!=null){
            launchInterface.onStop(activity);
        }
    }

}
