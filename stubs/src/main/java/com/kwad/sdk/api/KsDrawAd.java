/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import standin.Placeholder;

/** A full-height draw ad: its view is the placeholder (an image, so no playback events), reporting show and clicks. */
public class KsDrawAd {
    private final String posId;
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onVideoPlayStart();

        void onVideoPlayPause();

        void onVideoPlayResume();

        void onVideoPlayEnd();

        void onVideoPlayError();
    }

    KsDrawAd(String posId) {
        this.posId = posId;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getDrawView(Context context) {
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
