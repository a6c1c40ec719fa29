/*
 * Builds one titled block of checkable filter options laid out three per row, and reports which
 * options are checked. bind reads a filter group, sets the title and creates one checkable text
 * item per option, placing each by absolute margins. Each item's click handler enforces single or
 * multiple selection against maxChoice and then recolours every item through refreshColors. reset
 * unchecks everything, and getChoiceMap turns the checked items into one key/value entry. The
 * children of groupView stay in the same order as the group's options, and getChoiceMap depends on
 * that.
 */
package com.evveza.adreader.ui.search.result;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evveza.adreader.R;
import com.evveza.adreader.ui.search.model.SearchFilters;
import com.evveza.adreader.util.ScreenUtils;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.view.YYCheckedTextView;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 筛选项，由N行分组项组成
 */
public class FiltrateChoiceView extends LinearLayout {

    private TextView titleView; //标题
    private ViewGroup groupView; //Group
    private SearchFilters.FilterGroup filtrate; //分组数据
    /**
     * Set from the group's maxCount in bind; canChooseMore and the click handler read it to decide
     * whether a tap may add another checked item.
     */
    private int maxChoice = 1; //最大选中数。≤1为单选，≥2为多选。
    //边距20dp
    //子项宽96dp 高30dp 行间距15dp

    public FiltrateChoiceView(Context context) {
        this(context, null);
    }

    public FiltrateChoiceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view so the title and group views exist before the findViewById calls
        // below.
        inflater.inflate(R.layout.search_filtrate_choice_view_group, this);
        //防止点击穿透
        setOnClickListener(v -> {
        });

        //初始化View
        titleView = findViewById(R.id.filtrate_choice_title);
        groupView = findViewById(R.id.filtrate_choice_group);
    }

    //是否能点击多一个
    private boolean canChooseMore() {
        // Single selection is never limited here, because the click handler clears every item
        // before checking the tapped one.
        if (maxChoice <= 1) {
            return true;
        }
        int selectedCount = 0;
        for (int i = 0, count = groupView.getChildCount(); i < count; ++i) {
            if (((CheckedTextView) groupView.getChildAt(i)).isChecked()) {
                ++selectedCount;
            }
        }
        // With maxChoice 3, two checked items give true and three give false.
        return selectedCount < maxChoice;
    }

    //清除所有项选中
    private void clearChecked() {
        for (int i = 0, count = groupView.getChildCount(); i < count; ++i) {
            ((CheckedTextView) groupView.getChildAt(i)).setChecked(false);
        }
    }

    //刷新所有项的字体颜色
    private void refreshColors() {
        //检查是否可再次点击
        boolean canChoose = canChooseMore();
        for (int i = 0, count = groupView.getChildCount(); i < count; ++i) {
            CheckedTextView view = (CheckedTextView) groupView.getChildAt(i);
            // Unchecked items turn grey only when the limit is reached, so the user can see that
            // more taps will be ignored.
            if (!view.isChecked()) {
                if (canChoose) { //可点入时
                    view.setTextColor(getResources().getColor(R.color.black666));
                } else { //不可点入时
                    view.setTextColor(getResources().getColor(R.color.color_C5C5C5));
                }
            } else {
                view.setTextColor(getResources().getColor(R.color.color_white));
            }
        }
    }

    /**
     * The context must be an Activity because of the cast below, and the title, options, key and
     * maxCount are all read from choices.
     */
    public void bind(SearchFilters.FilterGroup choices, String pageId) {
        this.maxChoice = choices.maxCount;
        this.filtrate = choices;
        //写入标题
        titleView.setText(choices.title);
        Context context = getContext();

        //写入各子项
        int total = ScreenUtils.getScreenWidth(context) - AppHelper.dpToPx(20f) * 2; //区域总长度
        int columnWidth = AppHelper.dpToPx(96f);
        int rowHeight = AppHelper.dpToPx(30f);
        // The step from one row's top to the next is the 15dp spacing plus the 30dp row height,
        // 135px at density 3.
        int rowTopPadding = AppHelper.dpToPx(15f) + rowHeight;
        int columnLeftPadding = (total - columnWidth * 3) / 2;
        int secondColumnLeft = columnWidth + columnLeftPadding; //第2列的位置
        int thirdColumnLeft = columnWidth * 2 + columnLeftPadding * 2; //第3列的位置
        int rowTop = AppHelper.dpToPx(20f); //当前Top
        int columnIndex = 0;
        SearchFilters.FilterGroup.FilterChoice choice;
        for (Iterator<SearchFilters.FilterGroup.FilterChoice> it = choices.options.iterator(); it.hasNext(); ) {
            choice = it.next();
            final YYCheckedTextView view = (YYCheckedTextView) ((Activity) context).getLayoutInflater().inflate(R.layout.search_filtrate_choice_textview, null);
            view.setText(choice.name);
            HashMap<String, String> ext = new HashMap<>();
            ext.put("filterkey", filtrate.key);
            view.setTrackInfo("40-4-8", choice.choiceId, pageId, ext);
            view.setOnClickListener(v -> {
                // Read before clearChecked runs, so in single mode tapping the already checked
                // item leaves nothing checked.
                boolean checked = view.isChecked();
                if (maxChoice > 1) { //多选时
                    if (!checked) {
                        // When the limit is already reached, the tap on an unchecked item does
                        // nothing.
                        if (canChooseMore()) {
                            view.getClickData();
                            view.setChecked(true);
                        }
                    } else {
                        view.setChecked(false);
                    }
                } else { //单选
                    clearChecked();
                    view.getClickData();
                    view.setChecked(!checked);
                }
                // Runs after every tap so that the colours follow the new checked count.
                refreshColors();
            });
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(columnWidth, rowHeight);
            // Items fill columns 0, 1 and 2 in turn, so the fourth item starts a new row in the
            // first column.
            if (columnIndex % 3 == 0) { //第一列
                layoutParams.setMargins(0, rowTop, 0, 0);
            } else if (columnIndex % 3 == 1) { //第二列
                layoutParams.setMargins(secondColumnLeft, rowTop, 0, 0);
            } else if (columnIndex % 3 == 2) { //第三列
                layoutParams.setMargins(thirdColumnLeft, rowTop, 0, 0);
                // Only the third column advances rowTop, so a last row that is not full leaves it
                // unchanged.
                rowTop += rowTopPadding; //新的一行
            }
            ++columnIndex;
            groupView.addView(view, layoutParams);
        }
    }

    public void reset() {
        clearChecked();
        // All items become unchecked, so every item gets the normal unchecked colour without going
        // through refreshColors.
        int count = groupView.getChildCount();
        for (int i = 0; i < count; ++i) { //恢复所有项的字体颜色
            ((CheckedTextView) groupView.getChildAt(i)).setTextColor(getResources().getColor(R.color.black666));
        }
    }

    //提取当前的Map
    public HashMap<String, String> getChoiceMap() {
        StringBuilder values = new StringBuilder();
        int count = groupView.getChildCount();
        for (int i = 0; i < count; ++i) {
            if (((CheckedTextView) groupView.getChildAt(i)).isChecked()) {
                // Child i matches option i because bind adds one child per option, in order.
                values.append(filtrate.options.get(i).value);
                values.append(",");
            }
        }
        HashMap<String, String> choiceMap = new HashMap<>();
        // Checked values "a" and "b" build "a,b," and are stored as "a,b"; if nothing is checked,
        // the map is left empty.
        if (values.length() >= 1) {
            choiceMap.put(filtrate.key, values.toString().substring(0, values.length() - 1));
        }
        return choiceMap;
    }

}
