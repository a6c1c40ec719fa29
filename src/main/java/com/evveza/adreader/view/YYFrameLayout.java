/*
 * Gives a FrameLayout the same tracking as the other tracked views. Stored track data feeds both a
 * show event from reportShow and, on each click, a click event plus a trace string that goes to
 * the ClickCallback. Until setTrackInfo has provided a non-empty event code, every report is
 * skipped.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.evveza.adreader.storage.BiLogManager;

import java.util.HashMap;
import java.util.Map;

public class YYFrameLayout extends FrameLayout {

    private String eventCode = "";
    private int position = 0;
    private String sourceName = "";
    /**
     * Later setTrackInfo calls add to this map rather than replacing it, so stale keys can persist
     * between uses of the same view.
     */
    private HashMap<String, String> extraParams = new HashMap<>();

    public YYFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the scalar fields, while extra parameters are merged in. Passing null keeps
     * whatever the map already holds.
     */
    public void setTrackInfo(String eventCode, int position, String sourceName, Map<String, String> extraParams) {
        this.eventCode = eventCode;
        this.sourceName = sourceName;
        this.position = position;
        if (extraParams != null) {
            this.extraParams.putAll(extraParams);
        }
    }

    /**
     * The order matters: reportShow reads the fields just stored, so reversing the calls would log
     * the old data or nothing.
     */
    public void setTrackInfoAndShow(String eventCode, int position, String sourceName, Map<String, String> extraParams) {
        setTrackInfo(eventCode, position, sourceName, extraParams);
        reportShow();
    }

    public String getClickData() {
        // Empty event code: returns an empty string without logging anything.
        if (TextUtils.isEmpty(eventCode)) {
            return "";
        }
        BiLogManager.getInstance().saveEvent(eventCode, "click", BiLogManager.getInstance().generateDataFromMap(position, sourceName, extraParams));
        return BiLogManager.getInstance().buildTraceWithParams(sourceName, eventCode, "" + position, extraParams);
    }

    public void reportShow() {
        if (TextUtils.isEmpty(eventCode)) {
            return;
        }
        BiLogManager.getInstance().saveEvent(eventCode, "show", BiLogManager.getInstance().generateDataFromMap(position, sourceName, extraParams));
    }

    public void setOnClickListener(ClickCallback clickCallback) {
        // This wraps the callback in a one-argument lambda, which binds to View.OnClickListener,
        // so the view's normal click handling calls getClickData on each tap.
        setOnClickListener(v -> clickCallback.onClick(v, getClickData()));
    }
}
