/*
 * Shows a row of ranking tabs above a swipeable pager. Each rank navigation item becomes one title
 * and one RankTabFragment. The items come either from setData or from RankListPresenter, which
 * loads them for the classify and rank ids in the arguments. The titles and fragments lists are
 * shared by the indicator's navigator adapter and the pager adapter, so both lists are filled
 * before either adapter is notified, and initTabs must run before any list is shown. Page
 * selection and finger drags switch each child's progress dialog and stats flag, and tab exposure
 * and clicks are recorded as BI events.
 */
package com.evveza.adreader.ui.main.rankList.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.NetworkUtils;
import com.evveza.adreader.R;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.bean.bookVault.BookVaultRankListBean;
import com.evveza.adreader.ui.base.BaseFragment;
import com.evveza.adreader.ui.main.rankList.RankListPresenter;
import com.evveza.adreader.ui.main.rankList.RankListView;
import com.evveza.adreader.ui.main.rankList.model.RankData;
import com.evveza.adreader.ui.main.rankList.model.RankFilterItem;
import com.evveza.adreader.ui.main.rankList.model.RankTab;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.RaffleDialogManager;
import com.evveza.adreader.view.AutoViewPager;
import com.evveza.adreader.view.dlg.ProgressDlg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class TopTabFragment extends BaseFragment implements RankListView {
    /**
     * Replaced in onCreate by a trace built from the argument value and the classify id. It stays
     * "" only when there are no arguments, and it is handed to every child fragment and BI event.
     */
    public String sourceId = "";

    private View rootView;
    private AutoViewPager viewPager;
    private ProgressDlg progressDlg;
    private MagicIndicator magicIndicator;
    private View noNetLayout;
    private View noContentLayout;
    /**
     * Both adapters are created in initTabs, and showRankList calls notifyDataSetChanged on them,
     * so showRankList must not run before initTabs.
     */
    private ProviderPagerAdapter pagerAdapter;

    private net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
            navigatorAdapter = null;
    /**
     * These two lists are index-aligned: entry i of titles belongs to entry i of fragments, and to
     * rankItems entry i when they were filled from it. Both adapters report titles.size() as their
     * count.
     */
    private final List<RankTabFragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    /**
     * The last selected page, which onPageScrolled compares with the scroll position to tell which
     * neighbour is coming in.
     */
    private int currentPosition = 0;

    // 分类id
    private int classifyId = 0;
    private int rankId = 0;
    /**
     * A non-empty list here makes onLazyLoad skip the network load, and lets onViewCreated build
     * the tabs directly.
     */
    private List<RankData.TopNavItem> rankItems;
    private List<Object> extraData;
    /**
     * When true, showRankList records one "show" event per tab as it builds it.
     */
    private boolean exposureEnabled = false;
    private RankListPresenter presenter;

    /**
     * Top-book results are not used by this fragment.
     */
    @Override
    public void onBookListLoaded(List<BookVaultRankListBean> topBooks, boolean isFirstPage) {
    }

    @Override
    public void onRankListLoaded(final RankData result) {
        // A null result leaves the current views and any retry dialog as they are.
        if (result == null) {
            return;
        }
        List<RankData.TopNavItem> topNavList = result.topNavList;
        // Storing the list first means a later onLazyLoad sees it as non-empty and does not
        // reload, and setExposureEnabled can log these items.
        this.rankItems = topNavList;
        showRankList(topNavList, result.bookList);
    }

    @Override
    public void onRankListError(boolean showFailedTip, int errorCode, String errorMsg) {
        // The activity is checked again inside the runnable because it can finish, or the fragment
        // can detach, between posting and running.
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (getActivity() == null) {
                return;
            }
            if (!isAttached) {
                return;
            }
            requestFinish();
            // When connected, the failure is not from lack of network, so the no-content layout is
            // shown; otherwise the no-net layout is shown. Both layouts retry on click.
            if (NetworkUtils.isConnected()) {
                //加载失败提示 网络错误提示
                noContentLayout.setVisibility(View.VISIBLE);
                noNetLayout.setVisibility(View.GONE);
            } else {
                noContentLayout.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * List and second-page callbacks of RankListView are not handled by this fragment.
     */
    @Override
    public void onListError(boolean showFailedTip, int errorCode, String errorMsg) {

    }

    @Override
    public void onSecondPageLoaded(RankTab tab) {

    }

    @Override
    public void onSecondPageError(boolean showFailedTip, int errorCode, String errorMsg) {

    }

    /**
     * Returns null when classifyId is zero or below (the default when no arguments were given) or
     * when the item is null, and the child then receives a null filter bean. Example: classifyId 5
     * and an item with id 12 give a bean with classifyId 5, id 12 and that item's name, value and
     * type.
     */
    private RankFilterItem toRankBean(RankData.TopNavItem topNavItem) {
        if (classifyId <= 0) {
            return null;
        }
        if (topNavItem == null) {
            return null;
        }
        RankFilterItem bean = new RankFilterItem();
        bean.classifyId = classifyId;
        bean.id = topNavItem.id;
        bean.name = topNavItem.name;
        bean.value = topNavItem.value;
        bean.type = topNavItem.type;
        return bean;
    }

    private void loadData() {
        // Hides both error layouts so a previous failure is not left on screen during a new load.
        // The null check covers a call made before the views are found.
        if (noContentLayout != null && noNetLayout != null) {
            noContentLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.GONE);
        }
        // Created here when absent so a load works even if onViewCreated has not set the
        // presenter.
        if (presenter == null) {
            presenter = new RankListPresenter(this);
        }
        presenter.loadRankList(classifyId, rankId);
    }

    /**
     * The argument keys, including the capitalised "classifyID", must match the ones onCreate
     * reads back.
     */
    public static TopTabFragment newInstance(int classifyId, int rankId, String sourceId) {
        TopTabFragment topTabFragment = new TopTabFragment();
        Bundle args = new Bundle();
        args.putInt("classifyID", classifyId);
        args.putInt("rankId", rankId);
        args.putString("sourceId", sourceId);
        topTabFragment.setArguments(args);
        return topTabFragment;
    }

    /**
     * The UI work goes through runOnUiThread so this can be called from the presenter callback as
     * well as from onViewCreated.
     */
    private void showRankList(List<RankData.TopNavItem> result, List<Object> hotList) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (getActivity() == null) {
                return;
            }
            if (!isAttached) {
                return;
            }
            requestFinish();
            noContentLayout.setVisibility(View.GONE);

            // Each item appends one title and one child fragment, which keeps the two lists
            // aligned by index.
            for (RankData.TopNavItem rankItem : result) {
                titles.add(rankItem.name);
                RankTabFragment fragment = RankTabFragment.newInstance(rankItem.id, sourceId, rankItem.type);
                fragment.setRankData(rankItem.rankList, rankItem.id, toRankBean(rankItem));
                fragments.add(fragment);
                // Exposure is logged here only if it is already enabled; enabling it later logs
                // through setExposureEnabled instead.
                if (exposureEnabled) {
                    RankTypeParams exp = new RankTypeParams(this, rankItem);
                    BiLogManager.getInstance().saveEvent("44-1-3", "show",
                            BiLogManager.getInstance().generateDataFromMap(rankItem.id, sourceId, exp));
                }
            }
            // The adapters are notified only after both lists are filled. Then the pager, the
            // indicator and currentPosition are all reset to page 0, and selectPage runs with
            // needBi false so the first display is not counted as a click.
            navigatorAdapter.notifyDataSetChanged();
            viewPager.setDefaultItem(0);
            pagerAdapter.notifyDataSetChanged();
            magicIndicator.onPageSelected(0);
            viewPager.setCurrentItem(0, false);
            currentPosition = 0;
            selectPage(currentPosition, false);
        });
    }

    /**
     * Turning exposure on when items are already loaded logs one "show" event per item, with its
     * type. Turning it off logs nothing.
     */
    public void setExposureEnabled(boolean exposureEnabled) {
        this.exposureEnabled = exposureEnabled;
        if (rankItems != null) {
            for (RankData.TopNavItem item : rankItems) {
                if (exposureEnabled) {
                    Map<String, String> exp = new HashMap<String, String>() {{
                        put("type", "" + item.type);
                    }};
                    BiLogManager.getInstance().saveEvent("44-1-3", "show",
                            BiLogManager.getInstance().generateDataFromMap(item.id, sourceId, exp));
                }
            }
        }
    }

    /**
     * Items supplied here are shown by onViewCreated only if this is called before it. A non-empty
     * list also stops onLazyLoad from loading.
     */
    public void setData(List<RankData.TopNavItem> rankItems, List<Object> extraData) {
        this.rankItems = rankItems;
        this.extraData = extraData;
    }

    /**
     * Only the child at position gets showStats true, and every other child gets false; a position
     * past the end does nothing. Example: with 3 children and position 1, child 1 is true while 0
     * and 2 are false. If needBi is set and rankItems has at least 2 entries, a "click" event is
     * logged with item 1's type and child 1's classify id.
     */
    private void selectPage(int position, boolean needBi) {
        if (fragments.size() > position) {
            for (int i = 0; i < fragments.size(); i++) {
                if (i == position) {
                    fragments.get(i).setShowStats(true);
                    final int index = i;
                    if (needBi && rankItems != null && rankItems.size() > index) {
                        Map<String, String> exp = new HashMap<String, String>() {{
                            put("type", "" + rankItems.get(index).type);
                        }};
                        BiLogManager.getInstance().saveEvent("44-1-3", "click",
                                BiLogManager.getInstance().generateDataFromMap(fragments.get(index).getClassifyId(),
                                        sourceId,
                                        exp));
                    }
                } else {
                    fragments.get(i).setShowStats(false);
                }
            }
        }
    }

    private void initTabs() {
        if (getActivity() == null) {
            return;
        }
        magicIndicator = rootView.findViewById(R.id.magic_indicator_tag);
        CommonNavigator commonNavigator =
                new CommonNavigator(getActivity());
        // With adjust mode off, titles keep their natural width and the strip scrolls, instead of
        // sharing the width evenly.
        commonNavigator.setAdjustMode(false);
        navigatorAdapter = new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 15 dp width set below, not at the width
                // of the title.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setYOffset(0.1f);
                indicator.setLineWidth(AppHelper.dpToPxCompat(context, 15f));
                indicator.setRoundRadius(AppHelper.dpToPxCompat(context, 2f));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                indicator.setColors(Color.parseColor("#FD454A"));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ScaleTransitionPagerTitleView titleView =
                        new ScaleTransitionPagerTitleView(context);
                titleView.setNormalColor(getResources().getColor(R.color.black333));
                titleView.setSelectedColor(getResources().getColor(R.color.topTextColor));
                titleView.setTextSize(14f);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                titleView.setText(titles.get(index));
                titleView.setGravity(Gravity.TOP);
                // Tapping a title jumps without animation, and onPageSelected then handles the
                // dialog and the click event.
                titleView.setOnClickListener(view -> viewPager.setCurrentItem(index, false));
                return titleView;
            }
        };
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        // The provider reads the shared lists on every call, so the adapter sees entries that
        // showRankList appends later, once it is notified.
        pagerAdapter = new ProviderPagerAdapter(
                getChildFragmentManager(),
                new PageProvider() {
                    @Override
                    public String getTitle(int position) {
                        return titles.get(position);
                    }

                    @Override
                    public Fragment getFragment(int position) {
                        return fragments.get(position);
                    }

                    @Override
                    public int getCount() {
                        return titles.size();
                    }
                });
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int scrollState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // The incoming page's progress dialog is toggled only while the user's finger is
                // dragging, not during settling or programmatic moves.
                if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                    // position is the left page of the pair on screen. When it is below
                    // currentPosition, the incoming page is that left page, and its dialog shows
                    // while the offset is 0.4 or less. Example: with current 2, position 1 and
                    // offset 0.3, child 1 shows its dialog; at offset 0.5 the dialog closes.
                    if (currentPosition > position) {
                        // 向右滑动
                        if (positionOffset <= 0.4f) {
                            fragments.get(position).showProgressDialog();
                        } else {
                            fragments.get(position).closeProgressDlg();
                        }
                    } else {
                        // 向左滑动
                        if (position + 1 < fragments.size()) {
                            if (positionOffset >= 0.6f) {
                                fragments.get(position + 1).showProgressDialog();
                            } else {
                                fragments.get(position + 1).closeProgressDlg();
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Swipes and title taps both end here, so needBi is true and each selection logs a
                // click event.
                fragments.get(currentPosition).showProgressDialog();
                selectPage(currentPosition, true);
            }
        });
        // Forwards the pager's scroll and selection to the indicator so the line and title colours
        // follow the pages.
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Dismisses the dialog opened by a retry click. Before any retry there is no dialog, and
     * nothing happens.
     */
    private void requestFinish() {
        if (progressDlg != null) {
            progressDlg.dismiss();
        }
    }

    public int getClassifyId() {
        return classifyId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            // If there are no arguments, the fields keep their defaults: ids 0 and sourceId "".
            classifyId = arg.getInt("classifyID", 0);
            rankId = arg.getInt("rankId", 0);
            sourceId = arg.getString("sourceId");
            sourceId = BiLogManager.getInstance().buildTrace(sourceId, "44-1-2",
                    classifyId + "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root view is kept across view re-creation. It is detached from its old parent before
        // being returned, because a view can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(getLayoutId(), null);
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The raffle config is fetched only when the fragment becomes visible and still has an
        // activity.
        if (hidden || getActivity() == null) {
            return;
        }
        // This runs on show, with a 50 ms delay.
        RaffleDialogManager.getInstance().fetchRaffleConfigDelayed(getActivity(), 50L);
    }

    @Override
    protected void onLazyLoad() {
        // Loads only when no items were supplied or loaded before.
        if (rankItems == null || rankItems.size() == 0) {
            loadData();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new RankListPresenter(this);
        // The reused root view means onViewCreated can run again. Clearing the lists first stops
        // showRankList from appending a second copy of every tab.
        titles.clear();
        fragments.clear();
        viewPager = rootView.findViewById(R.id.book_store_view_pager_tag);
        noContentLayout = rootView.findViewById(R.id.view_no_content_layout);
        // A retry opens a new progress dialog, which requestFinish dismisses when the load
        // succeeds or fails.
        noContentLayout.setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }
            noContentLayout.setVisibility(View.GONE);
            progressDlg = new ProgressDlg(getActivity(), 0);
            progressDlg.show();
            loadData();
        });
        noNetLayout = rootView.findViewById(R.id.view_no_net_layout);
        noNetLayout.setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }
            noNetLayout.setVisibility(View.GONE);
            progressDlg = new ProgressDlg(getActivity(), 0);
            progressDlg.show();
            loadData();
        });
        initTabs();
        // Items from setData or from an earlier load rebuild the tabs without a network request.
        if (rankItems != null && rankItems.size() > 0) {
            showRankList(rankItems, extraData);
        }
    }

    protected int getLayoutId() {
        return R.layout.rank_list_fragment_tag;
    }

    /**
     * Gives the static adapter access to the fragment's lists only through these three calls.
     */
    private interface PageProvider {
        String getTitle(int position);

        Fragment getFragment(int position);

        int getCount();
    }

    /**
     * getItem hands back instances already held in the fragments list rather than creating new
     * ones.
     */
    private static class ProviderPagerAdapter extends FragmentPagerAdapter {

        private final PageProvider provider;

        ProviderPagerAdapter(FragmentManager fm, @NonNull PageProvider provider) {
            super(fm);
            this.provider = provider;
        }

        @Override
        public int getCount() {
            return provider.getCount();
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            return provider.getFragment(position);
        }

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            return provider.getTitle(position);
        }

        // 不销毁已创建的页面
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }
    }


    /**
     * The scale is percent × 0 + 1, so it stays at 1.0 for any percent (0.5 also gives 1.0), and
     * titles are not resized. Only the colours set in getTitleView change between selected and
     * normal.
     */
    private static class ScaleTransitionPagerTitleView extends SimplePagerTitleView {
        public ScaleTransitionPagerTitleView(Context context) {
            super(context);
        }

        @Override
        public void onEnter(int index, int totalCount, float percent, boolean leftToRight) {
            super.onEnter(index, totalCount, percent, leftToRight);
            float scale = percent * 0.0f + 1.0f;
            setScaleX(scale);
            setScaleY(scale);
        }

        @Override
        public void onLeave(int index, int totalCount, float percent, boolean leftToRight) {
            super.onLeave(index, totalCount, percent, leftToRight);
            float scale = percent * 0.0f + 1.0f;
            setScaleX(scale);
            setScaleY(scale);
        }
    }
}
