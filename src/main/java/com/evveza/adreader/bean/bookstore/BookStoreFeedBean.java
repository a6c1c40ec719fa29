/*
 * One page of a feed module: its page number, type and title, plus entries that each carry a
 * style, book name, image and jump target, all read-only.
 */
package com.evveza.adreader.bean.bookstore;

import java.util.List;

/** One feed module page (/goway/goread/app/feed/getFeedModuleInfo). */
public class BookStoreFeedBean {
    private int id;
    /**
     * Returned exactly as received and never advanced here, so working out the next page number is
     * left to the caller.
     */
    private int page;
    private int type;
    private String displayName;
    private List<ListBean> list;

    public int getId() {
        return id;
    }

    public int getPage() {
        return page;
    }

    public int getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Each entry's style is a raw int, and any value is kept unchanged.
     */
    public static class ListBean {
        private int id;
        private int style;
        private String bookName;
        private String imageUrl;
        private String jumpUrl;

        public int getId() {
            return id;
        }

        public int getStyle() {
            return style;
        }

        public String getBookName() {
            return bookName;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }
    }
}
