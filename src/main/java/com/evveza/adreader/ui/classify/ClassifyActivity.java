/*
 * Shows a tabbed classify page built from a list of filters passed in the intent. Page type 0
 * (startWithSelectedList) carries a SecondClassify, and type 1 (startWithSelectedTag) carries a
 * TagGroup. Each filter becomes one title in the MagicIndicator and one page in the ViewPager, and
 * getItem picks the page fragment from the filter's filedKey. Those fragments read ids, the page
 * type and options back through the ClassifyPageHost methods. Show and click events go to
 * BiLogManager, each built under the page trace key with "43-2-1" as parent. initView must find
 * both views before initData calls initNavigator.
 */
package com.evveza.adreader.ui.classify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.ui.base.CachedViewFragment;
import com.evveza.adreader.ui.base.YYBaseActivity;
import com.evveza.adreader.ui.classify.other.ClassifyOtherFragment;
import com.evveza.adreader.ui.classify.other.ClassifyRankFragment;
import com.evveza.adreader.ui.main.bookclassify.model.BookClassify;
import com.evveza.adreader.ui.main.bookstorepage.BookStorePageFragment;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.view.AutoViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class ClassifyActivity extends YYBaseActivity implements ClassifyPageHost {
    private CommonNavigatorAdapter navigatorAdapter = null;
    private MagicIndicator indicator;
    private AutoViewPager viewPager;
    /**
     * For page type 1, secondClassifyId and secondClassifyName both hold the tag name read from
     * "key_tag_name".
     */
    private String firstClassifyId, secondClassifyId, secondClassifyName, moduleId;
    private int pageType;

    private String traceKey;
    /**
     * The single source for the tab count, the page count and each page's fragment type; both
     * adapters read it live.
     */
    private List<BookClassify.TagFilter> selectedItems;
    /**
     * Sized to the filter count in initData and filled as getTitleView creates each title, so
     * updateTabStyle can reach every tab.
     */
    private SimplePagerTitleView[] titleViews;
    /**
     * Stays -1 until the first onPageSelected, so the first tap on any tab is never skipped as a
     * repeat.
     */
    private int currentPosition = -1;
    private Map<String, Object> traceParams;

    /**
     * Logs one "43-2-2" show event per filter, so every tab is reported as shown once when the
     * page opens.
     */
    private void traceAllShow() {
        if (selectedItems != null && selectedItems.size() > 0) {
            for (BookClassify.TagFilter tagFilter : selectedItems) {
                traceItem(tagFilter, true, "43-2-2");
            }
        }
    }

    /**
     * The parent key is rebuilt from the page trace key on every call. The filter's referId and
     * filedKey are sent as "referId" and "filed", and isShow picks "show" or "click" as the
     * action.
     */
    private void traceItem(BookClassify.TagFilter tagFilter, boolean isShow, String type) {
        String parentKey = BiLogManager.getInstance().buildTrace(traceKey, "43-2-1", "0");
        HashMap<String, String> params = new HashMap<>();
        params.put("referId", String.valueOf(tagFilter.referId));
        params.put("filed", String.valueOf(tagFilter.filedKey));
        Map<String, Object> eventParams = BiLogManager.getInstance().generateDataFromMap(tagFilter.referId, parentKey, params);
        BiLogManager.getInstance().saveEvent(type, isShow ? "show" : "click", eventParams);
    }


    /**
     * Type 0 reads the second-classify id and name from "key_s_id" and "key_s_name". Any other
     * type reads both from "key_tag_name". Either way, selectedItems comes from the serialized
     * "key_selected" object.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pageType = bundle.getInt("key_page_type", 0);
            firstClassifyId = bundle.getString("key_f_id", "");
            moduleId = bundle.getString("key_module_id", "");
            traceKey = bundle.getString("key_trace", "");
            if (pageType == 0) {
                secondClassifyId = bundle.getString("key_s_id", "");
                secondClassifyName = bundle.getString("key_s_name", "");
                BookClassify.SecondClassify secondClassify = (BookClassify.SecondClassify) bundle.getSerializable("key_selected");
                selectedItems = secondClassify.filters;
            } else {
                secondClassifyId = bundle.getString("key_tag_name", "");
                secondClassifyName = bundle.getString("key_tag_name", "");
                BookClassify.TagType.TagGroup tagGroup = (BookClassify.TagType.TagGroup) bundle.getSerializable("key_selected");
                selectedItems = tagGroup.filters;
            }
        }
        // The page-level show event is saved before the per-tab events, which all hang under the
        // same trace key.
        traceParams = BiLogManager.getInstance().generateData(0, traceKey, "");
        BiLogManager.getInstance().saveEvent("43-2-1", "show", traceParams);
        // Assumes selectedItems was set from the bundle; the array length fixes how many title
        // views updateTabStyle will walk.
        titleViews = new SimplePagerTitleView[selectedItems.size()];
        traceAllShow();
        initNavigator();
    }

    /**
     * Builds the "43-2-8" trace string for one tab, which getItem passes to the page fragment as
     * its url argument.
     */
    private String getItemRequestUrl(BookClassify.TagFilter tagFilter) {
        String parentKey = BiLogManager.getInstance().buildTrace(traceKey, "43-2-1", "0");
        HashMap<String, String> params = new HashMap<>();
        params.put("referId", String.valueOf(tagFilter.referId));
        params.put("filed", String.valueOf(tagFilter.filedKey));
        return BiLogManager.getInstance().buildTraceWithParams(parentKey, "43-2-8", String.valueOf(tagFilter.referId), params);
    }

    @Override
    public void navigateToModule(int bookId, String version) {
        AppHelper.openBookRead(this, bookId, 0, version);
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    /**
     * Detaching the navigator and the adapter lets the indicator and the pager drop their
     * references to this activity's adapters.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseIndicator();
    }


    @Override
    public String getSecondClassifyId() {
        return secondClassifyId;
    }

    @Override
    public String getFirstClassifyId() {
        return firstClassifyId;
    }

    @Override
    public String getModuleId() {
        return moduleId;
    }

    /**
     * Only the first filter's options are returned, whichever tab is showing; the result is null
     * when there are no filters.
     */
    @Override
    public List<BookClassify.TagFilter.FilterOption> getSelectedItems() {
        if (selectedItems != null && selectedItems.size() > 0) {
            return selectedItems.get(0).options;
        }

        return null;
    }

    @Override
    public int getPageType() {
        return this.pageType;
    }

    private void releaseIndicator() {
        if (this.indicator != null) {
            this.indicator.setNavigator(null);
        }

        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
    }

    /**
     * The integer ids are stored as strings. sId becomes the module id and tagId becomes the
     * second-classify id, and page type 0 tells initData to read a SecondClassify.
     */
    public static void startWithSelectedList(Context context, int fId, String fName, int sId, String secondName, int tagId, String tagName, BookClassify.SecondClassify selected, String traceKey) {
        Intent intent = new Intent(context, ClassifyActivity.class);
        intent.putExtra("key_f_id", String.valueOf(fId));
        intent.putExtra("key_f_name", fName);
        intent.putExtra("key_module_id", String.valueOf(sId));
        intent.putExtra("key_module_name", secondName);
        intent.putExtra("key_s_id", String.valueOf(tagId));
        intent.putExtra("key_s_name", tagName);
        intent.putExtra("key_selected", selected);
        intent.putExtra("key_page_type", 0);
        intent.putExtra("key_trace", traceKey);
        context.startActivity(intent);
    }

    /**
     * Mirrors startWithSelectedList but sets page type 1, so initData casts "key_selected" to a
     * TagGroup and reads the tag name.
     */
    public static void startWithSelectedTag(Context context, int fId, String fName, int sId, String secondName, int tagId, String tagName, BookClassify.TagType.TagGroup selected, String traceKey) {
        Intent intent = new Intent(context, ClassifyActivity.class);
        intent.putExtra("key_f_id", String.valueOf(fId));
        intent.putExtra("key_f_name", fName);
        intent.putExtra("key_module_id", String.valueOf(sId));
        intent.putExtra("key_module_name", secondName);
        intent.putExtra("key_tag_id", String.valueOf(tagId));
        intent.putExtra("key_tag_name", tagName);
        intent.putExtra("key_selected", selected);
        intent.putExtra("key_page_type", 1);
        intent.putExtra("key_trace", traceKey);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        hideHeadLine();
        indicator = findViewById(R.id.mc_top);

        viewPager = findViewById(R.id.vp_page);

        initData();
    }

    /**
     * Everything here is skipped when selectedItems is null. The last block still styles and logs
     * tab 0 when there is at least one filter.
     */
    public void initNavigator() {
        if (selectedItems != null) {
            navigatorAdapter = new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return selectedItems == null ? 0 : selectedItems.size();
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    // MODE_EXACTLY with the 15dp line width draws a fixed-length underline,
                    // whatever the title's width.
                    indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                    indicator.setYOffset(AppHelper.dpToPx(10f));
                    indicator.setColors(getResources().getColor(R.color.color_FD454A));
                    indicator.setLineWidth(AppHelper.dpToPx(15f));
                    indicator.setRoundRadius(AppHelper.dpToPx(2f));
                    indicator.setStartInterpolator(new AccelerateInterpolator());
                    indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                    return indicator;
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int index) {
                    SimplePagerTitleView titleView = new SimplePagerTitleView(ClassifyActivity.this);
                    titleView.setTextSize(14);
                    titleView.setPadding(0, AppHelper.dpToPx(10f), 0, 0);
                    titleView.setNormalColor(getResources().getColor(R.color.black333));
                    titleView.setSelectedColor(getResources().getColor(R.color.color_fd454a));
                    titleView.setText(selectedItems.get(index).filterName);
                    titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    // Throttled taps on the current tab are ignored. Other taps jump straight to
                    // the page without a scroll animation, and onPageSelected then does the
                    // styling and logging.
                    titleView.setOnClickListener(v -> {
                        if (!ClickThrottle.isFastClick()) {
                            if (index != currentPosition) {
                                viewPager.setCurrentItem(index, false);

                            }
                        }
                    });
                    // Title views are created lazily by the navigator, so the array fills only as
                    // each title is built.
                    titleViews[index] = titleView;
                    return titleView;
                }
            };
            CommonNavigator commonNavigator = new CommonNavigator(this);
            // Adjust mode spreads the titles evenly across the indicator width instead of letting
            // them scroll.
            commonNavigator.setAdjustMode(true);
            commonNavigator.setAdapter(navigatorAdapter);
            indicator.setNavigator(commonNavigator);

            ClassifyPagerAdapter adapter = new ClassifyPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                    updateTabStyle(position);
                    // Each selection logs both a show and a click "43-2-8" event for the newly
                    // selected filter.
                    traceItem(selectedItems.get(currentPosition), true, "43-2-8");
                    traceItem(selectedItems.get(currentPosition), false, "43-2-8");
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Binding forwards the pager's scroll and selection callbacks to the indicator so the
            // underline follows swipes.
            ViewPagerHelper.bind(indicator, viewPager);
            // With zero or one filter there is nothing to switch between, so the tab strip is
            // hidden.
            if (navigatorAdapter.getCount() <= 1) {
                indicator.setVisibility(View.GONE);
            }
        }
        // The pager does not call onPageSelected for its starting page, so tab 0 is bolded and its
        // show event logged here.
        if (selectedItems != null && !selectedItems.isEmpty()) {
            updateTabStyle(0);
            traceItem(selectedItems.get(0), true, "43-2-8");
        }
    }

    /**
     * Bolds the title at index and sets every other title to normal, for example index 1 of 3
     * gives normal, bold, normal.
     */
    private void updateTabStyle(int index) {
        if (navigatorAdapter != null) {
            for (int i = 0; i < titleViews.length; i++) {
                titleViews[i].setTypeface(Typeface.defaultFromStyle(i == index ? Typeface.BOLD : Typeface.NORMAL));
            }
        }
    }

    @Override
    public String getTitleText() {
        // Falls back to a fixed placeholder label when no name arrived in the intent.
        return TextUtils.isEmpty(secondClassifyName) ? "分类名称" : secondClassifyName;
    }

    /**
     * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position; after
     * that, it reuses the one held by the FragmentManager.
     */
    class ClassifyPagerAdapter extends FragmentPagerAdapter {
        public ClassifyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return selectedItems == null ? 0 : selectedItems.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            BookClassify.TagFilter filter = selectedItems.get(position);
            String url = getItemRequestUrl(filter);
            CachedViewFragment fragment;
            // "channel" gives a store page flagged with whether the page type is 0. "rank" gives a
            // rank page. Any other key gives a generic list, flagged true only for "isEnd".
            // filedKey must be non-null.
            if (filter.filedKey.equals("channel"))
                fragment = BookStorePageFragment.newClassifyInstance(url, String.valueOf(filter.referId), pageType == 0);
            else if (filter.filedKey.equals("rank"))
                fragment = ClassifyRankFragment.newInstance(url, String.valueOf(filter.referId), filter.title, filter.orderBy);
            else
                fragment = ClassifyOtherFragment.newInstance(url, String.valueOf(filter.referId), filter.title, filter.orderBy, filter.filedKey.equals("isEnd"));
            return fragment;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_classify;
    }
}
