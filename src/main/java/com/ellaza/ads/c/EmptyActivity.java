/*
 * An Activity built directly around an existing Context rather than launched by the system. It
 * answers layout inflater, window manager and system service requests from that context, and it
 * refuses getWindow.
 */
package com.ellaza.ads.c;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public class EmptyActivity extends Activity {
    WindowManager windowManager = null;
    LayoutInflater layoutInflater = null;

    Context context;

    public EmptyActivity(Context context) {
        this.context = context;
        // Attaching the given context as the base makes inherited Context methods delegate to it.
        // This is needed because an instance created with new gets no framework attach call.
        attachBaseContext(context);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    @Override
    public Object getSystemService(@NonNull String name) {
        return context.getSystemService(name);
    }

    @Override
    public Window getWindow() {
        // There is no window, so callers get an UnsupportedOperationException instead.
        throw new UnsupportedOperationException("not support getWindow");
    }

    @Override
    public WindowManager getWindowManager() {
        return windowManager;
    }
}
