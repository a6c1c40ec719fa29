/*
 * Builds the reader's banner from a loaded ad. The constructor binds the slot to site 5, and
 * requestViews inflates ad_read_banner, fills it from the AdSlot3 fields and puts it in the
 * container. The class keeps no state of its own, so each call stands alone and replaces the
 * banner shown before.
 */
package com.evveza.adreader.ad.chapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.ad.cache.AdSlot;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.bean.ad.AdContent;

/**
 * The reader's bottom banner, ad site 5: an answer shows in the banner container as its image (or
 * the network's own view) beside its title and description.
 */
public class ReadBannerAd extends AdSlot {

    public ReadBannerAd() {
        super(5);
    }

    /**
     * Clearing the container before adding keeps one banner at a time, and inflating with
     * attachToRoot false lets the view be added only after that clear. The container is made
     * visible even if it was hidden.
     */
    @Override
    public View[] requestViews(AdContent content, ViewGroup container, AdSlot3 ad) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.ad_read_banner, container, false);
        ((TextView) view.findViewById(R.id.ad_title)).setText(ad.sourceName);
        ((TextView) view.findViewById(R.id.ad_desc)).setText(ad.appId);
        ImageView poster = view.findViewById(R.id.img_poster);
        if (ad.adView != null) {
            poster.setVisibility(View.GONE);
            ((ViewGroup) view.findViewById(R.id.video_poster)).addView(ad.adView);
        } else {
            Glide.with(container.getContext()).load(ad.extraKey).into(poster);
        }
        container.removeAllViews();
        container.addView(view);
        container.setVisibility(View.VISIBLE);
        return new View[]{view};
    }
}
