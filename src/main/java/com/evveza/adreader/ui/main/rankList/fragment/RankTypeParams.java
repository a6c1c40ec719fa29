/*
 * A string map prefilled with the category's type under "type", keeping the category itself for
 * callers to read.
 */
package com.evveza.adreader.ui.main.rankList.fragment;

import com.evveza.adreader.ui.main.rankList.model.RankData;

import java.util.HashMap;

class RankTypeParams extends HashMap<String, String> {
    final RankData.TopNavItem category;

    RankTypeParams(TopTabFragment topTabFragment, RankData.TopNavItem category) {
        super();
        this.category = category;
        put("type", "" + this.category.type);
    }
}
