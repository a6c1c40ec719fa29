/*
 * Wraps a single ExchangeVolPagingBean under exchangeAutoPaging, which carries an int id, a coin
 * count and a needLogin value, all read through getters and never set here.
 */
package com.evveza.adreader.bean.read;

public class CoinExcChangeBean {
    private ExchangeVolPagingBean exchangeAutoPaging;

    public ExchangeVolPagingBean getExchangeAutoPaging() {
        return exchangeAutoPaging;
    }

    public static class ExchangeVolPagingBean {
        private int id;
        private int coins;
        private int needLogin;

        public int getId() {
            return id;
        }

        public int getCoins() {
            return coins;
        }

        public int getNeedLogin() {
            return needLogin;
        }
    }
}
