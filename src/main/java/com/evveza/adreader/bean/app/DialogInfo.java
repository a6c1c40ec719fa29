/*
 * Mutable record of dialog display counts: a list in which each entry pairs a dialog id with a
 * count and the date that count belongs to. The list has a setter, so it can be rebuilt and stored
 * again.
 */
package com.evveza.adreader.bean.app;

import java.util.List;

/** How often each home-screen dialog was shown (stored as JSON under dialog_record). */
public class DialogInfo {
    /**
     * Null until set; nothing here keeps entries unique by id, so preventing duplicates is up to
     * the caller.
     */
    private List<DialogListBean> dialogList;

    public List<DialogListBean> getDialogList() {
        return dialogList;
    }

    public void setDialogList(List<DialogListBean> dialogList) {
        this.dialogList = dialogList;
    }

    public static class DialogListBean {
        private int id;
        private int count;
        /**
         * Kept as a String; whether a count belongs to the current day is decided by comparing
         * this text outside this class.
         */
        private String date;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}
