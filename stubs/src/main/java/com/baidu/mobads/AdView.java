/* Stand-in for the older Baidu mobads ad SDK (com.baidu.mobads): no network; shows a placeholder ad titled "Ad <place id>". */
package com.baidu.mobads;

import android.content.Context;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

import standin.Placeholder;

/**
 * A banner view: once its listener is set it fills itself with the placeholder and reports ready and
 * switched (an ad is up), then its show when on screen and each click.
 */
public class AdView extends FrameLayout {
    private static String appSid;
    private final String placeId;
    private AdViewListener listener;

    public AdView(Context context, String placeId) {
        super(context);
        this.placeId = placeId;
    }

    public static void setAppSid(Context context, String appSid) {
        AdView.appSid = appSid;
    }

    public static String getAppSid() {
        return appSid;
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
        Placeholder.post(() -> {
            if (this.listener != listener) return;
            if (!com.baidu.mobads.sdk.api.AdFill.fillAds) {
                listener.onAdFailed("no ad");
                return;
            }
            removeAllViews();
            addView(Placeholder.view(getContext(), placeId));
            getChildAt(0).setOnClickListener(v -> listener.onAdClick(info()));
            listener.onAdReady(this);
            listener.onAdSwitch();
            Placeholder.whenShown(this, () -> listener.onAdShow(info()));
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }

    private JSONObject info() {
        try {
            return new JSONObject().put("placeId", placeId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
