/*
 * Lists one kind of record, chosen by the key_type extra, or, for type 3, the consumption records
 * of one book. Pull-to-refresh and load-more gestures call refreshData and loadMore, which ask the
 * presenter for a page. The presenter answers through showRecords or showError; these may be
 * called from any thread and post their work to the UI thread. Between pages the adapter's last
 * item may be a tips or error footer, and these methods add or remove it so the same footer is
 * never appended twice in a row. An empty first page, or a first load that fails, replaces the
 * list with the shared no-network view.
 */
package com.evveza.adreader.ui.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.ui.record.m.BaseRecord;
import com.evveza.adreader.ui.record.m.BookConsumeRecord;
import com.evveza.adreader.ui.record.m.ChapterConsumeRecord;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.view.AppRefreshHeaderView;

import java.util.HashMap;
import java.util.List;

public class RecordListActivity extends BaseActivity implements RecordView, RecordAdapter.RecordListener {
    private TextView titleView;
    private RecordAdapter adapter;
    private SmartRefreshLayout refreshLayout = null;
    private int recordType = 0;
    private int bookId;
    private String bookName;
    private int bookState;
    /**
     * Serves as both the empty-content view and the no-network view. Its enabled state decides
     * whether a tap on it starts a refresh, because a disabled view ignores clicks.
     */
    private View noNetView;
    private TextView noNetText;
    private TextView tipsText;

    /**
     * Set only through setPresenter. While it is null, refreshData and loadMore send no request.
     */
    RecordPresenter presenter;

    @Override
    public void setPresenter(RecordPresenter presenter) {
        this.presenter = presenter;
    }
    // view -----

    @Override
    public void showRecords(List<? extends BaseRecord> records, boolean isRefresh, boolean noMore) {
        // noNetView is assigned in initViews, so results that arrive before that are dropped.
        if (noNetView == null) {
            return;
        }
        runOnUiThread(() -> {
            // Ends whichever gesture started this request.
            if (isRefresh) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
            if (records == null || records.size() == 0) {
                // An empty first page shows the empty-content state with a type-specific tip and
                // disables load-more. It returns without touching the adapter, and it disables the
                // view so a tap does not refresh.
                if (isRefresh) {
                    noNetView.setEnabled(false);
                    noNetView.setVisibility(View.VISIBLE);
                    refreshLayout.setEnableLoadMore(false);
                    tipsText.setVisibility(View.VISIBLE);
                    if (recordType == 0) {
                        tipsText.setText("暂无会员开通记录");
                    } else if (recordType == 1) {
                        tipsText.setText("暂无获得记录");
                    } else if (recordType == 2) {
                        tipsText.setText("暂无消费记录");
                    } else if (recordType == 3) {
                        tipsText.setText("暂无消费记录");
                    }
                    ((ImageView) noNetView.findViewById(R.id.iv_not_net)).setImageResource(R.drawable.error_no_content);
                    noNetText.setVisibility(View.GONE);
                    return;
                } else {
                    noNetView.setVisibility(View.GONE);
                }
            }
            noNetView.setVisibility(View.GONE);
            if (isRefresh) {
                // A refresh replaces the list and jumps back to the top, while a load-more
                // appends.
                adapter.setItems(records);
                ((RecyclerView) findViewById(R.id.rc_record)).scrollToPosition(0);
            } else {
                adapter.appendItems(records);
            }
            // The tips footer is added only after a load-more. A first page that is already the
            // last, for example 8 records with noMore set, just disables load-more and adds no
            // footer.
            if (noMore) {
                refreshLayout.setEnableLoadMore(false);
                if (!isRefresh) {
                    addTipsFooter();
                }
            } else {
                refreshLayout.setEnableLoadMore(true);
            }
        });
    }

    @Override
    public void showError(int errorCode, String errorMsg, int showMode, boolean isRefresh) {
        if (noNetView == null) {
            return;
        }
        runOnUiThread(() -> {
            if (isRefresh) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
            // If records are on screen, a failed load-more gets the error footer and a failed
            // refresh keeps the old list. If nothing is shown, the no-network view appears
            // enabled, so a tap refreshes.
            if (adapter != null && adapter.getItemCount() > 0) {
                if (!isRefresh) {
                    addErrorFooter();
                }
            } else {
                noNetView.setVisibility(View.VISIBLE);
                noNetView.setEnabled(true);
                ((ImageView) noNetView.findViewById(R.id.iv_not_net)).setImageResource(R.drawable.error_no_network);
                noNetView.findViewById(R.id.tv_tips).setVisibility(View.VISIBLE);
                noNetText.setVisibility(View.VISIBLE);
            }
        });
    }
    // view finish ----

    @Override
    public void onRetry() {
        // The error footer is removed before autoLoadMore, whose callback reaches loadMore.
        removeErrorFooter();
        refreshLayout.autoLoadMore();
    }

    @Override
    public void onItemClick(BaseRecord record) {
        // Book rows open this screen again in book mode, passing isDel as the book state. Rows
        // with isSent == 1 are ignored, matching their hidden arrow.
        if (record instanceof BookConsumeRecord) {
            if (((BookConsumeRecord) record).isSent == 1) {
                return;
            }
            startForBook(this, ((BookConsumeRecord) record).bookId, ((BookConsumeRecord) record).bookName,
                    ((BookConsumeRecord) record).isDel);
        } else if (record instanceof ChapterConsumeRecord) {
            // Chapter rows open the reader at that chapter only while this screen's bookState is
            // 0; any other state shows a toast instead.
            if (bookState == 0) {
                String bookNameKey = BiLogManager.getInstance().buildTrace("2", "2-3-2", String.valueOf(bookId));
                AppHelper.openBookRead(this, bookId, ((ChapterConsumeRecord) record).chapterId, bookNameKey);
            } else {
                showToast("该书已下架！");
            }
        }
    }

    @Override
    public void onBookClick(BaseRecord record) {
        if (record instanceof BookConsumeRecord) {
            // Cover taps open the book detail with the record trace, since isRecord is true.
            openBook(((BookConsumeRecord) record).bookId, ((BookConsumeRecord) record).isDel, true);
        }
    }

    /**
     * The footer helpers act only on a non-empty list and only on its last item. The add helpers
     * skip when the same marker is already last, so repeated failures do not stack error footers.
     */
    private void removeErrorFooter() {
        if (adapter.getItemCount() > 0) {
            String id = adapter.getLastItemId();
            if ("-1".equals(id)) {
                adapter.removeLastItem();
            }
        }
    }

    private void addTipsFooter() {
        if (adapter.getItemCount() > 0) {
            String id = adapter.getLastItemId();
            if (!"-2".equals(id)) {
                BaseRecord footer = new BaseRecord();
                footer.recordId = "-2";
                adapter.addItem(footer);
            }
        }
    }

    private void removeTipsFooter() {
        if (adapter.getItemCount() > 0) {
            String id = adapter.getLastItemId();
            if ("-2".equals(id)) {
                adapter.removeLastItem();
            }
        }
    }

    private void addErrorFooter() {
        if (adapter.getItemCount() > 0) {
            String id = adapter.getLastItemId();
            if (!"-1".equals(id)) {
                BaseRecord footer = new BaseRecord();
                footer.recordId = "-1";
                adapter.addItem(footer);
            }
        }
    }

    private void refreshData() {
        if (presenter != null) {
            // Both footers are cleared before the first page is requested, and that page's result
            // decides whether one comes back.
            removeErrorFooter();
            removeTipsFooter();
            // Type 3 loads by book, passing the id as a string; every other type loads by type.
            if(recordType == 3) {
                presenter.refreshByBook(String.valueOf(bookId));
            } else {
                presenter.refreshByType(recordType);
            }
        }
    }

    private void loadMore() {
        if (presenter != null) {
            // Only the error footer is cleared before the next page is fetched.
            removeErrorFooter();
            if(recordType == 3) {
                presenter.loadMoreByBook(String.valueOf(bookId));
            } else {
                presenter.loadByType(recordType);
            }
        }
    }

    /**
     * Logs a show event, then starts the screen with key_type. onCreate falls back to type 0 when
     * the extra is missing.
     */
    public static void startForType(Context ctx, int recordType) {
        BiLogManager.getInstance().saveEvent("2-5-1", "show", new HashMap<>());
        Intent intent = new Intent(ctx, RecordListActivity.class);
        intent.putExtra("key_type", recordType);
        ctx.startActivity(intent);
    }

    /**
     * Always uses type 3 and passes the book id, name and state, which onCreate reads back.
     */
    public static void startForBook(Context ctx, int bookId, String bookName, int bookState) {
        BiLogManager.getInstance().saveEvent("2-6-1", "show", new HashMap<>());
        Intent intent = new Intent(ctx, RecordListActivity.class);
        intent.putExtra("key_type", 3);
        intent.putExtra("key_book_id", bookId);
        intent.putExtra("key_book_name", bookName);
        intent.putExtra("key_book_state", bookState);
        ctx.startActivity(intent);
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        findViewById(R.id.iv_back).setOnClickListener(view -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }

            finish();
        });
        if (recordType == 0) {
            titleView.setText("会员开通记录");
        } else if (recordType == 1) {
            titleView.setText("阅币获得记录");
        } else if (recordType == 2) {
            titleView.setText("消费记录");
        } else if (recordType == 3) {
            titleView.setText("消费详情");
            findViewById(R.id.g_bookname).setVisibility(View.VISIBLE);
            TextView tvBook = findViewById(R.id.tv_bookName);
            tvBook.setText(bookName);
            tvBook.setOnClickListener(view -> openBook(bookId, bookState, false));
        }
        noNetView = findViewById(R.id.rl_no_net);
        noNetText = findViewById(R.id.tv_no_net);
        tipsText = findViewById(R.id.tv_tips);
        // Tapping the enabled no-network view hides it and starts a refresh, which runs
        // refreshData through the listener below.
        noNetView.setOnClickListener(view -> {
            noNetView.setVisibility(View.GONE);
            refreshLayout.autoRefresh();
        });
        adapter = new RecordAdapter(recordType, this);
        ((RecyclerView) findViewById(R.id.rc_record)).setAdapter(adapter);

        refreshLayout = findViewById(R.id.rank_list_refreshLayout);
        refreshLayout.setRefreshHeader(new AppRefreshHeaderView(this));
        // Type 3 turns off automatic load-more at the end of the list, so further pages load only
        // when the user explicitly pulls up.
        if (recordType == 3) {
            refreshLayout.setEnableAutoLoadMore(false);
        } else {
            refreshLayout.setEnableAutoLoadMore(true);
        }
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                loadMore();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                refreshData();
            }
        });

        // Starts the first load as soon as the views exist.
        refreshLayout.autoRefresh();
    }

    private void openBook(int bookId, int bookState, boolean isRecord) {
        // Only state 0 opens the detail. isRecord picks the trace code: true gives "2-6-1" and
        // false gives "2-5-1".
        if (bookState == 0) {
            BookDetailActivity.startBookDetail(this, bookId,
                    isRecord ? BiLogManager.getInstance().buildTrace("2", "2-6-1", "" + bookId) : BiLogManager.getInstance().buildTrace("2", "2-5-1", "" + bookId));
        } else {
            showToast("该书已下架！");
        }
    }

    private void applyNightMode() {
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        // A missing read setting counts as day mode.
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            findViewById(R.id.main_mask).setVisibility(View.VISIBLE);
            AppHelper.setNavigationBarColor(R.color.readMenu, this);
        } else {
            findViewById(R.id.main_mask).setVisibility(View.GONE);
            AppHelper.setNavigationBarColor(R.color.color_white, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        applyNightMode();
        // Created before initViews, whose autoRefresh leads to refreshData, and refreshData skips
        // the request while presenter is null.
        new RecordPresenterImpl(this);
        // The extras must be read before initViews, which uses recordType for the title, the
        // adapter and the load-more mode.
        recordType = getIntent().getIntExtra("key_type", 0);
        bookId = getIntent().getIntExtra("key_book_id", 0);
        bookName = getIntent().getStringExtra("key_book_name");
        bookState = getIntent().getIntExtra("key_book_state", 0);
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).autoDarkModeEnable(true).init();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests and drops the presenter, so any later refresh or load-more does
        // nothing.
        if (presenter != null) {
            presenter.cancel();
            presenter = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list once when rechargeSucceeded is set, then clears the flag so later
        // resumes do not reload.
        if(rechargeSucceeded) {
            refreshData();
            rechargeSucceeded = false;
        }
    }
}
