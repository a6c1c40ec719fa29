/*
 * Shows a list of filter options as wrapping text labels and keeps a map of which options are
 * selected. setConfig supplies the reserved expand width, the line limit and the listener;
 * setTagData then stores the options and the caller's selection map and calls rebuildViews.
 * rebuildViews runs layoutTags to build the labels, estimating line breaks against the screen
 * width, and adds them as children. onMeasure packs those children into rows by this view's own
 * width and records each box in childBounds, which onLayout reads back. Clicks go through
 * onTagClicked, which edits the selection map and reports to the TagListener.
 */
package com.evveza.adreader.ui.classify.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.ui.main.bookclassify.model.BookClassify;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.cache.AppInfoHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AutoLineLayout extends LinearLayout {
    /**
     * Pixel box for one child, computed in onMeasure and applied in onLayout; bottom is the
     * running content height at that child.
     */
    private static class LayoutBounds {
        int left;
        int top;
        int right;
        int bottom;
    }

    /**
     * Callbacks to the host; onTagsChanged receives the live selection map itself, the same object
     * given to setTagData.
     */
    public interface TagListener {
        void onLayoutFinished(boolean single, int emptyLeft);
        void onTagSelected(int index, boolean single);
        void onTagsChanged(HashMap<String, String> tags);
        void onExpandStateChanged(boolean hasMoreLine, int singleLineCount);
        void showLimitNotice(String msg);
    }

    public AutoLineLayout(Context context) {
        super(context);
    }

    public AutoLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A line limit of -1 means no limit. The XML
        // default mode is MODE_MULTI, while the field default is MODE_SINGLE.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AutoLineLayout);
        // setConfig assigns maxLines unconditionally, so a value read here is replaced if
        // setConfig runs later.
        maxLines = arr.getInt(R.styleable.AutoLineLayout_autoLineMaxLines, -1);
        mode = arr.getInt(R.styleable.AutoLineLayout_autoLineMode, MODE_MULTI);
        arr.recycle();
    }

    /**
     * MODE_SINGLE keeps every label and wraps as needed, while MODE_MULTI stops once maxLines
     * lines are filled; setState maps expanded to MODE_SINGLE.
     */
    private static final int MODE_SINGLE = 0;
    private static final int MODE_MULTI = 1;

    int maxLines = -1;
    int mode = MODE_SINGLE;
    /**
     * Maps each child View to its LayoutBounds; cleared before every rebuild so boxes of removed
     * views do not linger.
     */
    Hashtable childBounds = new Hashtable();
    ArrayList<TextView> tagViews = new ArrayList();
    TextView allTagView;
    /**
     * Pixels kept free after the last label, compared against the screen width in layoutTags.
     */
    int expandWidth;
    TagListener listener;
    /**
     * Keyed by option id as a string, valued by the label's list index as a string; key "0" stands
     * for the option with id 0.
     */
    HashMap<String, String> selectedTags;
    private List<BookClassify.TagFilter.FilterOption> tags;
    int childTop;
    int childLeft;
    int childRight;
    int contentHeight;
    /**
     * Each flag is set once in notifyExpandState and nothing in this class clears it, so each kind
     * of report is sent at most once per instance.
     */
    boolean expandReported;
    boolean collapseReported;
    /**
     * While true, expand-state reports and the capture of visibleCount are both skipped.
     */
    private boolean floatMark;
    /**
     * Label count from the first layoutTags run made with floatMark off; later runs keep that
     * value.
     */
    private int visibleCount;
    /**
     * With no line limit it reports true and the full label count; otherwise MODE_SINGLE reports
     * true and MODE_MULTI reports false, both with visibleCount.
     */
    private void notifyExpandState() {
        if (listener == null || tagViews == null || tagViews.size() == 0) {
            return;
        }
        if (floatMark) {
            return;
        }
        if (maxLines == -1) {
            if (!expandReported) {
                listener.onExpandStateChanged(true, tagViews.size());
                expandReported = true;
            }
        } else {
            if (mode == MODE_SINGLE) {
                if (!expandReported) {
                    listener.onExpandStateChanged(true, visibleCount);
                    expandReported = true;
                }
            } else {
                if (!collapseReported) {
                    listener.onExpandStateChanged(false, visibleCount);
                    collapseReported = true;
                }
            }
        }
    }
    /**
     * Builds one label whose view tag is its list index as a string, which onTagClicked and
     * updateSelection parse back. The label for option id 0 becomes allTagView, and a label starts
     * selected when its option id is a key in selectedTags.
     */
    @SuppressLint("ResourceType")
    private TextView createTagView(int index, BookClassify.TagFilter.FilterOption option) {
        TextView tagView = new TextView(getContext());
        tagView.setText(option.optionName);
        // Right padding is zero, so the gap between labels comes only from the
        // 20dp left padding, which layoutTags adds to the text width.
        tagView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        tagView.setPadding(AppHelper.dpToPx(20), AppHelper.dpToPx(5), 0, AppHelper.dpToPx(5));
        tagView.setTextColor(getResources().getColorStateList(R.drawable.selector_classify_rank_tag));
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tagView.setTag(String.valueOf(index));
        tagView.setOnClickListener(v->{
            //开始选择
            onTagClicked(v.getTag().toString());
        });
        if (option.optionId == 0) {
            allTagView = tagView;
        }
        if (selectedTags.containsKey(String.valueOf(option.optionId))) {
            tagView.setSelected(true);
        }
        return tagView;
    }

    /**
     * onTagSelected fires on every click, but onTagsChanged fires only when the selection map
     * actually changed.
     */
    private void onTagClicked(String v) {
        boolean tagChanged = false;
        int index = Integer.parseInt(v);
        if (listener != null) {
            listener.onTagSelected(index, mode == MODE_SINGLE);
        }
        int currentOptionId = tags.get(index).optionId;
        String currentOptionIdStr = String.valueOf(currentOptionId);
        if (currentOptionIdStr.equals("0")) {
            //全部，要清空其他 tag
            if (allTagView.isSelected()) {
                //已经被选中了，不要去做任何操作
            } else {
                tagChanged = true;
                allTagView.setSelected(true);
                // Each stored value is a label index; the bound check skips indices beyond the
                // current label list, which can be shorter than the option list when cut to
                // maxLines.
                Iterator ite = selectedTags.entrySet().iterator();
                while (ite.hasNext()) {
                    Map.Entry t = (Map.Entry)ite.next();
                    Object o = t.getValue();
                    int p = Integer.parseInt(o.toString());
                    if (p < tagViews.size()) {
                        tagViews.get(p).setSelected(false);
                    }
                }
                selectedTags.clear();
                selectedTags.put("0",v);
            }
        } else {
            if (selectedTags.containsKey(currentOptionIdStr)) {
                //取消选中，最少要保留一个
                if (selectedTags.size() != 1) {
                    tagChanged = true;
                    tagViews.get(index).setSelected(false);
                    selectedTags.remove(currentOptionIdStr);
                }
            } else {
                //还可以再选择
                if (selectedTags.size() > 2) {
                    //而且最多只能选择三个
                    if (listener != null) {
                        listener.showLimitNotice(getContext().getString(R.string.classify_tag_limit_notice));
                    }
                } else {
                    //可以继续选中
                    tagChanged = true;
                    // On this path the id-0 option is removed before the new id is added.
                    allTagView.setSelected(false);
                    selectedTags.remove("0");
                    tagViews.get(index).setSelected(true);
                    selectedTags.put(currentOptionIdStr,v);
                }
            }
        }
        if (tagChanged) {
            if (listener != null) {
                listener.onTagsChanged(selectedTags);
            }
        }
    }

    /**
     * Returns the left padding plus the measured widths of the addIndex children before absIndex,
     * by recursion; example: getChildLeft(2, 5) is paddingLeft + width of child 3 + width of child
     * 4. Children must already be measured.
     */
    public int getChildLeft(int addIndex, int absIndex) {
        if(addIndex>0) {
            return getChildLeft(addIndex-1, absIndex-1) +getChildAt(absIndex-1).getMeasuredWidth();
        } else {
            return this.getPaddingLeft();
        }
    }
    /**
     * Returns true only when labels were rebuilt. The same list object only refreshes selection
     * from the new map, while null or a one-item list hides the view and leaves the stored data as
     * it was.
     */
    public boolean setTagData(List<BookClassify.TagFilter.FilterOption> tags, HashMap selectedTags) {
        if (this.tags == tags) {
            //tag 不需要加载，只需要刷新选中
            updateSelection(selectedTags);
            return false;
        } else {
            if (tags == null || tags.size() == 1) {
                //只有全部
                this.setVisibility(View.GONE);
                return false;
            } else {
                this.setVisibility(View.VISIBLE);
                this.selectedTags = selectedTags;
                this.tags = tags;
                rebuildViews();
                return true;
            }
        }
    }

    /**
     * Estimates each label as text width plus 20dp and breaks lines against the screen width, not
     * this view's width. It fills tagViews but adds no children; callers do that.
     */
    public void layoutTags() {
        int currentWidth = 0;
        int lastLineWidth = 0;
        int maxWidth = 0;
        int line = 0;
        boolean isDynamicLine = false;
        DisplayMetrics metrics = AppInfoHolder.getInstance().getDisplayMetrics();
        int maxWith = metrics.widthPixels;
        for (int i=0;i<tags.size();i++) {
            TextView tv = createTagView(i, tags.get(i));
            if (maxLines == -1) {
                tagViews.add(tv);
            } else {
                // The 0.5f rounds the float sum to the nearest pixel before the int cast.
                int tagWidth = (int)(tv.getPaint().measureText(tv.getText().toString()) + 0.5f + AppHelper.dpToPx(20));
                int newWidth = currentWidth + tagWidth;
                if (mode == MODE_SINGLE) {
                    //折行模式
                    if (newWidth > maxWith) {
                        // The line being closed here is counted into maxWidth.
                        maxWidth = Math.max(maxWidth, currentWidth);
                        line++;
                        lastLineWidth = currentWidth;
                        newWidth = tagWidth;
                    }
                    currentWidth = newWidth;
                    tagViews.add(tv);
                    if (i == tags.size()-1) {
                        //最后一个widget
                        if (currentWidth+expandWidth>maxWith) {
                            TextView blank = new TextView(getContext());
                            blank.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT));
                            blank.setPadding(AppHelper.dpToPx(24), AppHelper.dpToPx(5), AppHelper.dpToPx(24), AppHelper.dpToPx(5));
                            blank.setEnabled(false);
                            blank.setVisibility(View.INVISIBLE);
                            tagViews.add(blank);
                        }
                    }
                } else {
                    //MODE_MULTI
                    if (newWidth > maxWith) {
                        maxWidth = Math.max(maxWidth, lastLineWidth);
                        line++;
                        lastLineWidth = currentWidth;
                        newWidth = tagWidth;
                    }
                    currentWidth = newWidth;
                    // Example: screen 1080px, four 300px labels, maxLines 1. The fourth makes
                    // 1200px, so line becomes 1 and lastLineWidth 900; the loop stops, and with
                    // expandWidth 200 the 1100px sum sets isDynamicLine, which drops the third
                    // label and leaves two.
                    if (line >= maxLines) {
                        if (lastLineWidth+expandWidth>maxWith) {
                            isDynamicLine = true;
                        }
                        break;
                    }
                    tagViews.add(tv);
                }
            }
        }
        if (isDynamicLine) {
            if (tagViews.size() > 0) {
                tagViews.remove(tagViews.size()-1); //移除最后一个
            }
        }

        if (visibleCount == 0 && !floatMark) {
            visibleCount = tagViews.size();
        }

        // With maxLines -1 the line count stays 0, which still passes this test, so a report is
        // sent with maxWidth still 0, giving half the screen width as emptyLeft.
        if (line >= maxLines) {
            if (listener != null) {
                boolean singleLine = mode == MODE_SINGLE;
                listener.onLayoutFinished(singleLine,(maxWith-maxWidth)/2);
            }
        }
    }

    /**
     * If the map is empty after the build and an id-0 label exists, that label is selected and
     * recorded with key and value "0".
     */
    public void rebuildViews() {
        childBounds.clear();
        tagViews.clear();
        layoutTags();
        this.removeAllViews();
        for (View v : tagViews) {
            this.addView(v);
        }
        if (selectedTags.size() == 0) {
            if (allTagView != null) {
                allTagView.setSelected(true);
                selectedTags.put("0", "0");
            }
        }
        notifyExpandState();
    }

    /**
     * Selects each label whose index appears as a value in the given map. Indices held in the
     * field map, within the bound below, are then selected too, so they stay selected even when
     * absent from the argument; the field map itself is not replaced.
     */
    public void updateSelection(HashMap selectedTags) {
        if (tagViews == null) {
            //tag views have not build
            return;
        }

        for (View v : tagViews) {
            Object o = v.getTag();
            if (o == null) {
                continue;
            } else {
                String key = o.toString();
                if (selectedTags.containsValue(key)) {
                    v.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }
        }
        Iterator ite = this.selectedTags.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry t = (Map.Entry)ite.next();
            Object o = t.getValue();
            int p = Integer.parseInt(o.toString());
            if (p < tagViews.size()-1) {
                TextView tagView = tagViews.get(p);
                tagView.setSelected(true);
            }
        }
    }

    /**
     * Must run before setTagData for these values to shape the first build.
     */
    public void setConfig(int expandWidth, int maxLines, TagListener listener) {
        this.listener = listener;
        this.expandWidth = expandWidth;
        this.maxLines = maxLines;
    }

    /**
     * Places each child at the box from the last onMeasure; a child without a recorded box is not
     * positioned.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            LayoutBounds lb = (LayoutBounds) childBounds.get(v);
            if (lb != null)
                v.layout(lb.left, lb.top, lb.right, lb.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        childLeft = 0;
        childRight = 0;
        childTop = 0;
        contentHeight = 0;
        //当前行的已用宽度
        int currentWidth = 0;
        int currentHead = 0;
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            LinearLayout.LayoutParams lp = (LayoutParams) v.getLayoutParams();

            // Children are measured with unspecified specs, so each takes its natural size.
            v.measure(0, 0);
            int vSegmentWidth = v.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int vSegmentHeigth = v.getMeasuredHeight();
            currentWidth += vSegmentWidth;

            LayoutBounds lb = new LayoutBounds();
            childLeft = getChildLeft(i - currentHead, i);
            childRight = childLeft + v.getMeasuredWidth();

            // Reaching exactly the width also wraps; the new row starts at x 0 and moves down by
            // this child's height plus its top margin.
            if (currentWidth >= width) {
                //行首
                currentWidth = vSegmentWidth;
                childLeft = 0;
                childRight = v.getMeasuredWidth() + 0;
                childTop += (vSegmentHeigth + lp.topMargin);
                currentHead = i;
            }

            contentHeight = childTop + v.getMeasuredHeight() + lp.bottomMargin;
            lb.left = childLeft;
            lb.top = childTop;
            lb.right = childRight;
            lb.bottom = contentHeight;

            childBounds.put(v, lb);
        }

        // The measured height is the bottom of the last child, or 0 when there are none.
        setMeasuredDimension(width, contentHeight);
    }

    public void setFloatMark(boolean floatMark) {
        this.floatMark = floatMark;
    }

    /**
     * Rebuilds the labels in the chosen mode; unlike rebuildViews it does not select the id-0
     * option when the map is empty.
     */
    public void setState(boolean expanded) {
        mode = expanded ? AutoLineLayout.MODE_SINGLE : AutoLineLayout.MODE_MULTI;
        childBounds.clear();
        tagViews.clear();
        layoutTags();
        this.removeAllViews();
        for (View v : tagViews) {
            this.addView(v);
        }
        invalidate();
        notifyExpandState();
    }

    /**
     * Children added without params get zero width and height params.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0);
    }
}
