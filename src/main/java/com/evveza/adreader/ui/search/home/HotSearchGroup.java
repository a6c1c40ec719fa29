/*
 * Lays out ranked hot books as a two-column grid of HotSearchSingle cells and reports taps on its
 * refresh button. Cells are placed with top and left margins rather than a grid layout, so their
 * positions depend on the screen width when showHotSearches is called.
 */
package com.evveza.adreader.ui.search.home;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evveza.adreader.R;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.ui.search.model.HotSearchData;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.ScreenUtils;
import com.evveza.adreader.view.YYFrameLayout;

import java.util.HashMap;
import java.util.List;

public class HotSearchGroup extends YYFrameLayout {

    private ViewGroup singleGroup;
    /**
     * Set by the host; the refresh button does nothing while it is null.
     */
    private OnRefreshListener refreshListener;

    public HotSearchGroup(@NonNull Context context) {
        this(context, null);
    }

    public HotSearchGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.search_hot_group, this);
        View refreshBtn = findViewById(R.id.search_hot_group_refresh);
        refreshBtn.setOnClickListener(v -> {
            if (null != refreshListener) {
                refreshListener.onRefresh();
            }
        });
        singleGroup = findViewById(R.id.search_hot_single_group);
    }

    /**
     * Rebuilds every cell on each call; keywords must not be null. Each book has its own exposure
     * tracking, and a tap opens the reader or the detail page depending on isGoRead.
     */
    public void showHotSearches(Activity context, List<HotSearchData.HotBook> keywords, String traceKey) {
        Context mContext = getContext();

        // Width the grid can use: the screen width minus 20dp of padding on each side.
        int groupWidth = ScreenUtils.getScreenWidth(mContext) - (AppHelper.dpToPx(20) * 2);
        int singleWidth = AppHelper.dpToPx(139);
        int singleHeight = AppHelper.dpToPx(39);
        int index = 0;
        int currentHeight = 0;
        singleGroup.removeAllViews();
        HashMap<String, String> expInfo = new HashMap<>();
        // The group itself gets tracking info with id 0 and an empty map before each cell gets its
        // own.
        setTrackInfoAndShow("40-1-5", 0, traceKey, expInfo);
        // This reduces to groupWidth - singleWidth, so the right column ends flush with the grid's
        // width. For example, on a 360dp screen groupWidth is 320dp and the right column starts at
        // 181dp.
        int positionLeft = groupWidth - singleWidth * 2 + singleWidth;
        for (HotSearchData.HotBook book : keywords) {
            index++;
            HotSearchSingle hotSearchSingle = new HotSearchSingle(mContext);
            // index is incremented first, so ranks start at 1, which HotSearchSingle uses to
            // colour the top three.
            hotSearchSingle.setData(index, book.bookName);

            HashMap<String, String> expInfo2 = new HashMap<>();
            expInfo2.put("sectionId", book.sectionId + "");
            hotSearchSingle.setTrackInfoAndShow("40-1-6", book.bookId, traceKey, expInfo2);
            hotSearchSingle.setOnClickListener((v, trackInfo) -> {
                if (book.isGoRead == 1) {
                    AppHelper.openBookRead(context, book.bookId, 0, trackInfo);
                } else {
                    BookDetailActivity.startBookDetail(context, book.bookId, trackInfo);
                }
            });

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(singleWidth, singleHeight);
            // Odd ranks go to the left column at the current top. Even ranks go to the right
            // column and then move the top down one cell height, so ranks 1 and 2 share the first
            // row and ranks 3 and 4 sit 39dp lower.
            int row = index % 2;
            if (row == 1) {
                layoutParams.setMargins(0, currentHeight, 0, 0);
            } else if (row == 0) {
                layoutParams.setMargins(positionLeft, currentHeight, 0, 0);
                currentHeight += singleHeight;
            }
            singleGroup.addView(hotSearchSingle, layoutParams);
        }
    }

    public void setHotGroupListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
