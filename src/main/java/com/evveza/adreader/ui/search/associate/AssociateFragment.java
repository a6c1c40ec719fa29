/*
 * Shows search suggestions for a partly typed word as a list of book rows. searchAssociate clears
 * the list and asks the presenter, which posts a request and later calls showAssociates. That
 * method rebuilds the shared items list on the UI thread, and the inner adapter reads that list
 * directly for counts, view types and binding. The presenter is created in onViewCreated before
 * the first search, and onDetach cancels its pending requests. The host's SearchCallback gets
 * onComplete when the list changes scroll state or a row is tapped.
 */
package com.evveza.adreader.ui.search.associate;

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
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.ui.base.BaseFragment2;
import com.evveza.adreader.ui.search.SearchCallback;
import com.evveza.adreader.ui.search.model.SuggestItem;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;
import com.evveza.adreader.viewHolder.search.SearchAssociateSingleViewHolder;
import com.evveza.adreader.viewHolder.search.SearchAssociateTwoViewHolder;
import com.evveza.adreader.viewHolder.search.SearchRenderObject;

import java.util.ArrayList;
import java.util.List;

public class AssociateFragment extends BaseFragment2 implements AssociateView {


    /**
     * Set by AssociatePresenterImpl's constructor through setPresenter, so it stays null until
     * onViewCreated runs.
     */
    private AssociatePresenter presenter;
    private RecyclerView recyclerView;
    private AssociateAdapter adapter;
    private SearchCallback listener;
    /**
     * Copied into every row so clicks carry it; onViewCreated replaces it with the value from the
     * arguments.
     */
    private String traceKey = "";
    /**
     * The one backing list shared with the adapter; it is cleared and refilled in place rather
     * than replaced, so the adapter always reads the current rows.
     */
    private List<SearchRenderObject> items = new ArrayList<>();

    /**
     * onViewCreated reads the arguments back under these same two keys.
     */
    public static AssociateFragment newInstance(String associate, String traceKey) {
        AssociateFragment fragment = new AssociateFragment();
        Bundle args = new Bundle();
        args.putString("SEARCH_ASSOCIATE_TEXT", associate);
        args.putString("trace_key", traceKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPresenter(AssociatePresenter presenter) {
        this.presenter = presenter;
    }


    public void setListener(SearchCallback listener) {
        this.listener = listener;
    }

    @Override
    public void showAssociates(List<SuggestItem> data, String associateWord) {
        if (getActivity() == null) {
            return;
        }
        // Posting to the UI thread keeps the list and adapter changes on the main thread,
        // whichever thread delivers the network callback.
        getActivity().runOnUiThread(() -> {
            List<SearchRenderObject> newItems = new ArrayList<>();
            if (data != null) {
                int i = 0;
                for (SuggestItem suggestItem : data) {
                    SearchRenderObject sro = new SearchRenderObject();
                    // Rows without a subtitle get view type 1 and the others type 2, matching the
                    // two types onCreateViewHolder inflates.
                    if (TextUtils.isEmpty(suggestItem.subTitle)) {
                        sro.type = 1;
                    } else {
                        sro.type = 2;
                    }
                    sro.trace = traceKey;
                    // Zero-based position in the response, so the third suggestion gets 2.
                    sro.bookIndex = i++;
                    sro.bookInfo = suggestItem;
                    sro.associateWord = associateWord;
                    newItems.add(sro);
                }
            }
            // A null or empty response leaves items untouched; because searchAssociate already
            // cleared it, the list stays empty. Scrolling to the top first makes a new result show
            // from its first row.
            if (newItems.size() > 0) {
                recyclerView.scrollToPosition(0);
                items.clear();
                items.addAll(newItems);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showError(int code, String msg) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops search requests still in flight under the presenter's tag; showAssociates also
        // returns early once getActivity() is null.
        if (null != presenter) {
            presenter.cancel();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.module_search_fragment_associate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Constructing the presenter registers it through setPresenter, which must happen before
        // searchAssociate below calls presenter.search.
        new AssociatePresenterImpl(this);
        String associate = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            associate = bundle.getString("SEARCH_ASSOCIATE_TEXT");
            // Bundle.getString returns null for an absent key, so both the search word and
            // traceKey can be null here.
            traceKey = bundle.getString("trace_key");
        }
        recyclerView = view.findViewById(R.id.search_associate_recyclerview);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (null != listener) {
                    listener.onComplete();
                }
            }
        });
        adapter = new AssociateAdapter();
        recyclerView.setAdapter(adapter);
        // Runs the first search with the word passed to newInstance.
        searchAssociate(associate);
    }

    public void searchAssociate(String associate) {
        // Before onViewCreated the adapter and presenter do not exist, so early calls are ignored
        // rather than queued.
        if (adapter == null) {
            return;
        }
        // Clearing and notifying first removes the previous word's suggestions while the new
        // request is pending.
        items.clear();
        adapter.notifyDataSetChanged();
        presenter.search(associate);
    }

    public class AssociateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // Positions outside the list report -1.
            if (items != null && position < items.size()) {
                return items.get(position).type;
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Guards against a bind arriving after items has shrunk.
            if (position >= items.size()) {
                return;
            }
            ((BaseViewHolder) holder).renderView(items.get(position), new BaseViewHolder.ViewHolderListener() {
                @Override
                public void onClickListener(Object object, String trackInfo, Object... viewId) {
                    SearchRenderObject sro = (SearchRenderObject) object;
                    // Only the two suggestion holders open a book; the host's onComplete runs
                    // first, then the detail page starts with the bound row's book id and the
                    // holder's track info.
                    if (holder instanceof SearchAssociateSingleViewHolder || holder instanceof SearchAssociateTwoViewHolder) {
                        if (getActivity() == null)
                            return;
                        if (null != listener) {
                            listener.onComplete();
                        }
                        BookDetailActivity.startBookDetail(getActivity(), sro.bookInfo.id, trackInfo);
                    }
                }

                @Override
                public void onLongClick(Object object, String trackInfo, Object... viewId) {

                }

                @Override
                public void onReadBtnClickListener(Object object, String trackInfo, Object... vid) {

                }
            });
        }

        /**
         * Type 1 inflates the single-line layout and type 2 the two-line layout, both with the
         * activity as context.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FragmentActivity context = getActivity();
            LayoutInflater inflater = LayoutInflater.from(context);
            if (viewType == 1) {
                return new SearchAssociateSingleViewHolder(inflater.inflate(R.layout.module_view_holder_search_associate, parent, false), context);
            } else if (viewType == 2) {
                return new SearchAssociateTwoViewHolder(inflater.inflate(R.layout.module_view_holder_search_associate_two, parent, false), context);
            }
            return null;
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            ((BaseViewHolder) holder).viewRecycled();
        }
    }
}
