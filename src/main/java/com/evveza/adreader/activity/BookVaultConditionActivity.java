/*
 * Shows a book list filtered by groups of conditions. It first fetches the filter groups, takes
 * the first option of each as the default, draws one horizontal option bar per group, then
 * requests page one of matching books. Tapping an option updates the matching query field and
 * requests page one again; the refresh layout's load-more requests the next page and appends it.
 * All rows live in renderObjects, each with a type (0 header, 1 book, 100 end tips, 101 load
 * error) that the inner adapter maps to a view holder. Scroll callbacks slide the filter header
 * away, show a summary bar and a back-to-top button past a boundary, and report newly visible
 * books to BiLogManager once scrolling stops.
 */
package com.evveza.adreader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.BiInfo;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.bookVault.BookVaultConditionDataBean;
import com.evveza.adreader.bean.bookVault.BookVaultConditionSearchBean;
import com.evveza.adreader.bean.bookVault.BookVaultConditionSearchDataBean;
import com.evveza.adreader.service.api.BookSelectedApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.ScreenUtils;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.view.AppRefreshHeaderView;
import com.evveza.adreader.view.FiltrationHorizontalScrollView;
import com.evveza.adreader.view.dlg.ProgressDlg;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;
import com.evveza.adreader.viewHolder.bookStore.BottomTipsViewHolder;
import com.evveza.adreader.viewHolder.bookVault.BookVaultConditionHeaderViewHolder;
import com.evveza.adreader.viewHolder.bookVault.BookVaultConditionNormalViewHolder;
import com.evveza.adreader.viewHolder.bookVault.BookVaultConditionRenderObject;
import com.evveza.adreader.viewHolder.bookVault.LoadErrorViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BookVaultConditionActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FiltrationRecyclerViewAdapter adapter;

    private LinearLayout headerContain;
    /**
     * Read again from headerContain on every scroll callback, so it follows the header's current
     * laid-out height.
     */
    private int headerHeight;
    private TextView errorText;
    private RelativeLayout noContentLayout;
    private RelativeLayout showLayout;
    private TextView filterSummaryText;
    private LinearLayout typeHeaderLayout;
    private ImageView floatingButton;
    private ViewGroup noContentView;
    private LinearLayoutManager layoutManager;

    private BookVaultConditionRenderObject headerObject;

    /**
     * Total vertical distance scrolled since the list was last put back at the top; it grows with
     * positive dy and shrinks with negative dy.
     */
    private int scrollOffset = 0;
    /**
     * How far the filter header is pushed up; the header is translated by its negative, so 0 means
     * fully shown. It is reset to 0 on a return to the top or a tap on the summary bar.
     */
    private int scrollBase = 0;

    /**
     * Backing list for the adapter; index 0 is the header object after each fresh query, followed
     * by book rows and at most one trailing tips or error row.
     */
    private List<BookVaultConditionRenderObject> renderObjects = new ArrayList<>();

    private ProgressDlg progressDlg = null;
    /**
     * Stops a second dialog from being created while one is already on screen.
     */
    private boolean progressShowing = false;
    /**
     * Next page number to request on load-more; appendSearchResults sets it to 2 after a fresh
     * first page and adds one per appended page.
     */
    private int page = 1;

    private String orderBy;
    private String wordsRange;
    private String fullFlag;
    private String classifySecond;
    private String trace;
    private String tag;
    private String classify;

    /**
     * Current choice per filter group key. Being a LinkedHashMap, it keeps the order in which keys
     * were first put, and replacing a choice keeps that key's place, so the summary text lists
     * groups in a stable order.
     */
    private Map<String, BookVaultConditionDataBean.ListBean> selectedItems = new LinkedHashMap<>();
    /**
     * Keys reported in the previous exposure pass; a row is reported again only after it has left
     * the screen and come back.
     */
    private Map<String, BiInfo> exposedInfos = new HashMap<>();

    /**
     * Puts the arguments under the extra keys that onCreate reads back; classifySecond and title
     * may be absent, and a missing title leaves the toolbar text empty.
     */
    public static void startBookSelectedFiltration(Activity context, String CategorySecondId, String title, String trace, String tag, String classify){
        Intent intent = new Intent(context, BookVaultConditionActivity.class);
        intent.putExtra("book_vault_condition_key_second", CategorySecondId);
        intent.putExtra("book_vault_condition_title", title);
        intent.putExtra("book_vault_condition_trace", trace);
        intent.putExtra("book_vault_condition_tag", tag);
        intent.putExtra("book_vault_condition_classify", classify);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("book_vault_condition_title");
        classifySecond = getIntent().getStringExtra("book_vault_condition_key_second");
        trace = getIntent().getStringExtra("book_vault_condition_trace");
        tag = getIntent().getStringExtra("book_vault_condition_tag");
        classify = getIntent().getStringExtra("book_vault_condition_classify");
        // When a second-level id is given it must be numeric, because Integer.parseInt throws
        // NumberFormatException for anything else; without one the show event carries 0.
        if (TextUtils.isEmpty(classifySecond)) {
            BiLogManager.getInstance().saveEvent("10-3-1", "show", BiLogManager.getInstance().generateData(0, trace,""));

        } else {
            BiLogManager.getInstance().saveEvent("10-3-1", "show", BiLogManager.getInstance().generateData(Integer.parseInt(classifySecond), trace,""));

        }
        setContentView(R.layout.module_activity_filtration);
        headerContain = findViewById(R.id.filtration_header_contain);
        // An empty click listener makes the header clickable, so taps on it are consumed rather
        // than reaching the list beneath it.
        headerContain.setOnClickListener(v -> {
        });
        typeHeaderLayout = findViewById(R.id.filtration_type_header_layout);
        noContentView = findViewById(R.id.filtration_no_content);
        findViewById(R.id.top_tool_bar_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.top_tool_bar_text)).setText(title);
        floatingButton = findViewById(R.id.filtration_floating_btn);
        // Back to top: both counters are zeroed together so the header's translation math restarts
        // from a fully shown header.
        floatingButton.setOnClickListener(v -> {
            recyclerView.scrollToPosition(0);
            scrollOffset = 0;
            scrollBase = 0;
            floatingButton.setVisibility(View.GONE);
            showLayout.setVisibility(View.GONE);
            BiLogManager.getInstance().saveEvent("10-3-7", "click", BiLogManager.getInstance().generateData(0, trace, ""));
        });
        showLayout = findViewById(R.id.filtration_show_layout);
        // Brings the whole header back over the list without moving the list. Only scrollBase is
        // zeroed, so scrollOffset still measures the real position and the header will slide away
        // again on the next downward scroll.
        showLayout.setOnClickListener(v -> {
            recyclerView.stopScroll();
            showLayout.setVisibility(View.GONE);
            scrollBase = 0;
            headerContain.setTranslationY(scrollBase);
            BiLogManager.getInstance().saveEvent("10-3-6", "click", BiLogManager.getInstance().generateData(0, trace, ""));
        });
        filterSummaryText = findViewById(R.id.filtration_show_text);

        renderObjects.clear();
        refreshLayout = findViewById(R.id.activity_filtration_refreshLayout);
        refreshLayout.setRefreshHeader(new AppRefreshHeaderView(this));
        //禁止下拉刷新
        refreshLayout.setEnableAutoLoadMore(false);
        // Requests the page number that appendSearchResults last advanced to; a failed page leaves
        // it unchanged, so the next load-more retries the same page.
        refreshLayout.setOnLoadMoreListener(refreshLayout1 -> {
            loadSearchResults(true, page);
        });
        noContentLayout = findViewById(R.id.view_no_content_layout);
        errorText = findViewById(R.id.view_no_content_error);
        // Retry from the empty or error view restarts from the filter groups, which in turn
        // reloads page one of the results.
        noContentLayout.setOnClickListener(v -> {
            noContentLayout.setVisibility(View.GONE);
            loadFilterData();
        });
        // Pixel distance past which the summary bar and floating button may appear. Example: a
        // 2000 px screen at density 3 gives 2000 - 300 = 1700.
        float showBoundary = (ScreenUtils.getScreenHeight(this) - AppHelper.dpToPxCompat(this, 100.0F));
        recyclerView = findViewById(R.id.activity_filtration_item_recyclerview);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure is counted only where the list comes to rest, not for rows passed over
                // mid-fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportExposure();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While the two counters move together, or while scrolling down with a
                // non-negative base, scrollBase follows dy, so the header slides up pixel for
                // pixel. Example with a 200 px header: from 0,0 a dy of 30 gives base 30, offset
                // 30, translation -30.
                if (scrollOffset == scrollBase || (scrollBase >= 0) && (dy >= 0))
                    scrollBase += dy;
                scrollOffset += dy;
                headerHeight = headerContain.getHeight();
                // Scrolling up moves the header only while the list is within one header height of
                // the top. Deeper in the list the header stays hidden until near the top, unless
                // the summary bar is tapped.
                if ((dy < 0 && Math.abs(scrollOffset) <= headerHeight) || dy >= 0) {
                    headerContain.setTranslationY(-scrollBase);
                }
                // Once the header has moved a full height (e.g. base 210 with header 200), base is
                // re-synced to offset, so later scrolling keeps it hidden instead of accumulating
                // a separate value.
                if (Math.abs(scrollBase) >= headerHeight)
                    scrollBase = scrollOffset;

                // Keeps base from exceeding offset when scrolling back up, so the translation
                // never hides more header than the content has scrolled.
                if (scrollOffset <= scrollBase)
                    scrollBase = scrollOffset;
                if (scrollOffset >= showBoundary) {
                    // The bar appears only after the header has been pushed at least 100 px past
                    // its own height. After a tap on the bar resets base to 0, another header
                    // height plus 100 px of downward scrolling is needed before it shows again.
                    if (showLayout.getVisibility() == View.GONE && scrollBase >= 100 + headerHeight) {
                        showLayout.setVisibility(View.VISIBLE);
                        // Joins the chosen option names as "A - B - C" and then drops the trailing
                        // three-character separator. This needs at least one entry in
                        // selectedItems so the end index is not negative.
                        StringBuilder summary = new StringBuilder();
                        for (Map.Entry<String, BookVaultConditionDataBean.ListBean> entry : selectedItems.entrySet()) {
                            summary.append(entry.getValue().getName());
                            summary.append(" - ");
                        }
                        filterSummaryText.setText(summary.subSequence(0, summary.length() - 3));
                        BiLogManager.getInstance().saveEvent("10-3-6", "show", BiLogManager.getInstance().generateData(0, trace, ""));
                    }
                    if (floatingButton.getVisibility() == View.GONE) {
                        floatingButton.setVisibility(View.VISIBLE);
                        BiLogManager.getInstance().saveEvent("10-3-7", "show", BiLogManager.getInstance().generateData(0, trace, ""));
                    }
                } else {
                    // Above the boundary both extras are hidden on every scroll event, without the
                    // visibility checks and show events used below.
                    showLayout.setVisibility(View.GONE);
                    floatingButton.setVisibility(View.GONE);
                }
            }
        });
        adapter = new FiltrationRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);

        exitFullScreen();
        loadFilterData();
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏
                .statusBarDarkFont(true)
                .autoDarkModeEnable(true)
                .init();
    }

    /**
     * Each non-empty group's first option becomes its default choice. Only the four known keys
     * also seed a query field; any other key is placed only in selectedItems. May be called off
     * the UI thread: the fields are set here, and view work is posted with runOnUiThread.
     */
    public void analysisJsonData(List<BookVaultConditionDataBean> array) {
        for (BookVaultConditionDataBean bean : array) {
            String key = bean.getKey();
            if (bean.getList() != null && bean.getList().size() > 0) {
                selectedItems.put(key, bean.getList().get(0));
            }
            switch (key) {
                case "wordsRange":
                    if (bean.getList() != null && bean.getList().size() > 0) {
                        wordsRange = "" + bean.getList().get(0).getValue();
                    }
                    break;
                case "orderBy":
                    if (bean.getList() != null && bean.getList().size() > 0) {
                        orderBy = "" + bean.getList().get(0).getValue();
                    }
                    break;
                case "fullFlag":
                    //完本状态
                    if (bean.getList() != null && bean.getList().size() > 0) {
                        fullFlag = "" + bean.getList().get(0).getValue();
                    }
                    break;
                case "classifySecond":
                    if (bean.getList() != null && bean.getList().size() > 0) {
                        classifySecond = "" + bean.getList().get(0).getValue();
                    }
                    break;
            }
        }
        List<BookVaultConditionRenderObject> headers = new ArrayList<>();
        // Kept in a field so appendSearchResults can put the same header back at position 0 on
        // every fresh query; it holds all groups, including empty ones.
        headerObject = new BookVaultConditionRenderObject();
        headerObject.type = 0;
        headerObject.orderBy = orderBy;
        headerObject.list.addAll(array);
        headers.add(headerObject);
        // The list is cut back to the header before page one is requested, so rows from an earlier
        // load do not stay under new filter bars.
        runOnUiThread(() -> {
            renderFilterHeaders(array);
            renderObjects.clear();
            renderObjects.addAll(headers);
            adapter.notifyDataSetChanged();
            loadSearchResults(false, 1);
        });
    }

    @SuppressLint("NewApi")
    private void renderFilterHeaders(List<BookVaultConditionDataBean> array) {
        typeHeaderLayout.removeAllViews();
        headerContain.setVisibility(View.VISIBLE);
        for (BookVaultConditionDataBean bean : array) {
            if (bean.getList() == null || bean.getList().size() <= 0) {
                continue;
            }
            FiltrationHorizontalScrollView view = new FiltrationHorizontalScrollView(this);

            // The bar opens at the group's stored chosen position. A tap stores the new position
            // on the same bean object that headerObject also holds, replaces the group's entry in
            // selectedItems, and updates the matching query field.
            view.bindItems(bean, bean.getChoseKey(), (key, item, position, x, width) -> {
                bean.setChoseKey(position);
                selectedItems.put(key, item);
                String value = item.getValue();
                int id = item.getId();
                switch (key) {
                    case "wordsRange":
                        wordsRange = "" + value;
                        BiLogManager.getInstance().saveEvent("10-3-3", "click", BiLogManager.getInstance().generateData(id, trace, ""));

                        break;
                    case "orderBy":
                        orderBy = "" + value;
                        BiLogManager.getInstance().saveEvent("10-3-4", "click", BiLogManager.getInstance().generateData(id, trace, ""));
                        break;
                    case "classifySecond":
                        classifySecond = "" + value;
                        BiLogManager.getInstance().saveEvent("10-3-8", "click", BiLogManager.getInstance().generateData(id, trace, ""));
                        break;
                    case "fullFlag":
                        fullFlag = "" + value;
                        BiLogManager.getInstance().saveEvent("10-3-2", "click", BiLogManager.getInstance().generateData(id, trace, ""));
                        break;
                }
                int screenWidth = ScreenUtils.getScreenWidth(BookVaultConditionActivity.this);
                // x and width belong to the tapped item. If its left edge is at or before 0 the
                // bar scrolls fully left; if its right edge reaches the screen width it scrolls
                // fully right. Example: screen 1080, x 1000, width 120 gives 1120, so it scrolls
                // right.
                if(x<=0){
                    view.scrollToEdge(View.FOCUS_LEFT);
                }else {
                    if(x+width >=screenWidth){
                        view.scrollToEdge(View.FOCUS_RIGHT);
                    }
                }
                // Every option tap runs a fresh page-one query; appendSearchResults then rebuilds
                // the list from the header down.
                loadSearchResults(false, 1);
            });
            typeHeaderLayout.addView(view, new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The progress dialog shows only while nothing is listed. On failure or a non-zero code, the
     * retry layout is shown only if renderObjects is still empty, so an existing list stays
     * visible.
     */
    private void loadFilterData() {
        showProgressDialog();
        BookSelectedApi.instance().getBookVaultConditionData(this, classify, tag, new ApiListener() {
            @Override
            public void onFailure(int status, String message) {
                runOnUiThread(()->{
                    closeProgressDlg();
                    refreshLayout.finishRefresh(false);
                    if(renderObjects.size()<=0)
                        noContentLayout.setVisibility(View.VISIBLE);
                });
            }

            @Override
            public void onResponse(ApiResponse response) {
                if (response.getCode() == 0) {
                    List<BookVaultConditionDataBean> array = (List<BookVaultConditionDataBean>) AppHelper.convertObjectWithType(response.getData(),
                            new TypeToken<List<BookVaultConditionDataBean>>() {
            }.getType());
                    runOnUiThread(()->{
                        closeProgressDlg();
                        noContentLayout.setVisibility(View.GONE);
                        refreshLayout.finishRefresh();
                        noContentLayout.setVisibility(View.GONE);
                    });
                    // Called on the callback's thread, outside the posted block, since
                    // analysisJsonData posts its own view work.
                    analysisJsonData(array);
                } else {
                    runOnUiThread(()->{
                        closeProgressDlg();
                        noContentLayout.setVisibility(View.GONE);
                        refreshLayout.finishRefresh(false);
                        if(renderObjects.size()<=0)
                            noContentLayout.setVisibility(View.VISIBLE);
                    });
                }
            }
        });
    }

    /**
     * Collects ids from every visible type-1 holder and sends a show event only for keys absent
     * from the previous pass, then replaces that set. Example: A,B,C visible reports all three;
     * then B,C,D reports only D; then A alone reports A again.
     */
    private void reportExposure(){
        if (layoutManager == null) {
            return;
        }
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        Map<String, BiInfo> exposed = new HashMap<>();
        for (int page = firstVisibleItemPosition; page <= lastVisibleItemPosition; page++) {
            // Holders not yet laid out at a position come back null and are skipped.
            BaseViewHolder holder = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(page);
            if (holder != null && holder.getItemViewType() == 1) {
                for (Integer sid : holder.idList) {
                    BiInfo biInfo = new BiInfo(sid, trace, "10-3-5", "show", "" );
                    exposed.put(biInfo.key, biInfo);
                }
            }
        }
        Set<Map.Entry<String, BiInfo>> entries = exposed.entrySet();
        for (Map.Entry<String, BiInfo> entry : entries) {
            if (!exposedInfos.containsKey(entry.getKey())) {
                BiInfo biInfo = entry.getValue();
                BiLogManager.getInstance().saveEvent(biInfo.eventId, biInfo.action, BiLogManager.getInstance().generateData(biInfo.sid, biInfo.trace, ""));
            }
        }
        exposedInfos.clear();
        exposedInfos.putAll(exposed);
    }

    /**
     * Called when a page returns no books: load-more is turned off and an end-of-list row is
     * appended. Nothing happens when the list is empty.
     */
    private void addBottomTips() {
        if (renderObjects.size() > 0) {
            refreshLayout.setEnableLoadMore(false);
            BookVaultConditionRenderObject tips = new BookVaultConditionRenderObject();
            tips.type = 100;
            tips.orderBy = orderBy;
            renderObjects.add(tips);
            adapter.notifyItemInserted(renderObjects.size() - 1);
        }
    }

    /**
     * append false starts a fresh query that replaces the list; true adds the given page under the
     * current rows. The no-content view is hidden up front and shown again only when a fresh query
     * comes back empty.
     */
    private void loadSearchResults(boolean append, int page) {
        noContentView.setVisibility(View.GONE);
        BookSelectedApi.instance().getBookVaultConditionSearchData(this, classifySecond, classify, wordsRange, orderBy, fullFlag, "" + page, tag, new ApiListener() {
            @Override
            public void onFailure(int status, String message) {
                runOnUiThread(() -> {
                    refreshLayout.finishLoadMore(false);
                    // A network failure adds a retry row, but a response with a non-zero code only
                    // ends the load-more as failed and adds no row.
                    addLoadErrorItem();

                });
            }

            @Override
            public void onResponse(ApiResponse response) {
                if (response.getCode() == 0) {
                    BookVaultConditionSearchBean search = (BookVaultConditionSearchBean) AppHelper.convertObjectWithType(
                            response.getData(), new TypeToken<BookVaultConditionSearchBean>() {
                            }.getType());
                    runOnUiThread(() -> {
                        if(search == null || search.getList() == null || search.getList().size() == 0){
                            addBottomTips();
                        } else {
                            appendSearchResults(append,search.getList());
                        }
                        // For a fresh query with no books, the tips row just added is wiped along
                        // with everything else, leaving only the no-content view.
                        if (!append && (search == null || search.getList() == null || search.getList().size() == 0)) {
                            noContentView.setVisibility(View.VISIBLE);
                            renderObjects.clear();
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishLoadMore();
                    });

                }else {
                    runOnUiThread(() -> {
                        refreshLayout.finishLoadMore(false);
                    });
                }

            }
        });
    }

    /**
     * Appends a single retry row, never two in a row, so repeated failures do not stack rows;
     * nothing is added to an empty list.
     */
    private void addLoadErrorItem() {
        if (renderObjects.size() > 0 && renderObjects.get(renderObjects.size() - 1).type != 101) {
            BookVaultConditionRenderObject errorObj = new BookVaultConditionRenderObject();
            errorObj.type = 101;
            errorObj.orderBy = orderBy;
            renderObjects.add(errorObj);
            adapter.notifyItemInserted(renderObjects.size() - 1);
        }
    }

    /**
     * A fresh query resets page to 1, puts the header first and turns load-more back on after an
     * earlier end-of-list; the increment then leaves page at 2. Each appended page moves it on by
     * one, e.g. 2 to 3.
     */
    private void appendSearchResults(boolean append, List<BookVaultConditionSearchDataBean> array) {
        List<BookVaultConditionRenderObject> books = new ArrayList<>();
        if (!append) {
            page = 1;
            books.add(headerObject);
            refreshLayout.setEnableLoadMore(true);
        }
        page++;
        for (BookVaultConditionSearchDataBean bean : array) {
            BookVaultConditionRenderObject item = new BookVaultConditionRenderObject();
            item.type = 1;
            item.orderBy = orderBy;
            item.list.add(bean);
            books.add(item);
        }
        // On a fresh query the list, the scroll counters and both scroll extras are reset
        // together, so the header math matches the list now at the top.
        runOnUiThread(() -> {
            if (!append) {
                renderObjects.clear();
                recyclerView.scrollToPosition(0);
                scrollOffset = 0;
                scrollBase = 0;
                floatingButton.setVisibility(View.GONE);
                showLayout.setVisibility(View.GONE);
            }
            // A retry row left by an earlier failure is dropped before new rows are added, so it
            // never ends up above them.
            removeLoadErrorItem();
            renderObjects.addAll(books);
            adapter.notifyDataSetChanged();
            if (!append) {
                // A filter change produces no scroll-idle event, so exposure for the new first
                // screen is reported here, once the list has been laid out.
                recyclerView.post(() -> reportExposure());
            }
        });
    }

    /**
     * Checks only the last row and does not notify the adapter; callers follow it with
     * notifyDataSetChanged.
     */
    private void removeLoadErrorItem() {
        int size = renderObjects.size();
        if (size > 0) {
            BookVaultConditionRenderObject lastOne = renderObjects.get(size - 1);
            if (lastOne.type == 101)
                renderObjects.remove(size - 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so a night-mode change made elsewhere applies on return. Any
        // exception is printed and the screen keeps its current mask state.
        try {
            ReadSettingInfo rs = AppPrefs.getReadSetting();
            if (rs != null && rs.isNight()) {
                findViewById(R.id.main_mask).setVisibility(View.VISIBLE);
                AppHelper.setNavigationBarColor(R.color.readMenu, this);
            } else {
                findViewById(R.id.main_mask).setVisibility(View.GONE);
                AppHelper.setNavigationBarColor(R.color.color_white, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出全屏显示模式
     */
    private void exitFullScreen() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Clears only the fullscreen bit and keeps every other window flag.
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
    }

    /**
     * 展示一个进度条
     */
    public void showProgressDialog() {
        // A dialog is shown only over an empty screen and never while one is already showing.
        if (renderObjects.size() > 0 || progressShowing) {
            return;
        }
        progressShowing = true;
        progressDlg = new ProgressDlg(BookVaultConditionActivity.this, 0);
        progressDlg.show();
    }

    //关闭进度条
    public void closeProgressDlg() {
        if (progressDlg != null) {
            progressDlg.dismiss();
        }
        // Besides dismissing, this turns the empty layout into a no-network message when the
        // device is offline and nothing is listed.
        if (!NetworkUtils.isConnected() && renderObjects.size() == 0) {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh(false);
            }
            errorText.setText(R.string.error_no_network);
            noContentLayout.setVisibility(View.VISIBLE);
        }
        progressShowing = false;
    }

    public class FiltrationRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // The item view type is the render object's type; a position outside the list gets -1.
            return null == renderObjects ? 0 : renderObjects.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (renderObjects == null || position >= renderObjects.size())
                return -1;
            return renderObjects.get(position).type;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Every holder must extend BaseViewHolder, or this cast throws.
            BaseViewHolder viewHolder = (BaseViewHolder) holder;
            viewHolder.renderView(renderObjects.get(position), new BaseViewHolder.ViewHolderListener() {
                @Override
                public void onClickListener(Object object, String tag, Object... args) {

                    // For a book row the clicked object is its search bean; the click is logged
                    // and the detail screen opens with a trace extended by this event and book id.
                    // A tap on the error row starts load-more, which retries the current page.
                    if (holder instanceof BookVaultConditionNormalViewHolder) {
                        BookVaultConditionSearchDataBean bookInfo = (BookVaultConditionSearchDataBean) object;
                        BiLogManager.getInstance().saveEvent("10-3-5", "click", BiLogManager.getInstance().generateData(bookInfo.getId(), trace,""));
                        String nextTrace = BiLogManager.getInstance().buildTrace(trace, "10-3-5", String.valueOf(bookInfo.getId()));
                        BookDetailActivity.startBookDetail(BookVaultConditionActivity.this, bookInfo.getId(), nextTrace);
                    }else if (holder instanceof LoadErrorViewHolder) {
                        refreshLayout.autoLoadMore();
                    }
                }

                @Override
                public void onReadBtnClickListener(Object object, String tag, Object... args) {

                }

                @Override
                public void onLongClick(Object object, String tag, Object... args) {

                }
            });
        }


        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(BookVaultConditionActivity.this);
            // Covers the four types the activity creates: 0 header, 1 book, 101 load error, 100
            // end tips.
            switch (viewType) {
                case 0:
                    return new BookVaultConditionHeaderViewHolder(
                            inflater.inflate(R.layout.module_filt_item_type_header, parent, false), BookVaultConditionActivity.this);
                case 1:
                    return new BookVaultConditionNormalViewHolder(
                            inflater.inflate(R.layout.module_filt_item_type_normal, parent, false), BookVaultConditionActivity.this);
                case 101:
                    return new LoadErrorViewHolder(
                            inflater.inflate(R.layout.fragment_book_store_item_load_error, parent, false), BookVaultConditionActivity.this);
                case 100:
                    return new BottomTipsViewHolder(
                            inflater.inflate(R.layout.fragment_book_store_item_tips, parent, false), BookVaultConditionActivity.this);
            }
            return null;
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull final RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }
        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            // Passes recycling on to the holder through its viewRecycled method each time a row
            // view is reused.
            super.onViewRecycled(holder);
            BaseViewHolder viewHolder = (BaseViewHolder) holder;
            viewHolder.viewRecycled();
        }
    }
}
