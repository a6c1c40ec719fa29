/*
 * Shows a centred toast built from a custom inflated layout. The toast switches to a night
 * background drawable when the stored reading setting has night mode on.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bean.app.ReadSettingInfo;

public class ToastHelper {

    public static void show(Context context, String content, int duration) {
        // A null context shows nothing, and the inflater is never reached.
        if (context == null) return;
        View v = LayoutInflater.from(context).inflate(R.layout.module_view_toast, null);
        ReadSettingInfo rsi = AppPrefs.getReadSetting();

        // When no reading setting is saved, the layout keeps its own day background.
        if (rsi != null) {
            boolean isNight = rsi.isNight();
            if (isNight) {
                ViewGroup root = v.findViewById(R.id.module_view_toast_root);
                root.setBackgroundResource(R.drawable.dlg_bg_shadow_night_10);
            }
        }
        TextView tv = v.findViewById(R.id.module_view_toast_message);
        tv.setText(content);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // The value is passed straight to Toast.setDuration, so callers pass Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(duration);
        toast.setView(v);
        toast.show();
    }
}
