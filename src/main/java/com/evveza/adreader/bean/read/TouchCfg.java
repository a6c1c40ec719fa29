/*
 * Gson bean for a nested configuration. The top level holds an id, a limit count and a reward
 * time. It also holds a list of cp entries, each with its own interval and limit count. Each cp
 * entry has a list of items carrying count, level, type and read start and end times.
 */
package com.evveza.adreader.bean.read;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TouchCfg {
    @SerializedName("id")
    public int id;
    @SerializedName("limitCnt")
    public int limitCnt;
    @SerializedName("rewardTime")
    public int rewardTime;
    @SerializedName("cpList")
    public List<CpListDTO> cpList;

    public static class CpListDTO {
        @SerializedName("cpId")
        public String cpId;
        @SerializedName("intervalTime")
        public int intervalTime;
        @SerializedName("cpLimitCnt")
        public int cpLimitCnt;
        @SerializedName("itemList")
        public List<ItemListDTO> itemList;

        public static class ItemListDTO {
            @SerializedName("count")
            public int count;
            @SerializedName("decreaseLevelTime")
            public int decreaseLevelTime;
            @SerializedName("level")
            public int level;
            @SerializedName("readEndTime")
            public int readEndTime;
            @SerializedName("readStartTime")
            public int readStartTime;
            @SerializedName("remedyTime")
            public int remedyTime;
            @SerializedName("type")
            public int type;

            public int currentStartTime;
        }
    }
}
