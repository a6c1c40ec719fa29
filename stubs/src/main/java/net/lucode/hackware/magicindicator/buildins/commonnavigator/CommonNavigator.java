/* Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), which no registry here serves: a small replacement written from its callers - a strip of tab titles with a line under the selected one, bound to a ViewPager both ways. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip: the adapter's title views in a row (scrolling sideways, or sharing the width equally in adjust
 * mode) with the adapter's indicator under them. Page events move the titles' state and the indicator, and
 * keep the selected title in view.
 */
public class CommonNavigator extends FrameLayout {
    private final List<PositionData> positions = new ArrayList<>();
    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private int selected;
    private float lastOffset;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            build();
        }
    };

    /**
     * Only the adapter and adjust mode can be set here; the MagicIndicator navigator also offers
     * options such as setScrollPivotX, setFollowTouch, setSkimOver and setIndicatorOnTop.
     */
    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter == adapter) return;
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        build();
    }

    public void onAttachToMagicIndicator() {
        build();
    }

    public void onDetachFromMagicIndicator() {
        removeAllViews();
        titleContainer = null;
        indicator = null;
    }

    private int count() {
        return titleContainer == null ? 0 : titleContainer.getChildCount();
    }

    private IPagerTitleView title(int index) {
        return (IPagerTitleView) titleContainer.getChildAt(index);
    }

    private void build() {
        removeAllViews();
        positions.clear();
        if (adapter == null) {
            titleContainer = null;
            indicator = null;
            return;
        }
        FrameLayout content = new FrameLayout(getContext());
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            content.addView((View) indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        content.addView(titleContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int total = adapter.getCount();
        for (int index = 0; index < total; index++) {
            View title = (View) adapter.getTitleView(getContext(), index);
            LinearLayout.LayoutParams params = adjustMode
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            titleContainer.addView(title, params);
        }
        if (adjustMode) {
            scrollView = null;
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            scrollView = new HorizontalScrollView(getContext());
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setFillViewport(true);
            scrollView.addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (total > 0) selected = Math.min(selected, total - 1);
        select(selected);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (titleContainer == null) return;
        boolean rebuilt = positions.isEmpty();
        positions.clear();
        for (int index = 0; index < count(); index++) {
            View title = titleContainer.getChildAt(index);
            PositionData data = new PositionData();
            data.left = title.getLeft();
            data.right = title.getRight();
            // Here the text width is measured with the TextView's paint; MagicIndicator instead
            // takes content bounds from titles that implement IMeasurablePagerTitleView, and
            // otherwise uses the title's whole bounds.
            int textWidth = title instanceof TextView
                    ? (int) ((TextView) title).getPaint().measureText(((TextView) title).getText().toString())
                    : title.getWidth();
            data.contentLeft = data.centerX() - textWidth / 2;
            data.contentRight = data.centerX() + textWidth / 2;
            positions.add(data);
        }
        if (indicator != null) {
            indicator.onPositionDataProvide(new ArrayList<>(positions));
            indicator.onPageSelected(selected);
        }
        if (changed || rebuilt) scrollToSelected(false);
    }

    /** Marks index as the selected title and every other one as not, without animation. */
    private void select(int index) {
        selected = index;
        int total = count();
        for (int i = 0; i < total; i++) {
            if (i == index) {
                title(i).onEnter(i, total, 1f, false);
                title(i).onSelected(i, total);
            } else {
                title(i).onLeave(i, total, 1f, false);
                title(i).onDeselected(i, total);
            }
        }
        if (indicator != null) indicator.onPageSelected(index);
    }

    private void scrollToSelected(boolean smooth) {
        if (scrollView == null || selected >= positions.size()) return;
        // This always centres the selected title; by default MagicIndicator only scrolls far
        // enough to bring the title into view, and centres it only when pivot scroll is enabled.
        int x = positions.get(selected).centerX() - scrollView.getWidth() / 2;
        if (smooth) {
            scrollView.smoothScrollTo(x, 0);
        } else {
            scrollView.scrollTo(x, 0);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int total = count();
        if (total == 0) return;
        boolean leftToRight = positionOffset >= lastOffset;
        lastOffset = positionOffset;
        if (position < total) title(position).onLeave(position, total, positionOffset, leftToRight);
        if (position + 1 < total) title(position + 1).onEnter(position + 1, total, positionOffset, leftToRight);
        if (indicator != null) indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    public void onPageSelected(int position) {
        if (position < 0 || position >= count()) return;
        select(position);
        scrollToSelected(true);
    }

    public void onPageScrollStateChanged(int state) {
        if (indicator != null) indicator.onPageScrollStateChanged(state);
    }
}
