/*
 * Runs the book store tab. It fetches the channel list once per created view, builds one
 * BookStoreItemFragment per channel, and shows them in a swipeable pager linked to a
 * MagicIndicator tab strip. The lists storeBeans, channelTitles and channelFragments share one
 * index. The pager adapter, the tab adapter, the page listener and selectChannel all read them, so
 * onDataLoaded must fill them together before it notifies the adapters. Around the pager it runs a
 * treasure-box countdown, which onResume restores and onPause cancels, plus a recent-reading
 * banner, a floating icon and analytics events. It also acts as the BookStoreAdController for its
 * item fragments, holding three ad managers that are created after the first load request and
 * unregistered in onDetach.
 */
package com.evveza.adreader.ui.main.bookstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.NetworkUtils;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.R;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.ad.chapter.BookStoreBigImgAd;
import com.evveza.adreader.ad.chapter.RightImgAdTemplate;
import com.evveza.adreader.ad.chapter.ThreeImgAdTemplate;
import com.evveza.adreader.bus.StringValue;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.app.AppBasicInfo;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.bean.bookstore.BookStoreInfoDataBean;
import com.evveza.adreader.model.BookReadHistoryItem;
import com.evveza.adreader.service.api.BookStoreApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.service.readHistory.BookReadHistoryEngine;
import com.evveza.adreader.ui.base.CachedViewFragment;
import com.evveza.adreader.ui.main.MainActivity;
import com.evveza.adreader.ui.main.MainPopAdController;
import com.evveza.adreader.ui.main.bookstore.ad.AdBinder;
import com.evveza.adreader.ui.main.bookstore.ad.BookStoreAdController;
import com.evveza.adreader.ui.main.bookstore.ad.BookStoreItemFragment;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.RaffleDialogManager;
import com.evveza.adreader.util.SignInDialogHelper;
import com.evveza.adreader.util.cache.AdHolder;
import com.evveza.adreader.util.net.ImageLoader;
import com.evveza.adreader.view.AutoViewPager;
import com.evveza.adreader.view.YYImageView;
import com.evveza.adreader.view.dlg.ProgressDlg;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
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

import org.greenrobot.eventbus.EventBus;

/**
 * Item fragments created in onDataLoaded receive this instance through setAdController, so they
 * can call the load, close and isShow methods below with their own ad containers.
 */
public class BookStoreFragment extends CachedViewFragment implements  BookStoreAdController {

    /**
     * Pager with one page per channel. onDataLoaded calls setDefaultItem on it before the pager
     * adapter is notified of the new pages.
     */
    private AutoViewPager viewPager;
    private MagicIndicator magicIndicator;
    private StorePagerAdapter pagerAdapter;

    /**
     * Set to true once the countdown finishes, or when the stored box end time has already passed.
     * It picks which click event is logged and whether a tap opens the box or shows the wait
     * toast.
     */
    private boolean treasureReady = false;
    /**
     * Non-null while a countdown runs. startCountDown uses it as a guard against starting a second
     * timer. onPause cancels and clears it so the next onResume can start a new one.
     */
    private CountDownTimer countDownTimer;
    private TextView treasureNoticeView;
    private RelativeLayout treasureBoxLayout;
    private AppBasicInfo.ChestTaskBean chestTask;
    private View noNetView;
    private View noContentView;
    private ProgressDlg progressDlg;
    private YYImageView searchView;
    private MainPopAdController parentCallback;
    private String channelTag = "33"; // 当前渠道来源标识.
    private CommonNavigatorAdapter navigatorAdapter = null;
    /**
     * Tab titles, at the same index as storeBeans and channelFragments. Its size is the count for
     * both adapters, and while it is non-empty loadData skips the network request.
     */
    private final List<String> channelTitles = new ArrayList<>();
    private final List<BookStoreInfoDataBean> storeBeans = new ArrayList<>();
    /**
     * One page fragment per channel, at the same index as channelTitles. The tab click handler,
     * onPageScrolled and onPageSelected index into it directly.
     */
    private List<BookStoreItemFragment> channelFragments = new ArrayList<>();
    private RelativeLayout historyReadLayout;
    /**
     * Position of the selected page. onPageSelected and onDataLoaded update it. refreshCurrentPage
     * reads it, and the drag handler compares it with the scrolled position to tell which way the
     * user is swiping.
     */
    private int currentIndex = 0;
    // 程序主动跳转的频道.
    private int selectedChannelId = -1;
    public void hideHistoryLayout() {
        // The null check covers calls made before onViewCreated has looked up the banner.
        if (null == historyReadLayout) return;
        historyReadLayout.setVisibility(View.GONE);
    }

    // 程序手动设置选中一个频道, 需要先设置好数据.
    public void selectChannel(int channelId) {
        // The id is stored before the lookup, so if the channels are not loaded yet, the later
        // onDataLoaded still opens on this channel.
        this.selectedChannelId = channelId;
        int index = 0;
        // Linear search for the channel's position. If no id matches, index ends at
        // storeBeans.size(), for example 3 with three channels, and that value is passed to the
        // pager.
        for (BookStoreInfoDataBean storeDataBean : storeBeans) {
            if (storeDataBean.getId() == channelId) {
                break;
            }
            index++;
        }
        // With no view yet, the call only records selectedChannelId for onDataLoaded.
        if (null == viewPager) return;
        viewPager.setCurrentItem(index, false);
    }

    // 界面上报的频道.
    private int currentChannelId = -1;
    private ViewGroup floatingIconGroup;
    private YYImageView floatingIcon;

    @Override
    public void pauseAd() {
        // Calls block on each ad manager that exists. resumeAd reverses this with register, and
        // destroyAdManagers ends it with unregister.
        if (null != bigImgAdManager) {
            bigImgAdManager.block();
        }
        if (null != threeImgAdManager) {
            threeImgAdManager.block();
        }
        if (null != rightImgAdManager) {
            rightImgAdManager.block();
        }
    }

    @Override
    public void resumeAd() {
        if (null != bigImgAdManager) {
            bigImgAdManager.register();
        }
        if (null != threeImgAdManager) {
            threeImgAdManager.register();
        }
        if (null != rightImgAdManager) {
            rightImgAdManager.register();
        }
    }

    /**
     * All three are null until initAdManagers runs in onViewCreated, so every ad method in this
     * class null-checks them and silently does nothing before then.
     */
    private BookStoreBigImgAd bigImgAdManager;
    private ThreeImgAdTemplate threeImgAdManager;
    private RightImgAdTemplate rightImgAdManager;

    private void initAdManagers() {
        // A new set of managers is built on each onViewCreated, after loadData has been started.
        bigImgAdManager = new BookStoreBigImgAd();
        threeImgAdManager = new ThreeImgAdTemplate();
        rightImgAdManager = new RightImgAdTemplate();
    }

    private void destroyAdManagers() {
        // Called from onDetach. It only unregisters each manager and leaves the fields set.
        if (null != bigImgAdManager) {
            bigImgAdManager.unregister();
        }
        if (null != threeImgAdManager) {
            threeImgAdManager.unregister();
        }
        if (null != rightImgAdManager) {
            rightImgAdManager.unregister();
        }
    }

    @Override
    public void loadBigImg(ViewGroup viewGroup, AdBinder binder) {
        // The container is handed to the big-image manager. When an ad is bound, its content and
        // click view go to the item's binder. A load failure is reported through binder.onClose,
        // and the show, close, click and no-config callbacks are ignored.
        if (null == bigImgAdManager) return;
        bigImgAdManager.attachContainer(viewGroup, new BookStoreBigImgAd.BookStoreBigImgBinder() {
            @Override
            public void onAdBound(AdContent ad, ViewGroup parent, View clickView, AdViewHandler adViewHandler) {
                binder.bindAd(ad, clickView);
            }

            @Override
            public void showed(AdContent adInfo) {

            }

            @Override
            public void closed(AdContent adInfo) {
            }

            @Override
            public void adClick() {
            }

            @Override
            public void onLoadFail() {
                binder.onClose();
            }

            @Override
            public void noADConfig() {
            }
        });
    }

    @Override
    public void loadRightImg(ViewGroup viewGroup, AdBinder binder) {
        // Same flow as loadBigImg, using the right-image template: onAdReady binds the ad through
        // the binder, and onLoadFail closes the slot.
        if (null == rightImgAdManager) return;
        rightImgAdManager.load(viewGroup, new RightImgAdTemplate.RightImgLoadListener() {

            @Override
            public void showed(AdContent ad) {
            }

            @Override
            public void closed(AdContent ad) {
            }

            @Override
            public void adClick() {
            }

            @Override
            public void onLoadFail() {
                binder.onClose();
            }

            @Override
            public void onAdReady(AdContent ad, ViewGroup parent, View clickView, AdViewHandler adViewHandler) {
                binder.bindAd(ad, clickView);
            }

            @Override
            public void noADConfig() {
            }
        });
    }

    @Override
    public void loadThreeImg(ViewGroup viewGroup, AdBinder binder) {
        // Same flow for the three-image template: a rendered ad is bound through the binder, and a
        // failed load closes the slot through binder.onClose.
        if (null == threeImgAdManager) return;
        threeImgAdManager.load(viewGroup, new ThreeImgAdTemplate.ThreeImgLoadListener() {

            @Override
            public void showed(AdContent ad) {

            }

            @Override
            public void closed(AdContent ad) {
            }

            @Override
            public void adClick() {
            }

            @Override
            public void onLoadFail() {
                binder.onClose();
            }

            @Override
            public void onAdReady(AdContent ad, ViewGroup parent, View clickView, AdViewHandler adViewHandler) {
                // 广告渲染成功.
                binder.bindAd(ad, clickView);
            }

            @Override
            public void noADConfig() {
            }
        });
    }

    @Override
    public void closeBigImg() {
        // Closing the big-image slot records it as shown on its manager. The right-image and
        // three-image close methods record a load time instead.
        if (null == bigImgAdManager) return;
        bigImgAdManager.markShown();
    }

    @Override
    public void closeRightImg() {
        if (null == rightImgAdManager) return;
        rightImgAdManager.markLoadTime();
    }

    @Override
    public void closeThreeImg() {
        if (null == threeImgAdManager) return;
        threeImgAdManager.markLoadTime();
    }

    public static BookStoreFragment newInstance() {
        // The arguments bundle is left empty. The caller configures the instance through
        // setParentCallback, setChannelTag and selectChannel.
        BookStoreFragment fragment = new BookStoreFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setParentCallback(MainPopAdController parentCallback) {
        // Read only in onResume, to check whether the parent is already showing and to trigger its
        // show after the sign-in dialog.
        this.parentCallback = parentCallback;
    }

    public void setChannelTag(String channelTag) {
        // An empty tag is ignored and the previous tag stays. For "home", the field becomes
        // "home_33", but existing item fragments receive plain "home". Fragments built later in
        // onDataLoaded get the suffixed field value.
        if (TextUtils.isEmpty(channelTag)) return;
        this.channelTag = channelTag + "_33";
        for (BookStoreItemFragment fragment : channelFragments) {
            fragment.updateTrace(channelTag);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.module_fragment_main_book_store;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        // Without an activity the view is left with no listeners, no indicator and no data
        // request.
        if (activity == null) {
            return;
        }
        // The lists are cleared first so that a recreated view fetches again, because loadData
        // returns early while channelTitles is non-empty.
        storeBeans.clear();
        channelTitles.clear();
        channelFragments.clear();
        viewPager = view.findViewById(R.id.book_store_view_pager);
        searchView = view.findViewById(R.id.book_store_search);

        // The search click opens the store search route in the app and passes along the click
        // trace.
        searchView.setOnClickListener((v, trace) -> {
            if (getActivity() == null) return;
            AppHelper.openUrl(getActivity(), "evveza://bookStore/search/", "", trace);
        });
        noContentView = view.findViewById(R.id.view_no_content_layout);
        // Retry after an empty result: hides the error view, shows a progress dialog and reloads.
        // requestFinish dismisses the dialog when the answer arrives.
        noContentView.setOnClickListener(v -> {
            noContentView.setVisibility(View.GONE);
            progressDlg = new ProgressDlg(activity, 0);
            progressDlg.show();
            loadData();
        });
        treasureBoxLayout = view.findViewById(R.id.rl_treasure_box);
        // The click is logged as 33-12-2 when the box is ready and 33-12-3 when it is not. A bound
        // user opens the box through MainActivity when it is ready and otherwise sees a toast. An
        // unbound user causes a StringValue with code 10 to be posted on the EventBus.
        treasureBoxLayout.setOnClickListener(v -> {
            if (treasureReady) {
                BiLogManager.getInstance().saveEvent("33-12-2", "click", new HashMap<>());
            } else {
                BiLogManager.getInstance().saveEvent("33-12-3", "click", new HashMap<>());
            }
            if (AppPrefs.isUserBound()) {
                if (treasureReady) {
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).showTreasureBox();
                    }
                } else {
                    Toast.makeText(activity, "倒计时结束才能开启宝箱", Toast.LENGTH_SHORT).show();
                }
            } else {
                EventBus.getDefault().post(new StringValue(10, ""));
            }
        });
        treasureNoticeView = view.findViewById(R.id.tv_treasure_box_notice);
        chestTask = EvveZaApplication.getInstance().chestTaskBean;
        // The box is hidden when ads are closed, there is no chest task, or its coins are zero or
        // less. Otherwise the close button is wired up and a show event is logged.
        if (EvveZaApplication.isAdClosed || chestTask == null || chestTask.coins <= 0) { // 如果关闭了广告, 就不显示宝箱了.
            treasureBoxLayout.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.iv_box_close).setOnClickListener(v -> {
                treasureBoxLayout.setVisibility(View.GONE);
            });
            BiLogManager.getInstance().saveEvent("33-12-1", "show", new HashMap<>());
        }

        noNetView = view.findViewById(R.id.view_no_net_layout);
        // Retry after a network failure, with the same steps as the no-content retry above.
        noNetView.setOnClickListener(v -> {
            noNetView.setVisibility(View.GONE);
            progressDlg = new ProgressDlg(activity, 0);
            progressDlg.show();
            loadData();
        });
        // initIndicator needs viewPager, assigned above, because it attaches the adapter and the
        // page listener to it.
        initIndicator();
        historyReadLayout = view.findViewById(R.id.book_store_history_read);
        ImageView bookCover = view.findViewById(R.id.book_store_history_read_icon);
        TextView bookName = view.findViewById(R.id.book_store_history_read_title);
        TextView bookProgress = view.findViewById(R.id.book_store_history_read_progress);
        historyReadLayout.setVisibility(View.GONE);
        BookReadHistoryItem item = new BookReadHistoryEngine(activity).findPendingItem();
        // The banner appears only when checkTabIndex is 2, a pending history item exists and the
        // network is connected. Otherwise it stays gone, as set just above.
        if (EvveZaApplication.checkTabIndex == 2 && item != null && NetworkUtils.isConnected()) {
            BiLogManager.getInstance().saveEvent("33-11-1", "show", BiLogManager.getInstance().generateData(0, channelTag, ""));

            Glide.with(activity)
                    .load(item.getBookCover())
                    .placeholder(R.drawable.default_cover)
                    .thumbnail(0.1f)
                    .into(bookCover);

            bookName.setText(item.getBookName());
            bookProgress.setText("上次阅读到" + (item.getChapterIndex() - item.getBookId()) + "章");

            // The handler hides the banner automatically after 7000 ms. The close button or a tap
            // hides it sooner.
            new Handler().postDelayed(() -> historyReadLayout.setVisibility(View.GONE), 7 * 1000);
            historyReadLayout.setVisibility(View.VISIBLE);
            historyReadLayout.setOnClickListener(v -> {
                hideHistoryLayout();
                BiLogManager.getInstance().saveEvent("33-11-1", "click", BiLogManager.getInstance().generateData(0, channelTag, ""));
                // containsBook is checked before upsertBookAndUpload adds the book, so
                // keyIsTmpBook tells whether the book was already on the shelf before this tap.
                boolean containsBook = BookShelfManager.getInstance().containsBook(item.getBookId());
                BookInfo book = new BookInfo();
                book.setName(item.getBookName());
                book.setSiteBookID(item.getBookId());
                book.setImageUrl(item.getBookCover());
                book.setCopyrightName(item.getCopyrightName());
                book.setAuthor(item.getAuthor());
                book.setSource(item.getSource());
                book.setTips(item.getTips());
                // The book is saved with the last chapter index and display offset from the
                // history item before the reader opens.
                BookShelfManager.getInstance().upsertBookAndUpload(book, item.getChapterIndex(), item.getDisplayOffset(), true, true, false);
                Map<String, Object> params = new HashMap<>();
                params.put("keyBookId", item.getBookId());
                params.put("keyIsTmpBook", !containsBook);
                params.put("keyIsTmpBookTrace", BiLogManager.getInstance().buildTrace(channelTag, "33-11-1", item.getBookId() + ""));
                AppHelper.startActivity(activity, ReadActivity.class, params);
            });
            view.findViewById(R.id.book_store_history_read_close).setOnClickListener(v -> historyReadLayout.setVisibility(View.GONE));
        }
        // The request starts before the ad managers exist. Any load call that arrives while they
        // are still null returns without loading.
        loadData();
        initAdManagers();

        // 右下角的浮窗.
        floatingIconGroup = view.findViewById(R.id.book_store_floating_icon_group);
        floatingIcon = view.findViewById(R.id.book_store_floating_icon);
        floatingIcon.setTrackInfo("30-7-1", 1, "", new HashMap<String, String>());
        // The icon image is loaded only when the cached ad info has a floating ad. The click
        // handler checks again at click time before opening the ad's link.
        if(null != AdHolder.getInstance().adInfo && null != AdHolder.getInstance().adInfo.floatingAd) {
            ImageLoader.loadImageThumbnail(getActivity(),  AdHolder.getInstance().adInfo.floatingAd.iconUrl, floatingIcon, 0.1f);
        }
        floatingIcon.setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }
            if(null != AdHolder.getInstance().adInfo && null != AdHolder.getInstance().adInfo.floatingAd) {
                floatingIcon.getClickData();
                AppHelper.openUrl(getActivity(), AdHolder.getInstance().adInfo.floatingAd.linkUrl, "", "");
            }
        });
        // Closing hides the whole floating group. refreshFloatingIcon can show it again later
        // while ad info with a floating ad exists.
        YYImageView floatingClose = view.findViewById(R.id.book_store_floating_close);
        floatingClose.setTrackInfo("30-7-2", 1, "", new HashMap<String, String>());
        floatingClose.setOnClickListener(v -> {
            floatingClose.getClickData();
            floatingIconGroup.setVisibility(View.GONE);
        });
    }

    private String formatTime(long timeMillis) {
        // Splits milliseconds into hours, minutes and seconds, pads each to two digits, and adds
        // the hour part only when it is non-zero. For 3725000 ms: 3725 s becomes 62 min 5 s, then
        // 1 h 2 min, giving "01:02:05". 59000 gives "00:59", and 1999 gives "00:01" because
        // integer division drops the fraction.
        StringBuilder ts = new StringBuilder();
        int seconds = (int) (timeMillis / 1000);
        int minutes = 0;
        int hours = 0;
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds = seconds % 60;
        }
        if (minutes >= 60) {
            hours = minutes / 60;
            minutes = minutes % 60;
        }
        if (hours > 0) {
            if (hours < 10) {
                ts.append("0");
            }
            ts.append(hours).append(":");
        }

        if (minutes < 10) {
            ts.append("0");
        }
        ts.append(minutes).append(":");
        if (seconds < 10) {
            ts.append("0");
        }
        ts.append(seconds);
        return ts.toString();
    }

    public void startCountDown(long timeMillis, long interval) {
        // The ready flag and the 12sp size are reset even when a timer already runs and the call
        // returns early, so the box reads as not ready until that timer's onFinish.
        treasureReady = false;
        treasureNoticeView.setTextSize(12);
        // 如果正在倒计时, 直接返回.
        if (countDownTimer != null) {
            return;
        }
        // 启动定时器.
        countDownTimer = new CountDownTimer(timeMillis, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Tick text is written only while the fragment has a context and the user is
                // bound. Otherwise the label keeps its previous text.
                if (getContext() != null && AppPrefs.isUserBound()) {
                    treasureNoticeView.setText(formatTime(millisUntilFinished));
                }
            }

            @Override
            public void onFinish() {
                // 重设标题, 显示完成并且可点击的状态.
                String desc = EvveZaApplication.getInstance().chestTaskBean.desc;
                // The description is cut to six characters, so "abcdefgh" becomes "abcdef". An
                // empty description leaves the last countdown text in place, and the box still
                // becomes ready.
                if (!TextUtils.isEmpty(desc)) {
                    if (desc.length() > 6) {
                        desc = desc.substring(0, 6);
                    }
                    treasureNoticeView.setText(desc);
                }
                treasureReady = true;
                treasureNoticeView.setTextSize(10);
            }
        };
        countDownTimer.start();
    }

    private void refreshFloatingIcon() {
        // Does nothing while the fragment is hidden. It re-reads the chest task so the box's
        // visibility follows the current app state. The floating group is shown again only if the
        // ad info has a floating ad, the group is not already visible and an activity exists. In
        // that case it reports a show and reloads the icon.
        if (!isHidden()) {
            if (treasureBoxLayout != null) {
                chestTask = EvveZaApplication.getInstance().chestTaskBean;
                if (EvveZaApplication.isAdClosed || chestTask == null || chestTask.coins <= 0) { // 如果关闭了广告, 就不显示宝箱了.
                    treasureBoxLayout.setVisibility(View.GONE);
                } else {
                    treasureBoxLayout.setVisibility(View.VISIBLE);
                }
            }
            if (AdHolder.getInstance().adInfo == null || null ==  AdHolder.getInstance().adInfo.floatingAd) {
                return;
            }
            if (floatingIconGroup.getVisibility() == View.VISIBLE) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            floatingIcon.reportShow();
            ImageLoader.loadImageThumbnail(getActivity(),  AdHolder.getInstance().adInfo.floatingAd.iconUrl, floatingIcon, 0.1f);
            floatingIconGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onLazyLoad() {

    }

    private void reportBannerShow() {
        // Skipped before onViewCreated has found the search view. Otherwise it logs a show with
        // the current channelTag.
        if (null == searchView) return;
        searchView.setTrackInfoAndShow("33-10-1", 0, channelTag, new HashMap<String, String>());
    }

    @Override
    public void onDetach() {
        // Detaches the navigator and the pager adapter from their views and unregisters the ad
        // managers.
        super.onDetach();
        if (magicIndicator != null) {
            magicIndicator.setNavigator(null);
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        destroyAdManagers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling and clearing the timer stops ticks while paused and lets onResume's
        // startCountDown pass its non-null guard.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the fragment is visible and the built-in book has been obtained, it tries the
        // sign-in dialog with code 2. parentCallback.show runs only if the helper returns true and
        // the parent is not already showing. The banner show is reported in either case.
        if (!isHidden()) {
            if (AppPrefs.isBuiltinBookObtained()) {
                if (parentCallback != null && !parentCallback.isShowing()) {
                    if (SignInDialogHelper.showSignInDialog((BaseActivity) getActivity(), 2)) {
                        parentCallback.show();
                    }
                }

                reportBannerShow();
            }
        }
        // 如果关闭了广告, 就不显示宝箱了, 并且不需要倒计时了.
        if (EvveZaApplication.isAdClosed) {
            return;
        }
        // Uses the chest task captured in onViewCreated or refreshFloatingIcon rather than
        // re-reading it. The stored box from AppPrefs decides the state: a past end time makes the
        // box ready right away, and a future one starts a countdown with 1 s ticks. For example,
        // an end time 90000 ms ahead first shows "01:30". With no stored box, the chest task's
        // description is shown and the box is ready.
        AppBasicInfo.ChestTaskBean chestTaskBean = this.chestTask;
        if (null != chestTaskBean && chestTaskBean.coins > 0) {
            AppBasicInfo.ChestTaskBean treasureBox = AppPrefs.getTreasureBox();
            if (treasureBox != null && treasureBox.coins > 0) {
                long endTime = treasureBox.endTime;
                long currentTime = System.currentTimeMillis();
                long timeMillis = endTime - currentTime;
                // 已到结束时间时直接显示宝箱文案, 否则开始倒计时.
                if (timeMillis <= 0) {
                    String desc = treasureBox.desc;
                    if (!TextUtils.isEmpty(desc)) {
                        if (desc.length() > 6) {
                            desc = desc.substring(0, 6);
                        }
                        treasureNoticeView.setText(desc);
                    }
                    treasureNoticeView.setTextSize(10);
                    treasureReady = true;
                    // Returning here skips the floating-icon refresh and the channel report below,
                    // which run only on the countdown and no-stored-box paths.
                    return;
                } else {
                    startCountDown(timeMillis, 1000);
                }
            } else {
                String desc = chestTask.desc;
                if (!TextUtils.isEmpty(desc)) {
                    if (desc.length() > 6) {
                        desc = desc.substring(0, 6);
                    }
                    treasureNoticeView.setText(desc);
                }
                treasureNoticeView.setTextSize(10);
                treasureReady = true;
            }
            refreshFloatingIcon();
            if (!isHidden()) {
                reportChannelShow();
            }
        }


    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Acts only when the fragment becomes visible with an activity: reports the banner,
        // requests the raffle config, refreshes the floating icon and reports the current channel.
        super.onHiddenChanged(hidden);
        if (hidden || getActivity() == null) {
            return;
        }
        reportBannerShow();
        // Asks for the raffle config with a 50 ms delay every time the fragment is shown.
        RaffleDialogManager.getInstance().fetchRaffleConfigDelayed(getActivity(),50);
        refreshFloatingIcon();
        if (!hidden) {
            reportChannelShow();
        }
    }

    private void reportChannelShow() {
        // Nothing is logged until a channel has been selected. Until then the id is still -1. The
        // id is sent as a string under "channelId".
        if (currentChannelId == -1) {
            return;
        }
        Map<String, Object> extra = new HashMap<>();
        extra.put("channelId", currentChannelId + "");
        BiLogManager.getInstance().saveEvent("30-2-2", "show", BiLogManager.getInstance().generateDataFromMap(0, "", extra));
    }

    private void initIndicator() {
        // Needs rootView and viewPager to be set. Both adapters read the lists live, so they start
        // with a count of 0 and are notified in onDataLoaded once the channels arrive.
        if (getActivity() == null) return;
        magicIndicator = rootView.findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdjustMode(false);
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return channelTitles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                final LinePagerIndicator indicator = new LinePagerIndicator(context) {
                    @SuppressLint("DrawAllocation")
                    @Override
                    protected void onDraw(Canvas canvas) {
                        // 父类的paint和rectF无法直接获取, 通过反射读取后绘制渐变.
                        try {
                            // Reflection reads LinePagerIndicator's private mLineRect and mPaint
                            // so the line can be painted with a gradient shader. If either field
                            // is missing, the exception is printed. super.onDraw runs afterwards
                            // on every path.
                            Field rectFTemp = LinePagerIndicator.class.getDeclaredField("mLineRect");
                            //这句是让私有变量进行访问.
                            rectFTemp.setAccessible(true);
                            Field paintTemp = LinePagerIndicator.class.getDeclaredField("mPaint");
                            //这句是让私有变量进行访问.
                            paintTemp.setAccessible(true);

                            RectF rectF = (RectF) rectFTemp.get(this);
                            Paint paint = (Paint) paintTemp.get(this);
                            if (rectF == null || paint == null) {
                                super.onDraw(canvas);
                            } else {
                                // The gradient runs from the rect's top-left to its bottom-right
                                // between two fixed colours, and CLAMP holds the end colours
                                // outside that span.
                                LinearGradient linearGradient = new LinearGradient(rectF.left, rectF.top,
                                        rectF.right, rectF.bottom, new int[]{Color.parseColor("#ffff9795"), Color.parseColor("#fff92c2c")}, null, Shader.TileMode.CLAMP);
                                paint.setShader(linearGradient);
                                canvas.drawRoundRect(rectF, getRoundRadius(), getRoundRadius(), paint);
                            }
                        } catch (NoSuchFieldException | IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        super.onDraw(canvas);
                    }
                };
                // MODE_EXACTLY draws the fixed 16dp line width no matter how wide the title is.
                // The line is 4dp tall with 2dp corner radius.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setYOffset(5);
                indicator.setLineWidth(AppHelper.dpToPx(16.0F));
                indicator.setLineHeight(AppHelper.dpToPx(4.0F));
                indicator.setRoundRadius(AppHelper.dpToPx(2.0F));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each tab title uses the scaling view below: 20sp bold text, grey when not
                // selected, darker when selected, aligned to the top.
                ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                titleView.setNormalColor(getResources().getColor(R.color.black666));
                titleView.setSelectedColor(getResources().getColor(R.color.black222));
                titleView.setTextSize(20);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                titleView.setText(channelTitles.get(index));
                titleView.setGravity(Gravity.TOP);
                // Tapping the tab that is already selected refreshes its page. Every tap logs
                // 33-1-1 with that page's channel id and switches pages without animation.
                titleView.setOnClickListener(v -> {
                    if (index == currentIndex) {
                        refreshCurrentPage();
                    }
                    BookStoreItemFragment bookStoreItemFragment = channelFragments.get(index);
                    BiLogManager.getInstance().saveEvent("33-1-1", "click", BiLogManager.getInstance()
                            .generateData(bookStoreItemFragment.getChannelId(), channelTag, ""));
                    viewPager.setCurrentItem(index, false);
                });
                return titleView;
            }
        };
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        // The static adapter reads titles, fragments and count through PagerDataSource, so it
        // always reflects the current contents of the lists.
        pagerAdapter = new StorePagerAdapter(getChildFragmentManager(), new PagerDataSource() {

            @Override
            public String getTitle(int position) {
                return channelTitles.get(position);
            }

            @Override
            public Fragment getFragment(int position) {
                return channelFragments.get(position);
            }

            @Override
            public int getCount() {
                return channelTitles.size();
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Holds the last scroll state so that onPageScrolled reacts only while the user drags,
            // not while the pager settles or jumps in code.
            int scrollState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 拖动时根据偏移量显示或关闭将要进入页面的加载框.
                if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                    // When dragging toward a lower page, the page at position is entering, and at
                    // an offset of 0.4 or less it is at least 60% visible. For example, going from
                    // page 2 to 1, the offset falls from 1 toward 0. When dragging toward a higher
                    // page, position+1 is entering and shows its loading box at an offset of 0.6
                    // or more. The bounds check stops past the last page.
                    if (currentIndex > position) {
                        if (positionOffset <= 0.4f) {
                            channelFragments.get(position).showProgressIfEmpty();
                        } else {
                            channelFragments.get(position).closeProgressDlg();
                        }
                    } else {
                        int nextPosition = position + 1;
                        if (nextPosition < channelFragments.size()) {
                            if (positionOffset >= 0.6f) {
                                channelFragments.get(nextPosition).showProgressIfEmpty();
                            } else {
                                channelFragments.get(nextPosition).closeProgressDlg();
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Updates the index and notifies the new page. Only the first selection reports a
                // channel show. Later selections just update currentChannelId for reports made on
                // resume or when the fragment is shown again.
                currentIndex = position;
                BookStoreItemFragment bookStoreItemFragment = channelFragments.get(currentIndex);
                bookStoreItemFragment.onPageChanged(currentIndex);
                if (currentChannelId == -1) {
                    currentChannelId = bookStoreItemFragment.getChannelId();
                    reportChannelShow();
                } else {
                    currentChannelId = bookStoreItemFragment.getChannelId();
                }
            }
        });
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void loadData() {
        // Runs only while no channels are loaded. The API callbacks may run off the UI thread, so
        // UI work is posted with runOnUiThread and checks the activity and isAttached again before
        // touching views.
        if (channelTitles.size() > 0) {
            return;
        }
        noContentView.setVisibility(View.GONE);
        noNetView.setVisibility(View.GONE);
        if (getActivity() == null) {
            return;
        }
        BookStoreApi.instance().getBookStoreData(getActivity(), new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(() -> {
                    if (getActivity() == null) return;
                    if (!isAttached) return;
                    requestFinish();
                    noNetView.setVisibility(View.VISIBLE);
                });
            }

            @Override
            public void onResponse(ApiResponse response) {
                // Code 0 counts as success, and the data is converted to a channel list through a
                // Gson TypeToken. Any other code shows the no-content view, and onFailure shows
                // the no-network view.
                if (response.getCode() == 0) {
                    Type type = new TypeToken<List<BookStoreInfoDataBean>>() {
                    }.getType();
                    List<BookStoreInfoDataBean> channel = AppHelper.convertObjectWithType(response.getData(), type);
                    onDataLoaded(channel);
                } else {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(() -> {
                        if (getActivity() == null) return;
                        if (!isAttached) return;
                        requestFinish();
                        noContentView.setVisibility(View.VISIBLE);
                    });
                }
            }
        }, null);
    }

    private void onDataLoaded(List<BookStoreInfoDataBean> channel) {
        // Fills the lists in order and works out genderIndex, the page to open. For example, with
        // choices [0, 1, 0] and no selected channel, the first channel raises genderIndex to 1 and
        // the second sets gender, so page 1 opens.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (getActivity() == null) return;
            if (!isAttached) return;
            requestFinish();
            noContentView.setVisibility(View.GONE);
            BookStoreInfoDataBean gender = null;
            storeBeans.addAll(channel);
            int genderIndex = 0;
            for (BookStoreInfoDataBean bookStoreInfoDataBean : channel) {
                channelTitles.add(bookStoreInfoDataBean.getName());
                BookStoreItemFragment bookStoreItemFragment = BookStoreItemFragment.newInstanceNoClassify(channelTag, false);
                bookStoreItemFragment.setChannelId(bookStoreInfoDataBean.getId());
                bookStoreItemFragment.setPageType(bookStoreInfoDataBean.getFeedPage());
                bookStoreItemFragment.setAdController(this);
                channelFragments.add(bookStoreItemFragment);
                // With no requested channel, the first channel whose choice is 1 wins. With a
                // requested id, the channel with that id wins. genderIndex stops counting once a
                // match is found.
                if (selectedChannelId == -1) {
                    if (bookStoreInfoDataBean.getChoice() == 1 && gender == null) {
                        gender = bookStoreInfoDataBean;
                    } else if (gender == null) {
                        genderIndex++;
                    }
                } else {
                    if (bookStoreInfoDataBean.getId() == selectedChannelId) {
                        gender = bookStoreInfoDataBean;
                    } else if (gender == null) {
                        genderIndex++;
                    }
                }

            }
            // When nothing matched, the first page is used even though genderIndex counted every
            // channel.
            if (gender == null) {
                genderIndex = 0;
            }
            // An empty response shows the no-content view and leaves the lists empty, so the next
            // loadData call fetches again.
            if (channelFragments.isEmpty()) {
                noContentView.setVisibility(View.VISIBLE);
                return;
            }
            // The tab adapter is notified only after the lists are filled. The default item is set
            // before the pager adapter is notified. ViewPager raises onPageSelected only when the
            // item changes, so for page 0 the listener may not run; the page and the indicator are
            // therefore told here directly.
            navigatorAdapter.notifyDataSetChanged();
            // 主动跳转到指定位置.
            viewPager.setDefaultItem(genderIndex);
            pagerAdapter.notifyDataSetChanged();
            magicIndicator.onPageSelected(genderIndex);
            BookStoreItemFragment bookStoreItemFragment = channelFragments.get(genderIndex);
            bookStoreItemFragment.onPageChanged(genderIndex);

            viewPager.setCurrentItem(genderIndex, false);
            currentIndex = genderIndex;
            // 上报当前选中的频道.
            if (currentChannelId == -1) {
                currentChannelId = bookStoreItemFragment.getChannelId();
                reportChannelShow();
            }
        });
    }

    public void refreshCurrentPage() {
        // Does nothing before channels load. Otherwise it refreshes the item fragment at
        // currentIndex.
        if (channelFragments.size() > 0) {
            BookStoreItemFragment channelFragment = channelFragments.get(currentIndex);
            channelFragment.refreshPageItemFragment();
        }
    }

    /**
     * All data comes from PagerDataSource. destroyItem is overridden with an empty body, so pages
     * scrolled out of range are not detached by the FragmentPagerAdapter base, and their fragments
     * keep their views.
     */
    private static class StorePagerAdapter extends FragmentPagerAdapter {

        private final PagerDataSource dataSource;

        StorePagerAdapter(FragmentManager fm, @NonNull PagerDataSource dataSource) {
            super(fm);
            this.dataSource = dataSource;
        }

        @Override
        public int getCount() {
            return dataSource.getCount();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return dataSource.getFragment(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return dataSource.getTitle(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }
    }

    /**
     * Lets the static adapter read the outer fragment's lists without holding a reference to the
     * fragment.
     */
    private interface PagerDataSource {
        String getTitle(int position);

        Fragment getFragment(int position);

        int getCount();
    }

    private void requestFinish() {
        // Dismisses the progress dialog left by a retry click, if one was created. The initial
        // load shows none.
        if (progressDlg != null) {
            progressDlg.dismiss();
        }
    }

    @Override
    public boolean needReloadChannelInfo(BookStoreItemFragment bookStoreItemFragment) {
        return false;
    }

    @Override
    public boolean isShow() {
        // True only with an activity, while not hidden, and while the host MainActivity reports
        // isRunning.
        if (getActivity() == null) return false;
        return !isHidden() && ((MainActivity) getActivity()).isRunning;
    }

    /**
     * 自定义的有缩放效果的标题
     */
    public static class ScaleTransitionPagerTitleView extends SimplePagerTitleView {

        public ScaleTransitionPagerTitleView(Context context) {
            super(context);
        }

        @Override
        public void onDeselected(int index, int totalCount) {
            super.onDeselected(index, totalCount);
            setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        @Override
        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {  // 进入
            super.onEnter(index, totalCount, enterPercent, leftToRight);
            // Scale grows linearly from 0.9 to 1.0 as the title enters, so an enterPercent of 0.5
            // gives 0.95.
            float scale = 0.9f + enterPercent * (1.0f - 0.9f);
            setScaleX(scale);
            setScaleY(scale);
        }

        @Override
        public void onSelected(int index, int totalCount) {
            super.onSelected(index, totalCount);
            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        @Override
        public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) { // 离开
            super.onLeave(index, totalCount, leavePercent, leftToRight);
            // Scale shrinks linearly from 1.0 to 0.9 as the title leaves, so a leavePercent of 0.5
            // gives 0.95.
            float scale = 1.0f + leavePercent * (0.9f - 1.0f);
            setScaleX(scale);
            setScaleY(scale);
        }
    }

}
