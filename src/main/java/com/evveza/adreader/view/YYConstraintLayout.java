/*
 * Adds impression and click tracking to a ConstraintLayout. setTrackInfo stores an event code,
 * position, source name and extra parameters. reportShow logs a show event, getClickData logs a
 * click event and builds a trace string, and the ClickCallback overload hands that string to the
 * callback on each click. None of these log anything until an event code has been set.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evveza.adreader.storage.BiLogManager;

import java.util.HashMap;
import java.util.Map;

public class YYConstraintLayout extends ConstraintLayout {

    private String eventCode = "";
    private int position = 0;
    private String sourceName = "";
    /**
     * Accumulates across setTrackInfo calls and is never cleared, so a key disappears only when a
     * later map replaces its value.
     */
    private HashMap<String, String> extraParams = new HashMap<>();

    public YYConstraintLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overwrites the code, position and source name each time. A null map leaves the earlier extra
     * parameters in place.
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
     * Stores the data first because reportShow reads these fields and logs nothing without an
     * event code.
     */
    public void setTrackInfoAndShow(String eventCode, int position, String sourceName, Map<String, String> extraParams) {
        setTrackInfo(eventCode, position, sourceName, extraParams);
        reportShow();
    }

    public String getClickData() {
        // An empty event code skips logging and yields an empty trace string.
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
        // getClickData runs inside the listener, so every click logs a separate event. The
        // single-parameter lambda matches View.OnClickListener and does not call this method
        // again.
        setOnClickListener(v -> clickCallback.onClick(v, getClickData()));
    }
}
