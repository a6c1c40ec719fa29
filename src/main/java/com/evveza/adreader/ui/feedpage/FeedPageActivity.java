/*
 * Shows a paged list of book entries for one channel and mixes image ads from three loaders into
 * it at intervals that each ad's content supplies. The presenter answers through showFeed or
 * showError, and bindFeedBean turns each response into render objects that replace or extend the
 * shared renderObjects list. FeedAdapter reads both its count and its view types from that list.
 * After each list update, onFeedItemsUpdated either places ads queued in pendingAdObjects or asks
 * rotateAdSlot to load the next ad kind, in the order big image, right image, three image. Scroll
 * callbacks send exposure events for newly visible rows, and a message handler counts closeTime
 * down in seconds and then hides the top group.
 */
package com.evveza.adreader.ui.feedpage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.evveza.adreader.R;
import com.evveza.adreader.ad.chapter.BookStoreBigImgAd;
import com.evveza.adreader.ad.chapter.RightImgAdTemplate;
import com.evveza.adreader.ad.chapter.ThreeImgAdTemplate;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.BiInfo;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.bookstore.BookStoreFeedBean;
import com.evveza.adreader.bean.bookstore.BookStoreHeaderOnlyText;
import com.evveza.adreader.bean.bookstore.BookStoreRankListBean;
import com.evveza.adreader.service.api.BookStoreApi;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.view.AppRefreshHeaderView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;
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
import com.evveza.adreader.viewHolder.bookStore.RankSingleLineBigHaveColorViewHolder;
import com.evveza.adreader.viewHolder.bookStore.TopFillViewHolder;
import com.evveza.adreader.viewHolder.bookVault.LoadErrorViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements FeedView so the presenter can push results back through showFeed and showError. The
 * presenter reference is kept only through setPresenter, so refreshFeed at the end of onCreate
 * depends on that setter having run first.
 */
public class FeedPageActivity extends BaseActivity implements FeedView {

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RelativeLayout noContentLayout;
    private TextView noContentErrorView;
    private ViewGroup topGroup;

    /**
     * Single backing list for FeedAdapter, so an index here is an adapter position. It is cleared
     * on refresh, appended to by bindFeedBean and changed in place by ad insertion, error rows and
     * removeItemAt, each followed by some adapter notification.
     */
    private final List<BookStoreRenderObject> renderObjects = new ArrayList<>();

    // 广告加载器
    private BookStoreBigImgAd bigImgAdLoader;
    private ThreeImgAdTemplate threeImgAdLoader;
    private RightImgAdTemplate rightImgAdLoader;

    // 待插入的广告对象
    final List<BookStoreRenderObject> pendingAdObjects = new ArrayList<>();

    // 广告轮换计数器 (0=大图, 1=右图, 2=三图)
    private int adSlotCounter = 0;

    // 广告展示间隔 (广告加载成功后记录)
    private int bigImgAdInterval = 0;
    private int rightImgAdInterval = 0;
    private int threeImgAdInterval = 0;

    // 广告加载状态
    private boolean bigImgAdLoading = false;
    private boolean threeImgAdLoading = false;
    private boolean rightImgAdLoading = false;

    private FeedAdapter adapter = null;
    /**
     * loadingMore and refreshing prevent overlapping presenter requests. showFeed and showError
     * reset the matching flag according to their isMore argument.
     */
    private boolean loadingMore = false;
    private boolean refreshing = false;
    private SmartRefreshLayout refreshLayout = null;
    private FeedPresenter presenter;
    /**
     * Replaced in onCreate by the intent extra when extras exist, in which case a missing key
     * gives an empty id.
     */
    private String channelId = "23";
    /**
     * Seconds left before topGroup is hidden. The countdown handler lowers it by one per tick, and
     * values of zero or less hide the group at once in onCreate.
     */
    private int closeTime = 0;
    /**
     * Prefix joined in front of every item trace sent with exposure and click events.
     */
    private String trace;
    /**
     * While true, countdown ticks are used up without scheduling the next one, which stops the
     * chain until onResume starts a new one.
     */
    private boolean paused = false;
    /**
     * Makes onScrolled send one exposure report on the first scroll, in addition to the reports
     * sent whenever scrolling stops.
     */
    private boolean hasScrolled = false;

    /**
     * page and nextId form the request cursor. showFeed copies both from each response, and
     * refreshFeed resets them to 1 and 0.
     */
    private int page = 1;
    private int nextId = 0;

    /**
     * Message 0 is a one-second tick. Example: closeTime 3 gives ticks at 1 s, 2 s and 3 s. The
     * third brings it to 0 and hides topGroup. A tick that arrives while paused does not
     * reschedule, so onResume restarts the chain.
     */
    @SuppressLint("HandlerLeak")
    private final Handler closeCountdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (!paused) {
                    closeTime--;
                    if (closeTime <= 0) {
                        // Drops any further queued ticks, including one onResume may have queued,
                        // before the group is hidden.
                        closeCountdownHandler.removeCallbacksAndMessages(null);
                        topGroup.setVisibility(View.GONE);
                    } else {
                        closeCountdownHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }
        }
    };

    /**
     * Type 4 is built by FeedAdapter as a TopFillViewHolder. An empty list is stored under key 0
     * so a lookup of the row's mapKey still finds an entry.
     */
    private void addTopFillItem(List<BookStoreRenderObject> renderObjects) {
        BookStoreRenderObject topFill = new BookStoreRenderObject();
        topFill.type = 4;
        topFill.mapKey = 0;
        topFill.map.put(topFill.mapKey, new ArrayList<>());
        renderObjects.add(topFill);
    }

    /**
     * Builds the new rows in a local list and applies them in one UI-thread step. A refresh
     * (isMore false) starts with a top fill row, then a title row of type 3 when the display name
     * is non-empty, then one row per book: style 1 becomes type 1 and style 2 becomes type 2. A
     * null book list means no more data. If any exception is thrown, it is printed and the rows
     * built before it are still applied.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void bindFeedBean(BookStoreFeedBean feedBean, boolean isMore) {
        List<BookStoreRenderObject> objects = new ArrayList<>();
        try {
            // Computed once per response. It is stored as the section trace of every row and used
            // as the parent when each book trace is built.
            String bookStoreTrace = BiLogManager.getInstance().buildTrace("", "48-1-1", feedBean.getId() + "");
            String sectionAttr = BiLogManager.getInstance().typeParam(feedBean.getType());
            if (!isMore) {
                addTopFillItem(objects);
            }
            if (feedBean.getList() != null) {
                if (!feedBean.getDisplayName().equals("")) {
                    BookStoreHeaderOnlyText feed = new BookStoreHeaderOnlyText();
                    feed.setId(feedBean.getId());
                    feed.setDisplayName(feedBean.getDisplayName());
                    feed.setSubTitle("");
                    feed.setIsMore(0);
                    feed.setHdMoreId(feedBean.getId());
                    BookStoreRenderObject renderObject = new BookStoreRenderObject();
                    renderObject.type = 3;
                    renderObject.id = feedBean.getId();
                    // The title row keys its id, mapKey, rank id, traces and attribute all by the
                    // response id, so reportVisibleExposure reports it under that id.
                    renderObject.mapKey = feedBean.getId();
                    renderObject.mRankId = feedBean.getId();
                    renderObject.addBlockTrace(feedBean.getId(), "");
                    renderObject.addSectionTrace(feedBean.getId(), bookStoreTrace);
                    renderObject.addRealRank(feedBean.getId(), false);
                    renderObject.addBlockAttr(feedBean.getId(), sectionAttr);
                    renderObject.map.put(renderObject.mapKey, Collections.singletonList(feed));
                    objects.add(renderObject);
                }

                for (BookStoreFeedBean.ListBean bookListBean : feedBean.getList()) {
                    BookStoreRenderObject renderObject = new BookStoreRenderObject();
                    // Any other style leaves the row's type at whatever BookStoreRenderObject
                    // starts with.
                    int style = bookListBean.getStyle();
                    if (style == 1) {
                        renderObject.type = 1;
                    } else if (style == 2) {
                        renderObject.type = 2;
                    }
                    // id holds the response id and mapKey holds the book's own id.
                    // reportVisibleExposure uses the first for block events and the second for
                    // book events.
                    renderObject.feedBlockId = 0;
                    renderObject.feedModuleId = feedBean.getId();
                    renderObject.id = feedBean.getId();
                    renderObject.mapKey = bookListBean.getId();
                    renderObject.mRankId = bookListBean.getId();
                    renderObject.addBlockTrace(bookListBean.getId(), "");
                    renderObject.addSectionTrace(bookListBean.getId(), bookStoreTrace);
                    // Each book trace is derived from the shared section trace, so all books from
                    // one response share that parent trace.
                    renderObject.addBookTrace(bookListBean.getId(), BiLogManager.getInstance().buildTrace(bookStoreTrace, "33-1-3", feedBean.getId() + ""));
                    renderObject.addRealRank(bookListBean.getId(), false);
                    renderObject.addBlockAttr(bookListBean.getId(), sectionAttr);
                    renderObject.map.put(renderObject.mapKey, Collections.singletonList(bookListBean));
                    objects.add(renderObject);
                }
            } else if (renderObjects.size() > 0) {
                // 没有更多数据：底部提示
                BookStoreRenderObject end = new BookStoreRenderObject();
                end.type = 100;
                end.mapKey = 0;
                end.map.put(end.mapKey, new ArrayList<>());
                objects.add(end);
                // Stops the refresh layout from asking for more pages. refreshFeed enables it
                // again.
                refreshLayout.setEnableLoadMore(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Mutation and notification happen together on the UI thread because the adapter reads
        // renderObjects directly during layout.
        runOnUiThread(() -> {
            if (!isMore) {
                // A refresh replaces the whole list, including any ad rows and error rows that
                // were in it.
                clearFeedItems();
            }
            renderObjects.addAll(objects);
            adapter.notifyDataSetChanged();
            if (renderObjects.size() > 0) {
                noContentLayout.setVisibility(View.GONE);
            } else {
                noContentLayout.setVisibility(View.VISIBLE);
            }
            // Runs after every update, even an empty one, so ad placement or a new ad request
            // follows each page.
            onFeedItemsUpdated();
        });
    }

    // 上次可见item的BiInfo集合
    private final Map<String, BiInfo> shownBiInfos = new HashMap<>();

    /**
     * 上报当前可见item的埋点
     */
    private void reportVisibleExposure() {
        // Walks the visible adapter range. For each view type, only the first visible row of that
        // type records its id, and for types 3, 1 and 2 that row adds one block event and one
        // section event. Every type 1 or 2 row also adds a book event keyed by its mapKey. Two
        // visible book rows of the same type from different responses therefore give block events
        // for the first one only.
        if (layoutManager != null) {
            int begin = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();
            Map<String, BiInfo> currentBiInfos = new HashMap<>();
            Map<Integer, Integer> visibleBlockTypes = new HashMap<>();

            // 遍历当前可见的item，将待上报的埋点放入map中
            for (int i = begin; i <= end; i++) {
                // Positions not yet laid out return null and are skipped. The cast holds because
                // onCreateViewHolder builds only BaseViewHolder subclasses.
                BaseViewHolder viewHolder = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder != null) {
                    BookStoreRenderObject currentRenderObject = (BookStoreRenderObject) viewHolder.viewRenderObject;
                    int blockId = currentRenderObject.id;
                    int type = viewHolder.getItemViewType();
                    // 区块信息
                    if (!visibleBlockTypes.containsKey(type)) {
                        visibleBlockTypes.put(type, blockId);
                        if (type == 3 || type == 1 || type == 2) {
                            BiInfo biInfo = new BiInfo(blockId, currentRenderObject.getBlockTrace(), "48-1-1", "show", currentRenderObject.getBlockAttr());
                            currentBiInfos.put(biInfo.key, biInfo);
                            BiInfo sectionInfo = new BiInfo(blockId, currentRenderObject.getSectionTrace(), "33-1-2", "show", currentRenderObject.getSectionAttr());
                            currentBiInfos.put(sectionInfo.key, sectionInfo);
                        }
                    }
                    // 书籍信息
                    if (type == 1 || type == 2) {
                        BiInfo biInfo = new BiInfo(currentRenderObject.mapKey, currentRenderObject.getBookTrace(), "33-1-4", "show", currentRenderObject.getBookAttr());
                        currentBiInfos.put(biInfo.key, biInfo);
                    }
                }
            }
            // 上报本次新加入的埋点
            for (Map.Entry<String, BiInfo> entry : currentBiInfos.entrySet()) {
                // Only keys new since the last report are sent. The data combines the activity
                // trace prefix with the row's own trace.
                if (!shownBiInfos.containsKey(entry.getKey())) {
                    BiInfo biInfo = entry.getValue();
                    BiLogManager.getInstance().saveEvent(biInfo.eventId, biInfo.action,
                            BiLogManager.getInstance().generateData(biInfo.sid, trace + biInfo.trace, biInfo.alg));
                }
            }

            // 记录本次可见的埋点
            shownBiInfos.clear();
            shownBiInfos.putAll(currentBiInfos);
        }
    }

    /**
     * Adds a single type 101 row at the end, and only to a non-empty list. Checking the last row
     * stops repeated failures from stacking error rows. An empty list is handled by showError
     * through noContentLayout instead.
     */
    private void appendLoadErrorItem() {
        if (renderObjects.size() > 0) {
            BookStoreRenderObject lastObj = renderObjects.get(renderObjects.size() - 1);
            if (lastObj.type != 101) {
                BookStoreRenderObject err = new BookStoreRenderObject();
                err.type = 101;
                renderObjects.add(err);
                adapter.notifyItemInserted(renderObjects.size() - 1);
            }
        }
    }

    /**
     * 获取当前广告轮换对应的广告间隔
     */
    private int currentAdInterval() {
        // Returns the interval of the ad kind that rotateAdSlot would load next. Example: a
        // counter of 4 gives slot 1 and therefore rightImgAdInterval.
        int slot = adSlotCounter % 3;
        if (slot == 0) return bigImgAdInterval;
        if (slot == 1) return rightImgAdInterval;
        if (slot == 2) return threeImgAdInterval;
        return bigImgAdInterval;
    }

    /**
     * 刷新书籍（从第1页开始加载）
     */
    private void refreshFeed() {
        // Ignored while a refresh is in flight. Otherwise it resets the cursor, restores the
        // empty-view text and load-more, requests all three ad kinds, and asks for 20 items
        // starting from page 1.
        if (refreshing) {
            return;
        }
        noContentLayout.setVisibility(View.GONE);
        noContentErrorView.setText(R.string.error_no_content);
        refreshLayout.setEnableLoadMore(true);
        refreshing = true;
        page = 1;
        nextId = 0;
        // Ads are requested alongside the data. One that arrives before enough rows exist is
        // dropped by insertPendingAds.
        loadAllAds();
        presenter.loadFeed(channelId, page + "", "20", nextId + "", false);
    }

    /**
     * 查找最后一个广告item的位置
     *
     * @return 广告位置，无广告返回0
     */
    private int findLastAdPosition() {
        // Scans from the end. It returns 0 when there is no ad, so counting then starts at the top
        // of the list. Example: ads at 5 and 12 give 12.
        for (int i = renderObjects.size() - 1; i >= 0; i--) {
            if (renderObjects.get(i).adView != null) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 加载更多书籍（下一页）
     */
    private void loadMoreFeed() {
        // Requests the next 20 items using the cursor that showFeed stored from the last response.
        // The flag is cleared by showFeed or showError.
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        presenter.loadFeed(channelId, page + "", "20", nextId + "", true);
    }

    /**
     * 初始化广告加载器
     */
    private void initAdLoaders() {
        // Runs in onCreate before refreshFeed, because each load method returns early while its
        // loader is null.
        bigImgAdLoader = new BookStoreBigImgAd();
        threeImgAdLoader = new ThreeImgAdTemplate();
        rightImgAdLoader = new RightImgAdTemplate();
    }

    /**
     * 将已加载的广告插入到列表中
     */
    @SuppressLint("NotifyDataSetChanged")
    private void insertPendingAds() {
        // For each queued ad, it counts book rows after the last ad, skipping types 3, 100, 101,
        // 4, 5 and other ad rows, and inserts the ad right after the row where the count reaches
        // adTimes. Example: adTimes 3, last ad at 10, a title row at 11 and books at 12 to 14 puts
        // the ad at 15.
        synchronized (pendingAdObjects) {
            for (int i = 0; i < pendingAdObjects.size(); i++) {
                int start = findLastAdPosition();
                BookStoreRenderObject adObject = pendingAdObjects.get(i);
                int normalCount = 0;
                for (int j = start; j < renderObjects.size(); j++) {
                    BookStoreRenderObject bs = renderObjects.get(j);
                    if (bs.type != 3
                            && bs.type != 100
                            && bs.type != 101
                            && bs.type != 4
                            && bs.type != 5) {
                        if (bs.adView == null) {
                            normalCount++;
                            if (normalCount == adObject.adTimes) {
                                renderObjects.add(j + 1, adObject);
                                break;
                            }
                        }
                    }
                }
            }
            pendingAdObjects.clear();

            // Second pass: if at least one full interval of the next ad kind's rows already
            // follows the newest ad, that kind is requested now. This pass skips only types 3, 100
            // and 101. Example: interval 2 with two books after the ad calls rotateAdSlot.
            int adInsertPos = findLastAdPosition();
            int adInterval = currentAdInterval();
            int adCount = 0;
            for (int j = adInsertPos; j < renderObjects.size(); j++) {
                BookStoreRenderObject bs = renderObjects.get(j);
                if (bs.type != 3
                        && bs.type != 100
                        && bs.type != 101) {
                    if (bs.adView == null) {
                        adCount++;
                        if (adCount == adInterval) {
                            rotateAdSlot();
                            break;
                        }
                    }
                }
            }
            // Posted to the UI thread because this also runs from loader callbacks.
            runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }

    /**
     * Requests one ad of each kind. Kinds already in flight are skipped by their own loading
     * flags.
     */
    private void loadAllAds() {
        loadBigImgAd(recyclerView);
        loadRightImgAd(recyclerView);
        loadThreeImgAd(recyclerView);
    }

    /**
     * 加载大图广告
     */
    private void loadBigImgAd(ViewGroup container) {
        // Skipped while a big-image request is in flight or before initAdLoaders has run. A
        // successful bind queues a type 6 row, which FeedAdapter builds as FeedAdBigImgViewHolder.
        if (bigImgAdLoading) {
            return;
        }
        if (bigImgAdLoader == null) {
            return;
        }
        bigImgAdLoading = true;
        bigImgAdLoader.attachContainer(container, new BookStoreBigImgAd.BookStoreBigImgBinder() {
            @Override
            public void showed(AdContent content) {
            }

            @Override
            public void onLoadFail() {
                bigImgAdLoading = false;
            }

            @Override
            public void onAdBound(AdContent adContent, ViewGroup viewGroup, View contentView, AdViewHandler adViewHandler) {
                // The ad's time becomes both the stored interval and its own placement distance.
                // Example: a time of 0 gives 1, so the ad goes right after the first book row
                // following the last ad.
                bigImgAdInterval = adContent.getTime() > 0 ? adContent.getTime() : 1;
                bigImgAdLoading = false;
                // With no content view, only the interval is recorded and no row is added.
                if (contentView != null) {
                    BookStoreRenderObject adObject = new BookStoreRenderObject();
                    adObject.type = 6;
                    adObject.id = -1;
                    adObject.adTimes = bigImgAdInterval;
                    adObject.adView = contentView;
                    // Queues the ad and places it at once under the same lock. insertPendingAds
                    // takes that lock again, which Java monitors allow from the same thread.
                    synchronized (pendingAdObjects) {
                        pendingAdObjects.add(adObject);
                        insertPendingAds();
                    }
                }
            }

            @Override
            public void closed(AdContent adContent) {
            }

            @Override
            public void noADConfig() {
            }

            @Override
            public void adClick() {
            }
        });
        // 1.5秒后重置加载状态
        new Handler().postDelayed(() -> bigImgAdLoading = false, 1500);
    }

    /**
     * 加载右图广告
     */
    private void loadRightImgAd(ViewGroup container) {
        // Same flow as loadBigImgAd, but it produces type 8 rows, which FeedAdapter builds as
        // FeedAdRightImgViewHolder.
        if (rightImgAdLoading) {
            return;
        }
        if (rightImgAdLoader == null) {
            return;
        }
        rightImgAdLoading = true;
        rightImgAdLoader.load(container, new RightImgAdTemplate.RightImgLoadListener() {
            @Override
            public void showed(AdContent adContent) {
            }

            @Override
            public void onLoadFail() {
                rightImgAdLoading = false;
            }

            @Override
            public void onAdReady(AdContent adContent, ViewGroup viewGroup, View contentView, AdViewHandler adViewHandler) {
                rightImgAdInterval = adContent.getTime() > 0 ? adContent.getTime() : 1;
                rightImgAdLoading = false;
                if (contentView != null) {
                    BookStoreRenderObject adObject = new BookStoreRenderObject();
                    adObject.type = 8;
                    adObject.id = -1;
                    adObject.adTimes = rightImgAdInterval;
                    adObject.adView = contentView;
                    synchronized (pendingAdObjects) {
                        pendingAdObjects.add(adObject);
                        insertPendingAds();
                    }
                }
            }

            @Override
            public void closed(AdContent adContent) {
            }

            @Override
            public void noADConfig() {
            }

            @Override
            public void adClick() {
            }
        });
        new Handler().postDelayed(() -> rightImgAdLoading = false, 1500);
    }

    /**
     * 按轮换顺序加载一个广告（大图 → 右图 → 三图 → 大图 → ...）
     */
    private void rotateAdSlot() {
        // Picks the ad kind from the counter modulo 3 and advances the counter even when the load
        // is skipped because that kind is in flight or its loader is null. Example: counter 4
        // loads a right-image ad and becomes 5.
        int slot = adSlotCounter % 3;
        if (slot == 0) {
            loadBigImgAd(recyclerView);
        } else if (slot == 1) {
            loadRightImgAd(recyclerView);
        } else if (slot == 2) {
            loadThreeImgAd(recyclerView);
        }
        adSlotCounter++;
    }

    /**
     * 加载三图广告
     */
    private void loadThreeImgAd(ViewGroup container) {
        // Same flow as loadBigImgAd, but it produces type 7 rows, which FeedAdapter builds as
        // FeedAdThreeImgViewHolder.
        if (threeImgAdLoading) {
            return;
        }
        if (threeImgAdLoader == null) {
            return;
        }
        threeImgAdLoading = true;
        threeImgAdLoader.load(container, new ThreeImgAdTemplate.ThreeImgLoadListener() {
            @Override
            public void showed(AdContent adContent) {
            }

            @Override
            public void onLoadFail() {
                threeImgAdLoading = false;
            }

            @Override
            public void onAdReady(AdContent adContent, ViewGroup viewGroup, View contentView, AdViewHandler adViewHandler) {
                threeImgAdInterval = adContent.getTime() > 0 ? adContent.getTime() : 1;
                threeImgAdLoading = false;
                if (contentView != null) {
                    BookStoreRenderObject adObject = new BookStoreRenderObject();
                    adObject.type = 7;
                    adObject.id = -1;
                    adObject.adTimes = threeImgAdInterval;
                    adObject.adView = contentView;
                    synchronized (pendingAdObjects) {
                        pendingAdObjects.add(adObject);
                        insertPendingAds();
                    }
                }
            }

            @Override
            public void closed(AdContent adContent) {
            }

            @Override
            public void noADConfig() {
            }

            @Override
            public void adClick() {
            }
        });
        new Handler().postDelayed(() -> threeImgAdLoading = false, 1500);
    }

    /**
     * 列表数据更新后：插入待显示的广告，或按轮换加载广告
     */
    private void onFeedItemsUpdated() {
        // Queued ads are placed first. With an empty queue, the next ad kind in rotation is
        // requested, so every page update leads to either placement or a new load.
        if (pendingAdObjects.size() > 0) {
            insertPendingAds();
        } else {
            rotateAdSlot();
        }
    }

    @Override
    public void showFeed(BookStoreFeedBean bookStoreFeedBean, boolean isMore) {
        runOnUiThread(() -> {
            if (isMore) {
                refreshLayout.finishLoadMore();
                // Error rows from an earlier failed page are removed before new rows are appended,
                // so an error row does not end up above fresh items.
                removeLoadErrorItems();
                loadingMore = false;
            } else {
                refreshLayout.finishRefresh();
                noContentLayout.setVisibility(View.GONE);
                refreshLayout.finishRefresh();
                refreshing = false;
            }
            if (bookStoreFeedBean != null) {
                page = bookStoreFeedBean.getPage();
                nextId = bookStoreFeedBean.getId();
                bindFeedBean(bookStoreFeedBean, isMore);
            }
        });
    }

    private void removeLoadErrorItems() {
        // Removing through the iterator avoids the ConcurrentModificationException a for-each loop
        // would throw.
        Iterator<BookStoreRenderObject> it = renderObjects.iterator();
        while (it.hasNext()) {
            if (it.next().type == 101) {
                it.remove();
            }
        }
    }

    @Override
    public void setPresenter(FeedPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onBackPressed() {
        // 禁止返回键
    }

    public void clearFeedItems() {
        // Does not notify the adapter itself. bindFeedBean notifies right after, and in onCreate
        // the adapter is not yet attached.
        renderObjects.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_feed_page);
        // The presenter is not stored here. refreshFeed at the end of onCreate uses the field set
        // through setPresenter.
        new FeedPagePresenter(this);

        Bundle params = getIntent().getExtras();
        if (params != null) {
            // When extras exist, a missing key gives an empty channel id, a close time of 0 (the
            // top group stays hidden) and an empty trace.
            channelId = params.getString("key_channel_id", "");
            closeTime = params.getInt("key_close_time", 0);
            params.getInt("key_award_time", 0);
            trace = params.getString("key_trace", "");
        }
        // One page-level show event per creation, sent with an empty data map.
        BiLogManager.getInstance().saveEvent("48-1-5", "show", new HashMap<>());

        // 初始化广告加载器
        initAdLoaders();

        topGroup = findViewById(R.id.activity_feed_page_top_group);
        // A positive close time shows the group and schedules the first countdown tick one second
        // later.
        if (closeTime <= 0) {
            topGroup.setVisibility(View.GONE);
        } else {
            topGroup.setVisibility(View.VISIBLE);
            closeCountdownHandler.sendEmptyMessageDelayed(0, 1000);
        }
        refreshLayout = findViewById(R.id.activity_feed_page_refreshLayout);
        refreshLayout.setRefreshHeader(new AppRefreshHeaderView(this));
        // Reaching the end of the list fires onLoadMore, and the pull gesture fires onRefresh.
        // Both go through the guarded loadMoreFeed and refreshFeed.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMoreFeed();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshFeed();
            }
        });

        noContentLayout = findViewById(R.id.view_no_content_layout);
        noContentErrorView = findViewById(R.id.view_no_content_error);
        // Tapping the empty or error view starts the refresh animation, which in turn calls
        // onRefresh and refreshFeed.
        noContentLayout.setOnClickListener(v -> refreshLayout.autoRefresh());

        clearFeedItems();
        recyclerView = findViewById(R.id.activity_feed_page_item_recyclerview);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Turning off change animations stops the cross-fade that full notifyDataSetChanged
        // updates would otherwise cause on each row. The cast assumes the default animator is in
        // place.
        if (recyclerView.getItemAnimator() != null) {
            ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // 滑动停止及首次滑动时上报埋点
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 停止滑动
                    // 上报埋点
                    reportVisibleExposure();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!hasScrolled) { // 首次尝试上报埋点
                    hasScrolled = true;
                    reportVisibleExposure();
                }
            }
        });

        // The adapter is set before refreshFeed so that the notification in bindFeedBean has a
        // target.
        adapter = new FeedAdapter();
        recyclerView.setAdapter(adapter);

        refreshFeed();
    }

    @Override
    protected void onDestroy() {
        // Each existing loader is unregistered when the activity is destroyed.
        super.onDestroy();
        if (bigImgAdLoader != null) {
            bigImgAdLoader.unregister();
        }
        if (threeImgAdLoader != null) {
            threeImgAdLoader.unregister();
        }
        if (rightImgAdLoader != null) {
            rightImgAdLoader.unregister();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops countdown rescheduling and blocks all three loaders. onResume reverses
        // both.
        paused = true;
        if (bigImgAdLoader != null) {
            bigImgAdLoader.block();
        }
        if (threeImgAdLoader != null) {
            threeImgAdLoader.block();
        }
        if (rightImgAdLoader != null) {
            rightImgAdLoader.block();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    void removeItemAt(int position) {
        renderObjects.remove(position);
        adapter.notifyItemRemoved(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(boolean isMore) {
        runOnUiThread(() -> {
            if (isMore) {
                refreshLayout.finishLoadMore(false);
                appendLoadErrorItem();
                loadingMore = false;
            } else {
                refreshLayout.finishRefresh(false);
                if (renderObjects.size() <= 0) {
                    noContentLayout.setVisibility(View.VISIBLE);
                }
                refreshing = false;
            }
        });
    }

    @Override
    public void onResume() {
        // A new countdown tick is queued only if none is pending. Otherwise two chains would run
        // and lower closeTime twice per second.
        super.onResume();
        paused = false;
        if (closeTime > 0 && !closeCountdownHandler.hasMessages(0)) {
            closeCountdownHandler.sendEmptyMessageDelayed(0, 1000);
        }
        if (bigImgAdLoader != null) {
            bigImgAdLoader.register();
        }
        if (threeImgAdLoader != null) {
            threeImgAdLoader.register();
        }
        if (rightImgAdLoader != null) {
            rightImgAdLoader.register();
        }
    }

    /**
     * Reads renderObjects directly, and each row's view type is its render object's type.
     */
    public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return renderObjects.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Positions past the end report -1.
            if (position < renderObjects.size()) {
                return renderObjects.get(position).type;
            } else {
                return -1;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            BaseViewHolder viewHolder = (BaseViewHolder) holder;
            viewHolder.renderView(renderObjects.get(position), new BaseViewHolder.BookStoreViewHolderListener() {
                @Override
                public void onClickListener(Object obj, String trace, Object... extras) {
                    BookStoreRenderObject currentRenderObject = (BookStoreRenderObject) viewHolder.viewRenderObject;
                    // Tapping the error row retries through the refresh layout, so the loadingMore
                    // guard in loadMoreFeed still applies.
                    if (holder instanceof LoadErrorViewHolder) {
                        refreshLayout.autoLoadMore();
                    } else if (holder instanceof FeedBigImgViewHolder || holder instanceof FeedBigBannerViewHolder
                            || holder instanceof FeedSmallImgViewHolder || holder instanceof FeedSmallBannerViewHolder) {
                        // 书籍item点击跳转
                        BookStoreFeedBean.ListBean bookBean = (BookStoreFeedBean.ListBean) obj;
                        String dataTrace = (String) extras[0];
                        String sectionTrace = (String) extras[1];
                        BookStoreApi.instance().onFeedViewClick(FeedPageActivity.this, bookBean.getId() + "", sectionTrace, channelId, dataTrace, null, null);
                        BiLogManager.getInstance().saveEvent("33-1-4", "click",
                                BiLogManager.getInstance().generateData(bookBean.getId(), FeedPageActivity.this.trace + currentRenderObject.getBookTrace(), ""));
                        // The trace passed on to the opened link is built as a child of the row's
                        // book trace, with the activity prefix in front.
                        String newTrace = FeedPageActivity.this.trace + BiLogManager.getInstance().buildTrace(currentRenderObject.getBookTrace(), "33-1-4", bookBean.getId() + "");
                        AppHelper.handleSchemeUrl(FeedPageActivity.this, bookBean.getJumpUrl(), bookBean.getBookName(), newTrace, bookBean.getImageUrl());
                    } else if (holder instanceof FeedAdBigImgViewHolder) {
                        // 移除大图广告item
                        removeItemAt(position);
                        if (bigImgAdLoader == null) {
                            return;
                        }
                        bigImgAdLoader.markShown();
                    } else if (holder instanceof FeedAdRightImgViewHolder) {
                        // 移除右图广告item
                        removeItemAt(position);
                        if (rightImgAdLoader == null) {
                            return;
                        }
                        rightImgAdLoader.markLoadTime();
                    } else if (holder instanceof FeedAdThreeImgViewHolder) {
                        // 移除三图广告item
                        removeItemAt(position);
                        if (threeImgAdLoader == null) {
                            return;
                        }
                        threeImgAdLoader.markLoadTime();
                    }
                }

                @Override
                public void onReadBtnClickListener(Object obj, String trace, Object... extras) {
                    if (viewHolder instanceof RankSingleLineBigHaveColorViewHolder) {
                        // 榜单阅读按钮点击跳转
                        BookStoreRankListBean bookRankBean = (BookStoreRankListBean) obj;
                        AppHelper.openBookRead(FeedPageActivity.this, bookRankBean.getId(), 0, trace);
                    }
                }

                @Override
                public void onLongClick(Object obj, String trace, Object... extras) {
                }

                @Override
                public void renderBannerCallback(String trace) {
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            FeedPageActivity activity = FeedPageActivity.this;
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            BaseViewHolder holder = null;
            // Maps each render type to its holder and layout: 3 title, 5 block fill, 4 top fill, 1
            // and 2 books, 100 end tip, 101 load error, and 6, 7 and 8 ads.
            switch (type) {
                case 3:
                    holder = new BookStoreFeedTitle(layoutInflater.inflate(R.layout.fragment_book_store_item_type_feed_title,
                            viewGroup, false), activity);
                    break;
                case 5:
                    holder  = new BlockFillViewHolder(layoutInflater.inflate(R.layout.fragment_book_store_item_type_block_fill,
                            viewGroup, false), activity);
                    break;
                case 4:
                    holder  = new TopFillViewHolder(layoutInflater.inflate(R.layout.fragment_book_store_item_type_top_fill,
                            viewGroup, false), activity);
                    break;
                case 1:
                    holder = new FeedBigImgViewHolder(layoutInflater.inflate(R.layout.fragment_book_store_feed_big_img,
                            viewGroup, false), activity);
                    break;
                case 2:
                    holder = new FeedSmallImgViewHolder(layoutInflater.inflate(R.layout.fragment_book_store_feed_small_img,
                            viewGroup, false), activity);
                    break;
                case 100:
                    holder = new BottomImgTipViewHolder(layoutInflater.inflate(R.layout.fragment_book_store_item_img_tips,
                            viewGroup, false), activity);
                    break;
                case 101:
                    holder = new LoadErrorViewHolder(layoutInflater.inflate(R.layout.fragment_book_store_item_load_error,
                            viewGroup, false), activity);
                    break;
                case 6:
                    holder = new FeedAdBigImgViewHolder(layoutInflater.inflate(R.layout.fragment_book_store_feed_ad_big_img,
                            viewGroup, false), activity);
                    break;
                case 7:
                    holder = new FeedAdThreeImgViewHolder(layoutInflater.inflate(R.layout.fragment_book_store_feed_ad_three_img,
                            viewGroup, false), activity);
                    break;
                case 8:
                    holder = new FeedAdRightImgViewHolder(layoutInflater.inflate(R.layout.fragment_book_store_feed_ad_right_img,
                            viewGroup, false), activity);
                    break;
                default:
            }
            return holder;
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            // Passes recycling on to the holder's own viewRecycled method.
            super.onViewRecycled(holder);
            ((BaseViewHolder) holder).viewRecycled();
        }
    }

}
