package com.evveza.adreader.bean.cloudyShelf;

import java.util.List;

public class QueryCloudyShelfBean {
    /**
     * A separate field rather than the list's size, so it can differ from list.size().
     */
    private int count;
    private List<ListBean> list;

    public int getCount() {
        return count;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int bookId;
        private String bookName;
        private String authorName;
        private String bookCover;
        private String iconUrl;
        private int chapterCount;
        /**
         * chapterId and chapterCount are separate fields, and neither is derived from the other.
         */
        private int chapterId;
        private String copyrightName;
        private int fullFlag;
        private String source;
        /**
         * Kept as text, so it must be parsed before comparing times; plain string order matches
         * time order only for fixed-width formats.
         */
        private String updateTime;

        public int getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public String getAuthorName() {
            return authorName;
        }

        public String getBookCover() {
            return bookCover;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public int getChapterCount() {
            return chapterCount;
        }

        public int getChapterId() {
            return chapterId;
        }

        public String getCopyrightName() {
            return copyrightName;
        }

        public int getFullFlag() {
            return fullFlag;
        }

        public String getSource() {
            return source;
        }

        public String getUpdateTime() {
            return updateTime;
        }
    }
}
