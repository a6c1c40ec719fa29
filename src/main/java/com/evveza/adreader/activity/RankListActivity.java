/*
 * Shows one ranking section as a book list with pull-to-refresh and load-more. onCreate reads the
 * section id, title, source and priority book ids from the Intent, wires the views and calls
 * loadRankList for the first page. Later pages come from loadRankListPage through onRefresh and
 * onLoadMore. Both loaders write rankBeans and displayBeans and move pageIndex forward. Clicks and
 * scroll tracking look up rows in displayBeans by list position. Item clicks open the book detail
 * page and log an event, and scrolling feeds RankListVisibleBooks with the rows on screen.
 */
package com.evveza.adreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.rankList.RankListBean;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.model.RankListVisibleBooks;
import com.evveza.adreader.service.api.BookStoreApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.view.AppRefreshHeaderView;
import com.evveza.adreader.view.RankList.RankListAdapter;
import com.evveza.adreader.view.dlg.ProgressDlg;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜列表页
 */
public class RankListActivity extends BaseActivity implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,View.OnClickListener, OnRefreshLoadMoreListener {

    /**
     * Starts at 1. loadRankList always asks for page 1 and moves this to 2 on a non-empty result,
     * so the first load-more asks for page 2. A later refresh (page 1) that returns books sets it back to 2.
     */
    private int pageIndex = 1;
    /**
     * Replaced in onCreate by the SECTION_ID extra; it selects which ranking every getRankListData
     * call fetches.
     */
    private int sectionId = 1;
    /**
     * Intent extra keys. startRankListActivity writes them and onCreate reads them back, so both
     * sides must use these constants.
     */
    public final static String SECTION_ID = "sectionId";
    public final static String TITLE = "rankTitle";

    public static final String SOURCE ="source";

    public static final String PRIORITY_BOOK_IDS ="priorityBookIds";
    /**
     * Source tag from the Intent, used for visible-book tracking, the detail-page trace and click
     * events.
     */
    private String source;

    /**
     * Passed unchanged with every rank-list request; it is null when the caller put no such extra.
     */
    private String priorityBookIds ;

    private ListView listView;

    private RankListAdapter adapter;
    /**
     * rankBeans holds the page the server last returned. displayBeans is the full list the adapter
     * shows, and click and scroll positions index into it.
     */
    private List<RankListBean> rankBeans = new ArrayList<>();
    private List<RankListBean> displayBeans = new ArrayList<>();
    private RelativeLayout noNetLayout;
    private ProgressDlg progressDlg;
    private SmartRefreshLayout refreshLayout;
    /**
     * Set to 100 ms after each accepted refresh or load-more; earlier calls are rejected. Example:
     * a call accepted at 5000 ms sets 5100, so a call at 5050 is turned away.
     */
    private long lastRefreshTime;

    private View maskView;

    private TextView titleView;

    private ImageView slideToTopView;

    /**
     * Shared by both loadRankList callbacks. The no-network layout appears only when offline and
     * nothing has been loaded, so a list already on screen stays in view.
     */
    private void dismissLoadingAndCheckNet(){
        if (progressDlg != null) {
            progressDlg.dismiss();
        }
        if (!NetworkUtils.isConnected() && rankBeans .size() == 0) {
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setNavigationBarColor(int wColor) {
        // Window.setNavigationBarColor needs API 21, so on older devices the bar keeps its default
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(wColor));
        }
    }
    /**
     * onCreate calls finish when sectionId is 0 or the title is null, so callers need a nonzero id
     * and a non-null title.
     */
    public static void startRankListActivity(Activity activity,int sectionId,String sectionTitle, String source, String priorityBookIds){
        Intent intent = new Intent(activity,RankListActivity.class);
        intent.putExtra(SECTION_ID,sectionId);
        intent.putExtra(TITLE,sectionTitle);
        intent.putExtra(SOURCE,source);
        intent.putExtra(PRIORITY_BOOK_IDS,priorityBookIds);
        activity.startActivity(intent);
    }

    private void reportItemClick(int bookId){
        // Logs the click with the book id and this page's source tag.
        BiLogManager.getInstance().saveEvent("33-8-2", "click", BiLogManager.getInstance().generateData(bookId,source,""));
    }

    /**
     * First load, also used by the no-network retry. Unlike loadRankListPage it skips the up-front
     * network check and leaves the offline case to dismissLoadingAndCheckNet in both callbacks.
     */
    private void loadRankList() {
        try {
            BookStoreApi.instance().getRankListData(this, sectionId, 1, priorityBookIds, new ApiListener() {
                @Override
                public void onFailure(int code, String msg) {
                    runOnUiThread(() -> dismissLoadingAndCheckNet());
                }

                @Override
                public void onResponse(ApiResponse apiResponse) {
                    runOnUiThread(() -> {
                        dismissLoadingAndCheckNet();
                        // A nonzero code only closes the dialog and leaves the list as it was.
                        if (apiResponse.getCode() != 0) {
                            return;
                        }
                        List<RankListBean> mResult = (List<RankListBean>) AppHelper.convertObjectWithType(apiResponse.getData(), new TypeToken<List<RankListBean>>() {
                        }.getType());
                        // An empty result changes nothing. A non-empty result replaces the adapter
                        // list and increments pageIndex, for example from 1 to 2 on the first
                        // load.
                        if (mResult.size() > 0 && adapter != null) {
                            pageIndex++;
                            rankBeans = mResult;
                            adapter.setList(rankBeans);
                            displayBeans = rankBeans;
                        }
                    });
                }
            },null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches page 1 for refresh or a later page for load-more. It closes the matching indicator
     * in every outcome: failure, nonzero code, success, and an exception thrown while sending the
     * request.
     */
    private void loadRankListPage(final int page) {
        // Without NetworkUtils.isConnected() no request is made and only the no-network layout is shown.
        if (!NetworkUtils.isConnected()) {
            noNetLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            noNetLayout.setVisibility(View.GONE);
        }
        try {
            BookStoreApi.instance().getRankListData(this, sectionId, page, priorityBookIds, new ApiListener() {
                @Override
                public void onFailure(int code, String msg) {
                    runOnUiThread(() ->{
                        if (page == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    });
                }

                @Override
                public void onResponse(ApiResponse apiResponse) {
                    runOnUiThread(() -> {
                        // The indicator is closed before the code check, so it is never left
                        // spinning on an error reply.
                        if (page == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        if (apiResponse.getCode() != 0) {
                            return;
                        }
                        if (adapter != null) {
                            rankBeans = (List<RankListBean>) AppHelper.convertObjectWithType(apiResponse.getData(), new TypeToken<List<RankListBean>>() {
                            }.getType());
                            // Page 1 swaps in a new list through resetList and sets pageIndex to
                            // 2. A later page is appended and pageIndex is incremented, so loading
                            // page 3 leaves it at 4. An empty page shows a toast and keeps
                            // pageIndex, so the next load-more asks for the same page again.
                            if (rankBeans != null && rankBeans.size() > 0) {
                                if (page == 1) {
                                    displayBeans = adapter.resetList(rankBeans);
                                    pageIndex = 2;
                                } else {
                                    displayBeans = adapter.appendList(rankBeans);
                                    pageIndex++;
                                }
                            } else {
                                Toast.makeText(RankListActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Mirrors the callbacks so an exception still closes the indicator that started the
            // request.
            if (page == 1) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_no_net:
                // Retry from the no-network layout shows a progress dialog, and loadRankList's
                // callbacks close it.
                progressDlg = new ProgressDlg(this, 0);
                progressDlg.show();
                loadRankList();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_slide_to_top:
                if (listView != null) {
                    // Jumps to the first row; the button appears only after scrolling past row 3
                    // (see onScroll).
                    listView.setSelection(0);
                }
                break;
        }

    }

    private RankListVisibleBooks visibleBooks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_list);
        // A missing extra reads as 0, which counts as invalid.
        sectionId = getIntent().getIntExtra(SECTION_ID,0);
        if(sectionId==0){
            finish();
        }
        String sectionTitle = getIntent().getStringExtra(TITLE);
        if(sectionTitle==null){
            finish();
        }
        source = getIntent().getStringExtra(SOURCE);
        priorityBookIds = getIntent().getStringExtra(PRIORITY_BOOK_IDS);
        listView = findViewById(R.id.lv_rank_list);
        ImageView ivBack = findViewById(R.id.iv_back);
        noNetLayout = findViewById(R.id.rl_no_net);
        refreshLayout = findViewById(R.id.rank_list_refreshLayout);
        refreshLayout.setRefreshHeader(new AppRefreshHeaderView(this));
        // The same listener handles both pull-to-refresh and load-more.
        refreshLayout.setOnRefreshLoadMoreListener(this);
        maskView = findViewById(R.id.list_mask);
        titleView = findViewById(R.id.tv_title);
        slideToTopView = findViewById(R.id.iv_slide_to_top);
        adapter = new RankListAdapter(RankListActivity.this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        ivBack.setOnClickListener(this);
        noNetLayout.setOnClickListener(this);
        slideToTopView.setOnClickListener(this);
        titleView.setText(sectionTitle);
        // visibleBooks is created only after this call and after the scroll listener is set;
        // onScroll checks it for null.
        loadRankList();
        ImmersionBar.with(this).transparentStatusBar()
                .statusBarDarkFont(true)
                .autoDarkModeEnable(true)
                .init();
        visibleBooks = new RankListVisibleBooks(source);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Assumes list positions line up one-to-one with displayBeans.
        RankListBean listBean = displayBeans.get(position);
        int bookId = listBean.getBookId();
        // The trace passed to the detail page carries the source, the same event id as the click
        // log, and the book id as text.
        BookDetailActivity.startBookDetail(this,listBean.getBookId(), BiLogManager.getInstance().buildTrace(source,"33-8-2",bookId+""));
        reportItemClick(bookId);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Throttled by lastRefreshTime. Offline, it shows a toast and closes load-more; otherwise
        // it asks for pageIndex. Either way the 100 ms window restarts.
        if (System.currentTimeMillis() > lastRefreshTime) {
            if (!NetworkUtils.isConnected()) {
                Toast.makeText(this, "当前无网络，请稍后再试", Toast.LENGTH_SHORT).show();
                this.refreshLayout.finishLoadMore();
            } else {
                loadRankListPage(pageIndex);
            }
            lastRefreshTime = System.currentTimeMillis() + 100;
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Unlike onLoadMore, the network check comes before the throttle. A throttled refresh
        // closes its indicator at once.
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(this, "当前无网络，请稍后再试", Toast.LENGTH_SHORT).show();
            this.refreshLayout.finishRefresh();
            return;
        }
        if (System.currentTimeMillis() > lastRefreshTime) {
            loadRankListPage(1);
            lastRefreshTime = System.currentTimeMillis() + 100;
        } else {
            this.refreshLayout.finishRefresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume so a night-mode change made elsewhere shows on return. A null
        // setting counts as day.
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        if (null != readSettingInfo && readSettingInfo.isNight()) {
            maskView.setVisibility(View.VISIBLE);
            setNavigationBarColor(R.color.maskNightColor);
        } else {
            maskView.setVisibility(View.GONE);
            setNavigationBarColor(R.color.color_white);
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Returning true consumes long presses, so they do nothing on this page.
        return true;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleBooks != null) {
            // Works only when the visible window (first row, row count) differs from the last
            // call. Each visible id goes to checkBook while the set still holds the previous
            // window. The set is then rebuilt from the rows now on screen.
            if (!(visibleBooks.getFirstVisibleItem() == firstVisibleItem
                    && visibleBooks.getVisibleItemCount() == visibleItemCount)) {
                for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                    visibleBooks.checkBook(displayBeans.get(i).getBookId());
                }
                visibleBooks.clearBookSet();
                for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                    visibleBooks.addBook(displayBeans.get(i).getBookId());
                }
            }
            // Stored on every call so the next call can compare windows.
            visibleBooks.setFirstVisibleItem(firstVisibleItem);
            visibleBooks.setVisibleItemCount(visibleItemCount);
        }

        // Rows 0 to 3 at the top keep the button hidden; from row 4 onward it shows.
        if (firstVisibleItem >= 4) {
            slideToTopView.setVisibility(View.VISIBLE);
        } else {
            slideToTopView.setVisibility(View.GONE);
        }

    }
}
