/*
 * Builds the book store tab: a search entry, a row of channel titles tied to a ViewPager of
 * channel fragments, a retry view, and a short-lived card for the last book read. The channel list
 * comes from BookStoreApi. It is either taken from cachedStoreInfos, which preGetBookStoreData
 * fills ahead of time, or fetched when enter() succeeds. showBookStoreList turns the list into the
 * shared titles, fragments and storeInfos lists. Both the title navigator adapter and
 * TabPageAdapter read those same lists, so they must be filled before either adapter is notified.
 * A page-change listener tracks the selected index and tells channel fragments when they come into
 * or leave view.
 */
package com.evveza.adreader.activity.ViewPagerView;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.NetworkUtils;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.activity.SearchActivity;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.bean.bookstore.BookStoreInfoDataBean;
import com.evveza.adreader.model.BookReadHistoryItem;
import com.evveza.adreader.service.api.BookStoreApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.service.readHistory.BookReadHistoryEngine;
import com.evveza.adreader.view.AutoViewPager;
import com.evveza.adreader.view.dlg.ProgressDlg;

import app.reader.core.ui.bookstore.BookStoreChannelFragment;
import app.reader.core.service.data.CloudyShelfStore;
import app.reader.core.service.data.TrackEngine;
import app.reader.core.service.book.ReadBookManager;
import app.reader.core.util.Logger;
import app.reader.core.util.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

public class BookStoreView extends ViewPagerBase {
    /**
     * Created only by the retry click, so dismissLoading has to tolerate null here.
     */
    public ProgressDlg progressDlg;
    public final String tag = "BookStoreView";
    public final String pageId = "8";
    public View retryView;
    public TextView messageView;
    public MagicIndicator magicIndicator;
    public AutoViewPager viewPager;
    public Context mContext;
    public RelativeLayout historyView;
    public CommonNavigatorAdapter navigatorAdapter = null;

    /**
     * fragments, titles and storeInfos stay index-aligned: entry i of each belongs to the same
     * channel. A non-empty titles list is what marks the channels as already shown.
     */
    public List<BookStoreChannelFragment> fragments = new ArrayList<>();
    public List<String> titles = new ArrayList<>();
    public TabPageAdapter tabAdapter;
    public List<BookStoreInfoDataBean> storeInfos = new ArrayList<>();
    /**
     * Index of the page last selected, set by onPageSelected and at the end of showBookStoreList.
     * The drag listener compares against it, and refreshBookStorePageItem uses it.
     */
    public int currentIndex = 0;

    @SuppressLint("SetTextI18n")
    public BookStoreView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE));
        inflater.inflate(R.layout.bookstore_content_layout, this);

        // Start from no channels so the titles check in getBookStoreData and showBookStoreList
        // lets the first list through.
        storeInfos.clear();
        titles.clear();
        fragments.clear();

        viewPager = findViewById(R.id.viewPager);
        findViewById(R.id.searchView).setOnClickListener(view -> openSearch());

        retryView = findViewById(R.id.retryView);
        messageView = findViewById(R.id.tv_message);
        // A retry hides the retry view and shows a progress dialog, which dismissLoading closes
        // when the new request ends either way.
        retryView.setOnClickListener(view -> {
            retryView.setVisibility(GONE);
            progressDlg = new ProgressDlg(mContext, 0);
            progressDlg.show();
            getBookStoreData();
        });

        // Must run after viewPager is looked up, since initTabs sets the pager's adapter and
        // listeners.
        initTabs();

        historyView = findViewById(R.id.rl_his);
        ImageView cover = findViewById(R.id.hisCover);
        TextView title = findViewById(R.id.hisTitle);
        TextView chapter = findViewById(R.id.hisChapter);
        // The history card stays hidden unless every check below passes; returning early skips all
        // of its wiring.
        historyView.setVisibility(GONE);
        BookReadHistoryEngine readBookHistory = new BookReadHistoryEngine(mContext);
        BookReadHistoryItem historyItem = readBookHistory.getLatestHistory();
        // The card needs the history tip setting on, a latest history item, and a true result from
        // the NetworkUtils check.
        if (!CloudyShelfStore.isHistoryTipEnabled(mContext) || historyItem == null || !NetworkUtils.e()) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("s", 0);
        map.put("tr", pageId);
        TrackEngine.getInstance().track("8-7-1","show", map);
        Glide.with(mContext).load(historyItem.getBookCover())
                .placeholder(R.drawable.placeholder_square)
                .thumbnail(0.1f)
                .into(cover);
        title.setText(historyItem.getBookName());
        chapter.setText("上次阅读到" + (historyItem.getChapterIndex() - historyItem.getBookId()) + "章");
        // The card hides itself 7000 ms after appearing unless it was closed or tapped sooner. The
        // Handler posts to the looper of the thread running the constructor.
        new Handler().postDelayed(() -> historyView.setVisibility(GONE), 7000);
        historyView.setVisibility(VISIBLE);
        // Tapping reopens the book: a BookInfo is built from the history item, handed to
        // ReadBookManager with the saved chapter index and display offset, and ReadActivity is
        // started with the book id, the temporary-book flag and a trace.
        historyView.setOnClickListener(view -> {
            hideHistoryRead();
            Map<String, Object> map1 = new HashMap<>();
            map1.put("s", 0);
            map1.put("tr", pageId);
            TrackEngine.getInstance().track("8-7-1", "click", map1);
            // Read before addBook runs, so keyIsTmpBook is true only when the book was not on the
            // shelf before this tap.
            boolean isCollect = ReadBookManager.getInstance().isInBookshelf(historyItem.getBookId());
            final BookInfo bookInfo = new BookInfo();
            bookInfo.setName(historyItem.getBookName());
            bookInfo.setSiteBookID(historyItem.getBookId());
            bookInfo.setImageUrl(historyItem.getBookCover());
            bookInfo.setCopyrightName(historyItem.getCopyrightName());
            bookInfo.setAuthor(historyItem.getAuthor());
            bookInfo.setSource(historyItem.getSource());
            bookInfo.setTips(historyItem.getTips());
            ReadBookManager.getInstance().addBook(bookInfo, historyItem.getChapterIndex(), historyItem.getDisplayOffset(), true, true, false);
            Map<String, Object> map2 = new HashMap<>();
            map2.put("keyBookId", historyItem.getBookId());
            map2.put("keyIsTmpBook", !isCollect);
            map2.put("keyIsTmpBookTrace", TrackEngine.getInstance().buildTrace(pageId, "8-7-1", historyItem.getBookId() + ""));
            DisplayUtils.startActivityWithParams((Activity) mContext, ReadActivity.class, map2);
        });
        findViewById(R.id.hisClose).setOnClickListener(view -> historyView.setVisibility(GONE));
    }

    /**
     * Only a call that moves the base from left to entered fetches data; getBookStoreData then
     * returns at once if channels are already shown.
     */
    @Override
    public boolean enter() {
        if (!super.enter()) {
            return false;
        }
        getBookStoreData();
        return true;
    }

    /**
     * 打开搜索框
     */
    public final void openSearch() {
        TrackEngine.getInstance().track("8-6-1", "click", new HashMap<>());
        DisplayUtils.startActivity((Activity) mContext, SearchActivity.class);
    }

    public List<BookStoreInfoDataBean> cachedStoreInfos = null;

    /**
     * Fills cachedStoreInfos ahead of entry. A nonzero code or a failure leaves it null, so
     * getBookStoreData falls back to its own request. The field is written from the callback
     * directly, without a hop to the UI thread.
     */
    public void preGetBookStoreData() {
        BookStoreApi.instance().getBookStoreData(mContext, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.getCode() == 0) {
                    cachedStoreInfos = DisplayUtils.fromJson(response.getData(), new TypeToken<List<BookStoreInfoDataBean>>() {
                    }.getType());
                } else {
                    cachedStoreInfos = null;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                cachedStoreInfos = null;
            }
        }, null);
    }

    private void getBookStoreData() {
        // Channels already on screen; nothing to load.
        if (titles.size() > 0) {
            return;
        }

        // A cached list is shown as is and never cleared, but the titles check above keeps it from
        // being applied twice.
        if (cachedStoreInfos != null) {
            showBookStoreList(cachedStoreInfos);
            return;
        }

        // The loading text stays until dismissLoading replaces it with the failure hint or the
        // channels load.
        retryView.setVisibility(GONE);
        messageView.setText(R.string.loading);

        BookStoreApi.instance().getBookStoreData(mContext, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.getCode() == 0) {
                    List<BookStoreInfoDataBean> list = DisplayUtils.fromJson(response.getData(), new TypeToken<List<BookStoreInfoDataBean>>() {
                    }.getType());
                    showBookStoreList(list);
                } else {
                    ((Activity) mContext).runOnUiThread(() -> {
                        dismissLoading();
                        retryView.setVisibility(VISIBLE);
                    });
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ((Activity) mContext).runOnUiThread(() -> {
                    dismissLoading();
                    retryView.setVisibility(VISIBLE);
                });

                Logger.w(tag, "responseFail: " + msg);
            }
        }, null);
    }

    /**
     * Runs entirely on the UI thread, so the check on titles and the filling of the three lists
     * cannot interleave with another call of this method.
     */
    public final void showBookStoreList(List<BookStoreInfoDataBean> list) {
        ((Activity) mContext).runOnUiThread(() -> {
            dismissLoading();
            retryView.setVisibility(GONE);
            // Another response may already have filled the tabs.
            if (titles.size() > 0) {
                return;
            }
            storeInfos.addAll(list);

            // The default page is the first channel whose getChoice() is 1; with none, it stays 0.
            // Example: choices [0, 0, 1, 1] give defaultIndex 2, and the fourth channel is
            // ignored.
            int defaultIndex = 0;
            BookStoreInfoDataBean dBean = null;
            // This local shadows the field: it counts the channels before the default one and
            // stops growing once dBean is found. The field is only set after the loop.
            int currentIndex = 0;
            for (BookStoreInfoDataBean bean : list) {
                titles.add(bean.getName());
                BookStoreChannelFragment c = BookStoreChannelFragment.newInstance(pageId);
                c.setChannelId(bean.getId());
                fragments.add(c);

                if (bean.getChoice() == 1 && dBean == null) {
                    dBean = bean;
                    defaultIndex = currentIndex;
                }

                if (dBean == null) {
                    currentIndex++;
                }
            }
            // The navigator adapter and the pager adapter are refreshed only after titles and
            // fragments are complete, since both read their counts from those lists.
            navigatorAdapter.notifyDataSetChanged();
            viewPager.setDefaultItem(defaultIndex);

            tabAdapter.notifyDataSetChanged();
            magicIndicator.c(defaultIndex);
            // Switch without animation, then store the index in the field so the drag listener
            // compares against the right page.
            viewPager.setCurrentItem(defaultIndex, false);
            this.currentIndex = defaultIndex;
        });
    }

    /**
     * Closes the retry dialog if one exists. The failure hint replaces the loading text only when
     * the NetworkUtils check is false and no channel has been stored; otherwise the text is left
     * unchanged.
     */
    public final void dismissLoading() {
        if (progressDlg != null) {
            progressDlg.dismiss();
        }

        if (!NetworkUtils.e() && storeInfos.size() == 0) {
            messageView.setText(R.string.hintLoadFail);
        }
    }

    public final void initTabs() {
        magicIndicator = findViewById(R.id.magicIndicator);
        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        commonNavigator.setAdjustMode(false);
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(2);
                linePagerIndicator.setYOffset(10);
                // The indicator line is a fixed 15 dp wide with 2 dp corners, accelerating at its
                // start edge and decelerating at its end edge while moving.
                linePagerIndicator.setLineWidth(DisplayUtils.dp2px(context, 15));
                linePagerIndicator.setRoundRadius(DisplayUtils.dp2px(context, 2));
                linePagerIndicator.setStartInterpolator(new AccelerateInterpolator());
                linePagerIndicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                linePagerIndicator.setColors(Color.parseColor("#FD454A"));
                return linePagerIndicator;
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int index) {
                ScaleTransitionPagerTitleView scaleTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
                scaleTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.textColorSub));
                scaleTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.red));
                scaleTransitionPagerTitleView.setTextSize((float) 20);
                scaleTransitionPagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // titles.get(index) relies on the navigator asking only for indexes below
                // getCount().
                scaleTransitionPagerTitleView.setText(titles.get(index));
                scaleTransitionPagerTitleView.setGravity(Gravity.TOP);
                // Tapping a title jumps straight to its page without scrolling through the pages
                // between.
                scaleTransitionPagerTitleView.setOnClickListener(view -> viewPager.setCurrentItem(index, false));
                return scaleTransitionPagerTitleView;
            }
        };
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);

        // mContext must be an AppCompatActivity here, because the pager's fragments live in its
        // support fragment manager.
        tabAdapter = new TabPageAdapter(((AppCompatActivity)mContext).getSupportFragmentManager(), new TabPageListener() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public Fragment getFragment(int position) {
                return fragments.get(position);
            }

            @Override
            public String getTitle(int position) {
                return titles.get(position);
            }
        });
        viewPager.setAdapter(tabAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The last scroll state is kept so onPageScrolled reacts only while the user is
            // dragging, not during settling.
            public int state = 0;

            @Override
            public void onPageScrollStateChanged(int state) {
                this.state = state;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // A current page above position means a drag back toward the previous page.
                    // Example: on page 2, position is 1 and the offset falls from 1 toward 0; page
                    // 1 gets onShow once the offset is at most 0.4, and onHide otherwise.
                    if (currentIndex > position) {
                        if (positionOffset <= 0.4f) {
                            fragments.get(position).onShow();
                        } else {
                            fragments.get(position).onHide();
                        }
                    } else if ((position + 1) < fragments.size()){
                        if (positionOffset >= 0.6f) {
                            fragments.get(position + 1).onShow();
                        } else {
                            fragments.get(position + 1).onHide();
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a page shows the new fragment; the page left behind gets no onHide
                // call here.
                currentIndex = position;
                fragments.get(currentIndex).onShow();
            }
        });

        // Keeps the title row's indicator and selection following the pager's scroll and page
        // changes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Title view whose size follows selection: full size when selected, shrinking to minScale as
     * it loses selection.
     */
    public static class ScaleTransitionPagerTitleView extends SimplePagerTitleView {

        public float minScale = 0.8f;

        public ScaleTransitionPagerTitleView(Context context) {
            super(context);
        }

        @Override
        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
            super.onEnter(index, totalCount, enterPercent, leftToRight);
            // Scale grows linearly with enterPercent: 0.5 gives 0.8 + 0.2 × 0.5 = 0.9, and 1 gives
            // full size.
            setScaleX(minScale + (1.0f - minScale) * enterPercent);
            setScaleY(minScale + (1.0f - minScale) * enterPercent);
        }

        @Override
        public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
            super.onLeave(index, totalCount, leavePercent, leftToRight);
            // Scale shrinks linearly with leavePercent: 0.25 gives 1 − 0.2 × 0.25 = 0.95, and 1
            // gives minScale.
            setScaleX(1.0f + (minScale - 1.0f) * leavePercent);
            setScaleY(1.0f + (minScale - 1.0f) * leavePercent);
        }
    }

    /**
     * Lets TabPageAdapter read page count, fragments and titles from lists it does not own, so a
     * change to those lists followed by notifyDataSetChanged updates the pager.
     */
    public interface TabPageListener {
        /**
         * 页面每次从新加载都需要知道全部的页面数量
         *
         * @return 页面数量
         */
        int getCount();

        Fragment getFragment(int position);

        String getTitle(int sequence);
    }

    public static class TabPageAdapter extends FragmentPagerAdapter {

        public TabPageListener listener;

        public TabPageAdapter(FragmentManager fragmentManager, @NotNull TabPageListener listener) {
            super(fragmentManager);
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return listener.getCount();
        }

        /**
         * super.destroyItem is not called, so a fragment that scrolls off screen is not detached
         * from the fragment manager.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            //不销毁已创建的Fragment
        }

        @Override
        public Fragment getItem(int position) {
            return listener.getFragment(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return listener.getTitle(position);
        }
    }

    /**
     * Refreshes only the current channel; before any channel has loaded it does nothing.
     */
    public void refreshBookStorePageItem() {
        if (fragments.size() > 0) {
            fragments.get(currentIndex).refresh();
        }
    }

    /**
     * Linear search over storeInfos, which shares its order with the pages. Example: ids [5, 9,
     * 12] and channelId 9 give i = 1. With no match, i ends equal to the number of channels.
     */
    public void jumpBookStoreChannel(int channelId) {
        int i = 0;
        for (BookStoreInfoDataBean bean : storeInfos) {
            if (bean.getId() == channelId) {
                break;
            }
            i++;
        }

        viewPager.setCurrentItem(i, false);
    }

    /**
     * Also called by the card's tap handler before opening the reader.
     */
    public void hideHistoryRead() {
        historyView.setVisibility(GONE);
    }
}
