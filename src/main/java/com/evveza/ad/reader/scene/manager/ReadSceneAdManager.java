/*
 * Routes ad requests by scene. init fills a map from AdSite ids to scene objects. loadAd then
 * checks the listener, the slot, that map and the slot's scene id in that order, and starts the
 * matching scene's load. Each failed check after the listener reports an error code and a resource
 * string to the listener and stops. Until init runs, any request with a listener and a slot fails
 * as not initialised.
 */
package com.evveza.ad.reader.scene.manager;

import android.content.Context;

import com.evveza.ad.base.scene.YYScene;
import com.evveza.ad.base.scene.YYSceneAdManager;
import com.evveza.ad.base.scene.YYSceneSlot;
import com.evveza.ad.macro.AdSite;
import com.evveza.ad.macro.YYError;
import com.evveza.ad.reader.scene.ReadPageBannerScene;
import com.evveza.ad.reader.scene.ReadPageScreenScene;
import com.evveza.ad.reader.scene.SplashScene;
import com.evveza.ad.utils.YYUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 阅读中场景管理
 */
public class ReadSceneAdManager implements YYSceneAdManager {

    /**
     * Keys are AdSite ids. An empty map is what loadAd treats as not yet initialised.
     */
    Map<Integer, YYScene> sceneMap = new HashMap<>();

    /**
     * Each scene is built with the same id it is stored under. A second call replaces all three
     * entries with new objects.
     */
    public void init(){
        sceneMap.put(AdSite.splash,new SplashScene(AdSite.splash));
        sceneMap.put(AdSite.readPageBanner,new ReadPageBannerScene(AdSite.readPageBanner));
        sceneMap.put(AdSite.readPageScreen,new ReadPageScreenScene(AdSite.readPageScreen));
    }

    /**
     * 用slot + scene 请求广告，并由 listener回调
     * @param context context里可取string 等 资源属性
     * @param slot slot实体，需带场景id
     * @param listener  请求结果，错误/成功回调
     */
    @Override
    public void loadAd(Context context, YYSceneSlot slot, AdListener listener) {
        // Without a listener no error can be reported, so the request is dropped silently.
        if (listener == null){
            return;
        }
        if (slot == null){
            listener.onError(YYError.SLOT_NULL_CODE, YYUtils.getString(context,YYError.SLOT_NULL_MSG));
            return;
        }
        // This check comes before the scene lookup, so an uninitialised manager reports NO_INIT
        // rather than NO_SCENE.
        if ( sceneMap.size() <= 0) {
            listener.onError(YYError.NO_INIT_CODE, YYUtils.getString(context, YYError.NO_INIT_MSG));
            return;
        }
        if (!sceneMap.containsKey(slot.scene)){
            listener.onError(YYError.NO_SCENE_CODE, YYUtils.getString(context, YYError.NO_SCENE_MSG));
            return;
        }


        // get cannot return null here, because containsKey passed and init stores only non-null
        // scenes.
        sceneMap.get(slot.scene).loadAd();
    }
}
