/*
 * Shows paged keyword search results in a list, with a sort panel and a filter panel above it. On
 * view creation it builds a SearchResultPresenter, which hands itself back through setPresenter,
 * then requests the filter options and the first page. Each page request merges the current sort
 * and filter choices with the keyword and the page number. The presenter's callbacks post to the
 * UI thread and rebuild the shared items list that ResultAdapter reads by position. The page field
 * rises before a load-more and falls again when that load fails, so a retry asks for the same
 * page.
 */
package com.evveza.adreader.ui.search.result;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.ui.base.BaseFragment2;
import com.evveza.adreader.ui.search.SearchCallback;
import com.evveza.adreader.ui.search.model.SearchFilters;
import com.evveza.adreader.ui.search.model.SearchResultData;
import com.evveza.adreader.view.YYTextView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;
import com.evveza.adreader.viewHolder.bookStore.BottomTipsViewHolder;
import com.evveza.adreader.viewHolder.bookVault.LoadErrorViewHolder;
import com.evveza.adreader.viewHolder.search.SearchRecommendLineFourViewHolder;
import com.evveza.adreader.viewHolder.search.SearchRenderObject;
import com.evveza.adreader.viewHolder.search.SearchResultViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchResultFragment extends BaseFragment2 implements SearchResultView {

    private RecyclerView recyclerView;

    private SmartRefreshLayout refreshLayout;

    private ResultAdapter adapter;
    /**
     * Render list shared with ResultAdapter; showResults, showMessage and removeLoadErrorItems
     * change it and then notify the adapter.
     */
    private List<SearchRenderObject> items;

    /**
     * Filled from the "trace_key" argument in onViewCreated and copied onto every row and both
     * button tracking setups.
     */
    private String traceKey = "";

    /**
     * One-based page number; loadNextPage increments it before requesting and showMessage
     * decrements it on failure, so after a failed page 2 it is back at 1 and the next retry asks
     * for page 2 again.
     */
    private int page = 1;
    /**
     * Also the end-of-list test in showResults: a reply with fewer books than this is treated as
     * the last page.
     */
    private int pageSize = 20;

    private ViewGroup noNetLayout;
    private ViewGroup noContentLayout;

    /**
     * Assigned by the SearchResultPresenter constructor through setPresenter, which is called from
     * onViewCreated.
     */
    private SearchResultCallback presenter;

    /**
     * Only used by dismissFilterPanel, which calls its onComplete.
     */
    private SearchCallback filterListener;

    private ViewGroup filtrateContainer;
    private SearchOrderViewGroup orderView;
    private SearchFiltrateGroup filtrateGroup;

    private YYTextView comprehensiveButton;
    private YYTextView filterButton;

    private KeywordProvider keywordProvider;

    /**
     * The trace key goes into the fragment arguments rather than a field, so it survives
     * recreation of the fragment by the framework and is read back in onViewCreated.
     */
    public static SearchResultFragment newInstance(String traceKey){
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("trace_key", traceKey);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The list exists before any view does; a null refreshLayout marks a fragment whose view is
     * not created yet, which reload checks.
     */
    public SearchResultFragment() {
        refreshLayout = null;
        items = new ArrayList<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.module_search_fragment_result;
    }

    /**
     * Copies the sort choices first and the filter choices second, so if both use the same key the
     * filter value wins. Load-more is switched back on because showResults turns it off after a
     * short page.
     */
    private void requestPage(int withRecommend) {
        refreshLayout.setEnableLoadMore(true);
        HashMap<String, String> params = new HashMap<>();
        for (Map.Entry<String, String> entry : orderView.choiceMap.entrySet()){
            params.put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : filtrateGroup.getChoiceMap().entrySet()){
            params.put(entry.getKey(), entry.getValue());
        }
        presenter.requestPage(page, pageSize, getKeyword(), withRecommend, params);
    }

    /**
     * Recommendations are asked for only when no sort is selected and no filter is chosen; picking
     * any sort gives withRecommend 0. Callers set page to 1 before calling this.
     */
    private void requestFirstPage(){
        int withRecommend = 0;
        if (TextUtils.isEmpty(orderView.selectedText) && filtrateGroup.getChoiceMap().size() <=0){
            withRecommend = 1;
        }
        requestPage(withRecommend);
    }

    /**
     * Every "&" is removed and the ends are trimmed, e.g. " a&b " becomes "ab"; with no provider
     * the keyword is empty.
     */
    private String getKeyword(){
        if (keywordProvider == null){
            return "";
        }
        return keywordProvider.getKeyword().replaceAll("&", "").trim();
    }

    private void dismissFilterPanel(){
        if (filterListener != null){
            filterListener.onComplete();
        }
    }

    /**
     * Reached from the pull-up load-more listener and from a tap on the load-error row.
     */
    private void loadNextPage(){
        page++;
        requestPage(0);
    }

    private void removeLoadErrorItems(){
        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // list.
        Iterator<SearchRenderObject> iterator = items.iterator();
        while (iterator.hasNext()){
            SearchRenderObject renderObject = iterator.next();
            // 101: load error row
            if (renderObject.type == 101){
                iterator.remove();
            }
        }
    }

    /**
     * noVisible true means the filter panel has just been opened. The button is red with the
     * pressed icon on its left while the panel is open or any filter is chosen, and grey
     * otherwise.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateFilterButton(boolean noVisible){
        if (noVisible){
            filterButton.setTextColor(
                    getResources().getColor(R.color.color_FD454A));
            filterButton.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.search_shaixuan_dianji), null,
                    null, null);
        }else if (filtrateGroup.getChoiceMap().size() > 0){
            filterButton.setTextColor(
                    getResources().getColor(R.color.color_FD454A));
            filterButton.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.search_shaixuan_dianji), null,
                    null, null);
        }else {
            filterButton.setTextColor(getResources().getColor(R.color.black999));
            filterButton.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.search_shaixuan), null,
                    null, null);
        }
    }

    /**
     * Three states, icon on the right: red with one icon while the sort panel is open, red with
     * another once a sort is selected and the panel is closed, grey when nothing is selected.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateComprehensiveButton(boolean noVisible){
        if (noVisible){
            comprehensiveButton.setTextColor(
                    getResources().getColor(R.color.color_FD454A));
            comprehensiveButton.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, getResources().getDrawable(R.drawable.search_filtrate_zonghe_dianji),
                    null);
        }else if (!TextUtils.isEmpty(orderView.selectedText)){
            comprehensiveButton.setTextColor(
                    getResources().getColor(R.color.color_FD454A));
            comprehensiveButton.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, getResources().getDrawable(R.drawable.search_filtrate_zonghe_dao),
                    null);
        }else {
            comprehensiveButton.setTextColor(getResources().getColor(R.color.black999));
            comprehensiveButton.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, getResources().getDrawable(R.drawable.search_filtrate_zonghe),
                    null);
        }
    }

    @Override
    public void showResults(SearchResultData resultData, String keyword, final int refreshPage) {
        // The presenter may answer after the fragment is detached; the UI work is posted to the
        // main thread because the callback thread is not guaranteed.
        if (getActivity() == null){
            return;
        }
        getActivity().runOnUiThread(() -> {
            refreshLayout.finishLoadMore();
            // A first page replaces everything and scrolls to the top; later pages append.
            if (refreshPage == 1){
                items.clear();
                recyclerView.scrollToPosition(0);
            }
            int i = 0;
            if (resultData.books != null){
                for (SearchResultData.ResultBook book : resultData.books){
                    // the recommendation row goes after the fourth result
                    if (i == 4){
                        // The row is added only when at least four recommended books came back.
                        if (resultData.recommendBooks != null && resultData.recommendBooks.size() >= 4) {
                            SearchRenderObject recommendRenderObject = new SearchRenderObject();
                            recommendRenderObject.type = 2;
                            recommendRenderObject.associateWord = keyword;
                            recommendRenderObject.trace = traceKey;
                            recommendRenderObject.recommendList = resultData.recommendBooks;
                            recommendRenderObject.resultIndex = i;
                            recommendRenderObject.sortValue = orderView.selectedText;
                            items.add(recommendRenderObject);
                        }
                    }
                    SearchRenderObject resultObject = new SearchRenderObject();
                    resultObject.type = 1;
                    resultObject.trace = traceKey;
                    resultObject.associateWord = keyword;
                    resultObject.resultIndex = i;
                    resultObject.sortValue = orderView.selectedText;
                    resultObject.listBean = book;
                    items.add(resultObject);
                    i++;
                }
                // With four or fewer books the in-loop insert never ran, so the row goes at the
                // end instead. With 3 books and 5 recommendations the rows are book 0 to 2 and
                // then the recommendation with resultIndex 3. With 10 books it sits between book 3
                // and book 4 with resultIndex 4.
                if (i <= 4){
                    if (resultData.recommendBooks != null && resultData.recommendBooks.size() >= 4){
                        SearchRenderObject recommendRenderObject = new SearchRenderObject();
                        recommendRenderObject.trace = traceKey;
                        recommendRenderObject.type = 2;
                        recommendRenderObject.associateWord = keyword;
                        recommendRenderObject.recommendList = resultData.recommendBooks;
                        recommendRenderObject.resultIndex = i;
                        recommendRenderObject.sortValue = orderView.selectedText;
                        items.add(recommendRenderObject);
                    }
                }
                // A short page, e.g. 7 books against a page size of 20, ends the list: load-more
                // is disabled and a bottom-tip row is appended. A full page of 20 keeps load-more
                // on.
                if (resultData.books.size() < pageSize){
                    refreshLayout.setEnableLoadMore(false);

                    SearchRenderObject tipObj = new SearchRenderObject();
                    tipObj.trace = traceKey;
                    tipObj.type = 100;
                    items.add(tipObj);
                }
            }else {
                // A null book list adds the tip only under existing rows; on an empty list the
                // no-content view below is shown instead.
                if (items.size() > 0){
                    refreshLayout.setEnableLoadMore(false);
                    SearchRenderObject tipObj = new SearchRenderObject();
                    tipObj.trace = traceKey;
                    tipObj.type = 100;
                    items.add(tipObj);
                }
            }
            if (items.size()<=0){
                noNetLayout.setVisibility(View.GONE);
                noContentLayout.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }else {
                noNetLayout.setVisibility(View.GONE);
                noContentLayout.setVisibility(View.GONE);
                // Drops the error row left by an earlier failed load-more now that a page has
                // arrived.
                removeLoadErrorItems();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showFilters(SearchFilters searchFilters) {
        if (getActivity() == null){
            return;
        }
        getActivity().runOnUiThread(() -> {
            // The filter bar stays hidden until filter options arrive; the sort button starts
            // labelled with the first sort option.
            filtrateContainer.setVisibility(View.VISIBLE);

            comprehensiveButton.setText(searchFilters.sortGroup.options.get(0).name);
            orderView.bind(searchFilters.sortGroup, traceKey);
            filtrateGroup.bind(searchFilters.filters, traceKey);
        });
    }

    @Override
    public void showMessage(int errCode, String message) {
        // The page goes back one even when the fragment is detached, before the activity check.
        page--;
        if (getActivity() == null){
            return;
        }
        getActivity().runOnUiThread(() -> {
            // With no rows the whole list is replaced by the no-network view. Otherwise load-more
            // finishes as failed and any old error row is replaced by a new one at the end;
            // tapping it calls loadNextPage.
            if (items.size()<=0){
                noContentLayout.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }else {
                refreshLayout.finishLoadMore(false);
                removeLoadErrorItems();
                SearchRenderObject loadError = new SearchRenderObject();
                loadError.type = 101;
                items.add(loadError);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showError(int errCode, String message) {

    }


    /**
     * Does nothing before onViewCreated because refreshLayout is still null. With clear true the
     * keyword goes into search history and the sort and filters are reset. Either way both panels
     * close and page 1 is requested with withRecommend 1 whatever choices remain, unlike
     * requestFirstPage.
     */
    public void reload(final boolean clear){
        if (refreshLayout == null){
            return;
        }
        refreshLayout.setEnableLoadMore(true);
        noNetLayout.setVisibility(View.GONE);
        noContentLayout.setVisibility(View.GONE);
        dismissFilterPanel();

        String keyword = getKeyword();
        if (clear) {
            AppPrefs.saveUserSearchHistory(keyword);
            orderView.reset();
            filtrateGroup.reset();
            comprehensiveButton.setText(orderView.selectedKey);
        }
        orderView.setVisibility(View.GONE);
        updateComprehensiveButton(false);
        filtrateGroup.setVisibility(View.GONE);
        updateFilterButton(false);
        page = 1;
        requestPage(1);
    }

    @Override
    public void setPresenter(SearchResultCallback presenter) {
        this.presenter = presenter;
    }

    public void setFilterListener(SearchCallback callback){
        this.filterListener = callback;
    }

    public void setKeywordProvider(KeywordProvider provider){
        this.keywordProvider = provider;
    }

    public interface KeywordProvider{
        String getKeyword();
    }

    /**
     * Cancels both tagged requests; any reply that still arrives is dropped by the getActivity()
     * checks in the view callbacks.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (presenter != null){
            presenter.cancel();
        }
    }

    /**
     * Order matters: the presenter is created first and all views are looked up and assigned
     * before presenter.reset and reload(true) run at the end, since reload touches the layouts and
     * both panels.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null){
            traceKey = getArguments().getString("trace_key");
        }
        new SearchResultPresenter(this);
        refreshLayout = view.findViewById(R.id.search_refreshLayout);
        // Pull-to-refresh is off and load-more does not start by itself at the bottom; the user
        // pulls up to trigger loadNextPage.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnLoadMoreListener(layout -> loadNextPage());
        recyclerView = view.findViewById(R.id.search_recyclerview);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);

        // Any scroll state change closes the external filter panel through dismissFilterPanel.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                dismissFilterPanel();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        adapter = new ResultAdapter();
        recyclerView.setAdapter(adapter);
        filtrateContainer = view.findViewById(R.id.search_filtrate);
        // An empty click listener consumes taps on the filter bar so they do not fall through to
        // the list beneath.
        filtrateContainer.setOnClickListener(v -> {});
        comprehensiveButton = view.findViewById(R.id.search_filtrate_0);
        comprehensiveButton.setTrackInfo("40-4-5", 0, traceKey, new HashMap<>());
        // Toggles the sort panel; opening it also closes the filter panel and the external panel,
        // so at most one panel is open at a time.
        comprehensiveButton.setOnClickListener(v -> {
            if (orderView.getVisibility() == View.GONE){
                comprehensiveButton.getClickData();
                orderView.setVisibility(View.VISIBLE);
                orderView.refreshSelection();
                updateComprehensiveButton(true);

                dismissFilterPanel();
                filtrateGroup.setVisibility(View.GONE);
                updateFilterButton(false);

            }else {
                orderView.setVisibility(View.GONE);
                updateComprehensiveButton(false);
            }
        });
        filterButton = view.findViewById(R.id.search_filtrate_1);
        filterButton.setTrackInfo("40-4-7", 0, traceKey, new HashMap<>());
        // Mirror of the sort button: opening the filter panel closes the sort panel and the
        // external panel.
        filterButton.setOnClickListener(v -> {
            if (filtrateGroup.getVisibility() == View.GONE){
                filterButton.getClickData();

                filtrateGroup.setVisibility(View.VISIBLE);
                updateFilterButton(true);

                dismissFilterPanel();
                orderView.setVisibility(View.GONE);
                updateComprehensiveButton(false);
            }else {
                filtrateGroup.setVisibility(View.GONE);
                updateFilterButton(false);
            }
        });
        orderView = view.findViewById(R.id.search_order_view);
        orderView.setOrderViewStateListener(new SearchOrderViewGroup.OrderViewStateListener() {
            @Override
            public void onSelected(String name) {
                comprehensiveButton.setText(name);
                updateComprehensiveButton(false);

                page = 1;
                requestFirstPage();
            }

            @Override
            public void onDismiss() {
                updateComprehensiveButton(false);
            }
        });

        filtrateGroup = view.findViewById(R.id.search_filtrate_group);
        // Applying filters restarts from page 1 with the new choices.
        filtrateGroup.setFiltrateListener(() -> {
            updateFilterButton(false);

            page = 1;
            requestFirstPage();
        });

        noNetLayout = view.findViewById(R.id.view_no_net_layout);
        View connectError = view.findViewById(R.id.view_no_content_error);
        connectError.setVisibility(View.GONE);
        TextView noContent = view.findViewById(R.id.tv_action_intro);
        noContent.setText(R.string.search_result_no_content);
        // Retry from the no-network view. Filter options are fetched again only while the filter
        // bar is still hidden, meaning none have arrived yet; reload(false) keeps the current
        // choices.
        noNetLayout.setOnClickListener(v -> {
            noNetLayout.setVisibility(View.GONE);
            noContentLayout.setVisibility(View.GONE);
            if (filtrateContainer.getVisibility() == View.GONE){
                presenter.reset();
            }
            reload(false);
        });

        noContentLayout = view.findViewById(R.id.view_no_content_layout);
        // Same retry for the no-content view.
        noContentLayout.setOnClickListener(v -> {
            noNetLayout.setVisibility(View.GONE);
            noContentLayout.setVisibility(View.GONE);
            if (filtrateContainer.getVisibility() == View.GONE){
                presenter.reset();
            }
            reload(false);
        });

        presenter.reset();
        reload(true);
    }

    /**
     * The view type of each row is its SearchRenderObject type, so onCreateViewHolder and
     * getItemViewType must use the same codes.
     */
    public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FragmentActivity activity = getActivity();
            LayoutInflater inflater = LayoutInflater.from(activity);
            // 1: result, 2: recommendation, 100: bottom tip, 101: load error
            switch (viewType) {
                case 1: {
                    return new SearchResultViewHolder(inflater.inflate(
                            R.layout.module_view_holder_search_result, parent, false), activity);
                }
                case 2: {
                    return new SearchRecommendLineFourViewHolder(inflater.inflate(
                            R.layout.module_view_holder_search_recom_four, parent, false), activity);
                }
                case 100: {
                    return new BottomTipsViewHolder(inflater.inflate(
                            R.layout.fragment_book_store_item_tips, parent, false), activity);
                }
                case 101: {
                    return new LoadErrorViewHolder(inflater.inflate(
                            R.layout.fragment_book_store_item_load_error, parent, false),
                            activity);
                }
                default: {
                    return null;
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder,
                                     @SuppressLint("RecyclerView") int position) {
            ((BaseViewHolder) viewHolder).renderView(items.get(position),
                    new BaseViewHolder.ViewHolderListener() {
                        @Override
                        public void onClickListener(Object tag, String trackData, Object... ext) {
                            if (getActivity() == null) {
                                return;
                            }
                            if (viewHolder instanceof SearchResultViewHolder){
                                int id = (int) ext[0];
                                BookDetailActivity.startBookDetail(getActivity(), id, trackData);
                            }else if (viewHolder instanceof SearchRecommendLineFourViewHolder){
                                int id = (int) ext[0];
                                BookDetailActivity.startBookDetail(getActivity(), id, trackData);
                            }else if (viewHolder instanceof LoadErrorViewHolder){
                                loadNextPage();
                            }
                        }

                        @Override
                        public void onLongClick(Object tag, String trackData, Object... ext) {

                        }

                        @Override
                        public void onReadBtnClickListener(Object tag, String trackData, Object... ext) {

                        }
                    });
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            // Forwards recycling to the holder through viewRecycled.
            super.onViewRecycled(holder);
            ((BaseViewHolder)holder).viewRecycled();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Out-of-range positions report -1.
            if (items != null && position < items.size()){
                return items.get(position).type;
            }else {
                return -1;
            }
        }
    }
}
