/*
 * Shows one paged, pull-to-refresh list of books for a classify page, and logs when its entries
 * are shown or clicked. newInstance packs the sort order, finished flag, header text and trace
 * into arguments that onCreate unpacks. onAttach takes the hosting activity as a ClassifyPageHost,
 * which supplies the module and classify ids for each request. Loads go through a
 * DefaultBookListSource created with this fragment as its BookListCallback, and results come back
 * through onBooksLoaded or onLoadFailed, which move to the UI thread before touching views.
 * onLazyLoad starts the first page, the refresh header reloads it, load-more asks for the next
 * one, and onDetach releases the source and drops the host.
 */
package com.evveza.adreader.ui.classify.other;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookVault.BookVaultConditionSearchDataBean;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.ui.base.CachedViewFragment;
import com.evveza.adreader.ui.classify.BookListCallback;
import com.evveza.adreader.ui.classify.BookListSource;
import com.evveza.adreader.ui.classify.ClassifyPageHost;
import com.evveza.adreader.ui.classify.ConditionSelectionListener;
import com.evveza.adreader.ui.classify.DefaultBookListSource;
import com.evveza.adreader.ui.classify.rank.SimpleBookAdapter;
import com.evveza.adreader.util.cache.AppInfoHolder;
import com.evveza.adreader.view.AppRefreshHeaderView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassifyOtherFragment extends CachedViewFragment implements BookListCallback {

    /**
     * Records a click or show event for one book, keyed by its id and this page's trace. It
     * returns the trace extended with the same event code and the book id; only the click path
     * uses that value, as the key passed on when navigating.
     */
    private String trackBook(BookVaultConditionSearchDataBean item, boolean isClick) {
        Map<String, Object> params = BiLogManager.getInstance().generateData(item.getId(), trace, "");
        BiLogManager.getInstance().saveEvent("43-2-6", isClick ? "click" : "show", params);
        return BiLogManager.getInstance().buildTrace(trace, "43-2-6", String.valueOf(item.getId()));
    }

    /**
     * Logs the back-to-top button as shown or clicked. The event is saved only when the given id
     * matches upButton, so any other id builds the parameters and logs nothing.
     */
    private void trackUpButton(int id, boolean isClick) {
        Map<String, Object> params = BiLogManager.getInstance().generateData(0, trace, "");
        if (id == upButton.getId()) {
            BiLogManager.getInstance().saveEvent("43-2-5", isClick ? "click" : "show", params);
        }
    }

    /**
     * Order and finished come from the arguments and go unchanged into every load request; head is
     * handed to the adapter with its header layout.
     */
    private String order;
    private boolean finished;
    private String head;
    /**
     * Trace from the arguments, used as the base for every logging call and for the key built in
     * trackBook.
     */
    private String trace;

    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    SimpleBookAdapter adapter;
    /**
     * Host activity, set in onAttach and cleared in onDetach. Every load and navigation checks it
     * for null, so after detach they do nothing.
     */
    ClassifyPageHost callback;
    private View upButton;
    /**
     * Running sum of vertical scroll deltas since the list was last put back at the top. It is
     * compared with the screen height to decide the up button's visibility.
     */
    private int scrollOffset = 0;
    private BookListSource presenter;

    private View noNetView;
    private TextView noNetText;
    private TextView tipsText;

    public ClassifyOtherFragment() {
        new HashMap<>();
    }

    /**
     * Stores the values under the string keys that onCreate reads back, so they are kept with the
     * fragment's arguments when the system recreates it.
     */
    public static ClassifyOtherFragment newInstance(String trace, String moduleId, String moduleName, String order, boolean finished) {
        ClassifyOtherFragment fragment = new ClassifyOtherFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_id", moduleId);
        bundle.putString("key_order", order);
        bundle.putBoolean("key_finish", finished);
        bundle.putString("key_head", moduleName);
        bundle.putString("key_trace", trace);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void releaseCallback(){
        callback = null;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that is not a ClassifyPageHost fails at attach time, because loading and
        // navigation both depend on it.
        if (context instanceof ClassifyPageHost) {
            callback = (ClassifyPageHost) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ClassifyFragmentInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getString("key_id");
            order = bundle.getString("key_order");
            finished = bundle.getBoolean("key_finish", false);
            head = bundle.getString("key_head");
            trace = bundle.getString("key_trace");
        }
        // The source reports back through this fragment's onBooksLoaded and onLoadFailed.
        presenter = new DefaultBookListSource(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The source is released and the host is dropped afterwards, so loads requested later
        // return early at their callback check.
        if (this.presenter != null) {
            this.presenter.release();
        }
        releaseCallback();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_classify_other;
    }

    @Override
    protected void onLazyLoad() {
        loadFirstPage();
    }

    /**
     * Same request as loadFirstPage but with the seventh flag false. It runs from the load-more
     * gesture.
     */
    private void loadNextPage() {
        if (callback == null) {
            return;
        }
        presenter.loadBooksByTagType(callback.getModuleId(),
                callback.getFirstClassifyId(),
                callback.getSecondClassifyId(),
                callback.getPageType(),
                order, finished, false, false);
    }

    /**
     * Requests the list from the start, with the seventh flag true. It is called from onLazyLoad
     * and from pull-to-refresh, including the refresh started by tapping the no-network view.
     */
    private void loadFirstPage() {
        if (callback == null) {
            return;
        }
        presenter.loadBooksByTagType(callback.getModuleId(),
                callback.getFirstClassifyId(),
                callback.getSecondClassifyId(),
                callback.getPageType(),
                order, finished, true, false);
    }

    @     Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs once per fragment instance. Once recyclerView is set, a later onViewCreated
        // on the cached root keeps the existing adapter and listeners instead of adding a second
        // scroll listener.
        if (recyclerView != null) {
            return;
        }
        recyclerView = rootView.findViewById(R.id.rl_book_list);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        noNetView = rootView.findViewById(R.id.rl_no_net);
        noNetText = rootView.findViewById(R.id.tv_no_net);
        tipsText = rootView.findViewById(R.id.tv_tips);

        // Tapping the error view hides it and starts a refresh, which reaches loadFirstPage
        // through onRefresh. onBooksLoaded disables this view for the empty-result state, so a tap
        // there does nothing.
        noNetView.setOnClickListener(v -> {
            noNetView.setVisibility(View.GONE);
            refreshLayout.autoRefresh();
        });
        // The listener maps a book tap to a logged click plus navigation, a removal callback to a
        // show event, and a reset to retryLoad.
        adapter = new SimpleBookAdapter(R.layout.item_classify_recycler_head_tips, R.id.headTV, finished, head, new ConditionSelectionListener() {
            @Override
            public void onConditionsReset() {
                retryLoad();
            }

            @Override
            public void onConditionSelected(BookVaultConditionSearchDataBean tagEntity) {
                String key = trackBook(tagEntity, true);
                if (callback != null) {
                    callback.navigateToModule(tagEntity.getId(), key);
                }
            }

            @Override
            public void onConditionRemoved(BookVaultConditionSearchDataBean conditionEntity) {
                trackBook(conditionEntity, false);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The offset grows with downward scrolls and shrinks with upward ones. For
                // example, on a 1920-pixel-high screen, three scrolls of 700 reach 2100 and show
                // the button; scrolling back 300 to 1800 hides it again.
                scrollOffset += dy;
                if (scrollOffset >= AppInfoHolder.getInstance().getDisplayMetrics().heightPixels) {
                    // Show is logged only on the change from GONE to visible, not on every scroll
                    // event past the threshold.
                    if (upButton.getVisibility() == View.GONE) {
                        trackUpButton(upButton.getId(), false);
                    }
                    upButton.setVisibility(View.VISIBLE);
                } else {
                    upButton.setVisibility(View.GONE);
                }
            }
        });

        refreshLayout.setRefreshHeader(new AppRefreshHeaderView(getContext()));
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadNextPage();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadFirstPage();
            }
        });

        upButton = rootView.findViewById(R.id.iv_up);
        // Jumping to the top also resets scrollOffset to zero, so counting restarts from the top.
        upButton.setOnClickListener(v -> {
            recyclerView.scrollToPosition(0);
            scrollOffset = 0;
            trackUpButton(v.getId(), true);
        });
    }

    /**
     * Reload triggered by the adapter's reset callback. It uses the same ids, order and finished
     * values as the other two loads, with the last flag true.
     */
    private void retryLoad() {
        if (callback == null) {
            return;
        }
        presenter.loadBooksByTagType(callback.getModuleId(),
                callback.getFirstClassifyId(),
                callback.getSecondClassifyId(),
                callback.getPageType(),
                order, finished, false, true);
    }

    @Override
    public void onBooksLoaded(List<BookVaultConditionSearchDataBean> books, boolean isFirstPage, boolean noMoreData) {
        // Results that arrive before the views exist, or after the activity is gone, are dropped.
        // The rest is posted to the UI thread because the source may call back from another
        // thread.
        if (noNetView == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            // Ends whichever indicator matches the request: refresh for the first page, load-more
            // otherwise.
            if (isFirstPage) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
            if (books == null) {
                // A null list on the first page shows the empty-content image, turns load-more off
                // and disables the view. On a later page it only hides the error view and leaves
                // the loaded rows in place.
                if (isFirstPage) {
                    noNetView.setEnabled(false);
                    noNetView.setVisibility(View.VISIBLE);
                    refreshLayout.setEnableLoadMore(false);
                    tipsText.setVisibility(View.VISIBLE);
                    ((ImageView) noNetView.findViewById(R.id.iv_not_net)).setImageResource(R.drawable.error_no_content);
                    noNetText.setVisibility(View.GONE);

                } else {
                    noNetView.setVisibility(View.GONE);
                }
            } else {
                noNetView.setVisibility(View.GONE);
                if (isFirstPage) {
                    // A new first page replaces the rows and returns to the top, so scrollOffset
                    // is reset to match.
                    adapter.setBooks(books);
                    recyclerView.scrollToPosition(0);
                    scrollOffset = 0;
                } else {
                    adapter.appendBooks(books);
                }
                // When the source reports no more data, load-more is turned off. If there are
                // rows, the footer shows the no-more text with the false flag.
                if (noMoreData) {
                    refreshLayout.setEnableLoadMore(false);
                    if (adapter != null && adapter.getItemCount() > 0) {
                        adapter.setQuery(getString(R.string.item_no_load_text), false);
                    }
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
            }
        });
    }

    @Override
    public void onLoadFailed(int errorCode, String errorMessage, boolean isFirstPage) {
        if (noNetView == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (isFirstPage) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }

            // With more than one item already shown, the list stays in place. A failed refresh
            // only shows a message through the host, and a failed next page puts the error text in
            // the footer with the true flag. Otherwise the full no-network view replaces the list,
            // enabled so that a tap retries.
            if (adapter != null && adapter.getItemCount() > 1) {
                if (isFirstPage) {
                    if (callback != null) {
                        callback.showMessage("当前无网络，请重试！");
                    }
                } else {
                    if (adapter != null) {
                        adapter.setQuery(getString(R.string.item_load_error_text), true);
                    }
                }
            } else {
                noNetView.setVisibility(View.VISIBLE);
                noNetView.setEnabled(true);
                ((ImageView) noNetView.findViewById(R.id.iv_not_net)).setImageResource(R.drawable.error_no_network);
                noNetView.findViewById(R.id.tv_tips).setVisibility(View.VISIBLE);
                noNetText.setVisibility(View.VISIBLE);
            }
        });
    }
}
