package com.evveza.adreader.bean.app;

import java.util.ArrayList;

public class DialogInfo {
    private ArrayList<Object> dialogList;

    public ArrayList<Object> getDialogList() {
        return dialogList;
    }

    public void setDialogList(ArrayList<Object> dialogList) {
        this.dialogList = dialogList;
    }

    public static class DialogListBean {
        private int id;
        private int count;
        private String date;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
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
