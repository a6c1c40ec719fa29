/*
 * Gson bean keeping per-cp click counters in a map under one-letter JSON keys, together with a
 * date string, a total count and an auto-click time.
 */
package com.evveza.adreader.bean.ad;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class ClickInfoBean {

    @SerializedName("s")
    public String simpleDate;
    @SerializedName("c")
    public Map<String, ClickBean> clickMap;
    @SerializedName("t")
    public int totalCount;
    @SerializedName("a")
    public int autoClickTime;

    public ClickBean getClickBeanOfCp(String cp) {
        ClickBean clickBean = clickMap.get(cp);
        // A cp with no entry gets a fresh zeroed ClickBean that is not put into the map, so
        // changes to it are kept only after setClickDataOfCp.
        return clickBean == null ? new ClickBean() : clickBean;
    }

    //获取点击总数
    public int getTotalCountOfCp(String cp) {
        ClickBean bean = getClickBeanOfCp(cp);
        // rectCount is left out of this sum.
        return bean.bannerCount + bean.fullCount;
    }

    public void setClickDataOfCp(String cp, ClickBean clickBean) {
        clickMap.put(cp, clickBean);
    }

    public ClickInfoBean() {
        simpleDate = "";
        clickMap = new HashMap<>();
    }

    public static class ClickBean {
        @SerializedName("b")
        public int bannerCount;
        @SerializedName("f")
        public int fullCount;
        @SerializedName("r")
        public int rectCount;
    }
}
