/*
 * Adds impression and click tracking to a LinearLayout. The data set by setTrackInfo drives both
 * the show event logged by reportShow and the click event logged by getClickData, which also
 * returns a trace string. The ClickCallback overload delivers that string on every click. Nothing
 * is logged while the event code is empty.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evveza.adreader.storage.BiLogManager;

import java.util.HashMap;
import java.util.Map;

public class YYLinearLayout extends LinearLayout {

    private String eventCode = "";
    private int position = 0;
    private String sourceName = "";
    /**
     * Entries pile up across setTrackInfo calls because the map is only ever added to.
     */
    private HashMap<String, String> extraParams = new HashMap<>();

    public YYLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the event code, position and source name. Extra parameters are merged, and null
     * leaves them as they were.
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
     * Reporting after storing ensures the show event carries the new code and parameters.
     */
    public void setTrackInfoAndShow(String eventCode, int position, String sourceName, Map<String, String> extraParams) {
        setTrackInfo(eventCode, position, sourceName, extraParams);
        reportShow();
    }

    public String getClickData() {
        // Returns an empty trace and logs no click when no event code is set.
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
        // Each tap calls getClickData afresh, so each one logs its own click event. The
        // single-argument lambda targets View.OnClickListener, so this method is not re-entered.
        setOnClickListener(v -> clickCallback.onClick(v, getClickData()));
    }
}
