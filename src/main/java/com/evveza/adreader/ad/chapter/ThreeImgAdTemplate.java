/*
 * Builds the three-image ad card for a chapter slot and limits new requests with a time window.
 * load() keeps the container and listener and either asks AdManager2 for a feed ad or calls
 * onLoadFail. requestViews() records the content's dislikeTime and binds through bindThreeImgView,
 * which fills three image slots, tells the listener through onAdReady and returns the click views.
 * Only one AdViewHandler is held at a time: binding a new one releases the previous one, and
 * register() resumes whichever is held.
 */
package com.evveza.adreader.ad.chapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.ad.cache.AdCallback;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.cache.AdSlot;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.util.AppHelper;

import java.util.List;

public class ThreeImgAdTemplate extends AdSlot {

    /**
     * onAdReady fires from bindThreeImgView after the card is filled. onLoadFail fires inside
     * load() when the window has not yet elapsed.
     */
    public interface ThreeImgLoadListener extends AdCallback {
        void onAdReady(AdContent adContent, ViewGroup container,
                       View view, AdViewHandler adViewHandler);

        void onLoadFail();
    }

    private ViewGroup container;
    private ThreeImgLoadListener listener;
    /**
     * The handler currently shown; each bind releases it and replaces it with the new one.
     */
    private AdViewHandler pendingAd;
    private long lastLoadTime;
    /**
     * Seconds required between marked loads, taken from the latest content passed to
     * requestViews().
     */
    private int dislikeTime;

    public ThreeImgAdTemplate() {
        super(40);
        lastLoadTime = 0;
        dislikeTime = 0;
    }

    /**
     * guangdiantong gets a dedicated layout and all other providers get the shared one. cp must be
     * non-null.
     */
    private View createView(String cp, ViewGroup parent) {
        if (cp.equals("guangdiantong")) {
            return LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.module_book_store_ad_three_img_gdt, parent, false);
        } else {
            return LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.module_book_store_ad_three_img, parent, false);
        }
    }

    @Override
    public void onShowError(AdContent adContent) {
        // Retries as a feed ad in the container from the last load(); that container is null
        // before any load3.
        AdManager2.getInstance().showFeedAd(adContent, container);
    }

    @Override
    public View[] requestViews(AdContent adContent, ViewGroup container, AdSlot3 adSlot3) {
        // Stored before binding so that the next load() uses this ad's window.
        dislikeTime = adContent.dislikeTime;
        // adSlot3.tags supplies the image list, so it must hold at least three urls.
        return bindThreeImgView(adContent, container, adSlot3.sourceName, adSlot3.appId,
                adSlot3.slotId, adSlot3.tags, adSlot3.callback);
    }

    @Override
    public ViewSize measureSize(AdContent adContent, ViewGroup container) {
        // Same fixed size as the right-image card.
        return new ViewSize(1080, 670);
    }

    @Override
    public void register() {
        super.register();
        // Nothing is resumed before the first bind.
        if (pendingAd != null) {
            pendingAd.resume();
        }
    }

    /**
     * Precondition: load() has set the listener, and imgUrls holds at least three entries.
     * get(0..2) throws on fewer, and any extras are ignored.
     */
    public View[] bindThreeImgView(AdContent adContent, ViewGroup container, String title, String des,
                                    String buttonStr, List<String> imgUrls, AdViewHandler adViewHandler) {
        View view = createView(adContent.getCp(), container);
        // The earlier handler is released before it is replaced, so at most one stays live.
        if (pendingAd != null) {
            pendingAd.release();
        }
        pendingAd = adViewHandler;
        ImageView moduleBookStoreAdBgxq = view.findViewById(R.id.module_book_store_ad_bgxq);
        if (adContent.showDislike == 1) {
            moduleBookStoreAdBgxq.setVisibility(View.VISIBLE);
        } else {
            moduleBookStoreAdBgxq.setVisibility(View.GONE);
        }
        TextView tile = view.findViewById(R.id.book_store_ad_three_img_title);
        TextView content = view.findViewById(R.id.book_store_ad_right_img_des);
        ImageView img3 = view.findViewById(R.id.module_book_store_ad_three_img3);
        ImageView img4 = view.findViewById(R.id.module_book_store_ad_three_img4);
        ImageView img5 = view.findViewById(R.id.module_book_store_ad_three_img5);
        // An empty or null button label leaves the layout's default text in place.
        if (!TextUtils.isEmpty(buttonStr)) {
            TextView tvButtonstr = view.findViewById(R.id.book_store_ad_three_img_btnstr);
            tvButtonstr.setText(buttonStr);
        }
        // Each slot shows the default drawable until Glide finishes loading its url.
        Glide.with(container.getContext())
                .load(imgUrls.get(0)).placeholder(R.drawable.book_store_ad_default).into(img3);
        Glide.with(container.getContext())
                .load(imgUrls.get(1)).placeholder(R.drawable.book_store_ad_default).into(img4);
        Glide.with(container.getContext())
                .load(imgUrls.get(2)).placeholder(R.drawable.book_store_ad_default).into(img5);

        ImageView entry_icon = view.findViewById(R.id.book_store_ad_three_img_icon);
        ImageView gdt_logo = view.findViewById(R.id.book_store_ad_three_cp_gdt_logo);
        entry_icon.setVisibility(View.GONE);
        gdt_logo.setVisibility(View.GONE);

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
        View[] clickViews = null;
        // guangdiantong registers the root, title, description, button and logo. Other providers
        // register only the root, which gives a single click view.
        if ("guangdiantong".equals(adContent.getCp())) {
            clickViews = new View[] {view, tile, content,
                    view.findViewById(R.id.book_store_ad_three_img_btnstr),
                    gdt_logo};
        } else {
            clickViews = new View[] {view};
        }
        listener.onAdReady(adContent, container, view, adViewHandler);
        return clickViews;
    }

    public void load(ViewGroup container, ThreeImgLoadListener listener) {
        this.container = container;
        this.listener = listener;
        // Only request a new ad once dislikeTime has passed since the last marked load
        if (AppHelper.currentTimeSeconds() - lastLoadTime >= dislikeTime) {
            // Example of the window check: with lastLoadTime 500 and dislikeTime 60, a load at 550
            // fails (50 < 60) and a load at 560 sends the request.
            AdManager2.getInstance().showFeedAd(null, container);
        } else {
            this.listener.onLoadFail();
        }
    }

    /**
     * load() never sets lastLoadTime, so the caller restarts the window here.
     */
    public void markLoadTime() {
        lastLoadTime =  AppHelper.currentTimeSeconds();
    }
}
