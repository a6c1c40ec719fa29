/*
 * A shelf layout that inflates its own view tree and shows, above a book grid, either two
 * auto-scrolling recommendation carousels or a banner ad. The ad type passed to setBannerData
 * chooses between them. Type 1 with at least one non-empty list fills the carousels. Type 2
 * enables banner ads, which getBannerAd loads through adBannerHelper and, on first use, a
 * BannerAdHelper shown in the top ad container. The stored recommend data is read again by the
 * carousel page listeners to log one impression per shown book, and each touch interception first
 * pins the grid height.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.ad.AdBannerToggle;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.shelf.BookShelfRecommend;
import com.evveza.adreader.view.banner.BannerIndicator;
import com.evveza.adreader.view.banner.BannerLayoutManager;
import com.evveza.adreader.view.banner.BannerPager;
import com.evveza.adreader.view.banner.BannerVerticalAdapter;
import com.evveza.adreader.view.banner.BookShelfBannerAdapter;

import shared.reader.core.biz.ad.callback.AdListener;
import shared.reader.core.biz.ad.loader.AdBannerLoader;
import shared.reader.core.biz.ad.loader.BannerAdHelper;
import shared.reader.core.biz.stat.StatHelper;
import shared.reader.core.util.Logger;

public class BookShelf extends LinearLayout {

    public SimpleGridView gridView;
    public View adContainer;
    public float scrollOffset;
    public boolean intercepting;//是否正在拦截touch事件
    /**
     * Its showed callback reveals topAdLayout once an ad is displayed; closed only logs and
     * adClick does nothing.
     */
    public AdBannerLoader adBannerHelper = new AdBannerLoader(new AdListener() {
        @Override
        public void showed(AdContent ad) {
            Logger.log("BookShelf","20200214 mAdBanner expand");
            findViewById(R.id.topAdLayout).setVisibility(View.VISIBLE);
        }

        @Override
        public void closed() {
            Logger.log("BookShelf","20200214 mAdBanner fold");
        }

        @Override
        public void adClick() {

        }

    });

    public RelativeLayout bannerLayout;//推荐版位，如果开启推荐版位就用此布局
    public BannerAdHelper bannerAdHelper;//banner页面广告类
    public LinearLayout adLayout;//banner广告块需要展示广告的页面

    public BannerPager topBannerPager;//首行推荐版位
    public BannerIndicator indicator;
    public BookShelfBannerAdapter topBannerAdapter;
    public BannerPager verticalBannerPager;//竖向推荐版位
    public BannerVerticalAdapter verticalBannerAdapter;
    public Context context;

    public BookShelfRecommend recommend;//书架推荐数据
    /**
     * Set only by setBannerData; while false, getBannerAd does nothing.
     */
    public boolean bannerAdEnabled=false;

    /***
     * 业务需要的推荐页
     */
    public BookShelf(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_mybook_new, this);
        // This call must follow inflate, because myBookAdBanner only exists once the layout has
        // been inflated into this view.
        adBannerHelper.attach((ViewGroup) findViewById(R.id.myBookAdBanner));

        bannerLayout = findViewById(R.id.banner_layout);
        adLayout = findViewById(R.id.adLayout);
        topBannerPager = findViewById(R.id.bannerPager);
        indicator = findViewById(R.id.indicator);
        topBannerPager.setLayoutManager(new BannerLayoutManager(context));
        topBannerAdapter = new BookShelfBannerAdapter(context);
        topBannerPager.setBannerAdapter(topBannerAdapter);
        topBannerPager.addOnPageChangeListener(new BannerPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Logger.log("BookShelf","bannerPager.addOnPageChangeListener:" + position);
                indicator.setCurrentIndicator(position);
                // Position indexes the top list of the data last passed to setBannerData, so this
                // listener relies on recommend being set and on that list covering the position.
                StatHelper.trackEvent(context,  "100", "show", recommend.get_$1().getList().get(position).getBookId(), ""+position);
            }
        });

        verticalBannerPager = findViewById(R.id.bannerPagerVertical);
        verticalBannerAdapter = new BannerVerticalAdapter(context);
        verticalBannerPager.setLayoutManager(new BannerLayoutManager(context, RecyclerView.VERTICAL, 1000));
        verticalBannerPager.setBannerAdapter(verticalBannerAdapter);
        verticalBannerPager.addOnPageChangeListener(new BannerPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Logger.log("BookShelf","bannerPagerVertical.addOnPageChangeListener:" + position);
                // Same pattern as the top carousel, but it reads the second list and logs under
                // event id 101.
                StatHelper.trackEvent(context, "101", "show", recommend.get_$2().getList().get(position).getBookId(), ""+position);
            }
        });

        // setBannerData hides each carousel container when its recommendation list is empty.
        bannerContainer = findViewById(R.id.bannerContainer);
        // The three container fields assigned here are declared further down in the class.
        gridView = findViewById(R.id.gridView);
        topBannerContainer =findViewById(R.id.loopBannerLayout);
        verticalBannerContainer = findViewById(R.id.mySort123);
    }

    /**
     * This constructor inflates nothing and leaves every view field null, so the other methods
     * only work on instances built with the attribute constructor.
     */
    public BookShelf(Context context) {
        super(context);
    }

    private void setRecommendViewHeight(int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerLayout.getLayoutParams();
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
        bannerLayout.setLayoutParams(params);
    }

    /**
     * Restarts auto-scroll on both carousels and, only if banner ads are enabled, reloads the ad.
     */
    public void resumeBanners() {
        Log.i("getBookShelf resume", "getBookShelf resume: " + shelfHeight + "offset" + scrollOffset);
        topBannerPager.setAutoRun(true);
        verticalBannerPager.setAutoRun(true);

        getBannerAd();
    }

    public RelativeLayout topBannerContainer;
    public RelativeLayout verticalBannerContainer;
    public RelativeLayout bannerContainer;

    /**
     * Does nothing when either argument is null, leaving the views and bannerAdEnabled as they
     * were.
     */
    public void setBannerData(AdBannerToggle adBannerToggle, BookShelfRecommend recommend, boolean refreshAd) {
        if(adBannerToggle != null && recommend != null) {
            this.recommend=recommend;
            Logger.log("BookShelf","setBannerToggleData");
            BookShelfRecommend._$1Bean _$1 = recommend.get_$1();
            BookShelfRecommend._$2Bean _$2 = recommend.get_$2();
            // Type 1 needs at least one non-empty list; type 1 with both lists empty falls through
            // to the last branch, since its type is not 2.
            if (adBannerToggle.getAdType() == 1
                    && ((_$1 != null && _$1.getList() != null && _$1.getList().size() > 0)
                    || (_$2 != null && _$2.getList() != null && _$2.getList().size() > 0))) {
                adLayout.setVisibility(GONE);
                bannerLayout.setVisibility(VISIBLE);
                bannerAdEnabled = false;

                if (_$1 != null && _$1.getList() != null && _$1.getList().size() > 0) {
                    topBannerContainer.setVisibility(View.VISIBLE);
                    // A new adapter on each call replaces the previous one, so earlier
                    // recommendation data is dropped rather than merged.
                    topBannerAdapter = new BookShelfBannerAdapter(context);
                    topBannerPager.setBannerAdapter(topBannerAdapter);
                    topBannerAdapter.setData(_$1.getList());
                    // The first item is logged directly at position 0; later pages are logged by
                    // the page listener set up in the constructor.
                    StatHelper.trackEvent(context,  "100", "show", _$1.getList().get(0).getBookId(), "0");
                    // The indicator count follows the adapter's data count, so the dots match the
                    // pages.
                    indicator.setIndicatorCount(topBannerAdapter.getDataCount());
                    topBannerPager.refresh();
                    topBannerPager.setAutoRun(true);
                } else {
                    // An empty list hides only its own carousel, not the shared bannerContainer.
                    topBannerContainer.setVisibility(View.GONE);
                }

                if (_$2 != null
                        && _$2.getList() != null && _$2.getList().size() > 0) {
                    verticalBannerContainer.setVisibility(View.VISIBLE);
                    verticalBannerAdapter = new BannerVerticalAdapter(context);
                    verticalBannerAdapter.setData(_$2.getList());
                    verticalBannerPager.setBannerAdapter(verticalBannerAdapter);
                    StatHelper.trackEvent(context,  "101", "show", _$2.getList().get(0).getBookId(), "0");
                    verticalBannerPager.refresh();
                    verticalBannerPager.setAutoRun(true);
                } else {
                    verticalBannerContainer.setVisibility(View.GONE);
                }
                // At least one list has items here, so the shared container stays visible.
                bannerContainer.setVisibility(VISIBLE);
                Logger.log("BookShelf","setBannerToggleData 1");
            } else if(adBannerToggle.getAdType() == 2) {
                adLayout.setVisibility(VISIBLE);
                bannerLayout.setVisibility(GONE);
                Logger.log("BookShelf","setBannerToggleData 2");
                bannerAdEnabled=true;
                if(refreshAd) {
                    getBannerAd();
                }
            } else {
                // Any other type, or type 1 with both lists empty, only disables ads and leaves
                // every visibility unchanged.
                Logger.log("BookShelf","setBannerToggleData 3");
                bannerAdEnabled=false;
            }
        }
    }

    /**
     * Zero means the grid bottom has not been measured yet.
     */
    public int shelfHeight;
    /**
     * Pins the grid height to the position of its bottom edge, measured once.
     */
    public final void updateGridHeight() {
        if (shelfHeight == 0) {
            // Bottom edge of the grid in this layout's coordinates; e.g. y 300 and height 900 give
            // 1200, which stays fixed for all later calls.
            shelfHeight = (int) gridView.getY() + gridView.getHeight();
            // Still zero before layout has run, so it returns and tries again on the next call.
            if (shelfHeight == 0) return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        params.height = shelfHeight;
        gridView.setLayoutParams(params);
    }

    /**
     * load runs on every enabled call, but the BannerAdHelper is created and shown only once, the
     * first time.
     */
    public void getBannerAd() {
        if(bannerAdEnabled) {
            adBannerHelper.load();
            adContainer=findViewById(R.id.ll_topadBanner);
            if (bannerAdHelper == null) {
                bannerAdHelper = new BannerAdHelper();
                bannerAdHelper.show((ViewGroup) adContainer);
            }
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Running on each intercept check pins the grid height as soon as layout gives it a
        // nonzero bottom.
        updateGridHeight();
        int action = event.getAction();
        // During a gesture the current intercepting flag decides; an up or cancel clears it, so
        // the next gesture starts without interception.
        if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP) {
            return intercepting;
        }
        intercepting = false;
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (event.getEdgeFlags() != 0) {
            }
        }
        // Always returns false, so this layout never consumes touches itself and they pass back to
        // its parent.
        return false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
