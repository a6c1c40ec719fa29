/*
 * Adds impression and click tracking to an image view. After setTrackInfo stores an event code,
 * position, source name and extra parameters, reportShow logs a show event. Each click through the
 * ClickCallback overload logs a click event and passes the built trace string to the callback.
 * With no event code set, neither report logs anything.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.evveza.adreader.storage.BiLogManager;

import java.util.HashMap;
import java.util.Map;

public class YYImageView extends AppCompatImageView {
    private String eventCode = "";
    private int position = 0;
    private String sourceName = "";
    /**
     * Shared by the show and click reports. It accumulates entries from every setTrackInfo call
     * and is never emptied.
     */
    private HashMap<String, String> extraParams = new HashMap<>();

    public YYImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Code, position and source are replaced on each call, and the extra map is only added to. A
     * null map changes nothing there.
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
     * Tracking data is set before reportShow, which depends on the event code just stored.
     */
    public void setTrackInfoAndShow(String eventCode, int position, String sourceName, Map<String, String> extraParams) {
        setTrackInfo(eventCode, position, sourceName, extraParams);
        reportShow();
    }

    public String getClickData() {
        // Without an event code the click is neither logged nor traced, and the empty string is
        // returned.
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
        // The lambda takes only the view, so it binds to View.OnClickListener rather than to this
        // overload. That builds fresh click data and logs a click each time the view is tapped.
        setOnClickListener(v -> clickCallback.onClick(v, getClickData()));
    }
}
