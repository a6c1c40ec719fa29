/*
 * Holds the counters doneTimes, duration and maxTimes plus a list of CoinsConf entries, each
 * pairing a coin amount with a weight; the class only returns these and computes nothing.
 */
package com.evveza.adreader.bean.task;

import java.util.List;

public class ReadTaskConf {
    private int doneTimes;
    private int duration;
    private int maxTimes;
    private List<CoinsConf> confs;

    public int getDoneTimes() {
        return doneTimes;
    }

    public int getDuration() {
        return duration;
    }

    public int getMaxTimes() {
        return maxTimes;
    }

    public List<CoinsConf> getConfs() {
        return confs;
    }

    public static class CoinsConf {
        private int coins;
        private int weight;

        public int getCoins() {
            return coins;
        }

        public int getWeight() {
            return weight;
        }
    }
}
