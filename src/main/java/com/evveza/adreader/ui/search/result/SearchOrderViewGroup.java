/*
 * Shows a list of sort options with one of them selected, plus state shared through public fields.
 * bind makes the first option the default, creates one SingleOrderView per option and marks the
 * one matching selectedKey. Tapping an option stores its name in selectedKey, its value in
 * selectedText and in choiceMap under the group key, then calls onSelected and hides the panel.
 * Tapping the panel outside the options hides it and calls onDismiss. reset restores the default
 * name and text and repaints the rows.
 */
package com.evveza.adreader.ui.search.result;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.evveza.adreader.R;
import com.evveza.adreader.ui.search.model.SearchFilters;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 排序框，由N个SingleOrderView组成
 */
public class SearchOrderViewGroup extends FrameLayout {

    private ViewGroup groupView; //子项
    private OrderViewStateListener listener; //状态回调
    private String defaultKey; //默认选中的排序key
    /**
     * Holds an option's name, because the rows compare it with their displayed title in
     * updateState.
     */
    public String selectedKey; //当前选中的排序key
    public String selectedText; //选中的内容
    public String defaultText; //默认选中的内容
    /**
     * Empty until an option is tapped; after that it holds exactly one entry, the group key mapped
     * to the tapped option's value.
     */
    public HashMap<String, String> choiceMap = new HashMap<>();

    public SearchOrderViewGroup(Context context) {
        this(context, null);
    }

    public SearchOrderViewGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.search_order_view_group, this);

        //初始化View
        groupView = findViewById(R.id.order_view_group_layout);
        // A click on the panel area around the options closes it as a dismissal and does not
        // change the selection.
        setOnClickListener(v -> {
            setVisibility(GONE); //隐藏自身
            if (listener != null) {
                listener.onDismiss();
            }
        });
    }

    //更新当前选中项
    public void refreshSelection() {
        int count = groupView.getChildCount();
        for (int i = 0; i < count; ++i) {
            ((SingleOrderView) groupView.getChildAt(i)).updateState(selectedKey);
        }
    }

    public void bind(SearchFilters.SortGroup choices, String pageId) {
        // The first option becomes the default, so an empty options list throws
        // IndexOutOfBoundsException here.
        selectedKey = defaultKey = choices.options.get(0).name;
        selectedText = choices.options.get(0).value;
        defaultText = choices.options.get(0).value;
        //写入子项
        for (Iterator<SearchFilters.SortGroup.SortChoice> it = choices.options.iterator(); it.hasNext(); ) {
            SearchFilters.SortGroup.SortChoice choice = it.next();
            SingleOrderView view = new SingleOrderView(getContext());
            view.setOrderView(choice);
            // Colours each row as it is added, so only the first option starts highlighted.
            view.updateState(selectedKey);
            view.setTrackInfo("40-4-6", choice.choiceId, pageId, new HashMap<>());
            view.setOnClickListener((v, s) -> {
                selectedKey = choice.name;
                // Cleared first so that only the latest sort choice is kept.
                choiceMap.clear();
                choiceMap.put(choices.key, choice.value);
                selectedText = choice.value;
                if (listener != null) {
                    listener.onSelected(choice.name);
                }
                setVisibility(GONE);
            });
            groupView.addView(view);
        }
    }

    /**
     * Leaves choiceMap as it is; only the key, the text and the row colours return to the default.
     */
    public void reset() {

        selectedKey = defaultKey;
        refreshSelection();
        selectedText = defaultText;
    }

    //设置监听器
    public void setOrderViewStateListener(OrderViewStateListener listener) {
        this.listener = listener;
    }

    //排序监听
    public interface OrderViewStateListener {
        void onSelected(String key);

        void onDismiss();
    }
}
