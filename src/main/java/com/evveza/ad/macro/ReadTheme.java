/*
 * Preset reading-page themes, each an RpbThemeModel holding opaque ARGB title and description
 * colors (alpha 0xff) and a tag equal to its constant name; the ad controllers cast
 * AdData.readTheme to this model.
 */
package com.evveza.ad.macro;

import com.evveza.ad.model.RpbThemeModel;

public interface ReadTheme {

    RpbThemeModel RPB_KRAFT = new RpbThemeModel(0xff462e0c, 0xff716145, "RPB_KRAFT");
    RpbThemeModel RPB_GRAY = new RpbThemeModel(0xff222222, 0xff666666, "RPB_GRAY");
    RpbThemeModel RPB_GREEN = new RpbThemeModel(0xff262c1f, 0xff4e5744, "RPB_GREEN");
    RpbThemeModel RPB_PINK = new RpbThemeModel(0xff4d1a23, 0xff9f5f57, "RPB_PINK");
    RpbThemeModel RPB_BROWN = new RpbThemeModel(0xffb4a79f, 0xff988d88, "RPB_BROWN");
    RpbThemeModel RPB_NIGHT = new RpbThemeModel(0xffaeaeae, 0xffffffff, "RPB_NIGHT");

}
