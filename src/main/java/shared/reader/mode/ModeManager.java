package shared.reader.mode;

import android.content.Context;

import com.evveza.adreader.activity.EvveZaApplication;

/**
 * The app's function mode: 1 full, 2 basic (the user switched off the personalised functions).
 * The mode is kept across starts.
 */
public class ModeManager {

    public static final ModeManager instance = new ModeManager();

    public void switchMode(int mode) {
        EvveZaApplication.getContext().getSharedPreferences("app_mode", Context.MODE_PRIVATE)
                .edit().putInt("mode", mode).apply();
    }
}
