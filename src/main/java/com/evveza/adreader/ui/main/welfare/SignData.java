/*
 * Holds one sign-in entry read from JSON through Gson's @SerializedName keys: a level, a style, an
 * id, a button label and a list of Prize rewards. Java serialization of a SignData also writes its
 * Prize elements, so Prize implements Serializable as well.
 */
package com.evveza.adreader.ui.main.welfare;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SignData implements Serializable {

    @SerializedName("levelId")
    private int levelId;

    @SerializedName("style")
    private int style;

    @SerializedName("id")
    private int id;

    /**
     * Starts as an empty list. When Gson builds the object through the no-argument constructor and
     * the payload has no prizeList key, getPrizes returns an empty list rather than null.
     */
    @SerializedName("prizeList")
    private List<Prize> prizeList = new ArrayList<>();
    @SerializedName("btnText")
    private String btnText;

    public String getBtnText() {
        return btnText;
    }

    public int getId() {
        return id;
    }

    public static class Prize implements Serializable{
        @SerializedName("id")
        int id;

        @SerializedName("coins")
        int coins;

        @SerializedName("type")
        int type;

        @SerializedName("status")
        int status;

        @SerializedName("amount")
        int amount;

        @SerializedName("unit")
        int unit;

        public int getAmount() {
            return amount;
        }

        public int getCoins() {
            return coins;
        }

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public int getUnit() {
            return unit;
        }
    }

    public int getLevelId() {
        return levelId;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public List<Prize> getPrizes() {
        return prizeList;
    }

    public int getStyle() {
        return style;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

}
