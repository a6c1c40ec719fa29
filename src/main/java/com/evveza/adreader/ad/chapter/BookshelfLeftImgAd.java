/*
 * Builds the small left-image ad row for the bookshelf. attachContainer stores the container and
 * binder and asks AdManager2 for a tip ad every time, with no interval gate. requestViews inflates
 * a per-provider row through bindImageView or bindVideoView. Each bind also swaps the handler kept
 * in resumables and reports the row through binder.onAdBound. register resumes the kept handler,
 * and a failed show is passed back to showTipAd with its content.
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

public class BookshelfLeftImgAd extends AdSlot {

    /**
     * Set by attachContainer and called by both bind methods, so attachContainer must run first.
     */
    private BookshelfLeftImgBinder binder;
    private ViewGroup container;

    /**
     * Each bind replaces the stored handler, and the stored handler is resumed on every register.
     */
    private final List<AdViewHandler> resumables = new ArrayList<>();
    public BookshelfLeftImgAd() {
        super(43);
    }

    @Override
    public void onShowError(AdContent content) {
        // Retries with the failed content in the container stored by attachContainer.
        AdManager2.getInstance().showTipAd(content, container);
    }

    @Override
    public void onRendered(AdContent content, ViewGroup container, View contentView) {

    }

    @Override
    public View[] requestViews(AdContent content, ViewGroup container, AdSlot3 ad) {
        // AdSlot3 fields map by position: sourceName to title, appId to des, slotId to appKey,
        // adType to placeId and extraKey to imgUrl. A non-empty extraKey wins over adView.
        if (!TextUtils.isEmpty(ad.extraKey)) {
            return bindImageView(content, container, ad.sourceName, ad.appId, ad.slotId, ad.adType, ad.extraKey, ad.callback);
        } else if (ad.adView != null) {
            return bindVideoView(content, container, ad.sourceName, ad.appId,ad.slotId,ad.adType, ad.adView, ad.callback);
        } else {
            // Returns null without inflating anything or notifying the binder.
            return null;
        }
    }

    @Override
    public ViewSize measureSize(AdContent content, ViewGroup container) {
        // 60 by 80 dp converted to pixels, independent of content and container.
        int width = AppHelper.dpToPx(60.0F);
        int height = AppHelper.dpToPx(80.0F);
        return new ViewSize(width, height);
    }

    @Override
    public void register() {
        // Base registration runs before the kept handler is resumed.
        super.register();
        // 恢复已绑定的广告
        for(AdViewHandler handler: resumables) {
            handler.resume();
        }
    }

    private View inflateLayout(String cp, ViewGroup container) {
        // cp must not be null; "guangdiantong" gets its own layout and every other value the mixed
        // one.
        if (cp.equals("guangdiantong")) {
            return LayoutInflater.from(container.getContext())
                    .inflate(R.layout.module_book_shelf_ad_left_img_gdt, container, false);
        } else {
            return LayoutInflater.from(container.getContext())
                    .inflate(R.layout.module_book_shelf_ad_left_img_mix, container, false);
        }
    }

    public View[] bindVideoView(AdContent adSource, ViewGroup container,
                                String title,String des,String appKey,
                                String placeId,View adView,
                                AdViewHandler handler) {

        // Follows the same step order as bindImageView. The poster is not hidden first because it
        // is shown below.
        final View bindAdContainer = inflateLayout(adSource.getCp(), container);

        resumables.clear();
        resumables.add(handler);

        TextView titleTxt = bindAdContainer.findViewById(R.id.book_shelf_ad_left_img_title);
        TextView desTxt = bindAdContainer.findViewById(R.id.book_shelf_ad_left_img_des);
        ImageView coverImgView = bindAdContainer.findViewById(R.id.book_shelf_ad_left_img_cover);
        coverImgView.setVisibility(View.GONE);
        TextView cpTag = bindAdContainer.findViewById(R.id.shelf_ad_text);
        // Tag text and icon are set below only for toutiao and kuaishou; for any other provider
        // both keep the layout's defaults.
        ImageView cpIcon = bindAdContainer.findViewById(R.id.book_shelf_ad_img_cp);
        MediaView gdtVideo = bindAdContainer.findViewById(R.id.book_shelf_ad_left_img_bdt_mediaview);
        gdtVideo.setVisibility(View.GONE);
        ViewGroup videoPoster = bindAdContainer.findViewById(R.id.book_shelf_ad_left_img_video_poster);

        // 显示渠道商
        if ("toutiao".equals(adSource.getCp())) {
            cpTag.setVisibility(View.VISIBLE);
            cpTag.setText(container.getContext().getString(R.string.tag_ad_tt));
            cpIcon.setImageResource(R.drawable.style_3_tt);
        } else if ("kuaishou".equals(adSource.getCp())) {
            cpTag.setVisibility(View.VISIBLE);
            cpTag.setText(container.getContext().getString(R.string.tag_ad_ks));
            cpIcon.setImageResource(R.drawable.style_3_ks);
        }

        titleTxt.setText(title);
        desTxt.setText(des);
        // An empty or null title moves the description up. Example: title "" and des "Free read"
        // show "Free read" as the title and an empty description.
        if (TextUtils.isEmpty(title)) {
            titleTxt.setText(des);
            desTxt.setText("");
        }

        // 视频图片用bindVideoView
        videoPoster.setVisibility(View.VISIBLE);
        // Clears the inflated poster so that adView is its only child.
        videoPoster.removeAllViews();
        videoPoster.addView(adView);
        // The binder is told before the row is returned as the single view.
        binder.onAdBound(adSource, container, bindAdContainer, handler);
        return new View[]{bindAdContainer};
    }

    public View[] bindImageView(AdContent adSource, ViewGroup container,
                                String title,String des,String appKey,
                                String placeId,String imgUrl,
                                AdViewHandler handler) {

        final View bindAdContainer = inflateLayout(adSource.getCp(), container);
        resumables.clear();
        resumables.add(handler);
        TextView titleTxt = bindAdContainer.findViewById(R.id.book_shelf_ad_left_img_title);
        TextView desTxt = bindAdContainer.findViewById(R.id.book_shelf_ad_left_img_des);
        ImageView coverImgView = bindAdContainer.findViewById(R.id.book_shelf_ad_left_img_cover);
        coverImgView.setVisibility(View.GONE);
        TextView cpTag = bindAdContainer.findViewById(R.id.shelf_ad_text);
        ImageView cpIcon = bindAdContainer.findViewById(R.id.book_shelf_ad_img_cp);
        MediaView gdtVideo = bindAdContainer.findViewById(R.id.book_shelf_ad_left_img_bdt_mediaview);
        gdtVideo.setVisibility(View.GONE);
        ViewGroup videoPoster = bindAdContainer.findViewById(R.id.book_shelf_ad_left_img_video_poster);
        // Hidden here, and this method never shows it again.
        videoPoster.setVisibility(View.GONE);

        // 显示渠道商
        if ("toutiao".equals(adSource.getCp())) {
            cpTag.setVisibility(View.VISIBLE);
            cpTag.setText(container.getContext().getString(R.string.tag_ad_tt));
            cpIcon.setImageResource(R.drawable.style_3_tt);
        } else if ("kuaishou".equals(adSource.getCp())) {
            cpTag.setVisibility(View.VISIBLE);
            cpTag.setText(container.getContext().getString(R.string.tag_ad_ks));
            cpIcon.setImageResource(R.drawable.style_3_ks);
        } else if ("guangdiantong".equals(adSource.getCp())) {
            // Unlike bindVideoView, the image path also badges guangdiantong.
            cpTag.setVisibility(View.VISIBLE);
            cpTag.setText(container.getContext().getString(R.string.tag_ad_gdt));
            cpIcon.setImageResource(R.drawable.style_3_gdt);
        }

        titleTxt.setText(title);
        desTxt.setText(des);
        if (TextUtils.isEmpty(title)) {
            titleTxt.setText(des);
            desTxt.setText("");
        }

        View[] views;
        // A "gdt_video#" prefix shows the MediaView instead of loading a cover. The array starts
        // with the guangdiantong group, then the media view, the row, both texts, the bottom area
        // and the tag.
        if (imgUrl != null && imgUrl.startsWith("gdt_video#")) {
            gdtVideo.setVisibility(View.VISIBLE);
            views = new View[] {
                    bindAdContainer.findViewById(R.id.book_shelf_ad_left_gdt_group),
                    gdtVideo,
                    bindAdContainer,
                    desTxt,
                    titleTxt,
                    bindAdContainer.findViewById(R.id.book_shelf_ad_left_bottom),
                    cpTag
            };
        }  else {
            coverImgView.setVisibility(View.VISIBLE);
            Glide.with(container.getContext()).load(imgUrl).into(coverImgView);

            // After imgUrl is loaded into the cover, guangdiantong rows return the group, row,
            // cover, texts, bottom area and tag; other providers return only the row and cover.
            if (adSource.getCp().equals("guangdiantong")) {
                // 广点通LOGO
                views = new View[] {
                        bindAdContainer.findViewById(R.id.book_shelf_ad_left_gdt_group),
                        bindAdContainer, coverImgView, desTxt, titleTxt, bindAdContainer.findViewById(R.id.book_shelf_ad_left_bottom),
                        cpTag
                };
            } else {
                views = new View[] {
                        bindAdContainer, coverImgView
                };
            }
        }
        // Reached on every path, after the returned array is chosen.
        binder.onAdBound(adSource, container, bindAdContainer, handler);
        return views;
    }

    public void attachContainer(ViewGroup container, BookshelfLeftImgBinder binder) {
        this.container = container;
        this.binder = binder;
        // No interval check: every attach requests a tip ad with null content.
        AdManager2.getInstance().showTipAd(null, container);
    }

    public interface BookshelfLeftImgBinder extends AdCallback {
        void onAdBound(AdContent adSource, ViewGroup container, View bindAdContainer, AdViewHandler handler);
    }
}
