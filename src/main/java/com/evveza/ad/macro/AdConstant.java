/*
 * Scene-mode int codes: 0 for none, then 1 through 4 for the other modes.
 */
package com.evveza.ad.macro;

public interface AdConstant {

    int SCENE_MODE_NONE = 0;

    int SCENE_MODE_CAROUSEL = 1;
    int SCENE_MODE_PRIORITY = 2;
    int SCENE_MODE_CONCURRENT = 3;
    int SCENE_MODE_CONCURRENT_MULTILEVEL = 4;

}
