/*
 * Builds a tabbed book-store screen: on entry it loads a list of book vaults, or uses one
 * prefetched by preGetBookVaultData, and turns each vault into a tab title and a BookStorePage
 * fragment. Those pages feed both a MagicIndicator title bar and an AutoViewPager. tabTitles,
 * pageItems and bookVaults are shared lists read by both adapters, and only showBookVaults adds to
 * them, on the UI thread. A non-empty tabTitles or a set vaultRequestPending stops
 * getBookVaultData from starting a second load. A failed load shows a tap-to-retry view that
 * reopens a progress dialog and calls getBookVaultData again.
 */
package com.evveza.adreader.activity.ViewPagerView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.SearchActivity;
import com.evveza.adreader.bean.bookVault.BookVaultBean;
import com.evveza.adreader.service.api.BookSelectedApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.view.AutoViewPager;
import com.evveza.adreader.view.dlg.ProgressDlg;

import app.novel.base.data.stats.EventReporter;
import app.novel.base.ui.store.BookStorePage;
import app.novel.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.jetbrains.annotations.NotNull;

public class BookSelectedView extends ViewPagerBase {
    private final String tag = "BookSelectedView";
    /**
     * Created in initTabs; showBookVaults calls notifyDataSetChanged on it, so initTabs must have
     * run first, which the constructor ensures.
     */
    private CommonNavigatorAdapter navigatorAdapter = null;
    private TabPageAdapter adapter;
    private TextView statusText;
    private View loadingView;
    private View emptyView;

    /**
     * Lets TabPageAdapter read its page count, fragments and titles from the outer lists instead
     * of holding its own copies.
     */
    public interface TabPageListener {

        public int getCount();

        public Fragment getFragment(int position);

        public String getTitle(int position);
    }

    public class TabPageAdapter extends FragmentPagerAdapter {
        TabPageListener listener = null;

        public TabPageAdapter(@NotNull FragmentManager fm, TabPageListener listener) {
            super(fm);
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return listener.getCount();
        }


        @Override
        public Fragment getItem(int position) {
            return listener.getFragment(position);
        }

        /**
         * The empty body skips the FragmentPagerAdapter step that detaches a fragment, so a page
         * that leaves the offscreen range keeps its fragment attached.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return listener.getTitle(position);
        }
    }

    ;
    /**
     * These three lists are filled together in showBookVaults, so one index names the same vault,
     * title and page in each; jumpBookStoreChannel depends on bookVaults lining up with the tabs.
     */
    List<BookStorePage> pageItems = new ArrayList<>();
    List<String> tabTitles = new ArrayList<>();
    List<BookVaultBean> bookVaults = new ArrayList<>();
    private Context context;
    private MagicIndicator magicIndicator;
    private AutoViewPager viewPager;
    /**
     * Index of the selected page, set by showBookVaults and onPageSelected; read by
     * refreshBookStorePageItem and by the drag logic in the page-change listener.
     */
    int currentIndex = 0;
    private ProgressDlg progressDlg;
    /**
     * Set by preGetBookVaultData when its response has code 0; stays null until then and is reset
     * to null on failure.
     */
    List<BookVaultBean> cachedVaults = null;
    /**
     * True from the start of a load until its result or failure is handled on the UI thread;
     * blocks overlapping loads.
     */
    private boolean vaultRequestPending = false;

    public BookSelectedView(Context context) {
        super(context);
        this.context = context;
        ((LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.layout_book_selected, this);
        bookVaults.clear();
        tabTitles.clear();
        pageItems.clear();
        viewPager = findViewById(R.id.view_page);
        findViewById(R.id.search_open).setOnClickListener(v -> {
            openSearch();
            EventReporter.getInstance().report("10-2-1", "click", new HashMap<>());
        });
        loadingView = findViewById(R.id.rl_status_loading);
        statusText = findViewById(R.id.tv_status);
        // Each retry view hides itself, shows a fresh progress dialog and calls getBookVaultData
        // again; updateLoadingState later dismisses that dialog.
        loadingView.setOnClickListener(v -> {
            loadingView.setVisibility(GONE);
            progressDlg = new ProgressDlg(this.context, 0);
            progressDlg.show();
            getBookVaultData();
        });
        emptyView = findViewById(R.id.no_wifi_lay);
        emptyView.setOnClickListener(v -> {
            emptyView.setVisibility(GONE);
            progressDlg = new ProgressDlg(this.context, 0);
            progressDlg.show();
            getBookVaultData();
        });
        // Runs last because it needs viewPager and the inflated layout in place.
        initTabs();
    }


    /**
     * Returns at once if tabs already exist or a load is in flight. For example, enter() called
     * twice during one request returns early the second time, and after a successful load it never
     * reloads. The flag is cleared in showBookVaults or in a failure handler.
     */
    private void getBookVaultData() {
        if (tabTitles.size() > 0 || vaultRequestPending) {
            return;
        }
        vaultRequestPending = true;
        if (cachedVaults != null) {
            showBookVaults(cachedVaults);
        } else {
            loadingView.setVisibility(GONE);
            emptyView.setVisibility(GONE);
            statusText.setText(R.string.loading_page_data);
            // When NetworkUtils.e() returns false, the empty view is shown and the dialog
            // dismissed after 200 ms, but the request below is still sent.
            if (!NetworkUtils.e()) {
                //延迟显示无网络状态
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        emptyView.setVisibility(VISIBLE);
                        if (progressDlg != null) {
                            progressDlg.dismiss();
                        }
                    }
                },200);
            }

            BookSelectedApi.instance().getBookVaultData(context,"", new ApiListener() {
                @Override
                public void onFailure(int errorCode, String msg) {
                    ((Activity) context).runOnUiThread(() -> {
                        vaultRequestPending = false;
                        updateLoadingState();
                        loadingView.setVisibility(VISIBLE);
                    });
                }

                @Override
                public void onResponse(ApiResponse response) {
                    // Only code 0 counts as success; any other code takes the same path as
                    // onFailure. showBookVaults does its own UI-thread hop, so none is needed
                    // here.
                    if (response.getCode() == 0) {
                        List<BookVaultBean> list = DisplayUtils.fromJson(response.getData(), new TypeToken<List<BookVaultBean>>() {
                        }.getType());
                        showBookVaults(list);
                    } else {
                        ((Activity) context).runOnUiThread(() -> {
                            vaultRequestPending = false;
                            updateLoadingState();
                            loadingView.setVisibility(VISIBLE);
                        });
                    }
                }
            });
        }
    }

    @Override
    public boolean enter() {
        if (!super.enter()) {
            return false;
        }
        getBookVaultData();
        return true;
    }

    /**
     * Linear search for the vault id in bookVaults order. With ids [5, 8, 9], TypeId 8 stops at
     * index 1. If no id matches, index ends equal to bookVaults.size(), one past the last tab.
     */
    public void jumpBookStoreChannel(int TypeId) {
        int index = 0;
        for (BookVaultBean typeInfo : bookVaults) {
            if (typeInfo.getId() == TypeId) {
                break;
            }
            index++;
        }
        viewPager.setCurrentItem(index, false);
    }

    private void openSearch() {
        DisplayUtils.startActivity((Activity) context, SearchActivity.class);
    }

    /**
     * Prefetches vaults into cachedVaults without touching any view, so a later getBookVaultData
     * can skip the network.
     */
    public void preGetBookVaultData() {
        BookSelectedApi.instance().getBookVaultData(context,"", new ApiListener() {
            @Override
            public void onFailure(int errorCode, String msg) {
                cachedVaults = null;
            }

            @Override
            public void onResponse(ApiResponse response) {
                if (response.getCode() == 0) {
                    List<BookVaultBean> list = DisplayUtils.fromJson(response.getData(), new TypeToken<List<BookVaultBean>>() {

                    }.getType());
                    cachedVaults = list;
                } else {
                    cachedVaults = null;
                }
            }
        });
    }

    /**
     * Appends one tab and page per vault, then picks the first vault whose choice is 1 as the
     * default. With choices [0, 0, 1, 1], index counts up for the first two and stops at the
     * third, giving 2. If no vault has choice 1, index reaches the vault count and is reset to 0.
     */
    private void showBookVaults(final List<BookVaultBean> vaults) {
        ((Activity) context).runOnUiThread(() -> {
            vaultRequestPending = false;
            updateLoadingState();
            loadingView.setVisibility(GONE);
            bookVaults.addAll(vaults);
            BookVaultBean lastBookVaultBean = null;
            int index = 0;
            for (BookVaultBean bookVaultBean : vaults) {
                tabTitles.add(bookVaultBean.getName());
                BookStorePage page = BookStorePage.create();
                page.setId(bookVaultBean.getId());
                page.setItems(bookVaultBean.getItems());
                pageItems.add(page);
                if (bookVaultBean.getChoice() == 1 && lastBookVaultBean == null) {
                    lastBookVaultBean = bookVaultBean;
                } else if (lastBookVaultBean == null) {
                    index++;
                }
            }
            if (lastBookVaultBean == null) {
                index = 0;
            }
            // Both adapters are notified before the pager and indicator move, so the target index
            // exists in each.
            navigatorAdapter.notifyDataSetChanged();
            viewPager.setDefaultItem(index);
            adapter.notifyDataSetChanged();
            magicIndicator.onPageSelected(index);
            viewPager.setCurrentItem(index, false);
            // Set directly so refreshBookStorePageItem targets the default tab at once.
            currentIndex = index;
        });
    }

    public void refreshBookStorePageItem() {
        // Does nothing before any pages exist.
        if (pageItems.size() > 0) {
            pageItems.get(currentIndex).refresh();
        }
    }

    /**
     * Always dismisses any progress dialog. When NetworkUtils.e() returns false and no vault has
     * been loaded, it also replaces the loading text with the no-network message.
     */
    private void updateLoadingState() {
        if (progressDlg != null) {
            progressDlg.dismiss();
        }
        if (!NetworkUtils.e() && bookVaults.size() == 0) {
            statusText.setText(R.string.no_network_loading_book_store);
        }
    }

    /**
     * Both adapters count and title from tabTitles, so the title bar and pager always agree on the
     * number of tabs. ViewPagerHelper.bind forwards pager scroll and selection events to the
     * indicator.
     */
    private void initTabs() {
        magicIndicator = findViewById(R.id.magic_indicator);
        CommonNavigator navigator = new CommonNavigator(context);
        navigator.setAdjustMode(false);
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // The Y offset is passed as a raw 10, while line width and radius are converted
                // from dp.
                indicator.setYOffset(10);
                indicator.setLineWidth(DisplayUtils.dpToPx(context, 15.0f));
                indicator.setRoundRadius(DisplayUtils.dpToPx(context, 2.0f));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                indicator.setColors(Color.parseColor("#FD454A"));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                titleView.setNormalColor(getResources().getColor(R.color.color_33));
                titleView.setSelectedColor(getResources().getColor(R.color.color_FD454A));
                titleView.setTextSize(20);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                titleView.setText(tabTitles.get(index));
                titleView.setGravity(Gravity.TOP);
                // Tapping a title jumps to its page without animation.
                titleView.setOnClickListener(v -> {
                    viewPager.setCurrentItem(index, false);
                });
                return titleView;
            }
        };
        navigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(navigator);
        adapter = new TabPageAdapter(((AppCompatActivity) context).getSupportFragmentManager(), new TabPageListener() {
            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public Fragment getFragment(int position) {
                return pageItems.get(position);
            }

            @Override
            public String getTitle(int position) {
                return tabTitles.get(position);
            }
        });
        viewPager.setAdapter(adapter);
        // While the user drags, the page coming into view is told it is visible or hidden based on
        // the scroll offset. Dragging back from currentIndex 2 reports position 1, and an offset
        // of 0.4 or less means page 1 is at least 60% on screen, so it gets onPageVisible.
        // Dragging forward from 2 reports position 2, and page 3 becomes visible at an offset of
        // 0.6 or more. The size check skips the next page past the last tab.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int scrollState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (currentIndex > position) {
                        if (positionOffset <= 0.4f) {
                            pageItems.get(position).onPageVisible();
                        } else {
                            pageItems.get(position).onPageInvisible();
                        }
                    } else {
                        if (position + 1 < pageItems.size()) {
                            if (positionOffset >= 0.6f) {
                                pageItems.get(position + 1).onPageVisible();
                            } else {
                                pageItems.get(position + 1).onPageInvisible();
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                pageItems.get(currentIndex).onPageVisible();
            }
        });
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }


    /**
     * Scales a tab title between 0.8 and 1.0 as it is selected or deselected, while the superclass
     * handles the colour change.
     */
    public class ScaleTransitionPagerTitleView extends SimplePagerTitleView {

        private float mMinScale = 0.8f;

        public ScaleTransitionPagerTitleView(Context context) {
            super(context);
        }


        @Override
        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
            super.onEnter(index, totalCount, enterPercent, leftToRight);
            // enterPercent 0 gives 0.8, 0.5 gives 0.9 and 1 gives full size.
            setScaleX(mMinScale + (1.0f - mMinScale) * enterPercent);
            setScaleY(mMinScale + (1.0f - mMinScale) * enterPercent);
        }

        @Override
        public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
            super.onLeave(index, totalCount, leavePercent, leftToRight);
            // The mirror of onEnter: leavePercent 0.5 gives 1 + (-0.2 × 0.5) = 0.9, and 1 gives
            // 0.8.
            setScaleX(1.0f + (mMinScale - 1.0f) * leavePercent);
            setScaleY(1.0f + (mMinScale - 1.0f) * leavePercent);
        }
    }
}
