/*
 * Gson-mapped ad click report, where setClickList turns a map of counts keyed by cp into the
 * serialized clickList.
 */
package com.evveza.adreader.bean.ad;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ReadClickInfoBean {
    @SerializedName("clickList")
    public List<ClickListBean> clickList;
    @SerializedName("simpleData")
    public String simpleData;
    @SerializedName("totalCount")
    public int totalCount;

    /**
     * A null or empty map returns early, leaving any earlier clickList unchanged. Each value bean
     * is changed in place: its cp is overwritten with its map key, and a null value would throw.
     * List order follows the ConcurrentHashMap's iteration order, not insertion order.
     */
    public void setClickList(ConcurrentHashMap<String, ClickListBean> mapList){
        List<ClickListBean> newList = new ArrayList<>();
        if (mapList == null || mapList.isEmpty()) {
            return;
        }
        Set<Map.Entry<String, ClickListBean>> entries = mapList.entrySet();
        for (Map.Entry<String, ClickListBean> item : entries){
            ClickListBean reportBean = item.getValue();
            reportBean.cp = item.getKey();
            newList.add(reportBean);
        }
        clickList = new ArrayList<>(newList);
    }

    public static class ClickListBean {
        @SerializedName("bannerCount")
        public int bannerCount;
        @SerializedName("cp")
        public String cp;
        @SerializedName("fullCount")
        public int fullCount;
        @SerializedName("rectCount")
        public int rectCount;
    }
}
