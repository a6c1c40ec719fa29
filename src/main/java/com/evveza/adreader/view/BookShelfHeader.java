/*
 * Stacks two areas that both start hidden: a carousel of fixed height with an indicator over its
 * bottom, and an empty container for the banner ad. bindData reads the toggle and reveals at most
 * one of them. The carousel's adapter holds the recommended books; page shows and clicks are
 * reported with the book id and index, and a click opens the book detail or passes the jump URL to
 * the scheme handler. The ShowableView listener gates both the reporting and the ad loading, and
 * onShown restarts auto-run and reloads the ad when the shelf returns to the front.
 */
package com.evveza.adreader.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.bean.ad.AdBannerToggle;
import com.evveza.adreader.bean.shelf.BookShelfRecommend;
import com.evveza.adreader.ui.ShowableView;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.view.banner.BannerIndicator;
import com.evveza.adreader.view.banner.BannerLayoutManager;
import com.evveza.adreader.view.banner.BannerPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Top of the bookshelf: with the banner toggle's ad type 1 the slot-1 recommendations run as a
 * carousel (reported as position "100"), with type 2 a banner ad shows instead. The old shelf view
 * (BookShelf) did the same above its own grid.
 */
public class BookShelfHeader extends LinearLayout {
    /**
     * These are the values of the toggle's getAdType that bindData acts on.
     */
    private static final int AD_TYPE_RECOMMEND = 1;
    private static final int AD_TYPE_BANNER = 2;

    /**
     * Holds the pager and the indicator. onShown uses its visibility to tell whether the carousel
     * is in use.
     */
    private final FrameLayout bannerLayout;
    private final BannerPager bannerPager;
    private final BannerIndicator indicator;
    /**
     * An empty container that AdManager2 fills with the banner ad.
     */
    private final FrameLayout adLayout;
    private final HeaderBannerAdapter adapter = new HeaderBannerAdapter();
    /**
     * Null means no gate: isShown treats a missing listener as shown.
     */
    private ShowableView stateListener;
    /**
     * Only bindData sets this, for type 2. While it is false, loadBannerAd does nothing.
     */
    private boolean bannerAdEnabled;

    public BookShelfHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Density converts the dp sizes to pixels. At density 3, for example, the pager is 360 px
        // high and the indicator sits 18 px above its bottom.
        float density = getResources().getDisplayMetrics().density;
        bannerLayout = new FrameLayout(context);
        indicator = new BannerIndicator(context);
        bannerPager = new BannerPager(context);
        bannerPager.setLayoutManager(new BannerLayoutManager(context));
        bannerPager.setBannerAdapter(adapter);
        bannerPager.addOnPageShowListener(index -> {
            // The index is checked against the list size before get. A show is reported only while
            // the shelf is in front.
            if (isShown(stateListener) && index < adapter.items.size()) {
                BiReporter.reportTopLog(getContext(), "100", "show", adapter.items.get(index).getBookId(), "" + index);
            }
        });
        // Keeps the indicator's highlighted dot on the page the pager is showing.
        bannerPager.setOnPageChangeListener(index -> indicator.setCurrentIndicator(index));
        bannerLayout.addView(bannerPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (120 * density)));
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = (int) (6 * density);
        bannerLayout.addView(indicator, indicatorParams);
        addView(bannerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adLayout = new FrameLayout(context);
        addView(adLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Both areas start hidden, and only bindData makes one of them visible.
        bannerLayout.setVisibility(GONE);
        adLayout.setVisibility(GONE);
    }

    /** Tells whether the shelf tab is in front; shows are reported and ads loaded only then. */
    public void setFragmentStateListener(ShowableView stateListener) {
        this.stateListener = stateListener;
    }

    private static boolean isShown(ShowableView listener) {
        return listener == null || listener.isShow();
    }

    /**
     * Nothing changes while the toggle is missing. Type 1 shows the slot-1 carousel when it has
     * books, type 2 the banner ad; any other type shows neither.
     */
    public void bindData(Context context, AdBannerToggle toggle, BookShelfRecommend recommend) {
        if (toggle == null) {
            return;
        }
        // Each bind starts from hidden areas and a disabled ad. So after a rebind from type 2 to
        // type 1, onShown no longer loads the banner.
        bannerAdEnabled = false;
        bannerLayout.setVisibility(GONE);
        adLayout.setVisibility(GONE);
        if (toggle.getAdType() == AD_TYPE_RECOMMEND) {
            BookShelfRecommend._$1Bean top = recommend == null ? null : recommend.get_$1();
            // When slot 1 has no books, both areas stay hidden. The adapter keeps its earlier
            // items, but they are not shown.
            if (top == null || top.getList() == null || top.getList().isEmpty()) {
                return;
            }
            // The list is refilled in place, because the pager already holds this adapter.
            adapter.items.clear();
            adapter.items.addAll(top.getList());
            // One dot per book, since getItemCount is the size of the list.
            indicator.setIndicatorCount(adapter.getItemCount());
            bannerLayout.setVisibility(VISIBLE);
            bannerPager.restart();
        } else if (toggle.getAdType() == AD_TYPE_BANNER) {
            bannerAdEnabled = true;
            adLayout.setVisibility(VISIBLE);
            // The ad loads at once, but loadBannerAd skips it while the shelf is in the
            // background.
            loadBannerAd();
        }
    }

    /** The shelf came to the front: the carousel runs again and the banner ad is renewed. */
    public void onShown() {
        // Auto-run resumes only when a type 1 bind made the carousel visible.
        if (bannerLayout.getVisibility() == VISIBLE) {
            bannerPager.setAutoRun(true);
        }
        // This call needs no condition, because loadBannerAd checks both the ad flag and whether
        // the shelf is in front.
        loadBannerAd();
    }

    private void loadBannerAd() {
        if (bannerAdEnabled && isShown(stateListener)) {
            AdManager2.getInstance().showBannerTopAd("", null, adLayout);
        }
    }

    /**
     * The adapter is an inner class so it can use the header's getContext for Glide and for
     * starting screens.
     */
    private class HeaderBannerAdapter extends BannerPager.BannerPageAdapter<BannerPager.BannerPageHolder> {
        final List<BookShelfRecommend._$2Bean.ListBeanXX> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(BannerPager.BannerPageHolder holder, int position) {
            BookShelfRecommend._$2Bean.ListBeanXX item = items.get(position);
            // The holder keeps the bound item, and the click listener reads it at click time. A
            // reused view therefore reports the book it currently shows.
            holder.setData(item);
            // The cast holds because onCreateView only builds ImageViews.
            Glide.with(getContext()).load(item.getIconUrl()).into((ImageView) holder.itemView);
        }

        @Override
        public BannerPager.BannerPageHolder onCreateView(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            BannerPager.BannerPageHolder holder = new BannerPager.BannerPageHolder(imageView);
            // The listener is set once per created view, not on each bind.
            imageView.setOnClickListener(v -> {
                // Clicks do nothing while the shelf is in edit mode.
                if (EvveZaApplication.isEditMenuShow || !(holder.getData() instanceof BookShelfRecommend._$2Bean.ListBeanXX)) {
                    return;
                }
                BookShelfRecommend._$2Bean.ListBeanXX item = (BookShelfRecommend._$2Bean.ListBeanXX) holder.getData();
                int pos = getBannerPosition(holder.getAdapterPosition());
                BiReporter.reportTopLog(getContext(), "100", "click", item.getBookId(), "" + pos);
                // Jump URLs whose path is the book detail path open the detail screen directly.
                // Any other URL needs an Activity context for the scheme handler, so from another
                // context the click does nothing.
                if ("/bookStore/bookDetail".equals(Uri.parse(item.getJumpUrl()).getPath())) {
                    BookDetailActivity.startActivityFromUrl(getContext(), item.getJumpUrl(), "");
                } else if (getContext() instanceof Activity) {
                    AppHelper.handleSchemeUrl((Activity) getContext(), item.getJumpUrl(), "", "");
                }
            });
            return holder;
        }
    }
}
