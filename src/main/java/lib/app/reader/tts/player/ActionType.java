package lib.app.reader.tts.player;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The player service's action codes: 0 play, 1 pause, 2 resume, 3 seek, 4 next, 5 previous,
 * 6 speed, 7 stop, 8 close.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({0, 1, 2, 3, 4, 5, 6, 7, 8})
public @interface ActionType {
}
