/*
 * Shows a row of book vault tabs over a swipeable pager, one page per vault loaded from
 * BookSelectedApi. onViewCreated reads the arguments, wires the back, search and retry views,
 * builds the tabs with setupTabs, then starts the request in getBookVaultData. A response with
 * code 0 is converted to a BookVaultBean list, and onBookVaultsLoaded fills the shared titles and
 * fragments lists on the UI thread and selects a tab. A failure shows the no-net view, and any
 * other code shows the no-content view; tapping either one retries. The navigator adapter, the
 * pager source and the page-change listener all read the same two lists by index, so setupTabs
 * must run before any data arrives.
 */
package com.evveza.adreader.ui.main.bookselected;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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

import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookVault.BookVaultBean;
import com.evveza.adreader.fragment.bookVault.BookVaultPageIFragment;
import com.evveza.adreader.service.api.BookSelectedApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.ui.base.CachedViewFragment;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.RaffleDialogManager;
import com.evveza.adreader.view.AutoViewPager;
import com.evveza.adreader.view.YYImageView;
import com.evveza.adreader.view.dlg.ProgressDlg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class BookSelectedFragment extends CachedViewFragment {
    private View noContentView, noNetView;
    /**
     * Handed to every page through setChannelId and used in exposure tracking; onViewCreated
     * replaces it with the "sourceId" argument when arguments exist.
     */
    public String sourceId = "";
    private YYImageView searchView;
    /**
     * Filled from the arguments; when both are empty and supportBack is false, the plain vault
     * request is used instead of the rank-id one.
     */
    private String classifyId = "", rankId = "";

    private MagicIndicator magicIndicator;
    private VaultPagerAdapter pagerAdapter;
    private AutoViewPager pager;
    private CommonNavigatorAdapter navigatorAdapter = null;

    /**
     * Kept parallel to titles: entry i of each list comes from the same BookVaultBean, and the
     * adapter counts come from titles.size().
     */
    private final List<BookVaultPageIFragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    private ProgressDlg progressDlg;

    /**
     * When true the back view is shown and the rank-id request is always used, whatever classifyId
     * and rankId hold.
     */
    private boolean supportBack = false;

    /**
     * Index of the shown page; the scroll listener compares it with the dragged position to tell
     * direction, and refreshCurrentFragment uses it.
     */
    private int currentIndex = 0;

    /**
     * The classifyId key is stored as "classifyID", and onViewCreated must read it with exactly
     * that spelling.
     */
    public static BookSelectedFragment newInstance(boolean supportBack, String classifyId, String rankId, String sourceId) {
        BookSelectedFragment fragment = new BookSelectedFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("supportBack", supportBack);
        bundle.putString("classifyID", classifyId);
        bundle.putString("rankId", rankId);
        bundle.putString("sourceId", sourceId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Left empty because loading starts directly from onViewCreated.
     */
    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.module_fragment_main_book_selected;
    }

    /**
     * The list is appended to without being cleared first; getBookVaultData returning early once
     * titles is non-empty is what stops tabs being added twice.
     */
    private void onBookVaultsLoaded(List<BookVaultBean> data) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            // Checked again inside the runnable because the fragment can detach between posting it
            // and running it.
            if (getActivity() == null || !isAttached) {
                return;
            }
            requestFinish();
            noContentView.setVisibility(View.GONE);
            BookVaultBean selectBean = null;
            // Counts the beans before the first one with choice 1. For choices [0, 0, 1, 1] it
            // goes up twice, the third bean becomes selectBean and the fourth changes nothing,
            // giving index 2.
            int selectedIndex = 0;
            for (BookVaultBean bean : data) {
                titles.add(bean.getName());
                BookVaultPageIFragment fragment = BookVaultPageIFragment.newInstance();
                fragment.setChannelId(sourceId, bean.getId());
                fragment.setRadioGroupData(bean.getItems(), bean.getId());
                fragments.add(fragment);

                if (bean.getChoice() == 1 && selectBean == null) {
                    selectBean = bean;
                } else if (selectBean == null) {
                    selectedIndex += 1;
                }
            }

            // With no choice-1 bean the counter ends at data.size(), one past the last page, so it
            // falls back to the first tab.
            if (selectBean == null) {
                selectedIndex = 0;
            }

            // The navigator is refreshed first so title views exist for the new count. The pager
            // then gets its default item and new pages, and the indicator and pager both jump to
            // the chosen index without animation.
            navigatorAdapter.notifyDataSetChanged();
            pager.setDefaultItem(selectedIndex);
            pagerAdapter.notifyDataSetChanged();
            magicIndicator.onPageSelected(selectedIndex);
            pager.setCurrentItem(selectedIndex, false);
            // Set directly so refreshCurrentFragment and the drag logic see the chosen page even
            // if no page-change callback fires.
            currentIndex = selectedIndex;
        });
    }

    /**
     * Uses pager, so onViewCreated has to look it up before calling this method.
     */
    private void setupTabs() {
        if (getActivity() == null) {
            return;
        }
        magicIndicator = rootView.findViewById(R.id.magic_indicator_1);
        CommonNavigator navigator = new CommonNavigator(getActivity());
        navigator.setAdjustMode(false);
        // The title count and text are read live from titles, so notifyDataSetChanged after
        // loading is enough to show new tabs.
        navigatorAdapter = new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // The offset is passed as 10 as it stands, while the line width and corner radius
                // below go through AppHelper.dpToPx.
                indicator.setYOffset(10);
                float indicatorLineWidth = 15;
                indicator.setLineWidth(AppHelper.dpToPx(indicatorLineWidth));
                float indicatorRoundRadius = 2;
                indicator.setRoundRadius(AppHelper.dpToPx(indicatorRoundRadius));
                // The indicator's leading edge speeds up and its trailing edge slows down with
                // factor 1.6, which stretches the line during a swipe.
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                indicator.setColors(Color.parseColor("#FD454A"));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Titles scale between 0.8 and 1.0 as they gain or lose selection, and keep the
                // color switching of SimplePagerTitleView.
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.black333));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.topTextColor));
                simplePagerTitleView.setTextSize(20);

                simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                simplePagerTitleView.setText(titles.get(index));
                simplePagerTitleView.setGravity(Gravity.TOP);

                // A tapped title switches the page without smooth scrolling; the ViewPagerHelper
                // binding then moves the indicator.
                simplePagerTitleView.setOnClickListener((v) -> {
                    pager.setCurrentItem(index, false);
                });
                return simplePagerTitleView;
            }
        };
        navigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(navigator);

        // Reads the lists on every call, so the pager adapter always reflects what
        // onBookVaultsLoaded has added.
        PageSource pageSource = new PageSource() {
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
        };
        // The child fragment manager makes the page fragments children of this fragment.
        pagerAdapter = new VaultPagerAdapter(getChildFragmentManager(), pageSource);
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The scroll state is remembered so only finger drags, not settling or programmatic
            // moves, show or close page dialogs.
            int lastState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrollStateChanged(int state) {
                lastState = state;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (lastState == ViewPager.SCROLL_STATE_DRAGGING) {
                    // ViewPager reports the left page as position and the fraction shifted toward
                    // position + 1 as the offset. With currentIndex 2 and a drag to the right,
                    // position is 1: page 1 shows its dialog at offset 0.3, while it is at least
                    // 60% visible, and closes it at 0.5.
                    if (currentIndex > position) {
                        if (positionOffset <= 0.4f) {
                            fragments.get(position).showProgressDialog();
                        } else {
                            fragments.get(position).closeProgressDlg();
                        }
                    } else {
                        // For a drag toward the next page, the incoming page shows its dialog once
                        // the offset reaches 0.6. The bounds check skips the last page, which has
                        // no next one.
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
            public void onPageSelected(int position) {
                // Runs for taps and programmatic changes as well as swipes, so the selected page
                // is always told to show its dialog.
                currentIndex = position;
                fragments.get(currentIndex).showProgressDialog();
            }
        });

        // Binds the indicator to the pager so its line and title scaling follow swipes.
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(magicIndicator, pager);
    }

    private void reportExposure() {
        // The search view is only assigned in onViewCreated, so the null check covers calls made
        // before the view exists.
        if (searchView != null) {
            searchView.setTrackInfoAndShow("10-2-1", 0, sourceId, new HashMap<>());
        }
    }

    /**
     * When the fragment becomes visible again it reports exposure and asks RaffleDialogManager to
     * fetch raffle settings with a delay of 50L.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden || getActivity() == null) {
            return;
        }
        reportExposure();
        RaffleDialogManager.getInstance().fetchRaffleConfigDelayed(getActivity(), 50L);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is skipped here; its exposure is reported through onHiddenChanged when
        // it is shown.
        if (isHidden()) {
            return;
        }
        reportExposure();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            supportBack = bundle.getBoolean("supportBack");
            classifyId = bundle.getString("classifyID");
            rankId = bundle.getString("rankId");
            sourceId = bundle.getString("sourceId");
        }

        // Cleared because the view can be rebuilt while this instance lives on; stale titles would
        // make getBookVaultData return without loading, and old pages would be reused.
        titles.clear();
        fragments.clear();

        View backView = rootView.findViewById(R.id.book_vault_back);
        // Hidden first, then shown only when supportBack is set.
        backView.setVisibility(View.GONE);
        if (supportBack) {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener((v) -> {
                if (getActivity() == null) {
                    return;
                }
                getActivity().finish();
            });
        }

        pager = rootView.findViewById(R.id.book_store_view_pager_1);
        searchView = rootView.findViewById(R.id.book_store_search_1);
        // The click payload from the search view is forwarded unchanged to the search scheme
        // handler.
        searchView.setOnClickListener((v, payload) -> {
            if (getActivity() == null) {
                return;
            }
            AppHelper.handleSchemeUrl(getActivity(), "evveza://bookStore/search/", "", payload);
        });

        noContentView = rootView.findViewById(R.id.view_no_content_layout);
        // Retry path: hide the empty view, show a new ProgressDlg and request again. The dialog is
        // only created on retries, so the first load shows none and requestFinish skips the
        // dismiss.
        noContentView.setOnClickListener((v) -> {
            if (getActivity() == null) {
                return;
            }
            noContentView.setVisibility(View.GONE);
            progressDlg = new ProgressDlg(getActivity(), 0);
            progressDlg.show();
            getBookVaultData();
        });

        noNetView = rootView.findViewById(R.id.view_no_net_layout);
        noNetView.setOnClickListener((v) -> {
            if (getActivity() == null) {
                return;
            }
            noNetView.setVisibility(View.GONE);
            progressDlg = new ProgressDlg(getActivity(), 0);
            progressDlg.show();
            getBookVaultData();
        });

        setupTabs();
        getBookVaultData();
    }

    /**
     * Returns at once while tabs already exist so pages are not duplicated. Otherwise the branches
     * pick the request: rank-id when supportBack is set, plain with an empty argument when both
     * ids are empty, and rank-id in all other cases.
     */
    private void getBookVaultData() {
        if (titles.size() > 0)
            return;
        noContentView.setVisibility(View.GONE);
        noNetView.setVisibility(View.GONE);
        if (getActivity() == null) {
            return;
        }
        if (supportBack) {
            BookSelectedApi.instance().getBookVaultDataWithRankId(getActivity(), classifyId, rankId, new ApiListener() {
                @Override
                public void onFailure(int code, String message) {
                    // Only the activity is checked here; the attach check happens inside the
                    // runnable, just before the views are touched.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(() -> {
                        if (getActivity() == null || !isAttached) {
                            return;
                        }
                        requestFinish();
                        noNetView.setVisibility(View.VISIBLE);
                    });
                }

                @Override
                public void onResponse(ApiResponse response) {
                    // The conversion runs on the callback's thread, and onBookVaultsLoaded posts
                    // the view work to the UI thread itself.
                    if (getActivity() == null || !isAttached) {
                        return;
                    }
                    // Code 0 counts as success. Any other code shows the no-content view, while
                    // onFailure shows the no-net view; either view retries when tapped.
                    if (response.getCode() == 0) {
                        Type listType = new TypeToken<List<BookVaultBean>>() {
                        }.getType();
                        List<BookVaultBean> bookVaultBeanList = AppHelper.convertObjectWithType(response.getData(), listType);
                        onBookVaultsLoaded(bookVaultBeanList);
                    } else {
                        getActivity().runOnUiThread(() -> {
                            if (getActivity() == null || !isAttached) {
                                return;
                            }
                            requestFinish();
                            noContentView.setVisibility(View.VISIBLE);
                        });
                    }
                }
            });
        } else {
            // Neither a classify id nor a rank id was given, so the request without them is used.
            if (TextUtils.isEmpty(classifyId) && TextUtils.isEmpty(rankId)) {
                BookSelectedApi.instance().getBookVaultData(getActivity(), "", new ApiListener() {
                    @Override
                    public void onFailure(int code, String message) {
                        if (getActivity() == null || !isAttached) {
                            return;
                        }
                        getActivity().runOnUiThread(() -> {
                            if (getActivity() == null || !isAttached) {
                                return;
                            }
                            requestFinish();
                            noNetView.setVisibility(View.VISIBLE);
                        });
                    }

                    @Override
                    public void onResponse(ApiResponse response) {
                        if (getActivity() == null || !isAttached) {
                            return;
                        }
                        if (response.getCode() == 0) {
                            Type listType = new TypeToken<List<BookVaultBean>>() {
                            }.getType();
                            List<BookVaultBean> bookVaultBeanList = AppHelper.convertObjectWithType(response.getData(), listType);
                            onBookVaultsLoaded(bookVaultBeanList);
                        } else {
                            getActivity().runOnUiThread(() -> {
                                if (getActivity() == null || !isAttached) {
                                    return;
                                }
                                requestFinish();
                                noContentView.setVisibility(View.VISIBLE);
                            });
                        }
                    }
                });
            } else {
                BookSelectedApi.instance().getBookVaultDataWithRankId(getActivity(), classifyId, rankId, new ApiListener() {
                    @Override
                    public void onFailure(int code, String message) {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(() -> {
                            if (getActivity() == null || !isAttached) {
                                return;
                            }
                            requestFinish();
                            noNetView.setVisibility(View.VISIBLE);
                        });
                    }

                    @Override
                    public void onResponse(ApiResponse response) {
                        if (getActivity() == null || !isAttached) {
                            return;
                        }
                        if (response.getCode() == 0) {
                            Type listType = new TypeToken<List<BookVaultBean>>() {
                            }.getType();
                            List<BookVaultBean> bookVaultBeanList = AppHelper.convertObjectWithType(response.getData(), listType);
                            onBookVaultsLoaded(bookVaultBeanList);
                        } else {
                            getActivity().runOnUiThread(() -> {
                                if (getActivity() == null || !isAttached) {
                                    return;
                                }
                                requestFinish();
                                noContentView.setVisibility(View.VISIBLE);
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Called on every outcome of a request; it does nothing when no retry dialog was ever created.
     */
    private void requestFinish() {
        if (progressDlg != null) {
            progressDlg.dismiss();
        }
    }

    /**
     * Does nothing until pages exist; currentIndex stays within range because it only ever takes a
     * selected page index.
     */
    public void refreshCurrentFragment() {
        if (fragments.size() > 0) {
            fragments.get(currentIndex).refreshPageItemFragment();//刷新当前tab
        }
    }

    /**
     * A value set before onViewCreated is overwritten by the "sourceId" argument when arguments
     * exist. Pages receive whatever value is current when the vaults load.
     */
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Lets the static adapter read titles and pages from the fragment's lists without holding the
     * fragment itself.
     */
    private interface PageSource {
        String getTitle(int position);

        Fragment getFragment(int position);

        int getCount();
    }

    /**
     * Backed by a PageSource. Its empty destroyItem keeps every loaded page, so pages are never
     * torn down and rebuilt when swiped away.
     */
    private static class VaultPagerAdapter extends FragmentPagerAdapter {
        private final PageSource source;

        VaultPagerAdapter(FragmentManager fm, @NonNull PageSource source) {
            super(fm);
            this.source = source;
        }

        @Override
        public int getCount() {
            return source.getCount();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return source.getFragment(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return source.getTitle(position);
        }

        //这里不摧毁已加载的页面
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }
    }

    /**
     * Adds the scale effect on top of the color change that SimplePagerTitleView already performs
     * in onEnter and onLeave.
     */
    private static class ScaleTransitionPagerTitleView extends SimplePagerTitleView {

        public ScaleTransitionPagerTitleView(Context context) {
            super(context);
        }

        @Override
        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
            super.onEnter(index, totalCount, enterPercent, leftToRight);
            // Scale runs from 0.8 at enterPercent 0 up to 1.0 at 1. At 0.5 it is 0.9.
            float scaleFloat = .8f + (enterPercent * (1 - .8f));
            setScaleX(scaleFloat);
            setScaleY(scaleFloat);
        }

        @Override
        public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
            super.onLeave(index, totalCount, leavePercent, leftToRight);
            // Scale runs from 1.0 at leavePercent 0 down to 0.8 at 1. At 0.5 it is 0.9.
            float scaleFloat = 1 + (leavePercent * (.8f - 1));
            setScaleX(scaleFloat);
            setScaleY(scaleFloat);
        }
    }
}
