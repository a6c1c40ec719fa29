/*
 * Carries one classify-list row's data to the holders, and each holder reads only the fields for
 * its own row, such as tagGroup with gender, secondClassify, adItems or searchText.
 */
package com.evveza.adreader.ui.main.bookclassify.holder;

import com.evveza.adreader.ui.main.bookclassify.model.BookClassify;
import com.evveza.adreader.viewHolder.base.BaseRenderObj;

import java.util.List;

/**
 * refreshNeeded is a one-shot flag: BannerViewHolder2 clears it and then reattaches its adapter.
 */
public class ClassifyRenderObj extends BaseRenderObj {
    /**
     * 性别类型
     * 11、21、31 各对应一种标签图标
     */
    public int gender = 0;

    /** 标签组信息 */
    public BookClassify.TagType.TagGroup tagGroup;

    /** 二级分类信息 */
    public BookClassify.SecondClassify secondClassify;

    /** 标签标题 */
    public String tagTitle;

    /** 广告项列表 */
    public List<BookClassify.AdBlock.AdItem> adItems;

    /** 样式类型 */
    public int styleType;

    /** 是否需要刷新 */
    public boolean refreshNeeded = false;

    /** 选中的索引 */
    public int selectedIndex = -1;

    /** 标题文本 */
    public String searchText = "";
}
