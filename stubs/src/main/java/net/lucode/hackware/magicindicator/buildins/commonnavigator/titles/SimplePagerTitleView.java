/* Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), which no registry here serves: a small replacement written from its callers - a strip of tab titles with a line under the selected one, bound to a ViewPager both ways. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;

import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/** A text title in the normal colour, or the selected colour while its page is selected. */
public class SimplePagerTitleView extends TextView implements IPagerTitleView {
    private int normalColor;
    private int selectedColor;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        if (!isSelected()) setTextColor(normalColor);
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        if (isSelected()) setTextColor(selectedColor);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setSelected(true);
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setSelected(false);
        setTextColor(normalColor);
    }

    /** Subclasses animate here; a plain title only changes colour on selection. */
    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    /** Subclasses animate here; a plain title only changes colour on selection. */
    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }
}
