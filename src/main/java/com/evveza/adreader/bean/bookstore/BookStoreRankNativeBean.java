package com.evveza.adreader.bean.bookstore;

import java.util.List;

public class BookStoreRankNativeBean {

    public static class ChildrenBean {
        private String displayName;
        private String imageUrl;
        private String intro;
        private List<BookStoreRankNativeListBean> list;

        public String getDisplayName() {
            return displayName;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getIntro() {
            return intro;
        }

        public List<BookStoreRankNativeListBean> getList() {
            return list;
        }
    }
}
