/*
 * Shows one filter condition as a horizontal strip of radio buttons. It inflates a layout holding
 * a HorizontalScrollView and a RadioGroup. bindItems then adds one button per list entry and
 * reports each newly checked button with its key, entry, position, on-screen left edge and width.
 */
package com.evveza.adreader.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookVault.BookVaultConditionDataBean;
import com.evveza.adreader.util.AppHelper;

import java.util.Objects;

public class FiltrationHorizontalScrollView extends LinearLayout {
    private Context context;
    private HorizontalScrollView scrollView;
    private RadioGroup radioGroup;

    public FiltrationHorizontalScrollView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // The two lookups below rely on the ids inside this inflated layout.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(layoutInflater).inflate(R.layout.module_filt_horizontal_scrollview, this);
        scrollView = findViewById(R.id.filt_horizontal_scrollview);
        radioGroup = findViewById(R.id.filt_horizontal_scrollview_group);
    }

    //按给定方向模拟方向键滚动
    public void scrollToEdge(int isScrollLeft) {
        scrollView.arrowScroll(isScrollLeft);
    }

    /**
     * 加载RadioGroup下的RadioButton
     */
    public void bindItems(BookVaultConditionDataBean conditionData, int index, OnItemCheckedListener listener) {
        final int baseMargin = AppHelper.dpToPxCompat(context, 5);
        final int firstMargin = AppHelper.dpToPxCompat(context, 20);
        final int length = conditionData.getList().size();
        int i = 0;
        for (BookVaultConditionDataBean.ListBean itemBean : conditionData.getList()) {
            final RadioButton radioButton = (RadioButton) ((Activity) context).getLayoutInflater().inflate(R.layout.module_filt_radio_button, null);
            radioButton.setText(itemBean.getName());
            radioButton.setId(i);
            if (i == index){
                // Checked before the listener is attached, so the initial selection is not
                // reported.
                radioButton.setChecked(true);
            }
            int finalI = i;
            radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Only the button becoming checked reports; location[0] is its left edge in screen
                // coordinates.
                if (buttonView.isChecked()) {
                    int[] location = new int[2];
                    buttonView.getLocationOnScreen(location);
                    listener.onItemChecked(conditionData.getKey(), itemBean, finalI, location[0], buttonView.getWidth());
                }
            });
            final RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(baseMargin, 0, baseMargin, 0);
            i += 1;
            // i was just incremented, so 1 marks the first item and length the last; a single item
            // gets only the wider start margin.
            if (i == 1) {
                params.setMarginStart(firstMargin);
            } else if (i == length) {
                params.setMarginEnd(firstMargin);
            }
            radioGroup.addView(radioButton, params);
        }
    }

    public interface OnItemCheckedListener {
        void onItemChecked(String key, BookVaultConditionDataBean.ListBean bean, int position, float left, int width);
    }
}
