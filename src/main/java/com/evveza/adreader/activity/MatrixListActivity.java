/*
 * Shows one recommendation matrix's items as a paged list, one row per item, and opens an item's
 * link when its row is tapped. initView asks for the first page, and scrolling to the last row
 * asks for the next one while more items remain. Each result is appended to the shared items list,
 * which both the adapter and the click listener read. The loading flag allows only one request at
 * a time, and it is cleared by both the success callback and the error callback.
 */
package com.evveza.adreader.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.matrix.MatrixPresenter;
import com.evveza.adreader.matrix.MatrixPresenterImpl;
import com.evveza.adreader.matrix.MatrixView;
import com.evveza.adreader.matrix.bean.MatrixResponse;
import com.evveza.adreader.ui.base.YYBaseActivity;
import com.evveza.adreader.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The full list of one recommendation matrix of the profile tab ("more"): its items page by page,
 * each opening its link.
 */
public class MatrixListActivity extends YYBaseActivity implements MatrixView {

    /**
     * Extra keys written by startMatrixListActivity and read back in getTitleText and initView.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_ADS_POS_ID = "adsPosId";
    /**
     * Every request asks for 20 items, so page N covers items 20·(N−1) through 20·N−1.
     */
    private static final int PAGE_SIZE = 20;

    private MatrixPresenter presenter;
    private final List<MatrixResponse.MatrixItem> items = new ArrayList<>();
    private MatrixAdapter adapter;
    private int adsPosId;
    /**
     * Pages loaded so far. It starts at 0, so the first request asks for page 1, and it only grows
     * when a page arrives.
     */
    private int page;
    /**
     * The total item count reported by the last response. It is 0 until the first page arrives, so
     * the scroll listener cannot ask for more before that.
     */
    private int total;
    /**
     * True from the moment a request is sent until its success or error callback runs on the main
     * thread.
     */
    private boolean loading;

    public static void startMatrixListActivity(Context context, String title, int adsPosId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MatrixListActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_ADS_POS_ID, adsPosId);
        context.startActivity(intent);
    }

    /**
     * This is the only place presenter is assigned. loadNextPage at the end of initView calls it,
     * so it must be set by then.
     */
    @Override
    public void setPresenter(MatrixPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_matrix_list;
    }

    @Override
    public String getTitleText() {
        return getIntent().getStringExtra(KEY_TITLE);
    }

    @Override
    public void initView() {
        // Defaults to 0 when the starter passed no position id.
        adsPosId = getIntent().getIntExtra(KEY_ADS_POS_ID, 0);
        new MatrixPresenterImpl(this);
        ListView listView = findViewById(R.id.matrix_list_view);
        adapter = new MatrixAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            MatrixResponse.MatrixItem item = items.get(position);
            AppHelper.jumpToTarget(this, item.jumpUrl, item.displayName, "", "");
        });
        // The next page is asked for when the last row comes into view and more items remain.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The list can call onScroll before any rows exist, and totalItemCount > 0 guards
                // against that. Example: 20 items shown, rows 12 to 19 visible (12 + 8 ≥ 20), and
                // a total of 45 means page 2 is requested.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && items.size() < total) {
                    loadNextPage();
                }
            }
        });
        loadNextPage();
    }

    private void loadNextPage() {
        // Scrolling fires onScroll many times in a row. This check sends one request and drops the
        // rest until that request ends.
        if (loading) {
            return;
        }
        loading = true;
        // page + 1 is the next unread page. page itself only advances in loadSuccess, so a failed
        // request asks for the same page again.
        presenter.loadMatrixList(adsPosId, page + 1, PAGE_SIZE);
    }

    @Override
    public void loadSuccess(MatrixResponse matrixResponse) {
        runOnUiThread(() -> {
            // The flag is cleared before the null check, so an empty response still lets the next
            // scroll try again.
            loading = false;
            if (matrixResponse == null || matrixResponse.list == null) {
                return;
            }
            // page advances only when a list came back. Example: after pages 1 and 2, page is 2
            // and the next request asks for 3.
            page++;
            total = matrixResponse.count;
            items.addAll(matrixResponse.list);
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void loadError(int code, String msg) {
        runOnUiThread(() -> {
            // After an error the page number is unchanged, so the next scroll to the bottom
            // retries the same page.
            loading = false;
            if (!TextUtils.isEmpty(msg)) {
                showToast(msg);
            }
        });
    }

    /**
     * Reads the activity's items list directly, so notifyDataSetChanged after each addAll is
     * enough to show new rows.
     */
    private class MatrixAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused as it is; only an empty slot gets a new cell.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_matrix_cell_layout, parent, false);
            }
            MatrixResponse.MatrixItem item = items.get(position);
            ImageView icon = view.findViewById(R.id.person_matrix_cell_icon);
            if (!TextUtils.isEmpty(item.imageUrl)) {
                Glide.with(MatrixListActivity.this).load(item.imageUrl).into(icon);
            } else {
                // Clearing the icon stops a recycled row from keeping the previous item's image
                // when this item has none.
                icon.setImageDrawable(null);
            }
            ((TextView) view.findViewById(R.id.person_matrix_cell_title)).setText(item.displayName);
            return view;
        }
    }
}
