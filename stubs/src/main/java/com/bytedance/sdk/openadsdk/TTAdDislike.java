/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no network; hands back a placeholder ad titled "Ad <code id>". */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;

/** The "not interested" dialog: one choice, reported through the callback. */
public class TTAdDislike {
    public static final String NOT_INTERESTED = "Not interested";
    private final Activity activity;
    private DislikeInteractionCallback callback;

    public interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }

    TTAdDislike(Activity activity) {
        this.activity = activity;
    }

    public void setDislikeInteractionCallback(DislikeInteractionCallback callback) {
        this.callback = callback;
    }

    public void showDislikeDialog() {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{NOT_INTERESTED}, (dialog, which) -> {
                    if (callback != null) callback.onSelected(which, NOT_INTERESTED);
                })
                .setOnCancelListener(dialog -> {
                    if (callback != null) callback.onCancel();
                })
                .show();
    }
}
