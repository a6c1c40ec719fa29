/*
 * Maps a reading-task response: a nested readAge object, a dailyReadAge integer and an
 * isWatchedVideo integer. ReadAgeBean holds one task's id, type, names, description, coin and
 * count fields, duration and a list of ListBean steps. Each step has its own coins, duration and
 * status values. Gson fills the private fields by their serialized names, and the getters and
 * setters let callers read or adjust them.
 */
package com.evveza.adreader.bean.read;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReadTaskBean {

    /**
     * readAge : {"actId":"1601859364","desc":"双11","maxCoins":1,"maxTimes":0,"status":1,
     * "list":[{"coins":1,"duration":1,"fstatus":0,"status":0}]}
     * dailyReadAge : 10
     * isWatchedVideo : 0
     */

    @SerializedName(value = "readAge")
    private ReadAgeBean readAge;
    @SerializedName(value = "dailyReadAge")
    private int dailyReadAge;
    @SerializedName(value = "isWatchedVideo")
    private int isWatchedVideo;

    public int getDailyReadAge() {
        return dailyReadAge;
    }

    public int getIsWatchedVideo() {
        return isWatchedVideo;
    }

    public ReadAgeBean getReadAge() {
        return readAge;
    }

    public void setDailyReadAge(int dailyReadAge) {
        this.dailyReadAge = dailyReadAge;
    }

    public void setIsWatchedVideo(int isWatchedVideo) {
        this.isWatchedVideo = isWatchedVideo;
    }

    public void setReadAge(ReadAgeBean readAge) {
        this.readAge = readAge;
    }


    /**
     * Groups one task's id, type and limitType, its names and description, its coin and count
     * fields, its duration and its list of steps. A missing numeric key leaves its field at zero.
     */
    public static class ReadAgeBean {
        /**
         * actId : 1601859364
         * desc : 双11
         * maxCoins : 1
         * maxTimes : 0
         * status : 1
         * duration : 4
         * list : [{"coins":1,"duration":1,"fstatus":0,"status":0}]
         */

        @SerializedName(value = "id")
        private int id;
        @SerializedName(value = "status")
        private int status;
        @SerializedName(value = "maxCoins")
        private int maxCoins;
        @SerializedName(value = "maxTimes")
        private int maxTimes;
        @SerializedName(value = "isRewared")
        private int isRewared;
        @SerializedName(value = "doneTimes")
        private int doneTimes;
        @SerializedName(value = "canGetCoins")
        private int canGetCoins;
        @SerializedName(value = "limitType")
        private int limitType;
        @SerializedName(value = "type")
        private int type;
        @SerializedName(value = "name")
        private String name;
        @SerializedName(value = "displayName")
        private String displayName;
        @SerializedName(value = "desc")
        private String desc;
        @SerializedName(value = "rewardTimes")
        private int rewardTimes;
        @SerializedName(value = "totalCoins")
        private int totalCoins;
        @SerializedName(value = "duration")
        private int duration;
        /**
         * Null when the key is missing, and an empty list when the JSON array is empty.
         */
        @SerializedName(value = "list")
        private List<ListBean> list;
        @SerializedName(value = "gotCoins")
        private int gotCoins;

        /**
         * Boxes the int into an Integer, so the result is never null.
         */
        public Integer getCanGetCoins() {
            return canGetCoins;
        }

        public String getDesc() {
            return desc;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getDoneTimes() {
            return doneTimes;
        }

        public int getDuration() {
            return duration;
        }

        public int getGotCoins() {
            return gotCoins;
        }

        public int getId() {
            return id;
        }

        /**
         * Boxes the int field, so the result is never null.
         */
        public Integer getIsRewared() {
            return isRewared;
        }

        public int getLimitType() {
            return limitType;
        }

        public List<ListBean> getList() {
            return list;
        }

        public int getMaxCoins() {
            return maxCoins;
        }

        public int getMaxTimes() {
            return maxTimes;
        }

        public String getName() {
            return name;
        }

        public int getRewardTimes() {
            return rewardTimes;
        }

        /**
         * Boxes the int field, so the result is never null, unlike the Integer fields in other
         * beans.
         */
        public Integer getStatus() {
            return status;
        }

        public int getTotalCoins() {
            return totalCoins;
        }

        public int getType() {
            return type;
        }

        /**
         * Takes an Integer but stores an int, so passing null throws NullPointerException on
         * unboxing.
         */
        public void setCanGetCoins(Integer canGetCoins) {
            this.canGetCoins = canGetCoins;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setDoneTimes(int doneTimes) {
            this.doneTimes = doneTimes;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setGotCoins(int gotCoins) {
            this.gotCoins = gotCoins;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Passing null throws NullPointerException, because the value is unboxed into an int
         * field.
         */
        public void setIsRewared(Integer isRewared) {
            this.isRewared = isRewared;
        }

        public void setLimitType(int limitType) {
            this.limitType = limitType;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public void setMaxCoins(int maxCoins) {
            this.maxCoins = maxCoins;
        }

        public void setMaxTimes(int maxTimes) {
            this.maxTimes = maxTimes;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRewardTimes(int rewardTimes) {
            this.rewardTimes = rewardTimes;
        }

        /**
         * Passing null throws NullPointerException on unboxing into the int field.
         */
        public void setStatus(Integer status) {
            this.status = status;
        }

        public void setTotalCoins(int totalCoins) {
            this.totalCoins = totalCoins;
        }

        public void setType(int type) {
            this.type = type;
        }


        /**
         * One step of the task, mapped from an element of the list array. Unlike several outer
         * getters, every getter here returns a plain int, and a missing key reads as zero.
         */
        public static class ListBean {
            /**
             * coins : 1
             * duration : 1
             * fstatus : 0
             * status : 0
             */

            @SerializedName(value = "coins")
            private int coins;
            @SerializedName(value = "duration")
            private int duration;
            @SerializedName(value = "fstatus")
            private int fstatus;
            @SerializedName(value = "status")
            private int status;
            /**
             * This key also needs the exact JSON spelling; otherwise the field stays zero.
             */
            @SerializedName(value = "isRewared")
            private int isRewared;

            public int getCoins() {
                return coins;
            }

            public int getDuration() {
                return duration;
            }

            public int getFstatus() {
                return fstatus;
            }

            public int getIsRewared() {
                return isRewared;
            }

            public int getStatus() {
                return status;
            }

            public void setCoins(int coins) {
                this.coins = coins;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }

            public void setFstatus(int fstatus) {
                this.fstatus = fstatus;
            }

            public void setIsRewared(int isRewared) {
                this.isRewared = isRewared;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }
}
