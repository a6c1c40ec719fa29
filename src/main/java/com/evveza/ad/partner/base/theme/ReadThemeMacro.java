/*
 * Holds three static lookup tables keyed by reading theme ids 1 to 8: one ColorPair and two
 * ThemeDetail colour sets per theme. Interface fields are implicitly public static final, so the
 * maps are shared across the process, although their contents can still be changed. In every
 * table, theme 7 repeats theme 2's values and theme 8 repeats theme 4's. get returns null for any
 * id outside 1 to 8.
 */
package com.evveza.ad.partner.base.theme;

import lib.core.ads.partner.base.theme.detail.ThemeDetail;
import lib.core.ads.partner.base.theme.pair.ColorPair;

import java.util.HashMap;

// Colors per reading theme id.
public interface ReadThemeMacro {
    /**
     * For every id except 6, the pair equals the second and third ThemeDetail arguments of the
     * same id in themeDetails; for id 6 those two values are swapped.
     */
    HashMap<Integer, ColorPair> themeColorPairs = new HashMap<Integer, ColorPair>() {{
        put(1, new ColorPair(-14275553, -11643068));
        put(2, new ColorPair(-12177908, -9346747));
        put(3, new ColorPair(-14540254, -10066330));
        put(4, new ColorPair(-11724253, -6332585));
        put(5, new ColorPair(-4937825, -6779512));
        put(6, new ColorPair(-11776948, -12303292));
        put(7, new ColorPair(-12177908, -9346747));
        put(8, new ColorPair(-11724253, -6332585));

    }};
    HashMap<Integer, ThemeDetail> themeDetails = new HashMap<Integer, ThemeDetail>() {{
        put(1, new ThemeDetail(-2036269, -14275553, -11643068, -1, -8354182));
        put(2, new ThemeDetail(-68129, -12177908, -9346747, -1, -4610427));
        put(3, new ThemeDetail(-1, -14540254, -10066330, -1, -6316129));
        put(4, new ThemeDetail(-4115, -11724253, -6332585, -1, -4221810));
        put(5, new ThemeDetail(-12765387, -4937825, -6779512, -1, -9936805));
        put(6, new ThemeDetail(-14540254, -12303292, -11776948, -1907998, -12961222));
        put(7, new ThemeDetail(-68129, -12177908, -9346747, -1, -4610427));
        put(8, new ThemeDetail(-4115, -11724253, -6332585, -1, -4221810));

    }};
    /**
     * The second argument matches themeDetails for every id except 6, and in each entry the third
     * and fifth arguments are the same value.
     */
    HashMap<Integer, ThemeDetail> themeDetailsAlpha = new HashMap<Integer, ThemeDetail>() {{
        put(1, new ThemeDetail(438444578, -14275553, -1507447777, -2628661, -1507447777));
        put(2, new ThemeDetail(440806924, -12177908, -1505350132, -661819, -1505350132));
        put(3, new ThemeDetail(438444578, -14540254, -1507712478, -592138, -1507712478));
        put(4, new ThemeDetail(441260579, -11724253, -1504896477, -138015, -1504896477));
        put(5, new ThemeDetail(448047007, -4937825, -1498110049, -13291732, -1498110049));
        put(6, new ThemeDetail(443576432, -9408400, -1502580624, -15329770, -1502580624));
        put(7, new ThemeDetail(440806924, -12177908, -1505350132, -661819, -1505350132));
        put(8, new ThemeDetail(441260579, -11724253, -1504896477, -138015, -1504896477));
    }};
}
