package com.evveza.adreader.bean.read;

import com.google.gson.a.c_2;

import java.util.List;

public class AdRewardConfig {
    /**
     * Stays null until set; an empty list and a missing one differ.
     */
    @c_2("adChapter")
    public List<AdChapterBean> adChapter;
}
