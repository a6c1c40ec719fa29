/*
 * A RadioGroup that wraps its visible children into rows instead of one line. onMeasure measures
 * each child and packs them left to right into RadioRow objects until the next one would exceed
 * the padded width. It then sums the row heights plus 10 dp gaps, and onLayout places each row
 * below the last. The rows list is rebuilt on every measure and read by onLayout, so layout
 * depends on a prior measure pass.
 */
package com.evveza.adreader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class MultipleRadioGroup extends RadioGroup {
    public MultipleRadioGroup(Context context) {
        this(context, null);
    }

    public MultipleRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as whole-pixel dp conversion: e.g. 10 dp at density 2.75 gives 27.5 + 0.5
        // = 28.
        return (int) (dp * scale + 0.5f);
    }
    public List<RadioRow> rows = new ArrayList<>();
    /**
     * The initial 2 is replaced by 10 dp on every onMeasure call.
     */
    public int verticalSpacing = 2;

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        for (int i = 0; i < rows.size(); i++) {
            RadioRow row = rows.get(i);
            row.layoutViews(getPaddingLeft(), top);
            top += row.rowHeight + verticalSpacing;
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure can run several times per layout, so the rows are cleared first; without this
        // they would pile up duplicates.
        rows.clear();

        RadioRow currentRow = null;
        int horizontalSpacing = dpToPx(getContext(), 10);
        verticalSpacing = dpToPx(getContext(), 10);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        //计算出自身尺寸时要加上padding值
        int rowMaxWidth = width - getPaddingLeft() - getPaddingRight();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() == GONE) {
                continue;
            }

            measureChild(view, widthMeasureSpec, heightMeasureSpec);
            // The first visible child always opens a row, and a child wider than the row width
            // still gets a row of its own and overflows it.
            if (currentRow == null) {
                currentRow = new RadioRow(rowMaxWidth, horizontalSpacing);
                rows.add(currentRow);
                currentRow.addView(view);
            } else if (currentRow.canAddView(view)) {
                currentRow.addView(view);
            } else {
                currentRow = new RadioRow(rowMaxWidth, horizontalSpacing);
                rows.add(currentRow);
                currentRow.addView(view);
            }
        }
        //calculate height of self after onMeasure()，here we add paddingTop & paddingBottom
        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < rows.size(); i++) {
            height += rows.get(i).rowHeight;
            // Spacing goes only between rows; e.g. rows of 40 and 50 px, 30 px spacing and no
            // padding give 120.
            if (i != rows.size() - 1) {
                height += verticalSpacing;
            }
        }

        // The width is the spec size whatever the mode, so wrap_content still takes the full
        // available width.
        setMeasuredDimension(width, height);
    }

    public class RadioRow {
        //height of row
        public int rowHeight;
        //total width of views
        public int rowWidth;
        public int maxWidth;
        public int horizontalSpacing;
        public List<View> views = new ArrayList<>();

        public RadioRow(int maxWidth, int horizontalSpacing) {
            this.maxWidth = maxWidth;
            this.horizontalSpacing = horizontalSpacing;
        }

        public void addView(View view) {
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            if (views.size() == 0) {
                rowWidth = width;
                rowHeight = height;
            } else {
                rowWidth += width + horizontalSpacing;
                rowHeight = Math.max(rowHeight, height);
            }

            views.add(view);
        }

        public boolean canAddView(View view) {
            if (views.size() == 0) {
                return true;
            }

            int width = view.getMeasuredWidth();
            // E.g. rowWidth 200, spacing 30 and a 100 px child against maxWidth 320 give 330, so
            // the child starts a new row.
            if (rowWidth + horizontalSpacing + width > maxWidth) {
                return false;
            }
            return true;
        }

        public void layoutViews(int l, int t) {
            //leftover row width per view
            int avgSpacing = (int) ((maxWidth - rowWidth) * 1.0f / views.size() + 0.5f);
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);
                int measuredWidth = view.getMeasuredWidth();
                int measuredHeight = view.getMeasuredHeight();
                //we should judge whether average spacing > 0
                if (avgSpacing > 0) {
                    //then remeasure the view at its exact measured size
                    int widthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
                    int heightSpce = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
                    view.measure(widthSpec, heightSpce);

                    measuredWidth = view.getMeasuredWidth();
                    measuredHeight = view.getMeasuredHeight();
                }
                //center vertically
                float top = t + (rowHeight - measuredHeight) / 2f;
                top = (int) (top + 0.5f);
                view.layout(l, (int) top, l + measuredWidth, (int) top + measuredHeight);
                // The next view starts after this one's width plus the fixed spacing.
                l += measuredWidth + horizontalSpacing;
            }
        }
    }

}
