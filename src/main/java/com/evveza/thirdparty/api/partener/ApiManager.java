/*
 * Keeps one partner object per cp string and answers questions about it: getPartner resolves a
 * slot's cp, hasPartner and isHuaweiApi test cp strings, isSpecialCp combines a partner-type test
 * with a second ad-partner string, and the two ratio methods push ratios into the stored partners.
 * The map is filled once, when an ApiManager is built, and is public, so any holder can change it.
 */
package com.evveza.thirdparty.api.partener;

import com.evveza.thirdparty.api.base.BaseApiPartner;
import com.evveza.thirdparty.api.partener.jumo.JumoPartner;
import com.evveza.thirdparty.api.partener.pdd.PddPartner;

import java.util.HashMap;
import java.util.Map;

public class ApiManager {

    /**
     * Keyed by the cp value of a slot, and each partner is built with its own key. "evveza" and
     * "yueyoukuaiyingyong" are separate instances of the same in-house class, so setting a ratio
     * on one leaves the other alone.
     */
    public Map<String, BaseApiPartner> partners = new HashMap<String, BaseApiPartner>() {
        {
            // Double-brace initialization: an anonymous HashMap subclass puts every entry in its
            // instance initializer, so the map is full as soon as the field is assigned.
            put("pdd", new PddPartner("pdd"));
            put("kdxf", new com.evveza.thirdparty.api.partener.kdxf.KdxfPartner("kdxf"));
            put("yj", new com.evveza.thirdparty.api.partener.yj.YjPartner("yj"));
            put("bx", new com.evveza.thirdparty.api.partener.bx.BXPartner("bx"));
            put("lx", new com.evveza.thirdparty.api.partener.lx.LxPartner("lx"));
            put("meituan", new com.evveza.thirdparty.api.partener.meituan.MeituanPartner("meituan"));
            put("jumo", new JumoPartner("jumo"));
            put("jixin", new com.evveza.thirdparty.api.partener.jixin.JixinPartner("jixin"));
            put("evveza", new com.evveza.thirdparty.api.partener.inhouse.InHousePartner("evveza"));
            put("toutiaoapi", new com.evveza.thirdparty.api.partener.toutiao.ToutiaoPartner("toutiaoapi"));
            put("huaweiapi", new com.evveza.thirdparty.api.partener.huawei.HuaweiPartner("huaweiapi"));
            put("tairui", new com.evveza.thirdparty.api.partener.tairui.TairuiPartner("tairui"));
            put("360api", new com.evveza.thirdparty.api.partener._360api.Api360Partner("360api"));
            put("jdtgapi", new com.evveza.thirdparty.api.partener.jdtg.JdtgPartner("jdtgapi"));
            put("zyghapi", new com.evveza.thirdparty.api.partener.zygh.ZyghPartner("zyghapi"));
            put("pexinapi", new com.evveza.thirdparty.api.partener.pexin.PexinPartner("pexinapi"));
            put("yydsp", new com.evveza.thirdparty.api.partener.dsp.DspPartner("yydsp"));
            put("yueyoukuaiyingyong", new com.evveza.thirdparty.api.partener.inhouse.InHousePartner("yueyoukuaiyingyong"));
            put("local_api_ad", new com.evveza.thirdparty.api.partener.ad_local.LocalApiPartner("local_api_ad"));
            put("oppoapi", new com.evveza.thirdparty.api.partener.oppo.OppoPartner("oppoapi"));
            put("vivoapi", new com.evveza.thirdparty.api.partener.vivo.VivoPartner("vivoapi"));
            put("honorapi", new com.evveza.thirdparty.api.partener.hornor.HonorPartner("honorapi"));
        }
    };

    /**
     * Returns null when the slot's cp has no entry; the BaseApiPartner comes back through the
     * wider ApiPartner type.
     */
    public com.evveza.thirdparty.api.base.ApiPartner getPartner(com.evveza.thirdparty.api.base.ApiSlot apiSlot) {
        return partners.get(apiSlot.cp);
    }

    public boolean hasPartner(String cp) {
        return partners.containsKey(cp);
    }

    /**
     * Compares the string only and never consults the map, so the answer stays the same even if
     * the huaweiapi entry is removed; a null cp gives false.
     */
    public boolean isHuaweiApi(String cp) {
        return "huaweiapi".equals(cp);
    }

    /**
     * A cp with no entry gives a null partner, and instanceof on null is false, so only the
     * adPartner comparisons can make the result true. Example: cp pdd returns true whatever
     * adPartner is, and cp bx with adPartner qhapi also returns true.
     */
    public boolean isSpecialCp(String cp, String adPartner) {
        BaseApiPartner partner = partners.get(cp);

        return partner instanceof PddPartner
                || partner instanceof com.evveza.thirdparty.api.partener.meituan.MeituanPartner
                || "yytsapi".equals(adPartner)
                || "qhapi".equals(adPartner);
    }

    /**
     * Resets every stored partner to a ratio of 1.0; null values, which the map never holds when
     * it is built, are skipped.
     */
    public void setAllRatios() {
        for (Map.Entry<String, BaseApiPartner> entry : partners.entrySet()) {
            BaseApiPartner partner = entry.getValue();
            if (partner != null) {
                partner.setRatio(1.0f);
            }
        }
    }

    /**
     * An unknown cp is ignored without error, so a misspelled key changes nothing.
     */
    public void setRatio(String cp, float ratio) {
        BaseApiPartner partner = partners.get(cp);
        if (partner == null) {
            return;
        }
        partner.setRatio(ratio);
    }
}
