package com.evveza.adreader.bean.ad;

/** One step of the reader's screen-ad plan: the site configuration to use and how often. */
public class NewScreenAdContentList {
    public int siteCfgId;
    public int times;
    public int dayTimes;
    public int mPageNumForDisplay;
    public AdContentList adContentList;
}
