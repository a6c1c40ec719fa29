/*
 * Shows one bookstore channel page: it reads the channel id and display flags from its arguments,
 * builds a presenter, and asks it to load the channel. The presenter answers through the
 * BookStoreView callbacks, which may arrive off the main thread, so each one posts its UI work to
 * the activity's UI thread. On success the bar title is set and a BookStoreItemFragment child is
 * added to list the channel's books. On failure a no-network or no-content view is shown, and
 * tapping either one calls reload() to try again. The presenter field is only assigned in
 * setPresenter, so loading depends on the presenter calling it during construction.
 */
package com.evveza.adreader.ui.main.bookstorepage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.ui.base.CachedViewFragment;
import com.evveza.adreader.ui.bookstore.BookStorePresenter;
import com.evveza.adreader.ui.bookstore.BookStorePresenterImpl;
import com.evveza.adreader.ui.bookstore.BookStoreView;
import com.evveza.adreader.ui.bookstore.bean.BookStoreSection;
import com.evveza.adreader.ui.main.bookstore.ad.AdBinder;
import com.evveza.adreader.ui.main.bookstore.ad.BookStoreAdController;
import com.evveza.adreader.ui.main.bookstore.ad.BookStoreItemFragment;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.view.YYImageView;

import java.util.HashMap;

public class BookStorePageFragment extends CachedViewFragment implements BookStoreView {

    /**
     * Title text in the page bar, filled with the channel name on success.
     */
    private TextView barTextView;
    /**
     * Error overlays hidden by reload() and shown again by the matching error callback.
     */
    private ViewGroup noNetView;
    private ViewGroup noContentView;


    private BookStorePresenter presenter;

    /**
     * True only when the fragment was made by newClassifyInstance; it decides which
     * BookStoreItemFragment factory loadBookList uses.
     */
    private boolean hideSearch;
    private boolean classifyMode;
    /**
     * Tracking id built in onViewCreated and passed to the child list and the search icon.
     */
    private String statId;
    /**
     * Parsed from the CHAN_ID argument; it stays 0 when the argument is missing or empty.
     */
    private int channelId;

    /**
     * Both error views are hidden before the request so that an old error cannot stay on screen;
     * the callback for the new result shows one again if needed.
     */
    private void reload() {
        noNetView.setVisibility(View.GONE);
        noContentView.setVisibility(View.GONE);
        presenter.loadPage(channelId);
    }

    /**
     * Only hide_search, classify and CHAN_ID are written into the arguments, and hide_search is
     * always true here.
     */
    public static BookStorePageFragment newClassifyInstance(String classifyName, String channelId, boolean classifyMode) {
        BookStorePageFragment fragment = new BookStorePageFragment();
        Bundle args = new Bundle();
        args.putBoolean("hide_search", true);
        args.putBoolean("classify", classifyMode);
        args.putString("CHAN_ID", channelId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets only the channel id, so onViewCreated reads hide_search and classify as false.
     */
    public static BookStorePageFragment newInstance(String channelId) {
        BookStorePageFragment fragment = new BookStorePageFragment();
        Bundle args = new Bundle();
        args.putString("CHAN_ID", channelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.module_fragment_main_book_store_page;
    }

    /**
     * The type is the channel's feedPage from loadSuccess. The fragment is committed with
     * commitAllowingStateLoss, so adding it after the host's state is saved does not throw.
     */
    private void loadBookList(int type) {
        BookStoreItemFragment fragment;
        if (hideSearch) {
            fragment = BookStoreItemFragment.newInstance(statId, true, classifyMode);
        } else {
            fragment = BookStoreItemFragment.newInstanceNoClassify(statId, true);
        }
        fragment.setChannelId(channelId);
        fragment.setPageType(type);

        // Every ad slot method here does nothing, isShow always reports true and
        // needReloadChannelInfo always reports false.
        fragment.setAdController(new BookStoreAdController() {
            @Override
            public void loadBigImg(ViewGroup adLayout, AdBinder adBinder) {

            }

            @Override
            public void closeBigImg() {

            }

            @Override
            public void loadThreeImg(ViewGroup adLayout, AdBinder adBinder) {

            }

            @Override
            public void closeThreeImg() {

            }

            @Override
            public void loadRightImg(ViewGroup adLayout, AdBinder adBinder) {

            }

            @Override
            public void closeRightImg() {

            }

            @Override
            public void pauseAd() {

            }

            @Override
            public void resumeAd() {

            }

            @Override
            public boolean isShow() {
                return true;
            }

            @Override
            public boolean needReloadChannelInfo(BookStoreItemFragment fragment) {
                return false;
            }
        });

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.book_store_page_group, fragment, BookStoreItemFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void setPresenter(BookStorePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loadErrorNoData(int failCode, String message) {
        // Returns early when the fragment has no activity, because the callback can arrive after
        // detach.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            noContentView.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void loadErrorNoNet(int failCode, String message) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            noNetView.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void loadSuccess(BookStoreSection channel) {
        // The activity and isAttached are checked again inside the runnable, because the fragment
        // can detach between posting and running.
        if (getActivity() == null) return;

        getActivity().runOnUiThread(() -> {
            if (getActivity() == null || !isAttached) {
                return;
            }
            barTextView.setText(channel.name);
            loadBookList(channel.feedPage);
        });

    }

    /**
     * Left empty because loading starts from onViewCreated through reload().
     */
    @Override
    protected void onLazyLoad() {
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The instance is not kept here; the presenter field is only filled when setPresenter is
        // called with it.
        new BookStorePresenterImpl(this);
        Bundle args = getArguments();
        if (args != null) {

            String channelIdStr = args.getString("CHAN_ID");
            if (!TextUtils.isEmpty(channelIdStr)) {
                // Integer.parseInt throws NumberFormatException for non-numeric text; for example
                // "12" gives channelId 12.
                channelId = Integer.parseInt(channelIdStr);
            }

            hideSearch = args.getBoolean("hide_search", false);
            classifyMode = args.getBoolean("classify", false);
        }

        // Built after parsing, so the trace carries the channel id as text, for example "12", or
        // "0" when no id was given.
        statId = BiLogManager.getInstance().buildTrace("30", "30-2-6", "" + channelId);


        // In classify mode the whole page bar is hidden; otherwise it is shown.
        if (classifyMode) {
            rootView.findViewById(R.id.book_store_page_bar).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.book_store_page_bar).setVisibility(View.VISIBLE);
        }

        barTextView = rootView.findViewById(R.id.book_store_page_bar_text);

        YYImageView searchView = rootView.findViewById(R.id.book_store_page_search);

        searchView.setTrackInfoAndShow("33-10-1", 0, statId, new HashMap<>());
        // The listener receives a statKey from the icon, and it is forwarded with the search
        // scheme URL.
        searchView.setOnClickListener((v, statKey) -> {
            if (getActivity() == null) {
                return;
            }
            AppHelper.handleSchemeUrl(getActivity(), "evveza://bookStore/search/", "", statKey);
        });


        noNetView = rootView.findViewById(R.id.view_no_net_layout);
        noContentView = rootView.findViewById(R.id.view_no_content_layout);

        noNetView.setOnClickListener(v -> {
            reload();
        });

        noContentView.setOnClickListener(v -> {
            reload();
        });


        // Starts the first load as soon as the views are found and wired.
        reload();
    }
}
