/*
 * Fixed table from category ids 11, 21 and 31 to their label strings, built once with the
 * interface.
 */
package com.evveza.adreader.ui.main.rankList;

import java.util.HashMap;
import java.util.Map;

public interface RankCategories {
    Map<Integer, String> categoryNames = new HashMap<Integer, String>() {{
        put(11, "男频");
        put(21, "女频");
        put(31, "图书");
    }};
}
