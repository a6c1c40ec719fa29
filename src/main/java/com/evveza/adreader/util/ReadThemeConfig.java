/*
 * Constant lookup tables for the reader's themes. All five maps share the same five keys, one per
 * theme background, so looking up a theme value in each map gives its matching colour or drawable.
 * A key outside those five yields null from get.
 */
package com.evveza.adreader.util;

import com.evveza.adreader.R;

import java.util.HashMap;

public interface ReadThemeConfig {
    /**
     * Each map is an anonymous HashMap subclass filled in its instance initializer. As interface
     * fields they are implicitly public static final.
     */
    HashMap<Integer, Integer> themeBackgroundColors = new HashMap<Integer, Integer>() {{
        put(0xffceead3, 0xffbbdec1);
        put(0xffd3c2a4, 0x0a000000);
        put(0xfff5f5f5, 0xffeeeeee);
        put(0xfff4e1e7, 0xfff2cbd7);
        put(0xff393431, 0xff494441);
    }};

    /**
     * The values here and in openBookBackgrounds are drawable resource ids; the other three maps
     * hold colour ints.
     */
    HashMap<Integer, Integer> chapterEndBackgrounds = new HashMap<Integer, Integer>() {{
        put(0xffceead3, R.drawable.background_chapter_end_ceead3);
        put(0xffd3c2a4, R.drawable.background_chapter_end_d3c2a4);
        put(0xfff5f5f5, R.drawable.background_chapter_end_f5f5f5);
        put(0xfff4e1e7, R.drawable.background_chapter_end_f4e1e7);
        put(0xff393431, R.drawable.background_chapter_end_393431);
    }};

    HashMap<Integer, Integer> themeTextColors = new HashMap<Integer, Integer>() {{
        put(0xffceead3, 0xffa9cbb3);
        put(0xffd3c2a4, 0xffcaaf79);
        put(0xfff5f5f5, 0xffc8c8c8);
        put(0xfff4e1e7, 0xffc1a0a8);
        put(0xff393431, 0xff999491);
    }};

    HashMap<Integer, Integer> openBookBackgrounds = new HashMap<Integer, Integer>() {{
        put(0xffceead3, R.drawable.open_book_read_ceead3);
        put(0xffd3c2a4, R.drawable.open_book_read_d3c2a4);
        put(0xfff5f5f5, R.drawable.open_book_read_f5f5f5);
        put(0xfff4e1e7, R.drawable.open_book_read_f4e1e7);
        put(0xff393431, R.drawable.open_book_read_393431);
    }};

    HashMap<Integer, Integer> themeOverlayColors = new HashMap<Integer, Integer>() {{
        put(0xffceead3, 0x99344d36);
        put(0xffd3c2a4, 0x99544a41);
        put(0xfff5f5f5, 0x99333333);
        put(0xfff4e1e7, 0x998e2d4a);
        put(0xff393431, 0x99999491);
    }};
}
