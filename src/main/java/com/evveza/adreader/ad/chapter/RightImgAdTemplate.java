/*
 * Builds the right-image ad card for a chapter slot and limits how often a new ad is requested.
 * load() stores the container and listener, then either asks AdManager2 for an info-flow ad or
 * reports onLoadFail. requestViews() later receives the ad content, records its dislikeTime and
 * routes to bindImageView or bindNativeView. Each of those inflates a layout, fills it, hands it
 * to the listener through onAdReady and returns the views that react to clicks. Every bound
 * AdViewHandler is kept so register() can resume them all, and markLoadTime() stamps the time the
 * next load() compares against.
 */
package com.evveza.adreader.ad.chapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qq.e.ads.nativ.MediaView;
import com.evveza.adreader.R;
import com.evveza.adreader.ad.cache.AdCallback;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.cache.AdSlot;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class RightImgAdTemplate extends AdSlot {

    /**
     * Callback for load(). onAdReady is called from either bind method once the card view is
     * filled. onLoadFail is called synchronously inside load() when the time window blocks a
     * request.
     */
    public interface RightImgLoadListener extends AdCallback {
        void onAdReady(AdContent adContent, ViewGroup container,
                                View view, AdViewHandler adViewHandler);

        void onLoadFail();
    }

    /**
     * Container from the most recent load(), reused by onShowError for its fallback request.
     */
    private ViewGroup container;
    private RightImgLoadListener listener;
    /**
     * Each handler bound by either bind method is appended here and never removed, so register()
     * resumes all of them.
     */
    private List<AdViewHandler> adViews;
    /**
     * Seconds timestamp set by markLoadTime(). It starts at 0 with dislikeTime also 0, so the
     * first load() is let through.
     */
    private long lastLoadTime;
    /**
     * Minimum seconds between marked loads, copied from the last ad content seen by
     * requestViews().
     */
    private int dislikeTime;
    public RightImgAdTemplate() {
        super(39);
        adViews = new ArrayList<>();
        lastLoadTime = 0;
        dislikeTime = 0;
    }

    /**
     * Picks the layout by provider: "guangdiantong" gets its own layout and every other value gets
     * the mixed one. cp must be non-null because equals is called on it. Inflating with
     * attachToRoot false leaves adding the view to the caller.
     */
    private View createView(String cp, ViewGroup parent) {
        if (cp.equals("guangdiantong")) {
            return LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.module_book_store_ad_right_img_gdt, parent, false);
        } else {
            return LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.module_book_store_ad_right_img_mix, parent, false);
        }

    }

    @Override
    public void onShowError(AdContent adContent) {
        // Falls back to a fresh info-flow request into the container stored by load().
        AdManager2.getInstance().showInfoFlowAd(adContent, container);
    }

    @Override
    public View[] requestViews(AdContent adContent, ViewGroup container, AdSlot3 adSlot3) {
        // Saved here and read by the next load() throttle check.
        dislikeTime = adContent.dislikeTime;
        // extraKey takes precedence, so when it is non-empty the image path is used even if adView
        // is also set.
        if (!TextUtils.isEmpty(adSlot3.extraKey)) {
            return bindImageView(adContent, container, adSlot3.sourceName, adSlot3.appId,
                    adSlot3.slotId, adSlot3.adType, adSlot3.extraKey, adSlot3.callback);
        }

        if (adSlot3.adView != null) {
            return bindNativeView(adContent, container, adSlot3.sourceName, adSlot3.appId,
                    adSlot3.slotId, adSlot3.adType, adSlot3.adView, adSlot3.callback);
        }

        // With neither an extraKey nor an adView there is nothing to bind, so no views are
        // returned.
        return null;
    }

    @Override
    public ViewSize measureSize(AdContent adContent, ViewGroup container) {
        // Fixed size, whatever the content or container.
        return new ViewSize(1080, 670);
    }

    @Override
    public void register() {
        // Handlers are resumed after the base registration, once for each handler kept in adViews.
        super.register();
        for (AdViewHandler adViewHandler : adViews) {
            adViewHandler.resume();
        }
    }

    /**
     * Precondition: load() must have set the listener before this runs, or onAdReady throws. The
     * supplied view (named imgUrl) is hosted in the video poster.
     */
    public View[]  bindNativeView(AdContent adContent, ViewGroup container, String title, String des, String btnTitle,
                                              String icon, View imgUrl, AdViewHandler adViewHandler) {
        View view = createView(adContent.getCp(), container);
        // Kept so that a later register() resumes this handler.
        adViews.add(adViewHandler);
        ImageView moduleBookStoreAdBgxq = view.findViewById(R.id.module_book_store_ad_bgxq);
        // The dislike button shows only when showDislike is exactly 1; any other value hides it.
        if (adContent.showDislike == 1) {
            moduleBookStoreAdBgxq.setVisibility(View.VISIBLE);
        } else {
            moduleBookStoreAdBgxq.setVisibility(View.GONE);
        }
        TextView tile = view.findViewById(R.id.book_store_ad_right_img_title);
        TextView content = view.findViewById(R.id.book_store_ad_right_img_des);
        ImageView cover = view.findViewById(R.id.book_store_ad_right_img_cover);
        // Native ads draw their creative in the video poster, so the cover image and media view
        // stay hidden.
        cover.setVisibility(View.GONE);

        ImageView entry_icon = view.findViewById(R.id.book_store_ad_right_img_icon);
        MediaView bdtMediaView = view.findViewById(R.id.book_store_ad_right_img_bdt_mediaview);
        bdtMediaView.setVisibility(View.GONE);

        ViewGroup video_poster = view.findViewById(R.id.book_store_ad_right_img_video_poster);
        // Only toutiao and baidu get an entry icon here; for other providers the icon keeps
        // whatever the layout declares.
        if ("toutiao".equals(adContent.getCp())) {
            entry_icon.setImageResource(R.drawable.style_1_tt);
        } else if ("baidu".equals(adContent.getCp())) {
            entry_icon.setImageResource(R.drawable.style_1_bd);
        }
        tile.setText(title);
        content.setText(des);

        video_poster.setVisibility(View.VISIBLE);
        // Clearing first leaves exactly one child in the poster, even if the layout already holds
        // one.
        video_poster.removeAllViews();
        video_poster.addView(imgUrl);
        // The listener receives the view before the click targets are returned; here only the root
        // view is returned.
        listener.onAdReady(adContent, container, view, adViewHandler);
        return new View[]{view};
    }

    /**
     * Returns the views that should react to clicks. Precondition: load() must have set the
     * listener.
     */
    public View[] bindImageView(AdContent adContent, ViewGroup container, String title, String des, String btnTitle,
                                 String icon, String imgUrl, AdViewHandler adViewHandler) {
        View view = createView(adContent.getCp(), container);
        adViews.add(adViewHandler);
        ImageView moduleBookStoreAdBgxq = view.findViewById(R.id.module_book_store_ad_bgxq);
        if (adContent.showDislike == 1) {
            moduleBookStoreAdBgxq.setVisibility(View.VISIBLE);
        } else {
            moduleBookStoreAdBgxq.setVisibility(View.GONE);
        }
        TextView tile = view.findViewById(R.id.book_store_ad_right_img_title);
        TextView content = view.findViewById(R.id.book_store_ad_right_img_des);
        ImageView cover = view.findViewById(R.id.book_store_ad_right_img_cover);
        cover.setVisibility(View.GONE);

        ImageView entry_icon = view.findViewById(R.id.book_store_ad_right_img_icon);
        ImageView gdt_logo = view.findViewById(R.id.book_store_ad_right_cp_gdt_logo);
        // Both provider marks start hidden, and the chain below turns on at most one of them.
        entry_icon.setVisibility(View.GONE);
        gdt_logo.setVisibility(View.GONE);

        MediaView bdtMediaView = view.findViewById(R.id.book_store_ad_right_img_bdt_mediaview);
        bdtMediaView.setVisibility(View.GONE);
        ViewGroup video_poster = view.findViewById(R.id.book_store_ad_right_img_video_poster);
        video_poster.setVisibility(View.GONE);
        if ("toutiao".equals(adContent.getCp())) {
            entry_icon.setVisibility(View.VISIBLE);
            entry_icon.setImageResource(R.drawable.style_1_tt);
        } else if ("baidu".equals(adContent.getCp())) {
            entry_icon.setVisibility(View.VISIBLE);
            entry_icon.setImageResource(R.drawable.style_1_bd);
        } else if ("guangdiantong".equals(adContent.getCp())) {
            gdt_logo.setVisibility(View.VISIBLE);
        }
        tile.setText(title);
        content.setText(des);
        View[] clickViews;
        // A "gdt_video#" url is played in the media view instead of the cover image
        if (imgUrl != null && imgUrl.startsWith("gdt_video#")) {
            bdtMediaView.setVisibility(View.VISIBLE);
            clickViews = new View[] {
                    view.findViewById(R.id.book_store_ad_right_gdt_group), bdtMediaView, view, content, tile,
                    view.findViewById(R.id.book_store_ad_right_bottom),
                    gdt_logo};
        } else {
            cover.setVisibility(View.VISIBLE);
            // Glide loads the cover asynchronously using the container's context.
            Glide.with(container.getContext())
                    .load(imgUrl).into(cover);
            // For guangdiantong the group, texts, bottom area and logo are all clickable. Other
            // providers register only the root and the cover, so a baidu image ad returns two
            // views.
            if ("guangdiantong".equals(adContent.getCp())) {
                clickViews = new View[] {
                        view.findViewById(R.id.book_store_ad_right_gdt_group), view, cover, content, tile,
                        view.findViewById(R.id.book_store_ad_right_bottom),
                        gdt_logo};
            } else {
                clickViews = new View[] {
                        view, cover};
            }
        }
        listener.onAdReady(adContent, container, view, adViewHandler);
        return clickViews;
    }

    public void load(ViewGroup container, RightImgLoadListener listener) {
        this.container = container;
        this.listener = listener;
        // Only request a new ad once dislikeTime has passed since the last marked load
        if (AppHelper.currentTimeSeconds() - lastLoadTime >= dislikeTime) {
            // Example of the window check: with lastLoadTime 1000 and dislikeTime 30, a load at
            // 1020 is blocked (20 < 30) and a load at 1030 sends the request.
            AdManager2.getInstance().showInfoFlowAd(null, container);
        } else {
            // A blocked load is reported synchronously through the listener that was just set.
            this.listener.onLoadFail();
        }
    }

    /**
     * load() itself never updates lastLoadTime, so the window only restarts when the caller
     * invokes this.
     */
    public void markLoadTime() {
        lastLoadTime =  AppHelper.currentTimeSeconds();
    }
}
