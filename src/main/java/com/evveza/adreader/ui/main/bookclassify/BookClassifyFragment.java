/*
 * Hosts a tabbed screen of book classifies. onViewCreated reads the arguments, builds the
 * indicator and pager in initTabs, then asks the presenter for classifies. The presenter answers
 * through showClassifyList or loadError. Each list entry becomes one BookClassifyFragment2 in
 * tabFragments plus a title in tabTitles; both adapters read these lists by index, so they must
 * stay the same length and order. Resume and unhide apply the status bar, may show the main pop-up
 * ad, show the floating icon and report a show for the current channelId. Page changes update
 * currentIndex and channelId and toggle each tab's progress dialog.
 */
package com.evveza.adreader.ui.main.bookclassify;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.ui.base.CachedViewFragment;
import com.evveza.adreader.ui.main.MainPopAdController;
import com.evveza.adreader.ui.main.bookclassify.model.BookClassify;
import com.evveza.adreader.util.AppHelper;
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

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class BookClassifyFragment extends CachedViewFragment implements BookClassifyView {

    /**
     * When true the tab indicator is centered horizontally, and show events carry supportBack 1
     * instead of 2.
     */
    private boolean supportBack;
    private BookClassifyPresenter presenter;

    /**
     * Tracking trace passed to each tab and to title click events; onViewCreated sets it to 43 or
     * to the caller's trace plus _43.
     */
    private String trace = "";
    /**
     * Classify id from the arguments, sent to the presenter on the first load and on every retry.
     */
    private String classifyId = "";
    private View noContentLayout;
    private View noNetLayout;
    /**
     * Created only by the retry taps on the empty or no-network views; requestFinish dismisses it
     * when a load succeeds or fails.
     */
    private ProgressDlg progressDlg;
    private AutoViewPager viewPager;
    private CommonNavigatorAdapter navigator = null;
    /**
     * Filled together with tabTitles in bindClassifyTabs, so index i in one list matches index i
     * in the other for the indicator, the pager and the title click handler.
     */
    private final List<BookClassifyFragment2> tabFragments = new ArrayList<>();
    private final List<String> tabTitles = new ArrayList<>();
    private ClassifyPagerAdapter pagerAdapter;
    private MagicIndicator magicIndicator;
    /**
     * Index of the last selected page; onPageScrolled compares it with the scrolled position to
     * tell the drag direction.
     */
    private int currentIndex = 0;
    /**
     * -1 means no requested tab, so the first entry with choiceType 1 is selected; any other value
     * selects the entry whose classifyId equals it.
     */
    private int selectedChannelId = -1;
    /**
     * Stays -1 until a tab is first bound or selected; while -1, reportShow does nothing, and the
     * first change away from -1 triggers one report.
     */
    private int channelId = -1;
    /**
     * May be null, in which case the pop-up ad step in applyStatusBarAndShowAd is skipped.
     */
    private MainPopAdController popAdController;

    private ViewGroup floatingIconGroup;
    private YYImageView floatingIcon;

    /**
     * onViewCreated reads the arguments back under the same three keys.
     */
    public static BookClassifyFragment newInstance(String classifyId, String classifyTrace, boolean supportBack) {
        BookClassifyFragment fragment = new BookClassifyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("CLASSIFY_ID", classifyId);
        bundle.putString("CLASSIFY_TRACE", classifyTrace);
        bundle.putBoolean("SUPPORT_BACK", supportBack);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setPopAdController(MainPopAdController popAdController) {
        this.popAdController = popAdController;
    }

    @Override
    public void setPresenter(BookClassifyPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.module_fragment_book_classify;
    }

    @Override
    public void showClassifyList(List<BookClassify> classifyList) {
        // isAttached is inherited state; a result that arrives after detach is dropped.
        if (getActivity() == null || !this.isAttached) {
            return;
        }

        // Both steps post to the UI thread in this order, so the progress dialog is dismissed
        // after the tabs are bound; on the UI thread runOnUiThread runs each at once, keeping the
        // same order.
        bindClassifyTabs(classifyList);
        getActivity().runOnUiThread(this::requestFinish);
    }

    private void reportShow() {
        // Nothing is logged before a channel is known, so an early resume or unhide stays silent.
        if (channelId == -1) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // Event 30-2-8 carries the channel id and 1 when back is supported, 2 otherwise; for
        // channel 7 without back the params are channelId=7, supportBack=2.
        params.put("channelId", "" + channelId);
        if (supportBack) {
            params.put("supportBack", "1");
        } else {
            params.put("supportBack", "2");
        }

        BiLogManager.getInstance().saveEvent("30-2-8", "show", BiLogManager.getInstance().generateDataFromMap(0, "", params));
    }

    @Override
    public void loadError(int code, String msg) {
        // The error path also dismisses any retry dialog before choosing a layout.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            requestFinish();
            // Error layouts appear only when no tab was ever bound, so a failed retry after a
            // success leaves the tabs in place. Code -1 picks the no-network view; any other code
            // picks the empty-content view.
            if (tabTitles.size() <= 0) {
                if (code == -1) {
                    noNetLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.GONE);
                } else {
                    noNetLayout.setVisibility(View.GONE);
                    noContentLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void bindClassifyTabs(List<BookClassify> classifyList) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            // Checked again because the posted block can run after the fragment has left its
            // activity.
            if (getActivity() == null || !this.isAttached) {
                return;
            }

            noNetLayout.setVisibility(View.GONE);
            noContentLayout.setVisibility(View.GONE);

            int defaultPage = 0;
            BookClassify selectedBook = null;
            // Appends to the lists, which onViewCreated cleared. defaultPage counts the entries
            // before the selected one, so it ends as the selected index. Example: choiceTypes
            // 0,0,1,1 select index 2, and the later 1 is skipped because selectedBook is already
            // set.
            for (BookClassify bookClassify : classifyList) {
                tabTitles.add(bookClassify.className);
                final BookClassifyFragment2 tabFragment = BookClassifyFragment2.newInstance(bookClassify.classifyId, bookClassify.className, trace);
                // Each tab asks this provider whether it is on screen. It answers false once
                // detached; otherwise true only when this fragment is not hidden and the activity
                // is either not a BaseActivity or reports isRunning.
                tabFragment.setShowStateProvider(() -> {
                   if (getActivity() == null) {
                       return false;
                   }
                   boolean active = !(getActivity() instanceof BaseActivity) || ((BaseActivity) getActivity()).isRunning;
                   return !isHidden() && active;
                });
                tabFragments.add(tabFragment);
                if (selectedChannelId == -1) {
                    if (bookClassify.choiceType == 1 && selectedBook == null) { //以第一个优选渠道为选中的页签
                        selectedBook = bookClassify;
                        continue;
                    } else if (selectedBook != null) {
                        continue;
                    }
                } else {
                    if (bookClassify.classifyId == selectedChannelId) {
                        selectedBook = bookClassify;
                        continue;
                    } else if (selectedBook != null) {
                        continue;
                    }
                }

                // Reached only while no match has been found, so entries after the match never add
                // to defaultPage.
                defaultPage++;
            }

            // With no match the loop counted every entry, one past the last index, so the first
            // tab is used.
            if (selectedBook == null) {
                defaultPage = 0;
            }
            // Both adapters read the refilled lists by count, so they are notified before the page
            // is set; setDefaultItem and the indicator's onPageSelected keep the pager and the
            // indicator on the same index.
            navigator.notifyDataSetChanged();
            viewPager.setDefaultItem(defaultPage);
            pagerAdapter.notifyDataSetChanged();
            magicIndicator.onPageSelected(defaultPage);
            viewPager.setCurrentItem(defaultPage, false);
            currentIndex = defaultPage;

            BookClassifyFragment2 tabFragment = tabFragments.get(defaultPage);
            // The first bound channel triggers the single initial show report; later binds leave
            // channelId alone.
            if (channelId == -1) {
                channelId = tabFragment.channelId;
                reportShow();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            applyStatusBarAndShowAd();
            reportShow();
        }
        showFloatingIcon();
    }

    @Override
    public void onResume() {
        // The pop-up ad and floating icon checks run on every resume; the show report is skipped
        // while hidden, and onHiddenChanged covers unhiding.
        super.onResume();
        applyStatusBarAndShowAd();
        showFloatingIcon();
        if (!isHidden()) {
            reportShow();
        }
    }

    private void applyStatusBarAndShowAd() {
        if (getActivity() == null) return;

        // Transparent bar with dark icons, reapplied each time the screen becomes visible.
        ImmersionBar.with(getActivity())
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .init();

        boolean isShow = !isHidden();

        // The pop-up ad waits until the built-in book has been obtained.
        boolean builtInBookVerifyInProgress = !AppPrefs.isBuiltinBookObtained();
        if (isShow && !builtInBookVerifyInProgress && popAdController != null && !popAdController.isShowing()) {
            // The activity must be a BaseActivity for this cast. The ad is shown only when the
            // sign-in helper returns true for argument 2.
            if (SignInDialogHelper.showSignInDialog(((BaseActivity) getActivity()), 2)) {
                popAdController.show();
            }
        }
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() == null) {
            return;
        }

        // The last line of this method calls presenter, so presenter must be set through
        // setPresenter before then.
        new ClassifyPresenterImpl(this);

        // Example: trace argument 12 gives 12_43, while a null or empty one leaves 43.
        trace = "43";
        Bundle bundle = getArguments();
        if (bundle != null) {
            String classifyTrace = bundle.getString("CLASSIFY_TRACE");
            if (!TextUtils.isEmpty(classifyTrace)) {
                trace = classifyTrace + "_43";
            }
            classifyId = bundle.getString("CLASSIFY_ID");
            supportBack = bundle.getBoolean("SUPPORT_BACK");
        }

        // The view can be recreated while the fragment instance lives on, so old tabs are dropped
        // before bindClassifyTabs appends new ones.
        tabTitles.clear();
        tabFragments.clear();

        viewPager = rootView.findViewById(R.id.book_classify_view_pager);
        YYImageView searchView = rootView.findViewById(R.id.book_classify_search);
        searchView.setTrackInfoAndShow("43-1-2", 0, trace, new HashMap<>());
        searchView.setOnClickListener((v, payload) -> {
            if (getActivity() == null) {
                return;
            }
            AppHelper.handleSchemeUrl(getActivity(), "evveza://bookStore/search/", "", payload);
        });
        noContentLayout = rootView.findViewById(R.id.view_no_content_layout);
        // Both retry views hide themselves, show a fresh progress dialog and reload the same
        // classifyId; requestFinish dismisses the dialog on either result.
        noContentLayout.setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }
            noContentLayout.setVisibility(View.GONE);
            progressDlg = new ProgressDlg(getActivity(), 0);
            progressDlg.show();
            presenter.loadClassifies(classifyId);
        });
        noNetLayout = rootView.findViewById(R.id.view_no_net_layout);
        noNetLayout.setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }
            noNetLayout.setVisibility(View.GONE);
            progressDlg = new ProgressDlg(getActivity(), 0);
            progressDlg.show();
            presenter.loadClassifies(classifyId);
        });

        // initTabs reads supportBack, so it runs after the arguments are parsed.
        initTabs();

        floatingIconGroup = rootView.findViewById(R.id.book_classify_floating_icon_group);
        floatingIcon = rootView.findViewById(R.id.book_classify_floating_icon);
        floatingIcon.setTrackInfo("30-7-1", 3, "", new HashMap<>());
        // The icon image is loaded here, but only showFloatingIcon makes the group visible.
        if (AdHolder.getInstance().adInfo != null && AdHolder.getInstance().adInfo.floatIcon != null) {
            ImageLoader.loadImageThumbnail(getActivity(), AdHolder.getInstance().adInfo.floatIcon.iconUrl, floatingIcon, 0.1f);
        }
        floatingIcon.setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }
            // The holder is read again on click, so its current content decides the jump url.
            if (AdHolder.getInstance().adInfo != null && AdHolder.getInstance().adInfo.floatIcon != null) {
                floatingIcon.getClickData();
                AppHelper.handleSchemeUrl(getActivity(), AdHolder.getInstance().adInfo.floatIcon.jumpUrl, "", "");
            }
        });
        YYImageView floatingClose = rootView.findViewById(R.id.book_classify_floating_close);
        floatingClose.setTrackInfo("30-7-2", 3, "", new HashMap<>());
        // Closing only hides the group; the next resume or unhide shows it again and reports a new
        // show.
        floatingClose.setOnClickListener(v -> {
            floatingClose.getClickData();
            floatingIconGroup.setVisibility(View.GONE);
        });

        // The result arrives later through showClassifyList or loadError.
        this.presenter.loadClassifies(classifyId);
    }

    private void initTabs() {
        if (getActivity() == null) {
            return;
        }

        magicIndicator = rootView.findViewById(R.id.book_classify_magic_indicator);
        // Centering is added to the indicator's existing layout params only when supportBack is
        // set.
        if (supportBack) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) magicIndicator.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            magicIndicator.setLayoutParams(layoutParams);
        }

        final CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // With adjust mode off, titles keep their own width instead of sharing the bar evenly.
        commonNavigator.setAdjustMode(false);
        navigator = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Counts tabTitles, so titles appear only after bindClassifyTabs calls
                // notifyDataSetChanged.
                return tabTitles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context) {
                    @SuppressLint("DrawAllocation")
                    @Override
                    protected void onDraw(Canvas canvas) {
                        // Reads the library's private line rectangle and paint by reflection and
                        // paints the line with a two-color gradient. The gradient is rebuilt on
                        // each draw because the rectangle moves during swipes. If a field is
                        // missing, the error is printed and only the superclass draw runs.
                        try {
                            Field lineRectField = LinePagerIndicator.class.getDeclaredField("mLineRect");
                            lineRectField.setAccessible(true);

                            Field paintField = LinePagerIndicator.class.getDeclaredField("mPaint");
                            paintField.setAccessible(true);

                            RectF mRect = (RectF) lineRectField.get(this);
                            Paint mPaint = (Paint) paintField.get(this);
                            if (mRect != null && mPaint != null) {
                                //两端颜色 (start，end)
                                LinearGradient mLinearGradient = new LinearGradient(mRect.left, mRect.top, mRect.right, mRect.bottom,
                                        new int[]{Color.parseColor("#ffff9795"), Color.parseColor("#fff92c2c")}, null, Shader.TileMode.CLAMP);
                                mPaint.setShader(mLinearGradient);
                                canvas.drawRoundRect(mRect, getRoundRadius(), getRoundRadius(), mPaint);
                            } else {
                                super.onDraw(canvas);
                            }

                        } catch (NoSuchFieldException | IllegalAccessException e) {
                            e.printStackTrace();
                        }

                        super.onDraw(canvas);
                    }

                };

                // 固定线宽模式
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // MODE_EXACTLY uses the fixed 16 dp width below instead of the title width; the y
                // offset is a raw pixel value, unlike the dp-converted sizes.
                indicator.setYOffset(5.0f);
                indicator.setLineWidth(AppHelper.dpToPx(16));
                indicator.setLineHeight(AppHelper.dpToPx(4));
                indicator.setRoundRadius(AppHelper.dpToPx(2));
                // The two ends of the line follow different interpolators, so it stretches and
                // then shrinks as it moves between tabs.
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Titles start at size 20 and bold; ScaleTransitionPagerTitleView switches weight
                // and scale as tabs change.
                ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                titleView.setNormalColor(getResources().getColor(R.color.black666));
                titleView.setSelectedColor(getResources().getColor(R.color.black222));
                titleView.setTextSize(20);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                titleView.setText(tabTitles.get(index));
                titleView.setGravity(Gravity.TOP);
                // A title tap logs event 43-1-1 with that tab's channel and jumps without
                // animation; onPageSelected then updates currentIndex and channelId.
                titleView.setOnClickListener(v -> {
                    BookClassifyFragment2 tabFragment = tabFragments.get(index);
                    BiLogManager.getInstance().saveEvent("43-1-1", "click", BiLogManager.getInstance().generateData(tabFragment.channelId, trace, ""));
                    viewPager.setCurrentItem(index, false);
                });
                return titleView;
            }
        };
        commonNavigator.setAdapter(navigator);
        magicIndicator.setNavigator(commonNavigator);

        // Reads the same two lists as the navigator, so titles, pages and counts line up by index.
        pagerAdapter = new ClassifyPagerAdapter(getChildFragmentManager(), new ClassifyPageSource() {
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
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Holds the latest scroll state so onPageScrolled reacts only to user drags, not to
            // settling or programmatic moves.
            int scrollState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the left page of the visible pair, and positionOffset is how far the
                // right page has come in. When dragging back (currentIndex above position), the
                // left page's dialog shows while the offset is at most 0.4, which means at least
                // 60% of it is visible. Example: currentIndex 3, position 2 and offset 0.3 show
                // page 2's dialog; an offset of 0.5 closes it.
                if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) { // 仅在手动拖动时处理
                    if (currentIndex > position) { // 向右滑动
                        if (positionOffset <= 0.4f) {
                            BookClassifyFragment2 tabFragment = tabFragments.get(position);
                            tabFragment.showProgressDlg();
                        } else {
                            BookClassifyFragment2 tabFragment = tabFragments.get(position);
                            tabFragment.closeProgressDlg();
                        }
                    } else { // 向左
                        // When dragging forward, the next page's dialog shows once the offset
                        // reaches 0.6; the bound check skips a last page with no page after it.
                        if (position + 1 < tabFragments.size()) {
                            if (positionOffset >= 0.6f) {
                                BookClassifyFragment2 tabFragment = tabFragments.get(position + 1);
                                tabFragment.showProgressDlg();
                            } else {
                                BookClassifyFragment2 tabFragment = tabFragments.get(position + 1);
                                tabFragment.closeProgressDlg();
                            }
                        }
                    }
                }
            }

            public void onPageSelected(int position) {
                // Each selection shows the new tab's progress dialog; channelId always follows the
                // page, and the show report fires only when it was still -1.
                currentIndex = position;

                final BookClassifyFragment2 tabFragment = tabFragments.get(currentIndex);
                tabFragment.showProgressDlg();
                if (channelId == -1) {
                    channelId = tabFragment.channelId;
                    reportShow();
                } else {
                    channelId = tabFragment.channelId;
                }
            }

            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
        // Binds the indicator to the pager so swipes drive the indicator's animation.
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void showFloatingIcon() {
        // Returns early when hidden, without ad info or already visible, so each show report
        // matches one change of the group to visible.
        if (isHidden()) {
            return;
        }
        if (AdHolder.getInstance().adInfo == null || AdHolder.getInstance().adInfo.floatIcon == null) {
            return;
        }
        if (floatingIconGroup.getVisibility() == View.VISIBLE) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        floatingIcon.reportShow();
        ImageLoader.loadImageThumbnail(getActivity(), AdHolder.getInstance().adInfo.floatIcon.iconUrl, floatingIcon, 0.1f);
        floatingIconGroup.setVisibility(View.VISIBLE);
    }

    private static class ScaleTransitionPagerTitleView extends SimplePagerTitleView {

        public ScaleTransitionPagerTitleView(Context context) {
            super(context);
        }

        /**
         * Deselected titles turn normal and selected ones bold; onEnter and onLeave handle the
         * scaling.
         */
        public void onDeselected(int index, int totalCount) {
            super.onDeselected(index, totalCount);
            setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        @Override
        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
            super.onEnter(index, totalCount, enterPercent, leftToRight);
            // Scale rises from 0.9 to 1.0 as the title enters: an enterPercent of 0.5 gives 0.95.
            final float scale = 0.9f + (1.0f - 0.9f) * enterPercent;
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
            // Mirror of onEnter: a leavePercent of 0.5 gives 0.95, and 1.0 gives 0.9.
            final float scale = 1.0f + (0.9f - 1.0f) * leavePercent;
            setScaleX(scale);
            setScaleY(scale);
        }
    }

    private void requestFinish() {
        // Does nothing when no retry dialog was ever created.
        if (progressDlg != null) {
            progressDlg.dismiss();
        }
    }


    /**
     * Index-based view of the two tab lists, handed to the pager adapter.
     */
    private interface ClassifyPageSource {
        String getTitle(int position);

        Fragment getFragment(int position);

        int getCount();
    }

    /**
     * getItem returns the prebuilt tab fragment instead of creating one, so each tab keeps its own
     * instance.
     */
    private static class ClassifyPagerAdapter extends FragmentPagerAdapter {

        private final ClassifyPageSource source;

        ClassifyPagerAdapter(FragmentManager fm, @NonNull ClassifyPageSource source) {
            super(fm);
            this.source = source;
        }


        @Override
        public int getCount() {
            return source.getCount();
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            return source.getFragment(position);
        }

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            return source.getTitle(position);
        }

        /**
         * Does not call super, so pages leaving the offscreen range keep their fragments attached
         * instead of being detached.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }
    }
}
