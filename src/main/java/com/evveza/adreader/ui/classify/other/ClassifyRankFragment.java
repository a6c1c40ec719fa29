/*
 * Shows a ranked, tag-filterable book list inside a host activity that must implement
 * ClassifyPageHost, which supplies the page type, ids and tag options. The first load starts
 * through autoRefresh at the end of view setup. Refresh and load-more requests go through
 * DefaultBookListSource, whose onBooksLoaded and onLoadFailed callbacks post to the UI thread to
 * fill RankBookAdapter or show the empty or offline view. Tag picks from either the AutoLineLayout
 * header or the adapter go through applyFilterMap, which rewrites filterValue and selectedText
 * before a fresh load. Scrolling past one screen height swaps the header for a floating bar with
 * the current tag label and a back-to-top button, and exposure and click events are logged through
 * BiLogManager.
 */
package com.evveza.adreader.ui.classify.other;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.NetworkUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.evveza.adreader.R;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.bean.bookVault.BookVaultConditionSearchDataBean;
import com.evveza.adreader.ui.base.CachedViewFragment;
import com.evveza.adreader.ui.classify.BookListCallback;
import com.evveza.adreader.ui.classify.BookListSource;
import com.evveza.adreader.ui.classify.ClassifyPageHost;
import com.evveza.adreader.ui.classify.DefaultBookListSource;
import com.evveza.adreader.ui.classify.VaultFilterListener;
import com.evveza.adreader.ui.classify.rank.RankBookAdapter;
import com.evveza.adreader.ui.classify.view.AutoLineLayout;
import com.evveza.adreader.ui.main.bookclassify.model.BookClassify;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.util.cache.AppInfoHolder;
import com.evveza.adreader.view.AppRefreshHeaderView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements BookListCallback so that the presenter created in onCreate can deliver pages and
 * failures back to this fragment.
 */
public class ClassifyRankFragment extends CachedViewFragment implements BookListCallback {

    ConstraintLayout headLayout, singleTagLayout;
    private ConstraintLayout floatLayout;
    TextView singleTagText;
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    private View noNetView, upView;
    private TextView noNetText, tipsText;

    private String headTitle;
    private String order;
    private String trace;

    ClassifyPageHost host;
    RankBookAdapter adapter;
    /**
     * Running sum of vertical scroll deltas since the last refresh or back-to-top tap, compared
     * against the screen height to decide when the floating bar appears.
     */
    private int scrollOffset;

    /**
     * Filter sent with every load, built by applyFilterMap as a comma-joined list; an empty string
     * means no tag filter.
     */
    private String filterValue = "";
    /**
     * Label for the collapsed tag bar: the chosen option names joined by dashes, or this default
     * when the tag map is empty.
     */
    private String selectedText = "全部";
    /**
     * Set once the adapter reports a filter result, so that tapping the collapsed bar resyncs the
     * header's selection.
     */
    private boolean tagChanged;
    private AutoLineLayout autoLineLayout;

    private BookListSource presenter;
    /**
     * Maps each tag-row key to the chosen option index as text; it is handed to the adapter and
     * the header and replaced by the incoming map on each tag change.
     */
    private HashMap selectedTags = new HashMap();

    /**
     * Logs a click or show event for a condition item, then returns a trace extended with the
     * item's id; the click path passes that trace on to navigateToModule.
     */
    private String reportConditionEvent(BookVaultConditionSearchDataBean item, boolean isClick) {
        Map<String, Object> params = BiLogManager.getInstance().generateData(item.getId(), trace,"");
        BiLogManager.getInstance().saveEvent("43-2-6", isClick ? "click" : "show", params);
        return BiLogManager.getInstance().buildTrace(trace, "43-2-6", String.valueOf(item.getId()));
    }
    /**
     * Id -1 is reserved for the expand/collapse event and records the open flag as 1 or 0;
     * otherwise only the collapsed tag bar's id and the up button's id log anything, and any other
     * id is ignored.
     */
    private void reportLayoutEvent(int id, boolean isClick) {
        if (id == -1) {
            HashMap<String, String> map = new HashMap<>();
            map.put("open", String.valueOf(isClick ? 1 : 0));
            Map<String, Object> params = BiLogManager.getInstance().generateDataFromMap(0, trace, map);
            BiLogManager.getInstance().saveEvent("43-2-7", isClick ? "click" : "show", params);
        } else {
            Map<String, Object> params = BiLogManager.getInstance().generateData(0, trace,"");
            if (id == singleTagLayout.getId()) {
                BiLogManager.getInstance().saveEvent("43-2-4", isClick ? "click" : "show", params);
            } else if (id == upView.getId()) {
                BiLogManager.getInstance().saveEvent("43-2-5", isClick ? "click" : "show", params);
            }
        }
    }
    /**
     * Logs a click on one tag option; the position indexes the host's option list, and positions
     * past its end are dropped.
     */
    private void reportTagSelection(int position, boolean isOpen, boolean isFloat) {
        if(host.getSelectedItems() == null || position > host.getSelectedItems().size() - 1) return;
        BookClassify.TagFilter.FilterOption option = host.getSelectedItems().get(position);
        HashMap<String, String> map = new HashMap<>();
        map.put("type", String.valueOf(host.getPageType()));
        map.put("id", String.valueOf(option.optionId));
        map.put("float", String.valueOf(isFloat ? 1 : 0));
        map.put("isOpen", String.valueOf(isOpen ? 1 : 0));
        Map<String, Object> params = BiLogManager.getInstance().generateDataFromMap(0, trace, map);
        BiLogManager.getInstance().saveEvent("43-2-3", "click", params);
    }
    /**
     * Logs a show event for each tag option in a range picked by the flags. The floating header
     * logs all options whatever the position. Inline and open logs from position to the end, so
     * position 3 of 8 options logs 3 to 7. Inline and closed logs the options before position, so
     * position 3 logs 0 to 2, and positions past the end are rejected.
     */
    private void reportTagRange(boolean isFloat, boolean isOpen, int position) {
        if (position < 0 || host.getSelectedItems() == null) return;
        if (!isOpen && position > host.getSelectedItems().size() - 1) return;
        int start, end = position;
        if (isFloat) {
            start = 0;
            end = host.getSelectedItems().size();
        } else {
            // When opened, report from the given position to the end; otherwise the tags before it
            start = isOpen ? position : 0;
            if (isOpen) {
                end = host.getSelectedItems().size();
            }
        }
        for (int i = start; i < end; i++) {
            BookClassify.TagFilter.FilterOption option = host.getSelectedItems().get(i);
            HashMap<String, String> map = new HashMap<>();
            map.put("type", String.valueOf(host.getPageType()));
            map.put("id", String.valueOf(option.optionId));
            map.put("float", String.valueOf(isFloat ? 1 : 0));
            map.put("isOpen", String.valueOf(isOpen ? 1 : 0));
            Map<String, Object> params = BiLogManager.getInstance().generateDataFromMap(0, trace, map);
            BiLogManager.getInstance().saveEvent("43-2-3", "show", params);
        }
    }

    public ClassifyRankFragment() {
    }

    /**
     * Requests the first page for the current filter. When offline with more than one item already
     * listed, it keeps the list, shows a message and ends the spinner instead of calling the
     * presenter. With an empty list the request still goes out, and the failure path shows the
     * offline view.
     */
    private void loadBooks() {
        if (host == null) return;
        if (!NetworkUtils.isConnected() && adapter.getItemCount() > 1) {
            host.showMessage("当前无网络，请重试！");
            refreshLayout.finishRefresh();
            return;
        }
        // TextUtils.isEmpty also catches null, so a null filter is sent as an empty string.
        if (TextUtils.isEmpty(filterValue)) filterValue = "";

        // Page type 0 uses the tag-filter request and any other type uses the alternate one,
        // matching how applyFilterMap builds filterValue for each type.
        if (host.getPageType() == 0) {
            presenter.loadBooksFilteredByTags(host.getModuleId(), host.getFirstClassifyId(), host.getSecondClassifyId(), filterValue, order, true, false);
        } else {
            presenter.loadBooksFilteredByTagsAlt(host.getModuleId(), host.getFirstClassifyId(), host.getSecondClassifyId(), filterValue, order, true, false);
        }
    }

    /**
     * Next page for the pull-up gesture; unlike loadBooks it has no offline check, so an offline
     * failure is left to onLoadFailed.
     */
    private void loadMore() {
        if (host == null) return;
        if (host.getPageType() == 0) {
            presenter.loadBooksFilteredByTags(host.getModuleId(), host.getFirstClassifyId(), host.getSecondClassifyId(), filterValue, order, false, false);
        } else {
            presenter.loadBooksFilteredByTagsAlt(host.getModuleId(), host.getFirstClassifyId(), host.getSecondClassifyId(), filterValue, order, false, false);
        }
    }

    /**
     * The arguments are read back in onCreate: key_head becomes the header and adapter title,
     * key_order the order sent with every load, and key_trace the base for logged events.
     */
    public static ClassifyRankFragment newInstance(String trace, String classifyId, String headText, String order) {
        ClassifyRankFragment fragment = new ClassifyRankFragment();
        Bundle args = new Bundle();
        args.putString("key_id", classifyId);
        args.putString("key_order", order);
        args.putString("key_head", headText);
        args.putString("key_trace", trace);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onBooksLoaded(List<BookVaultConditionSearchDataBean> books, boolean isRefresh, boolean isEnd) {
        // All view work is posted with runOnUiThread; the method returns early if the views are
        // not yet bound or the fragment has no activity.
        if (noNetView == null || getActivity() == null) return;

        getActivity().runOnUiThread(() -> {
            // Finish refresh or load-more
            if (isRefresh) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
            // Show the empty view when a refresh returned nothing
            if (books == null || books.size() == 0) {
                // An empty refresh shows the no-content image with the tips text, disables the
                // overlay so a tap does not retry, and turns load-more off; an empty later page
                // only hides the overlay.
                if (isRefresh) {
                    noNetView.setEnabled(false);
                    noNetView.setVisibility(View.VISIBLE);
                    refreshLayout.setEnableLoadMore(false);
                    tipsText.setVisibility(View.VISIBLE);
                    ImageView imageView = noNetView.findViewById(R.id.iv_not_net);
                    imageView.setImageResource(R.drawable.error_no_content);
                    noNetText.setVisibility(View.GONE);
                } else {
                    noNetView.setVisibility(View.GONE);
                }
            } else {
                noNetView.setVisibility(View.GONE);
            }
            // Update adapter
            if (isRefresh) {
                // A refresh replaces the list and jumps to the top, so scrollOffset restarts at 0
                // to keep the floating-bar logic in step with the real scroll position.
                adapter.setBooks(books);
                recyclerView.scrollToPosition(0);
                scrollOffset = 0;
            } else {
                adapter.appendBooks(books);
            }
            // Handle end of list
            if (isEnd) {
                refreshLayout.setEnableLoadMore(false);
                if (adapter != null && adapter.getItemCount() > 0) {
                    adapter.setQuery(this.getString(R.string.item_no_load_text), false);
                }
            } else {
                refreshLayout.setEnableLoadMore(true);
            }
        });
    }

    /**
     * Turns a tag map into filterValue and selectedText. Each value must parse as an int that
     * indexes host.getSelectedItems(), or parseInt or get throws. Index 0 adds nothing to the
     * filter but still adds its name to the label. Page type 0 sends option names, and other types
     * send the map keys. Example: {"1":"3","2":"0"} on type 0 gives option 3's name as filterValue
     * and a label of option 3's and option 0's names joined by a dash, in the map's iteration
     * order.
     */
    public void applyFilterMap(HashMap tagsMap) {
        if (host == null) {
            return;
        }
        int type = host.getPageType();
        StringBuffer idSb = new StringBuffer();
        StringBuffer nameSb = new StringBuffer();
        List<BookClassify.TagFilter.FilterOption> items = host.getSelectedItems();
        // When the host has no options, the previous filterValue and selectedText are kept.
        if (items == null || items.size() == 0) {
            return;
        }
        Iterator iterator = tagsMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String layoutIndex = entry.getKey().toString();
            int tagIndex = Integer.parseInt(entry.getValue().toString());
            if (tagIndex != 0) {
                if (type == 0) {
                    idSb.append(items.get(tagIndex).optionName);
                    idSb.append(",");
                } else {
                    idSb.append(layoutIndex);
                    idSb.append(",");
                }
            }
            nameSb.append(items.get(tagIndex).optionName);
            nameSb.append("-");
        }
        // The trailing separator is cut off; an empty builder resets to no filter or to the
        // default label.
        if (idSb.length() == 0) {
            filterValue = "";
        } else {
            filterValue = idSb.substring(0, idSb.length() - 1);
        }
        if (nameSb.length() == 0) {
            selectedText = "全部";
        } else {
            selectedText = nameSb.substring(0, nameSb.length() - 1);
        }
    }

    @Override
    public void onLoadFailed(int errorCode, String errorMessage, boolean isRefresh) {
        if (noNetView == null || getActivity() == null) return;

        getActivity().runOnUiThread(() -> {
            // Finish refresh or load-more
            if (isRefresh) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
            // Handle error UI if necessary
            if (adapter != null && adapter.getItemCount() > 1) {
                if (isRefresh) {
                    if (host != null) {
                        host.showMessage("当前无网络，请重试！");
                    }
                } else {
                    if (adapter != null) {
                        adapter.setQuery(this.getString(R.string.item_load_error_text), true);
                    }
                }
            } else {
                noNetView.setVisibility(View.VISIBLE);
                noNetView.setEnabled(true);
                noNetText.setVisibility(View.VISIBLE);
                ImageView imageView = noNetView.findViewById(R.id.iv_not_net);
                imageView.setImageResource(R.drawable.error_no_network);

                TextView technicalTips = noNetView.findViewById(R.id.tv_tips);
                technicalTips.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host is bound here, before any view is built, because onViewCreated hands
        // host.getSelectedItems() to the adapter; a context that does not implement
        // ClassifyPageHost throws at once.
        if (context != null && context instanceof ClassifyPageHost) {
            host = (ClassifyPageHost) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ClassifyFragmentInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the arguments stored by newInstance and creates the presenter that calls back into
        // this fragment; both happen before onViewCreated starts the first load.
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            order = this.getArguments().getString("key_order");
            headTitle = this.getArguments().getString("key_head");
            trace = this.getArguments().getString("key_trace");
        }

        presenter = new DefaultBookListSource(this);
    }

    @Override
    public void onDetach() {
        // Releases the presenter and, through releaseResources, drops the host and the adapter;
        // the loaders and hasTags check host for null, so later calls to them do nothing.
        super.onDetach();
        if (presenter != null) {
            presenter.release();
        }
        releaseResources();
    }

    private void releaseResources() {
        host = null;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (presenter != null) {
            presenter.release();
        }
    }

    /**
     * Called from the adapter's hideLoading callback; it sends the same request as loadMore but
     * with the last flag set to true.
     */
    private void loadNextPage() {
        if (host == null) return;
        if (host.getPageType() == 0) {
            presenter.loadBooksFilteredByTags(host.getModuleId(), host.getFirstClassifyId(), host.getSecondClassifyId(), filterValue, order, false, true);
        } else {
            presenter.loadBooksFilteredByTagsAlt(host.getModuleId(), host.getFirstClassifyId(), host.getSecondClassifyId(), filterValue, order, false, true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If floatLayout is already set, the views were bound on an earlier call, so setup is
        // skipped; this avoids a second adapter, duplicate listeners and another initial load.
        if (floatLayout != null) return;

        floatLayout = rootView.findViewById(R.id.cl_float);
        headLayout = rootView.findViewById(R.id.cl_head_layout);
        singleTagLayout = rootView.findViewById(R.id.cl_tag_single);

        autoLineLayout = headLayout.findViewById(R.id.al_layout);
        autoLineLayout.setFloatMark(true);
        // Runs before singleTagText is bound; its tag callbacks only use singleTagText later,
        // after setup has finished.
        setupAutoLineLayout();

        TextView tagsText = headLayout.findViewById(R.id.tv_tag_tips);
        tagsText.setText(headTitle);

        singleTagText = singleTagLayout.findViewById(R.id.tv_single_tag);
        singleTagText.setText(selectedText);

        recyclerView = rootView.findViewById(R.id.rl_book_list);
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        noNetView = rootView.findViewById(R.id.rl_no_net);
        noNetText = rootView.findViewById(R.id.tv_no_net);
        tipsText = rootView.findViewById(R.id.tv_tips);
        // Tapping the overlay retries by hiding it and starting a refresh; it only reacts while
        // enabled, which onLoadFailed sets and an empty refresh clears.
        noNetView.setOnClickListener(v -> {
            noNetView.setVisibility(View.GONE);
            refreshLayout.autoRefresh();
        });
        // The adapter reports tag and condition actions back here; it receives the host's options
        // and the current selectedTags so its inline tag rows start in step with the header.
        adapter = new RankBookAdapter(R.layout.item_classify_tags, headTitle, new VaultFilterListener() {
            @Override
            public void showError(String msg) {
                if (host != null) {
                    host.showMessage(msg);
                }
            }

            @Override
            public void hideLoading() {
                loadNextPage();
            }

            @Override
            public void onSortChanged(boolean isOpen, int position) {
                reportTagRange(false, isOpen, position);
            }

            @Override
            public void onConditionSelected(BookVaultConditionSearchDataBean item) {
                String trace = reportConditionEvent(item, true);
                if (host != null) {
                    host.navigateToModule(item.getId(), trace);
                }
            }

            @Override
            public void onConditionRemoved(BookVaultConditionSearchDataBean item) {
                reportConditionEvent(item, false);
            }

            @Override
            public void onTabChanged(int position, boolean isOpen) {
                ClassifyRankFragment.this.reportTagSelection(position, isOpen, false);
            }

            @Override
            public void onRefreshState(boolean isOpen) {
                reportLayoutEvent(-1, isOpen);
            }

            @Override
            public void onFilterResult(HashMap tagsMap) {
                // Marks the selection as changed, rebuilds the filter and the label, reloads, and
                // mirrors the choice into the header layout.
                tagChanged = true;
                selectedTags = tagsMap;
                applyFilterMap(selectedTags);
                singleTagText.setText(selectedText);
                loadBooks();
                if (autoLineLayout != null) {
                    autoLineLayout.updateSelection(selectedTags);
                }
            }
        }, host.getSelectedItems(), selectedTags);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is negative when scrolling up, so the sum tracks the distance from the top.
                // Example: on a 2000-pixel-tall screen the floating bar shows once the user has
                // scrolled 2000 pixels down, and it hides again below that.
                scrollOffset += dy;
                if (scrollOffset >= AppInfoHolder.getInstance().getDisplayMetrics().heightPixels) {
                    if (hasTags()) {
                        floatLayout.setVisibility(View.VISIBLE);
                        // Show events are logged only when a view goes from GONE to VISIBLE, not
                        // on every scroll frame.
                        if (singleTagLayout.getVisibility() == View.GONE) {
                            reportLayoutEvent(singleTagLayout.getId(), false);
                        }
                        singleTagLayout.setVisibility(View.VISIBLE);
                        headLayout.setVisibility(View.GONE);
                        if (upView.getVisibility() == View.GONE) {
                            reportLayoutEvent(upView.getId(), false);
                        }
                        upView.setVisibility(View.VISIBLE);
                    } else {
                        // Without tags there is nothing to float, so the inline header stays.
                        floatLayout.setVisibility(View.GONE);
                        headLayout.setVisibility(View.VISIBLE);
                        upView.setVisibility(View.GONE);
                    }
                } else {
                    floatLayout.setVisibility(View.GONE);
                    headLayout.setVisibility(View.VISIBLE);
                    upView.setVisibility(View.GONE);
                }
            }
        });

        refreshLayout.setRefreshHeader(new AppRefreshHeaderView(getContext()));
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadBooks();
            }
        });

        upView = rootView.findViewById(R.id.iv_up);
        // Back-to-top resets scrollOffset together with the scroll position, so counting starts
        // again from zero, and logs a click.
        upView.setOnClickListener((v) -> {
            scrollOffset = 0;
            floatLayout.setVisibility(View.GONE);
            upView.setVisibility(View.GONE);
            recyclerView.scrollToPosition(0);
            reportLayoutEvent(v.getId(), true);
        });

        singleTagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickThrottle drops repeated taps on the same view; without tags the bar does
                // nothing.
                if (ClickThrottle.isRepeatClick(v.getId())) return;
                if (!hasTags()) return;
                headLayout.setVisibility(View.VISIBLE);
                // The header is resynced only after an adapter-side filter change; header-side
                // changes already call updateSelection themselves.
                if (tagChanged) {
                    autoLineLayout.updateSelection(selectedTags);
                }
                singleTagLayout.setVisibility(View.GONE);
                reportLayoutEvent(v.getId(), true);
            }
        });
        refreshLayout.autoRefresh();
    }

    /**
     * Without tag options, the header row and its divider are hidden and no listener is set.
     * Otherwise it passes 32 dp converted to pixels to setConfig, routes tag changes to a reload,
     * and seeds the layout with the host's options and the current selection.
     */
    private void setupAutoLineLayout() {
        if (!hasTags()) {
            autoLineLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.v_tag_line).setVisibility(View.GONE);
            return;
        }
        autoLineLayout.setConfig(AppHelper.dpToPx(32.0f), -1, new AutoLineLayout.TagListener() {
            @Override
            public void showLimitNotice(String msg) {
                if (host != null) {
                    host.showMessage(msg);
                }
            }

            @Override
            public void onTagsChanged(HashMap<String, String> tagsMap) {
                // Header-side changes leave tagChanged alone, since the header already shows this
                // selection.
                selectedTags = tagsMap;
                applyFilterMap(tagsMap);
                singleTagText.setText(selectedText);
                autoLineLayout.updateSelection(tagsMap);
                loadBooks();
            }

            @Override
            public void onExpandStateChanged(boolean isOpen, int position) {
                reportTagRange( true, isOpen, position);
            }

            @Override
            public void onLayoutFinished(boolean isOpen, int position) {

            }

            @Override
            public void onTagSelected(int position, boolean isOpen) {
                reportTagSelection(position, isOpen, true);
            }
        });
        autoLineLayout.setTagData(host.getSelectedItems(), selectedTags);
    }

    /**
     * True only with a bound host that offers at least one tag option; it gates the header and the
     * floating bar.
     */
    private boolean hasTags() {
        return host != null && host.getSelectedItems() != null && host.getSelectedItems().size() != 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_classify_rank;
    }

    @Override
    protected void onLazyLoad() {
    }
}
