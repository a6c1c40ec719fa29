/*
 * Gson data model for a book-category response: top-level category fields plus an ad block, a
 * wrapped list of second-level categories and a list of tag types. Each SerializedName maps a JSON
 * key onto a Java field with a different name, for example "banList" fills AdBlock.adItems and
 * "bookPic" fills BookItem.coverUrl. Tags nest as TagType, TagGroup, TagFilter, FilterOption. The
 * holders read parts of it: TagViewHolder reads TagGroup groupName and style, ThemeViewHolder
 * reads SecondClassify name, recommend and the first book's coverUrl, and BannerViewHolder2 reads
 * AdItem adId and imageUrl.
 */
package com.evveza.adreader.ui.main.bookclassify.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The JSON key "list" is reused at four levels with different element types, namely
 * TagType.groups, TagGroup.filters, SecondClassify.filters and TagFilter.options, so the same key
 * parses differently depending on its enclosing object. Fields missing from the JSON keep Java
 * defaults, null for strings and lists and 0 for ints, so readers must null-check lists, as
 * ThemeViewHolder does for books. Only SecondClassifyList, SecondClassify, BookItem, TagGroup,
 * TagFilter and FilterOption implement Serializable; BookClassify, AdBlock, AdItem and TagType do
 * not.
 */
public class BookClassify {
    /**
     * 数据模型：书籍分类
     * 包含书籍分类的基本信息、广告信息、标签类型等
     */
    /** 分类名称 */
    @SerializedName("name")
    public String className;

    /** 推荐文本 */
    @SerializedName("recommend")
    public String recommendText;

    /** 分类ID */
    @SerializedName("id")
    public int classifyId;

    /** 父分类ID */
    @SerializedName("parentId")
    public int parentId;

    /** 选择类型 */
    @SerializedName("choice")
    public int choiceType;

    /** 广告块信息 */
    @SerializedName("ads")
    public AdBlock adBlock;

    /** 二级分类列表 */
    @SerializedName("secondClassify")
    public SecondClassifyList secondClassify;

    /** 标签类型列表 */
    @SerializedName("tagTypeList")
    public List<TagType> tagTypes;

    /**
     * 广告块信息
     * 包含广告位的基本信息和广告项列表
     */
    public static class AdBlock {
        /** 广告块ID */
        @SerializedName("id")
        public int blockId;

        /** 广告块名称 */
        @SerializedName("name")
        public String name;

        /** 广告块显示名称 */
        @SerializedName("displayName")
        public String displayName;

        /** 广告块类型 */
        @SerializedName("type")
        public int blockType;

        /** 广告项列表 */
        @SerializedName("banList")
        public List<AdItem> adItems;

        /** 广告块位置 */
        @SerializedName("position")
        public int position;

        /**
         * 广告项
         * 包含广告的详细信息
         */
        public static class AdItem {
            /** 广告ID */
            @SerializedName("id")
            public int adId;

            /** 广告位置ID */
            @SerializedName("adsPosId")
            public int adsPosId;

            /** 广告样式 */
            @SerializedName("style")
            public int style;

            /** 广告名称 */
            @SerializedName("name")
            public String name;

            /** 广告显示名称 */
            @SerializedName("displayName")
            public String displayName;

            /** 广告描述 */
            @SerializedName("description")
            public String description;

            /** 广告图片URL */
            @SerializedName("imageUrl")
            public String imageUrl;

            /** 跳转URL */
            @SerializedName("jumpUrl")
            public String jumpUrl;

            /** 排序号 */
            @SerializedName("orderNo")
            public int orderNo;

            /** 开始时间 */
            @SerializedName("startTime")
            public String startTime;

            /** 结束时间 */
            @SerializedName("endTime")
            public String endTime;
        }
    }

    /**
     * 二级分类列表
     */
    public static class SecondClassifyList implements Serializable {
        /** 列表ID */
        @SerializedName("id")
        public int listId;

        /** 列表名称 */
        @SerializedName("name")
        public String name;

        /** 二级分类项列表 */
        @SerializedName("secondList")
        public List<SecondClassify> items;
    }

    /**
     * 二级分类项
     * 包含二级分类的详细信息和书籍列表
     */
    public static class SecondClassify implements Serializable {
        /** 分类ID */
        @SerializedName("id")
        public int classifyId;

        /** 分类名称 */
        @SerializedName("name")
        public String name;

        /** 父分类ID */
        @SerializedName("parentId")
        public int parentId;

        /** 推荐文本 */
        @SerializedName("recommend")
        public String recommend;

        /** 筛选器列表 */
        @SerializedName("list")
        public List<TagFilter> filters;

        /** 书籍列表 */
        @SerializedName("bookList")
        public List<BookItem> books;
    }

    /**
     * 书籍项
     * 包含书籍的基本信息
     */
    public static class BookItem implements Serializable {
        /** 书籍ID */
        @SerializedName("id")
        public int bookId;

        /** 书籍名称 */
        @SerializedName("bookName")
        public String bookName;

        /** 作者名称 */
        @SerializedName("authorName")
        public String authorName;

        /** 字数 */
        @SerializedName("words")
        public int wordCount;

        /** 封面图片URL */
        @SerializedName("bookPic")
        public String coverUrl;

        /** 读者简介 */
        @SerializedName("readerDesc")
        public String readerDesc;

        /** 所属二级分类名称 */
        @SerializedName("classifySecondName")
        public String secondClassifyName;

        /** 单位 */
        @SerializedName("units")
        public String units;
    }

    /**
     * 标签类型
     * 用于组织不同类型的标签组
     */
    public static class TagType {
        /** 类型ID */
        @SerializedName("id")
        public int typeId;

        /** 类型名称 */
        @SerializedName("name")
        public String typeName;

        /** 排序号 */
        @SerializedName("seq")
        public int sequence;

        /** 标签组列表 */
        @SerializedName("list")
        public List<TagGroup> groups;

        /**
         * 标签组
         * 包含一组相关的标签筛选器
         */
        public static class TagGroup implements Serializable {
            /** 组ID */
            @SerializedName("id")
            public int groupId;

            /** 组名称 */
            @SerializedName("name")
            public String groupName;

            /** 样式类型 */
            @SerializedName("style")
            public int style;

            /** 所属类型 */
            @SerializedName("type")
            public int groupType;

            /** 所属分类 */
            @SerializedName("classify")
            public int classifyType;

            /** 排序号 */
            @SerializedName("seq")
            public int sequence;

            /** 状态 */
            @SerializedName("status")
            public int status;

            /** 创建人ID */
            @SerializedName("createUid")
            public int createUserId;

            /** 创建时间 */
            @SerializedName("createTime")
            public String createTime;

            /** 更新人ID */
            @SerializedName("updateUid")
            public int updateUserId;

            /** 更新时间 */
            @SerializedName("updateTime")
            public String updateTime;

            /** 筛选器列表 */
            @SerializedName("list")
            public List<TagFilter> filters;
        }
    }

    /**
     * 标签筛选器
     * 用于筛选和排序
     */
    public static class TagFilter implements Serializable {
        /** 筛选器名称 */
        @SerializedName("name")
        public String filterName;

        /** 筛选器字段 */
        @SerializedName("filed")
        public String filedKey;

        /** 标题 */
        @SerializedName("title")
        public String title;

        /** 是否默认 */
        @SerializedName("isDefault")
        public int isDefault;

        /** 状态 */
        @SerializedName("status")
        public int status;

        /** 排序号 */
        @SerializedName("seq")
        public int sequence;

        /** 排序方式 */
        @SerializedName("orderBy")
        public String orderBy;

        /** 筛选选项列表 */
        @SerializedName("list")
        public List<FilterOption> options;

        /** 关联ID */
        @SerializedName("referId")
        public int referId;

        /**
         * 筛选选项
         */
        public static class FilterOption implements Serializable {
            /** 选项类型 */
            @SerializedName("type")
            public int optionType;

            /** 选项名称 */
            @SerializedName("name")
            public String optionName;

            /** 选项ID */
            @SerializedName("id")
            public int optionId;
        }
    }
}
