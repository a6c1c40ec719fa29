/*
 * Read-only response model: every field is private with only a getter, so an instance is filled
 * from the server's answer and after that only read. The outer object pairs the message with a
 * nested DataBean that holds the ad's texts, images, report addresses and target URLs.
 */
package com.evveza.adreader.bean.ad;

/**
 * Answer of the own ad server (api/ad/info/get) for one ad code: a message and one ad.
 */
public class EvveZaAdBean {
    private String msg;
    /**
     * Stays null unless the answer filled it, so callers must check it before reading any ad
     * field.
     */
    private DataBean data;

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String description;
        private String image;
        private String icon;
        /** 1 marks an app-download ad. */
        private int downloadable;
        /** 1 switches the ad to size type 2 and way 1. */
        private int height;
        /**
         * Report addresses are plain Strings; nothing here checks or parses them.
         */
        private String showReport;
        private String clickReport;
        /**
         * Three possible targets (web page, deep link, APK) sit side by side; this class does not
         * choose among them.
         */
        private String gotoUrl;
        private String deepLinkUrl;
        private String apkUrl;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getImage() {
            return image;
        }

        public String getIcon() {
            return icon;
        }

        public int getDownloadable() {
            return downloadable;
        }

        public int getHeight() {
            return height;
        }

        public String getShowReport() {
            return showReport;
        }

        public String getClickReport() {
            return clickReport;
        }

        public String getGotoUrl() {
            return gotoUrl;
        }

        public String getDeepLinkUrl() {
            return deepLinkUrl;
        }

        public String getApkUrl() {
            return apkUrl;
        }
    }
}
