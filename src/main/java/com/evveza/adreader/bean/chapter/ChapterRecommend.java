package com.evveza.adreader.bean.chapter;

import java.util.List;

public class ChapterRecommend {
    private int startChapter;
    private int chapterStep;
    private int priorityType;
    private List<RecomBookBean> list;

    public int getStartChapter() {
        return startChapter;
    }

    public int getChapterStep() {
        return chapterStep;
    }

    public int getPriorityType() {
        return priorityType;
    }

    public void setPriorityType(int priorityType) {
        this.priorityType = priorityType;
    }

    public List<RecomBookBean> getList() {
        return list;
    }

    public static class RecomBookBean {
        private int bookId;
        private String bookName;
        private String bookCover;
        private String author;
        private String bookIntro;
        private String classifySecondName;
        private String copyrightName;
        private String firstChapterId;
        private String jumpUrl;
        private String readers;
        private String source;
        private String tips;

        public int getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public String getBookCover() {
            return bookCover;
        }

        public String getAuthor() {
            return author;
        }

        public String getBookIntro() {
            return bookIntro;
        }

        public String getClassifySecondName() {
            return classifySecondName;
        }

        public String getCopyrightName() {
            return copyrightName;
        }

        public String getFirstChapterId() {
            return firstChapterId;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public String getReaders() {
            return readers;
        }

        public String getSource() {
            return source;
        }

        public String getTips() {
            return tips;
        }
    }
}
