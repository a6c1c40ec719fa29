/*
 * Builds the large-image ad card for the book store list from an ad delivered by AdManager2.
 * attachContainer stores the container and binder. It then asks AdManager2 for a list ad, unless
 * the dislike interval since the last markShown has not yet passed. requestViews inflates a
 * per-provider card through bindImageView or bindVideoView, reports it through binder.onAdBound
 * and returns the views. The handler of the latest bind is kept in resumables and resumed on each
 * register. A failed show goes back through the same showListAd call, this time with the failed
 * content.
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

public class BookStoreBigImgAd extends AdSlot {

    /**
     * Set only by attachContainer; both bind methods call onAdBound on it, so attachContainer must
     * run before any bind reaches that point.
     */
    private BookStoreBigImgBinder binder;
    /**
     * Container from attachContainer, reused by onShowError for the retry.
     */
    private ViewGroup container;

    /**
     * Time of the last markShown, read from AppHelper.currentTimeSeconds; it stays 0 until then,
     * so with dislikeInterval also 0 the first attachContainer always requests an ad.
     */
    private long lastShowTime = 0;
    /**
     * Copied from content.dislikeTime on each requestViews, so the gate in attachContainer uses
     * the interval of the most recently offered ad.
     */
    private int dislikeInterval = 0;

    /**
     * Each bind clears this list before adding its handler, so it holds at most the handler of the
     * latest bound ad.
     */
    private List<AdViewHandler> resumables = new ArrayList<>();
    public BookStoreBigImgAd() {
        super(38);
    }

    @Override
    public void onShowError(AdContent content) {
        AdManager2.getInstance().showListAd(content, container);
    }

    @Override
    public void onRendered(AdContent content, ViewGroup container, View contentView) {

    }

    @Override
    public View[] requestViews(AdContent content, ViewGroup container, AdSlot3 ad) {
        // Recorded before a branch is chosen, so even a null result updates the interval.
        dislikeInterval = content.dislikeTime;
        // AdSlot3 fields are passed by position: sourceName as title, appId as des, slotId as
        // appKey (button text), adType as placeId and extraKey as imgUrl. A non-empty extraKey
        // selects the image path even when adView is also set.
        if (!TextUtils.isEmpty(ad.extraKey)) {
            return bindImageView(content, container, ad.sourceName, ad.appId, ad.slotId, ad.adType, ad.extraKey, ad.callback);
        } else if (ad.adView != null) {
            return bindVideoView(content, container, ad.sourceName, ad.appId,ad.slotId,ad.adType, ad.adView, ad.callback);
        } else {
            // With neither an image URL nor a ready view, nothing is inflated and onAdBound is not
            // called.
            return null;
        }
    }

    @Override
    public ViewSize measureSize(AdContent content, ViewGroup container) {
        // Fixed size, independent of both content and container.
        int adWidth = 1080;
        int adHeight = 670;
        return new ViewSize(adWidth, adHeight);
    }

    @Override
    public void register() {
        // Base registration runs first, then the handler kept from the last bind is resumed.
        super.register();
        // 恢复已绑定的广告
        for(AdViewHandler handler: resumables) {
            handler.resume();
        }
    }

    /**
     * cp must not be null because equals is called on it; "guangdiantong" gets its own layout and
     * every other value the shared one.
     */
    private View inflateLayout(String cp, ViewGroup container) {
        if (cp.equals("guangdiantong")) {
            return LayoutInflater.from(container.getContext())
                    .inflate(R.layout.module_book_store_big_img_gdt, container, false);
        } else {
            return LayoutInflater.from(container.getContext())
                    .inflate(R.layout.module_book_store_big_img, container, false);
        }
    }

    public View[] bindVideoView(AdContent adSource, ViewGroup container,
                                String title,String des,String appKey,
                                String placeId,View adView,
                                AdViewHandler handler) {

        // Bind order: inflate the card, swap the kept handler, set every media view to GONE, fill
        // texts and provider badge, then show only the poster holding adView.
        final View bindAdContainer = inflateLayout(adSource.getCp(), container);

        resumables.clear();
        resumables.add(handler);

        ImageView bgxq = bindAdContainer.findViewById(R.id.module_book_store_ad_bgxq);
        if (adSource.showDislike == 1) {
            bgxq.setVisibility(View.VISIBLE);
        } else {
            bgxq.setVisibility(View.GONE);
        }
        TextView titleTxt = bindAdContainer.findViewById(R.id.book_store_ad_big_img_title);
        TextView desTxt = bindAdContainer.findViewById(R.id.book_store_ad_big_img_des);
        ImageView coverImgView = bindAdContainer.findViewById(R.id.book_store_ad_big_img_cover);
        coverImgView.setVisibility(View.GONE);
        MediaView gdtVideo = bindAdContainer.findViewById(R.id.book_store_ad_big_img_gdt_media_view);
        gdtVideo.setVisibility(View.GONE);
        ViewGroup videoPoster = bindAdContainer.findViewById(R.id.book_store_ad_big_video_poster);
        videoPoster.setVisibility(View.GONE);

        // button显示内容
        if (!TextUtils.isEmpty(appKey)) {
            // Runs only for a non-empty appKey; otherwise the button keeps the layout's text.
            TextView clickBtn = bindAdContainer.findViewById(R.id.book_store_ad_big_img_btnstr);
            clickBtn.setText(appKey);
        }

        // 显示渠道商
        ImageView cpIcon = bindAdContainer.findViewById(R.id.book_store_ad_big_img_icon);
        ImageView cpIconGdt = bindAdContainer.findViewById(R.id.book_store_ad_cp_gdt_logo);
        // Both badges start hidden. toutiao and baidu show the shared icon with their own
        // drawable, guangdiantong shows its separate logo, and any other provider shows neither.
        cpIcon.setVisibility(View.GONE);
        cpIconGdt.setVisibility(View.GONE);
        if ("toutiao".equals(adSource.getCp())) {
            cpIcon.setVisibility(View.VISIBLE);
            cpIcon.setImageResource(R.drawable.style_1_tt);
        } else if ("baidu".equals(adSource.getCp())) {
            cpIcon.setVisibility(View.VISIBLE);
            cpIcon.setImageResource(R.drawable.style_1_bd);
        } else if ("guangdiantong".equals(adSource.getCp())) {
            cpIconGdt.setVisibility(View.VISIBLE);
        }

        titleTxt.setText(title);
        desTxt.setText(des);

        // 视频图片用bindVideoView
        videoPoster.setVisibility(View.VISIBLE);
        // Clears whatever the inflated poster holds so that adView is its only child.
        videoPoster.removeAllViews();
        videoPoster.addView(adView);
        // The binder is told before returning, with the whole card as the bound view.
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
        ImageView bgxq = bindAdContainer.findViewById(R.id.module_book_store_ad_bgxq);
        if (adSource.showDislike == 1) {
            bgxq.setVisibility(View.VISIBLE);
        } else {
            bgxq.setVisibility(View.GONE);
        }
        TextView titleTxt = bindAdContainer.findViewById(R.id.book_store_ad_big_img_title);
        TextView desTxt = bindAdContainer.findViewById(R.id.book_store_ad_big_img_des);
        ImageView coverImgView = bindAdContainer.findViewById(R.id.book_store_ad_big_img_cover);
        coverImgView.setVisibility(View.GONE);
        MediaView gdtVideo = bindAdContainer.findViewById(R.id.book_store_ad_big_img_gdt_media_view);
        gdtVideo.setVisibility(View.GONE);
        ViewGroup videoPoster = bindAdContainer.findViewById(R.id.book_store_ad_big_video_poster);
        videoPoster.setVisibility(View.GONE);

        // button显示内容
        if (!TextUtils.isEmpty(appKey)) {
            TextView clickBtn = bindAdContainer.findViewById(R.id.book_store_ad_big_img_btnstr);
            clickBtn.setText(appKey);
        }

        // 显示渠道商
        ImageView cpIcon = bindAdContainer.findViewById(R.id.book_store_ad_big_img_icon);
        ImageView cpIconGdt = bindAdContainer.findViewById(R.id.book_store_ad_cp_gdt_logo);
        cpIcon.setVisibility(View.GONE);
        cpIconGdt.setVisibility(View.GONE);
        if ("toutiao".equals(adSource.getCp())) {
            cpIcon.setVisibility(View.VISIBLE);
            cpIcon.setImageResource(R.drawable.style_1_tt);
        } else if ("baidu".equals(adSource.getCp())) {
            cpIcon.setVisibility(View.VISIBLE);
            cpIcon.setImageResource(R.drawable.style_1_bd);
        } else if ("guangdiantong".equals(adSource.getCp())) {
            cpIconGdt.setVisibility(View.VISIBLE);
        }

        titleTxt.setText(title);
        desTxt.setText(des);

        View[] views;
        // A "gdt_video#" prefix routes the ad to the MediaView: the cover stays GONE and no image
        // is loaded. The array lists the card, the media view, the card again, both texts, the
        // button and the logo.
        if (imgUrl != null && imgUrl.startsWith("gdt_video#")) {
            gdtVideo.setVisibility(View.VISIBLE);
            views = new View[] {
                    bindAdContainer,
                    gdtVideo,
                    bindAdContainer,
                    titleTxt,
                    desTxt,
                    bindAdContainer.findViewById(R.id.book_store_ad_big_img_btnstr),
                    cpIconGdt
            };
        }  else if (adSource.getCp().equals("guangdiantong")) {
            // A plain guangdiantong image: Glide loads imgUrl into the cover, and the array adds
            // texts, button and logo after the card and cover.
            coverImgView.setVisibility(View.VISIBLE);
            Glide.with(container.getContext()).load(imgUrl).into(coverImgView);
            // 广点通LOGO
            views = new View[] {
                    bindAdContainer,
                    coverImgView,
                    titleTxt,
                    desTxt,
                    bindAdContainer.findViewById(R.id.book_store_ad_big_img_btnstr),
                    cpIconGdt
            };
        } else {
            // Any other provider returns only the card and its cover.
            coverImgView.setVisibility(View.VISIBLE);
            Glide.with(container.getContext()).load(imgUrl).into(coverImgView);
            views = new View[] {
                    bindAdContainer, coverImgView
            };
        }
        binder.onAdBound(adSource, container, bindAdContainer, handler);
        return views;
    }

    public void attachContainer(ViewGroup container, BookStoreBigImgBinder binder) {
        this.container = container;
        this.binder = binder;
        // 距上次展示未超过不感兴趣间隔时不请求广告
        if (AppHelper.currentTimeSeconds() - lastShowTime >= dislikeInterval) {
            // Example: dislikeInterval 600 and lastShowTime 1000. At time 1300 the gap is 300, so
            // no ad is requested and onLoadFail is called. From time 1600 on, showListAd runs with
            // null content.
            AdManager2.getInstance().showListAd(null, container);
        } else {
            this.binder.onLoadFail();
        }
    }

    /**
     * Starts the dislike interval; until this is called, lastShowTime stays 0.
     */
    public void markShown() {
        lastShowTime = AppHelper.currentTimeSeconds();
    }

    /**
     * onAdBound receives the inflated card and its handler after each bind; in this class
     * onLoadFail is called only when attachContainer skips the request.
     */
    public interface BookStoreBigImgBinder extends AdCallback {
        void onAdBound(AdContent adSource, ViewGroup container, View bindAdContainer, AdViewHandler handler);
        void onLoadFail();
    }
}
