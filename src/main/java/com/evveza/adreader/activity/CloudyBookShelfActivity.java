/*
 * Shows the books saved on a server-side shelf in a paged, pull-to-refresh list and lets the user
 * open a book, read it, import it into the local shelf, or delete it from the server. loadPage
 * fetches the first page and builds the adapter, and loadMore and refreshCloudy then reuse that
 * adapter. cloudyBooks holds the displayed beans in list order, and cloudyBeanMap looks them up by
 * book id. shelfItems and shelfItemMap mirror the local database, which lets the adapter and
 * countImportable tell which books are already on the local shelf. Manage mode collects
 * selectedIds for batch import or deletion, and lastRequestTime spaces network requests at least
 * 100 ms apart.
 */
package com.evveza.adreader.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.evveza.adreader.R;
import com.evveza.adreader.bus.BookShelfLoadedEvent;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.storage.DbHelper;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.bean.cloudyShelf.QueryCloudyShelfBean;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.api.CloudyBookShelfApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.view.AppRefreshHeaderView;
import com.evveza.adreader.view.ToastHelper;
import com.evveza.adreader.view.dlg.DeleteCloudyBookDialog;
import com.evveza.adreader.view.cloudyshelf.CloudyShelfAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the listener for list taps and long presses, for plain view clicks, for the adapter's
 * per-row button (click) and for the delete dialog's okClick, cancelClick and onClose callbacks.
 */
public class CloudyBookShelfActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener, CloudyShelfAdapter.ItemClickListener, DeleteCloudyBookDialog.DeleteCloudyBookCallback {
    private ListView listView;
    private TextView manageView; //管理
    private View maskView;//遮罩
    private RelativeLayout defaultLayout; //空书架
    private RelativeLayout noNetLayout; //无网络
    private RelativeLayout editMenuLayout; //编辑menu布局
    private TextView selectedCountView; //选中的数量
    private TextView deleteView; //删除
    private Button addShelfButton;//加到书架
    /**
     * Holds the most recently parsed server response; loadPage, loadMore and refreshCloudy each
     * overwrite it.
     */
    private QueryCloudyShelfBean queryResult = null; //查询云书架带回的结果
    /**
     * While true, row taps toggle selection instead of opening the detail page, pull-to-refresh is
     * refused, and the back key or back icon leaves the mode instead of finishing the activity.
     */
    private boolean manageMode = false; //管理模式
    private CloudyShelfAdapter adapter;
    /**
     * Its positions match the list rows, so click() and onItemClick index into it directly. It
     * stays null until the first successful loadPage.
     */
    private List<QueryCloudyShelfBean.ListBean> cloudyBooks; //从云书架查询到的书集合

    /**
     * Set when a load-more returns an empty page, which stops onLoadMore from requesting again;
     * refreshCloudy clears it.
     */
    private boolean noMoreData;
    private List<BookShelfItem> shelfItems; //本地书架书集合
    /**
     * A request may start only while now > lastRequestTime, and each started request sets it to
     * now + 100. For example, a request at 5,000 ms sets 5,100, so a pull at 5,050 is finished
     * without a request and one at 5,101 goes through.
     */
    private long lastRequestTime; //下一次能刷新的时间
    private SmartRefreshLayout refreshLayout; //刷新
    /**
     * Always the next page to request. Each non-empty response increments it, so after loadPage(1)
     * returns books it is 2, and the first load-more asks for page 2.
     */
    private int page = 1; //页码
    private TextView titleView;
    /**
     * Holds boxed book ids. Removal therefore uses Integer.valueOf so that List.remove works by
     * value and not by index.
     */
    private List<Integer> selectedIds; //选中的书的id
    /**
     * Filled by loadPage, loadMore and refreshCloudy. loadPage overwrites the entry for a repeated
     * id, while the other two keep the first bean seen.
     */
    private Map<Integer, QueryCloudyShelfBean.ListBean> cloudyBeanMap; //key- QueryCloudyShelfBean.ListBean.bookId value- QueryCloudyShelfBean.ListBean
    /**
     * Rebuilt from the database by loadLocalShelf. A book counts as importable only when its id is
     * absent here.
     */
    private Map<Integer, BookShelfItem> shelfItemMap; //key - BookShefItem.bookId value - BookShelfItem

    /**
     * For every selected id that has a known bean and is not yet in the local shelf, builds a
     * BookInfo and upserts it. Then the manager's shelf is reloaded once and the local copy is
     * refreshed. For example, with {7, 9} selected and 9 already local, only book 7 is written.
     * The success toast appears even if the loop threw partway.
     */
    private void addSelectedToShelf() {
        try {
            if (selectedIds != null && selectedIds.size() > 0) {
                for (int i = 0; i < selectedIds.size(); i++) {
                    QueryCloudyShelfBean.ListBean bean = cloudyBeanMap.get(selectedIds.get(i));
                    if (bean != null) {
                        // Uses the same test as countImportable, so the count on the button
                        // matches the number of books written here.
                        if (shelfItemMap != null && !shelfItemMap.containsKey(bean.getBookId())) {
                            BookInfo bookInfo = getBookInfo(bean);
                            // Subtracting the loop index staggers the timestamps by one
                            // second each before the seconds conversion. For three selected
                            // books at now = 1,000,000 ms the inputs are 1,000,000, 999,000 and
                            // 998,000, so earlier selections never get an older input than later
                            // ones.
                            bookInfo.setReadTimer(AppHelper.millisToSeconds(System.currentTimeMillis() - i * 1000L));
                            // The chapter id is passed straight from the bean, whereas click()
                            // substitutes a value when it is 0.
                            BookShelfManager.getInstance().upsertBookSimpleAndUpload(bookInfo, bean.getChapterId(), false, false, true);
                        }
                    }
                }
                // Runs once after the loop and only when something was selected, not once per
                // book.
                BookShelfManager.getInstance().reloadShelf();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sits outside the try, so the list and button reflect whatever was written even if an
        // upsert threw partway through.
        loadLocalShelf();
        adapter.notifyDataSetChanged();
        updateAddButton();
        Toast.makeText(this, "书籍已加入书架", Toast.LENGTH_SHORT).show();
    }

    /**
     * The label shows how many selected books are not yet on the local shelf. A background alpha
     * of 155 dims the button when that count is 0, and 255 shows it fully.
     */
    private void updateAddButton() {
        addShelfButton.setText("导入书架（" + countImportable() + ")");
        if (countImportable() == 0) {
            addShelfButton.getBackground().setAlpha(155);
        } else {
            addShelfButton.getBackground().setAlpha(255);
        }
    }

    /**
     * Sends the selected ids to the server as one comma-separated string; for example, [3, 8, 12]
     * becomes "3,8,12". The screen changes only after a success code. With an empty selection the
     * method does nothing.
     */
    private void deleteSelected() {
        if (selectedIds != null && selectedIds.size() > 0) {
            StringBuilder ids = new StringBuilder();
            // books is a copy of cloudyBooks, so the removals below change the displayed data
            // only after the server has answered.
            List<QueryCloudyShelfBean.ListBean> books = new ArrayList<>(cloudyBooks);
            for (int i = 0; i < selectedIds.size(); i++) {
                if (i == 0) {
                    ids.append("").append(selectedIds.get(i));
                } else {
                    ids.append(",").append(selectedIds.get(i));
                }
                // Each removal looks the bean up by id and removes it by equality from the copy.
                books.remove(cloudyBeanMap.get(selectedIds.get(i)));
            }
            String param = ids.toString();
            // The label goes back to select-all as soon as the request is sent, whatever the
            // result turns out to be.
            manageView.setText("全选");
            CloudyBookShelfApi.instance().deleteCloudyShelf(this, param, new ApiListener() {
                @Override
                public void onResponse(ApiResponse result) {
                    // A non-zero code shows the retry toast and leaves both the selection and the
                    // displayed list untouched.
                    if (result.getCode() != 0) {
                        runOnUiThread(() -> ToastHelper.show(getApplicationContext(), "删除失败，请重试", Toast.LENGTH_SHORT));
                        return;
                    }
                    // The result handling is posted with runOnUiThread so that every view update
                    // below runs on the main thread.
                    runOnUiThread(() -> {
                        selectedCountView.setText("" + "0");
                        selectedIds.clear();
                        updateAddButton();
                        deleteView.setTextColor(getResources().getColor(R.color.black999));
                        // The adapter receives the same local shelf together with the remaining
                        // books, so rows keep their on-shelf state.
                        cloudyBooks = books;
                        adapter.updateData(shelfItems, books);
                        adapter.notifyDataSetChanged();
                        // While books remain, manage mode stays on with an empty selection. When
                        // none remain, the empty-shelf layout replaces the list and the mode flag
                        // is cleared.
                        if (cloudyBooks != null && cloudyBooks.size() > 0) {
                            defaultLayout.setVisibility(View.GONE);
                            manageView.setVisibility(View.VISIBLE);
                        } else {
                            defaultLayout.setVisibility(View.VISIBLE);
                            manageView.setVisibility(View.GONE);
                            editMenuLayout.setVisibility(View.GONE);
                            manageMode = false;
                            // When the last book is deleted, the first page is fetched again under
                            // the same 100 ms limit, or a toast is shown if NetworkUtils.isConnected() is
                            // false.
                            if (!NetworkUtils.isConnected()) {
                                Toast.makeText(CloudyBookShelfActivity.this, "当前无网络，请稍后再试", Toast.LENGTH_SHORT).show();
                            } else {
                                if (System.currentTimeMillis() > lastRequestTime) {
                                    refreshCloudy();
                                    lastRequestTime = System.currentTimeMillis() + 100;
                                }
                            }
                        }
                        // A reply from the server means the network is reachable, so the
                        // no-network layout is hidden on every success path.
                        noNetLayout.setVisibility(View.GONE);
                    });
                }

                @Override
                public void onFailure(int code, String msg) {
                    runOnUiThread(() -> ToastHelper.show(getApplicationContext(), "删除失败，请重试", Toast.LENGTH_SHORT));
                }
            });
        }
    }

    /**
     * Performs the initial load. It is the only method that creates the adapter and attaches the
     * list's item listeners, which is why loadMore, refreshCloudy and the manage button all check
     * for a null adapter. When the device is offline it shows the no-network layout and returns
     * without a request. A failure callback changes no views.
     */
    private void loadPage(int page) {
        if (!NetworkUtils.isConnected()) {
            noNetLayout.setVisibility(View.VISIBLE);
            defaultLayout.setVisibility(View.GONE);
            manageView.setVisibility(View.GONE);
            return;
        }
        // Every query asks for 10 books per page.
        CloudyBookShelfApi.instance().queryCloudyShelf(this, page, 10, new ApiListener() {
            @Override
            public void onResponse(ApiResponse result) {
                try {
                    if (result.getCode() != 0) {
                        return;
                    }
                    runOnUiThread(() -> {
                        // Parsing happens inside the UI-thread block here, unlike loadMore and
                        // refreshCloudy, which parse before posting.
                        queryResult = (QueryCloudyShelfBean) AppHelper.convertObject(result.getData(), QueryCloudyShelfBean.class);
                        // The list is shown only when the reported count is positive and the
                        // returned list is non-empty; either case alone falls through to the
                        // empty-shelf layout.
                        if (queryResult != null && queryResult.getCount() > 0) {
                            cloudyBooks = queryResult.getList();
                            if (cloudyBooks.size() > 0) {
                                // The page parameter shadows the field, so the field is
                                // incremented through the qualified name.
                                CloudyBookShelfActivity.this.page++;
                                for (int i = 0; i < cloudyBooks.size(); i++) {
                                    QueryCloudyShelfBean.ListBean bean = cloudyBooks.get(i);
                                    cloudyBeanMap.put(bean.getBookId(), bean);
                                }
                                // A fresh adapter is made on each success, so a retry from the
                                // no-network layout replaces the previous adapter and its
                                // selection state.
                                adapter = new CloudyShelfAdapter(CloudyBookShelfActivity.this, shelfItems, cloudyBooks, CloudyBookShelfActivity.this);
                                listView.setAdapter(adapter);
                                listView.setOnItemClickListener(CloudyBookShelfActivity.this);
                                listView.setOnItemLongClickListener(CloudyBookShelfActivity.this);
                                defaultLayout.setVisibility(View.GONE);
                                manageView.setVisibility(View.VISIBLE);
                            } else {
                                defaultLayout.setVisibility(View.VISIBLE);
                                manageView.setVisibility(View.GONE);
                            }
                        } else {
                            defaultLayout.setVisibility(View.VISIBLE);
                            manageView.setVisibility(View.GONE);
                        }
                        noNetLayout.setVisibility(View.GONE);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }


    /**
     * Appends the requested page to the existing adapter. Every path, including error codes,
     * exceptions and failures, calls finishLoadMore so the footer spinner always stops.
     */
    private void loadMore(int page) {
        CloudyBookShelfApi.instance().queryCloudyShelf(this, page, 10, new ApiListener() {
            @Override
            public void onResponse(ApiResponse result) {
                try {
                    if (result.getCode() != 0) {
                        runOnUiThread(() -> refreshLayout.finishLoadMore());
                        return;
                    }
                    // Parsed on the callback's thread before the UI work is posted.
                    queryResult = (QueryCloudyShelfBean) AppHelper.convertObject(result.getData(), QueryCloudyShelfBean.class);
                    runOnUiThread(() -> {
                        // If the first page never loaded there is no adapter to append to, so
                        // nothing is shown, but the spinner is still finished below.
                        if (queryResult != null && adapter != null) {
                            List<QueryCloudyShelfBean.ListBean> list = queryResult.getList();
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    QueryCloudyShelfBean.ListBean bean = list.get(i);
                                    // An id that is already known keeps its existing bean, so a
                                    // book repeated across pages does not replace the one the list
                                    // already refers to.
                                    if (!cloudyBeanMap.containsKey(bean.getBookId())) {
                                        cloudyBeanMap.put(bean.getBookId(), bean);
                                    }
                                }
                                CloudyBookShelfActivity.this.page++;
                                // cloudyBooks takes the list the adapter returns, keeping row
                                // positions and indices in step with what is displayed.
                                cloudyBooks = adapter.appendMore(list);
                                defaultLayout.setVisibility(View.GONE);
                                manageView.setVisibility(View.VISIBLE);
                            } else {
                                // An empty page marks the end of the data: the tail row is shown,
                                // further load-more calls are blocked, and page is not advanced.
                                adapter.setShowTail(true);
                                noMoreData = true;
                            }
                        }
                        noNetLayout.setVisibility(View.GONE);
                        refreshLayout.finishLoadMore();
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> refreshLayout.finishLoadMore());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                runOnUiThread(() -> refreshLayout.finishLoadMore());
            }
        });
    }

    /**
     * 计算能导入的数量
     */
    private int countImportable() {
        // Counts the selected ids that have a known bean and whose book id is missing from
        // shelfItemMap. For example, with [1, 2, 3] selected, 2 already local and no bean for 3,
        // the result is 1. With nothing selected the result is 0.
        if (selectedIds != null && selectedIds.size() > 0) {
            int count = 0;
            for (int i = 0; i < selectedIds.size(); i++) {
                QueryCloudyShelfBean.ListBean listBean = cloudyBeanMap.get(selectedIds.get(i));
                if (listBean != null && shelfItemMap != null && !shelfItemMap.containsKey(listBean.getBookId())) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    /**
     * Rebuilds shelfItems from the database. shelfItemMap must already exist; onCreate creates it
     * before the first call. The map is cleared first, and a later item with the same book id
     * replaces an earlier one.
     */
    private void loadLocalShelf() {
        // Builds a new list each time, and shelfItemMap must already exist because onCreate
        // creates it first. Callers pass the new list to adapter.updateData so the rows pick up
        // the reload.
        shelfItems = new ArrayList<>();
        shelfItemMap.clear();
        // loadAll fills the given list with every stored BookShelfItem.
        DbHelper.getInstance(this).loadAll(shelfItems, BookShelfItem.class);
        if (shelfItems.size() > 0) {
            for (int i = 0; i < shelfItems.size(); i++) {
                BookShelfItem item = shelfItems.get(i);
                shelfItemMap.put(item.getBookId(), item);
            }
        }
    }

    /**
     * 刷新云书架书籍列表
     */
    private void refreshCloudy() {
        // Always requests page 1. On a non-empty result it resets page to 1, advances it to 2,
        // clears noMoreData, hides the tail row, replaces the adapter data and leaves manage mode.
        // If the count is 0 or no adapter exists yet, only the spinner and the no-network layout
        // are updated.
        CloudyBookShelfApi.instance().queryCloudyShelf(this, 1, 10, new ApiListener() {
            @Override
            public void onResponse(ApiResponse result) {
                try {
                    if (result.getCode() != 0) {
                        runOnUiThread(() -> refreshLayout.finishRefresh());
                        return;
                    }
                    // The reset happens before parsing, so the increment below leaves page
                    // pointing at page 2.
                    page = 1;
                    queryResult = (QueryCloudyShelfBean) AppHelper.convertObject(result.getData(), QueryCloudyShelfBean.class);
                    runOnUiThread(() -> {
                        if (queryResult != null && queryResult.getCount() > 0 && adapter != null) {
                            List<QueryCloudyShelfBean.ListBean> list = queryResult.getList();
                            cloudyBooks = list;
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    QueryCloudyShelfBean.ListBean bean = list.get(i);
                                    // As in loadMore, an id that is already known keeps its first
                                    // bean.
                                    if (!cloudyBeanMap.containsKey(bean.getBookId())) {
                                        cloudyBeanMap.put(bean.getBookId(), bean);
                                    }
                                }
                                CloudyBookShelfActivity.this.page++;
                                noMoreData = false;
                                defaultLayout.setVisibility(View.GONE);
                                manageView.setVisibility(View.VISIBLE);
                                if (adapter != null) {
                                    adapter.setShowTail(false);
                                    adapter.updateData(shelfItems, list);
                                    adapter.notifyDataSetChanged();
                                    // The list has just been replaced, so the selection is cleared
                                    // by leaving manage mode.
                                    exitManageMode();
                                }
                            }
                        }
                        refreshLayout.finishRefresh();
                        noNetLayout.setVisibility(View.GONE);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> refreshLayout.finishRefresh());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                runOnUiThread(() -> refreshLayout.finishRefresh());
            }
        });
    }

    private void setNavigationBarColor(int colorId) {
        // Window.setNavigationBarColor exists only from API 21 (Lollipop), so older devices keep
        // their default bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(colorId));
        }
    }
    /**
     * 退出管理模式
     */
    private void exitManageMode() {
        // Hides the edit menu, clears the selection and passes the empty selection to the adapter.
        // The title is not reset here; the back icon and the back key set it themselves.
        editMenuLayout.setVisibility(View.GONE);
        manageView.setText("管理");
        manageMode = false;
        selectedIds.clear();
        // The null check lets this run even before the first page has created an adapter.
        if (adapter != null) {
            adapter.setSelection(selectedIds, manageMode);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void cancelClick() {
        // Cancelling the delete dialog only records a BI event; the selection stays unchanged.
        BiReporter.reportBookshelfButton(this, "alertCancel", "click", 0, "");
    }

    /**
     * 去阅读 or 加入书架
     *
     * @param v 按钮
     */
    @Override
    public void click(View v) {
        // The button's tag carries the row position in cloudyBooks. The button's displayed text
        // decides between opening the reader and adding the book to the shelf, so the adapter's
        // label must match "去阅读" exactly.
        try {
            // Buttons without an Integer tag are ignored.
            if (v.getTag() instanceof Integer) {
                int position = (int) v.getTag();
                QueryCloudyShelfBean.ListBean bean = cloudyBooks.get(position);
                if (((Button) v).getText().toString().equals("去阅读")) {
                    BiLogManager.getInstance().saveEvent("13-3-2", "click", new HashMap<>());
                    BookInfo bookInfo = getBookInfo(bean);
                    // The book is upserted before the reader opens; the extras map passes its id,
                    // a non-temporary flag and a trace string built for this screen.
                    BookShelfManager.getInstance().upsertBookSimpleAndUpload(bookInfo, bean.getChapterId(), true, false, true);

                    Map<String, Object> map = new HashMap<>();
                    map.put("keyBookId", bean.getBookId());
                    map.put("keyIsTmpBook", false);
                    map.put("keyIsTmpBookTrace", BiLogManager.getInstance().buildTrace("13", "13-1-1", bean.getBookId() + ""));
                    AppHelper.startActivity(this, ReadActivity.class, map);
                    BiReporter.reportBookshelfButton(this, "look", "click", bean.getBookId(), bean.getSource());

                } else { //加入书架
                    BiReporter.reportBookshelfButton(this, "addShelf", "click", bean.getBookId(), bean.getSource());
                    BookInfo bookInfo = getBookInfo(bean);
                    // A chapter id of 0 is replaced by the site book id plus one; for example,
                    // book 5000 with chapter 0 is saved with 5001.
                    int lastChapterId = bean.getChapterId() == 0 ? (bookInfo.getSiteBookID() + 1) : bean.getChapterId();
                    // This replaces the read time that getBookInfo derived from the update time
                    // with the current time.
                    bookInfo.setReadTimer(AppHelper.millisToSeconds(System.currentTimeMillis()));
                    BookShelfManager.getInstance().upsertBookSimpleAndUpload(bookInfo, lastChapterId, true, false, true);
                    // The local shelf is reloaded after the upsert so the adapter can show this
                    // row as already on the shelf.
                    loadLocalShelf();
                    adapter.updateData(shelfItems, cloudyBooks);
                    adapter.notifyDataSetChanged();
                    ToastHelper.show(getApplicationContext(), "书籍已加入书架", Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the bean's fields into a new BookInfo. The update time is parsed with
     * TimeUtils.string2Millis and converted to seconds; if that throws, readTimer is simply never
     * set. Callers may overwrite readTimer afterwards, as addSelectedToShelf and the add branch of
     * click() do.
     */
    public BookInfo getBookInfo(QueryCloudyShelfBean.ListBean bean) {
        BookInfo bookInfo = new BookInfo();
        bookInfo.setSiteBookID(bean.getBookId());
        bookInfo.setName(bean.getBookName());
        bookInfo.setAuthor(bean.getAuthorName());
        bookInfo.setCopyrightName(bean.getCopyrightName());
        bookInfo.setChapterCount(bean.getChapterCount());
        bookInfo.setImageUrl(bean.getBookCover());
        bookInfo.setSource(bean.getSource());
        try {
            bookInfo.setReadTimer(AppHelper.millisToSeconds(TimeUtils.string2Millis(bean.getUpdateTime())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookInfo;
    }

    @Override
    public void okClick() {
        // Confirming the dialog starts the server delete of the current selection; the BI event is
        // recorded after the request is sent.
        deleteSelected();
        BiReporter.reportBookshelfButton(this, "alertOk", "click", 0, "");
    }

    @Override
    public void onClick(View v) {
        // Handles taps from the back icon, the import button, the no-network layout, the delete
        // text and the manage text; the edit menu's id has no case here.
        switch (v.getId()) {
            case R.id.iv_back:
                // Behaves like onKeyDown: in manage mode it leaves the mode and restores the
                // title, otherwise it finishes the activity.
                if (manageMode) {
                    exitManageMode();
                    titleView.setText("云书架");
                } else {
                    finish();
                }
                break;
            case R.id.button_add_bookshelf: //加入书架
                BiReporter.reportBookshelfButton(this, "import", "click", 0, "");
                // Imports only when at least one selected book is missing locally. Otherwise the
                // toast tells apart "all selected books are already on the shelf" from "nothing
                // selected".
                if (countImportable() != 0) { //可被导入
                    addSelectedToShelf();
                    loadLocalShelf();
                    adapter.updateData(shelfItems, cloudyBooks);
                    adapter.notifyDataSetChanged();
                } else {
                    if (selectedIds != null && selectedIds.size() > 0) {
                        ToastHelper.show(getApplicationContext(), "该书已在书架", Toast.LENGTH_SHORT);
                        return;
                    }
                    ToastHelper.show(getApplicationContext(), "当前未选中", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.rl_no_net:
                // Tapping the no-network layout retries the first page, but only once the device
                // is connected.
                if (NetworkUtils.isConnected()) {
                    loadPage(1);
                }
                break;
            case R.id.tv_delete:
                // This only opens the confirm dialog; the deletion itself starts from okClick.
                if (selectedIds.size() > 0) {
                    DeleteCloudyBookDialog.showDialog(this, this);
                }
                break;
            case R.id.tv_manage: //管理
                // The title changes before the adapter check, so it switches even while the first
                // page is still loading.
                titleView.setText("批量管理");
                // 加载中不能进行管理
                if (adapter == null) {
                    return;
                }
                // Entering manage mode starts with an empty selection, a count of 0, greyed delete
                // text and an import count of 0.
                if (!manageMode) { //进入管理模式
                    editMenuLayout.setVisibility(View.VISIBLE);
                    manageView.setText("全选");
                    //BI
                    BiReporter.reportBookshelfButton(this, "manager", "click", 0, "");
                    try {
                        manageMode = true;
                        selectedIds.clear();
                        adapter.setSelection(selectedIds, manageMode);
                        adapter.notifyDataSetChanged();
                        editMenuLayout.setVisibility(View.VISIBLE);
                        selectedCountView.setText("" + selectedIds.size());
                        if (selectedIds.size() == 0) {
                            deleteView.setTextColor(getResources().getColor(R.color.black999));
                        } else {
                            deleteView.setTextColor(getResources().getColor(R.color.black333));
                        }
                        updateAddButton();
                        manageView.setText("全选");
                        // This break leaves the switch after setup; if anything above throws,
                        // control falls through to the outer break instead.
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else { //管理模式下的 全选
                    // The label's current text holds the toggle state, switching between
                    // select-all and deselect-all.
                    if (manageView.getText().toString().equals("全选")) {
                        manageView.setText("取消全选");
                        selectedIds.clear();
                        BiReporter.reportBookshelfButton(this, "selected", "click", 0, "");
                        if (cloudyBooks != null && cloudyBooks.size() > 0) {
                            for (int i = 0; i < cloudyBooks.size(); i++) {
                                // Select-all covers only the books loaded so far, not pages that
                                // have not been fetched yet.
                                selectedIds.add(cloudyBooks.get(i).getBookId());
                            }
                            adapter.setSelection(selectedIds, manageMode);
                            adapter.notifyDataSetChanged();
                            selectedCountView.setText("" + selectedIds.size());
                            if (selectedIds.size() == 0) {
                                deleteView.setTextColor(getResources().getColor(R.color.black999));
                            } else {
                                deleteView.setTextColor(getResources().getColor(R.color.black333));
                            }
                            updateAddButton();
                        }
                        //取消全选
                    } else if (manageView.getText().toString().equals("取消全选")) {
                        BiReporter.reportBookshelfButton(this, "reSelected", "click", 0, "");
                        manageView.setText("全选");
                        selectedIds.clear();
                        adapter.setSelection(selectedIds, manageMode);
                        adapter.notifyDataSetChanged();
                        selectedCountView.setText("" + selectedIds.size());
                        if (selectedIds.size() == 0) {
                            deleteView.setTextColor(getResources().getColor(R.color.black999));
                        } else {
                            deleteView.setTextColor(getResources().getColor(R.color.black333));
                        }
                        updateAddButton();
                    }
                }
                break;
        }
    }

    @Override
    public void onClose() {
        // Closing the dialog without choosing an option only records a BI event.
        BiReporter.reportBookshelfButton(this, "alertClose", "click", 0, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order here matters: views are bound first, then the collections are created before
        // loadLocalShelf needs shelfItemMap, and loadPage runs after that.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloudy_bookshelf);
        BiLogManager.getInstance().saveEvent("13-1-1", "show", new HashMap<>());
        listView = (ListView) findViewById(R.id.lv_cloudy_bookshelf_list);
        ImageView back = (ImageView) findViewById(R.id.iv_back);
        manageView = (TextView) findViewById(R.id.tv_manage);
        defaultLayout = (RelativeLayout) findViewById(R.id.rl_default);
        noNetLayout = (RelativeLayout) findViewById(R.id.rl_no_net);
        editMenuLayout = (RelativeLayout) findViewById(R.id.rl_edit_menu);
        selectedCountView = (TextView) findViewById(R.id.tv_selected_count);
        deleteView = (TextView) findViewById(R.id.tv_delete);
        addShelfButton = (Button) findViewById(R.id.button_add_bookshelf);

        refreshLayout = findViewById(R.id.rank_list_refreshLayout);
        refreshLayout.setRefreshHeader(new AppRefreshHeaderView(this));
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more runs only after the throttle window has passed and while more data may
                // exist. Every other path finishes the footer so it does not keep spinning. The
                // window is restarted even when the device is offline.
                if (System.currentTimeMillis() > lastRequestTime && !noMoreData) {
                    if (!NetworkUtils.isConnected()) {
                        Toast.makeText(CloudyBookShelfActivity.this, "当前无网络，请稍后再试", Toast.LENGTH_SHORT).show();
                        CloudyBookShelfActivity.this.refreshLayout.finishLoadMore();
                    } else {
                        loadMore(page);
                    }
                    lastRequestTime = System.currentTimeMillis() + 100;
                } else {
                    CloudyBookShelfActivity.this.refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (!NetworkUtils.isConnected()) {
                    Toast.makeText(CloudyBookShelfActivity.this, "当前无网络，请稍后再试", Toast.LENGTH_SHORT).show();
                    CloudyBookShelfActivity.this.refreshLayout.finishRefresh();
                } else {
                    // Refresh is refused in manage mode, because refreshCloudy would leave the
                    // mode and clear the user's selection.
                    if (manageMode) {
                        CloudyBookShelfActivity.this.refreshLayout.finishRefresh();
                    } else {
                        if (System.currentTimeMillis() > lastRequestTime) {
                            refreshCloudy();
                            lastRequestTime = System.currentTimeMillis() + 100;
                        } else {
                            CloudyBookShelfActivity.this.refreshLayout.finishRefresh();
                        }
                    }
                }
            }
        });
        maskView = findViewById(R.id.list_mask);
        titleView = (TextView) findViewById(R.id.tv_title);
        deleteView.setOnClickListener(this);
        addShelfButton.setOnClickListener(this);
        back.setOnClickListener(this);
        manageView.setOnClickListener(this);
        noNetLayout.setOnClickListener(this);
        // Setting a listener makes the menu background clickable. Its id matches no case in
        // onClick, so taps on it do nothing.
        editMenuLayout.setOnClickListener(this);

        // These are created here, before loadLocalShelf and loadPage use them.
        selectedIds = new ArrayList<>();
        cloudyBeanMap = new HashMap<>();
        shelfItemMap = new HashMap<>();
        loadLocalShelf();
        loadPage(page);
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .autoDarkModeEnable(true)
                .init();
        // The check prevents registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering balances the registration made in onCreate, so events stop reaching a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the loaded books, such as a tail row, are ignored.
        if (position >= cloudyBooks.size()) return;
        QueryCloudyShelfBean.ListBean bean = cloudyBooks.get(position);
        BiReporter.reportBookshelfButton(this, "bookDetail", "click", bean.getBookId(), bean.getSource());
        // In manage mode a tap toggles the book's id in the selection and refreshes the count, the
        // delete color and the import button. Otherwise the tap opens the detail page.
        if (manageMode) {
            // 添加或删除列表
            if (selectedIds.contains(bean.getBookId())) {
                // Integer.valueOf selects remove(Object); a plain int would call remove(int) and
                // remove by index instead.
                selectedIds.remove(Integer.valueOf(bean.getBookId()));
            } else {
                selectedIds.add(bean.getBookId());
            }
            adapter.setSelection(selectedIds, manageMode);
            adapter.notifyDataSetChanged();
            selectedCountView.setText("" + selectedIds.size());
            if (selectedIds.size() == 0) {
                deleteView.setTextColor(getResources().getColor(R.color.black999));
            } else {
                deleteView.setTextColor(getResources().getColor(R.color.black333));
            }
            updateAddButton();
        } else {
            //点击进入详情
            BiLogManager.getInstance().saveEvent("13-3-1", "click", new HashMap<>());
            String key = BiLogManager.getInstance().buildTrace("13", "13-1-1", bean.getBookId() + "");
            Intent intent = new Intent(this, BookDetailActivity.class);
            // The extra is built as a query string, for example
            // KEY_BOOK_ID=42&KEY_BOOK_TRACE=<trace>. The trace is URL-encoded so any & or = inside
            // it cannot split the pairs.
            intent.putExtra(BookDetailActivity.KEY_BOOK_INFO, BookDetailActivity.KEY_BOOK_ID + "=" + bean.getBookId() + "&" + BookDetailActivity.KEY_BOOK_TRACE + "=" + AppHelper.urlEncode(key));
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // While already in manage mode a long press is consumed and does nothing. Outside it, a
        // long press enters manage mode with only the pressed book selected.
        if (manageMode) {
            return true;
        }
        if (position >= cloudyBooks.size()) return true;
        try {
            manageMode = true;
            selectedIds.clear();
            selectedIds.add(cloudyBooks.get(position).getBookId());
            adapter.setSelection(selectedIds, manageMode);
            adapter.notifyDataSetChanged();
            editMenuLayout.setVisibility(View.VISIBLE);
            selectedCountView.setText("" + selectedIds.size());
            updateAddButton();
            manageView.setText("全选");
            if (selectedIds.size() == 0) {
                deleteView.setTextColor(getResources().getColor(R.color.black999));
            } else {
                deleteView.setTextColor(getResources().getColor(R.color.black333));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true consumes the long press, so the normal item click does not also fire.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJSMessageEvent(BookShelfLoadedEvent event) {
        try {
            // Runs on the main thread. When the event asks for a refresh, the local shelf is
            // reloaded so imported or removed books change their row state; the inner catch covers
            // a null adapter before the first page has loaded.
            if (event.shouldRefresh()) { //刷新云书架
                try {
                    loadLocalShelf();
                    adapter.updateData(shelfItems, cloudyBooks);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击返回按钮 退出管理模式
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. In manage mode it only leaves the mode; otherwise it
        // finishes the activity. Every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (manageMode) {
                exitManageMode();
                titleView.setText("云书架");
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        // The night setting shows a dim overlay and darkens the navigation bar; otherwise the
        // overlay is hidden and the bar is white.
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            maskView.setVisibility(View.VISIBLE);
            setNavigationBarColor(R.color.maskNightColor);
        } else {
            maskView.setVisibility(View.GONE);
            setNavigationBarColor(R.color.color_white);
        }
        // The local shelf is reloaded on every resume once the adapter exists, so books added from
        // the reader or detail pages appear as on the shelf. The first resume after onCreate skips
        // this, because the first page is still loading.
        if (adapter != null) {
            loadLocalShelf();
            adapter.updateData(shelfItems, cloudyBooks);
            adapter.notifyDataSetChanged();
        }
    }
}
