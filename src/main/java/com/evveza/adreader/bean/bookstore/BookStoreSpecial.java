/*
 * A special block with a title and subtitle and a list of linked entries, each with its own name,
 * display name, image and jump target. All fields are read-only, and the list is null when no
 * entries were received.
 */
package com.evveza.adreader.bean.bookstore;

import java.util.List;

public class BookStoreSpecial {
    private int id;
    private int type;
    private String displayName;
    private String subTitle;
    private List<ListBean> list;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Unlike BookStoreFeedBean.ListBean, an entry here has both name and displayName and no style.
     */
    public static class ListBean {
        private int id;
        private String name;
        private String displayName;
        private String imageUrl;
        private String jumpUrl;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }
    }
}
