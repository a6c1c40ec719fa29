/*
 * Decides, for each page the reader reaches below chapter text, whether to show nothing, a block
 * of recommended books or a chapter-end ad, and places a reward-video button in any space left
 * beneath them. updateForChapter makes the choice from the chapter's offset against configured
 * thresholds and a rotation interval. It then calls showRecomForChapter, which has
 * ChapterRecomManager fill one of three pre-inflated slot sets, or ChapterEndAdController for ads.
 * Per-chapter counts and an ad flag must be stored with putChapterConfig before that chapter is
 * shown, and the measured block height is kept in recomHeight so the button posted after layout
 * can sit under it. setAdRewardVideo must run before onResume, onPause or onDestroy, which forward
 * lifecycle calls to both ad objects.
 */
package com.evveza.adreader.view.ReadPage.paging;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.NetworkUtils;
import com.evveza.adreader.R;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.chapter.ChapterEndAdController;
import com.evveza.adreader.ad.chapter.VipVideoAd;
import com.evveza.adreader.ad.chapter.VideoAdListener;
import com.evveza.adreader.manager.recom.AdExposureManager;
import com.evveza.adreader.manager.recom.ChapterRecomManager;
import com.evveza.adreader.model.recom.BookItem;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.AdContentList;
import com.evveza.adreader.bean.read.ChapterAdsCfg;
import com.evveza.adreader.bean.read.CoinVipCfgBean;
import com.evveza.adreader.bean.read.FaultTolerantBean;
import com.evveza.adreader.bean.read.ReadEndRecomCfg;
import com.evveza.adreader.service.ad.handler.view.AdRemoveCoverView;
import com.evveza.adreader.service.ad.partner.YYTS.view.TSChapterBook3NView;
import com.evveza.adreader.service.ad.partner.YYTS.view.TSChapterBookView;
import com.evveza.adreader.service.ad.partner.YYTS.view.TSChapterMatterView;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.ReadThemeConfig;
import com.evveza.adreader.util.ScreenUtils;
import com.evveza.adreader.view.RewardTipView;
import com.evveza.adreader.view.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Only the one- and two-argument constructors inflate the layout and look up child views; every
 * other method dereferences those fields, so an instance built through the three-argument
 * constructor alone leaves them null.
 */
public class RecomView extends RelativeLayout {
    /**
     * Keys already counted with a positive count in addRecommendedCount, so each key contributes a
     * positive count at most once.
     */
    private Set<Integer> recommendedSet;
    private ConstraintLayout matterRoot;
    private ConstraintLayout bookRoot;
    /**
     * Three list slots used when the layout type is 1 and the first filled item is not type 1;
     * bookViews below serves type-1 items, and book3nViews serves every other layout type.
     */
    private TSChapterMatterView[] matterViews;
    private TSChapterBookView[] bookViews;
    private ViewGroup adContainer;
    private RelativeLayout adWrapper;
    private View chapterEndMask;
    private ImageView tagImage;
    /**
     * Bound once in the constructor to adWrapper, adContainer and chapterEndMask; requests,
     * rotates and lays out the chapter-end ads that updateForChapter shows instead of books.
     */
    private ChapterEndAdController adController;
    /**
     * Books last filled for lastChapter; the reuse path in showRecomForChapter redisplays them
     * without fetching again, and applyTheme re-themes them.
     */
    private List<BookItem> recomBooks;
    /**
     * Last page passed to updateForChapter; used as the page key for fillItems and in every
     * exposure and click report built for the slots.
     */
    private int currentPage;
    /**
     * Stays 0 until applyTheme runs, and updateForChapter only recolors the tip when it is
     * non-zero.
     */
    private int bgColor;
    /**
     * Running sum from addRecommendedCount; zero and negative counts are added every time, so it
     * can go down.
     */
    private int unRecommendCount;
    /**
     * Chapter whose slots were last filled; compared with the incoming chapter, together with
     * ReadActivity.isReadBookClick, to choose between refilling and reusing books and between
     * advancing and keeping the current ad.
     */
    private int lastChapter = 0;
    private int textColor;
    private boolean nightMode;
    /**
     * Touch position saved on ACTION_DOWN so ACTION_MOVE can measure how far the finger has
     * travelled.
     */
    private float downX;
    private float downY;
    private ConstraintLayout book3nRoot;
    private TSChapterBook3NView[] book3nViews;
    /**
     * Keys are a prefix joined with the chapter id, such as "needGridCount" + 12; filled only by
     * putChapterConfig and unboxed with intValue, so a missing key throws.
     */
    private Map<String, Integer> chapterConfigs;
    /**
     * Together with recommendedOrder this is a bounded record of chapters passed to
     * setChapterRecommended; the list keeps insertion order so the oldest entry can be evicted.
     */
    private Map<Integer, Boolean> recommendedChapters;
    private List<Integer> recommendedOrder;
    ScreenAdView.ConfigListener configListener;
    ScreenAdView.ScreenAdTouchListener touchEventListener;
    /**
     * Epoch milliseconds before which the reward button stays hidden; the default 0 means no wait.
     */
    private long reward_delay = 0;
    private VipVideoAd rewardVideoAd;
    /**
     * Earliest epoch millisecond at which the next tap on the reward button is accepted.
     */
    private long clickTame = 0;
    Context context;
    /**
     * Pixel height measured for the book block shown in the current pass; updateForChapter resets
     * it to 0, so 0 means no block was measured and the button placement reserves a larger fixed
     * gap.
     */
    private int recomHeight;

    /**
     * Goes through the two-argument constructor, so the layout is inflated and all child views are
     * bound.
     */
    public RecomView(Context context) {
        this(context, null);
    }

    /**
     * Persists when the free period ends: freeTime hours from now, or the end of today as AppUtils
     * computes it when freeTime is 0 or negative. With freeTime 3 it saves now + 3 × 3,600,000 =
     * now + 10,800,000 ms; the long literal keeps the product from overflowing int.
     */
    private void saveFreeEndTime(Context context, FaultTolerantBean faultTolerantBean) {
        if (faultTolerantBean.freeTime > 0) {
            AppPrefs.saveRewardVideoViewTime(faultTolerantBean.freeTime * 3600000L + System.currentTimeMillis());
        } else {
            AppPrefs.saveRewardVideoViewTime(AppUtils.getTodayEndMillis());
        }
    }

    /**
     * Same value as saveFreeEndTime without storing it, used for logging; each method reads the
     * clock itself, so the logged and saved values can differ by a few milliseconds.
     */
    private long getFreeEndTime(FaultTolerantBean faultTolerantBean) {
        if (faultTolerantBean.freeTime > 0) {
            return faultTolerantBean.freeTime * 3600000L + System.currentTimeMillis();
        }
        return AppUtils.getTodayEndMillis();
    }

    /**
     * Length of the free period in milliseconds: freeTime 2 gives 7,200,000, while freeTime 0
     * gives whatever remains until the end of today.
     */
    private long getFreeDuration(FaultTolerantBean faultTolerantBean) {
        long result = 0;
        if (faultTolerantBean.freeTime > 0) {
            result = faultTolerantBean.freeTime * 3600000L;
        } else {
            long todayEndTime = AppUtils.getTodayEndMillis();
            result = todayEndTime - System.currentTimeMillis();
        }
        return result;
    }

    public interface TouchCallback {
        void onEvent();
    }

    private RewardTipView tip;

    /**
     * this(...) runs super first; only afterwards is chapter_recom inflated into this view, which
     * must precede every findViewById below or the lookups return null.
     */
    public RecomView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
        LayoutInflater.from(context).inflate(R.layout.chapter_recom, this);
        this.context = context;
        this.recommendedSet = new HashSet();
        this.recommendedChapters = new HashMap();
        this.chapterConfigs = new HashMap();
        this.recommendedOrder = new ArrayList();
        this.matterRoot = (ConstraintLayout) findViewById(R.id.chapter_matter_root);
        this.bookRoot = (ConstraintLayout) findViewById(R.id.chapter_book_root);
        book3nRoot = (ConstraintLayout) findViewById(R.id.chapter_book3n_root);
        // The array sizes set the most items each layout can show: three list slots of each kind
        // and six grid slots, and every fill loop indexes them directly by item position.
        this.matterViews = new TSChapterMatterView[]{
                (TSChapterMatterView) this.matterRoot.findViewById(R.id.read_chapter_matter_root1),
                (TSChapterMatterView) this.matterRoot.findViewById(R.id.read_chapter_matter_root2),
                (TSChapterMatterView) this.matterRoot.findViewById(R.id.read_chapter_matter_root3)
        };
        this.bookViews = new TSChapterBookView[]{
                (TSChapterBookView) this.bookRoot.findViewById(R.id.read_chapter_book_root1),
                (TSChapterBookView) this.bookRoot.findViewById(R.id.read_chapter_book_root2),
                (TSChapterBookView) this.bookRoot.findViewById(R.id.read_chapter_book_root3)
        };
        book3nViews = new TSChapterBook3NView[]{
                (TSChapterBook3NView) book3nRoot.findViewById(R.id.read_chapter_book3n_root1),
                (TSChapterBook3NView) book3nRoot.findViewById(R.id.read_chapter_book3n_root2),
                (TSChapterBook3NView) book3nRoot.findViewById(R.id.read_chapter_book3n_root3),
                (TSChapterBook3NView) book3nRoot.findViewById(R.id.read_chapter_book3n_root4),
                (TSChapterBook3NView) book3nRoot.findViewById(R.id.read_chapter_book3n_root5),
                (TSChapterBook3NView) book3nRoot.findViewById(R.id.read_chapter_book3n_root6),
        };
        this.adContainer = (ViewGroup) findViewById(R.id.ad_chapter_end_container);
        this.adWrapper = (RelativeLayout) findViewById(R.id.ad_chapter_end_wrapper);
        this.chapterEndMask = findViewById(R.id.chapter_end_mask);
        this.tagImage = (ImageView) findViewById(R.id.iv_tag);
        // The controller is bound here once and never rebound, so the wrapper, container and mask
        // must stay the same view objects for the life of this view.
        this.adController = new ChapterEndAdController();
        this.adController.bindViews(this.adWrapper, this.adContainer, this.chapterEndMask);
    }

    /**
     * Only calls super and stores the context; inflation and view lookup happen in the
     * two-argument constructor.
     */
    public RecomView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
    }

    public void onPageChanged(int position) {
    }

    /**
     * Picks what sits under the text of a page. Order: the reward button decision is posted first,
     * then offsets below preLoadAd and chapterNo show nothing, offsets below chapterNo rotate
     * books, the last chapters before totalChapters use the near-end rule, and the rest rotate ads
     * with books. Any exception, such as a missing chapter config or an unset configListener, is
     * printed by the catch and leaves the views as they stood.
     */
    @SuppressLint({"SetTextI18n", "CutPasteId"})
    public void updateForChapter(final int currentPage, int chapterIndex, final int curHeight, int paddingBottom, boolean isVipOrPay, boolean enablePayButton, ChapterAdsCfg chapterAdsCfg, ReadEndRecomCfg readEndRecomCfg, int pageStyleType, boolean checkReadBookClick) {

        if (chapterAdsCfg == null) {
            resetRecomViews();
            hideAllRecomViews();
            return;
        }

        // Offset of this chapter from the current page value; with chapterIndex 12 and currentPage
        // 7 it is 5, and every threshold below is compared against this number.
        int diffPager = chapterIndex - currentPage;

        int chapterNo = chapterAdsCfg.getChapterNo();
        int preLoadAd = 0, spaceAd = 0;
        // A cache-day value of 0 or less becomes 1; otherwise preLoadAd takes the banner value as
        // is, and spaceAd takes the screen value plus one. Banner 2 and screen 2 give preLoadAd 2
        // and spaceAd 3, so books land on offsets 2, 5, 8 and so on when the rotation below
        // applies.
        preLoadAd = AdExposureManager.getInstance().getBannerCacheDay() <= 0 ? 1 : AdExposureManager.getInstance().getBannerCacheDay();
        spaceAd = AdExposureManager.getInstance().getScreenCacheDay() <= 0 ? 1 : AdExposureManager.getInstance().getScreenCacheDay() + 1;

        this.currentPage = currentPage;
        if (checkReadBookClick) {
            boolean isReadBookClick = ReadActivity.isReadBookClick;
        }
        // The posted runnable runs after this method returns, so it reads the height measured by
        // whichever showRecomForChapter call ran in this pass, or 0 if an ad or nothing was shown.
        recomHeight = 0;
        try {

            // The button is hidden when any one condition fails: a paid or VIP chapter, a pay
            // button, page style 4, no network, an empty ad config, free ads not allowed, an
            // offset below chapterNo, or reward_delay still in the future. configListener must be
            // set or this line throws into the catch.
            if (isVipOrPay || enablePayButton || pageStyleType == 4 || !NetworkUtils.isConnected() || configListener.isAdConfigEmpty()
                    || !(AdManager2.getInstance().canShowFreeAd()) || !(diffPager >= chapterNo) || !(reward_delay <= System.currentTimeMillis())) {

                findViewById(R.id.ll_reward_video).setVisibility(View.GONE);

            } else {

                // Deferred with post so that getHeight on this view and the button return laid-out
                // sizes rather than 0.
                post(() -> {
                    FrameLayout ll_reward_video = (FrameLayout) findViewById(R.id.ll_reward_video);
                    // Uses the button's own height, or 30dp before it has been laid out, then adds
                    // 30dp of margin. At density 3 with a 120 px button this gives 120 + 90 = 210
                    // px of needed space.
                    int rewardVideoHeight = ll_reward_video.getHeight() != 0 ? ll_reward_video.getHeight() : (int) ScreenUtils.dpToPx(ll_reward_video.getContext(), 30);
                    rewardVideoHeight += (int) ScreenUtils.dpToPx(ll_reward_video.getContext(), 30);
                    // This local shadows the field: it is the whole view's height, while
                    // this.recomHeight below is the book block's height.
                    int recomHeight = this.getHeight();
                    ll_reward_video.setVisibility(View.GONE);
                    // The button stays gone unless the space from the end of the text to the
                    // bottom of this view fits it and the free-ad state check passes.
                    if (recomHeight - curHeight >= rewardVideoHeight) {

                        if (AdManager2.getInstance().checkFreeAdState()) {
                            ll_reward_video.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams layoutParams = (LayoutParams) ll_reward_video.getLayoutParams();
                            // With no books and no ad showing, the button goes 30dp under the
                            // text, but only if the view is still tall enough after that offset.
                            if (this.bookRoot.getVisibility() == View.GONE && this.book3nRoot.getVisibility() == View.GONE && this.matterRoot.getVisibility() == View.GONE && this.adWrapper.getVisibility() == View.GONE) {
                                /*
                                无推荐和广告显示
                                 */
                                int readContentHeight = curHeight + (int) ScreenUtils.dpToPx(ll_reward_video.getContext(), 30);

                                ll_reward_video.setVisibility(View.GONE);
                                if (recomHeight - readContentHeight >= rewardVideoHeight) {
                                    BiLogManager.getInstance().saveEvent("12-17-1", "show", new HashMap<>());
                                    ll_reward_video.setVisibility(View.VISIBLE);
                                    layoutParams.topMargin = readContentHeight;
                                    ll_reward_video.setLayoutParams(layoutParams);
                                }

                            } else {

                                int recomHeightTemp;
                                float buttonHeightTemp;
                                // A measured book block puts the button 40dp under it; with no
                                // block measured, typically because an ad is showing, 165dp is
                                // reserved instead. Example at density 3: curHeight 1000, block
                                // 600, so the top margin is 1000 + 600 + 120 = 1720, and a 2000 px
                                // view leaves 280 ≥ 210, so the button is shown.
                                if (this.recomHeight <= 0) {
                                    recomHeightTemp = 0;
                                    buttonHeightTemp = ScreenUtils.dpToPx(ll_reward_video.getContext(), 165);
                                } else {
                                    recomHeightTemp = this.recomHeight;
                                    buttonHeightTemp = ScreenUtils.dpToPx(ll_reward_video.getContext(), 40);
                                }
                                int recomBottomHeight = curHeight + recomHeightTemp + (int) buttonHeightTemp;
                                ll_reward_video.setVisibility(View.GONE);
                                if (recomHeight - recomBottomHeight >= rewardVideoHeight) {
                                    BiLogManager.getInstance().saveEvent("12-17-1", "show", new HashMap<>());
                                    ll_reward_video.setVisibility(View.VISIBLE);
                                    layoutParams.topMargin = recomBottomHeight;
                                    ll_reward_video.setLayoutParams(layoutParams);
                                }

                            }

                        }

                    }

                });

            }

            // tip is the same view as ll_reward_video; hiding it here runs before the posted
            // runnable, so the runnable's decision is the one that holds.
            tip = (RewardTipView) findViewById(R.id.ll_reward_video);
            tip.setVisibility(View.GONE);
            // The tip text and remaining count are refreshed only while free ads are allowed;
            // otherwise they keep their previous values.
            if (AdManager2.getInstance().canShowFreeAd()) {
                int remainingTimes = AdManager2.getInstance().getFreeRemainTimes();
                if (this.bgColor != 0) {
                    tip.setColor(this.bgColor);
                }
                tip.updateTip(AdManager2.getInstance().getAdIntervalMinutes(), remainingTimes);
            }

            // Too early in both senses, such as offsets 0 and 1 with preLoadAd 2: both the book
            // slots and the ad are cleared.
            if (diffPager < chapterNo && diffPager < preLoadAd) {
                this.resetRecomViews();
                this.hideAllRecomViews();
                return;
            }

            // From preLoadAd up to chapterNo only books rotate in, never ads. With preLoadAd 2 and
            // spaceAd 3, offset 2 gives 0 % 3 and shows books, while offsets 3 and 4 give 1 and 2
            // and clear everything.
            if (diffPager < chapterNo) {
                /*
                 * 广告轮播判断
                 */
                if ((diffPager - preLoadAd) % spaceAd != 0) {
                    this.resetRecomViews();
                    this.hideAllRecomViews();
                    return;
                }

                // A true result means books were filled and shown; the ad wrapper is then hidden
                // so both never appear at once.
                if (this.showRecomForChapter(chapterIndex, curHeight)) {
                    if (adWrapper.getVisibility() == View.VISIBLE) {
                        this.adWrapper.setVisibility(View.GONE);
                    }
                }

                return;
            }

            // Fewer chapters remain than the configured near-end count. With totalChapters 100, an
            // end count of 3 and offset 98, 100 − 98 = 2 < 3, so this branch runs; with no config
            // the count is 0 and the branch is skipped.
            if (this.totalChapters - diffPager < (readEndRecomCfg != null ? readEndRecomCfg.getSiteChapterEndChapterNum() : 0)) {
                // When screen ads exist the near-end pages use the same book rotation as above;
                // otherwise they show a chapter-end ad if the chapter allows one.
                if (AdExposureManager.getInstance().hasScreenAds()) {
                    if ((diffPager - preLoadAd) % spaceAd != 0) {
                        this.resetRecomViews();
                        this.hideAllRecomViews();
                        return;
                    }

                    if (this.showRecomForChapter(chapterIndex, curHeight)) {
                        if (adWrapper.getVisibility() == View.VISIBLE) {
                            this.adWrapper.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // isShowAd must have been stored for chapterIndex; a missing entry throws into
                    // the catch before anything is hidden.
                    if (isVipOrPay || this.chapterConfigs.get("isShowAd" + chapterIndex).intValue() != 1) {
                        this.resetRecomViews();
                        this.hideAllRecomViews();
                        return;
                    }

                    // Advances to the next ad unless the same chapter is being redrawn after a
                    // book click; in that case the flag is consumed, so the following redraw
                    // advances again.
                    if (this.lastChapter != chapterIndex || !ReadActivity.isReadBookClick) {
                        this.lastChapter = chapterIndex;
                        this.adController.activateNextItem();
                    } else {
                        ReadActivity.isReadBookClick = false;
                    }

                    // When updateLayout returns true, every book container and slot is hidden so
                    // only the ad remains.
                    if (this.adController.updateLayout(currentPage, chapterIndex, enablePayButton, chapterAdsCfg, curHeight)) {
                        if (this.bookRoot.getVisibility() == View.VISIBLE) {
                            this.bookRoot.setVisibility(View.GONE);
                        }
                        if (this.book3nRoot.getVisibility() == View.VISIBLE) {
                            this.book3nRoot.setVisibility(View.GONE);
                        }
                        if (this.matterRoot.getVisibility() == View.VISIBLE) {
                            this.matterRoot.setVisibility(View.GONE);
                        }
                        this.resetRecomViews();
                    }
                }
                return;
            }
            // Reached only with an offset of at least chapterNo, so this is true only when
            // preLoadAd exceeds chapterNo; such offsets always get an ad.
            if (diffPager < preLoadAd) {
                if (isVipOrPay || this.chapterConfigs.get("isShowAd" + chapterIndex).intValue() != 1) {
                    this.resetRecomViews();
                    this.hideAllRecomViews();
                    return;
                }
                if (this.lastChapter != chapterIndex || !ReadActivity.isReadBookClick) {
                    this.lastChapter = chapterIndex;
                    this.adController.activateNextItem();
                } else {
                    ReadActivity.isReadBookClick = false;
                }

                if (this.adController.updateLayout(currentPage, chapterIndex, enablePayButton, chapterAdsCfg, curHeight)) {
                    if (this.bookRoot.getVisibility() == View.VISIBLE) {
                        this.bookRoot.setVisibility(View.GONE);
                    }
                    if (this.book3nRoot.getVisibility() == View.VISIBLE) {
                        this.book3nRoot.setVisibility(View.GONE);
                    }
                    if (this.matterRoot.getVisibility() == View.VISIBLE) {
                        this.matterRoot.setVisibility(View.GONE);
                    }
                    this.resetRecomViews();
                }
                return;
            }
            // Always true at this point, since smaller offsets have already returned; kept as the
            // last rotation stage.
            if (diffPager >= chapterNo) {
                // When the recommendation source type is 2 and the chapter is not paid, the ad is
                // tried first and books are the fallback.
                if (!isVipOrPay && ChapterRecomManager.getInstance().sourceType == 2) {

                    if (this.chapterConfigs.get("isShowAd" + chapterIndex).intValue() != 1) {
                        this.resetRecomViews();
                        this.hideAllRecomViews();
                        return;
                    }

                    if (this.lastChapter != chapterIndex || !ReadActivity.isReadBookClick) {
                        this.lastChapter = chapterIndex;
                        this.adController.activateNextItem();
                    } else {
                        ReadActivity.isReadBookClick = false;
                    }

                    if (this.adController.updateLayout(currentPage, chapterIndex, enablePayButton, chapterAdsCfg, curHeight)) {
                        if (bookRoot.getVisibility() == View.VISIBLE) {
                            bookRoot.setVisibility(View.GONE);
                        }
                        if (book3nRoot.getVisibility() == View.VISIBLE) {
                            book3nRoot.setVisibility(View.GONE);
                        }
                        if (matterRoot.getVisibility() == View.VISIBLE) {
                            matterRoot.setVisibility(View.GONE);
                        }
                        this.resetRecomViews();

                    } else {//广告加载失败，加载推荐
                        this.showRecomForChapter(chapterIndex, curHeight);
                    }
                } else if ((diffPager - preLoadAd) % spaceAd != 0) {

                    if (isVipOrPay || this.chapterConfigs.get("isShowAd" + chapterIndex).intValue() != 1) {
                        this.resetRecomViews();
                        this.hideAllRecomViews();
                        return;
                    }

                    if (this.lastChapter != chapterIndex || !ReadActivity.isReadBookClick) {
                        this.lastChapter = chapterIndex;
                        this.adController.activateNextItem();
                    } else {
                        ReadActivity.isReadBookClick = false;
                    }

                    if (this.adController.updateLayout(currentPage, chapterIndex, enablePayButton, chapterAdsCfg, curHeight)) {
                        if(bookRoot.getVisibility()==View.VISIBLE){
                            bookRoot.setVisibility(View.GONE);
                        }
                        if(book3nRoot.getVisibility()==View.VISIBLE){
                            book3nRoot.setVisibility(View.GONE);
                        }
                        if(matterRoot.getVisibility()==View.VISIBLE){
                            matterRoot.setVisibility(View.GONE);
                        }
                        this.resetRecomViews();

                    }

                } else if(this.showRecomForChapter(chapterIndex, curHeight)){
                    if(adWrapper.getVisibility()==View.VISIBLE){
                        adWrapper.setVisibility(View.GONE);
                    }
                }

            }

        } catch (Exception e) {
            // Swallows every failure in the decision; the view is left in whatever mix of
            // visibilities it had reached.
            e.printStackTrace();
        }
    }

    /**
     * Both methods do nothing until updateForChapter has assigned tip.
     */
    public void pauseRewardVideo() {
        if (tip != null) {
            tip.restartAnimation();
        }
    }

    public void resumeRewardVideo() {
        if (tip != null) {
            tip.cancelAnimation();
        }
    }

    /**
     * A positive count is added only the first time its key appears: calling (7, 2) twice adds 2
     * once. Zero or negative counts skip the set and are always added, so (7, -1) subtracts 1 each
     * call.
     */
    public void addRecommendedCount(int can, int count) {

        if (count > 0) {

            if (this.recommendedSet.contains(can)) {
                return;
            }
            this.recommendedSet.add(can);
        }

        this.unRecommendCount += count;
    }

    /**
     * Clears the current chapter-end ad and hides the reward button; the book containers are left
     * as they are.
     */
    public void stopRewardVideo() {
        adController.clearAd();
        findViewById(R.id.ll_reward_video).setVisibility(View.GONE);
    }

    public int getUnRecommendCount() {
        return this.unRecommendCount;
    }

    /**
     * Hides each individual slot but leaves their containers; callers pair it with
     * hideAllRecomViews to clear both levels.
     */
    public void resetRecomViews() {
        for (int i = 0; i < 3; i++) {
            matterViews[i].hide();
        }
        for (int i = 0; i < 3; i++) {
            bookViews[i].hide();
        }

        for (int i = 0; i < 6; i++) {
            book3nViews[i].hide();
        }
    }

    public void setAdRemoveCover(AdRemoveCoverView.RemoveAdActionListener removeAdActionListener) {
        this.adController.setRemoveCoverListener(removeAdActionListener);
    }

    /**
     * Fills and shows books for a chapter and returns true only when a fresh fill produced at
     * least one item. When the same chapter is redrawn after a book click, the cached list is
     * reused instead of fetched again, and that path always returns false. dy is the text bottom
     * in pixels, and the block is placed 30dp below it.
     */
    public boolean showRecomForChapter(int chapterIndex, int dy) {
        // Equivalent to lastChapter != chapterIndex || !ReadActivity.isReadBookClick: any change
        // of chapter, or a redraw not caused by a book click, refetches.
        if (lastChapter != chapterIndex || (lastChapter == chapterIndex && !ReadActivity.isReadBookClick)) {

            if (lastChapter != chapterIndex) {
                lastChapter = chapterIndex;
            }
            // Every slot and container is cleared first, so a fill that yields fewer items than
            // before leaves no stale slots visible.
            resetRecomViews();
            hideAllRecomViews();

            try {
                // These two counts are stored in fields because the reuse path compares later
                // configs against them; a missing key throws, and the catch turns that into false.
                lastGridCount = chapterConfigs.get("needGridCount" + chapterIndex);
                lastListCount = chapterConfigs.get("needListCount" + chapterIndex);
                if (lastGridCount <= 0 && lastListCount <= 0) {
                    hideAllRecomViews();
                    return false;
                }
                this.recomBooks = new ArrayList<>();
                // fillItems fills recomBooks and returns the layout type: 1 selects one of the two
                // list layouts, and any other value selects the six-slot grid. The loops below
                // rely on it returning no more items than the chosen array holds, because an extra
                // item throws and the catch returns false.
                this.layoutType = ChapterRecomManager.getInstance().fillItems(this.recomBooks, lastGridCount, lastListCount, "" + this.currentPage, 3);

                if (this.recomBooks.size() > 0) {

                    if (this.layoutType == 1) {
                        if (this.book3nRoot.getVisibility() == View.VISIBLE) {
                            this.book3nRoot.setVisibility(View.GONE);
                        }
                        // The type of the first item alone chooses which list style all slots use.
                        if (this.recomBooks.get(0).type == 1) {
                            if (this.matterRoot.getVisibility() == View.VISIBLE) {
                                this.matterRoot.setVisibility(View.GONE);
                            }
                            if (this.bookRoot.getVisibility() == View.GONE) {
                                this.bookRoot.setVisibility(View.VISIBLE);
                            }

                            // One show report is sent per block, plus one non-click read report
                            // per item inside the loop.
                            AdExposureManager.getInstance().reportRecomShow(2, currentPage, recomBooks.get(0), 3, pageTag);

                            for (int i = 0; i < this.recomBooks.size(); i++) {

                                BookItem bookItem = this.recomBooks.get(i);

                                // Each slot receives the container's shared title and mask views
                                // as well as its own item, then applyTheme colors it with the
                                // current textColor and nightMode.
                                bookViews[i].bindData(bookItem, currentPage, pageTag, textColor, nightMode,
                                        (TextView) bookRoot.findViewById(R.id.chapter_book_text_title),
                                        bookRoot.findViewById(R.id.chapter_end_book_mask));
                                bookViews[i].applyTheme(bookItem, this.textColor, this.nightMode,
                                        (TextView) this.bookRoot.findViewById(R.id.chapter_book_text_title),
                                        this.bookRoot.findViewById(R.id.chapter_end_book_mask));
                                AdExposureManager.getInstance().reportReadPage(3, bookItem.bookId, false, pageTag, AdExposureManager.getInstance().buildBookParams(2, currentPage, bookItem));
                                // The lambda captures this item. A network type code of 0 shows a
                                // toast instead; otherwise the click is reported and a click trace
                                // is stored on the item before navigating.
                                bookViews[i].setOnClickListener(v -> {
                                    if (AppHelper.getNetworkTypeCode(getContext()) != 0) {
                                        AdExposureManager.getInstance().reportReadPage(3, bookItem.bookId, true, pageTag, AdExposureManager.getInstance().buildBookParams(2, currentPage, bookItem));
                                        bookItem.clickTrace = BiLogManager.getInstance().buildTraceWithParams("", "12-28-6", "" + bookItem.bookId, AdExposureManager.getInstance().buildBookParams(2, currentPage, bookItem));
                                        // In-app read links are posted as the BookItem on EventBus
                                        // for another component to open; any other link goes to
                                        // handleSchemeUrl, which needs the context to be an
                                        // Activity for the cast.
                                        if (bookItem.jumpUrl.contains("evveza://bookStore/bookRead")) {
                                            org.greenrobot.eventbus.EventBus.getDefault().post(bookItem);
                                        } else {
                                            AppHelper.handleSchemeUrl((Activity) getContext(), bookItem.jumpUrl, bookItem.bookName, bookItem.clickTrace, bookItem.imageUrl);
                                        }
                                    } else {
                                        ToastHelper.show(this.getContext(), "当前无网络，请重试", 0);
                                    }
                                });

                            }
                            // The block goes 30dp below dy, and it is measured with unspecified
                            // specs so recomHeight holds its natural height for the reward button
                            // placement, even before the next layout pass.
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.bookRoot.getLayoutParams();
                            layoutParams.topMargin = dy + (int) ScreenUtils.dpToPx(context, 30);
                            bookRoot.setLayoutParams(layoutParams);
                            bookRoot.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                            recomHeight = bookRoot.getMeasuredHeight();
                        } else {
                            if (this.bookRoot.getVisibility() == View.VISIBLE) {
                                this.bookRoot.setVisibility(View.GONE);
                            }
                            if (this.matterRoot.getVisibility() == View.GONE) {
                                this.matterRoot.setVisibility(View.VISIBLE);
                            }

                            AdExposureManager.getInstance().reportRecomShow(2, currentPage, recomBooks.get(0), 3, pageTag);
                            for (int i = 0; i < this.recomBooks.size(); i++) {
                                BookItem bookItem = this.recomBooks.get(i);

                                matterViews[i].bindData(bookItem, currentPage, pageTag, textColor, nightMode,
                                        matterRoot.findViewById(R.id.chapter_end_book_mask));
                                matterViews[i].applyTheme(bookItem, this.textColor, this.nightMode,
                                        this.matterRoot.findViewById(R.id.chapter_end_book_mask));
                                AdExposureManager.getInstance().reportReadPage(3, bookItem.bookId, false, pageTag, AdExposureManager.getInstance().buildBookParams(2, currentPage, bookItem));
                                matterViews[i].setOnClickListener(v -> {
                                    if (AppHelper.getNetworkTypeCode(getContext()) != 0) {
                                        AdExposureManager.getInstance().reportReadPage(3, bookItem.bookId, true, pageTag, AdExposureManager.getInstance().buildBookParams(2, currentPage, bookItem));
                                        bookItem.clickTrace = BiLogManager.getInstance().buildTraceWithParams("", "12-28-6", "" + bookItem.bookId, AdExposureManager.getInstance().buildBookParams(2, currentPage, bookItem));
                                        if (bookItem.jumpUrl.contains("evveza://bookStore/bookRead")) {
                                            org.greenrobot.eventbus.EventBus.getDefault().post(bookItem);
                                        } else {
                                            // This branch takes the Activity from adWrapper's
                                            // context rather than this view's; both come from the
                                            // same inflation.
                                            AppHelper.handleSchemeUrl((Activity) adWrapper.getContext(), bookItem.jumpUrl, bookItem.bookName, bookItem.clickTrace, bookItem.imageUrl);
                                        }
                                    } else {
                                        ToastHelper.show(this.getContext(), "当前无网络，请重试", 0);
                                    }
                                });

                            }
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.matterRoot.getLayoutParams();
                            layoutParams.topMargin = dy + (int) ScreenUtils.dpToPx(context, 30);
                            matterRoot.setLayoutParams(layoutParams);
                            matterRoot.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                            recomHeight = matterRoot.getMeasuredHeight();
                        }
                    } else {

                        if (this.bookRoot.getVisibility() == View.VISIBLE) {
                            this.bookRoot.setVisibility(View.GONE);
                        }
                        if (this.matterRoot.getVisibility() == View.VISIBLE) {
                            this.matterRoot.setVisibility(View.GONE);
                        }
                        if (this.book3nRoot.getVisibility() == View.GONE) {
                            this.book3nRoot.setVisibility(View.VISIBLE);
                        }

                        // The grid reports use 3 as the first argument where the list layouts use
                        // 2, both in the show report and in buildBookParams.
                        AdExposureManager.getInstance().reportRecomShow(3, currentPage, recomBooks.get(0), 3, pageTag);
                        for (int i = 0; i < this.recomBooks.size(); i++) {
                            BookItem bookItem = this.recomBooks.get(i);
                            book3nViews[i].setData(recomBooks.get(i));
                            book3nViews[i].applyTextColor(this.textColor, this.nightMode,
                                    (TextView) book3nRoot.findViewById(R.id.chapter_book3n_text_title),
                                    book3nRoot.findViewById(R.id.chapter_end_book_mask));
                            AdExposureManager.getInstance().reportReadPage(3, bookItem.bookId, false, pageTag, AdExposureManager.getInstance().buildBookParams(3, currentPage, bookItem));
                            book3nViews[i].setOnClickListener(v -> {
                                if (AppHelper.getNetworkTypeCode(getContext()) != 0) {
                                    AdExposureManager.getInstance().reportReadPage(3, bookItem.bookId, true, pageTag, AdExposureManager.getInstance().buildBookParams(3, currentPage, bookItem));
                                    bookItem.clickTrace = BiLogManager.getInstance().buildTraceWithParams("", "12-28-6", "" + bookItem.bookId, AdExposureManager.getInstance().buildBookParams(3, currentPage, bookItem));
                                    if (bookItem.jumpUrl.contains("evveza://bookStore/bookRead")) {
                                        org.greenrobot.eventbus.EventBus.getDefault().post(bookItem);
                                    } else {
                                        AppHelper.handleSchemeUrl((Activity) getContext(), bookItem.jumpUrl, bookItem.bookName, bookItem.clickTrace, bookItem.imageUrl);
                                    }
                                } else {
                                    ToastHelper.show(this.getContext(), "当前无网络，请重试", 0);
                                }
                            });

                        }
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.book3nRoot.getLayoutParams();
                        layoutParams.topMargin = dy + (int) ScreenUtils.dpToPx(context, 30);
                        book3nRoot.setLayoutParams(layoutParams);
                        book3nRoot.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                        recomHeight = book3nRoot.getMeasuredHeight();
                    }
                    // After books are shown the ad wrapper is hidden, and the caller sees true.
                    if (adWrapper.getVisibility() == View.VISIBLE) {
                        this.adWrapper.setVisibility(View.GONE);
                    }
                    return true;
                }
                // An empty fill leaves all three containers hidden and the previous recomHeight
                // value in place.
                if (this.book3nRoot.getVisibility() == View.VISIBLE) {
                    this.book3nRoot.setVisibility(View.GONE);
                }
                if (this.bookRoot.getVisibility() == View.VISIBLE) {
                    this.bookRoot.setVisibility(View.GONE);
                }
                if (this.matterRoot.getVisibility() == View.VISIBLE) {
                    this.matterRoot.setVisibility(View.GONE);
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        // Reuse path: the click flag is consumed so the next redraw of this chapter refetches.
        ReadActivity.isReadBookClick = false;
        int needGridCount = chapterConfigs.get("needGridCount" + chapterIndex);
        int needListCount = chapterConfigs.get("needListCount" + chapterIndex);
        // When the last fresh fill asked for no items, any leftover list is cleared so the branch
        // below fetches again.
        if (this.lastGridCount == 0 && this.lastListCount == 0) {
            if (this.recomBooks != null && this.recomBooks.size() != 0) {
                this.recomBooks.clear();
            }
        }
        // A config that now asks for no items hides every container without touching the cached
        // list.
        if (needGridCount <= 0 && needListCount <= 0) {
            if (this.book3nRoot.getVisibility() == View.VISIBLE) {
                this.book3nRoot.setVisibility(View.GONE);
            }
            if (this.bookRoot.getVisibility() == View.VISIBLE) {
                this.bookRoot.setVisibility(View.GONE);
            }
            if (this.matterRoot.getVisibility() == View.VISIBLE) {
                this.matterRoot.setVisibility(View.GONE);
            }
            return false;
        }
        // The cached list is shown again without calling fillItems; only visibility, theme and
        // position are refreshed, and no show or read reports are sent.
        if (this.recomBooks.size() > 0) {
            if (this.layoutType == 1) {
                if (this.book3nRoot.getVisibility() == View.VISIBLE) {
                    this.book3nRoot.setVisibility(View.GONE);
                }
                if (this.recomBooks.get(0).type == 1) {
                    if (this.matterRoot.getVisibility() == View.VISIBLE) {
                        this.matterRoot.setVisibility(View.GONE);
                    }
                    // The container is shown only when the current list count is at least the
                    // count of the last fill; for example, a fill with 3 followed by a config of 2
                    // hides the block.
                    if (needListCount >= this.lastListCount) {
                        this.bookRoot.setVisibility(View.VISIBLE);
                    } else {
                        this.bookRoot.setVisibility(View.GONE);
                    }

                    // The slots were bound by an earlier fresh fill; setting them visible undoes
                    // the hide done by resetRecomViews or a previous pass.
                    for (int i = 0; i < this.recomBooks.size(); i++) {
                        this.bookViews[i].setVisibility(View.VISIBLE);
                        this.bookViews[i].applyTheme(this.recomBooks.get(i), this.textColor, this.nightMode,
                                (TextView) this.bookRoot.findViewById(R.id.chapter_book_text_title),
                                this.bookRoot.findViewById(R.id.chapter_end_book_mask));
                    }

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.bookRoot.getLayoutParams();
                    layoutParams.topMargin = dy + (int) ScreenUtils.dpToPx(context, 30);
                    bookRoot.setLayoutParams(layoutParams);
                    bookRoot.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    recomHeight = bookRoot.getMeasuredHeight();
                } else {
                    if (this.bookRoot.getVisibility() == View.VISIBLE) {
                        this.bookRoot.setVisibility(View.GONE);
                    }
                    if (needListCount >= this.lastListCount) {
                        this.matterRoot.setVisibility(View.VISIBLE);
                    } else {
                        this.matterRoot.setVisibility(View.GONE);
                    }

                    for (int i = 0; i < this.recomBooks.size(); i++) {
                        this.matterViews[i].setVisibility(View.VISIBLE);
                        this.matterViews[i].applyTheme(this.recomBooks.get(i), this.textColor, this.nightMode,
                                this.matterRoot.findViewById(R.id.chapter_end_book_mask));
                    }
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.matterRoot.getLayoutParams();
                    layoutParams.topMargin = dy + (int) ScreenUtils.dpToPx(context, 30);
                    matterRoot.setLayoutParams(layoutParams);
                    matterRoot.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    recomHeight = matterRoot.getMeasuredHeight();
                }
            } else {

                if (this.bookRoot.getVisibility() == View.VISIBLE) {
                    this.bookRoot.setVisibility(View.GONE);
                }
                if (this.matterRoot.getVisibility() == View.VISIBLE) {
                    this.matterRoot.setVisibility(View.GONE);
                }

                if (needGridCount >= this.lastGridCount) {
                    this.book3nRoot.setVisibility(View.VISIBLE);
                } else {
                    this.book3nRoot.setVisibility(View.GONE);
                }

                for (int i = 0; i < this.recomBooks.size(); i++) {
                    book3nViews[i].setVisibility(View.VISIBLE);
                    book3nViews[i].applyTextColor(this.textColor, this.nightMode,
                            (TextView) book3nRoot.findViewById(R.id.chapter_book3n_text_title),
                            book3nRoot.findViewById(R.id.chapter_end_book_mask));
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.book3nRoot.getLayoutParams();
                layoutParams.topMargin = dy + (int) ScreenUtils.dpToPx(context, 30);
                book3nRoot.setLayoutParams(layoutParams);
                book3nRoot.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                recomHeight = book3nRoot.getMeasuredHeight();
            }
            if (adWrapper.getVisibility() == View.VISIBLE) {
                this.adWrapper.setVisibility(View.GONE);
            }
        } else {
            // An empty cache is refilled as in the fresh path, but this code is outside any try,
            // so exceptions here reach the caller.
            this.recomBooks = new ArrayList<>();
            this.layoutType = ChapterRecomManager.getInstance().fillItems(this.recomBooks, needGridCount, needListCount, "" + this.currentPage, 3);

            if (this.recomBooks.size() <= 0) {
                if (this.book3nRoot.getVisibility() == View.VISIBLE) {
                    this.book3nRoot.setVisibility(View.GONE);
                }
                if (this.bookRoot.getVisibility() == View.VISIBLE) {
                    this.bookRoot.setVisibility(View.GONE);
                }
                if (this.matterRoot.getVisibility() == View.VISIBLE) {
                    this.matterRoot.setVisibility(View.GONE);
                }
                return false;
            }

            if (this.layoutType == 1) {
                // Only the list count is updated on a list fill, and only the grid count on a grid
                // fill, so the other one keeps its older value.
                this.lastListCount = needListCount;
                if (this.book3nRoot.getVisibility() == View.VISIBLE) {
                    this.book3nRoot.setVisibility(View.GONE);
                }
                if (this.recomBooks.get(0).type == 1) {
                    if (this.matterRoot.getVisibility() == View.VISIBLE) {
                        this.matterRoot.setVisibility(View.GONE);
                    }
                    if (this.bookRoot.getVisibility() == GONE) {
                        this.bookRoot.setVisibility(View.VISIBLE);
                    }

                    AdExposureManager.getInstance().reportRecomShow(2, currentPage, recomBooks.get(0), 3, pageTag);
                    for (int i = 0; i < this.recomBooks.size(); i++) {
                        BookItem bookItem = this.recomBooks.get(i);

                        bookViews[i].bindData(bookItem, currentPage, pageTag, textColor, nightMode,
                                (TextView) bookRoot.findViewById(R.id.chapter_book_text_title),
                                bookRoot.findViewById(R.id.chapter_end_book_mask));
                        bookViews[i].applyTheme(bookItem, this.textColor, this.nightMode,
                                (TextView) this.bookRoot.findViewById(R.id.chapter_book_text_title),
                                this.bookRoot.findViewById(R.id.chapter_end_book_mask));
                        AdExposureManager.getInstance().reportReadPage(3, bookItem.bookId, false, pageTag, AdExposureManager.getInstance().buildBookParams(2, currentPage, bookItem));
                        bookViews[i].setOnClickListener(v -> {
                            if (AppHelper.getNetworkTypeCode(getContext()) != 0) {
                                AdExposureManager.getInstance().reportReadPage(3, bookItem.bookId, true, pageTag, AdExposureManager.getInstance().buildBookParams(2, currentPage, bookItem));
                                bookItem.clickTrace = BiLogManager.getInstance().buildTraceWithParams("", "12-28-6", "" + bookItem.bookId, AdExposureManager.getInstance().buildBookParams(2, currentPage, bookItem));
                                if (bookItem.jumpUrl.contains("evveza://bookStore/bookRead")) {
                                    org.greenrobot.eventbus.EventBus.getDefault().post(bookItem);
                                } else {
                                    AppHelper.handleSchemeUrl((Activity) getContext(), bookItem.jumpUrl, bookItem.bookName, bookItem.clickTrace, bookItem.imageUrl);
                                }
                            } else {
                                ToastHelper.show(this.getContext(), "当前无网络，请重试", 0);
                            }
                        });

                    }
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.bookRoot.getLayoutParams();
                    layoutParams.topMargin = dy + (int) ScreenUtils.dpToPx(context, 30);
                    bookRoot.setLayoutParams(layoutParams);
                    bookRoot.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    recomHeight = bookRoot.getMeasuredHeight();
                } else {
                    if (this.bookRoot.getVisibility() == View.VISIBLE) {
                        this.bookRoot.setVisibility(View.GONE);
                    }
                    if (this.matterRoot.getVisibility() == View.GONE) {
                        this.matterRoot.setVisibility(View.VISIBLE);
                    }

                    AdExposureManager.getInstance().reportRecomShow(2, currentPage, recomBooks.get(0), 3, pageTag);
                    for (int i = 0; i < this.recomBooks.size(); i++) {
                        BookItem bookItem = this.recomBooks.get(i);
                        matterViews[i].bindData(bookItem, currentPage, pageTag, textColor, nightMode,
                                matterRoot.findViewById(R.id.chapter_end_book_mask));
                        matterViews[i].applyTheme(bookItem, this.textColor, this.nightMode,
                                this.matterRoot.findViewById(R.id.chapter_end_book_mask));
                        AdExposureManager.getInstance().reportReadPage(3, bookItem.bookId, false, pageTag, AdExposureManager.getInstance().buildBookParams(2, currentPage, bookItem));
                        matterViews[i].setOnClickListener(v -> {
                            if (AppHelper.getNetworkTypeCode(getContext()) != 0) {
                                AdExposureManager.getInstance().reportReadPage(3, bookItem.bookId, true, pageTag, AdExposureManager.getInstance().buildBookParams(2, currentPage, bookItem));
                                bookItem.clickTrace = BiLogManager.getInstance().buildTraceWithParams("", "12-28-6", "" + bookItem.bookId, AdExposureManager.getInstance().buildBookParams(2, currentPage, bookItem));
                                if (bookItem.jumpUrl.contains("evveza://bookStore/bookRead")) {
                                    org.greenrobot.eventbus.EventBus.getDefault().post(bookItem);
                                } else {
                                    AppHelper.handleSchemeUrl((Activity) adWrapper.getContext(), bookItem.jumpUrl, bookItem.bookName, bookItem.clickTrace, bookItem.imageUrl);
                                }
                            } else {
                                ToastHelper.show(this.getContext(), "当前无网络，请重试", 0);
                            }
                        });
                    }
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.matterRoot.getLayoutParams();
                    layoutParams.topMargin = dy + (int) ScreenUtils.dpToPx(context, 30);
                    matterRoot.setLayoutParams(layoutParams);
                    matterRoot.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    recomHeight = matterRoot.getMeasuredHeight();
                }
            } else {
                // A grid fill records the grid count that the reuse path compares against.
                this.lastGridCount = needGridCount;
                if (this.bookRoot.getVisibility() == View.VISIBLE) {
                    this.bookRoot.setVisibility(View.GONE);
                }
                if (this.matterRoot.getVisibility() == View.VISIBLE) {
                    this.matterRoot.setVisibility(View.GONE);
                }
                if (this.book3nRoot.getVisibility() == View.GONE) {
                    this.book3nRoot.setVisibility(View.VISIBLE);
                }

                AdExposureManager.getInstance().reportRecomShow(3, currentPage, recomBooks.get(0), 3, pageTag);
                for (int i = 0; i < this.recomBooks.size(); i++) {
                    BookItem bookItem = this.recomBooks.get(i);

                    book3nViews[i].setData(recomBooks.get(i));
                    book3nViews[i].applyTextColor(this.textColor, this.nightMode,
                            (TextView) book3nRoot.findViewById(R.id.chapter_book3n_text_title),
                            book3nRoot.findViewById(R.id.chapter_end_book_mask));
                    AdExposureManager.getInstance().reportReadPage(3, bookItem.bookId, false, pageTag, AdExposureManager.getInstance().buildBookParams(3, currentPage, bookItem));
                    book3nViews[i].setOnClickListener(v -> {
                        if (AppHelper.getNetworkTypeCode(getContext()) != 0) {
                            AdExposureManager.getInstance().reportReadPage(3, bookItem.bookId, true, pageTag, AdExposureManager.getInstance().buildBookParams(3, currentPage, bookItem));
                            bookItem.clickTrace = BiLogManager.getInstance().buildTraceWithParams("", "12-28-6", "" + bookItem.bookId, AdExposureManager.getInstance().buildBookParams(3, currentPage, bookItem));
                            if (bookItem.jumpUrl.contains("evveza://bookStore/bookRead")) {
                                org.greenrobot.eventbus.EventBus.getDefault().post(bookItem);
                            } else {
                                AppHelper.handleSchemeUrl((Activity) getContext(), bookItem.jumpUrl, bookItem.bookName, bookItem.clickTrace, bookItem.imageUrl);
                            }
                        } else {
                            ToastHelper.show(this.getContext(), "当前无网络，请重试", 0);
                        }
                    });
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.book3nRoot.getLayoutParams();
                layoutParams.topMargin = dy + (int) ScreenUtils.dpToPx(context, 30);
                book3nRoot.setLayoutParams(layoutParams);
                book3nRoot.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                recomHeight = book3nRoot.getMeasuredHeight();
            }
            if (adWrapper.getVisibility() == View.VISIBLE) {
                this.adWrapper.setVisibility(View.GONE);
            }
        }
        // Both the reuse and refill paths end here with false even when a block is on screen;
        // callers that hide the ad only on true skip that step, but this method has already hidden
        // it.
        return false;
    }

    public boolean isRecomVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the three book containers and the ad wrapper; individual slots keep their state until
     * resetRecomViews.
     */
    private void hideAllRecomViews() {
        if (this.bookRoot.getVisibility() == View.VISIBLE) {
            this.bookRoot.setVisibility(View.GONE);
        }
        if (this.book3nRoot.getVisibility() == View.VISIBLE) {
            this.book3nRoot.setVisibility(View.GONE);
        }
        if (this.matterRoot.getVisibility() == View.VISIBLE) {
            this.matterRoot.setVisibility(View.GONE);
        }
        if (this.adWrapper.getVisibility() == View.VISIBLE) {
            this.adWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Requests a chapter-end ad only when none is ready and either the source type is 2 or no
     * screen ads exist; a ready ad, or screen ads with another source type, requests nothing. The
     * result is 0 on every path.
     */
    public int loadChapterAd(int currentPage, int endPos, boolean chapterFlag, ChapterAdsCfg chapterAdsCfg, boolean adReady) {
        if (!adReady) {
            if (ChapterRecomManager.getInstance().sourceType == 2) {
                adController.requestChapterAd(currentPage, endPos, chapterFlag, chapterAdsCfg);
                return 0;
            }
            if (!AdExposureManager.getInstance().hasScreenAds()) {
                adController.requestChapterAd(currentPage, endPos, chapterFlag, chapterAdsCfg);
                return 0;
            }
        }

        return 0;
    }

    /**
     * Interception happens only when configListener is set and the ad controller reports an active
     * video. ACTION_DOWN records the start point and forwards the event to touchEventListener,
     * which must then be set.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {

        if (configListener == null) {
            return false;
        }

        if (!adController.hasActiveVideo()) {
            return false;
        }
        float distance = 0;
        float currentX = motionEvent.getX();
        float currentY = motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:

                downX = motionEvent.getX();
                downY = motionEvent.getY();
                touchEventListener.onTouch(motionEvent);
                return false;
            case MotionEvent.ACTION_MOVE:
                float xDist = Math.abs(currentX - downX);
                float yDist = Math.abs(currentY - downY);
                // Scroll-flip mode measures vertical travel and other modes measure horizontal
                // travel; a finger moving 40 px sideways in horizontal mode is intercepted, while
                // the same move in scroll mode is not.
                if (configListener.isScrollFlipMode()) {
                    distance = yDist;
                } else {
                    distance = xDist;
                }
                if (distance > 30) { // 滑动距离超过30像素时拦截事件

                    // Returning true moves the rest of the gesture to onTouchEvent, which passes
                    // it to touchEventListener so page turning still works over the ad.
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a listener is set its result alone decides whether the event is consumed, and the
        // default RelativeLayout handling is skipped.
        if (touchEventListener != null) {
            return touchEventListener.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Stores the video ad, wires the reward button to show it, and installs a listener whose
     * completion callback grants the free period. It must run before onResume, onPause or
     * onDestroy, which call the video ad unguarded.
     */
    public void setAdRewardVideo(VipVideoAd rewardVideoAd) {
        this.rewardVideoAd = rewardVideoAd;
        findViewById(R.id.ll_reward_video).setOnClickListener(v -> {
            // Taps are debounced for 2000 ms: a tap at time t sets clickTame to t + 2000, so a
            // second tap 500 ms later is ignored.
            if (System.currentTimeMillis() > clickTame) {
                BiLogManager.getInstance().saveEvent("12-17-1", "click", new HashMap<>());
                rewardVideoAd.show();//点击激励视频按钮
                clickTame = System.currentTimeMillis() + 2000;
                if (AppPrefs.getShowableFaultTolerantRecord() != null) {
                    BiLogManager.getInstance().saveEvent("12-3-22", "click", new HashMap<>());
                }
            }
        });

        rewardVideoAd.setListener(new VideoAdListener() {
            @Override
            public void onVideoShow(Context context, AdContent adContent) {
                // The show event is logged only while a fault-tolerant record exists in
                // preferences.
                if (AppPrefs.getShowableFaultTolerantRecord() != null) {
                    BiLogManager.getInstance().saveEvent("12-3-23", "show", new HashMap<>());
                }
            }

            @Override
            public void onVideoSkipped(Context context, AdContent adContent) {
            }

            @Override
            public void onVideoCompleted(Context context, AdContent adContent) {

                // The button is hidden as soon as the video completes, before any free time is
                // granted.
                findViewById(R.id.ll_reward_video).setVisibility(View.GONE);

                // The free period is logged and saved only when a fault-tolerant record is
                // present; without one, completing the video just hides the button.
                FaultTolerantBean faultTolerantBean = AppPrefs.getShowableFaultTolerantRecord();
                if (faultTolerantBean != null) {
                    final HashMap<String, String> bg = new HashMap<String, String>() {{
                        put("duration", "" + getFreeDuration(faultTolerantBean));
                        put("endTime", "" + getFreeEndTime(faultTolerantBean));
                    }};
                    BiLogManager.getInstance().saveEvent("12-3-24", "show", BiLogManager.getInstance().generateDataFromMap(0, "", bg));
                    saveFreeEndTime(context, faultTolerantBean);
                }

            }

            @Override
            public void onVideoError(AdContent adContent) {

            }

            @Override
            public void adClosed(AdContent adContent) {

            }

            @Override
            public void adConfLoaded(AdContentList adContentList) {

            }
        });
    }

    /**
     * List and grid counts from the last fresh fill, compared by the reuse path in
     * showRecomForChapter against the chapter's current config.
     */
    private int lastListCount;

    /**
     * Layout type returned by the last fillItems call: 1 means list slots, any other value means
     * grid slots; applyTheme uses it to pick which slots to recolor.
     */
    private int layoutType;
    /**
     * Passed unchanged into every bind, show report and read report for the slots; set from
     * outside this class.
     */
    public String pageTag;
    private int lastGridCount;
    /**
     * Set from outside; it is 0 until then, which makes the near-end check in updateForChapter
     * compare against a negative offset.
     */
    public int totalChapters;

    /**
     * The same time gates the reward button in updateForChapter and is passed to the ad controller
     * as its block time.
     */
    public void setChapterDelayTime(long time) {
        reward_delay = time;
        adController.setBlockUntil(time);
    }

    /**
     * Keeps at most 201 entries: the oldest is dropped only when the list already holds more than
     * 200. Adding the same chapter twice stores two list entries, and evicting the earlier one
     * removes the map entry even though the later one remains.
     */
    public void setChapterRecommended(int can) {
        if (this.recommendedOrder.size() > 200) {
            int oldest = this.recommendedOrder.get(0);
            this.recommendedChapters.remove(oldest);
            this.recommendedOrder.remove(0);
        }

        this.recommendedOrder.add(can);
        this.recommendedChapters.put(can, true);
    }

    /**
     * Forwarded unchanged to the ad controller.
     */
    public void setCoinVipCfg(CoinVipCfgBean coinVipCfg) {
        this.adController.onCoinVipConfig(coinVipCfg);
    }

    public void setConfigListener(ScreenAdView.ConfigListener configListener) {
        this.configListener = configListener;
    }

    public void setTouchEventListener(ScreenAdView.ScreenAdTouchListener touchEventListener) {
        this.touchEventListener = touchEventListener;
    }

    /**
     * Lifecycle calls go to both ad objects; rewardVideoAd is dereferenced directly, so
     * setAdRewardVideo must have run before any of these three methods.
     */
    public void onResume() {
        rewardVideoAd.register();
        adController.register();
    }

    public void onPause() {
        rewardVideoAd.block();
        adController.block();
    }

    public void onDestroy() {
        rewardVideoAd.unregister();
        adController.unregister();
    }

    /**
     * Must run for every chapter before updateForChapter or showRecomForChapter sees it, because
     * those methods unbox these entries and a missing key throws. Calling it again for the same
     * chapter overwrites all three values.
     */
    public void putChapterConfig(int chapterId, int needGridCount, int needListCount, int isShowAd) {
        this.chapterConfigs.put("needGridCount" + chapterId, Integer.valueOf(needGridCount));
        this.chapterConfigs.put("needListCount" + chapterId, Integer.valueOf(needListCount));
        this.chapterConfigs.put("isShowAd" + chapterId, Integer.valueOf(isShowAd));
    }

    /**
     * Stores the colors used by later binds, recolors the tip and ad controller, switches masks
     * and backgrounds, and re-themes any books already shown. Failures are printed and leave the
     * theme partly applied.
     */
    public void applyTheme(int bgColor, int textColor, int descColor, boolean isOpenNight) {
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.nightMode = isOpenNight;
        try {

            if (this.tip != null) {
                this.tip.setColor(bgColor);
            }
            this.adController.setColorScheme(bgColor, descColor, descColor, isOpenNight);

            View recomMask = findViewById(R.id.recommend_screen_mask);
            View chapterEndMask = findViewById(R.id.chapter_end_mask);
            RewardTipView rewardTipView = findViewById(R.id.ll_reward_video);

            rewardTipView.setNightMode(isOpenNight);
            // Night mode shows both masks and gives the ad wrapper and all three containers the
            // night background.
            if (isOpenNight) {
                recomMask.setVisibility(View.VISIBLE);
                chapterEndMask.setVisibility(View.VISIBLE);
                adWrapper.setBackgroundResource(R.drawable.background_chapter_end_night);
                bookRoot.setBackgroundResource(R.drawable.background_chapter_end_night);
                book3nRoot.setBackgroundResource(R.drawable.background_chapter_end_night);
                matterRoot.setBackgroundResource(R.drawable.background_chapter_end_night);

            } else {
                this.chapterEndMask.setVisibility(View.GONE);
                recomMask.setVisibility(View.GONE);
                chapterEndMask.setVisibility(View.GONE);
                // Day backgrounds come from a map keyed by bgColor; a color missing from the map
                // leaves the current backgrounds in place, including a night background set by an
                // earlier call.
                if (ReadThemeConfig.chapterEndBackgrounds.containsKey(bgColor)) {
                    int bgRes = ReadThemeConfig.chapterEndBackgrounds.get(bgColor).intValue();
                    adWrapper.setBackgroundResource(bgRes);
                    bookRoot.setBackgroundResource(bgRes);
                    book3nRoot.setBackgroundResource(bgRes);
                    matterRoot.setBackgroundResource(bgRes);
                }
            }

            // Only the slot set matching the last layout type is recolored, clamped to the smaller
            // of the slot count and the list size; six cached items with three list slots recolor
            // just three.
            if (this.recomBooks != null && this.recomBooks.size() != 0) {
                int min;
                if (this.layoutType == 1) {
                    if (this.recomBooks.get(0).type == 1) {
                        if (this.bookViews.length < this.recomBooks.size()) {
                            min = this.bookViews.length;
                        } else {
                            min = this.recomBooks.size();
                        }

                        for (int i = 0; i < min; i++) {
                            this.bookViews[i].applyTheme(this.recomBooks.get(i), textColor, isOpenNight,
                                    (TextView) this.bookRoot.findViewById(R.id.chapter_book_text_title),
                                    this.bookRoot.findViewById(R.id.chapter_end_book_mask));
                        }
                    } else {
                        if (this.matterViews.length < this.recomBooks.size()) {
                            min = this.matterViews.length;
                        } else {
                            min = this.recomBooks.size();
                        }

                        for (int i = 0; i < min; i++) {
                            this.matterViews[i].applyTheme(this.recomBooks.get(i), textColor, isOpenNight,
                                    this.matterRoot.findViewById(R.id.chapter_end_book_mask));
                        }
                    }
                } else {
                    if (this.book3nViews.length < this.recomBooks.size()) {
                        min = this.book3nViews.length;
                    } else {
                        min = this.recomBooks.size();
                    }

                    for (int i = 0; i < min; i++) {
                        this.book3nViews[i].applyTextColor(textColor, isOpenNight,
                                (TextView) this.book3nRoot.findViewById(R.id.chapter_book3n_text_title),
                                this.book3nRoot.findViewById(R.id.chapter_end_book_mask));

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
