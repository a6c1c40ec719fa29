/*
 * Serves the sign dialog slot (ID 41) and share slot (ID 46). attach stores the container and
 * listener and asks AdManager2 for the matching ad with null content. onShowError repeats that
 * request with the failed content. requestViews inflates a per-source dialog layout, binds either
 * a URL cover or video or a ready-made view into it, replaces the container's children, and
 * returns the views. Handlers of bound slots are kept so register can resume them.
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
import com.evveza.adreader.ad.cache.AdAction;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.cache.AdSlot;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.bean.ad.AdContent;

import java.util.ArrayList;
import java.util.List;

public class WelfareSignAdProvider extends AdSlot {
    /**
     * A handler is added here on every bind. Binding a new view drops the handlers of the views
     * it replaces. register() resumes every handler still held.
     */
    private List<AdViewHandler> resumables = new ArrayList<>();

    public WelfareSignAdProvider(int slotId) {
        super(slotId);
    }

    private View inflateLayout(String cp, ViewGroup group) {
        // "guangdiantong" gets its own layout; every other source shares the default one. cp must
        // be non-null because equals is called on it.
        if (cp.equals("guangdiantong"))
            return LayoutInflater.from(group.getContext()).inflate(R.layout.module_welfare_sign_dialog_gdt, group, false);
        return LayoutInflater.from(group.getContext()).inflate(R.layout.module_welfard_sign_dialog, group, false);

    }

    @Override
    public void register() {
        super.register();
        for (AdViewHandler resumable : resumables) {
            resumable.resume();
        }
    }

    @Override
    public View[] requestViews(AdContent content, ViewGroup container, AdSlot3 slot) {
        AdViewHandler handler = slot.callback;
        // Clearing runs before the add below, so the new handler survives. After two binds in a
        // row, only the second handler is left.
        if (!TextUtils.isEmpty(slot.extraKey) || slot.adView != null) {
            // A view is bound below and replaces the container's children, so their handlers go.
            resumables.clear();
        }
        // The handler is kept even when neither branch below binds a view and null is returned.
        if (handler != null) {
            resumables.add(handler);
        }
        // A URL takes precedence over a ready-made custom view
        if (!TextUtils.isEmpty(slot.extraKey)) {
            // Arguments shift by position: sourceName becomes positionKey, appId becomes extraKey
            // (later the description text), slotId becomes adSourceId, adType becomes posType, and
            // slot.extraKey becomes the url.
            return bindUrlView(content, container, slot.sourceName, slot.appId, slot.slotId, slot.adType, slot.extraKey);
        }
        View customView = slot.adView;
        if (customView != null) {
            return bindCustomView(content, container, slot.sourceName, slot.appId, slot.slotId, slot.adType, customView);
        }
        // Without a URL or a custom view, nothing is bound and the container is left as it was.
        return null;
    }

    public View[] bindCustomView(AdContent content, ViewGroup container, String positionKey,
                                 String extraKey, String adSourceId, String posType, View customView) {
        // A fresh layout is inflated on each call, so the hiding below resets nothing shared
        // between binds.
        View view = inflateLayout(content.getCp(), container);

        TextView des = view.findViewById(R.id.welfare_sign_des);
        ViewGroup gdtGroup = view.findViewById(R.id.welfare_sign_gdt);
        // Every optional part starts hidden, so only the choices below decide what shows.
        gdtGroup.setVisibility(View.GONE);
        ViewGroup otherGroup = view.findViewById(R.id.welfare_sign_other);
        otherGroup.setVisibility(View.GONE);
        ImageView gdt_cover = view.findViewById(R.id.welfare_sign_gdt_cover);
        gdt_cover.setVisibility(View.GONE);
        ImageView cover = view.findViewById(R.id.welfare_sign_cover);
        cover.setVisibility(View.GONE);
        MediaView gdt_media_view = view.findViewById(R.id.welfare_sign_gdt_media_view);
        gdt_media_view.setVisibility(View.GONE);
        ViewGroup bigVideoPoster = view.findViewById(R.id.welfare_sign_ad_big_video_poster);
        bigVideoPoster.setVisibility(View.GONE);

        ImageView tt_bt_icon = view.findViewById(R.id.welfare_sign_icon);
        ImageView gdt_logo = view.findViewById(R.id.welfare_sign_gdt_logo);
        tt_bt_icon.setVisibility(View.GONE);
        gdt_logo.setVisibility(View.GONE);

        // Toutiao and Baidu share one icon view with different drawables, "guangdiantong" shows a
        // separate logo, and any other source gets no badge.
        if ("toutiao".equals(content.getCp())) {
            tt_bt_icon.setVisibility(View.VISIBLE);
            tt_bt_icon.setImageResource(R.drawable.style_1_tt);
        } else if ("baidu".equals(content.getCp())) {
            tt_bt_icon.setVisibility(View.VISIBLE);
            tt_bt_icon.setImageResource(R.drawable.style_1_bd);
        } else if ("guangdiantong".equals(content.getCp())) {
            gdt_logo.setVisibility(View.VISIBLE);
        }

        // From requestViews, this text is slot.appId.
        des.setText(extraKey);
        otherGroup.setVisibility(View.VISIBLE);
        bigVideoPoster.setVisibility(View.VISIBLE);
        // The poster is cleared first. customView must have no parent, because Android's addView
        // throws IllegalStateException for a child that already has one.
        bigVideoPoster.removeAllViews();
        bigVideoPoster.addView(customView);

        // Clearing the container leaves this dialog as its only child.
        container.removeAllViews();
        container.addView(view);
        // Only the root view is returned, unlike the URL path, which returns specific parts.
        return new View[]{view};
    }

    public View[] bindUrlView(AdContent content, ViewGroup container, String positionKey,
                              String extraKey, String adSourceId, String posType, String url) {
        View view = inflateLayout(content.getCp(), container);

        TextView des = view.findViewById(R.id.welfare_sign_des);
        ViewGroup gdtGroup = view.findViewById(R.id.welfare_sign_gdt);
        gdtGroup.setVisibility(View.GONE);
        ViewGroup otherGroup = view.findViewById(R.id.welfare_sign_other);
        otherGroup.setVisibility(View.GONE);
        ImageView gdt_cover = view.findViewById(R.id.welfare_sign_gdt_cover);
        gdt_cover.setVisibility(View.GONE);
        ImageView cover = view.findViewById(R.id.welfare_sign_cover);
        cover.setVisibility(View.GONE);
        MediaView gdt_media_view = view.findViewById(R.id.welfare_sign_gdt_media_view);
        gdt_media_view.setVisibility(View.GONE);
        ViewGroup bigVideoPoster = view.findViewById(R.id.welfare_sign_ad_big_video_poster);
        bigVideoPoster.setVisibility(View.GONE);

        ImageView tt_bt_icon = view.findViewById(R.id.welfare_sign_icon);
        ImageView gdt_logo = view.findViewById(R.id.welfare_sign_gdt_logo);
        tt_bt_icon.setVisibility(View.GONE);
        gdt_logo.setVisibility(View.GONE);

        if ("toutiao".equals(content.getCp())) {
            tt_bt_icon.setVisibility(View.VISIBLE);
            tt_bt_icon.setImageResource(R.drawable.style_1_tt);
        } else if ("baidu".equals(content.getCp())) {
            tt_bt_icon.setVisibility(View.VISIBLE);
            tt_bt_icon.setImageResource(R.drawable.style_1_bd);
        } else if ("guangdiantong".equals(content.getCp())) {
            gdt_logo.setVisibility(View.VISIBLE);
        }

        View[] best;
        // The "gdt_video#" prefix wins over source: a Baidu ad with such a url still uses the GDT
        // group and media view, and no image is loaded. A null url skips this branch and reaches
        // Glide in a later branch.
        if (url != null && url.startsWith("gdt_video#")) {
            // GDT video
            gdtGroup.setVisibility(View.VISIBLE);
            // The GDT video branch returns four views: group, media view, description and logo.
            best = new View[]{view.findViewById(R.id.welfare_sign_ad_gdt_group), gdt_media_view, des, gdt_logo};
            gdt_media_view.setVisibility(View.VISIBLE);
        } else if ("guangdiantong".equals(content.getCp())) {
            gdtGroup.setVisibility(View.VISIBLE);
            gdt_cover.setVisibility(View.VISIBLE);
            best = new View[]{view.findViewById(R.id.welfare_sign_ad_gdt_group), gdt_cover, des, gdt_logo};

            // The GDT cover branch returns the group, cover, description and logo, and the cover
            // image loads asynchronously.
            Glide.with(container.getContext()).load(url).into(gdt_cover);
        } else {
            // Image cover for other sources
            otherGroup.setVisibility(View.VISIBLE);
            cover.setVisibility(View.VISIBLE);
            // The other-source branch returns only the root view and the cover.
            best = new View[]{view, cover};

            Glide.with(container.getContext()).load(url).into(cover);
        }

        des.setText(extraKey);

        container.removeAllViews();
        container.addView(view);
        return best;
    }

    /**
     * Must run before onShowError, which reuses the stored container and listener. Slot IDs other
     * than 41 and 46 request nothing.
     */
    public void attach(ViewGroup container, AdAction listener) {
        this.container = container;
        setListener(listener);
        if (slotId == 41) {
            AdManager2.getInstance().showDialogPopupAd(null, container, listener);
        } else if (slotId == 46) {
            AdManager2.getInstance().showShareAd(null, container, listener);
        }
    }

    @Override
    public ViewSize measureSize(AdContent ad, ViewGroup parent) {
        // The size is fixed at 1080 × 670 whatever the ad or parent.
        return new ViewSize(1080, 670);
    }

    @Override
    public void onShowError(AdContent adContent) {
        // The retry passes the failed content back with the container and listener stored by
        // attach. For other slot IDs, nothing happens.
        if (slotId == 41) {
            AdManager2.getInstance().showDialogPopupAd(adContent, container, listener);
        } else if (slotId == 46) {
            AdManager2.getInstance().showShareAd(adContent, container, listener);
        }
    }

    private void setListener(AdAction listener) {
        this.listener = listener;
    }

    /**
     * Set only by attach; null until it runs.
     */
    private ViewGroup container;
    private AdAction listener;
}
