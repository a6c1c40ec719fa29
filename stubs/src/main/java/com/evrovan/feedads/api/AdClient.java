/* Stand-in for the Sogou feed-ads SDK API (com.evrovan.feedads.api, the part the project does not hold): no network; hands back a placeholder ad titled "Ad <mid>". */
package com.evrovan.feedads.api;

import android.content.Context;

import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.api.opensdk.SGAdNative;
import com.evrovan.feedads.api.opensdk.SGSelfRenderingData;

import java.util.ArrayList;
import java.util.List;

import standin.Placeholder;

/** A client for one ad slot (mid) with the templates the app can show; with() fetches placeholder ads for it. */
public class AdClient {
    private static final int[] VIDEO_TEMPLATES = {105, 205, 120, 220};
    final Context context;
    final String mid;
    final List<Integer> templates;

    private AdClient(Builder builder) {
        context = builder.context;
        mid = builder.mid;
        templates = builder.templates;
    }

    public static Builder newClient(Context context) {
        return new Builder(context);
    }

    /** The first template that needs no video, else the first one. */
    int templateId() {
        for (int template : templates) {
            boolean video = false;
            for (int v : VIDEO_TEMPLATES) video |= template == v;
            if (!video) return template;
        }
        return templates.isEmpty() ? 0 : templates.get(0);
    }

    public SGAdNative with() {
        return new SGAdNative() {
            @Override
            public void fetchSGSelfRenderingAd(SGSelfRenderingADListener listener, int count) {
                Placeholder.post(() -> {
                    List<SGSelfRenderingData> ads = new ArrayList<>();
                    for (int i = 0; i < Math.max(1, count); i++) ads.add(new StandInRenderingData(AdClient.this));
                    listener.onSGSelfRenderingLoad(ads);
                });
            }

            @Override
            public void fetchSGSplashAd(SGSplashAdListener listener, int timeoutMs) {
                Placeholder.post(() -> {
                    listener.onSGSplashLoad(new StandInSplashAd(context, mid));
                });
            }
        };
    }

    public static class Builder {
        private final Context context;
        private final List<Integer> templates = new ArrayList<>();
        private String mid;

        Builder(Context context) {
            this.context = context;
        }

        /** The publisher id; the stand-in serves any publisher. */
        public Builder pid(String pid) {
            return this;
        }

        public Builder mid(String mid) {
            this.mid = mid;
            return this;
        }

        public Builder addAdTemplate(int templateId) {
            templates.add(templateId);
            return this;
        }

        public AdClient create() {
            return new AdClient(this);
        }
    }
}
