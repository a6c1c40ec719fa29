/*
 * Declares eight static, no-argument, void methods named for ad events from pool request to
 * reward-video end, callable without an instance.
 */
package com.evveza.ad.bi;

public class AdAnalysis {
    public static void advertisementPool(){
    }

    public static void adMaterialPull(){
    }

    public static void adMaterialResult(){
    }

    public static void adWantExposed(){
    }

    public static void adRealShowed(){
    }

    public static void adExposed(){
    }

    public static void adClicked(){
    }

    public static void rewardVideoEnd(){
    }
}
