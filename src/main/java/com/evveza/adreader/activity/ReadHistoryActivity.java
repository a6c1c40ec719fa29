/*
 * Shows the user's reading history next to their shelf items, with controls to clear the history,
 * open a book's detail page, resume reading, or add a book to the shelf. onCreate wires the views
 * and the adapter. onResume applies night-mode styling, reloads history from the engine and shelf
 * items from the database, then asks the server which listed books are deleted, drops them from
 * the history and reloads again. loadHistory replaces historyItems and shelfItems, and the click
 * handlers read historyItems by row position, so those positions must match the adapter's current
 * data.
 */
package com.evveza.adreader.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.evveza.adreader.R;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.storage.DbHelper;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.bean.shelf.BookState;
import com.evveza.adreader.bean.shelf.CheckBookStateBean;
import com.evveza.adreader.model.BookReadHistoryItem;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.api.ShelfApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.service.readHistory.BookReadHistoryEngine;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.view.ToastHelper;
import com.evveza.adreader.view.history.HistoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, HistoryAdapter.ItemClickListener {

    private ImageView backIcon;
    private TextView clearHistoryView;
    private RelativeLayout defaultLayout;
    private View listMask;
    private List<BookShelfItem> shelfItems;
    private List<BookReadHistoryItem> historyItems;
    private ListView listView;
    private HistoryAdapter adapter;
    private BookReadHistoryEngine historyEngine;

    /**
     * The engine is cleared first, then the in-memory list the adapter shows, so the screen
     * empties without another load. The placeholder then replaces the clear button.
     */
    private void clearHistory() {
        if (null == historyEngine)
            historyEngine = new BookReadHistoryEngine(this);

        historyEngine.clearAll();
        historyItems.clear();
        adapter.notifyDataSetChanged();
        clearHistoryView.setVisibility(View.GONE);
        defaultLayout.setVisibility(View.VISIBLE);
    }

    private void loadHistory() {
        try {
            shelfItems = new ArrayList<>();

            // A fresh list is filled on every load, so books added to the shelf elsewhere show up
            // when the screen returns.
            DbHelper.getInstance(this)
                    .loadAll(shelfItems, BookShelfItem.class);

            // The engine is created on the first load and refreshed with reload on later loads
            // before its items are read.
            if (null == historyEngine) {
                historyEngine = new BookReadHistoryEngine(this);
            } else {
                historyEngine.reload();
            }
            historyItems = historyEngine.getItems();

            // Lists longer than 200 are cut to their first 200 entries. The result is a view of
            // the engine's list, not a copy.
            if (historyItems.size() > 200)
                historyItems = historyItems.subList(0, 200);

            adapter.updateData(shelfItems, historyItems);
            adapter.notifyDataSetChanged();

            // An empty history shows the placeholder layout and hides the clear button; a
            // non-empty one does the reverse.
            if (historyItems == null || historyItems.size() <= 0) {
                defaultLayout.setVisibility(View.VISIBLE);
                clearHistoryView.setVisibility(View.GONE);
            } else {
                defaultLayout.setVisibility(View.GONE);
                clearHistoryView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // A failure is only printed, so the views keep whatever state the previous load left.
            e.printStackTrace();
        }
    }

    /**
     * Copies the history item's book fields onto a new BookInfo, which the add-to-shelf path
     * passes to BookShelfManager.
     */
    public BookInfo getBookInfo(BookReadHistoryItem item) {
        BookInfo book = new BookInfo();
        book.setSiteBookID(item.getBookId());
        book.setName(item.getBookName());
        book.setAuthor(item.getAuthor());
        book.setCopyrightName(item.getCopyrightName());
        book.setChapterCount(item.getChapterCount());
        book.setImageUrl(item.getBookCover());
        book.setSource(item.getSource());
        book.setTips(item.getTips());

        return book;
    }

    @Override
    public void onClick(View v) {
        // The clear action is reported with book id 0 and an empty source because it concerns no
        // single book.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_clear_history:
                clearHistory();
                BiReporter.reportHistoryButton(this, "clean", "click", 0, "");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // The page-show event is saved with an empty data map.
        Map<String, Object> map = new HashMap<>();
        BiLogManager.getInstance().saveEvent("14-1-1", "show", map);

        listView = (ListView) findViewById(R.id.lv_rank_list);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        clearHistoryView = (TextView) findViewById(R.id.tv_clear_history);
        defaultLayout = (RelativeLayout) findViewById(R.id.rl_default);
        listMask = findViewById(R.id.list_mask);

        backIcon.setOnClickListener(this);
        clearHistoryView.setOnClickListener(this);

        // shelfItems and historyItems are still unset at this point; the adapter gets real data
        // through updateData when onResume calls loadHistory.
        adapter = new HistoryAdapter(this, shelfItems, historyItems, this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).autoDarkModeEnable(true).init();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes historyItems directly, assuming the adapter lists rows in the same
        // order.
        BookReadHistoryItem item = historyItems.get(position);

        BiLogManager.getInstance().saveEvent("14-2-1", "click", BiLogManager.getInstance().generateData(item.getBookId(), "", ""));


        // The trace holds page code 14, the show event id and the book id. It is URL-encoded
        // because the extra is a query-style string, "bookId=42&trace=...", and an unencoded '&'
        // or '=' in the trace would split it wrongly.
        String trace = BiLogManager.getInstance().buildTrace("14", "14-1-1", "" + item.getBookId());

        Intent intent = new Intent(ReadHistoryActivity.this, BookDetailActivity.class);
        intent.putExtra(BookDetailActivity.KEY_BOOK_INFO, BookDetailActivity.KEY_BOOK_ID + "=" + item.getBookId() + "&" + BookDetailActivity.KEY_BOOK_TRACE + "=" + AppHelper.urlEncode(trace));
        startActivity(intent);
        BiReporter.reportHistoryButton(this, "bookDetail", "click", item.getBookId(), item.getSource());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // In night mode a mask is laid over the list and the navigation bar takes the read-menu
        // color; otherwise the mask is hidden and the bar is white.
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            listMask.setVisibility(View.VISIBLE);
            applyNavBarColor(R.color.readMenu);
        } else {
            listMask.setVisibility(View.GONE);
            applyNavBarColor(R.color.color_white);
        }

        // History must load before checkBookState, because that call builds its request from
        // historyItems.
        loadHistory();

        checkBookState();
    }

    private void applyNavBarColor(int colorId) {
        // Window.setNavigationBarColor exists only from API 21, so older devices keep their
        // default bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(colorId));
        }
    }

    @Override
    public void click(View view) {

        try {
            // The button's tag carries its row position; a view without an Integer tag is ignored.
            if (view.getTag() instanceof Integer) {
                int position = (int) view.getTag();
                BookReadHistoryItem item = historyItems.get(position);
                String text = ((Button) view).getText().toString();
                // The button label picks the action: "去阅读" starts reading, and any other label is
                // treated as add-to-shelf.
                if (text.equals("去阅读")) {
                    BiLogManager.getInstance().saveEvent("14-2-3", "click", BiLogManager.getInstance().generateData(item.getBookId(), "", ""));
                    BiReporter.reportHistoryButton(this, "look", "click", item.getBookId(), item.getSource());
                    // ReadActivity gets the book id, a false temporary-book flag and the trace
                    // through the map that AppHelper.startActivity receives.
                    Map<String, Object> json = new HashMap<>();
                    json.put("keyBookId", item.getBookId());
                    json.put("keyIsTmpBook", false);
                    String trace = BiLogManager.getInstance().buildTrace("14", "14-1-1", "" + item.getBookId());
                    json.put("keyIsTmpBookTrace", trace);

                    AppHelper.startActivity(this, ReadActivity.class, json);
                } else {
                    BiLogManager.getInstance().saveEvent("14-2-2", "click", BiLogManager.getInstance().generateData(item.getBookId(), "", ""));
                    BiReporter.reportHistoryButton(this, "addShelf", "click", item.getBookId(), item.getSource());
                    BookInfo book = getBookInfo(item);
                    // The book is saved with the history item's chapter index, so reading resumes
                    // where it stopped. The toast appears only on success.
                    boolean isSuccess = BookShelfManager.getInstance()
                            .upsertBookSimpleAndUpload(book, item.getChapterIndex(), true, false, true);

                    if (isSuccess) {
                        ToastHelper.show(getApplicationContext(), "已加入书架", Toast.LENGTH_SHORT);
                    }

                    // Reloading brings the new shelf entry into shelfItems, so the adapter can
                    // redraw that row's button.
                    loadHistory();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each history book is sent with its chapter count so the server can report its state. Books
     * the server flags as deleted are removed from the history.
     */
    public synchronized void checkBookState() {
        try {
            CheckBookStateBean checkBookStateBean = new CheckBookStateBean();
            // historyItems is at most 200 entries here, because loadHistory trims it first.
            for (BookReadHistoryItem item : historyItems) {
                checkBookStateBean.addBook(item.getBookId(), item.getChapterCount());
            }
            ShelfApi.instance().getUpdateBook(this, checkBookStateBean, new ApiListener() {
                @Override
                public void onResponse(ApiResponse info) {

                    // Only code 0 is acted on; any other code and onFailure leave the history as
                    // it is.
                    int code = info.getCode();
                    switch (code) {
                        case 0:
                            try {
                                // The response data is converted into a BookState list on the
                                // callback's thread. The changes then run on the UI thread because
                                // loadHistory touches views.
                                List<BookState> list = (List<BookState>) AppHelper
                                        .convertObjectWithType(info.getData(),
                                                new TypeToken<List<BookState>>() {
                                                }.getType());
                                ReadHistoryActivity.this.runOnUiThread(() -> {
                                    if (list != null && list.size() > 0) {
                                        boolean isDeleted = false;
                                        for (BookState bookState : list) {
                                            // A del value of 1 marks a deleted book. It is removed
                                            // from the engine only when the engine exists.
                                            if (bookState.getDel() == 1) {
                                                if (historyEngine != null) {
                                                    historyEngine.removeByBookId(bookState.getBookId());
                                                    isDeleted = true;
                                                }
                                            }
                                        }

                                        // The history is reloaded once after the loop, and only if
                                        // at least one book was removed, rather than once per
                                        // book.
                                        if (isDeleted) {
                                            loadHistory();
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
