/*
 * Lists the raffle's possible prizes, reusing RaffleResult.Prize for each entry.
 */
package com.evveza.adreader.bean.newUserRaffle;

import java.util.List;

public class RaffleConfig {
    private List<RaffleResult.Prize> prizeList;

    public List<RaffleResult.Prize> getPrizeList() {
        return prizeList;
    }
}
