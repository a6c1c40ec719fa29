package com.evveza.adreader.bean.ad;

import java.util.List;

/** The reader's screen-ad plan (/api/ad/conf/getAdResult). */
public class NewScreenAdConfig {
    public int tacticsId;
    public List<NewScreenAdContentList> contentListConfig;
}
