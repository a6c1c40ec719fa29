/*
 * Stacks one FiltrateChoiceView for each filter group and adds reset and confirm buttons. bind
 * creates the choice views in list order. Reset clears every group. Confirm hides this panel and
 * then notifies the ConfirmListener, which can read the merged selections from getChoiceMap. A
 * click listener that does nothing on the panel itself keeps taps from reaching views behind it.
 */
package com.evveza.adreader.ui.search.result;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evveza.adreader.R;
import com.evveza.adreader.ui.search.model.SearchFilters;
import com.evveza.adreader.view.YYTextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 筛选框，由N行FiltrateChoiceView组成
 */
public class SearchFiltrateGroup extends RelativeLayout {

    private ViewGroup groupView; //子项
    private ConfirmListener listener;

    public SearchFiltrateGroup(Context context) {
        this(context, null);
    }

    public SearchFiltrateGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.search_filtrate_view_group, this);
        //防止点击穿透
        setOnClickListener(v -> {
        });

        //初始化View
        groupView = findViewById(R.id.filtrate_view_group);
        YYTextView resetButton = findViewById(R.id.filtrate_view_group_reset); //重置
        resetButton.setTrackInfo("40-4-9", 0, "", new HashMap<>());
        // Reset only clears the selections; the panel stays visible and the listener is not
        // called.
        resetButton.setOnClickListener((v, s) -> reset());
        YYTextView confirmButton = findViewById(R.id.filtrate_view_group_sure); //确定
        confirmButton.setTrackInfo("40-4-10", 0, "", new HashMap<>());
        confirmButton.setOnClickListener((v, s) -> {
            // Hides before calling onConfirm, so the panel is already gone when the listener reads
            // getChoiceMap.
            setVisibility(GONE); //隐藏自身
            if (listener != null) {
                listener.onConfirm();
            }
        });
    }

    /**
     * Each call adds new choice views after any existing ones.
     */
    public void bind(List<SearchFilters.FilterGroup> filtrates, String pageId) {
        //写入子项
        for (Iterator<SearchFilters.FilterGroup> it = filtrates.iterator(); it.hasNext(); ) {
            FiltrateChoiceView choiceView = new FiltrateChoiceView(getContext());
            choiceView.bind(it.next(), pageId);
            groupView.addView(choiceView);
        }
    }

    //重置所有筛选项
    public void reset() {
        int count = groupView.getChildCount();
        for (int i = 0; i < count; ++i) {
            ((FiltrateChoiceView) groupView.getChildAt(i)).reset();
        }
    }

    //合并各筛选项的选中值
    public HashMap<String, String> getChoiceMap() {
        HashMap<String, String> result = new HashMap<>();
        int count = groupView.getChildCount();
        // Every child is cast to FiltrateChoiceView, so groupView may hold only the views that
        // bind adds.
        for (int i = 0; i < count; ++i) {
            HashMap<String, String> part = ((FiltrateChoiceView) groupView.getChildAt(i)).getChoiceMap();
            for (Map.Entry<String, String> item : part.entrySet()) {
                // If two groups share a key, the later group's value replaces the earlier one.
                result.put(item.getKey(), item.getValue());
            }
        }
        return result;
    }

    /**
     * A null listener is allowed; confirm then just hides the panel.
     */
    public void setFiltrateListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
