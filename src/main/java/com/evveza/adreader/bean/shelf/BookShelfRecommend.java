/*
 * Gson data holder for the shelf recommendation reply, where each numbered slot wraps a list of
 * entries and the nested classes only return what Gson filled in. Slots "1" and "2" share one
 * entry type, _$2Bean.ListBeanXX, while slot "3", slot "6" and the pop-up groups each use their
 * own richer or leaner entry type. Nothing here checks or copies the data. A key absent from the
 * JSON leaves its object field null and its int field 0.
 */
package com.evveza.adreader.bean.shelf;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Reply of /goway/retent/app/shelf/getShelfRecommend: the shelf's recommendation slots, keyed by
 * slot number ("1" top banner, "2" side banner, "3" today's book, "6" recommended book dialog),
 * plus popList, the recommendation pop-ups to show on the home screen.
 */
public class BookShelfRecommend {
    @SerializedName("1") private _$1Bean _$1;
    @SerializedName("2") private _$2Bean _$2;
    @SerializedName("3") private _$3Bean _$3;
    @SerializedName("6") private _$6Bean _$6;
    private List<_$5Bean> popList;

    /**
     * Returns the slot wrapper as parsed, null when the reply has no "1" key, so callers must
     * check it before calling getList().
     */
    public _$1Bean get_$1() {
        return _$1;
    }

    public _$2Bean get_$2() {
        return _$2;
    }

    public _$3Bean get_$3() {
        return _$3;
    }

    public _$6Bean get_$6() {
        return _$6;
    }

    public List<_$5Bean> getPopList() {
        return popList;
    }

    /**
     * Slot "1" declares no entry class of its own: its list reuses _$2Bean.ListBeanXX, so changing
     * that class changes how both slots parse.
     */
    public static class _$1Bean {
        private List<_$2Bean.ListBeanXX> list;

        public List<_$2Bean.ListBeanXX> getList() {
            return list;
        }
    }

    public static class _$2Bean {
        private List<ListBeanXX> list;

        public List<ListBeanXX> getList() {
            return list;
        }

        /**
         * A lean entry of a book id plus title, icon URL and jump URL strings, used by the lists
         * of both slot "1" and slot "2".
         */
        public static class ListBeanXX {
            private int bookId;
            private String title;
            private String iconUrl;
            private String jumpUrl;

            public int getBookId() {
                return bookId;
            }

            public String getTitle() {
                return title;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public String getJumpUrl() {
                return jumpUrl;
            }
        }
    }

    /**
     * The entry list is null when the slot key is missing and empty when the reply sends [], so
     * callers must tell these cases apart from a filled slot.
     */
    public static class _$3Bean {
        private List<ListBeanX> list;

        public List<ListBeanX> getList() {
            return list;
        }

        public static class ListBeanX {
            private int id;
            private int recomId;
            private int bookId;
            private String bookName;
            private String bookCover;
            private String iconUrl;
            private String author;
            private String copyrightName;
            private String source;
            private String tips;
            /**
             * chapterCount arrives as an int, while firstChapterId is held as a String, as in the
             * pop-up entries, so chapter ids stay text here.
             */
            private int chapterCount;
            private String firstChapterId;
            private String classifyTag;
            private String scoreReaders;
            private String unit;
            /**
             * bottomColour is an int and bottomText a String; both come back just as Gson parsed
             * them, 0 and null when absent.
             */
            private int bottomColour;
            private String bottomText;

            public int getId() {
                return id;
            }

            public int getRecomId() {
                return recomId;
            }

            public int getBookId() {
                return bookId;
            }

            public String getBookName() {
                return bookName;
            }

            public String getBookCover() {
                return bookCover;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public String getAuthor() {
                return author;
            }

            public String getCopyrightName() {
                return copyrightName;
            }

            public String getSource() {
                return source;
            }

            public String getTips() {
                return tips;
            }

            public int getChapterCount() {
                return chapterCount;
            }

            public String getFirstChapterId() {
                return firstChapterId;
            }

            public String getClassifyTag() {
                return classifyTag;
            }

            public String getScoreReaders() {
                return scoreReaders;
            }

            public String getUnit() {
                return unit;
            }

            public int getBottomColour() {
                return bottomColour;
            }

            public String getBottomText() {
                return bottomText;
            }
        }
    }

    /**
     * popCount and popPosition are only stored here; nothing in this class limits how often or
     * where a pop-up is shown.
     */
    public static class _$5Bean {
        private int id;
        private String showName;
        private int popCount;
        private String popPosition;
        /**
         * Entries of this pop-up group, null when the key is absent and empty when the reply sends
         * [].
         */
        private List<ListBeanXXX> list;

        public int getId() {
            return id;
        }

        public String getShowName() {
            return showName;
        }

        public int getPopCount() {
            return popCount;
        }

        public String getPopPosition() {
            return popPosition;
        }

        public List<ListBeanXXX> getList() {
            return list;
        }

        /**
         * The richest entry type: it adds type, style, bookIntro, jumpUrl and classifySecondName
         * to the slot "3" fields, but drops chapterCount, unit, bottomColour and bottomText.
         */
        public static class ListBeanXXX {
            private int id;
            private int recomId;
            /** 1: a book */
            private int type;
            /**
             * style is a plain int with no meaning defined in this class; only type has a
             * documented value.
             */
            private int style;
            private int bookId;
            private String bookName;
            private String bookCover;
            private String bookIntro;
            private String iconUrl;
            private String jumpUrl;
            private String author;
            private String copyrightName;
            private String source;
            private String tips;
            private String firstChapterId;
            private String classifySecondName;
            private String classifyTag;
            private String scoreReaders;

            public int getId() {
                return id;
            }

            public int getRecomId() {
                return recomId;
            }

            public int getType() {
                return type;
            }

            public int getStyle() {
                return style;
            }

            public int getBookId() {
                return bookId;
            }

            public String getBookName() {
                return bookName;
            }

            public String getBookCover() {
                return bookCover;
            }

            public String getBookIntro() {
                return bookIntro;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public String getJumpUrl() {
                return jumpUrl;
            }

            public String getAuthor() {
                return author;
            }

            public String getCopyrightName() {
                return copyrightName;
            }

            public String getSource() {
                return source;
            }

            public String getTips() {
                return tips;
            }

            public String getFirstChapterId() {
                return firstChapterId;
            }

            public String getClassifySecondName() {
                return classifySecondName;
            }

            public String getClassifyTag() {
                return classifyTag;
            }

            public String getScoreReaders() {
                return scoreReaders;
            }
        }
    }

    /**
     * Slot "6" entries hold only a book id plus icon and jump URLs, with no title, unlike the
     * ListBeanXX entries of slots "1" and "2".
     */
    public static class _$6Bean {
        private List<ListBeanXXXX> list;

        public List<ListBeanXXXX> getList() {
            return list;
        }

        public static class ListBeanXXXX {
            private int bookId;
            private String iconUrl;
            private String jumpUrl;

            public int getBookId() {
                return bookId;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public String getJumpUrl() {
                return jumpUrl;
            }
        }
    }
}
