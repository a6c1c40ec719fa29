/*
 * Shared helper of the stand-ins in stubs/ (not an SDK itself): finds the application and the activity on
 * screen through the app's ActivityThread, for SDK calls that carry no context, as an SDK that tracks the
 * app's activities would.
 */
package standin;

import android.app.Activity;
import android.app.Application;

import java.lang.reflect.Field;
import java.util.Map;

public final class Activities {
    private Activities() {
    }

    public static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The resumed activity, else any live one, else null. */
    public static Activity current() {
        try {
            Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
            Field recordsField = thread.getClass().getDeclaredField("mActivities");
            recordsField.setAccessible(true);
            Activity live = null;
            for (Object record : ((Map<?, ?>) recordsField.get(thread)).values()) {
                Field activityField = record.getClass().getDeclaredField("activity");
                Field pausedField = record.getClass().getDeclaredField("paused");
                activityField.setAccessible(true);
                pausedField.setAccessible(true);
                Activity activity = (Activity) activityField.get(record);
                if (activity == null || activity.isFinishing()) continue;
                if (!pausedField.getBoolean(record)) return activity;
                live = activity;
            }
            return live;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
