/*
 * Manages the single ad slot shown at the end of a chapter, slot 3. The ad manager calls
 * requestViews to build a card, and each new card is queued at the front of pendingItems with
 * state 2. activateNextItem then moves the oldest ready card into adContainer as currentItem.
 * updateLayout decides on each layout pass whether to show, position or hide that card, or to ask
 * for a new one. bindViews must run before any method that touches the views, and clearAd or
 * unregister release every callback and empty the queue.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.cache.AdSlot;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.ad.cache.ViewsProvider;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.read.ChapterAdsCfg;
import com.evveza.adreader.bean.read.CoinVipCfgBean;
import com.evveza.adreader.service.ad.handler.view.AdRemoveCoverView;
import com.evveza.adreader.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ChapterEndAdController extends AdSlot {

    public static int MODE_ONE;
    public static int MODE_TWO;
    public static int MODE_THREE;
    public static int MODE_FOUR;
    public static int MODE_FIVE;


    /**
     * View references supplied by bindViews. canShowAd, updateLayout, hideAll and clearAd
     * dereference them without null checks, so bindViews has to come first.
     */
    private volatile View nightView;
    private volatile ViewGroup adContainer;
    private RelativeLayout adLayout;
    private int titleColor, descColor;
    private volatile TextView removeAdButton;

    /**
     * Set to true once a card has been built, and reset when it is attached, hidden, cleared or
     * re-requested. updateLayout uses it to choose between re-checking the block rule and issuing
     * a new request.
     */
    private boolean adShowing = false;

    /**
     * Character range of the current chapter segment. requestAd turns it into a length for the
     * block check.
     */
    private int startPos = 0;
    private int endPos = 0;

    public static int STATE_IDLE;
    public static int STATE_LOADING;
    public static int STATE_SHOWN;
    public static int STATE_HIDDEN;


    /**
     * Only clearAd writes this field, resetting it to 0. activateNextItem refuses to swap cards
     * while it equals 4.
     */
    private int adState;
    private boolean chapterFlag = false;
    private ChapterAdsCfg adsConfig = null;

    private boolean nightMode = false;

    /**
     * Wall-clock time in milliseconds before which canShowAd reports false, even if a card is
     * ready.
     */
    private long blockUntil = 0;
    private AdRemoveCoverView.RemoveAdActionListener removeCoverListener;

    /**
     * Acts only on message 32, re-attaching the current card's view to its handler. Message 1 is
     * used in requestAd purely as a one-second throttle and is ignored here.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 32) {
                try {
                    // currentItem is volatile and may be null by the time the message runs. Any
                    // resulting exception is caught and printed.
                    if (currentItem.callback != null) {
                        currentItem.callback.attach(currentItem.view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Shared by every remove button created in createAdItem.
     */
    private View.OnClickListener clickListener = view -> onRemoveClicked(view);

    /**
     * currentItem is the card currently placed in adContainer. pendingItems holds built cards
     * waiting to be shown, with the newest at index 0.
     */
    private volatile AdItem currentItem;
    private volatile List<AdItem> pendingItems = new ArrayList<>();
    private volatile View adView;

    public ChapterEndAdController() {
        super(3);
    }

    /**
     * One built ad card. kind holds the content's flip switch value, and itemType is 2 for the
     * provider-specific layout and 1 otherwise.
     */
    static class AdItem {
        AdViewHandler callback;
        int kind;
        int itemType;
        /**
         * Lifecycle used here: 0 when created, 2 when built and ready, and 5 once updateLayout has
         * attached it for display.
         */
        int itemState;
        View view;

        AdItem(String cp_name, int itemType, View view, int kind, AdViewHandler callback) {
            this.itemType = itemType;
            this.view = view;
            this.itemState = 0;
            this.kind = kind;
            this.callback = callback;
        }
    }

    /**
     * Builds a card for one ad, fills in its text and provider logo, and picks one of four media
     * layouts based on key and content type. It queues the card and returns the views the ad
     * manager should register.
     */
    private ViewsProvider buildAdView(AdContent content, ViewGroup container, String appName, final String appTitle, final String appDesc,
                                      String buttonTitle, String key, final View adView, AdViewHandler callback, NativeResponse nativeResponse) {
        // The button text comes from appDesc, or a fixed fallback string when appDesc is empty.
        String buttonText = TextUtils.isEmpty(appDesc) ? "查看详情" : appDesc;

        // The title comes from appName and the description from appTitle, both trimmed. Blank
        // values are replaced with the fixed fallback line.
        String title = appName;
        String desc = appTitle;
        if (!TextUtils.isEmpty(title)) {
            title = title.trim();
        }
        if (!TextUtils.isEmpty(desc)) {
            desc = desc.trim();
        }
        // With no title, a non-empty description becomes the title and the fallback becomes the
        // description. For example, "" and "Foo" give the title "Foo" with the fallback below it.
        if (TextUtils.isEmpty(title)) {
            if (TextUtils.isEmpty(desc)) {
                title = "支持正版阅读";
            } else {
                title = desc;
                desc = "支持正版阅读";
            }
        } else {
            if (!TextUtils.isEmpty(desc)) {
                // A short description is padded with the fallback. For example, "Abc" (3
                // characters) becomes "Abc" followed by a space and the fallback, while a
                // 6-character description is left unchanged.
                if (desc.length() < 6) {
                    desc += " 支持正版阅读";
                }
            } else {
                desc = "支持正版阅读";
            }
        }

        AdItem item = createAdItem(content, content.getCp(), content.getFlipSwitch(), callback);
        // Picks the logo drawable that matches the content's cp value. One provider hides the
        // shared logo and shows its own logo view, and unknown providers show no logo.
        switch (content.getCp()) {
            case "toutiao":
                ((ImageView) item.view.findViewById(R.id.ad_logo)).setImageResource(R.drawable.style_1_tt);
                item.view.findViewById(R.id.ad_logo).setVisibility(View.VISIBLE);
                break;
            case "evveza":
                ((ImageView) item.view.findViewById(R.id.ad_logo)).setImageResource(R.drawable.style_1_yy);
                item.view.findViewById(R.id.ad_logo).setVisibility(View.VISIBLE);
                break;
            case "baidu":
                ((ImageView) item.view.findViewById(R.id.ad_logo)).setImageResource(R.drawable.style_1_bd);
                item.view.findViewById(R.id.ad_logo).setVisibility(View.VISIBLE);
                break;
            case "kuaishou":
                ((ImageView) item.view.findViewById(R.id.ad_logo)).setImageResource(R.drawable.style_1_ks);
                item.view.findViewById(R.id.ad_logo).setVisibility(View.VISIBLE);
                break;
            case "guangdiantong":
                item.view.findViewById(R.id.ad_logo).setVisibility(View.GONE);
                item.view.findViewById(R.id.chapter_end_gdt_logo).setVisibility(View.VISIBLE);
                break;
            case "xiaomi":
                ((ImageView) item.view.findViewById(R.id.ad_logo)).setImageResource(R.drawable.style_1_xm);
                item.view.findViewById(R.id.ad_logo).setVisibility(View.VISIBLE);
                break;
            default:
                item.view.findViewById(R.id.ad_logo).setVisibility(View.GONE);
                break;
        }
        if ("sogou".equals(content.getCp())) {
            item.view.setTag(content);
        }
        // Inserted at the front, while activateNextItem scans from the back, so the oldest ready
        // card is shown first.
        pendingItems.add(0, item);

        ((TextView) item.view.findViewById(R.id.ad_title)).setText(title);
        if (!TextUtils.isEmpty(desc)) {
            item.view.findViewById(R.id.ad_desc).setVisibility(View.VISIBLE);
            ((TextView) item.view.findViewById(R.id.ad_desc)).setText(desc);
        } else {
            item.view.findViewById(R.id.ad_desc).setVisibility(View.GONE);
        }
        ((TextView) item.view.findViewById(R.id.ad_button)).setText(buttonText);

        // Each branch below shows exactly one of the media areas, marks the card ready (state 2)
        // and collects the views to register. The first view is always the card's root.
        final View[] views;
        //如果是广点通视频广告
        if (null != key && key.startsWith("gdt_video#")) {
            // A key carrying the video prefix uses the dedicated media view.
            item.view.findViewById(R.id.gdt_media_view).setVisibility(View.VISIBLE);
            item.view.findViewById(R.id.ll_native_ad).setVisibility(View.VISIBLE);
            item.view.findViewById(R.id.img_poster).setVisibility(View.GONE);
            item.view.findViewById(R.id.video_poster).setVisibility(View.GONE);
            item.view.findViewById(R.id.express_ad).setVisibility(View.GONE);
            adShowing = true;
            item.itemState = 2;
            views = new View[]{item.view, item.view.findViewById(R.id.gdt_media_view),item.view.findViewById(R.id.ad_right_container), item.view.findViewById(R.id.ad_title), item.view.findViewById(R.id.ad_desc), item.view.findViewById(R.id.chapter_end_gdt_logo), item.view.findViewById(R.id.ad_button),item.view.findViewById(R.id.iv_right_arrow_cp),item.view.findViewById(R.id.ad_button_group)};
        } else if (null != key && key.length() > 0) {
            // Any other non-empty key is treated as an image URL and loaded into the poster with
            // Glide.
            ImageView posterImageView = item.view.findViewById(R.id.img_poster);
            posterImageView.setVisibility(View.VISIBLE);
            item.view.findViewById(R.id.ll_native_ad).setVisibility(View.VISIBLE);
            item.view.findViewById(R.id.video_poster).setVisibility(View.GONE);
            item.view.findViewById(R.id.gdt_media_view).setVisibility(View.GONE);
            item.view.findViewById(R.id.express_ad).setVisibility(View.GONE);
            Glide.with(container.getContext()).load(key).into(posterImageView);
            adShowing = true;
            item.itemState = 2;
            // The gdt layout also registers its right container, logo and arrow, which the normal
            // layout's view list leaves out.
            if(content.getCp().equals("guangdiantong")){
                views = new View[]{item.view, posterImageView, item.view.findViewById(R.id.ad_title), item.view.findViewById(R.id.ad_right_container), item.view.findViewById(R.id.ad_desc), item.view.findViewById(R.id.chapter_end_gdt_logo), item.view.findViewById(R.id.ad_button), item.view.findViewById(R.id.iv_right_arrow_cp),item.view.findViewById(R.id.ad_button_group)};
            }else{
                views = new View[]{item.view, posterImageView, item.view.findViewById(R.id.ad_title), item.view.findViewById(R.id.ad_desc), item.view.findViewById(R.id.ad_button), item.view.findViewById(R.id.ad_button_group)};
            }
        } else if (content.getType() == 2) {
            // With no key and content type 2, the supplied ad view is hosted in the express
            // container. Otherwise it is hosted in the video poster container.
            this.adView = adView;
            item.view.findViewById(R.id.video_poster).setVisibility(View.GONE);
            item.view.findViewById(R.id.ll_native_ad).setVisibility(View.GONE);
            item.view.findViewById(R.id.img_poster).setVisibility(View.GONE);
            ViewGroup videoContainer = item.view.findViewById(R.id.express_ad);
            videoContainer.setVisibility(View.VISIBLE);
            // The container is emptied before the new view is added, so it never holds two ad
            // views.
            videoContainer.removeAllViews();
            videoContainer.addView(this.adView);
            adShowing = true;
            item.itemState = 2;
            views = new View[]{item.view, item.view.findViewById(R.id.ad_title), item.view.findViewById(R.id.ad_desc), item.view.findViewById(R.id.ad_button),item.view.findViewById(R.id.iv_right_arrow_cp),item.view.findViewById(R.id.ad_button_group)};
        } else {
            this.adView = adView;
            item.view.findViewById(R.id.express_ad).setVisibility(View.GONE);
            item.view.findViewById(R.id.video_poster).setVisibility(View.VISIBLE);
            item.view.findViewById(R.id.ll_native_ad).setVisibility(View.VISIBLE);
            item.view.findViewById(R.id.img_poster).setVisibility(View.GONE);
            if (content.getCp().equals("baidu") || content.getCp().equals("toutiao")) {
                item.view.findViewById(R.id.ad_logo).setVisibility(View.VISIBLE);
            } else {
                item.view.findViewById(R.id.ad_logo).setVisibility(View.GONE);
            }
            ViewGroup videoContainer = item.view.findViewById(R.id.video_poster);
            videoContainer.removeAllViews();
            videoContainer.addView(this.adView);
            adShowing = true;
            item.itemState = 2;
            views = new View[]{item.view, item.view.findViewById(R.id.ad_title), item.view.findViewById(R.id.ad_desc), item.view.findViewById(R.id.ad_button),item.view.findViewById(R.id.iv_right_arrow_cp),item.view.findViewById(R.id.ad_button_group)};
        }

        return new ChapterAdResult(views, item);
    }

    /**
     * Exposes the view array to the ad manager through getViews.
     */
    static class ChapterAdResult implements ViewsProvider {

        private View[] views;

        public ChapterAdResult(View[] v, AdItem item) {
            this.views = v;
        }

        @Override
        public View[] getViews() {
            return views;
        }
    }

    /**
     * A card can be shown only if the container holds a child, currentItem is set and the
     * blockUntil time has passed.
     */
    private boolean canShowAd() {
        return adContainer.getChildCount() > 0 && currentItem != null && blockUntil < System.currentTimeMillis();
    }

    /**
     * Starts a new tail-ad request for the stored chapter range, or clears the slot when the ad
     * manager says this range is blocked.
     */
    private void requestAd(AdContent ignore) {
        adShowing = false;
        // Throttle: a pending message 1 means a request was made less than one second ago, so this
        // call does nothing.
        if (!messageHandler.hasMessages(1)) {
            messageHandler.sendEmptyMessageDelayed(1, 1000);
        } else {
            return;
        }

        // For example, startPos 1200 and endPos 4800 give a length of 3600.
        int currentLeng = this.endPos - this.startPos;
        if (AdManager2.getInstance().isAdBlocked(slotId, chapterFlag, currentLeng, adsConfig)) {
            clearAd();
        } else {
            AdManager2.getInstance().showChapterTailAd(adContainer, this.startPos, this.endPos, chapterFlag, adsConfig, ignore);
        }
    }

    /**
     * Hides the night overlay only in day mode. In night mode it is left as updateLayout set it.
     */
    private void hideNightView() {
        if (nightView == null) {
            return;
        }
        if (!nightMode) {
            nightView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the remove-ad popup for the content stored on the button, but only when a card is
     * currently shown and a listener is set.
     */
    private void onRemoveClicked(View view) {
        Object object = view.getTag(R.id.remove_ad_content);
        if (object == null) {
            return;
        }
        AdContent content = (AdContent) object;
        if (currentItem == null || currentItem.view == null) {
            return;
        }
        if (removeCoverListener != null) {
            removeCoverListener.showRemovePopWindow(3, content, view);
        }
    }

    /**
     * Exceptions are caught so that a card missing one of these views cannot break a color update.
     */
    private void applyTextColors(AdItem item, int titleColor, int descColor, boolean nightMode) {
        try {
            View view = item.view;
            ((TextView) view.findViewById(R.id.ad_title)).setTextColor(titleColor);
            ((TextView) view.findViewById(R.id.ad_desc)).setTextColor(descColor);
            hideNightView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the card layout for the provider and wires its remove button. The card is styled
     * with the current colors so that it matches the page from the start.
     */
    private AdItem createAdItem(AdContent content, String cp_name, int flip_switch, AdViewHandler callback) {
        int itemType;
        View view;

        if (cp_name.equals("guangdiantong")) {
            itemType = 2;
        } else {
            itemType = 1;
        }

        if (itemType == 2) {
            view = LayoutInflater.from(adContainer.getContext()).inflate(R.layout.ad_chapter_end_gdt, null, false);
        } else {
            view = LayoutInflater.from(adContainer.getContext()).inflate(R.layout.ad_chapter_end_normal, null, false);
        }

        // removeAdButton is overwritten with each new card, so it always refers to the most
        // recently built card's button.
        removeAdButton = view.findViewById(R.id.chapter_end_ad_remove);
        removeAdButton.setTag(R.id.remove_ad_content, content);
        removeAdButton.setOnClickListener(clickListener);
        AdItem item = new AdItem(cp_name, itemType, view, flip_switch, callback);
        applyTextColors(item, titleColor, descColor, nightMode);
        return item;
    }

    private void releaseView(int itemType, View view) {
    }

    public void onCoinVipConfig(CoinVipCfgBean bean) {

    }

    @Override
    public void onRendered(AdContent content, ViewGroup container, View adView) {

    }

    /**
     * Called by the reader to ask for an ad for a chapter range. The range and config are stored
     * for requestAd.
     */
    public void requestChapterAd(int startPos, int endPos, boolean chapterFlag, ChapterAdsCfg adsConfig) {
        // Skips the request if a queued card is already ready (state 2), or if more than 3 cards
        // are queued.
        if (countItemsOfType(2) >= 1) {
            return;
        }
        if (this.pendingItems.size() > 3) {
            return;
        }
        this.startPos = startPos;
        this.endPos = endPos;
        this.chapterFlag = chapterFlag;
        this.adsConfig = adsConfig;
        this.requestAd(null);
    }

    public void setBlockUntil(long blockUntil) {
        this.blockUntil = blockUntil;
    }

    /**
     * In night mode both colors are forced to a fixed grey, whatever is passed in. The shown card
     * and every queued card are then recolored.
     */
    public void setColorScheme(int bgColor, int titleColor, int descColor, boolean nightMode) {
        if (nightMode) {
            titleColor = 0xffb5b5b5;
            descColor = 0xffb5b5b5;
        }
        this.titleColor = titleColor;
        this.descColor = descColor;
        this.nightMode = nightMode;
        if (currentItem != null) {
            applyTextColors(currentItem, this.titleColor, this.descColor, nightMode);
        }
        for (int i = 0; i < this.pendingItems.size(); i++) {
            AdItem item = this.pendingItems.get(i);
            applyTextColors(item, this.titleColor, this.descColor, nightMode);
        }
        hideNightView();
    }

    /**
     * Called on layout. It shows and positions the card when canShowAd allows it, and returns true
     * in that case. Otherwise it hides the slot and either re-checks the block rule or requests a
     * new ad, returning false.
     */
    public boolean updateLayout(int startPoint, int endPoint, boolean nightMode, ChapterAdsCfg config, int offsetY) {
        // The nightMode argument is stored in chapterFlag, which requestAd and the block check
        // use. Overlay visibility follows the field this.nightMode.
        chapterFlag = nightMode;
        if (canShowAd()) {
            if (adLayout.getVisibility() != View.VISIBLE) {
                adContainer.setVisibility(View.VISIBLE);
                adLayout.setVisibility(View.VISIBLE);
                if (this.nightMode) {
                    nightView.setVisibility(View.VISIBLE);
                }
            }
            // Places the card 30dp below the given offset. For example, an offsetY of 200 gives
            // 200 plus 30dp converted to pixels.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
            layoutParams.topMargin = offsetY + (int) ScreenUtils.dp2px(adLayout.getContext(), 30.0F);
            adLayout.setLayoutParams(layoutParams);
            // The card is re-attached to its handler on each successful pass, and then marked as
            // shown (state 5).
            if (currentItem.callback != null) {
                currentItem.callback.attach(currentItem.view);
            }
            currentItem.itemState = 5;
            adShowing = false;
            return true;
        }
        // Views are toggled only when they are not already gone, which avoids redundant visibility
        // changes on every pass.
        if (adLayout.getVisibility() != View.GONE) {
            adContainer.setVisibility(View.GONE);
            adLayout.setVisibility(View.GONE);
            nightView.setVisibility(View.GONE);
        }
        // While a built card exists, it is only checked against the block rule. With no card, a
        // new request is made, subject to the one-second throttle.
        if (adShowing) {
            int currentLeng = endPoint - startPoint;
            if (AdManager2.getInstance().isAdBlocked(slotId, chapterFlag, currentLeng, config)) {
                clearAd();
            }
        } else {
            //请求广告
            requestAd(null);
        }
        return false;
    }

    /**
     * Promotes the oldest ready queued card to currentItem and releases the previous card's
     * handler before replacing the container's content.
     */
    public void activateNextItem() {
        try {
            // A current card that is ready but not yet shown (state 2) is never replaced.
            if (currentItem != null && currentItem.itemState == 2) {
                return;
            }
            if (adState == 4) {
                return;
            }
            AdItem next = null;
            int index = 0;
            for (int i = pendingItems.size() - 1; i >= 0; i--) {
                AdItem item = pendingItems.get(i);
                if (item.itemState == 2) {
                    next = item;
                    index = i;
                    break;
                }
            }
            if (next != null) {
                if (currentItem != null) {
                    if (currentItem.callback != null) {
                        currentItem.callback.release();
                        currentItem.callback = null;
                    }
                    if (currentItem.view != null) {
                        releaseView(currentItem.itemType, currentItem.view);
                    }
                    currentItem = null;
                }
                currentItem = next;
                // The container is emptied first, so it holds only the new card's view.
                adContainer.removeAllViews();
                adContainer.addView(currentItem.view);
                // index is the position found by the backward scan, so the promoted card is the
                // one removed from the queue.
                pendingItems.remove(index);
                hideNightView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShowError(AdContent content) {
        // Pending messages are dropped, which also clears the throttle, so the retry is issued
        // immediately with the failed content.
        messageHandler.removeCallbacksAndMessages(null);
        requestAd(content);
    }

    @Override
    public void onReady(Context activity, AdContent content) {
        // Content from site 14 clears the whole slot.
        if (content.getSiteId() == 14) {
            clearAd();
        }
    }

    @Override
    public View[] requestViews(AdContent content, ViewGroup container, AdSlot3 ad) {
        return buildAdView(content, container, ad.sourceName, ad.appId, ad.slotId, ad.adType, ad.extraKey, ad.adView, ad.callback, ad.nativeResponse).getViews();
    }

    @Override
    public ViewSize measureSize(AdContent content, ViewGroup container) {
        // Falls back to 690 by 338 when the content has no positive size. For example, width 0 and
        // height 400 give 690 by 400.
        int w = 690;
        int h = 338;
        if (content.getWidth() > 0) {
            w = content.getWidth();
        }
        if (content.getHeight() > 0) {
            h = content.getHeight();
        }
        return new ViewSize(w, h);
    }

    @Override
    public void block() {
        super.block();
    }

    @Override
    public void unregister() {
        super.unregister();
        clearAd();
        // Resets the ad manager's list for slot 3, the same id passed to the constructor.
        AdManager2.getInstance().resetAdList(3);
        messageHandler.removeCallbacksAndMessages(null);
        if (currentItem != null && currentItem.callback != null) {
            currentItem.callback.release();
            currentItem.callback = null;
            currentItem = null;
        }
    }

    /**
     * Resumes the shown card's handler after the slot is registered again.
     */
    @Override
    public void register() {
        super.register();
        if (currentItem != null && currentItem.callback != null) {
            currentItem.callback.resume();
        }
    }

    /**
     * Compares the argument against each queued card's itemState, not its itemType.
     * requestChapterAd uses it with 2 to count ready cards.
     */
    public int countItemsOfType(int itemType) {
        int counter = 0;
        for (int i = 0; i < pendingItems.size(); i++) {
            AdItem item = pendingItems.get(i);
            if (item.itemState == itemType) {
                counter++;
            }
        }
        return counter;
    }

    public void hideAll() {
        adShowing = false;
        if (adLayout.getVisibility() != View.GONE) {
            adContainer.setVisibility(View.GONE);
            nightView.setVisibility(View.GONE);
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Releases the handler of the shown card and of every queued card, empties the container and
     * queue, and resets the state. Exceptions are caught and printed.
     */
    public void clearAd() {
        try {
            adShowing = false;
            adState = 0;
            if (currentItem != null && currentItem.callback != null) {
                currentItem.callback.release();
                currentItem.callback = null;
            }
            currentItem = null;
            if (adLayout.getVisibility() == View.VISIBLE) {
                adContainer.setVisibility(View.GONE);
                nightView.setVisibility(View.GONE);
                adLayout.setVisibility(View.GONE);
            }
            adContainer.removeAllViews();
            for (AdItem item : pendingItems) {
                if (item.callback != null) {
                    item.callback.release();
                    item.callback = null;
                }
            }
            pendingItems.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before any layout or show call. The slot starts hidden.
     */
    public void bindViews(RelativeLayout adLayout, ViewGroup container, View nightView) {
        adContainer = container;
        this.nightView = nightView;
        this.adLayout = adLayout;
        hideAll();
    }

    public void setRemoveCoverListener(AdRemoveCoverView.RemoveAdActionListener listener) {
        removeCoverListener = listener;
    }

    /**
     * True when the shown card's flip-switch value is 1.
     */
    public boolean hasActiveVideo() {
        return currentItem != null && currentItem.kind == 1;
    }
}
