/*
 * Shows one channel's classification page as a six-column grid of banner, section-title, theme and
 * tag rows. On first creation it reads the channel id, title and trace from its arguments and
 * builds a ClassifyPresenterImpl, which registers itself here through setPresenter. It also wires
 * pull-to-refresh and the empty and no-network views to presenter.selectChannel. The presenter
 * answers through showClassifyTabs or loadError, which switch to the UI thread and then rebuild or
 * keep the shared items list and toggle the state views. ContentAdapter reads that same list,
 * using each row's selectedIndex as view type and span choice, and sends clicks to scheme URLs or
 * ClassifyActivity.
 */
package com.evveza.adreader.ui.main.bookclassify;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.evveza.adreader.R;
import com.evveza.adreader.ui.ShowableView;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.ui.base.BaseFragment;
import com.evveza.adreader.ui.classify.ClassifyActivity;
import com.evveza.adreader.ui.main.bookclassify.holder.BannerViewHolder2;
import com.evveza.adreader.ui.main.bookclassify.holder.ClassifyRenderObj;
import com.evveza.adreader.ui.main.bookclassify.holder.TagViewHolder;
import com.evveza.adreader.ui.main.bookclassify.holder.ThemeViewHolder;
import com.evveza.adreader.ui.main.bookclassify.holder.TitleViewHolder;
import com.evveza.adreader.ui.main.bookclassify.model.BookClassify;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.view.AppRefreshHeaderView;
import com.evveza.adreader.view.dlg.ProgressDlg;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类页面内容
 */

public class BookClassifyFragment2 extends BaseFragment implements BookClassifyTabView {
    /**
     * Assigned when onCreateView constructs ClassifyPresenterImpl, whose constructor calls
     * setPresenter; the refresh listener and onLazyLoad call it without a null check.
     */
    private BookClassifyPresenter presenter;
    /**
     * Stays -1 until arguments are read; if the bundle lacks the key the value becomes 0 instead.
     * onLazyLoad skips the show event while it is -1.
     */
    public int channelId = -1;      // 频道ID
    private String classifyTitle = "";
    /**
     * Rebuilt in onCreateView by extending the argument trace with the page id and channel id;
     * every row copies it into its BI data.
     */
    private String trace;

    private View rootView;
    private ProgressDlg progressDlg = null;
    private ViewGroup noContentLayout;
    private ViewGroup noNetLayout;
    /**
     * Set by showProgressDlg and cleared only by closeProgressDlg, so a second dialog is not
     * opened while a request is outstanding.
     */
    private boolean loading = false;
    /**
     * Rows in display order; final so the adapter, which reads it directly, always sees the same
     * list. Each rebuild happens on the UI thread and ends with notifyDataSetChanged.
     */
    private final List<ClassifyRenderObj> items = new ArrayList<>();
    private SmartRefreshLayout refreshLayout = null;
    private ContentAdapter adapter = null;
    /**
     * Queried by banner holders; while it is null the banner is treated as not shown.
     */
    private ShowableView showStateProvider;

    /**
     * Stores the values under the keys onCreateView reads back, e.g. newInstance(5, "X", "t")
     * later gives channelId 5 and classifyTitle "X".
     */
    public static BookClassifyFragment2 newInstance(int id, String title, String trace) {
        BookClassifyFragment2 fragment = new BookClassifyFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("ChannelId", id);
        bundle.putString("ClassifyTitle", title);
        bundle.putString("Trace", trace);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Replaces the whole row list with one presenter response. Row kinds are encoded in
     * selectedIndex: 0 banner, 1 title, 2 theme, 3 tag. Example: an ad block with items, a second
     * list named "A" with 4 items, and one named tag type with 3 groups give 1 + 1 + 4 + 1 + 3 =
     * 10 rows in that order.
     */
    @Override
    public void showClassifyTabs(BookClassify.SecondClassifyList secondList, List<BookClassify.TagType> tagTypes, BookClassify.AdBlock adBlock) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            // Checked again inside the posted task because the fragment can detach between posting
            // and running; without it the views below could be touched after detach.
            if (getActivity() == null || !isAttached) {
                return;
            }

            closeProgressDlg();
            if (refreshLayout != null) {
                refreshLayout.finishRefresh(false);
            }
            // Cleared first so a refresh replaces the previous rows instead of appending to them.
            items.clear();
            // The banner row is added only when the block has at least one ad item; its block id
            // goes into the BI data.
            if (null != adBlock && adBlock.adItems != null && adBlock.adItems.size() > 0 ) {
                ClassifyRenderObj obj = new ClassifyRenderObj();
                obj.gender = channelId;
                obj.refreshNeeded = true;
                obj.selectedIndex = 0;
                obj.searchText = "";
                obj.adItems = adBlock.adItems;
                Map<String, String> map = new HashMap<>();
                obj.addBiData("43-1-3", adBlock.blockId, trace, map);

                items.add(obj);
            }
            if (null != secondList && secondList.items != null && secondList.items.size() > 0 ) {
                // A header row is added only for a named list; unnamed lists still contribute
                // their theme rows.
                if (!TextUtils.isEmpty(secondList.name)) {
                    ClassifyRenderObj obj = new ClassifyRenderObj();
                    obj.refreshNeeded = true;
                    obj.selectedIndex = 1;
                    obj.searchText = secondList.name;
                    items.add(obj);
                }
                for (BookClassify.SecondClassify item : secondList.items) {
                    ClassifyRenderObj obj = new ClassifyRenderObj();
                    obj.gender = channelId;
                    obj.refreshNeeded = true;
                    obj.selectedIndex = 2;
                    obj.searchText = "";
                    // styleType and tagTitle are copied onto each row so the click handler can
                    // pass them to ClassifyActivity without the original response.
                    obj.styleType = secondList.listId;
                    obj.tagTitle = secondList.name;
                    obj.secondClassify = item;
                    Map<String, String> map = new HashMap<>();
                    obj.addBiData("43-1-5", item.classifyId, trace, map);
                    items.add(obj);
                }
            }
            if (null != tagTypes) {
                for (BookClassify.TagType type : tagTypes) {
                    // A tag type whose groups are null is skipped entirely, including its title
                    // row; an empty non-null group list still yields the title.
                    if (type.groups != null) {
                        if (!TextUtils.isEmpty(type.typeName)) {
                            ClassifyRenderObj obj = new ClassifyRenderObj();
                            obj.refreshNeeded = true;
                            obj.selectedIndex = 1;
                            obj.searchText = type.typeName;
                            items.add(obj);
                        }
                        for (BookClassify.TagType.TagGroup item : type.groups) {
                            ClassifyRenderObj obj = new ClassifyRenderObj();
                            obj.gender = channelId;
                            obj.refreshNeeded = true;
                            obj.selectedIndex = 3;
                            obj.searchText = "";
                            obj.styleType = type.typeId;
                            obj.tagTitle = type.typeName;
                            obj.tagGroup = item;
                            Map<String, String> map = new HashMap<>();
                            obj.addBiData("43-1-6", item.groupId, trace, map);
                            items.add(obj);
                        }
                    }
                }
            }
            // An empty rebuilt list shows the no-content view instead of the list. The adapter is
            // still notified so it drops any rows shown before.
            if (items.size() <= 0) {
                noContentLayout.setVisibility(View.VISIBLE);
                noNetLayout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            } else {
                noContentLayout.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void setShowStateProvider(ShowableView provider) {
        this.showStateProvider = provider;
    }

    @Override
    public void setPresenter(BookClassifyPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Shows the dialog only when nothing is listed yet and no load is marked as running, and
     * returns whether it showed one. loading is set before the activity check, so with no activity
     * it returns false and stays set until closeProgressDlg runs.
     */
    public boolean showProgressDlg() {
        if (items.size() <= 0 && !loading) {
            loading = true;
            if (getActivity() == null) {
                return false;
            }
            progressDlg = new ProgressDlg(getActivity(), 0);
            progressDlg.show();
            return true;
        }
        return false;
    }

    /**
     * Called from both result paths, so it also stops any refresh animation and clears loading,
     * letting a later showProgressDlg open a dialog again.
     */
    public void closeProgressDlg() {
        if (progressDlg != null && progressDlg.isShowing()) {
            progressDlg.dismiss();
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(false);
        }
        loading = false;
    }

    /**
     * On failure existing rows are kept; the no-network view appears only when the list is empty.
     * Example: after a successful load, a failed pull-to-refresh leaves the previous grid visible.
     */
    @Override
    public void loadError(int code, String msg) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (items.size() <= 0) {
                noContentLayout.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
            closeProgressDlg();
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is built once and reused: on later calls it is detached from its old parent and
        // returned, so items, adapter and presenter survive view recreation and the arguments are
        // read only the first time.
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        } else {
            Bundle bundle = getArguments();
            if (null != bundle) {
                channelId = bundle.getInt("ChannelId", 0);
                classifyTitle = bundle.getString("ClassifyTitle", "");
                trace = bundle.getString("Trace", "");
                // Adds the page id "43-1-1" and the channel id to the incoming trace before any
                // row uses it.
                trace = BiLogManager.getInstance().buildTrace(trace, "43-1-1", "" + channelId);
            }

            rootView = inflater.inflate(R.layout.module_fragment_book_classify_page, null);
            // The instance is not stored here; its constructor sets this fragment's presenter
            // field through setPresenter.
            new ClassifyPresenterImpl(this);

            refreshLayout = rootView.findViewById(R.id.book_classify_page_refreshLayout);
            refreshLayout.setRefreshHeader(new AppRefreshHeaderView(getActivity()));
            refreshLayout.setEnableAutoLoadMore(false);
            // Every refresh re-requests the channel; the result paths finish the refresh through
            // closeProgressDlg or finishRefresh.
            refreshLayout.setOnRefreshListener(refreshLayoutParam -> presenter.selectChannel(channelId));
            noContentLayout = rootView.findViewById(R.id.view_no_content_layout);
            // Tapping the empty or no-network view starts autoRefresh, which goes through the same
            // refresh listener.
            noContentLayout.setOnClickListener(view -> refreshLayout.autoRefresh());
            noNetLayout = rootView.findViewById(R.id.view_no_net_layout);
            noNetLayout.setOnClickListener(view -> refreshLayout.autoRefresh());

            items.clear();
            RecyclerView recyclerView = rootView.findViewById(R.id.book_classify_page_item_recyclerview);
            recyclerView.setHasFixedSize(true);
            // Six spans let rows take 6 (full width), 3 (two per row) or 2 (three per row).
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 6, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // Change animations are turned off for item updates; the cast assumes the default
            // animator type.
            if (null != recyclerView.getItemAnimator()) {
                ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            }

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });

            adapter = new ContentAdapter();
            recyclerView.setAdapter(adapter);
        }

        return rootView;
    }

    @Override
    protected void onLazyLoad() {
        if (channelId != -1) {
            BiLogManager.getInstance().saveEvent("43-1-1", "show", BiLogManager.getInstance().generateData(channelId, "43", ""));
        }
        if (items.size() <= 0) {
            presenter.selectChannel(channelId);
        }
    }

    public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // A position past the list end yields -1, which the span lookup treats as full width.
            if (position < items.size()) {
                return items.get(position).selectedIndex;
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Example: theme rows (2) take 3 of 6 spans so two share a row, tag rows
                        // (3) take 2 so three share a row, and banner and title rows take all 6.
                        switch (getItemViewType(position)) {
                            case 2: {
                                return 3;
                            }
                            case 3: {
                                return 2;
                            }
                            default:
                                return 6;
                        }
                    }
                });
            }
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FragmentActivity context = getActivity();
            LayoutInflater inflater = LayoutInflater.from(context);
            BaseViewHolder viewHolder = null;
            switch (viewType) {
                case 0:
                    viewHolder = new BannerViewHolder2(inflater.inflate(R.layout.module_view_holder_classify_banner, parent, false), context);
                    ((BannerViewHolder2)viewHolder).setFragmentStateListener(() -> !isHidden() && showStateProvider != null && showStateProvider.isShow());
                    break;
                case 1:
                    viewHolder = new TitleViewHolder(inflater.inflate(R.layout.module_view_holder_classify_title, parent, false), context);
                    break;
                case 2:
                    viewHolder = new ThemeViewHolder(inflater.inflate(R.layout.module_view_holder_classify_content_theme, parent, false), context);
                    break;
                case 3:
                    viewHolder = new TagViewHolder(inflater.inflate(R.layout.module_view_holder_classify_content_tag, parent, false), context);
                    break;
            }
            return viewHolder;
        }

        /**
         * The click handler reads the row from the holder's viewRenderObject instead of the bind
         * index, so it acts on whatever row the holder shows at click time.
         */
        @Override
        public void onBindViewHolder(@NonNull  RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int index) {
            ((BaseViewHolder)viewHolder).renderView(
                    items.get(index),
                    new BaseViewHolder.ViewHolderListener() {
                        @Override
                        public void onClickListener(Object sender, String trace, Object... objects) {
                            FragmentActivity context = getActivity();
                            if (context == null) {
                                return;
                            }
                            ClassifyRenderObj value = (ClassifyRenderObj) ((BaseViewHolder) viewHolder).viewRenderObject;
                            if (viewHolder instanceof BannerViewHolder2) {
                                // For banner clicks the sender is the tapped AdItem; its jumpUrl
                                // is opened with the trace the holder supplies.
                                BookClassify.AdBlock.AdItem item = (BookClassify.AdBlock.AdItem) sender;
                                if (getActivity() != null) {
                                    AppHelper.handleSchemeUrl(getActivity(), item.jumpUrl, "", trace);
                                }
                            } else if (viewHolder instanceof ThemeViewHolder) {
                                if (null != value.secondClassify) {
                                    // Theme rows open ClassifyActivity on the chosen second-level
                                    // list; rows without a secondClassify do nothing.
                                    ClassifyActivity.startWithSelectedList(
                                            context,
                                            channelId,
                                            classifyTitle,
                                            value.styleType,
                                            value.tagTitle,
                                            value.secondClassify.classifyId,
                                            value.secondClassify.name,
                                            value.secondClassify,
                                            trace
                                    );
                                }
                            } else if (viewHolder instanceof TagViewHolder) {
                                if (null != value.tagGroup) {
                                    // Tag rows open ClassifyActivity on the chosen tag group; rows
                                    // without a tagGroup do nothing.
                                    ClassifyActivity.startWithSelectedTag(
                                            context,
                                            channelId,
                                            classifyTitle,
                                            value.styleType,
                                            value.tagTitle,
                                            value.tagGroup.groupId,
                                            value.tagGroup.groupName,
                                            value.tagGroup,
                                            trace
                                    );
                                }
                            }
                        }

                        @Override
                        public void onReadBtnClickListener(Object sender, String trace, Object... objects) {

                        }

                        @Override
                        public void onLongClick(Object sender, String trace, Object... objects) {

                        }
                    }
            );
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            // Forwards recycling to the holder's viewRecycled hook after the default handling.
            super.onViewRecycled(holder);
            ((BaseViewHolder)holder).viewRecycled();
        }
    }
}
