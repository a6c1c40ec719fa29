/*
 * Models one classify group as read-only nested beans. A group carries an id, a name and a choice
 * value, plus an ItemsBean that splits its entries into classify, role and tag lists. Each
 * classify entry in turn lists its books by cover picture. No class here has setters, so values
 * can arrive only through reflection-based filling and otherwise keep their defaults.
 */
package com.evveza.adreader.bean.bookVault;

import java.util.List;

/** One classify group (/goway/goread/app/classify/index). */
public class BookVaultBean {
    private int id;
    private String name;
    private int choice;
    private ItemsBean items;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getChoice() {
        return choice;
    }

    public ItemsBean getItems() {
        return items;
    }

    /**
     * Any of the three lists is null rather than empty when it was never filled, so code that
     * walks them must check for null first.
     */
    public static class ItemsBean {
        private List<ClassifyListBean> classifyList;
        private List<RoleListBean> roleList;
        private List<TagListBean> tagList;

        public List<ClassifyListBean> getClassifyList() {
            return classifyList;
        }

        public List<RoleListBean> getRoleList() {
            return roleList;
        }

        public List<TagListBean> getTagList() {
            return tagList;
        }

        public static class ClassifyListBean {
            private int id;
            private String name;
            private List<BookListBean> bookList;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public List<BookListBean> getBookList() {
                return bookList;
            }

            /**
             * Only the cover picture is kept for each book.
             */
            public static class BookListBean {
                private String bookPic;

                public String getBookPic() {
                    return bookPic;
                }
            }
        }

        /** A role entry: the same fields as a tag. */
        public static class RoleListBean extends TagListBean {
        }

        /**
         * RoleListBean extends this class, so a field added here also appears on every role entry.
         */
        public static class TagListBean {
            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
