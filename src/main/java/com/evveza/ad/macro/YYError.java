/*
 * Error pairs: MSG fields are Android string resource ids, CODE fields run 20001 to 20003.
 */
package com.evveza.ad.macro;

import com.evveza.ad.R;

public interface YYError {

    int SLOT_NULL_MSG = R.string.yyad_no_slot;
    int SLOT_NULL_CODE = 20001;

    int NO_INIT_MSG = R.string.yyad_no_init;
    int NO_INIT_CODE = 20002;

    int NO_SCENE_MSG = R.string.yyad_no_scene;
    int NO_SCENE_CODE = 20003;
}
