/*
 * A draw's outcome, read-only: the prize won and the user's state afterwards.
 */
package com.evveza.adreader.bean.newUserRaffle;

public class RaffleResult {
    private Prize prize;
    private UserStateBean userState;

    public Prize getPrize() {
        return prize;
    }

    public UserStateBean getUserState() {
        return userState;
    }

    public static class Prize {
        private int id;
        private String de;

        public int getId() {
            return id;
        }

        public String getDe() {
            return de;
        }
    }

    public static class UserStateBean {
        /**
         * A plain int with no conversion here; it reads 0 when absent.
         */
        private int cashAmount;

        public int getCashAmount() {
            return cashAmount;
        }
    }
}
