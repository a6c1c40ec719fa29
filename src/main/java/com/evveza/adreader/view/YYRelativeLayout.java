/*
 * Adds impression and click tracking to a RelativeLayout and serves as the base of ToolBar. After
 * setTrackInfo has stored an event code and context, reportShow logs a show event. Each click
 * routed through the ClickCallback overload logs a click event and receives the resulting trace
 * string. An empty event code disables both reports.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.evveza.adreader.storage.BiLogManager;

import java.util.HashMap;
import java.util.Map;

public class YYRelativeLayout extends RelativeLayout {

    private String eventCode = "";
    private int position = 0;
    private String sourceName = "";
    /**
     * Never cleared, so parameters from an earlier setTrackInfo call stay attached to later events
     * unless they are overwritten.
     */
    private HashMap<String, String> extraParams = new HashMap<>();

    public YYRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call overwrites the scalar fields, while extra parameters accumulate. A null map leaves
     * the existing entries.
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
     * The fields are stored first, since reportShow reads them and does nothing with an empty
     * event code.
     */
    public void setTrackInfoAndShow(String eventCode, int position, String sourceName, Map<String, String> extraParams) {
        setTrackInfo(eventCode, position, sourceName, extraParams);
        reportShow();
    }

    public String getClickData() {
        // When no event code is set, no click is logged and an empty trace string is returned.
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
        // The one-argument lambda binds to View.OnClickListener, so there is no recursion here.
        // Click data is built and logged at the moment of each click.
        setOnClickListener(v -> clickCallback.onClick(v, getClickData()));
    }
}
