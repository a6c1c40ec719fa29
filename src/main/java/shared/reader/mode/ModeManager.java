package shared.reader.mode;

import com.evveza.adreader.reader.AccountState;

/**
 * The app's function mode under the name the basic-mode page uses: 1 full, 2 basic (the user
 * switched off the personalised functions). It is the mode AccountState keeps and the reader reads.
 */
public class ModeManager {

    public static final ModeManager instance = new ModeManager();

    public void switchMode(int mode) {
        AccountState.INSTANCE.switchMode(mode);
    }
}
