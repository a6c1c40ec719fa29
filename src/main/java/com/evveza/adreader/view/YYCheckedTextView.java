/*
 * Adds click tracking to a checked text view. Once setTrackInfo has supplied an event code, each
 * click through the ClickCallback overload logs a click event and passes a trace string to the
 * callback.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.evveza.adreader.storage.BiLogManager;

import java.util.HashMap;
import java.util.Map;

public class YYCheckedTextView extends AppCompatCheckedTextView {

    private String eventCode = "";
    private int position = 0;
    private String sourceName = "";
    /**
     * Merged into and never cleared, so keys from earlier setTrackInfo calls remain unless a later
     * call overwrites them.
     */
    private HashMap<String, String> extraParams = new HashMap<>();

    public YYCheckedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTrackInfo(String eventCode, int position, String sourceName, Map<String, String> extraParams) {
        this.eventCode = eventCode;
        this.sourceName = sourceName;
        this.position = position;
        if (extraParams != null) {
            this.extraParams.putAll(extraParams);
        }
    }
    public String getClickData() {
        // Without an event code nothing is logged and the trace string is empty.
        if (TextUtils.isEmpty(eventCode)) {
            return "";
        }
        BiLogManager.getInstance().saveEvent(eventCode, "click", BiLogManager.getInstance().generateDataFromMap(position, sourceName, extraParams));
        return BiLogManager.getInstance().buildTraceWithParams(sourceName, eventCode, "" + position, extraParams);
    }

    public void setOnClickListener(ClickCallback clickCallback) {
        // The one-argument lambda resolves to the platform View.OnClickListener overload, so this
        // call does not recurse. getClickData runs again on every click.
        setOnClickListener(v -> clickCallback.onClick(v, getClickData()));
    }
}
