/*
 * Adds impression and click tracking to a text view. setTrackInfo stores an event code, position,
 * source name and extra parameters. reportShow logs a show event, and each click through the
 * ClickCallback overload logs a click event and hands over the trace string. With an empty event
 * code, no event is logged at all.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.evveza.adreader.storage.BiLogManager;

import java.util.HashMap;
import java.util.Map;

public class YYTextView extends AppCompatTextView {

    private String eventCode = "";
    private int position = 0;
    private String sourceName = "";
    /**
     * Filled by merging on every setTrackInfo call and never reset, so older keys stay until they
     * are replaced.
     */
    private HashMap<String, String> extraParams = new HashMap<>();

    public YYTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overwrites code, position and source name, but only adds to the extra parameters. A null map
     * leaves them unchanged.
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
     * Stores before reporting so the show event uses the new code. With the calls reversed it
     * would use the previous data or be skipped.
     */
    public void setTrackInfoAndShow(String eventCode, int position, String sourceName, Map<String, String> extraParams) {
        setTrackInfo(eventCode, position, sourceName, extraParams);
        reportShow();
    }

    public String getClickData() {
        // Returns an empty string and skips the click event when the event code is empty.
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
        // The single-parameter lambda binds to View.OnClickListener, not to this method.
        // getClickData is evaluated on each click, so each tap is logged once.
        setOnClickListener(v -> clickCallback.onClick(v, getClickData()));
    }
}
