/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import standin.Placeholder;

/** A template feed ad: its view is the placeholder, which reports its show and clicks. */
public class KsFeedAd {
    private final String posId;
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();
    }

    KsFeedAd(String posId) {
        this.posId = posId;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getFeedView(Context context) {
        View view = Placeholder.view(context, posId);
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked();
        });
        Placeholder.whenShown(view, () -> {
            if (listener != null) listener.onAdShow();
        });
        return view;
    }
}
