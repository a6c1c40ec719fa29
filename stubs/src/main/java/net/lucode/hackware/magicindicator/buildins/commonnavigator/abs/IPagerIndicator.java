/* Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), which no registry here serves: a small replacement written from its callers - a strip of tab titles with a line under the selected one, bound to a ViewPager both ways. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/** What marks the selected tab: given the titles' positions, it follows the pager's scroll. */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onPositionDataProvide(List<PositionData> positions);
}
