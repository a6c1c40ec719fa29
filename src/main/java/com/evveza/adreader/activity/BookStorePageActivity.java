/*
 * Shows a single book-store channel page in its own screen. A caller starts it through the static
 * launcher with a channel id and a trace string, and onCreate reads both back, wires the views and
 * asks the presenter for the page. The presenter answers through the view callbacks. Success sets
 * the title and adds a feed fragment; the two errors reveal a tappable retry layout. onResume dims
 * the screen with a mask when the reading settings are in night mode.
 */
package com.evveza.adreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.ui.bookstore.BookStorePresenter;
import com.evveza.adreader.ui.bookstore.BookStorePresenterImpl;
import com.evveza.adreader.ui.bookstore.BookStoreView;
import com.evveza.adreader.ui.bookstore.bean.BookStoreSection;
import com.evveza.adreader.ui.main.bookstore.ad.AdBinder;
import com.evveza.adreader.ui.main.bookstore.ad.BookStoreAdController;
import com.evveza.adreader.ui.main.bookstore.ad.BookStoreItemFragment;

public class BookStorePageActivity extends BaseActivity implements BookStoreView {

    public static final String PAGE_CHANNEL_ID = "page_channel_id";
    public static final String PAGE_TRACE = "page_trace";

    /**
     * Puts the extras under the same keys onCreate reads back. A missing channel id later reads as
     * 0.
     */
    public static void startBookStorePageActivity(Activity activity, int channelId, String pageTrace) {
        Intent intent = new Intent(activity, BookStorePageActivity.class);
        intent.putExtra(PAGE_CHANNEL_ID, channelId);
        intent.putExtra(PAGE_TRACE, pageTrace);
        activity.startActivity(intent);
    }


    private int channelId;
    private String pageTrace;

    /**
     * Runs from loadSuccess on the UI thread. The fragment gets the channel and the feedPage value
     * as its page type, plus an ad controller whose methods are empty. It is added under the
     * fragment's class name as tag into the page container.
     */
    private void addPageFragment(int pageType) {
        BookStoreItemFragment fragment = BookStoreItemFragment.newInstanceNoClassify(pageTrace, true);
        fragment.setChannelId(channelId);
        fragment.setPageType(pageType);
        // This page shows no ads, so the controller does nothing
        fragment.setAdController(new BookStoreAdController() {
            @Override
            public boolean isShow() {
                return true;
            }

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
            public boolean needReloadChannelInfo(BookStoreItemFragment fragment) {
                return false;
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.book_store_page_layout, fragment, BookStoreItemFragment.class.getName());
        // Allowing state loss lets the add go through even when the result arrives after the
        // activity saved its state. In that case the fragment may be missing after a restore.
        ft.commitAllowingStateLoss();
    }

    private TextView titleText;
    private ViewGroup noNetLayout;
    private ViewGroup noContentLayout;
    private View maskView;
    private BookStorePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter registers itself through setPresenter
        new BookStorePresenterImpl(this);
        setContentView(R.layout.activity_book_store_page);

        // Defaults to 0 when the extra is absent, and that value is still sent to the presenter.
        channelId = getIntent().getIntExtra(PAGE_CHANNEL_ID, 0);
        pageTrace = getIntent().getStringExtra(PAGE_TRACE);

        ImageView backImg = findViewById(R.id.top_tool_bar_back_img);
        View backTextView = findViewById(R.id.top_tool_bar_back);
        // The back text view finishes the activity. The back image found just above gets no
        // listener here.
        backTextView.setOnClickListener(v -> finish());
        titleText = findViewById(R.id.top_tool_bar_text);
        noNetLayout = findViewById(R.id.view_no_net_layout);
        noContentLayout = findViewById(R.id.view_no_content_layout);
        // Tapping either error layout retries the same channel load.
        noNetLayout.setOnClickListener(v -> reloadData());
        noContentLayout.setOnClickListener(v -> reloadData());

        maskView = findViewById(R.id.vault_act_list_mask);
        // Must come after the presenter is created and the views are looked up. reloadData uses
        // presenter, noNetLayout and noContentLayout, so calling it earlier would hit null fields.
        reloadData();

        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .autoDarkModeEnable(true)
                .init();
    }

    /**
     * Hides both error layouts first. Only the layout for the error reported on this attempt shows
     * again.
     */
    private void reloadData() {
        noNetLayout.setVisibility(View.GONE);
        noContentLayout.setVisibility(View.GONE);

        presenter.loadPage(channelId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReadSettingInfo info = AppPrefs.getReadSetting();
        // A null setting counts as day mode, so the mask is hidden and the bar is white.
        if (info != null && info.isNight()) {
            maskView.setVisibility(View.VISIBLE);
            setNavBarColor(R.color.maskNightColor);
        } else {
            maskView.setVisibility(View.GONE);
            setNavBarColor(R.color.color_white);
        }
    }

    private void setNavBarColor(int color) {
        // Window.setNavigationBarColor exists only from API 21. On older devices the navigation
        // bar keeps its default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(color));
        }
    }

    @Override
    public void setPresenter(BookStorePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loadSuccess(BookStoreSection param) {
        // Presenter results may arrive off the main thread, so view changes are posted to the UI
        // thread.
        runOnUiThread(() -> {
            titleText.setText(param.name);
            addPageFragment(param.feedPage);
        });
    }

    @Override
    public void loadErrorNoNet(int error, String msg) {
        runOnUiThread(() -> {
            // The error code and message are not shown; only the no-network layout is revealed.
            noNetLayout.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void loadErrorNoData(int error, String msg) {
        runOnUiThread(() -> {
            // As with the network error, the arguments go unused and only the empty-content layout
            // appears.
            noContentLayout.setVisibility(View.VISIBLE);
        });
    }
}
