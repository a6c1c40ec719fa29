/*
 * Shows one rank's books as a paged, pull-to-refresh list and logs which rows the user has seen.
 * The refresh layout's callbacks call getChannelInfo for page 1 and getMorePageInfo for later
 * pages, and both ask RankListPresenter for data. The presenter answers through onBookListLoaded
 * or onListError, which update books, page, noMoreData and loadFailed and then rebind the list on
 * the UI thread. RankAdapter reads those same fields to decide whether to add a footer row. The
 * loading flag lets only one list request run at a time, and no request is sent while rankInfo is
 * null.
 */
package com.evveza.adreader.ui.main.rankList.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.NetworkUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.BiInfo;
import com.evveza.adreader.bean.bookVault.BookVaultRankListBean;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.ui.base.BaseFragment;
import com.evveza.adreader.ui.classify.ClassifyActivity;
import com.evveza.adreader.ui.main.bookclassify.model.BookClassify;
import com.evveza.adreader.ui.main.rankList.RankCategories;
import com.evveza.adreader.ui.main.rankList.RankListPresenter;
import com.evveza.adreader.ui.main.rankList.RankListView;
import com.evveza.adreader.ui.main.rankList.model.RankData;
import com.evveza.adreader.ui.main.rankList.model.RankFilterItem;
import com.evveza.adreader.ui.main.rankList.model.RankTab;
import com.evveza.adreader.ui.main.rankList.viewholder.RankBookHolder;
import com.evveza.adreader.ui.main.rankList.viewholder.RankClickHolder;
import com.evveza.adreader.ui.main.rankList.viewholder.RankMoreHolder;
import com.evveza.adreader.view.AppRefreshHeaderView;
import com.evveza.adreader.view.dlg.ProgressDlg;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements RankListView so presenter results arrive here. Only the book-list and second-page
 * callbacks do any work; the rank-list callbacks are empty.
 */
public class BookVaultRankFragment extends BaseFragment implements RankListView {

    /**
     * An inner (non-static) adapter, so it reads the fragment's books, flags, rankInfo and trace
     * directly. A fresh instance always reflects the current state of those fields.
     */
    public class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
                // The grid has 12 spans (set in onCreateView), so returning 12 for every position
                // makes each row full width. The grid therefore lays out as a single column.
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return 12;
                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FragmentActivity context = getActivity();
            LayoutInflater inflater = LayoutInflater.from(context);
            BaseViewHolder viewHolder;
            // The viewType comes from getItemViewType: 2 is the load-failed footer, 1 is the
            // no-more-data footer, and anything else (0, or -1 when books is empty) gets a book
            // holder. With no books the item count is 0, so -1 is never bound.
            if (2 == viewType) {
                viewHolder = new RankClickHolder(inflater.inflate(R.layout.fragment_book_store_item_tips, parent, false), context);
            } else if (1 == viewType) {
                viewHolder = new RankMoreHolder(inflater.inflate(R.layout.rank_list_fragment_show_more, parent, false), context);
            } else {
                viewHolder = new RankBookHolder(inflater.inflate(R.layout.fragment_book_vault_item_book, parent, false), context);
                ((RankBookHolder) viewHolder).setTrace(trace);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final @SuppressLint("RecyclerView") int position) {
            final BaseViewHolder holder = (BaseViewHolder) viewHolder;

            if (books == null) {
                return;
            }

            // The extra last row (load failed / no more data) shows the rank info instead of a book
            if (books.size() > 0 && (loadFailed || noMoreData) && (position == books.size())) {
                // The footer is rendered from rankInfo rather than from a book, and its three
                // callbacks retry, reload or open the second page.
                holder.renderView(rankInfo, new BaseViewHolder.ViewHolderListener() {

                    @Override
                    public void onClickListener(Object data, String other, Object... objects) {
                        // Retries through the refresh layout's onLoadMore, which calls
                        // getMorePageInfo unless noMoreData is set.
                        refreshLayout.autoLoadMore();
                    }

                    @Override
                    public void onReadBtnClickListener(Object data, String other, Object... objects) {
                        if (getActivity() == null) return;
                        if (presenter == null) return;

                        if (rankInfo != null) {
                            // Requests page 1 with the same filter directly from the presenter,
                            // without touching the loading flag or the page counter.
                            presenter.loadBookList(rankInfo.value, rankInfo.type, rankId, 1, pageSize);
                        }
                    }

                    @Override
                    public void onLongClick(Object data, String other, Object... objects) {
                        if (getActivity() == null) return;
                        if (presenter == null) return;

                        if (rankInfo != null) {
                            // The presenter's answer comes back in onSecondPageLoaded, which opens
                            // ClassifyActivity for this rank's category.
                            presenter.loadSecondPage(rankInfo.classifyId, rankInfo.id, rankInfo.type);
                        }
                    }
                });
            } else {
                final BookVaultRankListBean rankBook = books.get(position);
                if (rankBook == null) {
                    return;
                }
                // Stores the zero-based adapter position on the bean before rendering; for
                // example, the third book gets 2.
                rankBook.setSort(position);
                holder.renderView(rankBook, new BaseViewHolder.ViewHolderListener() {

                    @Override
                    public void onClickListener(Object data, String other, Object... objects) {
                    }

                    @Override
                    public void onLongClick(Object data, String other, Object... objects) {
                        if (getActivity() == null) return;
                        if (presenter == null) return;

                        if (rankInfo != null) {
                            presenter.loadSecondPage(rankInfo.classifyId, rankInfo.id, rankInfo.type);
                        }
                    }

                    @Override
                    public void onReadBtnClickListener(Object data, String other, Object... objects) {

                    }
                });
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public int getItemCount() {
            // For example, 20 books with noMoreData or loadFailed set gives 21 items, and position
            // 20 is the footer. With no books the count is 0, so the footer never appears on an
            // empty list.
            if (books != null && books.size() > 0) {
                return noMoreData || loadFailed ? books.size() + 1 : books.size();
            }
            return 0;
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            ((BaseViewHolder) holder).viewRecycled();
        }

        @Override
        public int getItemViewType(int position) {
            if (books != null && books.size() > 0) {
                // loadFailed is checked first, so when both flags are set the footer is the retry
                // type 2.
                if (loadFailed && position == books.size()) {
                    return 2;
                }
                return noMoreData && position == books.size() ? 1 : 0;
            }
            return -1;
        }
    }

    /**
     * The arguments Bundle is read back in onCreate, and it is kept by the framework when the
     * fragment is recreated.
     */
    public static BookVaultRankFragment newInstance(String sourceId, int rankId) {
        BookVaultRankFragment fragment = new BookVaultRankFragment();
        Bundle args = new Bundle();
        args.putString("sourceId", sourceId);
        args.putInt("rankId", rankId);
        fragment.setArguments(args);
        return fragment;
    }

    private RelativeLayout noNetLayout;
    private RelativeLayout noContentLayout;
    private TextView errorText;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private RankAdapter adapter = null;
    /**
     * True while a list request is in flight. It is set in getChannelInfo and getMorePageInfo and
     * cleared in onBookListLoaded and onListError.
     */
    private boolean loading = false;
    private SmartRefreshLayout refreshLayout = null;
    /**
     * Written in onSaveInstanceState and read back in onViewStateRestored.
     */
    private int channelId = -1;
    private ProgressDlg progressDlg = null;
    /**
     * Makes the first onScrolled callback run one exposure scan, so the rows shown initially are
     * logged without waiting for the list to go idle.
     */
    private boolean hasReported = false;
    private View rootView;
    /**
     * Replaced by the "rankId" argument in onCreate whenever arguments exist.
     */
    private int rankId = 11;
    /**
     * The next page to request. It starts at 1, is increased after each non-empty result, and is
     * reset to 1 by onRefresh.
     */
    private int page = 1;
    private int pageSize = 20;
    private List<BookVaultRankListBean> books = new ArrayList<>();
    private boolean noMoreData = false;
    private boolean loadFailed = false;
    private RankListPresenter presenter;
    private String trace;
    /**
     * The exposure keys seen by the previous scan, so that only newly visible items are logged.
     */
    private Map<String, BiInfo> exposedItems = new HashMap<>();

    private String rankName(int classifyId) {
        return RankCategories.categoryNames.get(classifyId);
    }

    /**
     * Loads only when nothing is held yet, so returning to an already filled tab does not fetch
     * again.
     */
    @Override
    protected void onLazyLoad() {
        if (books != null) {
            if (books.size() <= 0)
                selectedPageFragment();
        }
    }

    // Reports a "show" event for items that became visible since the last check
    private void findVisibleItem() {
        if (gridLayoutManager == null) {
            return;
        }
        int startPosition = gridLayoutManager.findFirstVisibleItemPosition();
        int endPosition = gridLayoutManager.findLastVisibleItemPosition();
        Map<String, BiInfo> tmpExposedMap = new HashMap<>();
        for (int i = startPosition; i <= endPosition; i++) {
            BaseViewHolder holder = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                // Each visible holder yields one BiInfo per id in its idList. Keying by bi.key
                // collapses duplicates within one scan.
                for (Integer id : holder.idList) {
                    BiInfo bi = new BiInfo(id, trace, "44-1-5", "show", "");
                    tmpExposedMap.put(bi.key, bi);
                }
            }
        }
        // Logs only keys missing from the previous scan. For example, if the last scan saw A and B
        // and now B and C are visible, only C is logged.
        for (Map.Entry<String, BiInfo> entry : tmpExposedMap.entrySet()) {
            if (!exposedItems.containsKey(entry.getKey())) {
                BiInfo value = entry.getValue();
                BiLogManager.getInstance().saveEvent(value.eventId, value.action,
                        BiLogManager.getInstance().generateData(value.sid, value.trace, ""));
            }
        }
        // The set is replaced rather than added to. In the example above exposedItems becomes {B,
        // C}, so A is logged again if it scrolls back into view later.
        exposedItems.clear();
        exposedItems.putAll(tmpExposedMap);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("channelId", channelId);
    }

    /**
     * The filter used by every request (value, type, classifyId, id). It is supplied by the caller
     * through setRankInfo.
     */
    private RankFilterItem rankInfo;

    public void setRankInfo(RankFilterItem rankInfo) {
        this.rankInfo = rankInfo;
    }

    /**
     * Dismisses the dialog if one exists. When the device is offline and no books are held, it
     * also marks the refresh as failed and shows the no-content view with the no-network text. Any
     * exception here is printed and ignored.
     */
    public void closeProgressDlg() {
        if (progressDlg != null) {
            progressDlg.dismiss();
        }
        try {
            if (!NetworkUtils.isConnected()) {
                if (books.size() == 0) {
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh(false);
                    }
                    errorText.setText(R.string.error_no_network);
                    noContentLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRankListLoaded(RankData rankData) {

    }

    @Override
    public void onRankListError(boolean hasContent, int errorCode, String message) {

    }

    /**
     * Needs rankTab, rankInfo and an attached activity. Type 1 opens ClassifyActivity with a
     * second-classify list; any other type opens it with a tag group. Both pass rankTab's tabList
     * as the filters.
     */
    @Override
    public void onSecondPageLoaded(RankTab rankTab) {
        if (rankTab == null) return;

        if (rankInfo == null) return;

        if (getActivity() == null) return;

        String classifyName = rankName(rankInfo.classifyId);
        if (rankInfo.type == 1) {
            BookClassify.SecondClassify secondClassify = new BookClassify.SecondClassify();
            secondClassify.filters = rankTab.tabList;
            ClassifyActivity.startWithSelectedList(getActivity(), rankInfo.classifyId, classifyName, rankTab.id, rankTab.name, rankInfo.id, rankInfo.name, secondClassify, rankInfo.trace);
        } else {
            BookClassify.TagType.TagGroup tagGroup = new BookClassify.TagType.TagGroup();
            tagGroup.filters = rankTab.tabList;
            ClassifyActivity.startWithSelectedTag(getActivity(), rankInfo.classifyId, classifyName, rankTab.id, rankTab.name, rankInfo.id, rankInfo.name, tagGroup, rankInfo.trace);
        }
    }

    @Override
    public void onSecondPageError(boolean hasContent, int errorCode, String message) {
    }

    @Override
    public void onBookListLoaded(List<BookVaultRankListBean> books, final boolean isRefresh) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The flags are reset right away, before the UI work is posted, so a new request can start
        // once the result has arrived.
        loading = false;
        loadFailed = false;
        getActivity().runOnUiThread(() -> {
            if (getActivity() == null) {
                return;
            }
            if (!isAttached) {
                return;
            }

            if (books != null) {
                if (books.size() > 0) {
                    // A refresh replaces the held list; otherwise the new page is appended. For
                    // example, page 1 with 20 books gives 20 held and page 2, and the next 20 give
                    // 40 held and page 3.
                    if (isRefresh) {
                        BookVaultRankFragment.this.books.clear();
                    }
                    BookVaultRankFragment.this.books.addAll(books);

                    closeProgressDlg();
                    noContentLayout.setVisibility(View.GONE);

                    // page is still 1 here for a first-page result, so the refresh animation is
                    // closed; otherwise the load-more animation is closed.
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    noContentLayout.setVisibility(View.GONE);
                    // A new adapter is swapped in rather than notifying the old one. Passing false
                    // to swapAdapter makes the RecyclerView drop its recycled views.
                    adapter = new RankAdapter();
                    recyclerView.swapAdapter(adapter, false);
                    adapter.notifyDataSetChanged();

                    page++;
                } else {
                    closeProgressDlg();
                    noContentLayout.setVisibility(View.GONE);
                    if (page == 1) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    // An empty first load with nothing held shows the no-content view. Otherwise
                    // this marks the end of the list: load-more is disabled and the type-1 footer
                    // is added.
                    if (BookVaultRankFragment.this.books.size() <= 0) {
                        noContentLayout.setVisibility(View.VISIBLE);
                    } else {
                        noMoreData = true;
                        refreshLayout.setEnableLoadMore(false);
                        adapter = new RankAdapter();
                        recyclerView.swapAdapter(adapter, false);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onListError(boolean hasContent, final int retCode, final String message) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        loading = false;
        // With books held, loadFailed makes the adapter add the type-2 retry footer. With none
        // held, the no-content view is shown instead.
        loadFailed = true;
        getActivity().runOnUiThread(() -> {
            if (!NetworkUtils.isConnected()) {
                // Shows a short toast that there is no network connection.
                Toast.makeText(getActivity(), "当前无网络，请检查网络配置", Toast.LENGTH_SHORT).show();
            }
            closeProgressDlg();
            noContentLayout.setVisibility(View.GONE);
            refreshLayout.finishLoadMore();
            if (page == 1) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
            if (BookVaultRankFragment.this.books.size() <= 0) {
                noContentLayout.setVisibility(View.VISIBLE);
            } else {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            channelId = savedInstanceState.getInt("channelId", 0);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            rankId = args.getInt("rankId");
            String sourceId = args.getString("sourceId", "");
            trace = BiLogManager.getInstance().buildTrace(sourceId, "44-1-4", rankId + "");
            if (rankInfo != null) {
                rankInfo.trace = trace;
            }
        }
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A new presenter is created on every view creation, even when the cached rootView is
        // returned.
        presenter = new RankListPresenter(this);

        // Reuse the already inflated view, detached from its old parent
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        // The first inflation builds the refresh layout, empty-state views, grid and adapter.
        // Later calls return the cached rootView above.
        rootView = inflater.inflate(R.layout.fragment_book_vault_ranklist, null);
        refreshLayout = rootView.findViewById(R.id.book_store_refreshLayout);
        final AppRefreshHeaderView appRefreshHeaderView = new AppRefreshHeaderView(getActivity());
        refreshLayout.setRefreshHeader(appRefreshHeaderView);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh clears both footer flags, turns load-more back on and restarts from
                // page 1.
                noMoreData = false;
                loadFailed = false;
                BookVaultRankFragment.this.refreshLayout.setEnableLoadMore(true);
                page = 1;
                getChannelInfo();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more callbacks are ignored once the end of the list has been reached.
                if (!noMoreData) {
                    getMorePageInfo();
                }
            }
        });

        noContentLayout = rootView.findViewById(R.id.view_no_content_layout);
        errorText = rootView.findViewById(R.id.view_no_content_error);
        // Tapping the empty view retries through autoRefresh, which leads to onRefresh. The tap is
        // ignored while a request is running.
        noContentLayout.setOnClickListener(v -> {
            if (loading) {
                return;
            }
            noContentLayout.setVisibility(View.GONE);
            refreshLayout.autoRefresh();
        });
        noNetLayout = rootView.findViewById(R.id.view_no_net_layout);
        // The no-network view retries the same way. getChannelInfo then hides or shows noNetLayout
        // again.
        noNetLayout.setOnClickListener(v -> {
            if (loading) {
                return;
            }
            noContentLayout.setVisibility(View.GONE);
            refreshLayout.autoRefresh();
        });
        recyclerView = rootView.findViewById(R.id.book_store_item_recyclerview);
        recyclerView.setHasFixedSize(true);

        gridLayoutManager = new GridLayoutManager(getContext(), 12, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs an exposure scan each time scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    findVisibleItem();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!hasReported) {
                    hasReported = true;
                    findVisibleItem();
                }
            }
        });
        adapter = new RankAdapter();
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Scrolls to the top and triggers autoRefresh, which leads to onRefresh and then
     * getChannelInfo. Does nothing while loading or before the view exists.
     */
    public void refreshPage() {
        if (loading) {
            return;
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            refreshLayout.autoRefresh();
        }
    }

    public void selectedPageFragment() {
        getChannelInfo();
    }

    /**
     * Does nothing until onCreateView has set the views. When offline with no books it shows the
     * no-network view. If a request is already running it only closes the refresh animation.
     * Otherwise it always requests page 1, whatever page holds.
     */
    public void getChannelInfo() {
        if (noContentLayout == null || noNetLayout == null) return;
        noContentLayout.setVisibility(View.GONE);
        errorText.setText(R.string.error_no_content);
        if (!NetworkUtils.isConnected() && books.size() <= 0) {
            noNetLayout.setVisibility(View.VISIBLE);
            refreshLayout.finishRefresh();
        } else {
            noNetLayout.setVisibility(View.GONE);
            if (loading) {
                refreshLayout.finishRefresh();
                return;
            }
            loading = true;
            if (getActivity() == null) return;
            if (presenter == null) return;
            if (rankInfo != null) {
                presenter.loadBookList(rankInfo.value, rankInfo.type, rankId, 1, pageSize);
            }
        }
    }

    /**
     * Uses the views without null checks, so it must only run after onCreateView. It requests the
     * current page value, which onBookListLoaded has already advanced.
     */
    public void getMorePageInfo() {
        noNetLayout.setVisibility(View.GONE);
        noContentLayout.setVisibility(View.GONE);
        errorText.setText(R.string.error_no_content);
        if (loading) {
            return;
        }
        loading = true;
        if (getActivity() == null) return;
        if (rankInfo != null) {
            presenter.loadBookList(rankInfo.value, rankInfo.type, rankId, page, pageSize);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns the rank id from the arguments, or 11 if no arguments were given.
     */
    public int getRankId() {
        return rankId;
    }
}
