/*
 * Runs the full-page ad that appears between reading pages. Loaded ads come in through
 * requestViews. Each becomes a ScreenAdItem in adQueue, with an inflated view built by
 * buildAdView, or by the book views for book-recommendation content. Higher-ranked spare results
 * wait in adPool until requestAd or a later load can use them. showNextAd moves the oldest pending
 * item into the page container as currentSlot. showCurrentAd, markAdViewed and the Handler
 * countdown then run while the page is on screen, and block and register carry the remaining
 * countdown across pauses. init must be called first, because the page views it looks up are read
 * without null checks.
 */
package com.evveza.adreader.ad.chapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.ad.cache.AdAction;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.ad.cache.AdSlot;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.cache.BidQueue;
import com.evveza.adreader.ad.cache.ViewsProvider;
import com.evveza.adreader.ad.cache.policy.AdPolicy;
import com.evveza.adreader.ad.cache.policy.NewScreenAdPolicy;
import com.evveza.adreader.ad.cache.policy.PageNumListener;
import com.evveza.adreader.model.recom.BookItem;
import com.evveza.adreader.manager.recom.AdExposureManager;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.bus.AdPopEvent;
import com.evveza.adreader.bus.BuyVipEvent;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.app.AppBasicInfo;
import com.evveza.adreader.bean.read.AdChapterBean;
import com.evveza.adreader.bean.read.ChapterAdsCfg;
import com.evveza.adreader.bean.read.CoinVipCfgBean;
import com.evveza.adreader.bean.read.FaultTolerantBean;
import com.evveza.adreader.bean.read.ReadEndRecomCfg;
import com.evveza.adreader.bus.StringValue;
import com.evveza.adreader.service.ad.handler.view.AdRemoveCoverView;
import com.evveza.adreader.service.ad.handler.view.ScreenPageAdHighLightView;
import com.evveza.adreader.service.ad.partner.YYTS.view.TSScrennBookMatterView;
import com.evveza.adreader.service.ad.partner.YYTS.view.TSScrennBookOneView;
import com.evveza.adreader.service.ad.partner.YYTS.view.TSScrennBookView;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.ReadThemeConfig;
import com.evveza.adreader.util.ScreenUtils;
import com.evveza.adreader.util.cache.AppInfoHolder;
import com.evveza.adreader.util.cache.PageSize;
import com.evveza.adreader.util.net.ImageLoader;
import com.evveza.adreader.view.RewardTipView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class ScreenAdController extends AdSlot implements PageNumListener {
    /**
     * Set once by startAds so later calls to it return at once; no code here clears it, so later
     * chapter requests go through loadChapterAds.
     */
    private boolean initialized = false;
    /**
     * The page-level views are looked up once in init from the layout passed there, and stay null
     * until then; most public methods read them without a null check.
     */
    private volatile ViewGroup pageView;
    private volatile ViewGroup adContainer;
    private volatile ViewGroup splashContainer;
    private volatile TextView toastView;
    private volatile RewardTipView rewardTip;
    private volatile ImageView splashTipIcon;
    /**
     * Reader-page callbacks; buildAdView, requestViews and onReady call it without a null check,
     * so it must be set through init before any ad is loaded.
     */
    private AdPageListener adListener;
    /**
     * Filled by requestViews for book-recommendation content, holding one view for single or
     * matrix pages and three for the three-book page; onRendered walks it to report exposure.
     */
    private View[] bookViews;
    /**
     * Copied from the AdSlot3 pageIndex in requestViews before createSlot runs, because
     * inflateLayout reads it to pick the book layout: 1 selects the single or matrix layout,
     * anything else the three-book layout.
     */
    public int bookScreenType;
    /**
     * Type of the first book entry; with bookScreenType 1, a value of 2 selects the matrix layout
     * and any other value the single-book layout.
     */
    public int bookStyle;
    private AdRemoveCoverView.RemoveAdActionListener removeCoverListener;
    /**
     * Last page number passed to onPageNumber; it starts at -1, so showCurrentAd (which needs a
     * value above 0) does nothing until a positive page number arrives.
     */
    private int adLevel = -1;
    /**
     * True between block and register; onClosed reads it to decide whether the splash-hide
     * callback is sent.
     */
    private boolean paused = false;
    /**
     * Set when splash-style content finishes loading; block clears it after scheduling the hide
     * callback, so the hide is sent at most once per load.
     */
    private boolean splashShown = false;
    /**
     * Chapter range given to startAds or loadChapterAds; requestAd passes chapterEnd minus
     * chapterStart to isAdBlocked as the gap, and showNextAd measures its gap from chapterStart.
     */
    private int chapterStart = 0;
    private int chapterEnd = 0;
    private CoinVipCfgBean coinVipCfg;
    private boolean needAdCheck = false;
    private ChapterAdsCfg chapterAdsCfg = null;
    /**
     * Holds the earliest time a reward click is accepted again rather than the time of the last
     * click: the handlers store now + 2000 ms, so a second tap within two seconds is ignored.
     */
    private long lastClickTime = 0;
    /**
     * Countdown milliseconds left when the page was paused, carried from block to register; 0
     * means no pause is pending and the countdown restarts from the ad's pause time.
     */
    private long pauseRemaining = 0;

    /**
     * Pool of loaded results not yet on the page; requestAd and requestViews ask it for its best
     * entry and remove that entry only once it is actually built into a view.
     */
    private BidQueue adPool = new BidQueue(10);

    /**
     * One listener shared by every close button; onAdCloseClick uses the clicked view's id to
     * choose which remove cover to open.
     */
    private View.OnClickListener clickListener = v -> onAdCloseClick(v);

    /**
     * Book id used when building trace ids for the logs and when binding book-recommendation
     * views.
     */
    public String bookId;

    /**
     * Total chapter count, passed to the policy and used by the read-end recommendation check in
     * showNextAd.
     */
    public int chapterCount;

    /**
     * Builds the page view for one ad and queues it as pending. Callers pass the AdSlot3's
     * sourceName, appId, slotId, adType and extraKey into sourceName, cpName, extra, logo and img,
     * in that order. The slot goes in at index 0 of adQueue, and showNextAd scans from the end, so
     * older pending slots are shown first. One branch is chosen for the template (highlight,
     * gdt-style video, native video, image, express or media view) and for the size type, and the
     * returned array holds the views the ad callback should treat as clickable.
     */
    @SuppressLint("SetTextI18n")
    private ViewsProvider buildAdView(AdContent adContent, ViewGroup adc, String sourceName, String cpName, String extra, String logo, String img, View view, AdViewHandler callback, AdSlot3 result) {
        // The show is recorded with the policy when the view is built, not when showNextAd later
        // places it on the page.
        if (adPolicy != null) {
            adPolicy.recordShown(adContent);
        }
        ScreenAdItem slot = createSlot(adContent, callback);
        slot.state = 1;
        // Every badge view is hidden first so that only the provider branch below turns the
        // matching one back on.
        slot.view.findViewById(R.id.cp_logo).setVisibility(View.GONE);
        slot.view.findViewById(R.id.cp_sogou_logo).setVisibility(View.GONE);
        slot.view.findViewById(R.id.cp_gdt_logo).setVisibility(View.GONE);

        // The AdContent is stored as the view tag for this provider; showCurrentAd reads the tag
        // back to call reportFilled.
        if ("sogou".equals(adContent.getCp())) {
            slot.view.setTag(adContent);
        }

        adQueue.add(0, slot);
        View[] adView = null;

        // Highlight template: way 2 and not express type 2 and not the provider splash style;
        // every other container is hidden and ScreenPageAdHighLightView binds the content and
        // builds the clickable array itself.
        if (slot.content.getWay() == 2 && adContent.getType() != 2 && !isSplashStyle(slot.content)) {

            slot.view.findViewById(R.id.ll_native_ad).setVisibility(View.GONE);
            slot.view.findViewById(R.id.rl_native_big_ad).setVisibility(View.GONE);
            slot.view.findViewById(R.id.rl_native_big_ad_hl).setVisibility(View.VISIBLE);
            slot.view.findViewById(R.id.cv_mod_small).setVisibility(View.GONE);
            slot.view.findViewById(R.id.cv_mod_big).setVisibility(View.GONE);

            ScreenPageAdHighLightView adHighLightView = slot.view.findViewById(R.id.hl_native_ad);
            adView = adHighLightView.buildClickableViews(slot.view, adContent, sourceName, cpName, extra, logo, img, view, callback, result);
        } else {

            // Size type 1 fills empty texts with the fallback label, and the short-text rule pads
            // the title; other size types use the same rules but pad cpName instead and skip
            // trimming.
            if (adContent.getSizeType() == 1) {
                String title = sourceName;
                String desc = cpName;
                if (!TextUtils.isEmpty(sourceName)) {
                    // Trimming comes first, so a whitespace-only title such as "   " becomes empty
                    // and is treated as missing below.
                    title = sourceName.trim();
                }
                if (!TextUtils.isEmpty(cpName)) {
                    desc = cpName.trim();
                }

                // With no description the title moves down into the description and the fallback
                // label becomes the title: title "Hi" with an empty description ends as title =
                // fallback and desc = "Hi".
                if (TextUtils.isEmpty(desc)) {
                    if (TextUtils.isEmpty(title)) {
                        title = "支持正版阅读";
                    } else {
                        desc = title;
                        title = "支持正版阅读";
                    }
                } else if (!TextUtils.isEmpty(title)) {
                    //针对短文案广告，
                    if (title.length() < 5) {
                        // A title of four characters such as "Sale" becomes "Sale" plus a space
                        // and the fallback label; a title of five or more characters is left as it
                        // is.
                        title = title + " 支持正版阅读";
                    }
                } else {
                    title = "支持正版阅读";
                }
                sourceName = title;
                cpName = desc;
            } else {
                // Same rules for the other size types: sourceName "" with cpName "Deal" becomes
                // sourceName "Deal" and cpName = fallback, and cpName "Go" becomes "Go" plus the
                // fallback label.
                if (TextUtils.isEmpty(sourceName)) {
                    if (TextUtils.isEmpty(cpName)) {
                        sourceName = "支持正版阅读";
                    } else {
                        sourceName = cpName;
                        cpName = "支持正版阅读";
                    }
                } else if (!TextUtils.isEmpty(cpName)) {
                    //针对短文案广告，
                    if (cpName.length() < 5) {
                        cpName = cpName + " 支持正版阅读";
                    }
                } else {
                    cpName = "支持正版阅读";
                }
            }

            // The highlight container is hidden on every non-highlight path so it never shows
            // behind the native layouts.
            slot.view.findViewById(R.id.rl_native_big_ad_hl).setVisibility(View.GONE);

            // Each provider code gets its own badge drawable: size type 2 uses the big badge view
            // cp_logo_big, other sizes use cp_logo, and the unused one is hidden.
            switch (adContent.getCp()) {
                case "toutiao":
                    if (adContent.getSizeType() == 2) {
                        ((ImageView) slot.view.findViewById(R.id.cp_logo_big)).setImageResource(R.drawable.style_1_tt);
                        slot.view.findViewById(R.id.cp_logo_big).setVisibility(View.VISIBLE);
                        slot.view.findViewById(R.id.cp_logo).setVisibility(View.GONE);
                    } else {
                        ((ImageView) slot.view.findViewById(R.id.cp_logo)).setImageResource(R.drawable.style_0_tt);
                        slot.view.findViewById(R.id.cp_logo).setVisibility(View.VISIBLE);
                        slot.view.findViewById(R.id.cp_logo_big).setVisibility(View.GONE);
                    }
                    break;
                case "xiaomi":
                    if (adContent.getSizeType() == 2) {
                        ((ImageView) slot.view.findViewById(R.id.cp_logo_big)).setImageResource(R.drawable.style_1_xm);
                        slot.view.findViewById(R.id.cp_logo_big).setVisibility(View.VISIBLE);
                        slot.view.findViewById(R.id.cp_logo).setVisibility(View.GONE);
                    } else {
                        ((ImageView) slot.view.findViewById(R.id.cp_logo)).setImageResource(R.drawable.style_0_xm);
                        slot.view.findViewById(R.id.cp_logo).setVisibility(View.VISIBLE);
                        slot.view.findViewById(R.id.cp_logo_big).setVisibility(View.GONE);
                    }
                    break;
                case "baidu":
                    // The provider's splash style shows no badge at all, whatever the size type.
                    if (adContent.getStyle().equals("splash")) {
                        slot.view.findViewById(R.id.cp_logo).setVisibility(View.GONE);
                        slot.view.findViewById(R.id.cp_logo_big).setVisibility(View.GONE);
                    } else {
                        if (adContent.getSizeType() == 2) {
                            ((ImageView) slot.view.findViewById(R.id.cp_logo_big)).setImageResource(R.drawable.style_1_bd);
                            slot.view.findViewById(R.id.cp_logo).setVisibility(View.GONE);
                            slot.view.findViewById(R.id.cp_logo_big).setVisibility(View.VISIBLE);
                        } else {
                            ((ImageView) slot.view.findViewById(R.id.cp_logo)).setImageResource(R.drawable.style_0_bd);
                            slot.view.findViewById(R.id.cp_logo).setVisibility(View.VISIBLE);
                            slot.view.findViewById(R.id.cp_logo_big).setVisibility(View.GONE);
                        }
                    }
                    break;
                case "sogou":
                    // This provider and the next use dedicated logo views in their layouts instead
                    // of the shared cp_logo image.
                    slot.view.findViewById(R.id.cp_sogou_logo).setVisibility(View.VISIBLE);
                    break;
                case "guangdiantong":
                    slot.view.findViewById(R.id.cp_gdt_logo).setVisibility(View.VISIBLE);
                    break;
                case "kuaishou":
                    ((ImageView) slot.view.findViewById(R.id.cp_logo)).setImageResource(R.drawable.style_0_ks);
                    slot.view.findViewById(R.id.cp_logo).setVisibility(View.VISIBLE);
                    if (adContent.getSizeType() == 2) {
                        ((ImageView) slot.view.findViewById(R.id.cp_logo_big)).setImageResource(R.drawable.style_1_ks);
                        slot.view.findViewById(R.id.cp_logo_big).setVisibility(View.VISIBLE);
                    } else {
                        slot.view.findViewById(R.id.cp_logo_big).setVisibility(View.GONE);
                    }
                    break;
                case "jingzhuntong":
                    slot.view.findViewById(R.id.cp_jd_logo).setVisibility(View.VISIBLE);
                    break;
                case "aid":
                    ((ImageView) slot.view.findViewById(R.id.cp_logo)).setImageResource(R.drawable.style_0_ad);
                    slot.view.findViewById(R.id.cp_logo).setVisibility(View.VISIBLE);
                    break;
                case "huawei":
                    if (adContent.getSizeType() == 2) {
                        ((ImageView) slot.view.findViewById(R.id.cp_logo_big)).setImageResource(R.drawable.style_1_hw);
                        slot.view.findViewById(R.id.cp_logo).setVisibility(View.GONE);
                        slot.view.findViewById(R.id.cp_logo_big).setVisibility(View.VISIBLE);
                    } else {
                        ((ImageView) slot.view.findViewById(R.id.cp_logo)).setImageResource(R.drawable.style_0_hw);
                        slot.view.findViewById(R.id.cp_logo).setVisibility(View.VISIBLE);
                        slot.view.findViewById(R.id.cp_logo_big).setVisibility(View.GONE);
                    }
                    break;
                case "vivo":
                    if (adContent.getSizeType() == 2) {
                        ((ImageView) slot.view.findViewById(R.id.cp_logo_big)).setImageResource(R.drawable.style_1_vv);
                        slot.view.findViewById(R.id.cp_logo).setVisibility(View.GONE);
                        slot.view.findViewById(R.id.cp_logo_big).setVisibility(View.VISIBLE);
                    } else {
                        ((ImageView) slot.view.findViewById(R.id.cp_logo)).setImageResource(R.drawable.style_0_vv);
                        slot.view.findViewById(R.id.cp_logo).setVisibility(View.VISIBLE);
                        slot.view.findViewById(R.id.cp_logo_big).setVisibility(View.GONE);
                    }
                    // The native response is read without a null check, so results for this
                    // provider must carry one; its ad type decides whether the big action button
                    // is shown.
                    if (result.vivoNativeResponse.getAdType() == 8) {
                        ((TextView) slot.view.findViewById(R.id.button_big)).setVisibility(View.GONE);
                    } else {
                        ((TextView) slot.view.findViewById(R.id.button_big)).setVisibility(View.VISIBLE);
                    }
                    break;
                case "evveza":
                    ((ImageView) slot.view.findViewById(R.id.cp_logo)).setImageResource(R.drawable.style_1_yy);
                    slot.view.findViewById(R.id.cp_logo).setVisibility(View.VISIBLE);
                    break;
                case "youkeying": {
                    if (adContent.getSizeType() == 2) {
                        ((ImageView) slot.view.findViewById(R.id.cp_logo_big)).setImageResource(R.drawable.style_1_kv);
                        slot.view.findViewById(R.id.cp_logo).setVisibility(View.GONE);
                        slot.view.findViewById(R.id.cp_logo_big).setVisibility(View.VISIBLE);
                        // Big size returns from the switch here, so the aspect-ratio margin below
                        // applies only to the small layout.
                        break;
                    }
                    ImageView klevinView = (ImageView) slot.view.findViewById(R.id.cp_logo);
                    klevinView.setImageResource(R.drawable.style_0_kv);
                    klevinView.setVisibility(View.VISIBLE);
                    slot.view.findViewById(R.id.cp_logo_big).setVisibility(View.GONE);

                    // Places the small badge 12 dp above the bottom of the scaled ad: for a 1080
                    // px screen and a 640x360 ad the ad height is 1080 / 1.7778 = 607 px, so at
                    // density 3 the margin is 607 - 36 = 571 px.
                    int width = AppUtils.getScreenWidth(adc.getContext());
                    int klevinWidth = result.klevinNativeAd.getAdViewWidth();
                    int klevinHeight = result.klevinNativeAd.getAdViewHeight();

                    //自适应广告高度
                    FrameLayout.LayoutParams layoutParams_logo = (FrameLayout.LayoutParams) klevinView.getLayoutParams();
                    layoutParams_logo.topMargin = (int) (width / ((double) klevinWidth / (double) klevinHeight))
                            - (int) ScreenUtils.dp2px(EvveZaApplication.getContext(), 12);
                    klevinView.setLayoutParams(layoutParams_logo);
                    klevinView.requestLayout();
                    break;
                }
                default:
                    break;
            }
            if (TextUtils.isEmpty(sourceName)) {
                sourceName = "支持正版阅读";
            }
            ((TextView) slot.view.findViewById(R.id.text_title)).setText(sourceName);
            ((TextView) slot.view.findViewById(R.id.text_desc)).setText(cpName);
            // An empty description collapses its line instead of leaving a blank row under the
            // title.
            if (TextUtils.isEmpty(cpName)) {
                ((TextView) slot.view.findViewById(R.id.text_desc)).setVisibility(View.GONE);
            }

            // Both icon views get the same image, because the small and big layouts each show only
            // one of them.
            ImageView adInsertScreenIcon = (ImageView) slot.view.findViewById(R.id.ad_insert_screen_icon);
            ImageView adScreenBigIcon = (ImageView) slot.view.findViewById(R.id.ad_screen_big_icon);
            // 展示广告Icon
            if (!TextUtils.isEmpty(logo)) {
                // thumbnail(0.1f) makes Glide show a tenth-size version first while the full image
                // loads.
                Glide.with(adc.getContext()).load(logo) //
                        .thumbnail(0.1f).into(adInsertScreenIcon);
                Glide.with(adc.getContext()).load(logo) //
                        .thumbnail(0.1f).into(adScreenBigIcon);
            } else {
                switch (adContent.getCp()) {
                    case "kuaishou":
                        adInsertScreenIcon.setImageResource(R.drawable.logo_kuaishou);
                        adScreenBigIcon.setImageResource(R.drawable.logo_kuaishou);
                        break;
                    case "toutiao":
                        adInsertScreenIcon.setImageResource(R.drawable.logo_csj);
                        adScreenBigIcon.setImageResource(R.drawable.logo_csj);
                        break;
                    case "guangdiantong":
                        adInsertScreenIcon.setImageResource(R.drawable.logo_gdt);
                        adScreenBigIcon.setImageResource(R.drawable.logo_gdt);
                        break;
                    case "baidu":
                        adInsertScreenIcon.setImageResource(R.drawable.logo_baidu);
                        adScreenBigIcon.setImageResource(R.drawable.logo_baidu);
                        break;
                    case "sogou":
                        adInsertScreenIcon.setImageResource(R.drawable.logo_sogou);
                        adScreenBigIcon.setImageResource(R.drawable.logo_sogou);
                        break;
                    case "huawei":
                        adInsertScreenIcon.setImageResource(R.drawable.huawei_logo);
                        adScreenBigIcon.setImageResource(R.drawable.huawei_logo);
                        break;
                    case "vivo":
                        if (result.vivoNativeResponse.getAdLogo() != null) {
                            Bitmap vivoAdLogo = result.vivoNativeResponse.getAdLogo();
                            adInsertScreenIcon.setImageBitmap(vivoAdLogo);
                            adScreenBigIcon.setImageBitmap(vivoAdLogo);
                        } else {
                            if (!TextUtils.isEmpty(result.vivoNativeResponse.getAdMarkUrl())) {
                                ImageLoader.loadImage(adc.getContext(), result.vivoNativeResponse.getAdMarkUrl(), adInsertScreenIcon);
                                ImageLoader.loadImage(adc.getContext(), result.vivoNativeResponse.getAdMarkUrl(), adScreenBigIcon);
                            }
                        }
                        break;
                    default:
                        Glide.with(adc.getContext()).load(img) //
                                .thumbnail(0.1f).into(adInsertScreenIcon);
                        Glide.with(adc.getContext()).load(img) //
                                .thumbnail(0.1f).into(adScreenBigIcon);
                        break;
                }
            }

            // Video results marked by this prefix use the media view containers: the express,
            // poster and badge views are hidden, then the big or normal media layout is chosen by
            // size type.
            if (img != null && img.startsWith("gdt_video#")) {
                slot.view.findViewById(R.id.express_ad).setVisibility(View.GONE);
                slot.view.findViewById(R.id.express_ad_img_close).setVisibility(View.GONE);
                slot.view.findViewById(R.id.express_big_pic_ad).setVisibility(View.GONE);
                slot.view.findViewById(R.id.express_big_pic_ad_img_close).setVisibility(View.GONE);
                slot.view.findViewById(R.id.video_poster).setVisibility(View.GONE);
                slot.view.findViewById(R.id.img_poster).setVisibility(View.GONE);
                slot.view.findViewById(R.id.cp_logo).setVisibility(View.GONE);

                if (adContent.getSizeType() == 2) {
                    slot.view.findViewById(R.id.gdt_media_view).setVisibility(View.GONE);
                    slot.view.findViewById(R.id.nvv_video).setVisibility(View.GONE);
                    slot.view.findViewById(R.id.ll_native_ad).setVisibility(View.GONE);
                    slot.view.findViewById(R.id.video_poster_big).setVisibility(View.GONE);
                    slot.view.findViewById(R.id.gdt_media_view_big).setVisibility(View.VISIBLE);
                    slot.view.findViewById(R.id.rl_native_big_ad).setVisibility(View.VISIBLE);
                    slot.view.findViewById(R.id.cp_gdt_logo_big).setVisibility(View.VISIBLE);
                    ((TextView) slot.view.findViewById(R.id.text_title_big)).setText(sourceName);
                    ((TextView) slot.view.findViewById(R.id.tv_desc_big)).setText(cpName);

                    FrameLayout adInfoExpBigFl = slot.view.findViewById(R.id.big_ad_exp_app_info);
                    TextView version = slot.view.findViewById(R.id.big_ad_exp_app_version);
                    TextView authorName = slot.view.findViewById(R.id.big_ad_exp_app_author_name);
                    TextView appPermission = slot.view.findViewById(R.id.big_ad_exp_app_permissions);
                    FrameLayout line = slot.view.findViewById(R.id.big_ad_exp_line);
                    TextView privacyTv = slot.view.findViewById(R.id.big_ad_exp_app_privacy);
                    // Fills the app detail line (version, author, permission and privacy links)
                    // when the result carries loader data.
                    bindAppInfo(result, adInfoExpBigFl, version, authorName, adContent, appPermission, line, privacyTv);

                    // In every array built in this method the root slot.view comes first, followed
                    // by the media, badge, app-info and button views the callback should register
                    // for clicks.
                    adView = new View[]{slot.view, slot.view.findViewById(R.id.gdt_media_view_big), slot.view.findViewById(R.id.cp_gdt_logo_big),
                            adInfoExpBigFl, version, authorName,
                            slot.view.findViewById(R.id.button_big), slot.view.findViewById(R.id.ad_screen_big_button_arrow), slot.view.findViewById(R.id.ad_screen_big_button_group)};
                } else {
                    slot.view.findViewById(R.id.gdt_media_view).setVisibility(View.VISIBLE);
                    slot.view.findViewById(R.id.ll_native_ad).setVisibility(View.VISIBLE);
                    slot.view.findViewById(R.id.nvv_video).setVisibility(View.GONE);
                    slot.view.findViewById(R.id.gdt_media_view_big).setVisibility(View.GONE);
                    slot.view.findViewById(R.id.rl_native_big_ad).setVisibility(View.GONE);
                    slot.view.findViewById(R.id.cp_gdt_logo).setVisibility(View.VISIBLE);

                    FrameLayout adInfoExpFl = slot.view.findViewById(R.id.normal_ad_exp_app_info);
                    TextView version = slot.view.findViewById(R.id.normal_ad_exp_app_version);
                    TextView authorName = slot.view.findViewById(R.id.normal_ad_exp_app_author_name);
                    TextView appPermission = slot.view.findViewById(R.id.normal_ad_exp_app_permissions);
                    FrameLayout line = slot.view.findViewById(R.id.normal_ad_exp_line);
                    TextView privacyTv = slot.view.findViewById(R.id.normal_ad_exp_app_privacy);
                    bindAppInfo(result, adInfoExpFl, version, authorName, adContent, appPermission, line, privacyTv);

                    adView = new View[]{slot.view, slot.view.findViewById(R.id.gdt_media_view), slot.view.findViewById(R.id.bottom_container), slot.view.findViewById(R.id.cp_gdt_logo),
                            adInfoExpFl, version, authorName,
                            slot.view.findViewById(R.id.button), slot.view.findViewById(R.id.ad_screen_button_arrow), slot.view.findViewById(R.id.ad_screen_button_group)};
                }
            } else if (result.vivoNativeResponse != null && adContent.adType == 2) {
                slot.view.findViewById(R.id.express_ad).setVisibility(View.GONE);
                slot.view.findViewById(R.id.express_ad_img_close).setVisibility(View.GONE);
                slot.view.findViewById(R.id.express_big_pic_ad).setVisibility(View.GONE);
                slot.view.findViewById(R.id.express_big_pic_ad_img_close).setVisibility(View.GONE);
                slot.view.findViewById(R.id.video_poster).setVisibility(View.GONE);
                slot.view.findViewById(R.id.img_poster).setVisibility(View.GONE);
                slot.view.findViewById(R.id.cp_logo).setVisibility(View.GONE);

                slot.view.findViewById(R.id.gdt_media_view).setVisibility(View.GONE);
                slot.view.findViewById(R.id.video_poster_big).setVisibility(View.GONE);
                slot.view.findViewById(R.id.gdt_media_view_big).setVisibility(View.GONE);
                slot.view.findViewById(R.id.rl_native_big_ad).setVisibility(View.GONE);
                slot.view.findViewById(R.id.cp_gdt_logo_big).setVisibility(View.GONE);

                slot.view.findViewById(R.id.nvv_video).setVisibility(View.VISIBLE);

                slot.view.findViewById(R.id.ll_native_ad).setVisibility(View.VISIBLE);
                slot.view.findViewById(R.id.gdt_media_view_big).setVisibility(View.GONE);
                slot.view.findViewById(R.id.rl_native_big_ad).setVisibility(View.GONE);
                slot.view.findViewById(R.id.cp_gdt_logo).setVisibility(View.GONE);
                adView = new View[]{slot.view, slot.view.findViewById(R.id.nvv_video), slot.view.findViewById(R.id.ad_screen_button_group)};
            } else if (img != null && img.length() > 0) {
                if ((adContent.getCp().equals("xiaomi") || adContent.getCp().equals("guangdiantong")
                        || adContent.getCp().equals("toutiao") || adContent.getCp().equals("baidu")
                        || adContent.getCp().equals("huawei") || adContent.getCp().equals("evveza")
                        || adContent.getCp().equals("vivo")) && adContent.getSizeType() == 2) {
                    ImageView poster = (ImageView) slot.view.findViewById(R.id.img_poster_big);
                    poster.setVisibility(View.VISIBLE);
                    slot.view.findViewById(R.id.ll_native_ad).setVisibility(View.GONE);
                    slot.view.findViewById(R.id.rl_native_big_ad).setVisibility(View.VISIBLE);
                    slot.view.findViewById(R.id.video_poster).setVisibility(View.GONE);

                    slot.view.findViewById(R.id.express_ad).setVisibility(View.GONE);
                    slot.view.findViewById(R.id.express_ad_img_close).setVisibility(View.GONE);
                    slot.view.findViewById(R.id.express_big_pic_ad).setVisibility(View.GONE);
                    slot.view.findViewById(R.id.express_big_pic_ad_img_close).setVisibility(View.GONE);

                    ((TextView) slot.view.findViewById(R.id.text_title_big)).setText(sourceName);
                    ((TextView) slot.view.findViewById(R.id.tv_desc_big)).setText(cpName);
                    Glide.with(adc.getContext()).load(img)//
                            .thumbnail(0.1f).into(poster);

                    ((TextView) slot.view.findViewById(R.id.button_big)).setText(TextUtils.isEmpty(extra) ? "查看详情" : extra);
                    FrameLayout adInfoExpBigFl = slot.view.findViewById(R.id.big_ad_exp_app_info);
                    TextView version = slot.view.findViewById(R.id.big_ad_exp_app_version);
                    TextView authorName = slot.view.findViewById(R.id.big_ad_exp_app_author_name);
                    TextView appPermission = slot.view.findViewById(R.id.big_ad_exp_app_permissions);
                    FrameLayout line = slot.view.findViewById(R.id.big_ad_exp_line);
                    TextView privacyTv = slot.view.findViewById(R.id.big_ad_exp_app_privacy);
                    bindAppInfo(result, adInfoExpBigFl, version, authorName, adContent, appPermission, line, privacyTv);
                    // Each provider registers its own set of clickable views; those not listed
                    // here take the poster, the badge and the big button group.
                    if (adContent.getCp().equals("guangdiantong")) {
                        slot.view.findViewById(R.id.cp_logo).setVisibility(View.GONE);
                        slot.view.findViewById(R.id.cp_gdt_logo_big).setVisibility(View.VISIBLE);
                        adView = new View[]{slot.view, poster, slot.view.findViewById(R.id.ad_screen_big_button_group),
                                slot.view.findViewById(R.id.cp_gdt_logo_big),
                                adInfoExpBigFl, version, authorName,
                                slot.view.findViewById(R.id.button_big), slot.view.findViewById(R.id.ad_screen_big_button_arrow), slot.view.findViewById(R.id.ad_screen_big_button_group)};
                    } else if (adContent.getCp().equals("huawei")) {
                        slot.view.findViewById(R.id.cp_logo).setVisibility(View.VISIBLE);
                        slot.view.findViewById(R.id.cp_gdt_logo_big).setVisibility(View.GONE);

                        adView = new View[]{slot.view, slot.view.findViewById(R.id.text_title_big),
                                slot.view.findViewById(R.id.tv_desc_big), poster,
                                slot.view.findViewById(R.id.ad_screen_big_button_group)};
                    } else if (adContent.getCp().equals("vivo")) {
                        adView = new View[]{slot.view, slot.view.findViewById(R.id.button_big)};
                    } else if (adContent.getCp().equals("evveza")) {
                        // Content that ended with only the fallback title and no description hides
                        // the bottom info bar, since it would show nothing but the label.
                        if ("支持正版阅读".equals(sourceName) && TextUtils.isEmpty(cpName)) {
                            slot.view.findViewById(R.id.ad_read_page_bottom_view).setVisibility(View.GONE);
                        }
                        slot.view.findViewById(R.id.cp_logo).setVisibility(View.VISIBLE);
                        slot.view.findViewById(R.id.cp_gdt_logo_big).setVisibility(View.GONE);

                        slot.view.findViewById(R.id.ad_screen_big_button_group).setVisibility(View.GONE);
                        slot.view.findViewById(R.id.ad_screen_big_icon).setVisibility(View.GONE);

                        // This provider swaps the standard info block for its own block and writes
                        // the title and description there instead.
                        slot.view.findViewById(R.id.rl_ad_info).setVisibility(View.GONE);
                        slot.view.findViewById(R.id.rl_yueuyou_ad_info).setVisibility(View.VISIBLE);
                        ((TextView) slot.view.findViewById(R.id.text_title_big_evveza)).setText(sourceName);
                        ((TextView) slot.view.findViewById(R.id.tv_desc_big_yueuyou)).setText(cpName);

                        adView = new View[]{slot.view, poster, slot.view.findViewById(R.id.button_big)
                                , slot.view.findViewById(R.id.ad_screen_big_button_group), slot.view.findViewById(R.id.cp_logo)};
                    } else {
                        slot.view.findViewById(R.id.cp_logo).setVisibility(View.VISIBLE);
                        slot.view.findViewById(R.id.cp_gdt_logo_big).setVisibility(View.GONE);
                        adView = new View[]{slot.view, poster, slot.view.findViewById(R.id.cp_logo),
                                slot.view.findViewById(R.id.button_big), slot.view.findViewById(R.id.ad_screen_big_button_group)};
                    }
                } else {
                    ImageView poster = (ImageView) slot.view.findViewById(R.id.img_poster);
                    poster.setVisibility(View.VISIBLE);
                    slot.view.findViewById(R.id.ll_native_ad).setVisibility(View.VISIBLE);
                    slot.view.findViewById(R.id.video_poster).setVisibility(View.GONE);

                    slot.view.findViewById(R.id.express_ad).setVisibility(View.GONE);
                    slot.view.findViewById(R.id.express_ad_img_close).setVisibility(View.GONE);
                    slot.view.findViewById(R.id.express_big_pic_ad).setVisibility(View.GONE);
                    slot.view.findViewById(R.id.express_big_pic_ad_img_close).setVisibility(View.GONE);

                    Glide.with(adc.getContext()).load(img) //
                            .thumbnail(0.1f).into(poster);

                    FrameLayout adInfoExpFl = slot.view.findViewById(R.id.normal_ad_exp_app_info);
                    TextView version = slot.view.findViewById(R.id.normal_ad_exp_app_version);
                    TextView authorName = slot.view.findViewById(R.id.normal_ad_exp_app_author_name);
                    TextView appPermission = slot.view.findViewById(R.id.normal_ad_exp_app_permissions);
                    FrameLayout line = slot.view.findViewById(R.id.normal_ad_exp_line);
                    TextView privacyTv = slot.view.findViewById(R.id.normal_ad_exp_app_privacy);
                    bindAppInfo(result, adInfoExpFl, version, authorName, adContent, appPermission, line, privacyTv);
                    ((TextView) slot.view.findViewById(R.id.button)).setText(TextUtils.isEmpty(extra) ? "查看详情" : extra);

                    if (adContent.getCp().equals("huawei")) {
                        adView = new View[]{slot.view, slot.view.findViewById(R.id.text_title),
                                slot.view.findViewById(R.id.text_desc), poster,
                                slot.view.findViewById(R.id.button)};
                    } else if (adContent.getCp().equals("vivo")) {
                        adView = new View[]{slot.view, slot.view.findViewById(R.id.button)};
                    } else if (adContent.getCp().equals("guangdiantong")) {
                        adView = new View[]{slot.view, poster, slot.view.findViewById(R.id.bottom_container),
                                adInfoExpFl, version, authorName,
                                slot.view.findViewById(R.id.button), slot.view.findViewById(R.id.ad_screen_button_arrow), slot.view.findViewById(R.id.ad_screen_button_group)};
                    } else {
                        adView = new View[]{slot.view, poster, slot.view.findViewById(R.id.bottom_container),
                                adInfoExpFl, version, authorName,
                                slot.view.findViewById(R.id.button), slot.view.findViewById(R.id.ad_screen_button_group)};
                    }
                }
            } else if (adContent.getType() == 2) {

                slot.view.findViewById(R.id.video_poster).setVisibility(View.GONE);
                slot.view.findViewById(R.id.ll_native_ad).setVisibility(View.GONE);
                slot.view.findViewById(R.id.img_poster).setVisibility(View.GONE);
                slot.view.findViewById(R.id.cp_logo).setVisibility(View.GONE);

                ViewGroup expressAdLayout = slot.view.findViewById(R.id.express_ad);
                ImageView adClose = slot.view.findViewById(R.id.express_ad_img_close);

                ViewGroup expressBigAdLayout = slot.view.findViewById(R.id.express_big_pic_ad);
                ImageView adBigClose = slot.view.findViewById(R.id.express_big_pic_ad_img_close);

                if (adContent.getSizeType() == 2) {
                    slot.view.findViewById(R.id.cv_mod_big).setVisibility(View.VISIBLE);
                    expressAdLayout.setVisibility(View.GONE);
                    adClose.setVisibility(View.GONE);
                    expressBigAdLayout.setVisibility(View.VISIBLE);
                    adBigClose.setVisibility(View.VISIBLE);
                    expressBigAdLayout.removeAllViews();
                    expressBigAdLayout.addView(view);

                    ((TextView) slot.view.findViewById(R.id.button_big)).setText(TextUtils.isEmpty(extra) ? "查看详情" : extra);
                    ViewGroup adBottomLayout = slot.view.findViewById(R.id.ad_read_page_bottom_view);
                    // The provider splash style hides both the bottom bar and the big badge; all
                    // other express ads show them.
                    if (adContent.getCp().equals("baidu") && adContent.getStyle().equals("splash")) {
                        adBottomLayout.setVisibility(View.GONE);
                        slot.view.findViewById(R.id.cp_logo_big).setVisibility(View.GONE);
                    } else {
                        adBottomLayout.setVisibility(View.VISIBLE);
                        slot.view.findViewById(R.id.cp_logo_big).setVisibility(View.VISIBLE);
                    }
                    adView = new View[]{slot.view, slot.view.findViewById(R.id.button),
                            slot.view.findViewById(R.id.ad_screen_button_group)};
                } else {
                    slot.view.findViewById(R.id.cv_mod_small).setVisibility(View.VISIBLE);
                    expressBigAdLayout.setVisibility(View.GONE);
                    adBigClose.setVisibility(View.GONE);
                    expressAdLayout.setVisibility(View.VISIBLE);
                    adClose.setVisibility(View.VISIBLE);
                    expressAdLayout.removeAllViews();
                    expressAdLayout.addView(view);
                    adView = new View[]{slot.view, slot.view.findViewById(R.id.button),
                            slot.view.findViewById(R.id.ad_screen_button_group)};
                }
            } else {
                if (adContent.getSizeType() == 2) {
                    slot.view.findViewById(R.id.ll_native_ad).setVisibility(View.GONE);
                    slot.view.findViewById(R.id.img_poster_big).setVisibility(View.GONE);
                    slot.view.findViewById(R.id.gdt_media_view_big).setVisibility(View.GONE);
                    slot.view.findViewById(R.id.nvv_video).setVisibility(View.GONE);
                    slot.view.findViewById(R.id.rl_native_big_ad).setVisibility(View.VISIBLE);
                    FrameLayout adPoster = (FrameLayout) slot.view.findViewById(R.id.video_poster_big);
                    adPoster.setVisibility(View.VISIBLE);
                    // The poster frame is cleared before addView so a reused frame never holds two
                    // ad views.
                    adPoster.removeAllViews();
                    adPoster.addView(view);
                    ((TextView) slot.view.findViewById(R.id.text_title_big)).setText(sourceName);
                    ((TextView) slot.view.findViewById(R.id.tv_desc_big)).setText(cpName);

                    FrameLayout adInfoExpBigFl = slot.view.findViewById(R.id.big_ad_exp_app_info);
                    TextView version = slot.view.findViewById(R.id.big_ad_exp_app_version);
                    TextView authorName = slot.view.findViewById(R.id.big_ad_exp_app_author_name);
                    TextView appPermission = slot.view.findViewById(R.id.big_ad_exp_app_permissions);
                    FrameLayout line = slot.view.findViewById(R.id.big_ad_exp_line);
                    TextView privacyTv = slot.view.findViewById(R.id.big_ad_exp_app_privacy);
                    bindAppInfo(result, adInfoExpBigFl, version, authorName, adContent, appPermission, line, privacyTv);
                    ((TextView) slot.view.findViewById(R.id.button_big)).setText(TextUtils.isEmpty(extra) ? "查看详情" : extra);

                    ViewGroup adBottomLayout = slot.view.findViewById(R.id.ad_read_page_bottom_view);

                    if (adContent.getCp().equals("baidu") && adContent.getStyle().equals("splash")) {
                        adBottomLayout.setVisibility(View.GONE);
                    } else {
                        adBottomLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    slot.view.findViewById(R.id.ll_native_ad).setVisibility(View.VISIBLE);
                    slot.view.findViewById(R.id.express_ad).setVisibility(View.GONE);
                    slot.view.findViewById(R.id.express_ad_img_close).setVisibility(View.GONE);
                    slot.view.findViewById(R.id.express_big_pic_ad).setVisibility(View.GONE);
                    slot.view.findViewById(R.id.express_big_pic_ad_img_close).setVisibility(View.GONE);
                    slot.view.findViewById(R.id.img_poster).setVisibility(View.GONE);
                    FrameLayout adInfoExpFl = slot.view.findViewById(R.id.normal_ad_exp_app_info);
                    TextView version = slot.view.findViewById(R.id.normal_ad_exp_app_version);
                    TextView authorName = slot.view.findViewById(R.id.normal_ad_exp_app_author_name);
                    TextView appPermission = slot.view.findViewById(R.id.normal_ad_exp_app_permissions);
                    FrameLayout line = slot.view.findViewById(R.id.normal_ad_exp_line);
                    TextView privacyTv = slot.view.findViewById(R.id.normal_ad_exp_app_privacy);
                    bindAppInfo(result, adInfoExpFl, version, authorName, adContent, appPermission, line, privacyTv);
                    FrameLayout adPoster = (FrameLayout) slot.view.findViewById(R.id.video_poster);
                    AdRemoveCoverView adClose = (AdRemoveCoverView) slot.view.findViewById(R.id.native_ad_remove);
                    RelativeLayout adBottom = (RelativeLayout) slot.view.findViewById(R.id.bottom_container);
                    adPoster.setVisibility(View.VISIBLE);

                    adPoster.removeAllViews();

                    // post delays the resize until the frame has been laid out, so it runs after
                    // the addView below. Poster and cover are sized to the screen width and that
                    // width's aspect height, and the bottom bar is pushed below them: a 1080 px
                    // screen and a 1280x720 ad give 607 px.
                    if (adContent.getCp().equals("youkeying") && result.klevinNativeAd != null) {

                        adPoster.post(() -> {
                            int adWidth = AppUtils.getScreenWidth(adc.getContext());//屏幕宽度
                            int klevinWidth = result.klevinNativeAd.getAdViewWidth();
                            int klevinHeight = result.klevinNativeAd.getAdViewHeight();
                            //根据adView的宽高自适应屏幕
                            int adHeight = (int) (adWidth / ((double) klevinWidth / (double) klevinHeight));

                            AppUtils.setViewSize(adPoster, adWidth, adHeight);
                            AppUtils.setViewSize(adClose, adWidth, adHeight);

                            //自适应广告高度
                            FrameLayout.LayoutParams layoutParams_button = (FrameLayout.LayoutParams) adBottom.getLayoutParams();
                            layoutParams_button.topMargin = adHeight;
                            adBottom.setLayoutParams(layoutParams_button);
                            adBottom.requestLayout();
                        });
                    }
                    adPoster.addView(view);
                }

                ((TextView) slot.view.findViewById(R.id.button)).setText(TextUtils.isEmpty(extra) ? "查看详情" : extra);
                // Big size registers the big title, description and button views; small size
                // registers the small button and group, plus the media view itself for providers
                // not listed.
                if (adContent.getSizeType() == 2) {
                    if (adContent.getCp().equals("huawei")) {
                        adView = new View[]{slot.view, slot.view.findViewById(R.id.text_title_big),
                                slot.view.findViewById(R.id.tv_desc_big), slot.view.findViewById(R.id.button_big)};
                    } else if (adContent.getCp().equals("vivo")) {
                        adView = new View[]{slot.view, slot.view.findViewById(R.id.button_big)};
                    } else {
                        adView = new View[]{slot.view, view, slot.view.findViewById(R.id.text_title_big),
                                slot.view.findViewById(R.id.tv_desc_big),
                                slot.view.findViewById(R.id.button_big), slot.view.findViewById(R.id.ad_screen_big_button_group)};
                    }
                } else {

                    if (adContent.getCp().equals("huawei")) {
                        adView = new View[]{slot.view, slot.view.findViewById(R.id.text_title),
                                slot.view.findViewById(R.id.text_desc), slot.view.findViewById(R.id.button)};
                    } else if (adContent.getCp().equals("vivo")) {
                        adView = new View[]{slot.view, slot.view.findViewById(R.id.button)};
                    } else {
                        adView = new View[]{slot.view, view, slot.view.findViewById(R.id.button), slot.view.findViewById(R.id.ad_screen_button_group)};
                    }
                }
            }
        }

        // Shared final steps for every branch: the card takes the theme background, the listener
        // learns an ad is ready, and all remove covers are hidden so a new ad never opens with its
        // close overlay shown.
        applyCardColor(slot.view.findViewById(R.id.ll_native_ad));
        adListener.onAdLoaded();
        hideRemoveCovers(slot);
        return new AdViews(adView, slot);
    }

    /**
     * Resets the page translation to zero as a side effect, then reports whether a slot is on the
     * page and not closed; any exception, such as running before init, yields false.
     */
    private boolean checkActiveAd() {
        try {
            translatePage(0, 0);
            // 状态 3 表示广告已关闭
            if (currentSlot == null
                    || currentSlot.state == 3) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the first entry whose start and end times contain the current time, so list order
     * decides between overlapping entries; a null or empty list gives null.
     */
    private AdChapterBean findCurrentChapterAd(List<AdChapterBean> adChapters) {
        if (adChapters == null || adChapters.size() == 0) {
            return null;
        }
        for (AdChapterBean bean : adChapters) {
            if (AppUtils.isInTimeRange(bean.startTime, bean.endTime)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Handles every close button. When the content's showDislike is not 1, no cover opens: a trace
     * id is built and posted as a StringValue event with code 1100 instead. Otherwise the coin and
     * VIP-time offers are computed and the remove cover that belongs to the clicked button is
     * shown with them.
     */
    private void onAdCloseClick(View view) {
        if (currentSlot == null || currentSlot.view == null) {
            return;
        }

        BiLogManager.getInstance().saveEvent("12-23-3", "click", new HashMap<>());

        boolean showDislike = currentSlot.content.showDislike == 1;
        if (!showDislike) {
            String nodeId = BiLogManager.getInstance().buildTrace(bookId, "12-23-6", "");
            BiLogManager.getInstance().saveEvent("12-23-6", "show", new HashMap<>());
            EventBus.getDefault().post(new StringValue(1100, nodeId));
            return;
        }

        // Offer values start as the first-purchase amount and days, and switch to the normal
        // values once convertStatus is non-zero; a null config leaves both at 0, which turns the
        // coin offer off.
        int amount = 0;
        int day = 0;

        CoinVipCfgBean coinVipCfg = this.coinVipCfg;
        if (coinVipCfg != null) {
            amount = coinVipCfg.firstAmount;
            day = coinVipCfg.firstDay;
            if (coinVipCfg.convertStatus != 0) {
                amount = coinVipCfg.normalAmount;
                day = coinVipCfg.normalDay;
            }
        }

        boolean showCoin = amount > 0;
        // The VIP-time offer needs both free-ad checks to pass; a showable fault-tolerant record
        // still lets the cover open below.
        boolean showVipTime = AdManager2.getInstance().canShowFreeAd() && AdManager2.getInstance().checkFreeAdState();
        FaultTolerantBean tolerantBean = AppPrefs.getShowableFaultTolerantRecord();

        if (!showVipTime || tolerantBean != null) {
            if (!showCoin) {
                if (!showDislike) {
                    BuyVipEvent buyVipEvent = new BuyVipEvent(true);
                    EventBus.getDefault().post(buyVipEvent);
                    return;
                }
            }
        }

        // Each close id is paired with the remove cover of the same template; the cover gets the
        // shared listener, scene 15, and the slot's content tag so the listener knows which ad to
        // remove.
        AdRemoveCoverView adRemoveView = null;
        int id = view.getId();
        if (id == R.id.img_close) {
            adRemoveView = currentSlot.view.findViewById(R.id.native_ad_remove);
            adRemoveView.setListenerAndScene(removeCoverListener, 15);
            adRemoveView.setTag(R.id.remove_ad_content, currentSlot.content);
        } else if (id == R.id.video_img_close) {
            adRemoveView = currentSlot.view.findViewById(R.id.native_big_ad_remove);
            adRemoveView.setListenerAndScene(removeCoverListener, 15);
            adRemoveView.setTag(R.id.remove_ad_content, currentSlot.content);
        } else if (id == R.id.express_ad_img_close) {
            adRemoveView = currentSlot.view.findViewById(R.id.native_express_ad_remove);
            adRemoveView.setListenerAndScene(removeCoverListener, 15);
            adRemoveView.setTag(R.id.remove_ad_content, currentSlot.content);
        } else if (id == R.id.express_big_pic_ad_img_close) {
            adRemoveView = currentSlot.view.findViewById(R.id.native_express_big_ad_remove);
            adRemoveView.setListenerAndScene(removeCoverListener, 15);
            adRemoveView.setTag(R.id.remove_ad_content, currentSlot.content);
        } else if (id == R.id.img_close_hl) {
            adRemoveView = ((ScreenPageAdHighLightView) currentSlot.view.findViewById(R.id.hl_native_ad)).getRemoveCoverView();
            adRemoveView.setListenerAndScene(removeCoverListener, 15);
            adRemoveView.setTag(R.id.remove_ad_content, currentSlot.content);
        }

        // A click from any other view id leaves adRemoveView null, and nothing is shown.
        if (adRemoveView != null) {
            adRemoveView.show(amount, day, showVipTime);
            adRemoveView.bringToFront();
            adRemoveView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the reward button when the stored control content contains the "jl_btn_show" key;
     * otherwise a click opens the reward video, with the two-second guard described at
     * lastClickTime.
     */
    private void bindRewardClick(View adView) {
        boolean hide = AppPrefs.isCtlContentContains("jl_btn_show");
        adView.setVisibility(hide ? View.GONE : View.VISIBLE);

        if (!hide) {
            adView.setOnClickListener(v -> {
                if (System.currentTimeMillis() > lastClickTime) {
                    BiLogManager.getInstance().saveEvent("12-16-1", "click", new HashMap<>());
                    vipVideoAd.show();
                    lastClickTime = System.currentTimeMillis() + 2000;
                }
            });
        }
    }

    private FaultTolerantBean freeTimeBean;

    @SuppressLint("SetTextI18n")
    private void bindRewardTip(RewardTipView tipView) {
        tipView.setVisibility(View.GONE);
        if (!AdManager2.getInstance().checkFreeAdState()) {
            return;
        }
        FaultTolerantBean tolerantBean = AppPrefs.getShowableFaultTolerantRecord();
        // Kept in a field because onReady and onRewardPlay later read it to grant and log the free
        // time.
        freeTimeBean = tolerantBean;
        if (freeTimeBean != null) {
            tipView.setRewardButtonText(freeTimeBean.freeTime);
            tipView.setVisibility(View.VISIBLE);
            tipView.setOnClickListener(v -> {
                if (System.currentTimeMillis() > lastClickTime) {
                    BiLogManager.getInstance().saveEvent("12-3-22", "click", new HashMap<>());
                    vipVideoAd.show();
                    lastClickTime = System.currentTimeMillis() + 2000;
                }
            });
        } else {
            if (AdManager2.getInstance().canShowFreeAd()) {
                tipView.setVisibility(View.VISIBLE);
                AppBasicInfo appBasicInfo = AppInfoHolder.getInstance().getAppBasicInfo();
                if (appBasicInfo != null) {
                    if (EvveZaApplication.monthlyBuyVipState == 1) {
                        AppBasicInfo.ReadVipFirstCfgBean readVipFirstCfgBean = appBasicInfo.readVipFirstCfg;
                        if (readVipFirstCfgBean != null) {
                            // nextInt(100) gives 0 to 99, so a rate of 30 shows the promo on about
                            // 30% of calls, a rate of 100 or more always, and 0 or less never.
                            boolean isShow = new Random().nextInt(100) < readVipFirstCfgBean.rate;
                            if (isShow) {
                                tipView.showTip(readVipFirstCfgBean.name, 1);
                                // Promo clicks log the click and a show event, then post the same
                                // code-1100 StringValue event as the close-button path.
                                tipView.setOnClickListener(v -> {
                                    BiLogManager.getInstance().saveEvent("12-3-15", "click", new HashMap<>());
                                    String nodeId = BiLogManager.getInstance().buildTrace(bookId, "12-3-15", "");
                                    BiLogManager.getInstance().saveEvent("12-3-25", "show", new HashMap<>());
                                    EventBus.getDefault().post(new StringValue(1100, nodeId));
                                });
                                return;
                            }
                        }
                    } else if (EvveZaApplication.monthlyBuyVipState == 2) {
                        AppBasicInfo.ReadVipNormalCfgBean readVipNormalCfgBean = appBasicInfo.readVipNormalCfg;
                        if (readVipNormalCfgBean != null) {
                            boolean isShow = new Random().nextInt(100) < readVipNormalCfgBean.rate;
                            if (isShow) {
                                tipView.showTip(readVipNormalCfgBean.name, 2);
                                tipView.setOnClickListener(v -> {
                                    BiLogManager.getInstance().saveEvent("12-3-16", "click", new HashMap<>());
                                    String nodeId = BiLogManager.getInstance().buildTrace(bookId, "12-3-16", "");
                                    BiLogManager.getInstance().saveEvent("12-3-25", "show", new HashMap<>());
                                    EventBus.getDefault().post(new StringValue(1100, nodeId));
                                });
                                return;
                            }
                        }
                    }
                }
                // Reached when neither promo was drawn or configured; shows the interval in
                // minutes with the remaining free count and wires the reward-video click.
                int freeCount = AdManager2.getInstance().getFreeRemainTimes();
                tipView.updateTip(AdManager2.getInstance().getAdIntervalMinutes(), freeCount);
                bindRewardClick(tipView);
            } else {
                // Free ads not allowed: the promo for buy state 1 or 2 is shown without the random
                // draw, and any other state leaves the tip hidden.
                AppBasicInfo appBasicInfo = AppInfoHolder.getInstance().getAppBasicInfo();
                if (appBasicInfo != null) {
                    if (EvveZaApplication.monthlyBuyVipState == 1) {
                        AppBasicInfo.ReadVipFirstCfgBean readVipFirstCfgBean = appBasicInfo.readVipFirstCfg;
                        if (readVipFirstCfgBean != null) {
                            tipView.showTip(readVipFirstCfgBean.name, 1);
                            tipView.setVisibility(View.VISIBLE);
                            tipView.setOnClickListener(v -> {
                                BiLogManager.getInstance().saveEvent("12-3-15", "click", new HashMap<>());
                                String nodeId = BiLogManager.getInstance().buildTrace(bookId, "12-3-15", "");
                                BiLogManager.getInstance().saveEvent("12-3-25", "show", new HashMap<>());
                                EventBus.getDefault().post(new StringValue(1100, nodeId));
                            });
                        }
                    } else if (EvveZaApplication.monthlyBuyVipState == 2) {
                        AppBasicInfo.ReadVipNormalCfgBean readVipNormalCfgBean = appBasicInfo.readVipNormalCfg;
                        if (readVipNormalCfgBean != null) {
                            tipView.showTip(readVipNormalCfgBean.name, 2);
                            tipView.setVisibility(View.VISIBLE);
                            tipView.setOnClickListener(v -> {
                                BiLogManager.getInstance().saveEvent("12-3-16", "click", new HashMap<>());
                                String nodeId = BiLogManager.getInstance().buildTrace(bookId, "12-3-16", "");
                                BiLogManager.getInstance().saveEvent("12-3-25", "show", new HashMap<>());
                                EventBus.getDefault().post(new StringValue(1100, nodeId));
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * A positive freeTime counts hours from now: 2 gives now + 7,200,000 ms; zero or less grants
     * until the end of today.
     */
    private long getFreeEndTime(FaultTolerantBean bean) {
        if (bean.freeTime > 0) {
            return bean.freeTime * 3600000L + System.currentTimeMillis();
        } else {
            return AppUtils.getTodayEndMillis();
        }

    }

    /**
     * Same rule as getFreeEndTime but returns the length: 2 hours gives 7,200,000 ms, otherwise
     * the milliseconds left until the end of today.
     */
    private long getFreeDuration(FaultTolerantBean bean) {
        if (bean.freeTime > 0) {
            return bean.freeTime * 3600000L;
        } else {
            return AppUtils.getTodayEndMillis() - System.currentTimeMillis();
        }
    }

    /**
     * Puts the page back to state 1, marks the current slot closed (state 3), hides the page, and
     * drops every queued slot; an exception, such as a null pageView before init, is logged and
     * ignored.
     */
    private void resetAds() {
        try {
            pageState = 1;
            if (currentSlot != null) {
                currentSlot.state = 3;
            }
            if (pageView.getVisibility() == View.VISIBLE) {
                pageView.setVisibility(View.GONE);
            }
            adContainer.removeAllViews();
            adQueue.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each lookup is null-checked because every inflated layout carries only some of these covers.
     */
    private void hideRemoveCovers(ScreenAdItem slot) {
        // 常用模板的关闭按钮
        AdRemoveCoverView normalRemoveCover = slot.view.findViewById(R.id.native_ad_remove);
        if (normalRemoveCover != null) {
            normalRemoveCover.setVisibility(View.GONE);
        }

        AdRemoveCoverView bigRemoveCover = slot.view.findViewById(R.id.native_big_ad_remove);
        if (bigRemoveCover != null) {
            bigRemoveCover.setVisibility(View.GONE);
        }

        AdRemoveCoverView expressRemoveCover = slot.view.findViewById(R.id.native_express_ad_remove);
        if (expressRemoveCover != null) {
            expressRemoveCover.setVisibility(View.GONE);
        }

        AdRemoveCoverView expressBigRemoveCover = slot.view.findViewById(R.id.native_express_big_ad_remove);
        if (expressBigRemoveCover != null) {
            expressBigRemoveCover.setVisibility(View.GONE);
        }
        // 高亮模板的关闭按钮
        AdRemoveCoverView highLightRemoveCover = slot.view.findViewById(R.id.native_ad_remove_hl);
        if (highLightRemoveCover != null) {
            highLightRemoveCover.setVisibility(View.GONE);
        }
    }

    /**
     * Matches the provider's own "splash" style, a different style value from "adSplash", which
     * this class uses for splash slots driven by a load strategy.
     */
    private boolean isSplashStyle(AdContent content) {
        return content.getCp().equals("baidu") && content.getStyle().equals("splash");
    }


    /**
     * Asks for a page ad at most once every two seconds. A blocked slot resets the page. Otherwise
     * the best pooled result is offered to the policy and built when the policy accepts it. With
     * an empty pool the policy is still called, with a null AdSlot3.
     */
    private void requestAd(AdContent content) {
        if (handler.hasMessages(MSG_LOAD_AD)) {
            return;
        }
        // The message serves only as a marker: handleMessage has no case for it, so while it is
        // pending (two seconds) hasMessages makes further calls return early.
        handler.sendEmptyMessageDelayed(MSG_LOAD_AD, 2000);
        // 间隔机制
        int chapterGap = chapterEnd - chapterStart;
        if (AdManager2.getInstance().isAdBlocked(slotId, needAdCheck, chapterGap, chapterAdsCfg)) {
            resetAds();
            return;
        }
        // A pooled result leaves the pool only after the policy agrees to show it; if the policy
        // declines, it stays there for a later request.
        AdSlot3 adData = adPool.pickBest(null);
        if (adData != null) {
            boolean adShow = false;
            if (adPolicy != null) {
                adShow = adPolicy.show(adContainer, pageView, chapterStart, chapterEnd, needAdCheck, chapterAdsCfg, content, adData, chapterCount, adCallback);
            }
            if (adShow) {
                adPool.remove(adData);
                ViewsProvider viewsProvider = buildAdView(adData.getAdContent(), adContainer, adData.sourceName, adData.appId,
                        adData.slotId, adData.adType, adData.extraKey, adData.adView, adData.callback, adData);
                // One provider code gets the whole ViewsProvider through setListener, while every
                // other provider gets the view array through attachAll.
                if ("aid".equals(adData.getAdContent().getCp())) {
                    if (adData.callback != null) {
                        adData.callback.setListener(viewsProvider);
                    }
                } else {
                    if (adData.callback != null) {
                        adData.callback.attachAll(viewsProvider.getViews());
                    }
                }
            }
            return;
        }
        if (adPolicy != null) {
            adPolicy.show(adContainer, pageView, chapterStart, chapterEnd, needAdCheck, chapterAdsCfg, content, adData, chapterCount, adCallback);
        }
    }

    /**
     * Maps the provider code to a layout type (2 to 6 for five specific codes, 1 for all others),
     * inflates that layout, wires the close buttons and applies the current theme before returning
     * a pending slot.
     */
    private ScreenAdItem createSlot(AdContent adContent, AdViewHandler callback) {
        String cp = adContent.getCp();
        int sizeType = adContent.getSizeType();
        int flipSwitch = adContent.getFlipSwitch();
        int flipSwitchV = adContent.getFlipSwitchV();
        int cpType;
        if (cp.equals("guangdiantong")) {
            cpType = 2;
        } else if (cp.equals("sogou")) {
            cpType = 3;
        } else if (cp.equals("huawei")) {
            cpType = 5;
        } else if (cp.equals("yueyoutuishu")) {
            cpType = 4;
        } else if (cp.equals("vivo")) {
            cpType = 6;
        } else {
            cpType = 1;
        }
        View view = inflateLayout(cpType);
        // The page's reward tip is hidden whenever free ads are not allowed, independent of the ad
        // being built.
        if (!AdManager2.getInstance().canShowFreeAd()) {
            pageView.findViewById(R.id.rl_bottom_reward_tip).setVisibility(View.GONE);
        }
        // Book layouts have no close buttons; every other layout must contain all five close ids,
        // since their listeners are set without null checks.
        if (!cp.equals("yueyoutuishu")) {
            view.findViewById(R.id.img_close).setOnClickListener(clickListener);
            view.findViewById(R.id.video_img_close).setOnClickListener(clickListener);
            view.findViewById(R.id.express_ad_img_close).setOnClickListener(clickListener);
            view.findViewById(R.id.express_big_pic_ad_img_close).setOnClickListener(clickListener);
            view.findViewById(R.id.img_close_hl).setOnClickListener(clickListener);
        }
        ScreenAdItem slot = new ScreenAdItem(adContent, cp, sizeType, cpType, view, flipSwitch, flipSwitchV, callback);
        applyTheme(slot, themeIndex, themeColor, themeTextColor, bgStyle, nightMode, parchmentMode);
        return slot;
    }

    /**
     * Inflates with no parent and attachToRoot false, so the root view has no layout params until
     * showNextAd assigns them.
     */
    private View inflateLayout(int cpType) {
        LayoutInflater inflater = LayoutInflater.from(pageView.getContext());
        if (cpType == 2) {
            return inflater.inflate(R.layout.ad_read_page_screen_gdt, null, false);
        } else if (cpType == 3) {
            return inflater.inflate(R.layout.ad_read_page_screen_sogou, null, false);
        } else if (cpType == 5) {
            return inflater.inflate(R.layout.ad_read_page_screen_huawei, null, false);
        } else if (cpType == 6) {
            return inflater.inflate(R.layout.ad_read_page_screen_vivo, null, false);
        } else if (cpType == 4) {
            if (bookScreenType == 1) {
                if (bookStyle == 2) {
                    return inflater.inflate(R.layout.ad_read_page_screen_book_matter, null, false);
                }
                return inflater.inflate(R.layout.ad_read_page_screen_book_one, null, false);
            }
            return inflater.inflate(R.layout.ad_read_page_screen_book_3n, null, false);
        }
        return inflater.inflate(R.layout.ad_read_page_screen_normal, null, false);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the controller, so
     * construction must happen on a thread that has one; every message and post then runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ATTACH_AD:
                    // Re-attaches the current slot's view to its callback; exceptions, such as a
                    // null currentSlot, are logged and ignored.
                    try {
                        if (currentSlot.callback != null) {
                            currentSlot.callback.attach(currentSlot.view);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                // Updates the countdown only when the current content asks for it. Remaining time
                // is the pause time minus the milliseconds since pauseStartTime: 5000 ms with 1200
                // ms elapsed leaves 3800 ms for millisToSeconds. While the seconds stay between 1
                // and 99 the text repeats every 300 ms; otherwise the final text is shown and
                // pauseRemaining is cleared.
                case MSG_COUNT_DOWN:
                    if (countdownView != null && currentSlot != null && currentSlot.content != null
                            && currentSlot.content.getShowCountdown() == 1) {
                        int time;
                        if (pauseRemaining > 0) {
                            time = AppUtils.millisToSeconds(pauseRemaining - (System.currentTimeMillis() - pauseStartTime));
                        } else {
                            time = AppUtils.millisToSeconds(currentSlot.content.getPauseTime() - (System.currentTimeMillis() - pauseStartTime));
                        }
                        if (time > 0 && time < 100) {
                            String text = time + "s后，点击或滑动继续阅读";
                            countdownView.setText(text);
                            handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 300);
                        } else {
                            String text = "点击或滑动继续阅读";
                            countdownView.setText(text);
                            pauseRemaining = 0;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Chapter number last given to setAdSlotIndex; isActiveChapter compares against it.
     */
    private int pendingChapter = 0;
    final static int MSG_LOAD_AD = 1;
    final static int MSG_COUNT_DOWN = 2;
    /**
     * MSG_LOAD_AD and MSG_COUNT_DOWN are used only inside this class; onShowError and block clear
     * all three message codes together.
     */
    final static int MSG_ATTACH_AD = 32;

    /**
     * Handed to the policy on every show call; the policy's run() is forwarded to the listener as
     * a page change.
     */
    private AdAction adCallback = new AdAction() {
        @Override
        public void run() {
            if (adListener != null) {
                adListener.onPageChanged();
            }
        }
    };

    /**
     * Reward video used by the reward buttons; its request, block, register and unregister calls
     * follow this controller's own lifecycle.
     */
    private VipVideoAd vipVideoAd = new VipVideoAd();

    /**
     * Looked up in showNextAd each time a slot is placed, so the handler always updates the toast
     * view of the current page layout.
     */
    private TextView countdownView;
    /**
     * Slot currently placed on the page; showNextAd releases the previous slot's callback before
     * replacing it.
     */
    private volatile ScreenAdItem currentSlot;

    /**
     * Slots built but not yet placed, newest at index 0; showNextAd takes the oldest pending one
     * from the end.
     */
    private volatile List<ScreenAdItem> adQueue = new ArrayList<>();

    private AdPolicy adPolicy;
    /**
     * Page state: resetAds sets 1, setStateReady 2, setStateClosed 3; showNextAd does nothing
     * while it is 3.
     */
    private int pageState;

    public ScreenAdController() {
        // The same value 15 is passed to resetAdList in unregister and used as the remove-cover
        // scene.
        super(15);
        adPolicy = new NewScreenAdPolicy(this);
    }

    private boolean nightMode;
    private boolean parchmentMode;
    /**
     * Taken from each AdContent in requestViews; 1 makes showNextAd anchor layouts near the top,
     * and any other value centers them.
     */
    private int adPosition;
    private int bgStyle;
    private int themeIndex;
    private int themeColor;
    private int themeTextColor;

    /**
     * Wraps the clickable-view array from buildAdView so callbacks can receive it as a
     * ViewsProvider.
     */
    static class AdViews implements ViewsProvider {

        private View[] views;

        public AdViews(View[] views, ScreenAdItem adData) {

            this.views = views;
        }

        @Override
        public View[] getViews() {
            return this.views;
        }
    }

    public void setStateReady() {
        pageState = 2;
    }

    public void setStateClosed() {
        pageState = 3;
    }

    public void bringPageToFront() {
        pageView.bringToFront();
    }

    public boolean canShowAd(boolean check, int chapterCount, ChapterAdsCfg chapterAdsCfg) {
        return AdManager2.getInstance().isAdBlocked(slotId, check, chapterCount, chapterAdsCfg);
    }

    /**
     * True when the chapter number matches the one last passed to setAdSlotIndex.
     */
    public boolean isActiveChapter(int chapterNum) {
        return pendingChapter == chapterNum;
    }

    public void showAdContainer() {
        if (pageView.getVisibility() != View.VISIBLE) {
            pageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Brings a placed ad on screen once the page number is positive: the page is shown and raised,
     * the view is re-attached to its callback, provider reports are sent, and the slot is marked
     * shown (state 2). Returns true only in that case.
     */
    public boolean showCurrentAd(boolean check, int chapterCount, ChapterAdsCfg chapterAdsCfg) {
        needAdCheck = check;
        boolean isCurrentExist = false;
        if (adLevel > 0 && currentSlot != null) {
            pageView.setVisibility(View.VISIBLE);
            pageView.bringToFront();
            if (currentSlot.callback != null) {
                currentSlot.callback.attach(currentSlot.view);
            }
            isCurrentExist = true;
            // Only layout type 1 reads the view tag, and a tag that is not an AdContent is caught
            // as a cast exception and logged.
            if (currentSlot.cpType == 1) {
                try {
                    AdContent adContent = (AdContent) currentSlot.view.getTag();
                    if (adContent != null && adContent.getCp().equals("sogou")) {
                        AdManager.getInstance().reportFilled(adContent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if ("baidu".equals(currentSlot.cpName) || "kuaishou".equals(currentSlot.cpName)) {
                AdManager.getInstance().reportEvent(currentSlot.content);
            }
            currentSlot.state = 2;
        }
        return isCurrentExist;
    }

    /**
     * Only splash slots with a load strategy are affected; requestViews sets loadResult for those
     * slots, and the strategy's listener is told the ad has expired.
     */
    public void stopSplash() {
        if (currentSlot == null) {
            return;
        }
        if (!"adSplash".equals(currentSlot.content.getStyle())) {
            return;
        }
        if (currentSlot.loadResult.strategy == null) {
            return;
        }
        currentSlot.loadResult.strategy.extendedListener.onAdExpired();
    }

    public void stopTimer() {
        VipVideoAd vipVideoAd = this.vipVideoAd;
        if (vipVideoAd != null) {
            vipVideoAd.show();
        }
    }

    /**
     * One-time start: the chapter range and check settings are saved and a first request is made;
     * later calls are ignored through initialized.
     */
    public void startAds(int chapterStart, int chapterEnd, boolean check, ChapterAdsCfg chapterAdsCfg) {
        if (initialized) {
            return;
        }
        initialized = true;
        this.chapterStart = chapterStart;
        this.chapterEnd = chapterEnd;
        needAdCheck = check;
        this.chapterAdsCfg = chapterAdsCfg;
        requestAd(null);
    }

    /**
     * Paints the supplied bitmap in place with the parchment bitmap, drawn unscaled at 0,0, or
     * with the flat color; with no current slot the bitmap is left untouched and false is
     * returned.
     */
    public boolean drawAdBackground(Bitmap bitmap, int backgroundColor, Bitmap parchmentBitmap) {
        if (currentSlot == null) {
            return false;
        }
        Canvas canvas = new Canvas(bitmap);
        if (parchmentMode) {
            canvas.drawBitmap(parchmentBitmap, 0, 0, null);
        } else {
            canvas.drawColor(backgroundColor);
        }
        return true;
    }

    public void pauseRewardTip() {
        if (rewardTip != null) {
            rewardTip.restartAnimation();
        }
    }

    public VipVideoAd getTimer() {
        return vipVideoAd;
    }

    public void resumeRewardTip() {
        if (rewardTip != null) {
            rewardTip.cancelAnimation();
        }
    }

    private ReadEndRecomCfg readEndRecomCfg;

    /**
     * Places the next pending ad on the page. Nothing changes when a current slot is still
     * pending, when the chapter gap is blocked, or when the page is closed. The oldest pending
     * slot is then chosen, the countdown and reward tip are prepared, and layout params are set
     * according to template and position. Finally the previous slot is released and the new view
     * is added, or the splash tip icon is shown for splash slots.
     */
    public void showNextAd(int chapterIndex) {
        try {
            translatePage(0, 0);
            // A current slot still in state 1 has not been shown yet, so it is kept rather than
            // replaced.
            if (currentSlot != null && currentSlot.state == 1) {
                return;
            }

            int chapterGap = chapterIndex - chapterStart;
            if (AdManager2.getInstance().isAdBlocked(slotId, needAdCheck, chapterGap, adListener.getChapterAdsCfg())) {
                return;
            }

            if (pageState == 3) {
                return;
            }
            ScreenAdItem slot = null;
            int position;
            // Scanning from the end finds the oldest pending slot, since new slots are inserted at
            // index 0; its index is kept for the removal at the end.
            for (position = adQueue.size() - 1; position >= 0; position--) {
                ScreenAdItem candidate = adQueue.get(position);
                if (candidate.state == 1) {
                    slot = candidate;
                    break;
                }
            }
            // No pending slot clears the page container and forgets the current slot.
            if (slot == null) {
                currentSlot = null;
                adContainer.removeAllViews();
                return;
            }

            countdownView = pageView.findViewById(R.id.toast);
            // Top-position pages always show the toast with the default text, moved to the parent
            // bottom with a 115 px bottom margin.
            if (adPosition == 1) {
                try {
                    countdownView.setVisibility(View.VISIBLE);
                    countdownView.setText("点击或滑动继续阅读");
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) countdownView.getLayoutParams();
                    layoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.setMargins(0, 0, 0, 115);
                    countdownView.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // When the content asks for a countdown, the first text is shown right away and the
            // handler keeps it updated after markAdViewed; otherwise the toast is hidden, except
            // on top-position pages.
            if (slot.content != null && slot.content.getShowCountdown() == 1 && slot.content.getPauseTime() > 0) {
                String text = AppUtils.millisToSeconds((long) slot.content.getPauseTime()) + "s后，点击或滑动继续阅读";
                countdownView.setVisibility(View.VISIBLE);
                countdownView.setText(text);
            } else {
                if (adPosition != 1) {
                    countdownView.setVisibility(View.GONE);
                }
            }
            // Pause bookkeeping restarts for each new slot, so a leftover pause from the previous
            // ad does not shorten this one.
            pauseRemaining = 0;
            pauseStartTime = 0;
            wasPaused = false;

            RewardTipView tipView = pageView.findViewById(R.id.rl_bottom_reward_tip);
            // Big-size ads fill the page, so the toast and reward tip are hidden instead of
            // rebinding the tip.
            if (slot.sizeType == 2) {
                countdownView.setVisibility(View.GONE);
                tipView.setVisibility(View.GONE);
            } else {
                bindRewardTip(tipView);
            }
            if (slot.content.getCp().equals("yueyoutuishu")) {
                // For book content, the tip is hidden when the read-end recommendation applies and
                // enough chapters remain: 50 chapters, a gap of 10 and a threshold of 30 give 40 ≥
                // 30, which hides it.
                if (AdManager2.getInstance().shouldShowReadEndRecom(chapterGap, adListener.getChapterAdsCfg(),
                        readEndRecomCfg != null ? readEndRecomCfg.getSiteChapterChapterNum() : 0, chapterCount,
                        AdManager2.getInstance().isReadEndRecomEnabled())) {
                    if (chapterCount - chapterGap >= (readEndRecomCfg != null ? readEndRecomCfg.getSiteChapterChapterNum() : 0)) {
                        tipView.setVisibility(View.GONE);
                    }
                }
            }
            // The highlight template uses the same test as in buildAdView, with book content left
            // out; it is centered vertically with 15 dp side margins.
            if (slot.content.getWay() == 2
                    && slot.content.getType() != 2
                    && !isSplashStyle(slot.content)
                    && !slot.content.getCp().equals("yueyoutuishu")
            ) {   //高亮模板
                ScreenPageAdHighLightView adHighLightView = slot.view.findViewById(R.id.hl_native_ad);
                //单独调整广告外层布局
                RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                containerLp.addRule(RelativeLayout.CENTER_VERTICAL);
                if (adHighLightView != null) {
                    adHighLightView.hideRemoveCover();
                    adHighLightView.adjustLayout(slot.view, slot.sizeType);
                }
                containerLp.setMargins(AppHelper.dpToPx(15), 0, AppHelper.dpToPx(15), 0);
                adContainer.setLayoutParams(containerLp);

            } else if ((slot.cpName.equals("xiaomi") || slot.cpName.equals("toutiao") || slot.cpName.equals("guangdiantong")
                    || slot.cpName.equals("kuaishou") || slot.cpName.equals("baidu")) && slot.sizeType == 2) {
                tipView.setVisibility(View.GONE);
                CardView rl_native_big_ad = slot.view.findViewById(R.id.rl_native_big_ad);
                CardView cv_mod_big = slot.view.findViewById(R.id.cv_mod_big);
                ViewGroup.LayoutParams params = rl_native_big_ad.getLayoutParams();
                // Views inflated without a parent have no layout params, so this can be null; the
                // top-position branch replaces it, and the other branch creates one when it is
                // null.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) slot.view.getLayoutParams();
                if (adPosition == 1) {
                    int width = AppHelper.dip2px(EvveZaApplication.getContext(), 255);
                    int height = AppHelper.dip2px(EvveZaApplication.getContext(), 453);
                    params.width = width;
                    params.height = height;

                    rl_native_big_ad.setLayoutParams(params);
                    cv_mod_big.setLayoutParams(params);

                    layoutParams = new FrameLayout.LayoutParams(width, height);
                    layoutParams.topMargin = AppHelper.dip2px(EvveZaApplication.getContext(), 75);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                } else {
                    PageSize ps = AppInfoHolder.getInstance().getPageSize();
                    params.width = ps.width;
                    params.height = ps.height;
                    rl_native_big_ad.setLayoutParams(params);
                    cv_mod_big.setLayoutParams(params);

                    if (layoutParams == null) {
                        layoutParams = new FrameLayout.LayoutParams(ps.width, ps.height);
                    } else {
                        layoutParams.width = ps.width;
                        layoutParams.height = ps.height;
                    }
                    layoutParams.gravity = Gravity.CENTER;
                    //单独调整广告外层布局
                    RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    containerLp.addRule(RelativeLayout.CENTER_VERTICAL);
                    adContainer.setLayoutParams(containerLp);
                }
                slot.view.setLayoutParams(layoutParams);
            } else {

                // Other layouts fill the width: top position sits 110 dp down, and other positions
                // are centered in a vertically centered container.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (adPosition == 1) {
                    layoutParams.topMargin = AppHelper.dip2px(EvveZaApplication.getContext(), 110);

                } else {
                    layoutParams.gravity = Gravity.CENTER;
                    RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    containerLp.addRule(RelativeLayout.CENTER_VERTICAL);
                    adContainer.setLayoutParams(containerLp);
                }
                slot.view.setLayoutParams(layoutParams);

                // Loaded lazily here, so until this branch first runs the book check above uses 0
                // as its threshold.
                if (readEndRecomCfg == null) {
                    readEndRecomCfg = AppPrefs.getReadEndRecomCfg();
                }
            }

            // The old callback is released and cleared before the switch, so a replaced ad stops
            // receiving events.
            if (currentSlot != null) {
                if (currentSlot.callback != null) {
                    currentSlot.callback.release();
                    currentSlot.callback = null;

                }
                currentSlot = null;

            }
            currentSlot = slot;
            adContainer.removeAllViews();
            splashContainer.removeAllViews();
            // Splash slots add no view here; the toast and reward tip are hidden and the corner
            // tip icon stands in, while setAdSlotIndex asks the strategy to show the ad in
            // splashContainer.
            if ("adSplash".equals(currentSlot.content.getStyle())) {
                toastView.setVisibility(View.GONE);
                rewardTip.setVisibility(View.GONE);
                splashTipIcon.setVisibility(View.VISIBLE);
            } else {
                splashTipIcon.setVisibility(View.GONE);
                adContainer.addView(currentSlot.view);
            }
            // Removal uses the index found by the scan, after the slot has been placed.
            adQueue.remove(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offsets are cast to int before negation, so offsetY 12.7 moves the page up by 12 px.
     */
    public void translatePage(float offsetX, float offsetY) {
        pageView.setTranslationY(-(int) offsetY);
        pageView.setTranslationX(-(int) offsetX);
    }

    public int getAdLevel() {
        return adLevel;
    }

    public void hideContainer() {
        if (pageView.getVisibility() != View.GONE) {
            pageView.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called before any other method. It keeps the listener and page, looks up the child
     * views, binds the reward tip, hides the page and starts loading the reward video.
     */
    public void init(ViewGroup layout, AdPageListener listener) {
        adListener = listener;
        pageView = layout;
        adContainer = pageView.findViewById(R.id.ad_container_page);
        splashContainer = pageView.findViewById(R.id.ad_splash_container);
        toastView = pageView.findViewById(R.id.toast);
        rewardTip = pageView.findViewById(R.id.rl_bottom_reward_tip);
        splashTipIcon = pageView.findViewById(R.id.ad_splash_left_top_tip_icon);
        // bindRewardTip runs after bindRewardClick and may replace the click listener it set,
        // depending on which tip it chooses.
        bindRewardClick(rewardTip);
        bindRewardTip(rewardTip);
        hideContainer();
        vipVideoAd.requestAd(true);
    }

    public void setRemoveCoverListener(AdRemoveCoverView.RemoveAdActionListener listener) {
        this.removeCoverListener = listener;
    }

    /**
     * Size type 2 reads the vertical flip switch and other sizes the normal one; only a value of 1
     * counts as full screen.
     */
    public boolean isAdFullscreen() {
        if (currentSlot == null) {
            return false;
        }

        return currentSlot.content.getSizeType() == 2 ?
                currentSlot.flipSwitchV == 1 : currentSlot.flipSwitch == 1;
    }

    /**
     * Also resets the page translation, through checkActiveAd.
     */
    public boolean hasAdOnPage() {
        return checkActiveAd();
    }

    public boolean canShowBanner() {
        return AdManager2.getInstance().isAdListEmpty(slotId);
    }

    public boolean isSplashAd() {
        return currentSlot != null && "adSplash".equals(currentSlot.content.getStyle());
    }

    public boolean isChapterPaid() {
        return AdManager2.getInstance().isInAdCooldown();
    }

    public boolean isContainerVisible() {
        return pageView.getVisibility() == View.VISIBLE;
    }

    /**
     * Only a changed page number is stored and reported, so repeated calls with the same number
     * stay silent.
     */
    @Override
    public void onPageNumber(int pageNumber) {
        if (adLevel != pageNumber) {
            adLevel = pageNumber;
            if (adListener != null) {
                adListener.onAdUpdated();
            }
        }
    }

    @Override
    public void onLoaded(AdContent adContent) {
        super.onLoaded(adContent);
        if ("adSplash".equals(adContent.getStyle())) {
            splashShown = true;
        }
    }

    /**
     * Only for splash slots: the hide callback is skipped when the controller is paused while
     * splashShown is still true; in every other case the listener gets onSplashHide.
     */
    @Override
    public void onClosed(AdContent adContent) {
        super.onClosed(adContent);
        if (currentSlot == null) {
            return;
        }
        if (!"adSplash".equals(currentSlot.content.getStyle())) {
            return;
        }
        if (!paused || !splashShown) {
            if (adListener != null) {
                adListener.onSplashHide();
            }
        }
    }

    /**
     * Clears every pending message, including the request throttle marker, so the requestAd call
     * below runs at once; a countdown that was running is re-posted so the toast keeps updating.
     */
    @Override
    public void onShowError(AdContent adContent) {
        if (handler.hasMessages(MSG_COUNT_DOWN)) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 300);
        } else {
            handler.removeCallbacksAndMessages(null);
        }

        requestAd(adContent);
    }


    /**
     * For site 14 the reward result is applied. Stored free time comes first, then a scene-1
     * fault-tolerant record, and otherwise a plain video view time. The page ads are then reset
     * and the listener is told the ad was dismissed. A scene-1 call without a record returns
     * before the reset.
     */
    @Override
    public void onReady(Context context, AdContent adContent) {
        if (adContent.getSiteId() == 14) {
            if (freeTimeBean != null) {
                HashMap<String, String> map = new HashMap<String, String>() {
                    {
                        put("duration", "" + getFreeDuration(freeTimeBean));
                        put("endTime", "" + getFreeEndTime(freeTimeBean));
                    }
                };
                // Logs the granted duration and end time before saving the same free time through
                // setFreeTime.
                BiLogManager.getInstance().saveEvent("12-3-24", "show", BiLogManager.getInstance().generateDataFromMap(0, "", map));
                setFreeTime(context, freeTimeBean);
            } else if (adContent.getSence() == 1) {
                FaultTolerantBean bean = AppPrefs.getFaultTolerantRecord();
                if (bean != null) {
                    HashMap<String, String> map = new HashMap<String, String>() {
                        {
                            put("duration", "" + getFreeDuration(bean));
                            put("endTime", "" + getFreeEndTime(bean));
                        }
                    };
                    BiLogManager.getInstance().saveEvent("12-3-24", "show", BiLogManager.getInstance().generateDataFromMap(0, "", map));
                    setFreeTime(context, bean);
                } else {
                    return;
                }
            } else {
                // The content time is multiplied by 1000 as seconds: 30 stores now + 30,000 ms.
                AppPrefs.saveRewardVideoViewTime(adContent.getTime() * 1000 + System.currentTimeMillis());
            }
            resetAds();
            adListener.onAdDismissed();
        }
    }

    @Override
    public void onRewardPlay(Context context, AdContent adContent) {
        if (adContent.getSiteId() == 14) {
            if (freeTimeBean != null) {
                BiLogManager.getInstance().saveEvent("12-3-23", "show", new HashMap<>());
            }
        }
    }

    /**
     * For book-recommendation content, every book view carrying both a book tag and a trace is
     * reported as exposed, and the first view also reports the recommendation show, once per
     * render.
     */
    @Override
    public void onRendered(AdContent adContent, ViewGroup group, View view) {
        if (adContent != null && adContent.getCp().equals("yueyoutuishu")) {
            if (bookViews != null && bookViews.length > 0) {
                if (bookViews.length != 0) {
                    for (int i = 0; i < bookViews.length; i++) {
                        if (bookViews[i] != null) {
                            Object beanTag = bookViews[i].getTag(R.id.tuishu_read_bean);
                            if (beanTag != null) {
                                String tuishuReadTrace = (String) bookViews[i].getTag(R.id.tuishu_read_trance);
                                if (!TextUtils.isEmpty(tuishuReadTrace)) {
                                    BookItem tuishuReadBookBean = (BookItem) beanTag;
                                    if (i == 0) {
                                        //上报
                                        AdExposureManager.getInstance().reportRecomShow(bookScreenType, adContent.getBookId(), tuishuReadBookBean, adContent.getSiteId(), tuishuReadTrace);
                                    }
                                    //露出本书，
                                    AdExposureManager.getInstance().reportReadPage(adContent.getSiteId(), tuishuReadBookBean.bookId, false, tuishuReadTrace, AdExposureManager.getInstance().buildBookParams(bookScreenType, adContent.getBookId(), tuishuReadBookBean));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Entry point for each loaded ad. Book-recommendation content builds book views and returns
     * them, and splash content is queued and returns null. For multi-level sites, a better pooled
     * result may be built instead of this one, returning null. Everything else is built directly
     * by buildAdView.
     */
    @Override
    public View[] requestViews(AdContent adContent, ViewGroup adc, AdSlot3 result) {
        adPosition = adContent.adPosition;
        if (adContent.getCp().equals("yueyoutuishu")) {   //推书
            bookScreenType = result.pageIndex;
            // The result must carry at least one book entry, since get(0) is read before any
            // check.
            bookStyle = result.pageListeners.get(0).type;
            ScreenAdItem slot = createSlot(adContent, result.callback);
            slot.state = 1;
            // The AdSlot3 is kept as the view tag so applyTheme can rebind the books after a theme
            // change.
            slot.view.setTag(result);
            adQueue.add(0, slot);
            if (result.pageIndex == 1) {
                bookViews = new View[result.pageListeners.size()];
                // A page index of 1 shows one view, the matrix view for book type 2 and the
                // single-book view otherwise, and bookViews gets one slot per entry with only the
                // first filled.
                if (result.pageListeners.get(0).type == 2) {   //矩阵
                    TSScrennBookMatterView matterView = slot.view.findViewById(R.id.read_screen_book_matter);
                    matterView.bindData(result.getAdContent(), result.pageIndex, result.pageListeners.get(0), bookId, adListener, pageView,
                            themeIndex, themeColor, nightMode, parchmentMode, this);
                    matterView.applyColorTheme(result.pageListeners.get(0), adListener, pageView, themeIndex, themeColor, nightMode, parchmentMode);
                    bookViews[0] = matterView;
                } else {                                         //单本
                    TSScrennBookOneView oneView = slot.view.findViewById(R.id.read_screen_book_one);
                    oneView.bindData(result.getAdContent(), result.pageIndex, result.pageListeners.get(0), bookId, adListener, pageView,
                            themeIndex, themeColor, nightMode, parchmentMode, this);
                    oneView.applyColorTheme(result.pageListeners.get(0), adListener, pageView, themeIndex, themeColor, nightMode, parchmentMode);
                    bookViews[0] = oneView;
                }
            } else {
                //三本
                bookViews = new View[]{slot.view.findViewById(R.id.read_screen_book_root1),
                        slot.view.findViewById(R.id.read_screen_book_root2), slot.view.findViewById(R.id.read_screen_book_root3)};
                // The three-book layout has exactly three book roots, so the result may carry at
                // most three entries; null entries leave their view unbound.
                for (int i = 0, size = result.pageListeners.size(); i < size; i++) {
                    BookItem book = result.pageListeners.get(i);
                    TSScrennBookView bookView = (TSScrennBookView) bookViews[i];

                    if (book != null) {
                        bookView.bindBook(result.getAdContent(), result.pageIndex, book, bookId, adListener, pageView,
                                themeIndex, themeColor, nightMode, parchmentMode, this);
                        bookView.applyButtonStyle(book, adListener, pageView, themeIndex, themeColor, nightMode, parchmentMode);
                    }
                }
            }


            adListener.onAdLoaded();
            return bookViews;
        } else {
            // Splash content is recorded and queued with its load result, which stopSplash and
            // setAdSlotIndex use later; no views are returned because the strategy renders it.
            if ("adSplash".equals(adContent.getStyle())) {
                if (adPolicy != null) {
                    adPolicy.recordShown(adContent);
                }
                ScreenAdItem slot = createSlot(adContent, result.callback);
                slot.state = 1;
                slot.loadResult = result;
                adQueue.add(0, slot);
                return null;
            }
            if (adContent.isSiteMultiLevel()) {
                // Multi-level results from this provider are offered to the pool's pick, and the
                // pooled best is built only when the policy accepts it.
                if (adContent.isMultiLevel() && "guangdiantong".equals(adContent.getCp())) {
                    AdSlot3 adData = adPool.pickBest(result);
                    boolean adShow = false;
                    if (adPolicy != null) {
                        adShow = adPolicy.show(adContainer, pageView, chapterStart, chapterEnd, needAdCheck, chapterAdsCfg, adContent, adData, chapterCount, adCallback);
                    }
                    if (adShow && adData != null) {
                        adPool.remove(adData);
                        ViewsProvider viewsProvider = buildAdView(adData.adContent, adc, adData.sourceName, adData.appId,
                                adData.slotId, adData.adType, adData.extraKey, adData.adView, adData.callback, adData);
                        View[] items = viewsProvider.getViews();
                        if (adData.callback != null) {
                            adData.callback.attachAll(items);
                        }
                    }
                    return null;
                } else {
                    AdSlot3 adData = adPool.pickBest(null);
                    //展示值 大于广告 值
                    if (adData != null && adData.getEcpmLevel() > adContent.getEcpmLevel()) {
                        adPool.remove(adData);
                        adPool.add(result);
                        ViewsProvider viewsProvider = buildAdView(adData.adContent, adc, adData.sourceName, adData.appId,
                                adData.slotId, adData.adType, adData.extraKey, adData.adView, adData.callback, adData);
                        View[] items = viewsProvider.getViews();
                        if (adData.callback != null) {
                            adData.callback.attachAll(items);
                        }
                        return null;
                    }
                }
            }
            // Reached for single-level sites and when no pooled result outranks this one.
            return buildAdView(adContent, adc, result.sourceName, result.appId, result.slotId, result.adType,
                    result.extraKey, result.adView, result.callback, result).getViews();
        }
    }

    private long pauseStartTime;

    private boolean wasPaused = false;

    @Override
    public ViewSize measureSize(AdContent adContent, ViewGroup adc) {
        // Non-positive sizes from the content fall back to 690 by 338.
        int width = adContent.getWidth() > 0 ? adContent.getWidth() : 690;
        int height = adContent.getHeight() > 0 ? adContent.getHeight() : 338;
        return new ViewSize(width, height);
    }

    /**
     * Pauses the page. Pending messages and the splash state are cleared, and the unused countdown
     * time is banked. The first pause counts from the ad's pause time, later pauses subtract from
     * what was banked. Example: pause time 5000 ms, shown at t=1000, paused at t=3000 gives 3000;
     * resumed at t=10000 and paused at t=11000 gives 2000. The result never goes below 0.
     */
    @Override
    public void block() {
        super.block();
        paused = true;
        vipVideoAd.block();

        handler.removeCallbacksAndMessages(null);

        if (currentSlot != null) {
            final AdContent adContent = currentSlot.content;
            if (adContent != null) {
                if (splashShown) {
                    if (adListener != null) {
                        if ("adSplash".equals(currentSlot.content.getStyle())) {
                            // The hide is posted 300 ms later on the page view rather than called
                            // directly.
                            pageView.postDelayed(() -> adListener.onSplashHide(), 300);
                        }
                    }
                    splashShown = false;
                }
                if (adContent.getPauseTime() > 0) {
                    if (pauseRemaining <= 0 && !wasPaused) {
                        pauseRemaining = adContent.getPauseTime() - (System.currentTimeMillis() - pauseStartTime);
                    } else {
                        pauseRemaining -= System.currentTimeMillis() - pauseStartTime;
                    }
                    if (pauseRemaining < 0) {
                        pauseRemaining = 0;
                    }
                }
                wasPaused = true;
            }
        }
    }

    /**
     * Requests again only when no slot is queued, so chapter changes while an ad waits keep the
     * earlier chapter settings.
     */
    public void loadChapterAds(int chapterStart, int chapterEnd, boolean check, ChapterAdsCfg chapterAdsCfg) {
        if (adQueue.size() >= 1) {
            return;
        }
        this.chapterStart = chapterStart;
        this.chapterEnd = chapterEnd;
        needAdCheck = check;
        this.chapterAdsCfg = chapterAdsCfg;
        requestAd(null);
    }

    /**
     * Shuts the page down: the policy is released, queued ads are dropped, the reward video is
     * unregistered, the slot list is cleared, and pending messages are removed before the current
     * callback is released.
     */
    @Override
    public void unregister() {
        super.unregister();
        if (adPolicy != null) {
            adPolicy.release();
        }
        resetAds();
        vipVideoAd.unregister();

        AdManager2.getInstance().resetAdList(15);
        handler.removeCallbacksAndMessages(null);

        if (currentSlot != null) {
            if (currentSlot.callback != null) {
                currentSlot.callback.release();
                currentSlot.callback = null;
                currentSlot = null;
            }
        }
    }

    /**
     * Scroll-flip mode uses a flat theme color or no background; page-flip mode uses the parchment
     * drawable or the flat theme color.
     */
    public void applyPageBackground() {
        View container = pageView.findViewById(R.id.ad_inner_container);
        if (adListener.isScrollFlipMode()) {
            if (parchmentMode) {
                container.setAlpha(1.f);
                container.setBackgroundResource(0);
            } else {
                container.setAlpha(1.f);
                container.setBackgroundColor(themeColor);
            }
        } else {
            if (parchmentMode) {
                container.setBackgroundResource(R.drawable.parchment);
            } else {
                container.setAlpha(1.f);
                container.setBackgroundColor(themeColor);
            }
        }
    }

    /**
     * Resumes the page and the current callback. A banked countdown is written back as the
     * content's pause time, restarted 300 ms later, and reported to the listener with the new
     * start time.
     */
    @Override
    public void register() {
        super.register();
        paused = false;
        vipVideoAd.register();

        if (currentSlot != null) {
            if (currentSlot.callback != null) {
                currentSlot.callback.resume();
            }
        }
        if (currentSlot != null) {
            final AdContent adContent = currentSlot.content;
            if (adContent != null) {
                pauseStartTime = System.currentTimeMillis();
                if (pauseRemaining > 0) {
                    adContent.setPauseTime((int) pauseRemaining);
                    handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 300);
                    adListener.onAdPaused(adContent, pauseStartTime);
                }
            }
        }
    }

    /**
     * For a splash slot with a strategy, the strategy is asked to show in splashContainer, whose
     * context must be an Activity because it is cast without a check.
     */
    public void setAdSlotIndex(int chapterNumber) {
        this.pendingChapter = chapterNumber;
        if (currentSlot != null && "adSplash".equals(currentSlot.content.getStyle())) {
            if (currentSlot.loadResult.strategy != null) {
                currentSlot.loadResult.strategy.extendedListener.onAdShow((Activity) splashContainer.getContext(),
                        splashContainer);
            }
        }
    }

    /**
     * Callbacks from the controller to the reading page; getChapterAdsCfg and isScrollFlipMode are
     * read during layout and theming, so they must answer at any time after init.
     */
    public interface AdPageListener {
        ChapterAdsCfg getChapterAdsCfg();

        void onPageChanged();

        void onSplashHide();        //开屏广告隐藏

        void onAdUpdated();

        void onAdPaused(AdContent adContent, long startTime);

        void onAdLoaded();

        void onAdDismissed();

        boolean isScrollFlipMode();
    }

    /**
     * One provider's view is re-attached on focus, and then the current slot is marked viewed.
     */
    public void onAdFocusGained() {
        if (currentSlot != null && currentSlot.callback != null && "baidu".equals(currentSlot.cpName)) {
            currentSlot.callback.attach(currentSlot.view);
        }
        markAdViewed(currentSlot);
    }

    /**
     * Runs once per slot, guarded by rendered. It starts the countdown and reports the pause
     * start. It also handles the chapter-ad bookkeeping and logs which reward tip was on screen.
     */
    public void markAdViewed(ScreenAdItem slot) {
        if (slot == null) {
            return;
        }
        if (slot.rendered) {
            return;
        }
        AdContent adContent = slot.content;
        pauseStartTime = System.currentTimeMillis();
        // With no banked time the countdown starts now; with banked time only the pause time is
        // updated, and register restarts the countdown.
        if (pauseRemaining <= 0) {
            handler.sendEmptyMessage(MSG_COUNT_DOWN);
        } else {
            adContent.setPauseTime((int) pauseRemaining);
        }

        adListener.onAdPaused(adContent, pauseStartTime);

        handleChapterAd(adContent);

        if (rewardTip != null && rewardTip.getVisibility() == View.VISIBLE) {
            int arg = rewardTip.getTipType();
            switch (arg) {
                case 0:
                    BiLogManager.getInstance().saveEvent("12-16-1", "show", new HashMap<>());
                    break;
                case 1:
                    BiLogManager.getInstance().saveEvent("12-3-15", "show", new HashMap<>());
                    break;
                case 2:
                    BiLogManager.getInstance().saveEvent("12-3-16", "show", new HashMap<>());
                    break;
                case 3:
                    BiLogManager.getInstance().saveEvent("12-3-22", "show", new HashMap<>());
                    break;

            }
        }

        wasPaused = false;
        slot.rendered = true;
    }

    /**
     * One built ad waiting for or on the page: its content, callback, inflated view, provider
     * code, size and layout type, plus the flip switches that isAdFullscreen reads.
     */
    static class ScreenAdItem {
        /**
         * Set only for splash slots in requestViews; stopSplash and setAdSlotIndex read its
         * strategy.
         */
        AdSlot3 loadResult;

        AdContent content;

        AdViewHandler callback;

        String cpName;
        int sizeType;
        int cpType;
        View view;
        // 1 待展示，2 已展示，3 已关闭
        int state;
        int flipSwitch;
        int flipSwitchV;

        /**
         * Set by markAdViewed so its countdown and logging run once per slot.
         */
        boolean rendered;

        ScreenAdItem(AdContent adContent, String name, int sizeType, int type, View view, int flipSwitch, int flipSwitchV,
                     AdViewHandler callback) {
            this.content = adContent;
            this.callback = callback;
            this.cpName = name;
            this.sizeType = sizeType;
            this.cpType = type;
            this.view = view;
            this.state = 1;
            this.flipSwitch = flipSwitch;
            this.flipSwitchV = flipSwitchV;
            rendered = false;
        }
    }

    public void setCoinVipCfg(CoinVipCfgBean coinVipCfgBean) {
        this.coinVipCfg = coinVipCfgBean;
    }

    /**
     * Saves the theme in order: color into themeIndex, textColor into themeColor, advTextColor
     * into themeTextColor and parchmentIndex into bgStyle. It then restyles the current slot,
     * every queued slot and the reward tip.
     */
    public void setTheme(int color, int textColor, int advTextColor, int parchmentIndex, boolean nightMode,
                         boolean parchmentMode) {
        themeIndex = color;
        themeColor = textColor;
        themeTextColor = advTextColor;
        bgStyle = parchmentIndex;
        this.nightMode = nightMode;
        this.parchmentMode = parchmentMode;

        if (currentSlot != null) {
            applyTheme(currentSlot, color, textColor, advTextColor, parchmentIndex, nightMode, parchmentMode);
        }
        for (int i = 0; i < adQueue.size(); i++) {
            applyTheme(adQueue.get(i), color, textColor, advTextColor, parchmentIndex, nightMode, parchmentMode);
        }

        if (rewardTip != null) {
            rewardTip.setColor(textColor);
        }
    }

    /**
     * Restyles queued slots only, keeping the stored ad text color and background style; nothing
     * passed here is saved.
     */
    public void refreshAdTheme(int color, int textColor, boolean nightMode, boolean parchmentMode) {
        for (int i = 0; i < adQueue.size(); i++) {
            applyTheme(adQueue.get(i), color, textColor, themeTextColor, bgStyle, nightMode, parchmentMode);
        }
    }

    /**
     * Restyles the page container and one slot. Other ads get card and text colors for day or
     * night. Book content gets a color triple chosen by the theme color, and its books are rebound
     * from the AdSlot3 tag. Any exception is logged and ignored.
     */
    public void applyTheme(ScreenAdItem slot, int color, int textColor, int advTextColor, int parchmentIndex,
                           boolean nightMode, boolean parchmentMode) {
        try {
            View view = slot.view;
            View container = pageView.findViewById(R.id.ad_inner_container);
            if (parchmentMode) {
                if (adListener.isScrollFlipMode()) {
                    container.setBackgroundColor(container.getResources().getColor(android.R.color.transparent));
                    container.setAlpha(1.f);

                } else {
                    container.setBackgroundResource(R.drawable.parchment);
                }
            } else {
                if (adListener.isScrollFlipMode()) {
                    container.setAlpha(1.f);
                    container.setBackgroundColor(container.getResources().getColor(android.R.color.transparent));
                } else {
                    container.setAlpha(1.f);
                    container.setBackgroundColor(textColor);
                }
            }
            // Non-book layouts must contain ll_native_ad, text_title and text_desc; a missing view
            // throws and skips the rest of this call.
            if (!slot.cpName.equals("yueyoutuishu")) {
                CardView cardView = view.findViewById(R.id.ll_native_ad);
                if (nightMode) {
                    cardView.setCardBackgroundColor(-11975615);
                    pageView.getResources().getColor(R.color.night_ad_text);
                    ((TextView) view.findViewById(R.id.text_desc)).setTextColor(pageView.getResources().getColor(R.color.night_ad_text));
                    ((TextView) view.findViewById(R.id.text_title)).setTextColor(pageView.getResources().getColor(R.color.night_ad_text));
                    TextView toastView = pageView.findViewById(R.id.toast);
                    toastView.setTextColor(pageView.getResources().getColor(R.color.night_ad_text));
                } else {
                    applyCardColor(cardView);
                    ((TextView) view.findViewById(R.id.text_desc)).setTextColor(advTextColor);
                    ((TextView) view.findViewById(R.id.text_title)).setTextColor(advTextColor);
                    if (ReadThemeConfig.themeTextColors.containsKey(textColor)) {
                        TextView toastView = pageView.findViewById(R.id.toast);
                        toastView.setTextColor(ReadThemeConfig.themeTextColors.get(textColor).intValue());
                    }
                }
                ScreenPageAdHighLightView adHighLightView = slot.view.findViewById(R.id.hl_native_ad);
                if (adHighLightView != null) {
                    adHighLightView.applyTheme(color, textColor, nightMode, parchmentMode);
                }
            } else {
                //推书
                int root_bg_color = -11975615;
                int title_bg_color = -10791856;
                int title_text_color = -6712175;
                if (nightMode) {
                    TextView toastView = pageView.findViewById(R.id.toast);
                    toastView.setTextColor(pageView.getResources().getColor(R.color.night_ad_text));
                } else if (color == -2594) {
                    title_bg_color = -1059163;
                    root_bg_color = 167772160;
                    title_text_color = -11253183;
                } else if (color == -1118482) {
                    title_bg_color = -1710619;
                    title_text_color = -13421773;
                    root_bg_color = -1118482;
                } else if (color == -4464959) {
                    title_bg_color = -6173783;
                    title_text_color = -13349578;
                    root_bg_color = -4464959;
                } else if (color == -865321) {
                    title_bg_color = -935478;
                    title_text_color = -7459510;
                    root_bg_color = -865321;
                } else if (color != -11975615) {
                    root_bg_color = 0;
                    title_text_color = 0;
                    title_bg_color = 0;
                }

                ConstraintLayout root = view.findViewById(R.id.content_root);
                if (root != null) {
                    // The layout backgrounds must be GradientDrawables, since they are cast
                    // without a check before setColor.
                    GradientDrawable backgroundDrawable = (GradientDrawable) root.getBackground();
                    backgroundDrawable.setColor(root_bg_color);
                }
                TextView title = view.findViewById(R.id.text_title);        //标题颜色和背景
                if (title != null) {
                    GradientDrawable drawable = (GradientDrawable) title.getBackground();
                    if (drawable != null) {
                        drawable.setColor(title_bg_color);
                        title.setTextColor(title_text_color);
                    }
                }
                TSScrennBookMatterView matterView = view.findViewById(R.id.read_screen_book_matter);  //矩阵版
                if (matterView != null) {
                    AdSlot3 adSlot = (AdSlot3) view.getTag();
                    // A missing tag returns from the whole method, so the book views further down
                    // are not rebound either.
                    if (adSlot == null) {
                        return;
                    }
                    matterView.bindData(adSlot.getAdContent(), adSlot.pageIndex, adSlot.pageListeners.get(0), bookId,
                            adListener, pageView, color, textColor, nightMode, parchmentMode, this);
                    matterView.applyColorTheme(adSlot.pageListeners.get(0), adListener, pageView, color,
                            textColor, nightMode, parchmentMode);
                }
                TSScrennBookOneView oneView = view.findViewById(R.id.read_screen_book_one);     //单本
                if (oneView != null) {
                    AdSlot3 adSlot = (AdSlot3) view.getTag();
                    if (adSlot == null) {
                        return;
                    }
                    oneView.bindData(adSlot.getAdContent(), adSlot.pageIndex, adSlot.pageListeners.get(0), bookId,
                            adListener, pageView, color, textColor, nightMode, parchmentMode, this);
                    oneView.applyColorTheme(adSlot.pageListeners.get(0), adListener, pageView, color, textColor,
                            nightMode, parchmentMode);
                }
                TSScrennBookView[] bookView = new TSScrennBookView[]{view.findViewById(R.id.read_screen_book_root1),
                        view.findViewById(R.id.read_screen_book_root2), view.findViewById(R.id.read_screen_book_root3),};
                AdSlot3 adSlot = (AdSlot3) view.getTag();
                if (adSlot == null || adSlot.pageListeners == null || adSlot.pageListeners.size() == 0) {
                    return;
                }
                // Uses the same three-book limit as requestViews: at most three entries, one for
                // each book root.
                for (int i = 0, size = adSlot.pageListeners.size(); i < size; i++) {
                    if (bookView[i] != null) {
                        bookView[i].bindBook(adSlot.getAdContent(), adSlot.pageIndex, adSlot.pageListeners.get(i), bookId,
                                adListener, pageView, color, textColor, nightMode, parchmentMode, this);
                        bookView[i].applyButtonStyle(adSlot.pageListeners.get(i), adListener, pageView, color,
                                textColor, nightMode, parchmentMode);
                    }

                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Book content and one other provider report the render. Content with priority 10000 saves a
     * fault-tolerant record for the chapter-ad entry active now, and any other priority resets the
     * fault-tolerant count.
     */
    private void handleChapterAd(AdContent adContent) {
        if (adContent == null) {
            return;
        }
        if ("evveza".equals(adContent.getCp())
                || "yueyoutuishu".equals(adContent.getCp())) {
            AdManager.getInstance().notifyRendered(adContent, null, null);
        }
        if (10000 == adContent.getPriority()) {
            // The chapter-ad list is read from preferences only while the cached list is null or
            // empty.
            if (chapterAdList == null || chapterAdList.size() == 0) {
                chapterAdList = AppPrefs.getAdChapters();
                if (chapterAdList == null || chapterAdList.size() == 0) {
                    return;
                }
            }
            AdChapterBean cb = findCurrentChapterAd(chapterAdList);
            if (cb == null) {
                return;
            }
            AppPrefs.saveFaultTolerantRecord(cb);
        } else {
            AppPrefs.resetFaultTolerantCount();
        }

    }

    /**
     * Stores the same end time that getFreeEndTime computes: 3 hours gives now + 10,800,000 ms,
     * and zero or less means the end of today.
     */
    private void setFreeTime(Context context, FaultTolerantBean bean) {
        if (bean.freeTime > 0) {
            AppPrefs.saveRewardVideoViewTime(bean.freeTime * 3600000L + System.currentTimeMillis());
        } else {
            AppPrefs.saveRewardVideoViewTime(AppUtils.getTodayEndMillis());
        }
    }

    /**
     * Cards keep their layout color unless the stored theme color is a key in the background map.
     */
    private void applyCardColor(CardView cardView) {
        if (ReadThemeConfig.themeBackgroundColors.containsKey(themeColor)) {
            cardView.setCardBackgroundColor(ReadThemeConfig.themeBackgroundColors.get(themeColor).intValue());
        }
    }

    private List<AdChapterBean> chapterAdList;

    /**
     * Shows the app detail line only when the result has loader data, and otherwise leaves it as
     * inflated. For one provider, a missing permissions URL hides the permission link and divider,
     * and a missing privacy agreement hides the privacy link and divider. The two links post
     * AdPopEvent 1 and 2 with the loader.
     */
    @SuppressLint("SetTextI18n")
    private void bindAppInfo(AdSlot3 result, FrameLayout adExpApp, TextView appVersion, TextView appAuthor, AdContent adContent, TextView appPermission, FrameLayout line, TextView privacy) {
        try {
            if (result.loader != null) {
                adExpApp.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(result.loader.versionName)) {
                    appVersion.setText("V" + result.loader.versionName);
                }
                if (!TextUtils.isEmpty(result.loader.authorName)) {
                    appAuthor.setText(result.loader.authorName);
                }
                appPermission.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                privacy.setVisibility(View.VISIBLE);
                if ("kuaishou".equals(adContent.getCp())) {
                    if (TextUtils.isEmpty(result.loader.permissionsUrl)) {
                        appPermission.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(result.loader.privacyAgreement)) {
                        line.setVisibility(View.GONE);
                        privacy.setVisibility(View.GONE);
                    }
                }

                appPermission.setOnClickListener(v -> EventBus.getDefault().post(new AdPopEvent(1, result.loader)));
                privacy.setOnClickListener(v -> EventBus.getDefault().post(new AdPopEvent(2, result.loader)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
