/*
 * Describes one book with author, classification, chapter, pricing and timing fields, plus nested
 * chapter info and a list of further Book objects, so one instance can carry a tree of
 * recommendations. Most fields are private behind getters and setters that store and return values
 * unchanged, while tag and words are public with no accessors. Only tag carries a Gson
 * SerializedName; the rest map by field name under Gson's default naming.
 */
package com.evveza.adreader.bean.book;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Book {
    private String authorName;
    private String bookName;
    private String bookPic;
    private int chapterCount;
    /**
     * Stays null until set, so callers of getChapterInfo must handle null.
     */
    private BookChapterInfo chapterInfo;
    private int classify;
    private String classifyName;
    private int classifySecond;
    private String classifySecondName;
    private String copyrightName;
    /**
     * cpsBookUpdateTime, createTime and updateTime are raw strings with no parsing or format check
     * here, so ordering them needs the caller to parse them first.
     */
    private String cpsBookUpdateTime;
    private String createTime;
    /**
     * The two delivery counts are separate ints with no enforced relation between them or to
     * chapterCount.
     */
    private int deliveryChapterCount;
    private int deliveryChapterCountEffect;
    private String extendstr;
    private String extendstr2;
    /**
     * fullFlag, isFee, isVipFree and showTag are ints rather than booleans, so any int is
     * accepted, and 0 is also what they hold when never set.
     */
    private int fullFlag;
    private int group;
    private String iconUrl;
    private int id;
    private String intro;
    private int isFee;
    private int isVipFree;
    private int latestChapterId;
    private String latestChapterName;
    private int maxFreeCount;
    /**
     * As a float, readers loses precision above 16,777,216 (2^24): for example 16,777,217 is
     * stored as 16,777,216.
     */
    private float readers;
    private String recommend;
    /**
     * Holds further Book objects of the same type, so nesting can recurse, since each nested Book
     * may carry its own recommendList.
     */
    private List<Book> recommendList;
    private int showTag;
    private String source;
    private int status;
    /**
     * Naming the key explicitly keeps the JSON name tag fixed even if the field is renamed or
     * another Gson naming policy is set, because SerializedName takes precedence over the policy.
     */
    @SerializedName("tag")
    public String tag;
    private int templateId;
    private int unitCprice;
    private String updateTime;
    private int wapBookId;
    /**
     * Public with no accessor, unlike words_desc beside it, so code reads and writes it directly;
     * nothing keeps the two in step.
     */
    public int words;
    /**
     * The underscore makes the default JSON key words_desc and yields the accessor names
     * getWords_desc and setWords_desc.
     */
    private String words_desc;

    /**
     * An explicit no-arg constructor lets Gson and other reflective creators build an instance
     * before filling its fields.
     */
    public Book() {
    }


    public String getAuthorName() {
        return authorName;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookPic() {
        return bookPic;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public BookChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    public int getClassify() {
        return classify;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public int getClassifySecond() {
        return classifySecond;
    }

    public String getClassifySecondName() {
        return classifySecondName;
    }

    public String getCopyrightName() {
        return copyrightName;
    }

    public String getCpsBookUpdateTime() {
        return cpsBookUpdateTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getDeliveryChapterCount() {
        return deliveryChapterCount;
    }

    public int getDeliveryChapterCountEffect() {
        return deliveryChapterCountEffect;
    }

    public String getExtendstr() {
        return extendstr;
    }

    public String getExtendstr2() {
        return extendstr2;
    }

    public int getFullFlag() {
        return fullFlag;
    }

    public int getGroup() {
        return group;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Returns 0 for a book whose id was never set; id and wapBookId are independent ints with no
     * link enforced.
     */
    public int getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public int getIsFee() {
        return isFee;
    }

    public int getIsVipFree() {
        return isVipFree;
    }

    public int getLatestChapterId() {
        return latestChapterId;
    }

    public String getLatestChapterName() {
        return latestChapterName;
    }

    public int getMaxFreeCount() {
        return maxFreeCount;
    }

    public float getReaders() {
        return readers;
    }

    public String getRecommend() {
        return recommend;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this Book.
     */
    public List<Book> getRecommendList() {
        return recommendList;
    }

    public int getShowTag() {
        return showTag;
    }

    public String getSource() {
        return source;
    }

    public int getStatus() {
        return status;
    }

    public int getTemplateId() {
        return templateId;
    }

    public int getUnitCprice() {
        return unitCprice;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getWapBookId() {
        return wapBookId;
    }

    public String getWords_desc() {
        return words_desc;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookPic(String bookPic) {
        this.bookPic = bookPic;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public void setChapterInfo(BookChapterInfo chapterInfo) {
        this.chapterInfo = chapterInfo;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }

    public void setClassifySecond(int classifySecond) {
        this.classifySecond = classifySecond;
    }

    public void setClassifySecondName(String classifySecondName) {
        this.classifySecondName = classifySecondName;
    }

    public void setCopyrightName(String copyrightName) {
        this.copyrightName = copyrightName;
    }

    public void setCpsBookUpdateTime(String cpsBookUpdateTime) {
        this.cpsBookUpdateTime = cpsBookUpdateTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDeliveryChapterCount(int deliveryChapterCount) {
        this.deliveryChapterCount = deliveryChapterCount;
    }

    public void setDeliveryChapterCountEffect(int deliveryChapterCountEffect) {
        this.deliveryChapterCountEffect = deliveryChapterCountEffect;
    }

    public void setExtendstr(String extendstr) {
        this.extendstr = extendstr;
    }

    public void setExtendstr2(String extendstr2) {
        this.extendstr2 = extendstr2;
    }

    public void setFullFlag(int fullFlag) {
        this.fullFlag = fullFlag;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIsFee(int isFee) {
        this.isFee = isFee;
    }

    public void setIsVipFree(int isVipFree) {
        this.isVipFree = isVipFree;
    }

    public void setLatestChapterId(int latestChapterId) {
        this.latestChapterId = latestChapterId;
    }

    public void setLatestChapterName(String latestChapterName) {
        this.latestChapterName = latestChapterName;
    }

    public void setMaxFreeCount(int maxFreeCount) {
        this.maxFreeCount = maxFreeCount;
    }

    public void setReaders(float readers) {
        this.readers = readers;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public void setRecommendList(List<Book> recommendList) {
        this.recommendList = recommendList;
    }

    public void setShowTag(int showTag) {
        this.showTag = showTag;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setUnitCprice(int unitCprice) {
        this.unitCprice = unitCprice;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setWapBookId(int wapBookId) {
        this.wapBookId = wapBookId;
    }

    public void setWords_desc(String words_desc) {
        this.words_desc = words_desc;
    }
}
