/*
 * Holds the search-history list screen: it reads saved keywords from AppPrefs, turns each into a
 * render object and shows them in a RecyclerView, with a trailing "clear history" row.
 * renderObjects is shared by the fragment and its inner HistoryAdapter, which reads it directly,
 * so every change to it is followed by notifyDataSetChanged. onViewCreated reads the trace key,
 * sets up the list and adapter, then calls reloadHistory; calls to reloadHistory before that do
 * nothing. Row clicks go back out through HistoryListener, and any scroll state change is reported
 * through the SearchCallback.
 */
package com.evveza.adreader.ui.search.history;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.ui.base.BaseFragment2;
import com.evveza.adreader.ui.search.SearchCallback;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;
import com.evveza.adreader.viewHolder.search.ClearHistoryViewHolder;
import com.evveza.adreader.viewHolder.search.SearchHistoryViewHolder;
import com.evveza.adreader.viewHolder.search.SearchRenderObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史 Fragment
 * <p>
 * 负责展示用户搜索历史、点击回调和清空功能。
 * 历史数据从 AppPrefs 读取（简单字符串数组）。
 */
public class SearchHistoryFragment extends BaseFragment2 {

    /**
     * onViewCreated looks up search_history_recyclerview in the view it is given, so this layout
     * must contain that id.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.module_search_fragment_history;
    }

    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    /**
     * The adapter reads this list directly; type 0 entries are keywords and the single type 1
     * entry is the clear row.
     */
    private List<SearchRenderObject> renderObjects = new ArrayList<>();
    /**
     * Stays empty unless the arguments carry "trace_key"; it is copied into every render object
     * built in reloadHistory.
     */
    private String traceKey = "";

    /** 点击历史条目 / 清空的回调 */
    private HistoryListener historyListener;
    /** 滚动状态回调 */
    private SearchCallback scrollListener;

    /**
     * Both callbacks are looked up only when a row is clicked, so the listener can be set before
     * or after the view exists.
     */
    public interface HistoryListener {
        void onHistoryClicked(String keyword);
        void onHistoryCleared();
    }

    /**
     * The trace is stored under "trace_key" so it can be read back from the arguments in
     * onViewCreated.
     */
    public static SearchHistoryFragment newInstance(String trace) {
        SearchHistoryFragment fragment = new SearchHistoryFragment();
        Bundle args = new Bundle();
        args.putString("trace_key", trace);
        fragment.setArguments(args);
        return fragment;
    }

    public void setHistoryListener(HistoryListener listener) {
        this.historyListener = listener;
    }

    public void setScrollListener(SearchCallback callback) {
        this.scrollListener = callback;
    }

    /** 从 AppPrefs 重新加载历史数据并刷新列表 */
    public void reloadHistory() {
        // recyclerView is null until onViewCreated runs, so earlier calls return without loading
        // anything.
        if (recyclerView == null) return;

        // Empties the shown list first, so a rebuild never adds rows on top of the old ones.
        if (renderObjects.size() > 0) {
            renderObjects.clear();
            recyclerView.scrollToPosition(0);
            adapter.notifyDataSetChanged();
        }

        String[] hisArray = AppPrefs.getUserSearchHistoryArray();
        // Counts only kept names, so ["a", "", "b"] gives "a" index 0 and "b" index 1.
        int index = 0;
        for (String name : hisArray) {
            if (!TextUtils.isEmpty(name)) {
                SearchRenderObject ro = new SearchRenderObject();
                ro.type = 0;
                ro.searchNameIndex = index;
                ro.searchName = name;
                ro.trace = traceKey;
                renderObjects.add(ro);
                index++;
            }
        }
        // 清空历史按钮（type=1）
        SearchRenderObject clearObj = new SearchRenderObject();
        // Added even when there is no history, in which case the list holds only this one row.
        clearObj.trace = traceKey;
        clearObj.type = 1;
        renderObjects.add(clearObj);

        recyclerView.scrollToPosition(0);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments traceKey keeps its empty-string default.
        Bundle args = getArguments();
        if (args != null) {
            traceKey = args.getString("trace_key");
        }

        recyclerView = view.findViewById(R.id.search_history_recyclerview);
        // The list's own size does not depend on its rows, which lets RecyclerView skip relayout
        // when items change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires on every scroll state change (start, settle, stop), not only when
                // scrolling ends.
                if (scrollListener != null) scrollListener.onComplete();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The adapter must be set before reloadHistory, because reloadHistory calls
        // adapter.notifyDataSetChanged.
        adapter = new HistoryAdapter();
        recyclerView.setAdapter(adapter);

        reloadHistory();
    }

    /** 搜索历史列表适配器：SearchHistoryViewHolder 和 ClearHistoryViewHolder */
    public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // The returned type, 0 or 1, selects the branch in onCreateViewHolder.
            if (renderObjects != null && position < renderObjects.size()) {
                return renderObjects.get(position).type;
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            return renderObjects.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            final BaseViewHolder viewHolder = (BaseViewHolder) holder;
            viewHolder.renderView(renderObjects.get(position), new BaseViewHolder.ViewHolderListener() {
                @Override
                public void onClickListener(Object data, String trackData, Object... extras) {
                    SearchRenderObject ro = (SearchRenderObject) data;
                    // The row kind is decided by the holder's class, not by the render object's
                    // type field.
                    if (holder instanceof SearchHistoryViewHolder) {
                        // 点击历史条目
                        if (historyListener != null) {
                            historyListener.onHistoryClicked(ro.searchName);
                        }
                    } else if (holder instanceof ClearHistoryViewHolder) {
                        // 点击清空按钮：清空 AppPrefs 历史并刷新列表
                        AppPrefs.clearUserSearchHistory();
                        renderObjects.clear();
                        recyclerView.scrollToPosition(0);
                        adapter.notifyDataSetChanged();
                        if (historyListener != null) {
                            historyListener.onHistoryCleared();
                        }
                    }
                }

                @Override
                public void onReadBtnClickListener(Object data, String trackData, Object... extras) {}

                @Override
                public void onLongClick(Object data, String trackData, Object... extras) {}
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // Rows are inflated with the host activity's inflater, and that same activity is
            // passed to each view holder.
            FragmentActivity activity = getActivity();
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            switch (viewType) {
                case 0:
                    holder = new SearchHistoryViewHolder(layoutInflater.inflate(R.layout.module_view_holder_search_history, parent, false), activity);
                    break;
                case 1:
                    holder = new ClearHistoryViewHolder(layoutInflater.inflate(R.layout.module_view_holder_clear_search_history, parent, false), activity);
                    break;
                default:
                    break;
            }
            return holder;
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            // Lets the holder release whatever it set up in renderView before it is reused.
            BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
            baseViewHolder.viewRecycled();
        }
    }
}
