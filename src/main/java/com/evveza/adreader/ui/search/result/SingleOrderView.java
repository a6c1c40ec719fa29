/*
 * Draws one sort option as a title with a check icon. setOrderView shows the option's name, and
 * updateState highlights the row and shows the icon when that name equals the given key, otherwise
 * greys the title and hides the icon. SearchOrderViewGroup calls updateState with its selectedKey,
 * so the highlighted row is the option whose name matches.
 */
package com.evveza.adreader.ui.search.result;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evveza.adreader.R;
import com.evveza.adreader.ui.search.model.SearchFilters;
import com.evveza.adreader.view.YYFrameLayout;

/**
 * 单个排序项，带图标
 */
public class SingleOrderView extends YYFrameLayout {

    private TextView titleView;
    private ImageView checkIcon;

    public SingleOrderView(@NonNull Context context) {
        this(context, null);
    }

    public SingleOrderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.search_single_order_view, this);
        titleView = findViewById(R.id.single_order_view_title);
        checkIcon = findViewById(R.id.single_order_view_img);
    }

    //更新状态
    public void updateState(String key) {
        // Compares the displayed text with the key, so setOrderView must run before updateState
        // for a match to be possible.
        if (titleView.getText().equals(key)) {
            titleView.setTextColor(getResources().getColor(R.color.color_FD454A));
            checkIcon.setVisibility(VISIBLE);
        } else {
            titleView.setTextColor(getResources().getColor(R.color.black999));
            checkIcon.setVisibility(GONE);
        }
    }

    //设置内容
    public void setOrderView(SearchFilters.SortGroup.SortChoice choice) {
        titleView.setText(choice.name);
    }

}
