/*
 * Shows one book-store channel as a RecyclerView list of mixed rows and handles its loading,
 * paging, ad placement and exposure logging. When pageType is 0 the channel's blocks come from the
 * toggle API, and renderChannelData flattens them into BookStoreRenderObject rows; when the last
 * block is a source-2 rank, load-more pages in recommended books. Any other pageType loads a paged
 * feed through getFeedModuleData and renderFeedPage, and spaces ads from adController between the
 * feed rows through pendingAds and insertPendingAds. All paths build rows inside API callbacks and
 * then swap or append them into renderObjects through runOnUiThread. BookStoreAdapter maps each
 * row's type to a view holder, and scroll events and clicks feed the BiLogManager events.
 */
package com.evveza.adreader.ui.main.bookstore.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.evveza.adreader.R;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.activity.RankListActivity;
import com.evveza.adreader.bean.BiInfo;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.bookstore.BookStoreBanner;
import com.evveza.adreader.bean.bookstore.BookStoreDataList;
import com.evveza.adreader.bean.bookstore.BookStoreFeedBean;
import com.evveza.adreader.bean.bookstore.BookStoreHeaderOnlyText;
import com.evveza.adreader.bean.bookstore.BookStoreHeaderSmallRank;
import com.evveza.adreader.bean.bookstore.BookStoreMenu;
import com.evveza.adreader.bean.bookstore.BookStoreRank;
import com.evveza.adreader.bean.bookstore.BookStoreRankBottom;
import com.evveza.adreader.bean.bookstore.BookStoreRankListBean;
import com.evveza.adreader.bean.bookstore.BookStoreRanking;
import com.evveza.adreader.bean.bookstore.BookStoreRecommend;
import com.evveza.adreader.bean.bookstore.BookStoreSpecial;
import com.evveza.adreader.service.api.BookStoreApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.ui.base.BaseFragment;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.view.AppRefreshHeaderView;
import com.evveza.adreader.view.dlg.ProgressDlg;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;
import com.evveza.adreader.viewHolder.bookStore.BannerViewHolder;
import com.evveza.adreader.viewHolder.bookStore.BlockFillViewHolder;
import com.evveza.adreader.viewHolder.bookStore.BookStoreFeedTitle;
import com.evveza.adreader.viewHolder.bookStore.BookStoreRenderObject;
import com.evveza.adreader.viewHolder.bookStore.BottomImgTipViewHolder;
import com.evveza.adreader.viewHolder.bookStore.FeedAdBigImgViewHolder;
import com.evveza.adreader.viewHolder.bookStore.FeedAdRightImgViewHolder;
import com.evveza.adreader.viewHolder.bookStore.FeedAdThreeImgViewHolder;
import com.evveza.adreader.viewHolder.bookStore.FeedBigBannerViewHolder;
import com.evveza.adreader.viewHolder.bookStore.FeedBigImgViewHolder;
import com.evveza.adreader.viewHolder.bookStore.FeedSmallBannerViewHolder;
import com.evveza.adreader.viewHolder.bookStore.FeedSmallImgViewHolder;
import com.evveza.adreader.viewHolder.bookStore.HeaderFourCategoryViewHolder;
import com.evveza.adreader.viewHolder.bookStore.HeaderOnlyTitleViewHolder;
import com.evveza.adreader.viewHolder.bookStore.HeaderSubTitleViewHolder;
import com.evveza.adreader.viewHolder.bookStore.HeaderThreeCategoryViewHolder;
import com.evveza.adreader.viewHolder.bookStore.HeaderTwoCategoryViewHolder;
import com.evveza.adreader.viewHolder.bookStore.HeaderWithSubTitleViewHolder;
import com.evveza.adreader.viewHolder.bookStore.MenuViewHolder;
import com.evveza.adreader.viewHolder.bookStore.MenuViewHolder2;
import com.evveza.adreader.viewHolder.bookStore.RankLineFourViewHolder;
import com.evveza.adreader.viewHolder.bookStore.RankLineThreeViewHolder;
import com.evveza.adreader.viewHolder.bookStore.RankLineTwoViewHolder;
import com.evveza.adreader.viewHolder.bookStore.RankSingleLineBigHaveColorViewHolder;
import com.evveza.adreader.viewHolder.bookStore.RankSingleLineBigNoColorViewHolder;
import com.evveza.adreader.viewHolder.bookStore.RankSingleLineSmallNoColorViewHolder;
import com.evveza.adreader.viewHolder.bookStore.RankWithBackgroundViewHolder;
import com.evveza.adreader.viewHolder.bookStore.RankingBottomViewHolder;
import com.evveza.adreader.viewHolder.bookStore.SpecialLiteralViewHolder;
import com.evveza.adreader.viewHolder.bookStore.SpecialSinglePicViewHolder;
import com.evveza.adreader.viewHolder.bookStore.SpecialTwoPicViewHolder;
import com.evveza.adreader.viewHolder.bookStore.TopFillViewHolder;
import com.evveza.adreader.viewHolder.bookVault.LoadErrorViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The host configures the fragment with newInstance or newInstanceNoClassify, then setPageType,
 * setChannelId and setAdController. The loading methods read those values when they run. The ad
 * controller is optional: every use of it is null-checked. Loading starts from onViewCreated when
 * NeedGetChannel was true, from onLazyLoad through selectedPageFragment, and from pull-to-refresh.
 */
public class BookStoreItemFragment extends BaseFragment {
    /**
     * Pull-down calls onRefresh, which calls getChannelInfo. Pull-up calls onLoadMore, which pages
     * either recommend rows or feed rows. Load-more is switched on and off by the render methods
     * depending on whether another page exists.
     */
    private SmartRefreshLayout refreshLayout = null;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list of the adapter; each element's type field is also its RecyclerView view type.
     * It is replaced wholesale on a reload, appended to on paging, and ads are inserted into it in
     * the middle by insertPendingAds. Because it is final, it is cleared and refilled rather than
     * reassigned, so the adapter always sees the same instance.
     */
    private final List<BookStoreRenderObject> renderObjects = new ArrayList<>();
    private BookStoreAdapter adapter = null;
    /**
     * Starts true, so the first toggle request sends "1"; any response, successful or not, sets it
     * to false and later requests send "2". It also decides whether selectedPageFragment calls
     * getChannelInfo directly (first time) or goes through refreshPageItemFragment, which scrolls
     * to the top and runs the refresh-header animation.
     */
    private boolean useToggleApi = true;
    /**
     * Prefix for every logged event of this page, taken from the "Trace" argument and extended
     * with the channel id in onCreateView. Each row's own trace pieces are appended to it when
     * events are saved.
     */
    private String trace;
    /**
     * Guards the load-more requests (recommend and feed). Only one page request is in flight at a
     * time; it is cleared in every callback branch.
     */
    private boolean loading = false;
    /**
     * Guards full reloads in getChannelInfo and blocks refreshPageItemFragment while a reload is
     * running.
     */
    private boolean channelLoading = false;
    /**
     * -1 means no channel id was set. onLazyLoad skips its show event in that case. The value is
     * saved in onSaveInstanceState and restored in onViewStateRestored, where a missing key
     * becomes 0.
     */
    private int channelId = -1;
    /**
     * Recommend paging state. renderChannelData resets all of these fields on every render and
     * fills them only when the last block is a type-3 rank whose first entry has source 2.
     * loadRecommendPage then sends recommendId, recommendPage, recommendStart and recommendType,
     * and each non-empty page advances recommendPage and replaces start and type with the server's
     * values.
     */
    private boolean hasMoreRecommend = false;
    private int recommendPage = 0;
    private int recommendId = 0;
    private int recommendStart = 0;
    private int recommendType = 1;
    // type=3的数据，rank的type， 用于判断
    private int recommendRankType = 1;
    /**
     * Display settings copied from the recommend rank onto each appended recommend row, so paged
     * rows look like the block they extend.
     */
    private int rankColor = 0;
    private int rankShowReaders = 0;
    private String rankUnit = "";
    /**
     * 0 selects the toggle layout with recommend paging; any other value selects the feed layout
     * with ads. It is read on every load, pause and resume, so changing it changes which path the
     * next call takes.
     */
    private int pageType = 0;
    private ProgressDlg progressDlg = null;
    /**
     * Keeps showProgressIfEmpty from stacking dialogs. It is set before the activity check and is
     * only cleared by closeProgressDlg.
     */
    private boolean progressShowing = false;
    private RelativeLayout emptyLayout;
    private TextView errorText;
    /**
     * Holds a time in the future, not a past click. Clicks that open a book-detail page are
     * ignored until the clock passes it, which debounces double taps.
     */
    private long lastClickTime = 0;
    /**
     * Copied from the "NeedGetChannel" argument. When true, onViewCreated starts loading
     * immediately instead of waiting for onLazyLoad.
     */
    private boolean needChannelInfo = false;
    /**
     * Cached so a second onCreateView, for example after the view was detached in a pager, returns
     * the same view with its list, adapter and scroll state instead of inflating again.
     */
    private View rootView;
    private BookStoreAdController adController;
    /**
     * Keys of the events seen in the previous findVisibleItem pass. Only keys missing from it are
     * logged, so an item is reported once per stretch of continuous visibility.
     */
    private final Map<String, BiInfo> visibleBiInfos = new HashMap<>();

    /**
     * Rotation counter for loadNextAd and currentAdTimes: remainder 0 means the big-image ad, 1
     * the right-image ad and 2 the three-image ad. It only grows, starting at 0.
     */
    private int adCycle = 0;
    /**
     * Spacing in content rows for each ad format, taken from the last ad of that format. A value
     * of 3 means the ad is placed after the third counted row following the previous ad. Zero or
     * negative times from the ad become 1.
     */
    private int bigImgAdTimes = 0;
    private int rightImgAdTimes = 0;
    private int threeImgAdTimes = 0;
    /**
     * Per-format in-flight flags. Each one is cleared by the ad callback, by onClose, or by a
     * timer 1.5 s after the request, whichever comes first.
     */
    private boolean bigImgLoading = false;
    private boolean rightImgLoading = false;
    private boolean threeImgLoading = false;

    /**
     * Requests one ad of each format at once. Each call is a no-op when its format's flag is still
     * set. Called when a feed reload starts, so ads can arrive while the first page is loading.
     */
    private void loadAllAds() {
        loadBigImgAd(recyclerView);
        loadRightImgAd(recyclerView);
        loadThreeImgAd(recyclerView);
    }

    /**
     * Requests a big-image ad attached to viewGroup. When one arrives it becomes a type-60 row, is
     * queued in pendingAds and is placed at once if enough content rows follow the last ad.
     * Without an ad controller only the flag and its timer run.
     */
    private void loadBigImgAd(ViewGroup viewGroup) {
        if (bigImgLoading) return;
        bigImgLoading = true;

        if (adController != null) {
            adController.loadBigImg(viewGroup, new AdBinder() {
                @Override
                public void bindAd(AdContent adContent, View adView) {
                    // The spacing is stored before the null-view check, so even an ad with no view
                    // updates the spacing that currentAdTimes reports. Example: getTime() of 0 or
                    // -2 gives 1, which means the ad may follow the very next content row.
                    bigImgAdTimes = adContent.getTime() > 0 ? adContent.getTime() : 1;
                    bigImgLoading = false;
                    if (adView != null) {
                        BookStoreRenderObject o = new BookStoreRenderObject();
                        o.type = 60;
                        // Ad rows use id -1. The exposure branches in findVisibleItem do not cover
                        // types 60 to 62, so ad rows produce no show events there.
                        o.id = -1;
                        o.adTimes = bigImgAdTimes;
                        o.adView = adView;
                        // pendingAds is also the lock used inside insertPendingAds. Java monitors
                        // are reentrant, so the nested synchronized block there does not block
                        // this thread.
                        synchronized (pendingAds) {
                            pendingAds.add(o);
                            insertPendingAds();
                        }
                    }
                }

                @Override
                public void onClose() {
                    bigImgLoading = false;
                }
            });
        }

        // The no-argument Handler binds to the calling thread's Looper, so this method must run on
        // a thread that has one, such as the main thread. The timer clears the flag after 1.5 s
        // even if the ad has not answered, so a slow ad does not block that format for good.
        new Handler().postDelayed(() -> {
            bigImgLoading = false;
        }, 1500);
    }

    /**
     * Same flow as loadBigImgAd for the right-image format, producing type-62 rows and using
     * rightImgAdTimes as the spacing.
     */
    private void loadRightImgAd(ViewGroup viewGroup) {
        if (rightImgLoading) return;
        rightImgLoading = true;

        if (adController != null) {
            adController.loadRightImg(viewGroup, new AdBinder() {
                @Override
                public void bindAd(AdContent adContent, View adView) {
                    rightImgAdTimes = adContent.getTime() > 0 ? adContent.getTime() : 1;
                    rightImgLoading = false;
                    if (adView != null) {
                        BookStoreRenderObject o = new BookStoreRenderObject();
                        o.type = 62;
                        o.id = -1;
                        o.adTimes = rightImgAdTimes;
                        o.adView = adView;
                        synchronized (pendingAds) {
                            pendingAds.add(o);
                            insertPendingAds();
                        }
                    }
                }

                @Override
                public void onClose() {
                    rightImgLoading = false;
                }
            });
        }

        new Handler().postDelayed(() -> {
            rightImgLoading = false;
        }, 1500);
    }

    /**
     * Requests the next format in the rotation and always advances the counter, even when the
     * chosen format was skipped because its flag was set. Example: adCycle 4 gives 4 % 3 = 1, so a
     * right-image ad is requested and adCycle becomes 5, whose remainder 2 selects the three-image
     * ad next.
     */
    private void loadNextAd() {
        if (adCycle % 3 == 0) {
            loadBigImgAd(recyclerView);
        } else if (adCycle % 3 == 1) {
            loadRightImgAd(recyclerView);
        } else if (adCycle % 3 == 2) {
            loadThreeImgAd(recyclerView);
        }
        adCycle++;
    }

    /**
     * Same flow as loadBigImgAd for the three-image format. It produces type-61 rows, so the type
     * numbers do not follow the rotation order: big is 60, three-image is 61 and right-image is
     * 62.
     */
    private void loadThreeImgAd(ViewGroup viewGroup) {
        if (threeImgLoading) return;
        threeImgLoading = true;

        if (adController != null) {
            adController.loadThreeImg(viewGroup, new AdBinder() {
                @Override
                public void bindAd(AdContent adContent, View adView) {
                    threeImgAdTimes = adContent.getTime() > 0 ? adContent.getTime() : 1;
                    threeImgLoading = false;
                    if (adView != null) {
                        BookStoreRenderObject o = new BookStoreRenderObject();
                        o.type = 61;
                        o.id = -1;
                        o.adTimes = threeImgAdTimes;
                        o.adView = adView;
                        synchronized (pendingAds) {
                            pendingAds.add(o);
                            insertPendingAds();
                        }
                    }
                }

                @Override
                public void onClose() {
                    threeImgLoading = false;
                }
            });
        }

        new Handler().postDelayed(() -> {
            threeImgLoading = false;
        }, 1500);
    }

    /**
     * Builds the argument bundle. onCreateView reads "Trace" (default "") and "NeedGetChannel"
     * from it. "hide_top" is always true here, and "CLASSIFY" carries needClassify.
     */
    public static BookStoreItemFragment newInstance(String trace, boolean getChannelInfo, boolean needClassify) {
        BookStoreItemFragment fragment = new BookStoreItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Trace", trace);
        bundle.putBoolean("NeedGetChannel", getChannelInfo);
        bundle.putBoolean("hide_top", true);
        bundle.putBoolean("CLASSIFY", needClassify);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as newInstance but without the hide_top and CLASSIFY keys.
     */
    public static BookStoreItemFragment newInstanceNoClassify(String trace, boolean getChannelInfo) {
        BookStoreItemFragment fragment = new BookStoreItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Trace", trace);
        bundle.putBoolean("NeedGetChannel", getChannelInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Arguments are read on every call and the trace is rebuilt from the raw argument, so repeated
     * calls do not keep appending to it. When rootView already exists, it is returned early and
     * nothing below runs again.
     */
    @Override
    @SuppressLint("InflateParams")
    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            trace = getArguments().getString("Trace", "");
            needChannelInfo = getArguments().getBoolean("NeedGetChannel");
            // Uses the channel id as it is now, so setChannelId must be called before the view is
            // created for the trace to carry the id; otherwise it carries -1.
            trace = BiLogManager.getInstance().buildTrace(trace, "33-1-1", "" + getChannelId());
        }
        // A cached view may still belong to its old container. removeView detaches it first,
        // because Android throws IllegalStateException when a view that already has a parent is
        // added to another container.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        // Inflating with a null parent ignores the root's XML layout params, which is why the
        // InflateParams lint check is suppressed on this method.
        rootView = inflater.inflate(R.layout.fragment_book_store_item, null);
        refreshLayout = rootView.findViewById(R.id.book_store_refreshLayout);
        refreshLayout.setRefreshHeader(new AppRefreshHeaderView(getActivity()));
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more picks its path from the current page type: recommend paging for 0,
                // feed paging otherwise. Each path has its own guards.
                if (getPageType() == 0) {
                    loadRecommendPage();
                } else {
                    loadFeedPage();
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getChannelInfo();
            }
        });

        // The empty or error view covers the list when there is nothing to show. Tapping it runs
        // autoRefresh, which goes through onRefresh into getChannelInfo.
        emptyLayout = rootView.findViewById(R.id.view_no_content_layout);
        errorText = rootView.findViewById(R.id.view_no_content_error);
        emptyLayout.setOnClickListener(v -> refreshLayout.autoRefresh());

        // A newly built view starts with an empty list so no stale rows are bound before the first
        // response.
        clearRenderObjects();
        recyclerView = rootView.findViewById(R.id.book_store_item_recyclerview);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Turning off change animations makes the notifyItemRangeChanged calls for tab switches
        // redraw rows in place instead of cross-fading. The cast assumes the default animator.
        if (recyclerView.getItemAnimator() != null)
            ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 空闲时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    findVisibleItem();
                }
            }

            // RecyclerView also calls onScrolled with 0, 0 after a layout pass that changes the
            // visible range. Reacting to the first such call logs the rows visible right after the
            // first layout, without the user scrolling. Later scroll events are left to the
            // idle-state check.
            boolean scrolled = false;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!scrolled) {
                    scrolled = true;
                    findVisibleItem();
                }
            }
        });
        adapter = new BookStoreAdapter();
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    // 统计可见条目，新出现的条目上报曝光
    private void findVisibleItem() {
        // Can be called before onCreateView has run, for example from the delayed tab-switch
        // rescan, so a missing layout manager ends the scan.
        if (layoutManager == null) return;
        // With no rows both positions are RecyclerView.NO_POSITION (-1). The loop then looks up
        // position -1, gets no holder and skips it.
        int firstIndex = layoutManager.findFirstVisibleItemPosition();
        int lastIndex = layoutManager.findLastVisibleItemPosition();
        Map<String, BiInfo> newBiInfos = new HashMap<>();
        Map<Integer, Integer> itemTypeMap = new HashMap<>();
        for (int index = firstIndex; index <= lastIndex; index++) {
            // Positions that are not laid out yet return null and are skipped. The cast assumes
            // every holder the adapter creates extends BaseViewHolder.
            BaseViewHolder baseViewHolder = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
            if (baseViewHolder == null) continue;
            BookStoreRenderObject renderObject = (BookStoreRenderObject) baseViewHolder.viewRenderObject;
            int id = renderObject.id;

            int itemType = baseViewHolder.getItemViewType();
            // Keyed by view type, not by block: if two different blocks with the same view type
            // are visible together, only the first one's block and section events are collected in
            // this pass.
            if (!itemTypeMap.containsKey(itemType)) {
                itemTypeMap.put(itemType, id);
                // 埋点：
                if (itemType == 0 /*banner，特殊*/) {
                    BiInfo biInfo = new BiInfo(id, renderObject.getBlockTrace(),
                            "33-2-1", "show", renderObject.getBlockAttr());
                    newBiInfos.put(biInfo.key, biInfo);

                } else if (itemType == 1 || itemType == 24) { // menu，特殊
                    BiInfo biInfo = new BiInfo(id, renderObject.getBlockTrace(),
                            "33-2-1", "show", renderObject.getBlockAttr());
                    newBiInfos.put(biInfo.key, biInfo);

                } else if (itemType == 9 || itemType == 8
                        || itemType == 7 || itemType == 11
                        || itemType == 12 || itemType == 10) { // rank 多/单
                    BiInfo biInfo = new BiInfo(id, renderObject.getBlockTrace(),
                            "33-2-1", "show", renderObject.getBlockAttr());
                    newBiInfos.put(biInfo.key, biInfo);
                    // realRank was recorded through addRealRank when the row was built. It is true
                    // only for rows from type-5 ranking blocks, which switches the section event
                    // id.
                    if (renderObject.realRank()) {
                        biInfo = new BiInfo(renderObject.mRankId, renderObject.getSectionTrace(),
                                "33-7-1", "show", renderObject.getSectionAttr());
                        newBiInfos.put(biInfo.key, biInfo);
                    } else {
                        biInfo = new BiInfo(renderObject.mRankId, renderObject.getSectionTrace(),
                                "33-6-1", "show", renderObject.getSectionAttr());
                        newBiInfos.put(biInfo.key, biInfo);
                    }
                } else if (itemType == 15 || itemType == 13 || itemType == 14) { // special 多/单
                    BiInfo biInfo = new BiInfo(id, renderObject.getBlockTrace(),
                            "33-2-1", "show", renderObject.getBlockAttr());
                    newBiInfos.put(biInfo.key, biInfo);
                    biInfo = new BiInfo(renderObject.mRankId, renderObject.getSectionTrace(),
                            "33-5-1", "show", renderObject.getSectionAttr());
                    newBiInfos.put(biInfo.key, biInfo);
                } else if (itemType == 16) { // 特殊
                    BiInfo biInfo = new BiInfo(id, renderObject.getBlockTrace(),
                            "33-2-1", "show", renderObject.getBlockAttr());
                    newBiInfos.put(biInfo.key, biInfo);
                    biInfo = new BiInfo(renderObject.mRankId, renderObject.getSectionTrace(),
                            "33-6-1", "show", renderObject.getSectionAttr());
                    newBiInfos.put(biInfo.key, biInfo);
                } else if (itemType == 22 ||
                        itemType == 19 || itemType == 21 ||
                        itemType == 18 || itemType == 20) {
                    BiInfo biInfo = new BiInfo(id, renderObject.getBlockTrace(),
                            "33-2-1", "show", renderObject.getBlockAttr());
                    newBiInfos.put(biInfo.key, biInfo);
                    // Feed rows use the row id for both events, while rank and special rows use
                    // mRankId for the section event.
                    biInfo = new BiInfo(id, renderObject.getSectionTrace(),
                            "33-6-1", "show", renderObject.getSectionAttr());
                    newBiInfos.put(biInfo.key, biInfo);
                }
            }

            // 业务
            if (itemType == 9 || itemType == 8
                    || itemType == 7 || itemType == 11
                    || itemType == 12 || itemType == 10
                    || itemType == 16) { // rank 多/单
                // idList is filled by the holder when it renders. Each book in the row gets its
                // own key, so every visible book is logged once per visibility stretch.
                for (Integer bookId : baseViewHolder.idList) {
                    BiInfo biInfo = new BiInfo(bookId, renderObject.getBookTrace(),
                            "33-8-1", "show", renderObject.getBookAttr());
                    newBiInfos.put(biInfo.key, biInfo);
                }
            } else if (itemType == 13 || itemType == 14) { // special 多
                for (Integer bookId : baseViewHolder.idList) {
                    BiInfo biInfo = new BiInfo(bookId, renderObject.getBookTrace(),
                            "33-5-2", "show", renderObject.getBookAttr());
                    newBiInfos.put(biInfo.key, biInfo);
                }
            } else if (itemType == 18 || itemType == 19 || itemType == 20 || itemType == 21) { // feed
                // Feed rows carry one item each, so the row's mapKey, which is the item id,
                // identifies the book.
                BiInfo biInfo = new BiInfo(renderObject.mapKey, renderObject.getBookTrace(),
                        "33-9-2", "show", renderObject.getBookAttr());
                newBiInfos.put(biInfo.key, biInfo);
            }
        }

        // 判定，与之前相比，如果不存在哪个，就展现哪个
        for (Map.Entry<String, BiInfo> entry : newBiInfos.entrySet()) {
            if (!visibleBiInfos.containsKey(entry.getKey())) {
                BiInfo biInfo = entry.getValue();
                // The page trace is prepended to the row's own trace, so each saved event carries
                // the channel prefix followed by the block and section parts.
                BiLogManager.getInstance().saveEvent(biInfo.eventId, biInfo.action,
                        BiLogManager.getInstance().generateData(biInfo.sid, trace + biInfo.trace, biInfo.alg));
            }
        }

        // The stored set is replaced rather than merged. An item that scrolls out and back in is
        // therefore reported again.
        visibleBiInfos.clear();
        visibleBiInfos.putAll(newBiInfos);
    }

    @Override
    protected void onLazyLoad() {
        if (channelId != -1)
            BiLogManager.getInstance().saveEvent("33-1-1", "show",
                    BiLogManager.getInstance().generateData(channelId, "33", ""));
        selectedPageFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ads are only shown in feed mode, so only that mode pauses and resumes them with the
        // fragment.
        if (getPageType() == 1 && adController != null) adController.pauseAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getPageType() == 1 && adController != null) adController.resumeAd();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the channel id survives recreation; rows and paging state are rebuilt by loading
        // again.
        outState.putInt("channelId", channelId);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has set up emptyLayout and refreshLayout, which getChannelInfo
        // uses straight away.
        if (needChannelInfo) {
            getChannelInfo();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // onViewStateRestored runs after onViewCreated, so a load started there has already
            // read the channel id that was set before this restore.
            channelId = savedInstanceState.getInt("channelId", 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the rows when the fragment is destroyed. The cached rootView and adapter are not
        // released here.
        clearRenderObjects();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void clearRenderObjects() {
        renderObjects.clear();
    }

    /**
     * Scrolls to the top and starts the refresh-header animation, whose onRefresh callback calls
     * getChannelInfo. Does nothing while a reload is running or before the list exists.
     */
    public void refreshPageItemFragment() {
        if (!channelLoading && recyclerView != null) {
            recyclerView.scrollToPosition(0);
            refreshLayout.autoRefresh();
        }
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setAdController(BookStoreAdController adController) {
        this.adController = adController;
    }

    /**
     * Toggle mode reloads when the list is empty, when there is no ad controller, or when the
     * controller's needReloadChannelInfo says so; && binds tighter than ?:, so the controller is
     * asked only when it exists and rows are present. Example: no controller gives true and a
     * reload. Feed mode loads only while the list is still empty, so switching back to a filled
     * feed page keeps its scroll position and ads.
     */
    public void selectedPageFragment() {
        if (getPageType() == 0) {
            boolean needRefresh = adController != null && renderObjects.size() > 0
                    ? adController.needReloadChannelInfo(this) : true;
            if (needRefresh) {
                if (useToggleApi) {
                    getChannelInfo();
                } else {
                    refreshPageItemFragment();
                }
            }
        } else {
            if (renderObjects.size() > 0) {
                return;
            }
            getChannelInfo();
        }
    }

    /**
     * Shows a blocking progress dialog only for the first load of an empty page and returns
     * whether it did. While progressShowing is set, later calls do nothing until closeProgressDlg
     * clears it.
     */
    public boolean showProgressIfEmpty() {
        if (renderObjects.size() <= 0 && !progressShowing) {
            progressShowing = true;
            if (getActivity() == null) return false;
            progressDlg = new ProgressDlg(getActivity(), 0);
            progressDlg.show();
            return true;
        }
        return false;
    }

    /**
     * Ignored until a trace has been built in onCreateView. Otherwise it stores trace + "_33" and
     * pushes it into preTrace of every existing row. Example: "abc" becomes "abc_33". Rows built
     * later take the page trace from their own render path.
     */
    public void updateTrace(String trace) {
        if (TextUtils.isEmpty(this.trace)) return;
        this.trace = trace + "_33";
        for (BookStoreRenderObject o : renderObjects) {
            o.preTrace = this.trace;
        }
    }

    /**
     * Touches views, so callers run it on the UI thread. Besides dismissing the dialog it also
     * turns an empty page into the no-network message when the device is offline. The flag is
     * cleared last so a new dialog may be shown again.
     */
    public void closeProgressDlg() {
        if (progressDlg != null && progressDlg.isShowing()) {
            progressDlg.dismiss();
        }
        if (!NetworkUtils.isConnected() && renderObjects.size() == 0) {
            if (refreshLayout != null) refreshLayout.finishRefresh(false);
            errorText.setText(R.string.error_no_network);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        progressShowing = false;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    /**
     * Reloads the whole page; a call made while a reload is running is ignored. Toggle mode
     * disables load-more until renderChannelData decides whether recommend paging exists. Feed
     * mode resets the feed cursor to page 1, id 0, starts all three ad loads, and on success
     * replaces the list through renderFeedPage. Every callback branch clears channelLoading when
     * it finishes.
     */
    public void getChannelInfo() {
        if (channelLoading) return;
        emptyLayout.setVisibility(View.GONE);
        // Resets the message to "no content", so the error view shows that text unless
        // closeProgressDlg later switches it to the network error.
        errorText.setText(R.string.error_no_content);
        channelLoading = true;
        if (getPageType() == 0) { // toggle
            refreshLayout.setEnableLoadMore(false);
            // "1" is sent only until the first toggle response arrives (see useToggleApi).
            String toggle = useToggleApi ? "1" : "2";
            if (getActivity() == null) return;
            BookStoreApi.instance().getBookStoreToggleData(getActivity(), "" + getChannelId(), toggle, new ApiListener() {
                @Override
                public void onFailure(int errorCode, String msg) {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(() -> {
                        closeProgressDlg();
                        refreshLayout.finishRefresh(false);
                        if (renderObjects.size() <= 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    channelLoading = false;
                }

                @Override
                public void onResponse(ApiResponse response) {
                    if (getActivity() == null) return;
                    // Cleared on any response, including error codes, so only the very first
                    // answered request uses toggle "1".
                    useToggleApi = false;
                    if (response.getCode() == 0) {
                        // Conversion runs on the callback's thread. renderChannelData then moves
                        // its list work to the UI thread itself, and ignores a null result.
                        List<BookStoreDataList> dataLists = AppHelper.convertObjectWithType(
                                response.getData(), new TypeToken<List<BookStoreDataList>>() {
                                }.getType());
                        getActivity().runOnUiThread(() -> {
                            closeProgressDlg();
                            emptyLayout.setVisibility(View.GONE);
                            refreshLayout.finishRefresh();
                        });
                        // Called outside runOnUiThread on purpose: the block parsing in
                        // renderChannelData runs on the callback thread, and only the final swap
                        // is posted to the UI.
                        renderChannelData(dataLists);
                    } else {
                        getActivity().runOnUiThread(() -> {
                            closeProgressDlg();
                            refreshLayout.finishRefresh(false);
                            if (renderObjects.size() <= 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    channelLoading = false;
                }
            }, null);
        } else { // feed
            refreshLayout.setEnableLoadMore(true);
            // Resets the cursor before the request so a refresh always starts from the first page.
            // The server's answer then sets the values that loadFeedPage sends next.
            feedPage = 1;
            feedId = 0;
            loadAllAds();
            if (getActivity() == null) return;
            BookStoreApi.instance().getFeedModuleData(getActivity(), "" + getChannelId(),
                    "" + feedPage, "" + 20, "" + feedId, new ApiListener() {
                        @Override
                        public void onFailure(int errorCode, String msg) {
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(() -> {
                                closeProgressDlg();
                                refreshLayout.finishRefresh(false);
                                if (renderObjects.size() <= 0) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            });
                            channelLoading = false;
                        }

                        @Override
                        public void onResponse(ApiResponse response) {
                            if (getActivity() == null) return;
                            if (response.getCode() == 0) {
                                BookStoreFeedBean feedBean = AppHelper.convertObjectWithType(response.getData(),
                                        new TypeToken<BookStoreFeedBean>() {
                                        }.getType());
                                getActivity().runOnUiThread(() -> {
                                    closeProgressDlg();
                                    emptyLayout.setVisibility(View.GONE);
                                    refreshLayout.finishRefresh();
                                });
                                if (feedBean != null) {
                                    // The page and id returned by the server become the cursor for
                                    // the next load-more request.
                                    feedPage = feedBean.getPage();
                                    feedId = feedBean.getId();
                                    // false means replace: renderFeedPage adds a top-fill row and
                                    // clears the old rows before adding the new ones.
                                    renderFeedPage(feedBean, false);
                                }
                            } else {
                                getActivity().runOnUiThread(() -> {
                                    closeProgressDlg();
                                    refreshLayout.finishRefresh(false);
                                    if (renderObjects.size() <= 0) {
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                            channelLoading = false;
                        }
                    }, null);
        }
    }

    /**
     * Adds a type-25 spacer row. It gets an empty list under key 0, which is also its mapKey, so
     * the row has an entry under its own key like content rows do.
     */
    private void addTopFill(List<BookStoreRenderObject> renderObjects) {
        BookStoreRenderObject o = new BookStoreRenderObject();
        o.type = 25;
        o.mapKey = 0;
        o.map.put(0, new ArrayList<>());
        renderObjects.add(o);
    }

    /**
     * Flattens the channel's blocks into rows, one branch per block type: 1 banner, 2 menu, 3
     * rank, 4 special, 5 ranking, and 6 or 7 feed. Blocks with other types or empty items add
     * nothing except the trailing block-fill row. An exception in any block stops parsing, but the
     * rows built so far are still rendered. The whole list is swapped in on the UI thread,
     * replacing the previous rows, and the view scrolls to the top.
     */
    public void renderChannelData(List<BookStoreDataList> dataLists) {
        if (dataLists == null) return;
        if (getActivity() == null) return;
        // The empty view is decided from the block count alone, before parsing, so a non-empty
        // response whose blocks all yield nothing still hides it.
        getActivity().runOnUiThread(() -> {
            if (dataLists.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });

        List<BookStoreRenderObject> newRenderObjects = new ArrayList<>();
        try {
            if (dataLists.size() > 0) {
                BookStoreDataList firstDataList = dataLists.get(0);
                // A top spacer is added unless the page opens with a non-empty banner block.
                // Example: first block type 3, or type 1 with items "", gives a spacer; type 1
                // with items gives none.
                if (firstDataList.getType() != 1
                        || (firstDataList.getType() == 1 && firstDataList.getItems().equals(""))) {
                    addTopFill(newRenderObjects);
                }
            }

            for (BookStoreDataList dataList : dataLists) {
                String dataTitleName = dataList.getDisplayName();
                String dataTitleSubTitle = dataList.getSubTitle();
                // One section trace per block, built from the block id. Every row of the block
                // shares it, and book traces are built on top of it.
                String sectionTrace = BiLogManager.getInstance().buildTrace("", "33-2-1", "" + dataList.getId());
                String recommendAlg = BiLogManager.getInstance().typeParam(dataList.getType());
                // The whole banner list goes into a single type-0 row, keyed by the block id.
                if (dataList.getType() == 1 && !dataList.getItems().equals("")) {
                    List<BookStoreBanner> bannerList = AppHelper.fromJsonType(dataList.getItems(),
                            new TypeToken<List<BookStoreBanner>>() {
                            }.getType());
                    BookStoreRenderObject o = new BookStoreRenderObject();
                    o.type = 0;
                    o.resetSelectItem = true;
                    o.id = dataList.getId();
                    o.mapKey = dataList.getId();
                    o.preTrace = trace;
                    o.addBlockTrace(dataList.getId(), "");
                    o.addSectionTrace(dataList.getId(), sectionTrace);
                    o.addRealRank(dataList.getId(), false);
                    o.addBlockAttr(dataList.getId(), recommendAlg);
                    o.map.put(dataList.getId(), new ArrayList<>(bannerList));
                    newRenderObjects.add(o);
                } else if ((dataList.getType() == 2 && !dataList.getItems().equals(""))) {
                    List<BookStoreMenu> menuList = AppHelper.fromJsonType(dataList.getItems(),
                            new TypeToken<List<BookStoreMenu>>() {
                            }.getType());
                    // The menu count picks the layout: 1 to 4 entries give type 1 and 5 or more
                    // give type 24. An empty menu list adds no row.
                    if (menuList.size() <= 4 && menuList.size() >= 1) {
                        BookStoreRenderObject renderObject = new BookStoreRenderObject();
                        renderObject.type = 1;
                        renderObject.id = dataList.getId();
                        renderObject.mapKey = dataList.getId();
                        renderObject.addBlockTrace(dataList.getId(), "");
                        renderObject.addSectionTrace(dataList.getId(), sectionTrace);
                        renderObject.addRealRank(dataList.getId(), false);
                        renderObject.addBlockAttr(dataList.getId(), recommendAlg);
                        renderObject.map.put(dataList.getId(), new ArrayList<>(menuList));
                        newRenderObjects.add(renderObject);
                    } else if (menuList.size() >= 5) {
                        BookStoreRenderObject renderObject = new BookStoreRenderObject();
                        renderObject.type = 24;
                        renderObject.id = dataList.getId();
                        renderObject.mapKey = dataList.getId();
                        renderObject.addBlockTrace(dataList.getId(), "");
                        renderObject.addSectionTrace(dataList.getId(), sectionTrace);
                        renderObject.addRealRank(dataList.getId(), false);
                        renderObject.addBlockAttr(dataList.getId(), recommendAlg);
                        renderObject.map.put(dataList.getId(), new ArrayList<>(menuList));
                        newRenderObjects.add(renderObject);
                    }
                } else if ((dataList.getType() == 3 && !dataList.getItems().equals(""))) {
                    List<BookStoreRank> rankList = AppHelper.fromJsonType(dataList.getItems(),
                            new TypeToken<List<BookStoreRank>>() {
                            }.getType());
                    // When the first rank is of type 3, the ranks are tabs sharing one set of
                    // rows. An empty rank list throws on get(0) here, and the surrounding catch
                    // then ends parsing.
                    if (rankList != null && rankList.get(0).getType() == 3) {
                        if (rankList.get(0).getList() != null) {
                            List<BookStoreHeaderSmallRank> smallRanks = new ArrayList<>();
                            // Rows are cut to the shortest tab so that every tab has a book at
                            // each index a row reads. Example: tabs with 8, 7 and 9 books give
                            // minSize 7.
                            int minSize = rankList.get(0).getList().size();
                            for (BookStoreRank bookStoreRank : rankList) {
                                if (bookStoreRank.getList().size() < minSize)
                                    minSize = bookStoreRank.getList().size();
                            }

                            BookStoreHeaderOnlyText headerOnlyText = new BookStoreHeaderOnlyText();
                            headerOnlyText.setId(rankList.get(0).getId());
                            int headerViewType;
                            // A single rank uses header type 2 with the rank's own "more" flag,
                            // and its titles fill in for empty block titles. Several tabs use
                            // header type 23 with "more" turned off.
                            if (rankList.size() == 1) {
                                if (TextUtils.isEmpty(dataTitleName)) {
                                    dataTitleName = rankList.get(0).getDisplayName();
                                }
                                if (TextUtils.isEmpty(dataTitleSubTitle)) {
                                    dataTitleSubTitle = rankList.get(0).getSubTitle();
                                }
                                headerOnlyText.setIsMore(rankList.get(0).getIsMore());
                                headerViewType = 2;
                            } else {
                                headerOnlyText.setIsMore(0);
                                headerViewType = 23;
                            }
                            headerOnlyText.setDisplayName(dataTitleName);
                            headerOnlyText.setSubTitle(dataTitleSubTitle);
                            headerOnlyText.setHdMoreId(rankList.get(0).getId());
                            BookStoreRenderObject renderObject = new BookStoreRenderObject();
                            renderObject.type = headerViewType;
                            renderObject.id = dataList.getId();
                            renderObject.mapKey = rankList.get(0).getId();
                            renderObject.mRankId = rankList.get(0).getId();
                            renderObject.addBlockTrace(rankList.get(0).getId(), "");
                            renderObject.addSectionTrace(rankList.get(0).getId(), sectionTrace);
                            renderObject.addRealRank(rankList.get(0).getId(), false);
                            renderObject.addBlockAttr(rankList.get(0).getId(), recommendAlg);
                            renderObject.map.put(rankList.get(0).getId(), Collections.singletonList(headerOnlyText));
                            // The header row is only added when a title exists, but the tab and
                            // book rows below are added either way.
                            if (!TextUtils.isEmpty(dataTitleName)) newRenderObjects.add(renderObject);

                            // 切换分类时每个分类下的行数
                            int count;
                            if (rankList.get(0).getIsShowHead() == 1) {
                                // Number of rows that belong to one tab. Example with minSize 7:
                                // with a head row, (7-1)/2 + 1 = 4 (one head row plus pair rows
                                // starting at 1, 3 and 5); without it, 7/2 = 3 (pairs starting
                                // at 0, 2 and 4).
                                count = (minSize - 1) / 2 + 1;
                            } else {
                                count = minSize / 2;
                            }

                            // Each tab gets childCount = count, which is how many rows after the
                            // tab header a tab click retargets. Tab count picks the layout: 3 tabs
                            // give type 5, 2 tabs give type 6, and any other count gives type 4.
                            if (rankList.size() > 1) {
                                for (BookStoreRank bookStoreRank : rankList) {
                                    BookStoreHeaderSmallRank rank = new BookStoreHeaderSmallRank();
                                    rank.setColor(bookStoreRank.getColor());
                                    rank.setDisplayName(bookStoreRank.getDisplayName());
                                    rank.setId(bookStoreRank.getId());
                                    rank.setImageUrl(bookStoreRank.getImageUrl());
                                    rank.setIsMore(bookStoreRank.getIsMore());
                                    rank.setIsShowReaders(bookStoreRank.getIsShowReaders());
                                    rank.setName(bookStoreRank.getName());
                                    rank.setSubTitle(bookStoreRank.getSubTitle());
                                    rank.setType(bookStoreRank.getType());
                                    rank.setUnit(bookStoreRank.getUnit());
                                    rank.setChildCount(count);
                                    smallRanks.add(rank);
                                }
                                BookStoreRenderObject categoryObject = new BookStoreRenderObject();
                                categoryObject.type = 4;
                                if (smallRanks.size() == 3) {
                                    categoryObject.type = 5;
                                } else if (smallRanks.size() == 2) {
                                    categoryObject.type = 6;
                                }
                                categoryObject.resetSelectItem = true;
                                categoryObject.id = dataList.getId();
                                categoryObject.mapKey = dataList.getId();
                                categoryObject.mRankId = rankList.get(0).getId();
                                categoryObject.addBlockTrace(dataList.getId(), "");
                                categoryObject.addSectionTrace(dataList.getId(), sectionTrace);
                                categoryObject.addRealRank(dataList.getId(), false);
                                categoryObject.addBlockAttr(dataList.getId(), recommendAlg);
                                categoryObject.map.put(dataList.getId(), new ArrayList<>(smallRanks));
                                newRenderObjects.add(categoryObject);
                            }

                            // The optional head row (type 10) stores each tab's first book under
                            // that tab's id. Starting the pair loop at 1 keeps that book out of
                            // the pairs.
                            int i = 0;
                            if (rankList.get(0).getIsShowHead() == 1) {
                                BookStoreRenderObject o = new BookStoreRenderObject();
                                o.type = 10;
                                o.id = dataList.getId();
                                o.mapKey = rankList.get(0).getId();
                                o.mRankId = rankList.get(0).getId();
                                for (int j = 0; j < rankList.size(); j++) {
                                    BookStoreRank rank = rankList.get(j);
                                    // One row serves every tab, so per-tab settings go into maps
                                    // keyed by tab id (unitMap, showScoreMap). isShowReaders is a
                                    // single field, so the last tab's value is the one kept.
                                    o.isShowReaders = rank.getIsShowReaders();
                                    o.addBlockTrace(rank.getId(), "");
                                    o.addSectionTrace(rank.getId(), sectionTrace);
                                    o.addBookTrace(rank.getId(), BiLogManager.getInstance().buildTrace(sectionTrace, "33-6-1", "" + rank.getId()));
                                    o.addRealRank(rank.getId(), false);
                                    o.addBlockAttr(rank.getId(), recommendAlg);
                                    o.unitMap.put(rank.getId(), rank.getUnit());
                                    o.showScoreMap.put(rank.getId(), rank.getIsShowScore());
                                    o.map.put(rank.getId(), Collections.singletonList(rankList.get(j).getList().get(0)));
                                }
                                newRenderObjects.add(o);
                                i = 1;
                            }
                            // Each type-7 row stores a two-book pair for every tab under that
                            // tab's id, so a tab switch only has to change mapKey and rebind the
                            // row.
                            for (; i <= minSize - 2; i += 2) {
                                BookStoreRenderObject o = new BookStoreRenderObject();
                                o.type = 7;
                                o.id = dataList.getId();
                                o.mapKey = rankList.get(0).getId();
                                o.mRankId = rankList.get(0).getId();
                                for (int j = 0; j < rankList.size(); j++) {
                                    List<Object> objects = new ArrayList<>();
                                    objects.add(rankList.get(j).getList().get(i));
                                    objects.add(rankList.get(j).getList().get(i + 1));
                                    BookStoreRank rank = rankList.get(j);
                                    o.isShowReaders = rank.getIsShowReaders();
                                    o.addBlockTrace(rank.getId(), "");
                                    o.addSectionTrace(rank.getId(), sectionTrace);
                                    o.addBookTrace(rank.getId(), BiLogManager.getInstance().buildTrace(sectionTrace, "33-6-1", "" + rank.getId()));
                                    o.addRealRank(rank.getId(), false);
                                    o.addBlockAttr(rank.getId(), recommendAlg);
                                    o.unitMap.put(rank.getId(), rank.getUnit());
                                    o.showScoreMap.put(rank.getId(), rank.getIsShowScore());
                                    o.map.put(rank.getId(), objects);
                                }
                                newRenderObjects.add(o);
                            }
                        }
                    } else if (rankList != null) {
                        for (BookStoreRank rank : rankList) {
                            if (rank.getSource() == 2 || rank.getList() != null) {
                                // A type-5 rank with exactly three books becomes one type-16 row
                                // with a background image instead of a header and book rows.
                                if (rank.getType() == 5 && rank.getList() != null && rank.getList().size() == 3) {
                                    BookStoreRenderObject o = new BookStoreRenderObject();
                                    o.color = rank.getColor();
                                    o.isShowReaders = rank.getIsShowReaders();
                                    o.backgroundImg = rank.getImageUrl();
                                    o.type = 16;
                                    o.unit = rank.getUnit();
                                    o.id = dataList.getId();
                                    o.mapKey = dataList.getId();
                                    o.mRankId = rank.getId();
                                    o.addBlockTrace(dataList.getId(), "");
                                    o.addSectionTrace(dataList.getId(), sectionTrace);
                                    o.addRealRank(dataList.getId(), false);
                                    o.addBlockAttr(dataList.getId(), recommendAlg);
                                    // Builds a comma-separated id list for the rank-list screen.
                                    // Example: ids 11, 12, 13 give ",11,12,13", and substring(1)
                                    // leaves "11,12,13". The length check leaves subIds unset when
                                    // there are no books.
                                    StringBuilder ids = new StringBuilder();
                                    if (rank.getList() != null)
                                        for (BookStoreRankListBean rankListBean : rank.getList()) {
                                            ids.append(",").append(rankListBean.getBookId());
                                        }
                                    if (ids.length() > 1) o.subIds = ids.toString().substring(1);
                                    o.map.put(dataList.getId(), Collections.singletonList(rank));
                                    newRenderObjects.add(o);
                                } else {
                                    // The block title only decides whether a header is shown; the
                                    // header's text comes from the rank itself. Once filled from
                                    // the first rank, the block title stays filled for the later
                                    // ranks of the same block.
                                    if (TextUtils.isEmpty(dataTitleName)) {
                                        dataTitleName = rank.getDisplayName();
                                    }
                                    if (TextUtils.isEmpty(dataTitleSubTitle)) {
                                        dataTitleSubTitle = rank.getSubTitle();
                                    }

                                    if (!dataTitleName.equals("")) {
                                        BookStoreHeaderOnlyText headerOnlyText = new BookStoreHeaderOnlyText();
                                        headerOnlyText.setId(rank.getId());
                                        headerOnlyText.setDisplayName(rank.getDisplayName());
                                        headerOnlyText.setSubTitle(rank.getSubTitle());
                                        headerOnlyText.setIsMore(rank.getIsMore());
                                        headerOnlyText.setHdMoreId(rank.getId());
                                        BookStoreRenderObject renderObject = new BookStoreRenderObject();
                                        renderObject.type = 2;
                                        renderObject.id = dataList.getId();
                                        renderObject.mapKey = rank.getId();
                                        renderObject.mRankId = rank.getId();
                                        renderObject.addBlockTrace(rank.getId(), "");
                                        renderObject.addSectionTrace(rank.getId(), sectionTrace);
                                        renderObject.addRealRank(rank.getId(), false);
                                        renderObject.addBlockAttr(rank.getId(), recommendAlg);
                                        StringBuilder bookIds = new StringBuilder();
                                        if (rank.getList() != null)
                                            for (BookStoreRankListBean bookStoreRankListBean : rank.getList()) {
                                                bookIds.append(",").append(bookStoreRankListBean.getBookId());
                                            }
                                        if (bookIds.length() > 1) renderObject.subIds = bookIds.toString().substring(1);
                                        renderObject.map.put(rank.getId(), Collections.singletonList(headerOnlyText));
                                        newRenderObjects.add(renderObject);
                                    }

                                    if (rank.getList() == null) continue;
                                    int start;
                                    // For rank types 7 and 8 the first book gets a large single
                                    // row (type 11), and the grid rows start at index 1.
                                    if (rank.getType() == 7 || rank.getType() == 8) {
                                        BookStoreRankListBean bookStoreRankListBean = rank.getList().get(0);
                                        BookStoreRenderObject renderObject = new BookStoreRenderObject();
                                        renderObject.color = rank.getColor();
                                        renderObject.isShowReaders = rank.getIsShowReaders();
                                        renderObject.isShowScore = rank.getIsShowScore();
                                        renderObject.type = 11;
                                        renderObject.unit = rank.getUnit();
                                        renderObject.id = dataList.getId();
                                        renderObject.mapKey = rank.getId();
                                        renderObject.mRankId = rank.getId();
                                        renderObject.addBlockTrace(rank.getId(), "");
                                        renderObject.addSectionTrace(rank.getId(), sectionTrace);
                                        renderObject.addBookTrace(
                                                rank.getId(),
                                                BiLogManager.getInstance().buildTrace(sectionTrace, "33-6-1", "" + rank.getId()));
                                        renderObject.addRealRank(rank.getId(), false);
                                        renderObject.addBlockAttr(rank.getId(), recommendAlg);
                                        renderObject.map.put(rank.getId(), Collections.singletonList(bookStoreRankListBean));
                                        newRenderObjects.add(renderObject);
                                        start = 1;
                                    } else {
                                        start = 0;
                                    }

                                    // The view type fixes how many books share a row. Books left
                                    // over after the last full row are not shown. Example: rank
                                    // type 5 gives view 8 with 3 per row, so 8 books starting at 0
                                    // give rows at 0 and 3, and books 6 and 7 are dropped.
                                    int viewType = mapRankViewType(rank.getType());
                                    // 每行的书本数
                                    int number;
                                    if (viewType == 7) {
                                        number = 2;
                                    } else if (viewType == 8) {
                                        number = 3;
                                    } else if (viewType == 9) {
                                        number = 4;
                                    } else {
                                        number = 1;
                                    }
                                    List<BookStoreRankListBean> dataBeans = rank.getList();
                                    // The bound keeps j + number - 1 inside the list. Example:
                                    // type 7 with 8 books starts at 1 with 3 per row, so j takes 1
                                    // and 4 (bound 5), giving books 1–3 and 4–6, and book 7 is
                                    // dropped.
                                    for (int j = start; j <= rank.getList().size() - number; j += number) {
                                        List<Object> objects = new ArrayList<>();
                                        for (int k = 0; k < number; k++) {
                                            objects.add(dataBeans.get(j + k));
                                        }
                                        BookStoreRenderObject renderObject = new BookStoreRenderObject();
                                        renderObject.color = rank.getColor();
                                        renderObject.isShowReaders = rank.getIsShowReaders();
                                        renderObject.isShowScore = rank.getIsShowScore();
                                        renderObject.type = viewType;
                                        renderObject.unit = rank.getUnit();
                                        renderObject.id = dataList.getId();
                                        renderObject.mapKey = rank.getId();
                                        renderObject.mRankId = rank.getId();
                                        renderObject.addBlockTrace(rank.getId(), "");
                                        renderObject.addSectionTrace(rank.getId(), sectionTrace);
                                        renderObject.addBookTrace(
                                                rank.getId(),
                                                BiLogManager.getInstance().buildTrace(sectionTrace, "33-6-1", "" + rank.getId()));
                                        renderObject.addRealRank(rank.getId(), false);
                                        renderObject.addBlockAttr(rank.getId(), recommendAlg);
                                        renderObject.map.put(rank.getId(), objects);
                                        newRenderObjects.add(renderObject);
                                    }
                                }
                            }
                        }
                    }
                } else if (dataList.getType() == 4 && !dataList.getItems().equals("")) {
                    // Specials without a list are skipped entirely. A header of type 3 is added
                    // when the special has a display name, with "more" turned off.
                    List<BookStoreSpecial> specialList = AppHelper.fromJsonType(dataList.getItems(),
                            new TypeToken<List<BookStoreSpecial>>() {
                            }.getType());
                    if (specialList != null) {
                        for (BookStoreSpecial bookStoreSpecial : specialList) {
                            if (bookStoreSpecial.getList() == null) continue;
                            if (!bookStoreSpecial.getDisplayName().equals("")) {
                                BookStoreHeaderOnlyText headerOnlyText = new BookStoreHeaderOnlyText();
                                headerOnlyText.setId(bookStoreSpecial.getId());
                                headerOnlyText.setDisplayName(bookStoreSpecial.getDisplayName());
                                headerOnlyText.setSubTitle(bookStoreSpecial.getSubTitle());
                                headerOnlyText.setIsMore(0);
                                headerOnlyText.setHdMoreId(bookStoreSpecial.getId());
                                BookStoreRenderObject renderObject = new BookStoreRenderObject();
                                renderObject.type = 3;
                                renderObject.id = dataList.getId();
                                renderObject.mapKey = bookStoreSpecial.getId();
                                renderObject.mRankId = bookStoreSpecial.getId();
                                renderObject.addBlockTrace(bookStoreSpecial.getId(), "");
                                renderObject.addSectionTrace(bookStoreSpecial.getId(), sectionTrace);
                                renderObject.addRealRank(bookStoreSpecial.getId(), false);
                                renderObject.addBlockAttr(bookStoreSpecial.getId(), recommendAlg);
                                renderObject.map.put(bookStoreSpecial.getId(), Collections.singletonList(headerOnlyText));
                                newRenderObjects.add(renderObject);
                            }
                            // Special type 4 puts its whole list into one type-15 row and skips
                            // the per-item rows.
                            if (bookStoreSpecial.getType() == 4) {
                                BookStoreRenderObject o = new BookStoreRenderObject();
                                o.type = 15;
                                o.id = dataList.getId();
                                o.mapKey = bookStoreSpecial.getId();
                                o.mRankId = bookStoreSpecial.getId();
                                o.addBlockTrace(bookStoreSpecial.getId(), "");
                                o.addSectionTrace(bookStoreSpecial.getId(), sectionTrace);
                                o.addBookTrace(bookStoreSpecial.getId(), BiLogManager.getInstance().buildTrace(sectionTrace, "33-5-1", "" + bookStoreSpecial.getId()));
                                o.addRealRank(bookStoreSpecial.getId(), false);
                                o.addBlockAttr(bookStoreSpecial.getId(), recommendAlg);
                                o.map.put(bookStoreSpecial.getId(), new ArrayList<>(bookStoreSpecial.getList()));
                                newRenderObjects.add(o);
                                continue;
                            }

                            int number;
                            List<BookStoreSpecial.ListBean> dataBeans = bookStoreSpecial.getList();
                            int start;
                            // Special type 3 shows its first item as a single-picture row (type
                            // 13). The rest go into two-item rows, because mapSpecialViewType maps
                            // 3 to 14.
                            if (bookStoreSpecial.getType() == 3) {
                                BookStoreRenderObject o = new BookStoreRenderObject();
                                o.type = 13;
                                o.id = dataList.getId();
                                o.mapKey = bookStoreSpecial.getId();
                                o.mRankId = bookStoreSpecial.getId();
                                o.addBlockTrace(bookStoreSpecial.getId(), "");
                                o.addSectionTrace(bookStoreSpecial.getId(), sectionTrace);
                                o.addBookTrace(bookStoreSpecial.getId(), BiLogManager.getInstance().buildTrace(sectionTrace, "33-5-1", "" + bookStoreSpecial.getId()));
                                o.addRealRank(bookStoreSpecial.getId(), false);
                                o.addBlockAttr(bookStoreSpecial.getId(), recommendAlg);
                                o.map.put(bookStoreSpecial.getId(), Collections.singletonList(dataBeans.get(0)));
                                newRenderObjects.add(o);
                                start = 1;
                            } else {
                                start = 0;
                            }

                            int type = mapSpecialViewType(bookStoreSpecial.getType());
                            if (type == 14) {
                                number = 2;
                            } else {
                                number = 1;
                            }
                            // Same bound rule as the rank grid. Example: type 3 with 6 items gives
                            // head item 0, then i = 1 and 3 (bound 4), so items 1–2 and 3–4 form
                            // rows and item 5 is dropped.
                            for (int i = start; i <= dataBeans.size() - number; i += number) {
                                List<Object> objects = new ArrayList<>();
                                for (int j = 0; j < number; j++) {
                                    objects.add(dataBeans.get(i + j));
                                }
                                BookStoreRenderObject o = new BookStoreRenderObject();
                                o.type = type;
                                o.id = dataList.getId();
                                o.mapKey = bookStoreSpecial.getId();
                                o.mRankId = bookStoreSpecial.getId();
                                o.addBlockTrace(bookStoreSpecial.getId(), "");
                                o.addSectionTrace(bookStoreSpecial.getId(), sectionTrace);
                                o.addBookTrace(bookStoreSpecial.getId(), BiLogManager.getInstance().buildTrace(sectionTrace, "33-5-1", "" + bookStoreSpecial.getId()));
                                o.addRealRank(bookStoreSpecial.getId(), false);
                                o.addBlockAttr(bookStoreSpecial.getId(), recommendAlg);
                                o.map.put(bookStoreSpecial.getId(), objects);
                                newRenderObjects.add(o);
                            }
                        }
                    }
                } else if (dataList.getType() == 5 && !dataList.getItems().equals("")) {
                    // Ranking blocks work like the tabbed rank layout above, but their rows are
                    // marked with addRealRank(…, true), their book traces use a different event
                    // id, and a bottom row follows the pair rows.
                    List<BookStoreRanking> rankingList = AppHelper.fromJsonType(dataList.getItems(),
                            new TypeToken<List<BookStoreRanking>>() {
                            }.getType());
                    List<BookStoreHeaderSmallRank> smallRanks = new ArrayList<>();
                    // A null first list gives minSize 0. The loop below still reads getList() on
                    // every ranking, the first one included.
                    int minSize = rankingList.get(0).getList() != null ? rankingList.get(0).getList().size() : 0;
                    for (BookStoreRanking ranking : rankingList) {
                        if (ranking.getList().size() < minSize)
                            minSize = ranking.getList().size();
                    }

                    BookStoreHeaderOnlyText headerOnlyText = new BookStoreHeaderOnlyText();
                    headerOnlyText.setId(rankingList.get(0).getId());
                    int headerViewType;
                    if (rankingList.size() == 1) {
                        if (TextUtils.isEmpty(dataTitleName)) {
                            dataTitleName = rankingList.get(0).getDisplayName();
                        }
                        if (TextUtils.isEmpty(dataTitleSubTitle)) {
                            dataTitleSubTitle = "";
                        }
                        headerOnlyText.setIsMore(rankingList.get(0).getIsMore());
                        headerViewType = 2;
                    } else {
                        headerOnlyText.setIsMore(0);
                        headerViewType = 23;
                    }
                    headerOnlyText.setDisplayName(dataTitleName);
                    headerOnlyText.setSubTitle(dataTitleSubTitle);
                    headerOnlyText.setHdMoreId(rankingList.get(0).getId());
                    BookStoreRenderObject renderObject = new BookStoreRenderObject();
                    renderObject.type = headerViewType;
                    renderObject.id = dataList.getId();
                    renderObject.mapKey = rankingList.get(0).getId();
                    renderObject.mRankId = rankingList.get(0).getId();
                    renderObject.addBlockTrace(rankingList.get(0).getId(), "");
                    renderObject.addSectionTrace(rankingList.get(0).getId(), sectionTrace);
                    renderObject.addRealRank(rankingList.get(0).getId(), true);
                    renderObject.addBlockAttr(rankingList.get(0).getId(), recommendAlg);
                    renderObject.map.put(rankingList.get(0).getId(), Collections.singletonList(headerOnlyText));
                    if (!TextUtils.isEmpty(dataTitleName)) newRenderObjects.add(renderObject);

                    // 切换分类时每个分类下的行数
                    int count;
                    if (rankingList.get(0).getIsShowHead() == 1) {
                        count = (minSize - 1) / 2 + 1;
                    } else {
                        count = minSize / 2;
                    }

                    if (rankingList.size() > 1) {
                        for (BookStoreRanking ranking : rankingList) {
                            BookStoreHeaderSmallRank rank = new BookStoreHeaderSmallRank();
                            rank.setColor(ranking.getColor());
                            rank.setDisplayName(ranking.getDisplayName());
                            rank.setId(ranking.getId());
                            rank.setImageUrl(ranking.getImageUrl());
                            rank.setIsMore(ranking.getIsMore());
                            rank.setIsShowReaders(0);
                            rank.setName(ranking.getName());
                            rank.setSubTitle("");
                            rank.setType(0);
                            rank.setUnit("");
                            // count + 1 because the type-17 bottom row added after the pair rows
                            // also stores one entry per tab. The tab switch therefore has to
                            // retarget it too.
                            rank.setChildCount(count + 1);
                            smallRanks.add(rank);
                        }
                        BookStoreRenderObject categoryObject = new BookStoreRenderObject();
                        categoryObject.type = 4;
                        if (smallRanks.size() == 3) {
                            categoryObject.type = 5;
                        } else if (smallRanks.size() == 2) {
                            categoryObject.type = 6;
                        }
                        categoryObject.resetSelectItem = true;
                        categoryObject.id = dataList.getId();
                        categoryObject.mapKey = dataList.getId();
                        categoryObject.mRankId = rankingList.get(0).getId();
                        categoryObject.addBlockTrace(dataList.getId(), "");
                        categoryObject.addSectionTrace(dataList.getId(), sectionTrace);
                        categoryObject.addRealRank(dataList.getId(), true);
                        categoryObject.addBlockAttr(dataList.getId(), recommendAlg);
                        categoryObject.map.put(dataList.getId(), new ArrayList<>(smallRanks));
                        newRenderObjects.add(categoryObject);
                    }

                    int i = 0;
                    if (rankingList.get(0).getIsShowHead() == 1) {
                        BookStoreRenderObject o = new BookStoreRenderObject();
                        o.type = 10;
                        o.id = dataList.getId();
                        o.mapKey = rankingList.get(0).getId();
                        o.mRankId = rankingList.get(0).getId();
                        for (int j = 0; j < rankingList.size(); j++) {
                            BookStoreRanking ranking = rankingList.get(j);
                            o.isShowReaders = 0;
                            o.addBlockTrace(ranking.getId(), "");
                            o.addSectionTrace(ranking.getId(), sectionTrace);
                            o.addBookTrace(ranking.getId(), BiLogManager.getInstance().buildTrace(sectionTrace, "33-7-1", "" + ranking.getId()));
                            o.addRealRank(ranking.getId(), true);
                            o.addBlockAttr(ranking.getId(), recommendAlg);
                            o.unitMap.put(ranking.getId(), ranking.getUnit());
                            o.showScoreMap.put(ranking.getId(), ranking.getIsShowScore());
                            // Same head-row layout as the tabbed rank: each ranking's first book,
                            // stored under the ranking's id.
                            o.map.put(ranking.getId(), Collections.singletonList(rankingList.get(j).getList().get(0)));
                        }
                        newRenderObjects.add(o);
                        i = 1;
                    }
                    for (; i <= minSize - 2; i += 2) {
                        BookStoreRenderObject o = new BookStoreRenderObject();
                        o.type = 7;
                        o.id = dataList.getId();
                        o.mapKey = rankingList.get(0).getId();
                        o.mRankId = rankingList.get(0).getId();
                        for (int j = 0; j < rankingList.size(); j++) {
                            List<Object> objects = new ArrayList<>();
                            objects.add(rankingList.get(j).getList().get(i));
                            objects.add(rankingList.get(j).getList().get(i + 1));
                            BookStoreRanking ranking = rankingList.get(j);
                            o.isShowReaders = 0;
                            o.addBlockTrace(ranking.getId(), "");
                            o.addSectionTrace(ranking.getId(), sectionTrace);
                            o.addBookTrace(ranking.getId(), BiLogManager.getInstance().buildTrace(sectionTrace, "33-7-1", "" + ranking.getId()));
                            o.addRealRank(ranking.getId(), true);
                            o.addBlockAttr(ranking.getId(), recommendAlg);
                            o.unitMap.put(ranking.getId(), ranking.getUnit());
                            o.showScoreMap.put(ranking.getId(), ranking.getIsShowScore());
                            o.map.put(ranking.getId(), objects);
                        }
                        newRenderObjects.add(o);
                    }

                    // The bottom row holds one classify-and-rank pair per ranking. A click on it
                    // opens the classify screen for whichever ranking mapKey currently points to.
                    BookStoreRenderObject bottomObject = new BookStoreRenderObject();
                    bottomObject.type = 17;
                    bottomObject.id = dataList.getId();
                    bottomObject.mapKey = rankingList.get(0).getId();
                    bottomObject.mRankId = rankingList.get(0).getId();
                    for (int j = 0; j < rankingList.size(); j++) {
                        BookStoreRanking ranking = rankingList.get(j);
                        BookStoreRankBottom rankBottom = new BookStoreRankBottom();
                        rankBottom.setClassifyId("" + ranking.getClassify());
                        rankBottom.setRankId("" + ranking.getId());
                        bottomObject.addBlockTrace(ranking.getId(), "");
                        bottomObject.addSectionTrace(ranking.getId(), sectionTrace);
                        bottomObject.addRealRank(ranking.getId(), true);
                        bottomObject.addBlockAttr(ranking.getId(), recommendAlg);
                        bottomObject.map.put(ranking.getId(), Collections.singletonList(rankBottom));
                    }
                    newRenderObjects.add(bottomObject);
                } else if ((dataList.getType() == 6 || dataList.getType() == 7) && !dataList.getItems().equals("")) {
                    List<BookStoreFeedBean> feedBeans = AppHelper.fromJsonType(dataList.getItems(),
                            new TypeToken<List<BookStoreFeedBean>>() {
                            }.getType());
                    // Each feed module gets an optional type-22 title row. A module with no list
                    // still gets its title, then the null-list check skips it.
                    for (BookStoreFeedBean bookStoreFeedBean : feedBeans) {
                        // feed title
                        if (!bookStoreFeedBean.getDisplayName().equals("")) {
                            BookStoreHeaderOnlyText headerOnlyText = new BookStoreHeaderOnlyText();
                            headerOnlyText.setId(bookStoreFeedBean.getId());
                            headerOnlyText.setDisplayName(bookStoreFeedBean.getDisplayName());
                            headerOnlyText.setSubTitle("");
                            headerOnlyText.setIsMore(0);
                            headerOnlyText.setHdMoreId(bookStoreFeedBean.getId());
                            BookStoreRenderObject renderObject = new BookStoreRenderObject();
                            renderObject.type = 22;
                            renderObject.id = dataList.getId();
                            renderObject.mapKey = bookStoreFeedBean.getId();
                            renderObject.mRankId = bookStoreFeedBean.getId();
                            renderObject.addBlockTrace(bookStoreFeedBean.getId(), "");
                            renderObject.addSectionTrace(bookStoreFeedBean.getId(), sectionTrace);
                            renderObject.addRealRank(bookStoreFeedBean.getId(), false);
                            renderObject.addBlockAttr(bookStoreFeedBean.getId(), recommendAlg);
                            renderObject.map.put(bookStoreFeedBean.getId(), Collections.singletonList(headerOnlyText));
                            newRenderObjects.add(renderObject);
                        }

                        if (bookStoreFeedBean.getList() == null) continue;
                        // Module type 1 becomes one carousel row holding the whole list. The first
                        // item's style picks the layout: 1 gives type 19, 2 gives type 21, and any
                        // other style adds no row.
                        if (bookStoreFeedBean.getType() == 1) {
                            int style = bookStoreFeedBean.getList().get(0).getStyle();
                            if (style == 1) {
                                BookStoreRenderObject renderObject = new BookStoreRenderObject();
                                renderObject.type = 19;
                                renderObject.id = dataList.getId();
                                renderObject.resetSelectItem = true;
                                renderObject.feedBlockId = dataList.getId();
                                renderObject.feedModuleId = bookStoreFeedBean.getId();
                                renderObject.mapKey = bookStoreFeedBean.getId();
                                renderObject.preTrace = trace;
                                renderObject.mRankId = bookStoreFeedBean.getId();
                                renderObject.addBlockTrace(bookStoreFeedBean.getId(), "");
                                renderObject.addSectionTrace(bookStoreFeedBean.getId(), sectionTrace);
                                renderObject.addBookTrace(bookStoreFeedBean.getId(), BiLogManager.getInstance().buildTrace(sectionTrace, "33-9-1", "" + bookStoreFeedBean.getId()));
                                renderObject.addRealRank(bookStoreFeedBean.getId(), false);
                                renderObject.addBlockAttr(bookStoreFeedBean.getId(), recommendAlg);
                                renderObject.map.put(bookStoreFeedBean.getId(), new ArrayList<>(bookStoreFeedBean.getList()));
                                newRenderObjects.add(renderObject);
                            } else if (style == 2) {
                                BookStoreRenderObject renderObject = new BookStoreRenderObject();
                                renderObject.type = 21;
                                renderObject.id = dataList.getId();
                                renderObject.resetSelectItem = true;
                                renderObject.feedBlockId = dataList.getId();
                                renderObject.feedModuleId = bookStoreFeedBean.getId();
                                renderObject.mapKey = bookStoreFeedBean.getId();
                                renderObject.preTrace = trace;
                                renderObject.mRankId = bookStoreFeedBean.getId();
                                renderObject.addBlockTrace(bookStoreFeedBean.getId(), "");
                                renderObject.addSectionTrace(bookStoreFeedBean.getId(), sectionTrace);
                                renderObject.addBookTrace(bookStoreFeedBean.getId(), BiLogManager.getInstance().buildTrace(sectionTrace, "33-9-1", "" + bookStoreFeedBean.getId()));
                                renderObject.addRealRank(bookStoreFeedBean.getId(), false);
                                renderObject.addBlockAttr(bookStoreFeedBean.getId(), recommendAlg);
                                renderObject.map.put(bookStoreFeedBean.getId(), new ArrayList<>(bookStoreFeedBean.getList()));
                                newRenderObjects.add(renderObject);
                            }
                        } else if (bookStoreFeedBean.getType() == 2) {
                            for (BookStoreFeedBean.ListBean dataBean : bookStoreFeedBean.getList()) {
                                BookStoreRenderObject renderObject = new BookStoreRenderObject();
                                int style = dataBean.getStyle();
                                if (style == 1) {
                                    renderObject.type = 18;
                                } else if (style == 2) {
                                    renderObject.type = 20;
                                }
                                renderObject.id = dataList.getId();
                                renderObject.feedBlockId = dataList.getId();
                                renderObject.feedModuleId = bookStoreFeedBean.getId();
                                renderObject.mapKey = dataBean.getId();
                                renderObject.mRankId = dataBean.getId();
                                renderObject.addBlockTrace(dataBean.getId(), "");
                                renderObject.addSectionTrace(dataBean.getId(), sectionTrace);
                                renderObject.addBookTrace(dataBean.getId(), BiLogManager.getInstance().buildTrace(sectionTrace, "33-9-1", "" + bookStoreFeedBean.getId()));
                                renderObject.addRealRank(dataBean.getId(), false);
                                renderObject.addBlockAttr(dataBean.getId(), recommendAlg);
                                renderObject.map.put(dataBean.getId(), Collections.singletonList(dataBean));
                                newRenderObjects.add(renderObject);
                            }
                        }
                    }
                }
                // Every block, including ones that produced no rows, is followed by a type-26
                // spacer.
                addBlockFill(newRenderObjects);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Paging state is reset on every render, so a reload whose last block is not a recommend
        // rank turns paging off.
        hasMoreRecommend = false;
        recommendPage = 0;
        recommendId = 0;
        rankColor = 0;
        rankShowReaders = 0;
        rankUnit = "";
        recommendStart = 0;
        recommendType = 1;
        recommendRankType = 1;
        // 最后一个区块是推荐榜单时，开启加载更多
        if (dataLists.size() >= 1) {
            BookStoreDataList lastDataList = dataLists.get(dataLists.size() - 1);
            if (lastDataList.getType() == 3) {
                // The last block's items are parsed a second time, outside the try, to read the
                // recommend parameters from its first rank.
                List<BookStoreRank> rankList = AppHelper.fromJsonType(lastDataList.getItems(),
                        new TypeToken<List<BookStoreRank>>() {
                        }.getType());
                if (rankList != null && rankList.size() > 0 && rankList.get(0).getSource() == 2) {
                    hasMoreRecommend = true;
                    recommendPage = 0;
                    recommendId = lastDataList.getId();
                    rankColor = rankList.get(0).getColor();
                    rankShowReaders = rankList.get(0).getIsShowReaders();
                    rankUnit = rankList.get(0).getUnit();
                    recommendRankType = rankList.get(0).getType();
                }
            }
        }
        // Load-more is only enabled when recommend paging exists. Otherwise a type-100 end footer
        // closes the list, provided some rows were built.
        if (refreshLayout != null) refreshLayout.setEnableLoadMore(hasMoreRecommend);
        if (!hasMoreRecommend && newRenderObjects.size() > 0) {
            BookStoreRenderObject footerObject = new BookStoreRenderObject();
            footerObject.type = 100;
            footerObject.mapKey = 0;
            footerObject.map.put(0, new ArrayList<>());
            newRenderObjects.add(footerObject);
        }

        // Clearing, adding and notifying run together on the UI thread, so the adapter never sees
        // a half-built list.
        getActivity().runOnUiThread(() -> {
            clearRenderObjects();
            renderObjects.addAll(newRenderObjects);

            recyclerView.scrollToPosition(0);
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Requests the feed page after the current cursor. On success the error footer is removed, and
     * renderFeedPage appends the rows and then places queued ads. On failure or an error code,
     * load-more is finished as failed and an error footer (type 101) is appended, which retries
     * when tapped.
     */
    private void loadFeedPage() {
        if (loading) return;
        loading = true;
        if (getActivity() == null) return;
        BookStoreApi.instance().getFeedModuleData(getActivity(),
                "" + getChannelId(), "" + feedPage, "" + 20, "" + feedId,
                new ApiListener() {
                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            refreshLayout.finishLoadMore(false);
                            appendEndFooter();
                        });
                        loading = false;
                    }

                    @Override
                    public void onResponse(ApiResponse response) {
                        if (getActivity() == null) return;
                        if (response.getCode() == 0) {
                            BookStoreFeedBean feedBean = AppHelper.convertObjectWithType(response.getData(),
                                    new TypeToken<BookStoreFeedBean>() {
                                    }.getType());
                            // The load-more indicator is finished as soon as a success code
                            // arrives, before the rows are added.
                            getActivity().runOnUiThread(() -> refreshLayout.finishLoadMore());
                            if (feedBean != null) {
                                feedPage = feedBean.getPage();
                                feedId = feedBean.getId();
                                // Posted before renderFeedPage posts its own append. runOnUiThread
                                // runs posts from another thread in order, and runs at once when
                                // already on the UI thread, so the footer is always removed before
                                // the new rows go in.
                                getActivity().runOnUiThread(() -> {
                                    removeLoadingFooter();
                                    adapter.notifyDataSetChanged();
                                });
                                renderFeedPage(feedBean, true);
                            }
                        } else { // 错误也关掉底部
                            getActivity().runOnUiThread(() -> {
                                refreshLayout.finishLoadMore(false);
                                appendEndFooter();
                            });
                        }
                        loading = false;
                    }
                }, null);
    }

    private void removeLoadingFooter() {
        // Removes every type-101 row. The iterator is used because removing through the list
        // during a for-each loop would throw ConcurrentModificationException. It does not notify
        // the adapter; callers do that.
        Iterator<BookStoreRenderObject> itemIterator = renderObjects.iterator();
        while (itemIterator.hasNext()) {
            BookStoreRenderObject next = itemIterator.next();
            if (next.type == 101) {
                itemIterator.remove();
            }
        }
    }

    private void appendEndFooter() {
        // Adds at most one error footer: nothing is added when the list is empty or already ends
        // with one.
        if (renderObjects.size() > 0 && renderObjects.get(renderObjects.size() - 1).type != 101) {
            BookStoreRenderObject footerObject = new BookStoreRenderObject();
            footerObject.type = 101;
            renderObjects.add(footerObject);
            adapter.notifyItemInserted(renderObjects.size() - 1);
        }
    }

    // 加载更多的
    private void appendRecommendList(BookStoreRecommend recommend) {
        // Keeps the server's start and recommend type for the next page request. Each book becomes
        // its own row, keyed by book id, with the view type mapped from recommendRankType and the
        // shared color, readers flag and unit copied from the block.
        this.recommendStart = recommend.getStart();
        this.recommendType = recommend.getRecomType();
        String sectionTrace = BiLogManager.getInstance().buildTrace("", "33-2-1", "" + recommendId);
        String recommendAlg = BiLogManager.getInstance().typeParam(recommendType);
        String bookAlg = BiLogManager.getInstance().algParam(recommend.getAlg());
        List<BookStoreRenderObject> newRenderObjects = new ArrayList<>();
        for (BookStoreRankListBean bookStoreRankListBean : recommend.getRecommendList()) {
            BookStoreRenderObject renderObject = new BookStoreRenderObject();
            renderObject.color = rankColor;
            renderObject.isShowReaders = rankShowReaders;
            renderObject.type = mapRankViewType(recommendRankType);
            renderObject.unit = rankUnit;
            renderObject.mapKey = bookStoreRankListBean.getId();
            renderObject.mRankId = bookStoreRankListBean.getId();
            renderObject.addBlockTrace(bookStoreRankListBean.getId(), "");
            renderObject.addSectionTrace(bookStoreRankListBean.getId(), sectionTrace);
            renderObject.addBookTrace(bookStoreRankListBean.getId(),
                    BiLogManager.getInstance().buildTrace(sectionTrace, "33-8-1", "" + bookStoreRankListBean.getId()));
            renderObject.addRealRank(bookStoreRankListBean.getId(), false);
            renderObject.addBlockAttr(bookStoreRankListBean.getId(), recommendAlg);
            renderObject.addBookAttr(bookStoreRankListBean.getId(), bookAlg);
            renderObject.map.put(bookStoreRankListBean.getId(), Collections.singletonList(bookStoreRankListBean));
            newRenderObjects.add(renderObject);
        }
        // Rows are built first and dropped if the activity is gone before they can be posted.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            removeLoadingFooter();
            renderObjects.addAll(newRenderObjects);
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Called after the server returns an empty page. It disables load-more and adds the type-100
     * end footer when rows exist. It does not notify the adapter, so the footer shows at the next
     * notify.
     */
    private void appendNoMoreFooter() {
        if (refreshLayout != null) refreshLayout.setEnableLoadMore(hasMoreRecommend);
        if (!hasMoreRecommend && renderObjects.size() > 0) {
            BookStoreRenderObject footerObject = new BookStoreRenderObject();
            footerObject.type = 100;
            footerObject.mapKey = 0;
            footerObject.map.put(0, new ArrayList<>());
            renderObjects.add(footerObject);
        }
    }

    /**
     * Requests the next recommend page. A call made while a request is running, or after paging
     * has ended, is ignored. A non-empty page increments recommendPage and appends rows. An empty
     * page ends paging with the end footer, and failures add the retry footer.
     */
    private void loadRecommendPage() {
        if (loading || !hasMoreRecommend) return;
        loading = true;
        if (getActivity() == null) return;
        BookStoreApi.instance().getRecommendList(getActivity(), recommendId, recommendPage,
                recommendStart, recommendType, new ApiListener() {
                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            refreshLayout.finishLoadMore(false);
                            appendEndFooter();
                        });
                        loading = false;
                    }

                    @Override
                    public void onResponse(ApiResponse response) {
                        if (getActivity() == null) return;
                        if (response.getCode() == 0) {
                            BookStoreRecommend recommend = AppHelper.convertObjectWithType(response.getData(),
                                    new TypeToken<BookStoreRecommend>() {
                                    }.getType());
                            if (recommend != null) {
                                getActivity().runOnUiThread(() -> refreshLayout.finishLoadMore());
                                if (recommend.getRecommendList().size() > 0) {
                                    // The page number advances only for pages that returned books.
                                    recommendPage++;
                                    appendRecommendList(recommend);
                                } else {
                                    hasMoreRecommend = false;
                                    appendNoMoreFooter();
                                }
                            }
                        } else { // 错误也关掉底部
                            getActivity().runOnUiThread(() -> {
                                refreshLayout.finishLoadMore(false);
                                appendEndFooter();
                            });
                        }
                        loading = false;
                    }
                }, null);
    }

    /**
     * Adds a type-26 spacer with an empty list under key 0, like addTopFill.
     */
    private void addBlockFill(List<BookStoreRenderObject> renderObjects) {
        BookStoreRenderObject o = new BookStoreRenderObject();
        o.type = 26;
        o.mapKey = 0;
        o.map.put(0, new ArrayList<>());
        renderObjects.add(o);
    }

    /**
     * Used when an ad row is closed. It removes the row and notifies the adapter, first of the
     * removal and then of a full data change.
     */
    void removeItemAt(int pos) {
        renderObjects.remove(pos);
        adapter.notifyItemRemoved(pos);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the index of the newest ad row, or 0 when there is none, so counting for the first
     * ad starts from the top of the list.
     */
    private int findLastAdIndex() {
        for (int i = renderObjects.size() - 1; i >= 0; i--) {
            if (renderObjects.get(i).adView != null) return i;
        }
        return 0;
    }

    /**
     * Spacing of the format that loadNextAd will request next, read before loadNextAd advances
     * adCycle. adCycle only grows from 0, so one of the three branches always matches.
     */
    private int currentAdTimes() {
        if (adCycle % 3 == 0) {
            return bigImgAdTimes;
        } else if (adCycle % 3 == 1) {
            return rightImgAdTimes;
        } else if (adCycle % 3 == 2) {
            return threeImgAdTimes;
        }
        return bigImgAdTimes;
    }

    /**
     * Ads that have arrived but have no place yet. The list is also the lock that serialises
     * placement between the ad callbacks and renderFeedPage.
     */
    final List<BookStoreRenderObject> pendingAds = new ArrayList<>();

    // 在上一个广告之后每隔 adTimes 个内容插入待展示的广告，间隔够了再预加载下一个广告
    private void insertPendingAds() {
        synchronized (pendingAds) {
            // Each queued ad is placed after the adTimes-th counted row following the newest ad.
            // Titles, footers, spacers and other ads are not counted. lastIndex is recomputed for
            // each ad, so several ads queued at once are spaced from one another. An ad without
            // enough rows after the last one stays queued for the next page.
            for (int i = 0; i < pendingAds.size(); i++) {
                int lastIndex = findLastAdIndex();
                BookStoreRenderObject o = pendingAds.get(i);
                int n = 0;
                for (int j = lastIndex; j < renderObjects.size(); j++) {
                    BookStoreRenderObject row = renderObjects.get(j);
                    if (row.type != 22 && row.type != 100 && row.type != 101 && row.type != 25 && row.type != 26) {
                        if (row.adView == null) {
                            n++;
                            // Example: the newest ad is at index 10 and adTimes is 3. Content rows
                            // 11, 12 and 13 bring n to 3, so the ad is inserted at 14.
                            if (n == o.adTimes) {
                                renderObjects.add(j + 1, o);
                                break;
                            }
                        }
                    }
                }
            }
            // Queued ads that the loop above placed are removed here; the rest wait for more rows.
            Iterator<BookStoreRenderObject> adIterator = pendingAds.iterator();
            while (adIterator.hasNext()) {
                if (renderObjects.contains(adIterator.next())) adIterator.remove();
            }

            // Preload step. If enough content rows already follow the newest ad to reach the
            // spacing of the type the rotation will request next, that ad is requested now so it
            // is ready when more rows arrive. As in the placement loop above, fill rows 25 and 26
            // are not counted.
            int lastIndex = findLastAdIndex();
            int currentTimes = currentAdTimes();
            int n = 0;
            for (int j = lastIndex; j < renderObjects.size(); j++) {
                BookStoreRenderObject row = renderObjects.get(j);
                if (row.type != 22 && row.type != 100 && row.type != 101 && row.type != 25 && row.type != 26 && row.adView == null) {
                    n++;
                    // Example: the next format's spacing is 4. If four counted rows already follow
                    // the newest ad, loadNextAd requests that format now and the counter moves on.
                    // Fewer rows leave the request for the next page.
                    if (n == currentTimes) {
                        loadNextAd();
                        break;
                    }
                }
            }

            if (getActivity() == null) return;
            // The list may have changed on an ad callback's thread, so the adapter is told on the
            // UI thread.
            getActivity().runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }

    /**
     * Runs after every feed render. Queued ads are placed first; only when none are queued is the
     * next format in the rotation requested.
     */
    private void showPendingAds() {
        if (pendingAds.size() > 0) {
            insertPendingAds();
        } else {
            loadNextAd();
        }
    }

    /**
     * Feed cursor. getChannelInfo resets it, and the server's page and id replace it after every
     * successful feed response.
     */
    private int feedPage = 1;
    private int feedId = 0;

    /**
     * Turns one feed page into a title row (type 22, when the module has a display name) and one
     * row per item. When isAppend is false a top spacer is added and the old rows are cleared;
     * when true the rows are appended. A page with no list ends the feed with a type-100 footer
     * and turns load-more off, provided rows already exist. The list swap, the empty-view check
     * and ad placement run together on the UI thread.
     */
    private void renderFeedPage(BookStoreFeedBean bookStoreFeedBean, boolean isAppend) {
        List<BookStoreRenderObject> newRenderObjects = new ArrayList<>();
        try {
            String sectionTrace = BiLogManager.getInstance().buildTrace("", "33-2-1", "" + bookStoreFeedBean.getId());
            String recommendAlg = BiLogManager.getInstance().typeParam(bookStoreFeedBean.getType());
            // Only a fresh first page gets the top spacer, so appended pages do not add spacers in
            // the middle of the list.
            if (!isAppend) addTopFill(newRenderObjects);
            if (bookStoreFeedBean.getList() != null) {
                String dataTitleName = bookStoreFeedBean.getDisplayName();
                if (!dataTitleName.equals("")) {
                    BookStoreHeaderOnlyText headerOnlyText = new BookStoreHeaderOnlyText();
                    headerOnlyText.setId(bookStoreFeedBean.getId());
                    headerOnlyText.setDisplayName(bookStoreFeedBean.getDisplayName());
                    headerOnlyText.setSubTitle("");
                    headerOnlyText.setIsMore(0);
                    headerOnlyText.setHdMoreId(bookStoreFeedBean.getId());
                    BookStoreRenderObject renderObject = new BookStoreRenderObject();
                    renderObject.type = 22;
                    renderObject.id = bookStoreFeedBean.getId();
                    renderObject.mapKey = bookStoreFeedBean.getId();
                    renderObject.mRankId = bookStoreFeedBean.getId();
                    renderObject.addBlockTrace(bookStoreFeedBean.getId(), "");
                    renderObject.addSectionTrace(bookStoreFeedBean.getId(), sectionTrace);
                    renderObject.addRealRank(bookStoreFeedBean.getId(), false);
                    renderObject.addBlockAttr(bookStoreFeedBean.getId(), recommendAlg);
                    renderObject.map.put(bookStoreFeedBean.getId(), Collections.singletonList(headerOnlyText));
                    newRenderObjects.add(renderObject);
                }

                for (BookStoreFeedBean.ListBean dataBean : bookStoreFeedBean.getList()) {
                    BookStoreRenderObject renderObject = new BookStoreRenderObject();
                    int style = dataBean.getStyle();
                    if (style == 1) {
                        renderObject.type = 18;
                    } else if (style == 2) {
                        renderObject.type = 20;
                    }
                    // Feed-mode rows carry block id 0, while feed rows built from channel blocks
                    // carry their block id.
                    renderObject.feedBlockId = 0;
                    renderObject.feedModuleId = bookStoreFeedBean.getId();
                    renderObject.id = bookStoreFeedBean.getId();
                    renderObject.mapKey = dataBean.getId();
                    renderObject.mRankId = dataBean.getId();
                    renderObject.addBlockTrace(dataBean.getId(), "");
                    renderObject.addSectionTrace(dataBean.getId(), sectionTrace);
                    renderObject.addBookTrace(dataBean.getId(), BiLogManager.getInstance().buildTrace(sectionTrace, "33-9-1", "" + bookStoreFeedBean.getId()));
                    renderObject.addRealRank(dataBean.getId(), false);
                    renderObject.addBlockAttr(dataBean.getId(), recommendAlg);
                    renderObject.map.put(dataBean.getId(), Collections.singletonList(dataBean));
                    newRenderObjects.add(renderObject);
                }
            } else if (renderObjects.size() > 0) {
                BookStoreRenderObject footerObject = new BookStoreRenderObject();
                footerObject.type = 100;
                footerObject.mapKey = 0;
                footerObject.map.put(0, new ArrayList<>());
                newRenderObjects.add(footerObject);
                refreshLayout.setEnableLoadMore(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            if (!isAppend) clearRenderObjects();
            renderObjects.addAll(newRenderObjects);
            adapter.notifyDataSetChanged();

            if (renderObjects.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }

            // Placing ads after the new rows are in lets queued ads use the new rows for spacing.
            showPendingAds();
        });
    }

    /**
     * Maps a rank type to the view type of its book rows; types 5 and 7 share view 8 (three per
     * row) and 6 and 8 share view 9 (four per row). Example: 2 gives 7 (two per row), 1 gives 12
     * and 4 gives 11 (one per row), and anything else gives 2.
     */
    private int mapRankViewType(int type) {
        if (type == 2) return 7;
        if (type == 1) return 12;
        if (type == 4) return 11;
        if (type == 5) return 8;
        if (type == 6) return 9;
        if (type == 7) return 8;
        if (type == 8) return 9;
        return 2;
    }

    /**
     * Maps a special type to its row view type: 2 and 3 give the two-picture layout (14), and 1 or
     * any other type gives the single-picture layout (13).
     */
    private int mapSpecialViewType(int type) {
        if (type == 1) return 13;
        if (type == 2) return 14;
        if (type == 3) return 14;
        return 13;
    }


    public void onPageChanged(int position) {

    }

    /**
     * View types are the row type numbers set by the render methods. Each case inflates its own
     * layout and passes the activity to the holder. A type with no case leaves the holder null.
     */
    public class BookStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FragmentActivity activity = getActivity();
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case 0: { // 轮播
                    viewHolder = new BannerViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_type_banner, parent, false), activity);
                    ((BannerViewHolder) viewHolder).setFragmentStateListener(() -> !isHidden() && adController != null && adController.isShow());
                    break;
                }
                case 1: { // 1~4 个 menu
                    viewHolder = new MenuViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_type_menu, parent, false), activity);
                    break;
                }
                case 24: { // 5 个及以上 menu
                    viewHolder = new MenuViewHolder2(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_type_menu_0, parent, false), activity);
                    break;
                }
                case 2: {
                    viewHolder = new HeaderWithSubTitleViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_type_header_0, parent, false), activity);
                    break;
                }
                case 3: {
                    viewHolder = new HeaderOnlyTitleViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_type_header_1, parent, false), activity);
                    break;
                }
                case 23: {
                    viewHolder = new HeaderSubTitleViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_type_header_5, parent, false), activity);
                    break;
                }
                case 6: {
                    viewHolder = new HeaderTwoCategoryViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_type_header_2, parent, false), activity);
                    break;
                }
                case 5: {
                    viewHolder = new HeaderThreeCategoryViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_type_header_3, parent, false), activity);
                    break;
                }
                case 4: {
                    viewHolder = new HeaderFourCategoryViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_type_header_4, parent, false), activity);
                    break;
                }
                case 7: {
                    viewHolder = new RankLineTwoViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_type_rank_two, parent, false), activity);
                    break;
                }
                case 8: {
                    viewHolder = new RankLineThreeViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_type_rank_three, parent, false), activity);
                    break;
                }
                case 9: {
                    viewHolder = new RankLineFourViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_type_rank_four, parent, false), activity);
                    break;
                }
                case 10: {
                    viewHolder = new RankSingleLineSmallNoColorViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_type_rank_single_0, parent, false), activity);
                    break;
                }
                case 11: {
                    viewHolder = new RankSingleLineBigHaveColorViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_type_rank_single_1, parent, false), activity);
                    break;
                }
                case 12: {
                    viewHolder = new RankSingleLineBigNoColorViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_type_rank_single_2, parent, false), activity);
                    break;
                }
                case 13: {
                    viewHolder = new SpecialSinglePicViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_type_special_single, parent, false), activity);
                    break;
                }
                case 14: {
                    viewHolder = new SpecialTwoPicViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_type_special_two, parent, false), activity);
                    break;
                }
                case 15: {
                    viewHolder = new SpecialLiteralViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_type_special_literal, parent, false), activity);
                    break;
                }
                case 16: { // 单背景图榜单
                    viewHolder = new RankWithBackgroundViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_type_rank_with_background, parent, false), activity);
                    break;
                }
                case 17: { // 排行底部
                    viewHolder = new RankingBottomViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_rank_bottom, parent, false), activity);
                    break;
                }
                case 18: {
                    viewHolder = new FeedBigImgViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_feed_big_img, parent, false), activity);
                    break;
                }
                case 20: {
                    viewHolder = new FeedSmallImgViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_feed_small_img, parent, false), activity);
                    break;
                }
                case 19: {
                    viewHolder = new FeedBigBannerViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_feed_big_banner, parent, false), activity);
                    break;
                }
                case 21: {
                    viewHolder = new FeedSmallBannerViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_feed_small_banner, parent, false), activity);
                    break;
                }
                case 22: { // feed title
                    viewHolder = new BookStoreFeedTitle(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_type_feed_title, parent, false), activity);
                    break;
                }
                case 100: {
                    viewHolder = new BottomImgTipViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_img_tips, parent, false), activity);
                    break;
                }
                case 101: {
                    viewHolder = new LoadErrorViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_load_error, parent, false), activity);
                    break;
                }

                // ads
                case 60: {
                    viewHolder = new FeedAdBigImgViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_feed_ad_big_img, parent, false), activity);
                    break;
                }
                case 61: {
                    viewHolder = new FeedAdThreeImgViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_feed_ad_three_img, parent, false), activity);
                    break;
                }
                case 62: {
                    viewHolder = new FeedAdRightImgViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_feed_ad_right_img, parent, false), activity);
                    break;
                }

                case 25: {
                    viewHolder = new TopFillViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_type_top_fill, parent, false), activity);
                    break;
                }
                case 26: {
                    viewHolder = new BlockFillViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.fragment_book_store_item_type_block_fill, parent, false), activity);
                    break;
                }
            }
            return viewHolder;
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            ((BaseViewHolder) holder).viewRecycled();
        }

        /**
         * The listener captures the position from bind time, and the lint check about that is
         * suppressed. Click handlers therefore index renderObjects with that captured position.
         */
        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            ((BaseViewHolder) holder).renderView(renderObjects.get(position), new BaseViewHolder.BookStoreViewHolderListener() {
                @Override
                public void onClickListener(Object object, String trace, Object... objects) {
                    FragmentActivity activity = getActivity();
                    if (activity == null) return;
                    // The holder passes only its own trace part, so the page trace is put in front
                    // of it before logging or navigating.
                    trace = BookStoreItemFragment.this.trace + trace;
                    BookStoreRenderObject renderObject = (BookStoreRenderObject) ((BaseViewHolder) holder).viewRenderObject;
                    if (holder instanceof HeaderFourCategoryViewHolder
                            || holder instanceof HeaderThreeCategoryViewHolder
                            || holder instanceof HeaderTwoCategoryViewHolder) {
                        // 切换分类，更新其下各行所属的榜单
                        BookStoreHeaderSmallRank headerSmallRank = (BookStoreHeaderSmallRank) object;
                        // Points the childCount rows after the tab header at the chosen tab's
                        // entries and redraws only those rows. Example: header at position 5 with
                        // childCount 4 retargets positions 6 to 9.
                        for (int i = 0; i < headerSmallRank.getChildCount(); i++) {
                            renderObjects.get(position + 1 + i).mapKey = headerSmallRank.getId();
                            renderObjects.get(position + 1 + i).mRankId = headerSmallRank.getId();
                        }
                        adapter.notifyItemRangeChanged(position + 1, headerSmallRank.getChildCount());
                        if (renderObject.realRank()) {
                            BiLogManager.getInstance().saveEvent("33-7-1", "click",
                                    BiLogManager.getInstance().generateData(renderObject.mRankId, trace, ""));
                        } else {
                            BiLogManager.getInstance().saveEvent("33-6-1", "click",
                                    BiLogManager.getInstance().generateData(renderObject.mRankId, trace, ""));
                        }
                        // Rescans exposure 160 ms later so the books of the newly selected tab are
                        // logged once the rebound rows are laid out.
                        new Handler().postDelayed(BookStoreItemFragment.this::findVisibleItem, 160);
                    } else if (holder instanceof BannerViewHolder) {
                        BookStoreBanner bookStoreBanner = (BookStoreBanner) object;
                        int id = bookStoreBanner.getId();
                        BiLogManager.getInstance().saveEvent("33-3-1", "click",
                                BiLogManager.getInstance().generateData(id, trace, ""));
                        AppHelper.handleSchemeUrl(activity, bookStoreBanner.getJumpUrl(),
                                bookStoreBanner.getDisplayName(), trace);
                    } else if (holder instanceof MenuViewHolder || holder instanceof MenuViewHolder2) {
                        BookStoreMenu bookStoreMenu = (BookStoreMenu) object;
                        int id = bookStoreMenu.getId();
                        BiLogManager.getInstance().saveEvent("33-4-1", "click",
                                BiLogManager.getInstance().generateData(id, trace, ""));
                        AppHelper.handleSchemeUrl(activity, bookStoreMenu.getJumpUrl(),
                                bookStoreMenu.getDisplayName(), trace);
                    } else if (holder instanceof HeaderOnlyTitleViewHolder ||
                            holder instanceof HeaderWithSubTitleViewHolder) {
                        BookStoreHeaderOnlyText headerOnlyText = (BookStoreHeaderOnlyText) object;
                        int id = headerOnlyText.getId();
                        // The block trace and section trace are built from the page trace and the
                        // row's parts. The block trace goes with the logged event and the section
                        // trace goes to the rank-list screen, together with subIds.
                        String fBlockTrace = BiLogManager.getInstance().buildTrace(BookStoreItemFragment.this.trace + renderObject.getBlockTrace(), "33-2-1", "" + renderObject.id);
                        String fSectionTrace = BiLogManager.getInstance().buildTrace(BookStoreItemFragment.this.trace + renderObject.getSectionTrace(), "33-6-2", "" + id);
                        BiLogManager.getInstance().saveEvent("33-6-2", "click",
                                BiLogManager.getInstance().generateData(id, fBlockTrace, ""));
                        RankListActivity.startRankListActivity(activity, headerOnlyText.getHdMoreId(),
                                headerOnlyText.getDisplayName(), fSectionTrace, renderObject.subIds);
                    } else if (holder instanceof RankSingleLineSmallNoColorViewHolder ||
                            holder instanceof RankSingleLineBigHaveColorViewHolder ||
                            holder instanceof RankSingleLineBigNoColorViewHolder ||
                            holder instanceof RankLineThreeViewHolder ||
                            holder instanceof RankLineFourViewHolder||
                            holder instanceof RankLineTwoViewHolder) {
                        BookStoreRankListBean bookStoreRankListBean = (BookStoreRankListBean) object;
                        String algJson = "";
                        // The holder may pass an algorithm string as its first extra. It is logged
                        // and appended to the trace of the screen being opened.
                        if (objects.length > 0) {
                            algJson = (String) objects[0];
                        }
                        int id = bookStoreRankListBean.getId();
                        BiLogManager.getInstance().saveEvent("33-8-1", "click",
                                BiLogManager.getInstance().generateData(id, BookStoreItemFragment.this.trace + renderObject.getBookTrace(), algJson));
                        // isGoRead 2 opens the book detail page, with taps inside 360 ms of the
                        // last open ignored. Other values open the reader directly, without
                        // debouncing.
                        if (bookStoreRankListBean.getIsGoRead() == 2) {
                            if (System.currentTimeMillis() > lastClickTime) {
                                BookDetailActivity.startBookDetail(activity, bookStoreRankListBean.getId(),
                                        BiLogManager.getInstance().appendQuery(trace, algJson));
                                lastClickTime = System.currentTimeMillis() + 360;
                            }
                        } else {
                            AppHelper.openBookRead(activity, bookStoreRankListBean.getId(), 0,
                                    BiLogManager.getInstance().appendQuery(trace, algJson));
                        }
                    } else if (holder instanceof SpecialTwoPicViewHolder ||
                            holder instanceof SpecialSinglePicViewHolder ||
                            holder instanceof SpecialLiteralViewHolder) {
                        BookStoreSpecial.ListBean bookStoreSpecialListBean = (BookStoreSpecial.ListBean) object;
                        int id = bookStoreSpecialListBean.getId();
                        String fBlockTrace = BiLogManager.getInstance().buildTrace(BookStoreItemFragment.this.trace + renderObject.getBlockTrace(), "33-2-1", "" + renderObject.id);
                        String fSectionTrace = BiLogManager.getInstance().buildTrace(BookStoreItemFragment.this.trace + renderObject.getSectionTrace(), "33-6-2", "" + id);
                        BiLogManager.getInstance().saveEvent("33-5-2", "click",
                                BiLogManager.getInstance().generateData(id, fBlockTrace, ""));
                        AppHelper.handleSchemeUrl(activity, bookStoreSpecialListBean.getJumpUrl(),
                                bookStoreSpecialListBean.getDisplayName(), fSectionTrace);
                    } else if (holder instanceof RankWithBackgroundViewHolder) {
                        // The background row reports either the rank itself, which opens its rank
                        // list, or one of its books. The book branch uses a 200 ms debounce.
                        if (object instanceof BookStoreRank) {
                            BookStoreRank bookStoreRank = (BookStoreRank) object;
                            int id = bookStoreRank.getId();
                            String fBlockTrace = BiLogManager.getInstance().buildTrace(BookStoreItemFragment.this.trace + renderObject.getBlockTrace(), "33-2-1", "" + renderObject.id);
                            String fSectionTrace = BiLogManager.getInstance().buildTrace(BookStoreItemFragment.this.trace + renderObject.getSectionTrace(), "33-6-2", "" + id);
                            BiLogManager.getInstance().saveEvent("33-6-2", "click",
                                    BiLogManager.getInstance().generateData(id, fBlockTrace, ""));
                            RankListActivity.startRankListActivity(activity, bookStoreRank.getId(),
                                    bookStoreRank.getDisplayName(), fSectionTrace, renderObject.subIds);
                        } else {
                            BookStoreRankListBean bookStoreRankListBean = (BookStoreRankListBean) object;
                            int id = bookStoreRankListBean.getId();
                            BiLogManager.getInstance().saveEvent("33-8-1", "click",
                                    BiLogManager.getInstance().generateData(id, BookStoreItemFragment.this.trace + renderObject.getBookTrace(), ""));
                            if (bookStoreRankListBean.getIsGoRead() == 2) {
                                if (System.currentTimeMillis() > lastClickTime) {
                                    BookDetailActivity.startBookDetail(activity, bookStoreRankListBean.getId(), trace);
                                    lastClickTime = System.currentTimeMillis() + 200;
                                }
                            } else {
                                AppHelper.openBookRead(activity, bookStoreRankListBean.getId(), 0, trace);
                            }
                        }
                    } else if (holder instanceof LoadErrorViewHolder) {
                        // The error footer retries by triggering load-more, which goes through
                        // onLoadMore and the page-type dispatch.
                        refreshLayout.autoLoadMore();
                    } else if (holder instanceof RankingBottomViewHolder) {
                        BookStoreRankBottom bookStoreRankBottom = (BookStoreRankBottom) object;
                        BiLogManager.getInstance().saveEvent("33-13-1", "click",
                                BiLogManager.getInstance().generateData(renderObject.mRankId, trace, ""));
                        // Builds an in-app scheme link from the ranking's classify id and rank id,
                        // using the entry stored under the row's current mapKey.
                        AppHelper.handleSchemeUrl(activity, "evveza://tab/classify/" +
                                bookStoreRankBottom.getClassifyId() + "/" + bookStoreRankBottom.getRankId(), "", trace);
                    } else if (holder instanceof FeedBigImgViewHolder ||
                            holder instanceof FeedBigBannerViewHolder ||
                            holder instanceof FeedSmallImgViewHolder ||
                            holder instanceof FeedSmallBannerViewHolder) {
                        BookStoreFeedBean.ListBean bookStoreFeedBean = (BookStoreFeedBean.ListBean) object;
                        // Feed holders must pass two extras: a JSON trace first and a function
                        // name second. Both go to onFeedViewClick before the event is logged and
                        // the link opened.
                        String jsonTrace = (String) objects[0];
                        String func = (String) objects[1];
                        BookStoreApi.instance().onFeedViewClick(activity, "" + bookStoreFeedBean.getId(),
                                func, "" + getChannelId(), jsonTrace, null, null);
                        BiLogManager.getInstance().saveEvent("33-9-2", "click",
                                BiLogManager.getInstance().generateData(bookStoreFeedBean.getId(),
                                        BookStoreItemFragment.this.trace + renderObject.getBookTrace(), ""));
                        AppHelper.handleSchemeUrl(activity, bookStoreFeedBean.getJumpUrl(),
                                bookStoreFeedBean.getBookName(), trace, bookStoreFeedBean.getImageUrl());
                    } else if (holder instanceof FeedAdBigImgViewHolder) {
                        // Closing an ad removes its row and tells the controller, so that format's
                        // ad can be managed again.
                        removeItemAt(position);
                        if (adController != null) adController.closeBigImg();
                    } else if (holder instanceof FeedAdRightImgViewHolder) {
                        removeItemAt(position);
                        if (adController != null) adController.closeRightImg();
                    } else if (holder instanceof FeedAdThreeImgViewHolder) {
                        removeItemAt(position);
                        if (adController != null) adController.closeThreeImg();
                    }
                }

                @Override
                public void onReadBtnClickListener(Object object, String trace, Object... objects) {
                    // Only the large colored single-book row has a separate read button, and it
                    // always opens the reader.
                    if (holder instanceof RankSingleLineBigHaveColorViewHolder) {
                        FragmentActivity activity = getActivity();
                        if (activity == null) return;
                        BookStoreRankListBean bookStoreRankListBean = (BookStoreRankListBean) object;
                        AppHelper.openBookRead(activity, bookStoreRankListBean.getId(), 0, trace);
                    }
                }

                @Override
                public void onLongClick(Object object, String trace, Object... objects) {
                }

                @Override
                public void renderBannerCallback(String from) {
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Positions past the end report -1, which no case in onCreateViewHolder handles.
            return position < renderObjects.size() ? renderObjects.get(position).type : -1;
        }

        @Override
        public int getItemCount() {
            return renderObjects.size();
        }
    }
}
