/*
 * Maps a task record from JSON: id, names, description, type, duration, reward count, total coins,
 * status, times and maxTimes. Every numeric field is a boxed Integer. A key missing from the JSON
 * leaves its field null rather than zero, and each getter passes that null through.
 */
package com.evveza.adreader.bean.read;

import com.google.gson.annotations.SerializedName;

public class ReadTaskNewBookBean {

    /**
     * id : 20
     * minId : 10
     * maxId : 0
     * name : SC_NEW_BOOK_EVERY_DAILY_TASK_COIN
     * displayName : 新书每日补贴
     * desc : 每阅读3本新书累计阅读16分钟可获得
     * type : 3
     * duration : 16
     * rewardTimes : 2
     * totalCoins : 10
     * status : 0
     * times : 0
     * maxTimes : 1
     */

    @SerializedName(value = "id")
    private Integer id;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "displayName")
    private String displayName;
    @SerializedName(value = "desc")
    private String desc;
    @SerializedName(value = "type")
    private Integer type;
    @SerializedName(value = "duration")
    private Integer duration;
    @SerializedName(value = "rewardTimes")
    private Integer rewardTimes;
    @SerializedName(value = "totalCoins")
    private Integer totalCoins;
    @SerializedName(value = "status")
    private Integer status;
    @SerializedName(value = "times")
    private Integer times;
    @SerializedName(value = "maxTimes")
    private Integer maxTimes;

    public String getDesc() {
        return desc;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * May return null. Unboxing it into an int, as in arithmetic or a < comparison, then throws
     * NullPointerException.
     */
    public Integer getDuration() {
        return duration;
    }

    public Integer getId() {
        return id;
    }


    public Integer getMaxTimes() {
        return maxTimes;
    }

    public String getName() {
        return name;
    }

    public Integer getRewardTimes() {
        return rewardTimes;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Returns null when the times key was absent, not zero.
     */
    public Integer getTimes() {
        return times;
    }

    public Integer getTotalCoins() {
        return totalCoins;
    }

    public Integer getType() {
        return type;
    }


    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Accepts null, which gives the same state as a missing duration key.
     */
    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setId(Integer id) {
        this.id = id;
    }


    public void setMaxTimes(Integer maxTimes) {
        this.maxTimes = maxTimes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRewardTimes(Integer rewardTimes) {
        this.rewardTimes = rewardTimes;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTimes(Integer times) {
        this.times = times;
    }

    public void setTotalCoins(Integer totalCoins) {
        this.totalCoins = totalCoins;
    }

    public void setType(Integer type) {
        this.type = type;
    }


}
