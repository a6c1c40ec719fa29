/*
 * One filter condition: a key, its selectable entries and the position of the chosen entry, which
 * is the only value callers can change.
 */
package com.evveza.adreader.bean.bookVault;

import java.util.List;

public class BookVaultConditionDataBean {
    private String key;
    /** the position of the chosen entry */
    private int choseKey;
    private List<ListBean> list;

    public String getKey() {
        return key;
    }

    public int getChoseKey() {
        return choseKey;
    }

    /**
     * The position is not checked against the list size, so a choseKey of 3 on a two-entry list is
     * stored as given.
     */
    public void setChoseKey(int choseKey) {
        this.choseKey = choseKey;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int id;
        private String name;
        private String value;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
