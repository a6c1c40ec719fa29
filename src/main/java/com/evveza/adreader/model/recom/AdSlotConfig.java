/*
 * Gson model of a slot response, holding two list configs; cacheDay stays 1 when the JSON omits
 * it.
 */
package com.evveza.adreader.model.recom;

import com.google.gson.annotations.SerializedName;

public class AdSlotConfig {

    @SerializedName("id")
    public int slotId;
    @SerializedName("type")
    public int slotType;
    @SerializedName("manConf")
    public ManConfig manConfig;
    @SerializedName("recomConf")
    public RecomConfig recomConfig;
    @SerializedName("cacheDay")
    public int cacheDay = 1;
}
