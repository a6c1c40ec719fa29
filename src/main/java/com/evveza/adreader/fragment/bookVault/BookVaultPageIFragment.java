/*
 * The fragment caches its root view and adapter, and redraws the rows when new items arrive, on a
 * lazy load and on refresh. setChannelId stores the source and classify ids and builds the trace
 * that each classify, tag and role row holder receives before it renders. Row types are worked out
 * here from the list sizes, while the row count and each row's content come from BookVaultObject,
 * so both must follow the same layout. A progress dialog may cover the page until onLazyLoad draws
 * it and marks it rendered.
 */
package com.evveza.adreader.fragment.bookVault;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookVault.BookVaultBean;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.ui.base.BaseFragment;
import com.evveza.adreader.view.dlg.ProgressDlg;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;
import com.evveza.adreader.viewHolder.bookVault.BookVaultObject;
import com.evveza.adreader.viewHolder.bookVault.ClassifyViewHolder;
import com.evveza.adreader.viewHolder.bookVault.ThreeRoleViewHolder;
import com.evveza.adreader.viewHolder.bookVault.ThreeTagViewHolder;
import com.evveza.adreader.viewHolder.bookVault.TitleViewHolder;

import java.util.List;

/**
 * One page of the book vault tab: the classifies of a channel, two to a row, then the tags and the
 * roles, three to a row, each under its title. The rows are built by BookVaultObject from the
 * items handed in with setRadioGroupData; a tap opens the filtered book list.
 */
public class BookVaultPageIFragment extends BaseFragment {
    /**
     * View type ids for the adapter; TYPE_ROLE is also the default branch of onCreateViewHolder,
     * so any other type inflates a role row.
     */
    private static final int TYPE_CLASSIFY = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_TAG = 2;
    private static final int TYPE_ROLE = 3;

    private BookVaultBean.ItemsBean items;
    private int classifyId;
    private String sourceId = "";
    private String trace = "";
    private View rootView;
    private RecyclerView recyclerView;
    private VaultAdapter adapter;
    private ProgressDlg progressDlg;
    /**
     * Set by onLazyLoad and never cleared here, so once it is set showProgressDialog does nothing.
     */
    private boolean rendered = false;

    public static BookVaultPageIFragment newInstance() {
        return new BookVaultPageIFragment();
    }

    /**
     * The trace is built from sourceId, the same event code that onLazyLoad logs, and the id as
     * text; setRadioGroupData later replaces classifyId but leaves trace as it is.
     */
    public void setChannelId(String sourceId, int id) {
        this.sourceId = sourceId;
        this.classifyId = id;
        this.trace = BiLogManager.getInstance().buildTrace(sourceId, "10-1-1", "" + id);
    }

    public void setRadioGroupData(BookVaultBean.ItemsBean items, int id) {
        this.items = items;
        this.classifyId = id;
        // adapter exists only after onCreateView; before that the data is just stored, and
        // getItemCount reads it once the adapter is created.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public int getClassifyId() {
        return classifyId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and reused when the fragment's view is recreated; a
        // reused view still attached to its old parent is removed first, since a View can have
        // only one parent and adding it again would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_book_vault_page, container, false);
            recyclerView = rootView.findViewById(R.id.book_vault_page_recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new VaultAdapter();
            recyclerView.setAdapter(adapter);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void onLazyLoad() {
        BiLogManager.getInstance().saveEvent("10-1-1", "show", BiLogManager.getInstance().generateData(classifyId, sourceId, ""));
        // Expects onCreateView to have set adapter; it redraws with the items received so far,
        // then marks the page rendered and closes any open dialog.
        adapter.notifyDataSetChanged();
        rendered = true;
        closeProgressDlg();
    }

    /**
     * Shown while the page is swiped in before its rows were drawn; the first draw closes it.
     */
    public void showProgressDialog() {
        // Returns early when the page is already drawn, there is no activity, or a dialog is
        // already showing, so dialogs never stack.
        if (rendered || getActivity() == null || (progressDlg != null && progressDlg.isShowing())) return;
        progressDlg = new ProgressDlg(getActivity(), 0);
        progressDlg.show();
    }

    public void closeProgressDlg() {
        if (progressDlg != null && progressDlg.isShowing()) {
            progressDlg.dismiss();
        }
    }

    public void refreshPageItemFragment() {
        if (recyclerView == null) return;
        recyclerView.scrollToPosition(0);
        adapter.notifyDataSetChanged();
    }

    private static int classifyRows(BookVaultBean.ItemsBean items) {
        List<?> list = items.getClassifyList();
        // Two classifies to a row, rounding up: 5 classifies give (5+1)/2 = 3 rows, and 4 give 2.
        return list == null ? 0 : (list.size() + 1) / 2;
    }

    private static int tagRows(BookVaultBean.ItemsBean items) {
        List<?> list = items.getTagList();
        // Three tags to a row, rounding up, plus one title row: 7 tags give (7+2)/3 + 1 = 4 rows,
        // while no tags give 0 and no title.
        return list == null || list.isEmpty() ? 0 : (list.size() + 2) / 3 + 1;
    }

    /**
     * Rows in BookVaultObject's order: classify rows, then the tag title and tag rows, then the
     * role title and role rows.
     */
    private class VaultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // A count of zero while items is null also keeps getItemViewType, which reads items
            // without a check, from being called.
            return items == null ? 0 : BookVaultObject.getItemCount(items, false);
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 classify rows and 4 tag rows, positions 0 to 2 are classifies, 3 the tag
            // title, 4 to 6 tags, 7 the role title, and 8 on roles; these bounds must match the
            // rows BookVaultObject counts.
            int classify = classifyRows(items);
            int tags = tagRows(items);
            if (position < classify) return TYPE_CLASSIFY;
            if (position < classify + tags) return position == classify ? TYPE_TITLE : TYPE_TAG;
            return position == classify + tags ? TYPE_TITLE : TYPE_ROLE;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            switch (viewType) {
                case TYPE_CLASSIFY:
                    return new ClassifyViewHolder(inflater.inflate(R.layout.fragment_book_vault_item_classify, parent, false), getActivity());
                case TYPE_TITLE:
                    return new TitleViewHolder(inflater.inflate(R.layout.fragment_book_vault_item_title, parent, false), getActivity());
                case TYPE_TAG:
                    return new ThreeTagViewHolder(inflater.inflate(R.layout.fragment_book_vault_item_three, parent, false), getActivity());
                default:
                    return new ThreeRoleViewHolder(inflater.inflate(R.layout.fragment_book_vault_item_three, parent, false), getActivity());
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Only the classify, tag and role holders take the trace, and it is set before
            // renderView so the row is built with it; BookVaultObject gets the position and the
            // same false flag that getItemCount passes.
            if (holder instanceof ClassifyViewHolder) ((ClassifyViewHolder) holder).setTrace(trace);
            if (holder instanceof ThreeTagViewHolder) ((ThreeTagViewHolder) holder).setTrace(trace);
            if (holder instanceof ThreeRoleViewHolder) ((ThreeRoleViewHolder) holder).setTrace(trace);
            ((BaseViewHolder) holder).renderView(new BookVaultObject(items, classifyId, position, false, holder), null);
        }
    }
}
