/*
 * ThemeModel subtype carrying title and description text colors as ARGB ints and a name tag, all
 * public.
 */
package com.evveza.ad.model;

import com.evveza.ad.base.ThemeModel;

public class RpbThemeModel extends ThemeModel {

    public int titleColor;

    public int descColor;

    public String tag;

    public RpbThemeModel(int titleColor, int descColor, String tag) {
        this.titleColor = titleColor;
        this.descColor = descColor;
        this.tag = tag;
    }
}
