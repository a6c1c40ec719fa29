/*
 * Builds a cover-shaped ad tile for the bookshelf grid. attachContainer stores the container and
 * asks AdManager2 for a sidebar ad. requestViews then uses the ad's own view for type 2 content,
 * or otherwise inflates a cover through bindImageCover or bindVideoCover. It keeps the first view
 * and the ad callback and reports them to the binder set by setBinder. measureSize derives the
 * tile size from the container width, and notifyClick passes the kept view back to the kept
 * callback.
 */
package com.evveza.adreader.ad.chapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.ad.cache.AdCallback;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.cache.AdSlot;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.util.ScreenUtils;

public class BookshelfCoverAd extends AdSlot {

    /**
     * Set through setBinder; requestViews calls it whenever views were produced, so setBinder must
     * come first.
     */
    private BookshelfCoverBinder binder;
    private ViewGroup container;

    /**
     * First view of the last non-empty requestViews result, paired with interaction for
     * notifyClick.
     */
    private View adView;
    private AdViewHandler interaction;

    public BookshelfCoverAd() {
        super(11);
    }

    @Override
    public void onShowError(AdContent content) {
        AdManager2.getInstance().showSidebarAd(content, container);
    }

    @Override
    public void onRendered(AdContent content, ViewGroup container, View contentView) {

    }

    @Override
    public View[] requestViews(AdContent content, ViewGroup container, AdSlot3 ad) {
        View[] views;
        // Type 2 content with a ready view is shown as is, without a cover layout. Otherwise a
        // non-empty extraKey selects the image cover (sourceName as title, extraKey as image URL),
        // even if adView is set.
        if (content.getType() == 2 && ad.adView != null) {
            views = new View[] {ad.adView};
        } else if (!TextUtils.isEmpty(ad.extraKey)) {
            views = bindImageCover(content, container, ad.sourceName, ad.extraKey);
        } else if (ad.adView != null) {
            views = bindVideoCover(content, container, ad.sourceName, ad.adView);
        } else {
            views = null;
        }
        // A null or empty result leaves adView and interaction from the previous bind unchanged
        // and skips onAdBound.
        if (views != null && views.length > 0) {
            this.adView = views[0];
            this.interaction = ad.callback;
            binder.onAdBound(content, container, adView, interaction);
            return views;
        } else {
            return null;
        }
    }

    @Override
    public ViewSize measureSize(AdContent content, ViewGroup container) {
        int adWidth;
        // The width is 0 until the container is laid out, so the screen width minus 16 is used
        // instead.
        int bookItemWidth = container.getWidth();
        int screenWidth = ScreenUtils.getScreenWidth(EvveZaApplication.getContext());
        if (bookItemWidth <= 0) {
            adWidth = screenWidth - 16;
        } else {
            adWidth = bookItemWidth;
        }

        // adWidth / 8 is integer division before the float steps. Example: 1080 gives 135, then
        // 45, then 270, so itemSpace is 810 and each of three items gets 270 px, which SizeUtils
        // turns into 90 dp at density 3.
        float itemSpace = adWidth - adWidth / 8 / 3f * 6f;
        int itemWidth = SizeUtils.px2dp((itemSpace / 3.0f));
        // A non-positive result falls back to 108.
        if (itemWidth <= 0) {
            itemWidth = 108;
        }
        // Height is width times 4.95/3, truncated, minus 10, in the same dp units as the width. A
        // width of 90 gives 148 - 10 = 138, and the fallback 108 gives 178 - 10 = 168.
        int itemHeight = (int)(itemWidth * 4.95 / 3.0) - 10;

        return new ViewSize(itemWidth, itemHeight);
    }

    private View inflateCover(String cp, ViewGroup container) {
        // cp must not be null; "guangdiantong" gets its own layout and every other value the mixed
        // one.
        if (cp.equals("guangdiantong")) {
            return LayoutInflater.from(container.getContext()).inflate(R.layout.ad_bookshelf_cover_gdt, container, false);
        } else {
            return LayoutInflater.from(container.getContext()).inflate(R.layout.ad_bookshelf_cover_mix, container, false);
        }
    }

    public void setBinder(BookshelfCoverBinder binder) {
        this.binder = binder;
    }
    
    public View[] bindVideoCover(AdContent adContent, ViewGroup container, String title, View posterView) {
        View adCoverView = inflateCover(adContent.getCp(), container);
        TextView titleTxt = adCoverView.findViewById(R.id.ad_title);
        ImageView cpIcon = adCoverView.findViewById(R.id.ad_icon_cp);
        cpIcon.setVisibility(View.GONE);
        // Only kuaishou and toutiao show the provider icon here; the title is set in every branch.
        if ("kuaishou".equals(adContent.getCp())) {
            cpIcon.setImageResource(R.drawable.style_1_ks);
            cpIcon.setVisibility(View.VISIBLE);
            titleTxt.setText(title);
        } else if ("toutiao".equals(adContent.getCp())) {
            cpIcon.setImageResource(R.drawable.style_1_tt);
            cpIcon.setVisibility(View.VISIBLE);
            titleTxt.setText(title);
        } else {
            titleTxt.setText(title);
        }

        // Only the video poster stays visible, and posterView becomes its only child.
        adCoverView.findViewById(R.id.video_poster).setVisibility(View.VISIBLE);
        adCoverView.findViewById(R.id.image_poster).setVisibility(View.GONE);
        adCoverView.findViewById(R.id.gdt_media_view).setVisibility(View.GONE);

        ((ViewGroup)(adCoverView.findViewById(R.id.video_poster))).removeAllViews();
        ((ViewGroup)(adCoverView.findViewById(R.id.video_poster))).addView(posterView);

        return new View[] {adCoverView};
    }

    /**
     * appId here carries the image URL that requestViews passes from extraKey.
     */
    public View[] bindImageCover(AdContent adContent, ViewGroup container, String title, String appId) {
        View adCoverView = inflateCover(adContent.getCp(), container);
        TextView titleTxt = adCoverView.findViewById(R.id.ad_title);
        titleTxt.setText(title);

        ImageView cpIcon = adCoverView.findViewById(R.id.ad_icon_cp);
        ImageView cpIconGdt = adCoverView.findViewById(R.id.ad_icon_cp_gdt);
        cpIcon.setVisibility(View.GONE);
        cpIconGdt.setVisibility(View.GONE);
        if ("toutiao".equals(adContent.getCp())) {
            cpIcon.setImageResource(R.drawable.style_1_tt);
            cpIcon.setVisibility(View.VISIBLE);
        } else if ("baidu".equals(adContent.getCp())) {
            cpIcon.setImageResource(R.drawable.style_1_bd);
            cpIcon.setVisibility(View.VISIBLE);
        } else if ("kuaishou".equals(adContent.getCp())) {
            cpIcon.setImageResource(R.drawable.style_1_ks);
            cpIcon.setVisibility(View.VISIBLE);
        } else if ("guangdiantong".equals(adContent.getCp())) {
            cpIconGdt.setVisibility(View.VISIBLE);
        }

        // A "gdt_video#" prefix shows the MediaView and hides both posters and the shared icon,
        // and no image is loaded. The array lists the cover, the media view, the logo and the
        // title.
        if (appId != null && appId.startsWith("gdt_video#")) {
            adCoverView.findViewById(R.id.gdt_media_view).setVisibility(View.VISIBLE);
            adCoverView.findViewById(R.id.video_poster).setVisibility(View.GONE);
            adCoverView.findViewById(R.id.image_poster).setVisibility(View.GONE);
            adCoverView.findViewById(R.id.ad_icon_cp).setVisibility(View.GONE);
            return new View[] {
                    adCoverView,
                    adCoverView.findViewById(R.id.gdt_media_view),
                    cpIconGdt,
                    titleTxt
            };
        } else {
            // Otherwise Glide loads appId into image_poster, whose visibility is left as the
            // layout sets it.
            ImageView posterView = adCoverView.findViewById(R.id.image_poster);
            Glide.with(container.getContext()).load(appId).into(posterView);
            return new View[] {
                    adCoverView,
                    posterView, titleTxt
            };
        }
    }

    /**
     * The first request uses null content; onShowError later passes the failed content to the same
     * call.
     */
    public void attachContainer(ViewGroup container) {
        this.container = container;
        AdManager2.getInstance().showSidebarAd(null, container);
    }

    /**
     * Does nothing until requestViews has kept a callback.
     */
    public void notifyClick(String appId) {
        if (this.interaction != null) {
            this.interaction.attach(adView);
        }
    }

    public interface BookshelfCoverBinder extends AdCallback {
        void onAdBound(AdContent adContent, ViewGroup container, View adView, AdViewHandler handler);
    }
}
