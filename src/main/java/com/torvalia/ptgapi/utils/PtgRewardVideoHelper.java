/*
 * Holds one reward-video implementation in a static field shared by every caller in the process.
 * init looks up a class named from Constant.PKG_PREFIX plus "RewardVideoManager" through
 * PlHelper.findC and instantiates it reflectively. It falls back to the bundled RewardVideoManager
 * when none is returned or construction fails. The static lifecycle methods forward to that
 * instance while it is set, and onDestroy releases it.
 */
package com.torvalia.ptgapi.utils;

import android.app.Activity;

import com.torvalia.adsdk.lib.constants.Constant;
import com.torvalia.adsdk.lib.helper.core.RewardVideoManager;
import com.torvalia.adsdk.lib.helper.interfaces.RewardVideoCallback;
import com.torvalia.adsdk.lib.helper.interfaces.RewardVideoInterface;
import com.torvalia.adsdk.lib.utils.pl.PlHelper;
import com.torvalia.adsdk.lib.utils.pl.interfaces.PlLoadCallback;

import java.lang.reflect.Constructor;

/**
 * 激励视频广告帮助类。
 */

public class PtgRewardVideoHelper {

    /**
     * Static, so each init overwrites the single instance that every user of this class sees.
     */
    private static RewardVideoInterface rewardVideoInterface;


    public static boolean canBackPressed(){
        // With no instance set, back presses are reported as not allowed, the opposite default
        // from the interstitial helper.
        return rewardVideoInterface!=null?rewardVideoInterface.canBackPressed():false;
    }

    /**
     * 初始化方法
     * @param activity
     * @param rewardVideoCallback
     */
    public static void init(final Activity activity, final RewardVideoCallback rewardVideoCallback) {

        PlHelper.findC(Constant.PKG_PREFIX + "RewardVideoManager", new PlLoadCallback<Class<?>>() {
            @Override
            public void onLoad(Class<?> cls) {
                try {
                    if (cls!=null){
                        Constructor<?> constructor = cls.getConstructor();
                        rewardVideoInterface = (RewardVideoInterface)constructor.newInstance();
                    }else {
                        rewardVideoInterface = new RewardVideoManager();
                    }
                } catch (Exception e) {
                    rewardVideoInterface=new RewardVideoManager();
                }

                rewardVideoInterface.init(activity,rewardVideoCallback);
            }
        });

    }

    /**
     * 生命周期方法，页面暂停时候调用。
     */
    public static void onPause(){
        if (rewardVideoInterface!=null)
            rewardVideoInterface.onPause();
    }

    /**
     * 生命周期方法，页面重新打开时候调用。
     */
    public static void onResume(){
        if (rewardVideoInterface!=null)
            rewardVideoInterface.onResume();
    }

    /**
     * 生命周期方法，页面销毁时候调用。
     */
    public static void onDestroy(){
        if (rewardVideoInterface!=null){
            rewardVideoInterface.onDestroy();
            // Nulling the field turns later lifecycle calls into no-ops until init creates a fresh
            // instance.
            rewardVideoInterface =null;
        }
    }
}
