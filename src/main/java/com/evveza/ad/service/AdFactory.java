/*
 * Builds and holds one AdController per ad partner. Each is keyed by a cp string such as "vivo" or
 * "kuaishou", the same strings AdStyle210View compares against the response's cp. init creates
 * each controller, initialises it with the given Context and stores it, and getAdController looks
 * it up by that key. init must run first: before it, every lookup returns null. A second init
 * replaces every controller with a new one.
 */
package com.evveza.ad.service;

import android.content.Context;

import com.evveza.ad.partner.AdController;
import com.evveza.ad.partner.BaiDu.BDController;
import com.evveza.ad.partner.GuangDianTong.GDTController;
import com.evveza.ad.partner.Huawei.HWController;
import com.evveza.ad.partner.TouTiao.TTController;
import com.evveza.ad.partner.Vivo.VVController;
import com.evveza.ad.partner.XiaoMi.XMController;
import com.evveza.ad.partner.YYTS.YYTSController;
import com.evveza.ad.partner.EvveZa.YYController;
import com.evveza.ad.partner.klevin.KLController;
import com.evveza.ad.partner.kuaishou.KSController;

import java.util.HashMap;
import java.util.Map;

public class AdFactory {

    /**
     *
     * 根据CP 获取对应的广告控制器
     */
    Map<String, AdController> controllerMap = new HashMap<>();


    /**
     * Returns null for a cp that init did not register, for a null cp, and for any cp before init
     * has run.
     */
    public AdController getAdController(String cp){
        return controllerMap.get(cp);
    }


    /**
     * Each controller's init runs before it is stored. A controller that throws there leaves
     * itself and every later partner unregistered, while earlier ones stay in the map.
     */
    public void init(Context context){
        AdController bdController = new BDController();
        bdController.init(context);
        controllerMap.put("baidu",bdController);

        AdController gdtController = new GDTController();
        gdtController.init(context);
        controllerMap.put("guangdiantong",gdtController);

        AdController hwController = new HWController();
        hwController.init(context);
        controllerMap.put("huawei",hwController);

        AdController klController = new KLController();
        klController.init(context);
        controllerMap.put("youkeying",klController);

        AdController ksController = new KSController();
        ksController.init(context);
        controllerMap.put("kuaishou",ksController);

        AdController ttController = new TTController();
        ttController.init(context);
        controllerMap.put("toutiao",ttController);

        AdController vvController = new VVController();
        vvController.init(context);
        controllerMap.put("vivo",vvController);

        AdController xmController = new XMController();
        xmController.init(context);
        controllerMap.put("xiaomi",xmController);

        AdController yyController = new YYController();
        yyController.init(context);
        controllerMap.put("evveza",yyController);

        AdController yytsController = new YYTSController();
        yytsController.init(context);
        controllerMap.put("yueyoutuishu",yytsController);



    }

}
