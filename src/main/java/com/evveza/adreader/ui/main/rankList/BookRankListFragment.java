/*
 * Shows rank lists as a tab strip over a pager of TopTabFragment pages, built from the rank config
 * that RankListPresenter loads. onCreate reads the arguments, and onViewCreated finds the views,
 * wires the tabs and then starts the load. The presenter answers through onRankListLoaded or
 * onRankListError, and both switch to the UI thread to build the tabs or show a retry layout.
 * tabTitles and tabFragments are shared by the navigator adapter, the pager adapter and selectTab,
 * which turns on exposure for the selected tab and logs BI events. Each resume or unhide updates
 * the status bar, a sign-in pop-up and a floating icon from AdHolder config.
 */
package com.evveza.adreader.ui.main.rankList;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.NetworkUtils;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.bean.bookVault.BookVaultRankListBean;
import com.evveza.adreader.ui.base.CachedViewFragment;
import com.evveza.adreader.ui.main.MainPopAdController;
import com.evveza.adreader.ui.main.rankList.fragment.TopTabFragment;
import com.evveza.adreader.ui.main.rankList.model.RankData;
import com.evveza.adreader.ui.main.rankList.model.RankTab;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.RaffleDialogManager;
import com.evveza.adreader.util.SignInDialogHelper;
import com.evveza.adreader.util.cache.AdHolder;
import com.evveza.adreader.util.net.ImageLoader;
import com.evveza.adreader.view.AutoViewPager;
import com.evveza.adreader.view.YYImageView;
import com.evveza.adreader.view.dlg.ProgressDlg;

import java.lang.reflect.Field;
import java.util.ArrayList;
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

public class BookRankListFragment extends CachedViewFragment implements RankListView {

    /**
     * Read from "SUPPORT_BACK". When true, the back button is shown and finishes the host
     * activity, the tab strip is centred, and channel shows log supportBack as "1" instead of "2".
     */
    private boolean supportBack = false;
    /**
     * Classify id from the arguments; it is sent with the rank request and decides which tab
     * receives rankId.
     */
    private int classifyId = 0;
    /**
     * Only the tab whose classify id equals classifyId gets this rank id; every other tab is
     * created with 0.
     */
    private int rankId = 0;
    /**
     * Stays -1 until the first selectTab copies the selected tab's classify id here;
     * reportChannelShow does nothing while it is -1.
     */
    private int channelId = -1;
    private MagicIndicator magicIndicator;
    private CommonNavigatorAdapter navigatorAdapter = null;
    private AutoViewPager viewPager;
    private TabPagerAdapter adapter;
    /**
     * Kept parallel to tabTitles, with one entry per classify item at the same index. Both lists
     * are cleared in onViewCreated and filled in showRankList, and both adapters read them live.
     */
    private final List<TopTabFragment> tabFragments = new ArrayList<>();
    private final List<String> tabTitles = new ArrayList<>();
    private int currentPosition = 0;
    /**
     * Stats tag handed to every tab and to the search button: "44", or sourceId followed by "_44"
     * when sourceId is non-empty.
     */
    private String statsId ="";
    public String sourceId ="";
    private View noContentLayout;
    private View noNetLayout;
    private RankListPresenter presenter;
    /**
     * Created only by a retry click on an error layout; requestFinish dismisses it when the next
     * result or error arrives.
     */
    private ProgressDlg progressDlg;
    private ViewGroup floatingIconGroup;
    private YYImageView floatingIcon;

    public BookRankListFragment() {
    }

    /**
     * The argument keys written here, including the capitalised "classifyID", must match the ones
     * onCreate reads.
     */
    public static BookRankListFragment newInstance(boolean supportBack, int classifyId, int rankId, String sourceId) {
        BookRankListFragment fragment = new BookRankListFragment();
        Bundle args = new Bundle();
        args.putBoolean("SUPPORT_BACK", supportBack);
        args.putInt("classifyID", classifyId);
        args.putInt("rankId", rankId);
        args.putString("sourceId", sourceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rank_list_fragment;
    }

    /**
     * Nothing is deferred here; the first load is started at the end of onViewCreated.
     */
    @Override
    protected void onLazyLoad() {

    }


    /**
     * Logs a "30-2-9" show for the current channel, but only once a tab has set channelId and only
     * while this fragment is not hidden. Calls from onResume before the data arrives therefore log
     * nothing, and the first selectTab sends the first show instead.
     */
    private void reportChannelShow() {
        if (channelId == -1) {
            return;
        }
        if (!isHidden()) {
            Map<String, String> params = new HashMap<>();
            params.put("channelId", "" + channelId);
            if (supportBack){
                params.put("supportBack", "1");
            }else {
                params.put("supportBack", "2");
            }

            BiLogManager.getInstance().saveEvent("30-2-9", "show",
                    BiLogManager.getInstance().generateDataFromMap(0, "", params));
        }
    }

    /**
     * Ignores a null result or a missing activity. The work is posted with runOnUiThread because
     * it touches views and adapters, and attachment is checked again inside because the activity
     * may be gone by the time the runnable runs.
     */
    private void showRankList(final RankData data) {
        if (getActivity() == null) {
            return;
        }
        if (data == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        activity.runOnUiThread(() -> {
            if (getActivity() == null || !isAttached) {
                return;
            }
            requestFinish();
            // Both error layouts are hidden even when the classify list turns out empty; in that
            // case no tabs are added and the pager stays blank.
            noContentLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.GONE);
            List<RankData.ClassifyItem> classifyList = data.classifyList;
            if (classifyList == null || classifyList.size() <= 0) {
                return;
            }

            // The first chosen tab is selected by default, otherwise the first tab
            int defaultTabIndex = 0;
            RankData.ClassifyItem defaultTab = null;
            int index = 0;
            // Picks the first item with choice == 1, because index grows only while no chosen item
            // has been met. For choices 0, 0, 1, 1 the index counts 1, 2 and then stops, giving
            // defaultTabIndex 2; with no chosen item defaultTabIndex stays 0.
            for (RankData.ClassifyItem classify : classifyList) {
                tabTitles.add(classify.name);
                TopTabFragment tabFragment;
                if (classify.id == classifyId) {
                    tabFragment = TopTabFragment.newInstance(classify.id, rankId,statsId);
                } else {
                    tabFragment = TopTabFragment.newInstance(classify.id, 0,statsId);
                }

                // Each item with choice == 1 is given the response's topNavList and bookList up
                // front; other tabs get no data here.
                if (classify.choice == 1) {
                    tabFragment.setData(data.topNavList, data.bookList);
                }
                tabFragments.add(tabFragment);
                if (classify.choice == 1 && defaultTab == null) {
                    defaultTab = classify;
                    defaultTabIndex = index;
                } else {
                    if (defaultTab == null) {
                        index += 1;
                    }
                }
            }

            // Both adapters count from tabTitles, so they are notified only after the lists are
            // filled. The default page is then applied to the pager, the indicator and selectTab
            // without smooth scrolling.
            navigatorAdapter.notifyDataSetChanged();
            viewPager.setDefaultItem(defaultTabIndex);
            adapter.notifyDataSetChanged();
            this.magicIndicator.onPageSelected(defaultTabIndex);
            viewPager.setCurrentItem(defaultTabIndex, false);
            currentPosition = defaultTabIndex;
            // isChoose is false here, so the default tab logs only a "44-1-2" show and no click.
            selectTab(defaultTabIndex, false);
        });

    }

    /**
     * Does nothing when position is out of range. Otherwise the selected fragment gets exposure
     * enabled and every other fragment gets it disabled. The first call also moves channelId off
     * -1 and reports the channel show, while later calls only update channelId. A show event is
     * logged each time, plus a click event when isChoose is true.
     */
    private void selectTab(int position, boolean isChoose) {
        if (tabFragments.size() > position) {
            for (int i = 0; i < tabFragments.size(); i++) {
                if (i == position) {
                    tabFragments.get(i).setExposureEnabled(true);
                    int typeTwoId = tabFragments.get(i).getClassifyId();
                    if (channelId == -1) {
                        channelId = typeTwoId;
                        reportChannelShow();
                    } else {
                        channelId = typeTwoId;
                    }
                    BiLogManager.getInstance().saveEvent("44-1-2", "show",
                            BiLogManager.getInstance().generateData(typeTwoId, "44", ""));
                    if (isChoose) {
                        BiLogManager.getInstance().saveEvent("44-1-2", "click",
                                BiLogManager.getInstance().generateData(typeTwoId, "44", ""));
                    }
                } else {
                    tabFragments.get(i).setExposureEnabled(false);
                }
            }
        }
    }

    /**
     * Must run after viewPager has been found, because it sets the pager's adapter and binds the
     * indicator to it; onViewCreated keeps that order.
     */
    private void initTabs() {
        if (getActivity() == null) {
            return;
        }
        magicIndicator = rootView.findViewById(R.id.magic_indicator_1);
        if (supportBack) {
            // The cast assumes the indicator sits in a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) magicIndicator.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            magicIndicator.setLayoutParams(params);
        }
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // With adjust mode off, titles keep their own width and the strip can scroll instead of
        // splitting the width evenly.
        commonNavigator.setAdjustMode(false);
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Line indicator whose paint gets a gradient shader from the line rect's top-left
                // to its bottom-right corner; the shader is rebuilt on every draw from the line's
                // current bounds.
                LinePagerIndicator indicator = new LinePagerIndicator(context) {
                    @SuppressLint("DrawAllocation")
                    @Override
                    protected void onDraw(Canvas c) {
                        // Reads the indicator's private line rect and paint to draw the line with a gradient
                        Field field;
                        try {
                            field = LinePagerIndicator.class.getDeclaredField("mLineRect");
                            field.setAccessible(true);
                            Field paintField = LinePagerIndicator.class.getDeclaredField("mPaint");
                            paintField.setAccessible(true);
                            RectF mLineRect = (RectF) field.get(this);
                            Paint paint = (Paint) paintField.get(this);
                            if (mLineRect != null && paint != null) {
                                paint.setShader(new LinearGradient(mLineRect.left, mLineRect.top,
                                        mLineRect.right, mLineRect.bottom,
                                        new int[]{Color.parseColor("#ffff9795"), Color.parseColor("#fff92c2c")},
                                        null, Shader.TileMode.CLAMP));
                                c.drawRoundRect(mLineRect, getRoundRadius(), getRoundRadius(), paint);
                            } else {
                                super.onDraw(c);
                            }
                        } catch (NoSuchFieldException | IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        // super.onDraw runs after the try in every case, so the stock line is
                        // still drawn when reflection throws.
                        super.onDraw(c);
                    }
                };
                // MODE_EXACTLY keeps the line at the fixed 16dp width set below, and the 4dp
                // height with a 2dp corner radius gives fully rounded ends. The accelerate and
                // decelerate interpolators move the line's two ends at different speeds while
                // paging.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setYOffset(5.0f);
                indicator.setLineWidth(AppHelper.dpToPxCompat(context, 16f));
                indicator.setLineHeight(AppHelper.dpToPx(4.0f));
                indicator.setRoundRadius(AppHelper.dpToPxCompat(context, 2f));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Titles start bold at size 20; ScaleTransitionPagerTitleView then switches the
                // weight on select and deselect.
                ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                titleView.setNormalColor(getResources().getColor(R.color.black666));
                titleView.setSelectedColor(getResources().getColor(R.color.black222));
                titleView.setTextSize(20);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                titleView.setText(tabTitles.get(index));
                titleView.setGravity(Gravity.TOP);
                // Jumps without smooth scrolling; the pager's page-change listener then runs
                // selectTab with isChoose true.
                titleView.setOnClickListener(v -> {
                    viewPager.setCurrentItem(index, false);
                });
                return titleView;
            }
        };
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        // The child fragment manager makes the tab fragments children of this fragment; the data
        // source reads the same lists as the navigator.
        adapter = new TabPagerAdapter(getChildFragmentManager(), new TabDataSource() {
            @Override
            public String getTitle(int position) {
                return tabTitles.get(position);
            }

            @Override
            public Fragment getFragment(int position) {
                return tabFragments.get(position);
            }

            @Override
            public int getCount() {
                return tabTitles.size();
            }
        });
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every page change the pager reports logs a click as well as a show, because
                // isChoose is true.
                currentPosition = position;
                selectTab(currentPosition, true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The binding forwards the pager's scroll and selection to the indicator, which drives the
        // line movement and the title scale callbacks.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Title view that grows the entering title, shrinks the leaving one, and bolds only the
     * selected title.
     */
    private static class ScaleTransitionPagerTitleView extends SimplePagerTitleView {

        public ScaleTransitionPagerTitleView(Context context) {
            super(context);
        }

        @Override
        public void onDeselected(int index, int totalCount) {
            super.onDeselected(index, totalCount);
            setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        @Override
        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
            super.onEnter(index, totalCount, enterPercent, leftToRight);
            // The scale goes from 0.9 at enterPercent 0 to about 1.0 at enterPercent 1.
            float scale = 0.9f + enterPercent * 0.100000024f;
            // For example, enterPercent 0.5 gives a scale of about 0.95.
            setScaleX(scale);
            setScaleY(scale);
        }

        @Override
        public void onSelected(int index, int totalCount) {
            super.onSelected(index, totalCount);
            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        @Override
        public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
            super.onLeave(index, totalCount, leavePercent, leftToRight);
            // The scale goes from 1.0 at leavePercent 0 down to about 0.9 at leavePercent 1.
            float scale = 1.0f - leavePercent * 0.100000024f;
            // For example, leavePercent 0.25 gives a scale of about 0.975.
            setScaleX(scale);
            setScaleY(scale);
        }

    }

    /**
     * Lets TabPagerAdapter read the fragment's live lists without holding a reference to the
     * fragment.
     */
    private interface TabDataSource {
        int getCount();

        String getTitle(int position);

        Fragment getFragment(int position);
    }

    private static class TabPagerAdapter extends FragmentPagerAdapter {
        private final TabDataSource provider;

        TabPagerAdapter(FragmentManager fm, @NonNull TabDataSource dataSource) {
            super(fm);
            provider = dataSource;
        }

        @Override
        public int getCount() {
            return provider.getCount();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return provider.getFragment(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return provider.getTitle(position);
        }

        /**
         * The body is empty, so pages that leave the pager's range are not detached by
         * FragmentPagerAdapter and their fragments stay attached.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }
    }

    /**
     * Shows the floating icon only while this fragment is visible, float config exists and the
     * group is not already visible, so the show report and image load happen once per appearance.
     * After the close button hides the group, the next resume or unhide shows it again.
     */
    private void refreshAdState() {
        if (!isHidden() && AdHolder.getInstance().adInfo != null
                && AdHolder.getInstance().adInfo.floatConfig != null && floatingIconGroup.getVisibility() != View.VISIBLE) {
            if (getActivity() == null) {
                return;
            }
            floatingIcon.reportShow();
            ImageLoader.loadImageThumbnail(getActivity(), AdHolder.getInstance().adInfo.floatConfig.imageUrl, floatingIcon, 0.1f);
            floatingIconGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While visible, this sets light status-bar mode. It then shows adHelper only if a built-in
     * book has been obtained, adHelper is set and not already showing, and
     * SignInDialogHelper.showSignInDialog with argument 2 returns true.
     */
    private void showFloatingIcon() {
        if (getActivity() == null) {
            return;
        }
        if (!isHidden()) {
            com.blankj.utilcode.util.BarUtils.setStatusBarLightMode(getActivity(), true);
        }

        if (!isHidden() && AppPrefs.isBuiltinBookObtained()) {
            if (adHelper != null && !adHelper.isShowing()
                    && SignInDialogHelper.showSignInDialog((BaseActivity) getActivity(), 2)) {
                adHelper.show();
            }
        }
    }

    private void requestFinish() {
        if (progressDlg != null) {
            progressDlg.dismiss();
        }
    }

    /**
     * Set by the host through setAdHelper; while it is null, no pop-up is shown.
     */
    private MainPopAdController adHelper;

    public void setAdHelper(MainPopAdController adHelper) {
        this.adHelper = adHelper;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the field defaults stay. If the bundle lacks "sourceId", getString
        // leaves sourceId null, which TextUtils.isEmpty in onViewCreated treats as empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            supportBack = bundle.getBoolean("SUPPORT_BACK");
            classifyId = bundle.getInt("classifyID", 0);
            rankId = bundle.getInt("rankId");
            sourceId = bundle.getString("sourceId");
        }
    }

    /**
     * The raffle config fetch is scheduled and the channel show reported only on becoming
     * visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // showFloatingIcon and refreshAdState run on both transitions, but each checks isHidden,
        // so hiding changes nothing there.
        super.onHiddenChanged(hidden);
        if (getActivity() == null) {
            return;
        }

        showFloatingIcon();
        refreshAdState();
        if (!hidden) {
            RaffleDialogManager.getInstance().fetchRaffleConfigDelayed(getActivity(), 50L);
            reportChannelShow();
        }
    }

    /**
     * Applies the same visible-only checks as onHiddenChanged, without the raffle fetch.
     */
    @Override
    public void onResume() {
        super.onResume();
        showFloatingIcon();
        refreshAdState();
        if (!isHidden()) {
            reportChannelShow();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view gets a new presenter and emptied tab lists, so a recreated view does not
        // keep tabs from an earlier one.
        presenter = new RankListPresenter(this);
        tabTitles.clear();
        tabFragments.clear();
        statsId = "44";
        // For example, sourceId "7" gives statsId "7_44".
        if (!TextUtils.isEmpty(sourceId)){
            statsId = sourceId +"_44";
        }

        View backView = rootView.findViewById(R.id.book_vault_back);
        backView.setVisibility(View.GONE);
        if (supportBack) {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(v -> {
                if (getActivity() == null) {
                    return;
                }
                getActivity().finish();
            });
        }
        // Found before initTabs, which needs it.
        viewPager = rootView.findViewById(R.id.book_store_view_pager_1);
        viewPager.setScrollable(false);

        YYImageView searchButton = rootView.findViewById(R.id.book_store_search_1);
        searchButton.setTrackInfoAndShow("44-1-1", 0, statsId, new HashMap<>());
        searchButton.setOnClickListener((v, payload) -> {
            if (getActivity() == null) {
                return;
            }
            AppHelper.handleSchemeUrl(getActivity(), "evveza://bookStore/search/", "", payload);
        });

        noContentLayout = rootView.findViewById(R.id.view_no_content_layout);
        // Retry hides this layout, shows a progress dialog and reloads with the same ids;
        // requestFinish dismisses the dialog when a result or error comes back.
        noContentLayout.setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }
            noContentLayout.setVisibility(View.GONE);
            progressDlg = new ProgressDlg(getActivity(), 0);
            progressDlg.show();
            presenter.loadRankList(classifyId, rankId);
        });
        noNetLayout = rootView.findViewById(R.id.view_no_net_layout);
        noNetLayout.setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }
            noNetLayout.setVisibility(View.GONE);
            progressDlg = new ProgressDlg(getActivity(), 0);
            progressDlg.show();
            presenter.loadRankList(classifyId, rankId);
        });

        initTabs();
        floatingIconGroup = rootView.findViewById(R.id.book_rank_floating_icon_group);
        floatingIcon = rootView.findViewById(R.id.book_rank_floating_icon);
        floatingIcon.setTrackInfo("30-7-1", 2, "", new HashMap<>());
        // The image is loaded here, but visibility is left unchanged until refreshAdState makes
        // the group visible.
        if (AdHolder.getInstance().adInfo != null && AdHolder.getInstance().adInfo.floatConfig != null) {
            ImageLoader.loadImageThumbnail(getActivity(), AdHolder.getInstance().adInfo.floatConfig.imageUrl, floatingIcon, 0.1f);
        }
        floatingIcon.setOnClickListener(v -> {
            // Does nothing without an activity or float config; otherwise it records the click
            // through getClickData and opens jumpUrl.
            if (getActivity() == null || AdHolder.getInstance().adInfo == null || AdHolder.getInstance().adInfo.floatConfig == null) {
                return;
            }
            floatingIcon.getClickData();
            AppHelper.handleSchemeUrl(getActivity(), AdHolder.getInstance().adInfo.floatConfig.jumpUrl, "", "");
        });

        YYImageView closeButton = rootView.findViewById(R.id.book_rank_floating_close);
        closeButton.setTrackInfo("30-7-2", 2, "", new HashMap<>());
        // Closing only hides the group; refreshAdState shows it again on the next resume or unhide
        // while config exists.
        closeButton.setOnClickListener(v -> {
            closeButton.getClickData();
            floatingIconGroup.setVisibility(View.GONE);
        });

        // Started last, after every view the callbacks touch has been found and both adapters
        // exist.
        presenter.loadRankList(classifyId, rankId);
    }

    @Override
    public void onRankListLoaded(RankData data) {
        showRankList(data);
    }

    @Override
    public void onRankListError(boolean hasContent, int code, String message) {
        // Skipped once the activity is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            requestFinish();
            // The layout is chosen by current connectivity alone; hasContent, code and message are
            // not used.
            if (NetworkUtils.isConnected()) {
                noContentLayout.setVisibility(View.VISIBLE);
                noNetLayout.setVisibility(View.GONE);
            } else {
                noContentLayout.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBookListLoaded(List<BookVaultRankListBean> list, boolean isFirstPage) {

    }

    @Override
    public void onListError(boolean hasContent, int code, String message) {

    }

    @Override
    public void onSecondPageLoaded(RankTab data) {

    }

    @Override
    public void onSecondPageError(boolean hasContent, int code, String message) {

    }

}
