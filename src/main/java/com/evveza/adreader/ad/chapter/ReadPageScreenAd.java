/*
 * Renders a chapter-page native ad for slot 33 into a host ViewGroup and drives its reloads
 * through AdManager2. setContainer has to run first; setPageTag then calls loadAd, which asks
 * showChapterPageAd to fill the container and blocks repeat requests for one second. requestViews
 * inflates a layout chosen by provider, fills in the title, description, icon and one of four
 * media areas, swaps the result into the container and returns its key views. onShowError reloads
 * while excluding the failed content, and register and unregister resume or release the current
 * holder's listener.
 */
package com.evveza.adreader.ad.chapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.cache.AdSlot;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.bean.ad.AdContent;

public class ReadPageScreenAd extends AdSlot {
    /**
     * The one current ad view and its listener. It is replaced on each bind and set to null by
     * hideContainer and unregister. It is volatile so that a write from one thread is visible to
     * others.
     */
    private volatile ScreenAdHolder holder;
    private String pageTag = "";

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 32) {
                try {
                    // If holder is null this throws, and the catch below prints the exception and
                    // goes on.
                    if (holder.listener != null) {
                        holder.listener.attach(holder.view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Host for the ad. Its context inflates every layout in createHolder, so it must be set before
     * any bind.
     */
    private volatile ViewGroup container;

    public ReadPageScreenAd() {
        super(33);
    }

    @Override
    public void onShowError(AdContent content) {
        // Removing every message also removes loadAd's one-second marker, so the guard cannot skip
        // the reload below, which excludes the failed content.
        handler.removeCallbacksAndMessages(null);
        loadAd(content);
    }

    @Override
    public void onReady(Context context, AdContent content) {
        // Content from site 14 clears the holder and hides the container; other site ids change
        // nothing here.
        if (content.getSiteId() == 14) {
            hideContainer();
        }
    }

    @Override
    public View[] requestViews(AdContent content, ViewGroup container, AdSlot3 ad) {
        // Passes the AdSlot3 fields by position into bindScreenAd's title, desc, extra, iconUrl
        // and posterUrl parameters, together with its adView and callback.
        View[] views = bindScreenAd(content, container, ad.sourceName, ad.appId, ad.slotId, ad.adType, ad.extraKey, ad.adView, ad.callback);
        return views;
    }

    @Override
    public void onRendered(AdContent content, ViewGroup container, View adView) {

    }

    @Override
    public ViewSize measureSize(AdContent content, ViewGroup parent) {
        // Each axis falls back separately when it is not positive. For example, width 0 and height
        // 400 give 690 by 400.
        int width = content.getWidth() > 0 ? content.getWidth() : 690;
        int height = content.getHeight() > 0 ? content.getHeight() : 338;
        return new ViewSize(width, height);
    }

    /**
     * Builds a new holder, fills it, mounts it as the container's only child and returns the views
     * for the media branch taken. A gdt_video poster returns four views, an image poster three,
     * and every other case two. Glide and mounting use the container argument, while createHolder
     * inflates with the field.
     */
    private View[] bindScreenAd(AdContent content, ViewGroup container, String title, String desc, String extra, String iconUrl, String posterUrl, View adView, AdViewHandler listener) {
        //region WRAPPER
        holder = createHolder(content.getCp(), content.getSizeType(), content.getFlipSwitch(), listener);
        // All three provider logos start hidden, so at most one is shown below and an unlisted cp
        // shows none. cp must not be null, since equals is called on it.
        holder.view.findViewById(R.id.cp_logo).setVisibility(View.GONE);
        holder.view.findViewById(R.id.cp_sogou_logo).setVisibility(View.GONE);
        holder.view.findViewById(R.id.cp_gdt_logo).setVisibility(View.GONE);
        if (content.getCp().equals("toutiao")) {
            ((ImageView) holder.view.findViewById(R.id.cp_logo)).setImageResource(R.drawable.style_1_tt);
            holder.view.findViewById(R.id.cp_logo).setVisibility(View.VISIBLE);
        } else if (content.getCp().equals("evveza")) {
            ((ImageView) holder.view.findViewById(R.id.cp_logo)).setImageResource(R.drawable.style_1_yy);
            holder.view.findViewById(R.id.cp_logo).setVisibility(View.VISIBLE);
        } else if (content.getCp().equals("baidu")) {
            ((ImageView) holder.view.findViewById(R.id.cp_logo)).setImageResource(R.drawable.style_1_bd);
            holder.view.findViewById(R.id.cp_logo).setVisibility(View.VISIBLE);
        } else if (content.getCp().equals("sogou")) {
            holder.view.findViewById(R.id.cp_sogou_logo).setVisibility(View.VISIBLE);
        } else if (content.getCp().equals("guangdiantong")) {
            holder.view.findViewById(R.id.cp_gdt_logo).setVisibility(View.VISIBLE);
        }else if (content.getCp().equals("kuaishou")) {
            ((ImageView) holder.view.findViewById(R.id.cp_logo)).setImageResource(R.drawable.style_1_ks);
            holder.view.findViewById(R.id.cp_logo).setVisibility(View.VISIBLE);
        }

        if ("sogou".equals(content.getCp())) {
            holder.view.setTag(content);
        }
        String tTitle = title;

        // A null or empty title is replaced by a fixed built-in text.
        if (TextUtils.isEmpty(tTitle)) {
            tTitle = "支持正版阅读";
        }
        ((TextView) holder.view.findViewById(R.id.text_title)).setText(tTitle);
        ((TextView) holder.view.findViewById(R.id.text_desc)).setText(desc);
        // Each bind inflates a new view, so a hidden description never needs to be shown again for
        // the next ad.
        if (TextUtils.isEmpty(desc)) {
            ((TextView) holder.view.findViewById(R.id.text_desc)).setVisibility(View.GONE);
        }

        ImageView iv = holder.view.findViewById(R.id.ad_insert_screen_icon);
        // A non-empty icon URL that differs from the poster URL is loaded with Glide. Otherwise a
        // known cp gets its bundled logo, and any other cp loads the poster URL as the icon.
        if (!TextUtils.isEmpty(iconUrl) && !iconUrl.equals(posterUrl)) {
            Glide.with(container.getContext()).load(iconUrl).into(iv);
        } else {
            switch (content.getCp()) {
                case "toutiao":
                    iv.setImageResource(R.drawable.logo_csj);
                    break;
                case "guangdiantong":
                    iv.setImageResource(R.drawable.logo_gdt);
                    break;
                case "baidu":
                    iv.setImageResource(R.drawable.logo_baidu);
                    break;
                case "sogou":
                    iv.setImageResource(R.drawable.logo_sogou);
                    break;
                case "kuaishou":
                    iv.setImageResource(R.drawable.logo_kuaishou);
                    break;
                default:
                    Glide.with(container.getContext()).load(posterUrl).into(iv);
                    break;
            }
        }
        //endregion
        View[] views = null;
        // A poster URL that starts with gdt_video# selects the media-view layout. The express,
        // video and image areas are hidden, the gdt logo is forced on and cp_logo is hidden, which
        // overrides the logo chosen above.
        if (posterUrl != null && posterUrl.startsWith("gdt_video#")) {
            holder.view.findViewById(R.id.express_ad).setVisibility(View.GONE);
            holder.view.findViewById(R.id.express_big_pic_ad).setVisibility(View.GONE);
            holder.view.findViewById(R.id.video_poster).setVisibility(View.GONE);
            holder.view.findViewById(R.id.gdt_media_view).setVisibility(View.VISIBLE);
            holder.view.findViewById(R.id.ll_native_ad).setVisibility(View.VISIBLE);
            holder.view.findViewById(R.id.cp_gdt_logo).setVisibility(View.VISIBLE);
            holder.view.findViewById(R.id.img_poster).setVisibility(View.GONE);
            holder.view.findViewById(R.id.cp_logo).setVisibility(View.GONE);
            holder.mode = 2;
            views = new View[]{holder.view, holder.view.findViewById(R.id.gdt_media_view), holder.view.findViewById(R.id.button), holder.view.findViewById(R.id.cp_gdt_logo)};
        } else if (posterUrl != null && posterUrl.length() > 0) {
            // Any other non-empty poster URL is loaded as a still image, and img_poster is
            // returned in the view array.
            ImageView img = holder.view.findViewById(R.id.img_poster);
            img.setVisibility(View.VISIBLE);
            holder.view.findViewById(R.id.ll_native_ad).setVisibility(View.VISIBLE);
            holder.view.findViewById(R.id.video_poster).setVisibility(View.GONE);
            holder.view.findViewById(R.id.express_ad).setVisibility(View.GONE);
            holder.view.findViewById(R.id.express_big_pic_ad).setVisibility(View.GONE);
            Glide.with(container.getContext()).load(posterUrl).into(img);
            holder.mode = 2;
            views = new View[]{holder.view, img, holder.view.findViewById(R.id.button)};
        } else {
            // With no poster, type 2 content places the supplied adView in an express area and
            // hides the native text block.
            if (content.getType() == 2) {
                holder.view.findViewById(R.id.video_poster).setVisibility(View.GONE);
                holder.view.findViewById(R.id.ll_native_ad).setVisibility(View.GONE);
                holder.view.findViewById(R.id.img_poster).setVisibility(View.GONE);
                holder.view.findViewById(R.id.cp_logo).setVisibility(View.GONE);
                ViewGroup express_ad = holder.view.findViewById(R.id.express_ad);
                ViewGroup express_big_pic_ad = holder.view.findViewById(R.id.express_big_pic_ad);
                // sizeType 2 picks the big-picture area. removeAllViews keeps exactly one child in
                // whichever area is used.
                if (content.getSizeType() == 2) {
                    express_ad.setVisibility(View.GONE);
                    express_big_pic_ad.setVisibility(View.VISIBLE);
                    express_big_pic_ad.removeAllViews();
                    express_big_pic_ad.addView(adView);
                } else {
                    express_big_pic_ad.setVisibility(View.GONE);
                    express_ad.setVisibility(View.VISIBLE);
                    express_ad.removeAllViews();
                    express_ad.addView(adView);
                }
                holder.mode = 2;

                views = new View[]{holder.view, holder.view.findViewById(R.id.button)};
            } else {
                // Any other type puts adView inside video_poster and keeps the native text block
                // visible.
                holder.view.findViewById(R.id.express_ad).setVisibility(View.GONE);
                holder.view.findViewById(R.id.express_big_pic_ad).setVisibility(View.GONE);
                holder.view.findViewById(R.id.video_poster).setVisibility(View.VISIBLE);
                holder.view.findViewById(R.id.ll_native_ad).setVisibility(View.VISIBLE);
                holder.view.findViewById(R.id.img_poster).setVisibility(View.GONE);
                holder.view.findViewById(R.id.cp_logo).setVisibility(View.GONE);
                ((ViewGroup) holder.view.findViewById(R.id.video_poster)).removeAllViews();
                ((ViewGroup) holder.view.findViewById(R.id.video_poster)).addView(adView);
                holder.mode = 2;
                views = new View[]{holder.view, holder.view.findViewById(R.id.button)};
            }
        }
        // Clearing the container first makes the new view its only child. The container is then
        // shown even if hideContainer had hidden it.
        container.removeAllViews();
        container.addView(holder.view);
        container.setVisibility(View.VISIBLE);
        return views;
    }

    private void hideContainer() {
        // Drops the holder without releasing its listener, then hides the container. If the
        // container is not yet set, the call throws inside the try and the exception is only
        // printed.
        try {
            holder = null;
            if (container.getVisibility() == View.VISIBLE) {
                container.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region WRAPPER
    private ScreenAdHolder createHolder(String cp, int type, int id, AdViewHandler listener) {
        // guangdiantong and sogou get their own layouts, and every other cp shares the normal one.
        // Inflating with a null parent leaves the layout params to the container that adds the
        // view.
        View view;
        int mode;
        if (cp.equals("guangdiantong")) {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.ad_read_page_screen_gdt, null, false);
            mode = 2;
        } else if (cp.equals("sogou")) {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.ad_read_page_screen_sogou, null, false);
            mode = 2;
        } else {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.ad_read_page_screen_normal, null, false);
            mode = 1;
        }
        ScreenAdHolder holder1 = new ScreenAdHolder(cp, type, mode, view, id, listener);
        applyTextStyle(holder1);
        return holder1;
    }

    /**
     * Gives the description a fixed opaque colour. If a layout has no TextView at text_desc, the
     * exception is printed and ignored.
     */
    public void applyTextStyle(final ScreenAdHolder holder) {
        try {
            ((TextView) holder.view.findViewById(R.id.text_desc)).setTextColor(0xFF3C3D38);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class ScreenAdHolder {
        View view;
        /**
         * Set to 2 by every branch of bindScreenAd after construction.
         */
        int mode;
        AdViewHandler listener;

        ScreenAdHolder(String cp, int type, int mode, View view, int id, AdViewHandler listener) {
            this.listener = listener;
            this.view = view;
        }
    }
    // endregion


    @Override
    public void unregister() {
        // Pending messages are cleared first, so the load guard and any attach message stop. The
        // listener is then released before hideContainer discards the holder.
        super.unregister();
        AdManager2.getInstance().resetAdList(34);
        handler.removeCallbacksAndMessages(null);
        if (holder != null && holder.listener != null) {
            holder.listener.release();
            holder.listener = null;
            holder = null;
        }
        hideContainer();
    }

    @Override
    public void block() {
        super.block();
    }

    @Override
    public void register() {
        super.register();
        // Resumes the current listener, if there is one, after the base registration.
        if (holder != null && holder.listener != null) {
            holder.listener.resume();
        }
    }


    public void setContainer(ViewGroup container) {
        // Must be called before setPageTag or any bind, because loadAd, createHolder and
        // hideContainer all read this field.
        this.container = container;
    }

    public void loadAd(AdContent excludeAd) {
        // While message 1 is pending, meaning within one second of the last accepted call, further
        // calls are dropped. For example, calls at 0 ms and 400 ms produce one request, and a call
        // at 1200 ms goes through.
        if (handler.hasMessages(1)) {
            return;
        }
        handler.sendEmptyMessageDelayed(1, 1000);
        AdManager2.getInstance().showChapterPageAd(pageTag, excludeAd, container);
    }

    public void setPageTag(String pageTag) {
        // The tag is stored before the load, so the request uses it. A tag set inside the guard
        // window is kept, but it triggers no load until a later call.
        this.pageTag = pageTag;
        loadAd(null);
    }

}
