/*
 * Shows the search start page: a grid of hot books, plus hot keywords forwarded to the host.
 * onViewCreated builds the presenter and starts loadHome. The result arrives in showData or
 * showError, which switch on the UI thread between the content root, a no-content layout and a
 * no-network layout. Tapping either fallback layout calls retry, the hot group's refresh button
 * reloads directly, and onDetach cancels pending loads.
 */
package com.evveza.adreader.ui.search.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evveza.adreader.R;
import com.evveza.adreader.ui.base.BaseFragment2;
import com.evveza.adreader.ui.search.SearchCallback;
import com.evveza.adreader.ui.search.model.HotSearchData;

import java.util.List;

public class HomeFragment extends BaseFragment2 implements HomeView {

    private HomePresenter presenter;
    private ViewGroup homeRoot;
    private HotSearchGroup hotGroup;
    private HotWordsListener hotWordsListener;
    private SearchCallback searchListener;
    private ViewGroup noNetLayout;
    private ViewGroup noContentLayout;
    /**
     * Replaced from the arguments and passed to the hot group with the book list.
     */
    private String traceKey = "";

    public static HomeFragment newInstance(String traceKey) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("trace_key", traceKey);
        fragment.setArguments(args);
        return fragment;
    }

    public void retry() {
        // Returns unless a fallback layout is showing, so a call while content is visible does
        // nothing.
        if (noNetLayout.getVisibility() == View.GONE && noContentLayout.getVisibility() == View.GONE) {
            return;
        }
        // Hides every view while the reload runs; showData or showError then reveals one of them.
        homeRoot.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        noContentLayout.setVisibility(View.GONE);
        presenter.loadHome();
    }

    @Override
    public void setPresenter(HomePresenter presenter) {
        this.presenter = presenter;
    }

    public void setHotWordsListener(HotWordsListener hotWordsListener) {
        this.hotWordsListener = hotWordsListener;
    }

    public void setSearchListener(SearchCallback listener) {
        this.searchListener = listener;
    }

    @Override
    public void showData(HotSearchData data) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            // Keywords go to the listener whenever data is non-null, even when no hot books came
            // back.
            if (null != hotWordsListener && null != data) {
                hotWordsListener.onHotWords(data.hotKeywords);
            }
            // Null data or an empty hot-book list shows the no-content layout instead.
            if (null != data && null != data.hotBooks && data.hotBooks.size() > 0) {
                homeRoot.setVisibility(View.VISIBLE);
                hotGroup.showHotSearches(getActivity(), data.hotBooks, traceKey);
            } else {
                homeRoot.setVisibility(View.GONE);
                noContentLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (null != presenter) {
            presenter.cancel();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.module_search_fragment_home;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            traceKey = bundle.getString("trace_key");
        }
        // Constructing the presenter fills the presenter field through setPresenter, which the
        // loadHome call below relies on.
        new HomePresenterImpl(this);
        homeRoot = view.findViewById(R.id.search_home_root);
        hotGroup = view.findViewById(R.id.search_home_hot_group);
        hotGroup.setHotGroupListener(() -> {
            presenter.loadHome();
        });
        presenter.loadHome();
        // A tap on empty space of the page notifies the host's onComplete.
        view.setOnClickListener(v -> {
            if (null != searchListener) {
                searchListener.onComplete();
            }
        });

        noNetLayout = view.findViewById(R.id.view_no_net_layout);
        noNetLayout.setOnClickListener(v -> {
            retry();
        });
        noContentLayout = view.findViewById(R.id.view_no_content_layout);
        noContentLayout.setOnClickListener(v -> {
            retry();
        });
    }

    @Override
    public void showError(int code, String msg) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            // Every error, including a nonzero server code, shows the no-network layout.
            homeRoot.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        });
    }

    public interface HotWordsListener {
        void onHotWords(List<String> words);
    }
}
