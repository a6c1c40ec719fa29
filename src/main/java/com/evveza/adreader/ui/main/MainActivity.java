/*
 * Runs the main screen: a bar of five tabs whose content fragments all share one container, plus
 * recommendation popups, a treasure-box reward ad, splash-float handoff and exit prompts. Taps,
 * push extras, deep links and EventBus events all route through onTabSelected. onTabSelected calls
 * switchToTab, which hides every created fragment and then adds or shows one in a single
 * transaction; callers then record currentTabId themselves. Recommendation popups go through
 * showRecommendDialog, which counts shows per popup id per day in preferences. The treasure-box
 * reward settles in onResume only after the video completes and a matching reward event has
 * arrived.
 */
package com.evveza.adreader.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.managers.GDTAdSdk;
import com.evveza.adreader.R;
import com.evveza.adreader.bus.BenefitLoginEvent;
import com.evveza.adreader.bus.CloudShelfSyncEvent;
import com.evveza.adreader.service.Event.JSMessageEvent;
import com.evveza.adreader.bus.RewardAdNotifyEvent;
import com.evveza.adreader.service.Event.BookStoreMessageEvent;
import com.evveza.adreader.ad.chapter.AlertAd;
import com.evveza.adreader.ad.chapter.FloatingIconAdController;
import com.evveza.adreader.ad.chapter.InterstitialAd;
import com.evveza.adreader.ad.chapter.RewardVideoAd2;
import com.evveza.adreader.ad.chapter.VideoAdListener;
import com.evveza.adreader.ad.display.SplashFloatManager;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.report.AdReporter;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.logic.report.NewClickEventHelper;
import com.evveza.adreader.ad.update.AppUpdater;
import com.evveza.adreader.storage.AdLogUploader;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.storage.DbHelper;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.shelf.DownloadServiceHelper;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.ui.dialog.NewUserSignDialog;
import com.evveza.adreader.bus.BooleanValue;
import com.evveza.adreader.bus.StringValue;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.AdContentList;
import com.evveza.adreader.bean.app.AppBasicInfo;
import com.evveza.adreader.bean.app.DialogInfo;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.bean.shelf.BookShelfRecommend;
import com.evveza.adreader.fragment.upgrade.UpgradeFragment;
import com.evveza.adreader.fragment.upgrade.UpgradeProgressFragment;
import com.evveza.adreader.service.api.ShelfApi;
import com.evveza.adreader.service.api.UserApi;
import com.evveza.adreader.service.download.apk.DownloadService;
import com.evveza.adreader.service.speech.SpeechService;
import com.evveza.adreader.ui.main.bookclassify.BookClassifyFragment;
import com.evveza.adreader.ui.main.bookselected.BookSelectedFragment;
import com.evveza.adreader.ui.main.bookshelf.BookShelfFragment;
import com.evveza.adreader.ui.main.bookstore.BookStoreFragment;
import com.evveza.adreader.ui.main.bookstorepage.BookStorePageFragment;
import com.evveza.adreader.ui.main.personal.PersonalFragment;
import com.evveza.adreader.ui.main.rankList.BookRankListFragment;
import com.evveza.adreader.ui.main.webview.WebViewFragment;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.NetChangeReceiver;
import com.evveza.adreader.util.NetworkChangeListener;
import com.evveza.adreader.util.RaffleDialogManager;
import com.evveza.adreader.util.SignInDialogHelper;
import com.evveza.adreader.util.StartupHelper;
import com.evveza.adreader.util.UserSex2;
import com.evveza.adreader.util.ViewStateConstants;
import com.evveza.adreader.util.cache.AppInfoHolder;
import com.evveza.adreader.view.ToastHelper;
import com.evveza.adreader.view.ToolBar;
import com.evveza.adreader.view.TreasureBoxView;
import com.evveza.adreader.view.dlg.AlertWindow;
import com.evveza.adreader.view.dlg.RecommendBookDialog;
import com.evveza.adreader.view.dlg.RecommendBookDialog2;
import com.evveza.adreader.view.dlg.SimpleTipDialog;
import com.evveza.adreader.view.dlg.queue.DialogQueue;
import com.evveza.adreader.view.purchase.WindowStack;
import com.evveza.adreader.wxapi.WechatApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens for tab clicks, treasure-box opens, sign-dialog actions and recommend-dialog actions.
 * Several fragments receive MainPopAdController instances. Each controller's show() closes the
 * recommend dialog, and its isShowing() reports whether a builtin or deep-link book is pending.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener
        , TreasureBoxView.ActionListener2
        , NewUserSignDialog.SignListener, RecommendBookDialog2.RecommendDialogListener{
    /**
     * Holds the tab views as children. setCurrentTab casts each child to ToolBar and treats child
     * i as tab index i, so child i must be the view with id main_tab_i.
     */
    public ViewGroup tabBar;

    /**
     * Tab views found by id in onCreate. tabWelfare and tabSelected may be hidden by the remote
     * tab config, but they stay in the bar, so the child indices do not shift.
     */
    private ToolBar tabShelf, tabStore,tabWelfare, tabSelected, tabProfile;
    /** 底部 Tab 广告容器（索引为 2 的 Tab 显示） */
    private ViewGroup adContainer;
    /** 底部 Tab 悬浮广告对象 */
    private FloatingIconAdController floatingIconAd;
    /** 宝箱 */
    private TreasureBoxView treasureBox;

    /**
     * Splash ad view moved into the decor view by the float manager; removeSplashAd detaches it
     * before another one is moved in.
     */
    private ViewGroup splashAdView;
    private FrameLayout treasureBoxContainer;
    /**
     * Task id built for the current treasure-box video; onSpeechEvent only accepts reward events
     * whose task id equals it.
     */
    private String chestRewardId;
    /**
     * Book and chapter ids from the latest deep link. The isShowing() checks read them, and they
     * are cleared once the deep-linked book is opened.
     */
    private String deepLinkBookId;
    private String deepLinkChapterId;

    private BookShelfFragment bookShelfFragment;
    private BookStoreFragment  bookStoreFragment;
    private BookRankListFragment rankFragment;
    private BookClassifyFragment classifyFragment;
    private BookSelectedFragment selectedFragment;
    private PersonalFragment  welfareFragment;
    private WebViewFragment   webFragment;
    private WebViewFragment   secondWebFragment;
    /**
     * Index of the selected tab, 0 to 4, set only by setCurrentTab. Unlike currentTabId it holds
     * an index, not a view id.
     */
    private int               currentTab = 0;

    /**
     * Builtin book handed over in the launch extras; empty strings mean none. The shelf
     * controller's dismiss() empties all three.
     */
    private String builtinBookName = "", builtinBookId = "", builtinChapterId = "";
    private String builtinSiteId = "";
    /**
     * isNewUser is true only while onCreate runs for a first start, and it is reset to false near
     * the end of onCreate. isNewUserInit keeps the first-start value for the life of the activity.
     */
    private boolean isNewUser, isNewUserInit;
    /**
     * Set when a recommend or banner dialog is created and cleared by the popup controllers'
     * show(). showRecommendDialog creates no new popup while it is true.
     */
    private boolean isDialogShowing = false;
    /**
     * Time of the first popup check while an upgrade is pending; later checks within 1500 ms of it
     * are skipped.
     */
    private long lastDialogCheckTime = 0;
    private final AppUpdater appUpdater = new AppUpdater();
    /**
     * Resource id of the selected tab view, not an index. onTabSelected leaves it alone, so every
     * caller assigns it after switching.
     */
    private int currentTabId = 0;

    /**
     * When true, onResume hides the floating view once and then resets the flag.
     */
    private boolean needRefreshTab = false;
    private String chestErrorMessage;

    /**
     * chestOpened is set when the reward video completes; chestSpeechDone and chestSuccess are set
     * when the matching reward event arrives. settleTreasureBox needs both chestOpened and
     * chestSpeechDone.
     */
    private boolean chestOpened = false;
    private boolean chestSpeechDone = false;
    private boolean chestSuccess = false;

    /**
     * Adds the rank fragment on first use with the given ids, or shows the existing one. Later
     * calls with other ids do not rebuild it, so the first arguments stay in effect.
     */
    private void showRankFragment(FragmentTransaction trans, int layoutVIewContainerId,
                                  int currentId, int secondId, String sourceId) {

        if (rankFragment == null) {
            rankFragment = BookRankListFragment.newInstance(false, currentId, secondId, sourceId);
            // Popup controller for the rank list: show() closes the recommend dialog and frees the
            // popup slot, and isShowing() reports a pending builtin or deep-link book.
            rankFragment.setAdHelper(new MainPopAdController() {

                @Override
                public void preload() {}

                @Override
                public void show() {
                    try {
                        if (recommendDialog != null)
                            recommendDialog.dismiss();
                        isDialogShowing = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public boolean isShowing() {
                    // True when the builtin book has all three of name, id and chapter, or the
                    // deep link has both book and chapter. Example: builtin name and id set but no
                    // chapter, and no deep link, gives false.
                    if ((TextUtils.isEmpty(builtinBookName)
                            || TextUtils.isEmpty(builtinBookId)
                            || TextUtils.isEmpty(builtinChapterId))
                            && (TextUtils.isEmpty(deepLinkBookId)
                            || TextUtils.isEmpty(deepLinkChapterId)))
                        return false;
                    else
                        return true;
                }

                @Override
                public void dismiss() {

                }
            });
            trans.add(layoutVIewContainerId, rankFragment, BookRankListFragment.class.getName());
        } else {
            // 如果已存在，直接显示
            trans.show(rankFragment);
        }
    }

    /**
     * Switches the visible fragment, then updates the tab highlight, status bar and popups for the
     * chosen tab. It never sets currentTabId, so each caller assigns it afterwards. The position
     * passed to showRecommendDialog is "1" for the shelf and welfare tabs, "2" for the store, "3"
     * for the selected tab and "4" for the profile tab.
     */
    private synchronized void onTabSelected(View v) {
        switchToTab(v.getId());
        // Requests dark status-bar icons on every switch; while the welfare tab is selected,
        // setStatusBarTextColor can flip them later.
        com.blankj.utilcode.util.BarUtils.setStatusBarLightMode(this, true);

        if (v.getId() == R.id.main_tab_0) {
            if (bookStoreFragment != null) {
                bookStoreFragment.hideHistoryLayout();
            }
            setCurrentTab(0);

            if (bookShelfFragment != null)
                showRecommendDialog(bookShelfFragment.recommend, "1");

        } else if (v.getId() == R.id.main_tab_1) {
            setCurrentTab(1);
            if (bookShelfFragment != null) {
                showRecommendDialog(bookShelfFragment.recommend, "2");
            }

        } else if (v.getId() == R.id.main_tab_2) {
            if (bookStoreFragment != null) {
                bookStoreFragment.hideHistoryLayout();
                showRecommendDialog(bookShelfFragment.recommend, "1");
            }
            setCurrentTab(2);

            // Marks the welfare tab as visited: the app-wide flag is set, the tab notice is hidden
            // and the welfare state is stored as dismissed.
            EvveZaApplication.isBenefitButtonClicked = true;

            tabWelfare.setNoticeVisiblity(View.GONE);

            AppPrefs.markBookWelfareStateDismissed();
            EvveZaApplication.mIsShowWelfareInfo = false;

        } else if (v.getId() == R.id.main_tab_3) {
            if (bookStoreFragment != null) {
                bookStoreFragment.hideHistoryLayout();
            }
            setCurrentTab(3);
            if (bookShelfFragment != null) {
                showRecommendDialog(bookShelfFragment.recommend, "3");
            }
        } else if (v.getId() == R.id.main_tab_4) {
            if (bookStoreFragment != null) {
                bookStoreFragment.hideHistoryLayout();
            }
            setCurrentTab(4);
            if (bookShelfFragment != null) {
                showRecommendDialog(bookShelfFragment.recommend, "4");
            }
            // Stores the current profile dot link, so the link mismatch in updateProfileRedDot no
            // longer lights the dot. It also turns the stored dot flag off if it was on.
            AppPrefs.saveAppRedDotLink(EvveZaApplication.personTabDot);
            if (ViewStateConstants.showValue.equals(AppPrefs.getAppRedDot()))
                AppPrefs.saveAppRedDotState(ViewStateConstants.hideValue);
            /*更新我的tab状态*/
            updateProfileRedDot();
        }
    }

    /**
     * Returns how many times the popup with this id was shown today. Returns 0 when the record is
     * null or empty, or has no entry for the id. loadDialogInfo has already dropped entries from
     * other days.
     */
    private int getDialogCount(DialogInfo data, int id) {
        if (data != null && data.getDialogList() != null
                && data.getDialogList().size() > 0) {
            for (int i = 0; i < data.getDialogList().size(); i++) {
                if (data.getDialogList().get(i).getId() == id) {
                    return data.getDialogList().get(i).getCount();
                }
            }
        }
        return 0;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 深度链接处理
    ///////////////////////////////////////////////////////////////////////////

    private void handleDeepLink(Bundle bundle) {
        // 1. 参数空值检查
        if (bundle == null) return;

        // Reads the path, target URI and book and chapter ids. Missing keys become empty strings,
        // so the switch below falls to default and isShowing() sees no deep-link book.
        String deepLinkPath = bundle.getString("intent_deep_link_path", "");
        String deepLinkUri = bundle.getString("intent_deep_link_uri", "");

        deepLinkBookId = bundle.getString("intent_deep_link_book_id", "");
        deepLinkChapterId = bundle.getString("intent_deep_link_chapter_id", "");

        // When the splash ad has been zoomed out into a float, the flag is cleared first so the
        // float is handled once. Any earlier splash view is dropped and the float is moved into
        // the decor view. The ad is told its zoom-out finished when the move animation ends.
        if (SplashFloatManager.getInstance().zoomedOut) {
            SplashFloatManager.getInstance().zoomedOut = false;
            removeSplashAd();
            SplashFloatManager splashFloatManager = SplashFloatManager.getInstance();
            SplashAD splashAD = splashFloatManager.getSplashAD();
            splashAdView = splashFloatManager.moveFloatToContainer(
                    (ViewGroup) getWindow().getDecorView(),
                    findViewById(android.R.id.content),
                    new SplashFloatManager.AnimationCallback() {
                        @Override
                        public void onEnd() {
                            splashAD.zoomOutAnimationFinish();
                        }

                        @Override
                        public void onStart(int animDuration) {

                        }
                    });
        }

        // 2. 处理不同路径
        switch (deepLinkPath) {
            // Opens a book only when both ids are present. The book is put on the shelf first, and
            // the callback hops to the UI thread before it touches the fragment.
            case "path_read":
                if (!TextUtils.isEmpty(deepLinkBookId) && !TextUtils.isEmpty(deepLinkChapterId)) {
                    if (!EvveZaApplication.mIsAutoOpenBook) {
                        EvveZaApplication.mIsAutoOpenBook = true;
                    }
                    ShelfApi.instance().getBookIntoBookShelf(this, deepLinkBookId, deepLinkChapterId, (code, book) -> {
                        if (book != null) {
                            runOnUiThread(() -> {
                                if (bookShelfFragment != null) {
                                    // The trace key is built before the ids are cleared, because
                                    // it embeds the book id. Clearing the ids makes isShowing()
                                    // stop reporting a deep-link book.
                                    String deepLinkBiKey = BiLogManager.getInstance().buildTrace("19", "19-1-1", "" + deepLinkBookId);
                                    deepLinkBookId = "";
                                    deepLinkChapterId = "";
                                    // Opens the shelf entry at index 0 with the deep-link read
                                    // source.
                                    bookShelfFragment.openBook(0,"read_book_from_deep_link",deepLinkBiKey);
                                }
                            });
                        }
                    });
                }
                break;
            case "path_web":
                if (!TextUtils.isEmpty(deepLinkUri)) {
                    WebViewActivity.show(this, deepLinkUri, "unknown", "");
                }
                break;
            case "path_bookStore":
                // A new View given the tab id lets onTabSelected run as it would for a tap, since
                // it only reads the id.
                View bookStoreTabView = new View(this);
                bookStoreTabView.setId(R.id.main_tab_1);
                onTabSelected(bookStoreTabView);
                currentTabId = bookStoreTabView.getId();
                break;
            case "path_bookshelf":
                View bookShelfTabView = new View(this);
                bookShelfTabView.setId(R.id.main_tab_0);
                onTabSelected(bookShelfTabView);
                currentTabId = bookShelfTabView.getId();
                break;
            default:
                // 未知路径，不处理
                break;
        }
    }

    /**
     * Hides every tab fragment created so far, so the caller's single add or show leaves at most
     * one visible. A fragment left out of this list would stay on screen under the next one.
     */
    private void hideAllFragments(FragmentTransaction trans) {
        if(bookShelfFragment != null) trans.hide(bookShelfFragment);
        if(bookStoreFragment  != null) trans.hide(bookStoreFragment);

        if(rankFragment != null) trans.hide(rankFragment);
        if(classifyFragment != null) trans.hide(classifyFragment);
        if(selectedFragment != null) trans.hide(selectedFragment);

        if(welfareFragment  != null) trans.hide(welfareFragment);
        if(tabWebFragment  != null) trans.hide(tabWebFragment);
        if(selectedWebFragment  != null) trans.hide(selectedWebFragment);
        if(webFragment   != null) trans.hide(webFragment);
        if(secondWebFragment   != null) trans.hide(secondWebFragment);
    }

    /**
     * Loads a reward video for the treasure box. Only completion has an effect here: it marks the
     * chest opened and removes the box view. The reward is settled later, when a matching
     * RewardAdNotifyEvent has arrived and onResume runs settleTreasureBox.
     */
    private void showTreasureBoxAd() {
        RewardVideoAd2 rewardVideoAd = new RewardVideoAd2(45);
        rewardVideoAd.setListener(new VideoAdListener() {
            @Override
            public void adConfLoaded(AdContentList content) {

            }

            @Override
            public void onVideoShow(Context context, AdContent adContent) {

            }

            @Override
            public void onVideoError(AdContent adContent) {

            }

            @Override
            public void onVideoCompleted(Context context, AdContent adContent) {
                chestOpened = true;
                if(treasureBoxContainer != null) {
                    treasureBoxContainer.removeAllViews();
                    treasureBoxContainer.setVisibility(View.GONE);
                }
                treasureBox = null;
            }

            @Override
            public void onVideoSkipped(Context context, AdContent adContent) {

            }

            @Override
            public void adClosed(AdContent adContent) {

            }
        });
        // Cleared before loading so an earlier completion does not count. chestRewardId is
        // assigned inside the argument list, so onSpeechEvent can match against the id that
        // buildTreasureBoxParams returned.
        chestOpened = false;
        rewardVideoAd.load("", "书城宝箱", 0, 0,
                chestRewardId = AppUtils.buildTreasureBoxParams(0,0
                        , EvveZaApplication.getInstance().chestTaskBean.id)
        );
    }

    /**
     * Hides the floating icon ad container if a controller exists; the controller object itself is
     * kept.
     */
    private void releaseFloatingAd() {
        if (floatingIconAd != null) {
            floatingIconAd.hideContainer();
        }
    }

    /**
     * Reads the stored popup record, drops entries not dated today and writes the pruned record
     * back, so per-popup counts restart each day. Returns null when nothing is stored.
     */
    private DialogInfo loadDialogInfo() {
        DialogInfo info = null;
        String dataJson = AppPrefs.getDialogRecord();
        if (dataJson != null && dataJson.length() > 0) {
            info = new Gson().fromJson(dataJson, DialogInfo.class);
            String date = AppUtils.getCurrentDate();
            if (info != null && info.getDialogList() != null) {
                for (Iterator<DialogInfo.DialogListBean> it = info.getDialogList().iterator(); it.hasNext();) {
                    DialogInfo.DialogListBean bean = it.next();
                    // Compares each entry's date with today's date string. An entry saved on
                    // another day has a different string and is removed through the iterator,
                    // which avoids a concurrent modification during the loop.
                    if (!date.equals(bean.getDate()))
                        it.remove();
                }
                AppPrefs.saveDialogRecord(new Gson().toJson(info));
            }
        }
        return info;
    }

    /**
     * Creates the shelf fragment with the builtin book on first use and wires its popup controller
     * and shelf listener, or shows the existing fragment. The builtin values are read only at
     * creation.
     */
    private void showHomeFragment(FragmentTransaction trans, int layoutVIewContainerId) {
        if (bookShelfFragment == null) {
            bookShelfFragment = BookShelfFragment.newInstance(builtinBookName, builtinBookId, builtinChapterId);
            bookShelfFragment.setMainListener(new MainPopAdController() {

                @Override
                public void preload() {
                    // Offers a sign-in dialog based on the selected tab: type 1 on the shelf, but
                    // only after the cloud guide was shown, and type 2 on the store, welfare and
                    // selected tabs. The profile tab gets none. If a dialog appears, the recommend
                    // dialog is closed.
                    if(currentTabId == R.id.main_tab_0) {
                        if (AppPrefs.isCloudyGuideShown()) {
                            if (SignInDialogHelper.showSignInDialog(MainActivity.this, 1) && recommendDialog != null)
                                recommendDialog.dismiss();
                        }
                    } else if (currentTabId == R.id.main_tab_1) {
                        if (SignInDialogHelper.showSignInDialog(MainActivity.this, 2) && recommendDialog != null)
                            recommendDialog.dismiss();
                    } else if (currentTabId == R.id.main_tab_2 ||
                            currentTabId == R.id.main_tab_3) {
                        if (SignInDialogHelper.showSignInDialog(MainActivity.this, 2) && recommendDialog != null)
                            recommendDialog.dismiss();
                    }
                }

                @Override
                public void show() {
                    try {
                        if (recommendDialog != null)
                            recommendDialog.dismiss();

                        isDialogShowing = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void dismiss() {
                    // Clearing the builtin book makes isShowing() false unless a deep-link book is
                    // pending.
                    builtinBookName = "";
                    builtinBookId = "";
                    builtinChapterId = "";
                }

                @Override
                public boolean isShowing() {
                    if ((TextUtils.isEmpty(builtinBookName)
                            || TextUtils.isEmpty(builtinBookId)
                            || TextUtils.isEmpty(builtinChapterId))
                            && (TextUtils.isEmpty(deepLinkBookId)
                            || TextUtils.isEmpty(deepLinkChapterId)))
                        return false;
                    else
                        return true;
                }
            });
            bookShelfFragment.setBookShelfListener(new BookShelfFragment.BookShelfListener() {
                @Override
                public void onRecommendBookShown(BookShelfRecommend._$6Bean.ListBeanXXXX bookInfo) {
                    // Marks the popup slot busy before showing the banner dialog. A click in that
                    // dialog opens the book's jump URL and reports it.
                    isDialogShowing = true;
                    bannerDialog = RecommendBookDialog.show(MainActivity.this, bookInfo, bannerBookInfo -> {
                        AppHelper.handleSchemeUrl(MainActivity.this, bannerBookInfo.getJumpUrl(), "", "");
                        BiReporter.reportTopLog(MainActivity.this, "105", "click", bannerBookInfo.getBookId(), "0");
                    });
                }

                @Override
                public void updateRecommend(BookShelfRecommend recommend, String fromPosition) {
                    showRecommendDialog(recommend, fromPosition);
                }

                @Override
                public void setTopBarVisibility(int visibility) {
                    // Lets the shelf fragment hide or show the bottom tab bar.
                    tabBar.setVisibility(visibility);
                }
            });
            trans.add(layoutVIewContainerId, bookShelfFragment, BookShelfFragment.class.getName());
        } else {
            trans.show(bookShelfFragment);
        }
    }

    // 统一设置 Tab 状态 + 显示/隐藏底部 Tab 广告
    private void setCurrentTab(int selectedIndex) {
        // Stores the index, then shows the floating ad area only for index 2. Other tabs empty the
        // container, so an ad removed here is not restored by returning to index 2;
        // showFloatingIconAd must build a new one.
        currentTab = selectedIndex;
        // 1. 处理广告显示/隐藏
        if (selectedIndex == 2) {  // 索引为 2 的 Tab 显示广告
            adContainer.setVisibility(View.VISIBLE);
        } else {        // 其他 Tab 隐藏广告
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }

        // 2. 处理 Tab 选中状态
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            View toolBar = tabBar.getChildAt(i);
            if (selectedIndex == i) {
                ((ToolBar) toolBar).setChecked(true);
            } else {
                ((ToolBar) toolBar).setChecked(false);
            }
        }
    }

    /**
     * Adds the book store fragment on first use, with a popup controller whose preload() and
     * dismiss() do nothing, or shows the existing fragment.
     */
    private void showBookStoreFragment( FragmentTransaction trans, int layoutVIewContainerId) {
        if (bookStoreFragment == null) {
            bookStoreFragment = BookStoreFragment.newInstance();
            bookStoreFragment.setParentCallback(new MainPopAdController() {
                @Override
                public void preload() {

                }

                @Override
                public void show() {
                    try {
                        if (recommendDialog != null)
                            recommendDialog.dismiss();

                        isDialogShowing = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void dismiss() {

                }

                @Override
                public boolean isShowing() {
                    if ((TextUtils.isEmpty(builtinBookName)
                            || TextUtils.isEmpty(builtinBookId)
                            || TextUtils.isEmpty(builtinChapterId))
                            && (TextUtils.isEmpty(deepLinkBookId)
                            || TextUtils.isEmpty(deepLinkChapterId)))
                        return false;
                    else
                        return true;
                }
            });
            trans.add(layoutVIewContainerId, bookStoreFragment, BookStoreFragment.class.getName());
        } else {
            // 如果已存在，直接显示
            trans.show(bookStoreFragment);
        }
    }

    /**
     * Channel page for the welfare slot. It and selectedWebFragment are separate instances, so the
     * two configurable tabs keep their own pages.
     */
    private BookStorePageFragment tabWebFragment;
    /**
     * Creates the page with its channel id only once; a later config with another id still shows
     * the first page.
     */
    private void showTabWebFragment( FragmentTransaction trans, int layoutVIewContainerId, String sourceId) {
        if (tabWebFragment == null) {
            tabWebFragment = BookStorePageFragment.newInstance( sourceId);
            trans.add(layoutVIewContainerId, tabWebFragment, BookStorePageFragment.class.getName());

        } else {
            // 如果已存在，直接显示
            trans.show(tabWebFragment);
        }
    }

    private BookStorePageFragment selectedWebFragment;
    private void showSelectedWebFragment( FragmentTransaction trans, int layoutVIewContainerId, String sourceId) {
        if (selectedWebFragment == null) {
            selectedWebFragment = BookStorePageFragment.newInstance( sourceId);
            trans.add(layoutVIewContainerId, selectedWebFragment, BookStorePageFragment.class.getName());

        } else {
            // 如果已存在，直接显示
            trans.show(selectedWebFragment);
        }
    }

    /**
     * Web tab for the welfare slot, built once with the first URL; secondWebFragment serves the
     * selected slot the same way.
     */
    private void showWebTab( FragmentTransaction trans, int layoutVIewContainerId, String url) {
        if (webFragment == null) {
            webFragment = WebViewFragment.newInstance(url);
            trans.add(layoutVIewContainerId, webFragment, WebViewFragment.class.getName());
        } else {
            // 如果已存在，直接显示
            trans.show(webFragment);
        }
    }

    private void showSecondWebTab( FragmentTransaction trans, int layoutVIewContainerId, String url) {
        if (secondWebFragment == null) {
            secondWebFragment = WebViewFragment.newInstance(url);
            trans.add(layoutVIewContainerId, secondWebFragment, WebViewFragment.class.getName());
        } else {
            // 如果已存在，直接显示
            trans.show(secondWebFragment);
        }
    }

    /**
     * Adds the classify fragment with the given big and small classify values on first use, or
     * shows the existing one. Both configurable tabs share the one rank fragment and the one
     * classify fragment.
     */
    private void showClassifyFragment( FragmentTransaction trans, int layoutVIewContainerId, String bigClassify, String smallClassify) {
        if (classifyFragment == null) {
            classifyFragment = BookClassifyFragment.newInstance(bigClassify, smallClassify, false);
            classifyFragment.setPopAdController(new MainPopAdController() {

                @Override
                public void show() {
                    try {
                        if (recommendDialog != null)
                            recommendDialog.dismiss();

                        isDialogShowing = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public boolean isShowing() {
                    if ((TextUtils.isEmpty(builtinBookName)
                            || TextUtils.isEmpty(builtinBookId)
                            || TextUtils.isEmpty(builtinChapterId))
                            && (TextUtils.isEmpty(deepLinkBookId)
                            || TextUtils.isEmpty(deepLinkChapterId)))
                        return false;
                    else
                        return true;
                }

                @Override
                public void preload() {}

                @Override
                public void dismiss() {

                }
            });
            trans.add(layoutVIewContainerId, classifyFragment, BookClassifyFragment.class.getName());

        } else {
            trans.show(classifyFragment);
        }
    }

    /**
     * recommendDialog is the server-driven shelf popup and bannerDialog is the one opened through
     * the shelf listener. Both are dismissed on a new intent and on destroy.
     */
    private RecommendBookDialog2 recommendDialog;
    private RecommendBookDialog bannerDialog;
    /**
     * Shows at most one recommend popup for a tab position. It bails out during the upgrade grace
     * period, while an upgrade fragment is present, while another popup is up, during the first
     * launch session, or after a sign-in dialog. Otherwise it takes the first popup whose count
     * today is below its limit and whose position string contains fromPosition. It then records
     * the show and builds the dialog.
     */
    private void showRecommendDialog(BookShelfRecommend data, String fromPosition) {
        // Grace period while an upgrade is pending: the first call only records the time, and
        // later calls continue once 1500 ms have passed since then. Example: a first call at 0 ms
        // returns, a call at 1200 ms returns, and a call at 1600 ms continues.
        if (EvveZaApplication.isNeedUpgrade) {
            if (lastDialogCheckTime <= 0) {
                lastDialogCheckTime = System.currentTimeMillis();
                return;
            } else {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - lastDialogCheckTime) < 1500)
                    return;
            }
        }

        Fragment upgradeFragment = getSupportFragmentManager().findFragmentByTag(UpgradeFragment.TAG_UPGRADE);
        Fragment upgradeProgressFragment = getSupportFragmentManager().findFragmentByTag(UpgradeProgressFragment.TAG_UPGRADE_PROGRESS);

        if (upgradeFragment == null && upgradeProgressFragment == null && !isDialogShowing && data != null && data.getPopList() != null
                && data.getPopList().size() > 0) {
            // A login count of "1" marks the first launch session. onCreate stores "1" when no
            // count exists and changes "1" to "n" on the following launch.
            if("1".equals(AppPrefs.getLoginCount()))
                return;

            if (SignInDialogHelper.signInDialogShown) return;

            DialogInfo info= loadDialogInfo();
            List<BookShelfRecommend._$5Bean> beanList = data.getPopList();
            if (bookShelfFragment == null) {
                return;
            }
            for (int i = 0; i < beanList.size(); i++) {
                BookShelfRecommend._$5Bean bean = beanList.get(i);

                // Position matching is a substring test, so a popPosition of "1,3" matches
                // positions "1" and "3". Example: with a limit of 2 and a count of 2 today, the
                // popup is skipped for the rest of the day.
                if (getDialogCount(info, bean.getId()) < bean.getPopCount() && bean.getPopPosition().contains(fromPosition)) {

                    // A matching popup with no books ends the search instead of trying later
                    // entries.
                    if (bean.getList() == null || bean.getList().size() == 0)
                        break;

                    // The count is saved before the dialog is built, so the show is counted even
                    // if the build returns null.
                    recordDialogShown(info, bean.getId());
                    AppPrefs.addRecommendBookInfo(bean);
                    recommendDialog = RecommendBookDialog2.newInstance(this, bean, 0, this);
                    // Only a created dialog marks the popup slot busy; the controllers' show()
                    // clears it again.
                    if (recommendDialog !=  null) {
                        isDialogShowing = true;
                    }
                    break;
                }
            }
        }
    }

    /**
     * 显示退出确认弹框
     */
    private void confirmExit() {
        // Picks the exit prompt text by package name, with a default text for any other package.
        // Show, confirm and cancel are logged with one set of parameters using type 1.
        String content;
        if(AppHelper.getPackageName().equals("com.evveza.jisu")){
            content = "确定退出书趣小说极速版？";
        } else if(AppHelper.getPackageName().equals("com.evveza.adreaderwp")){
            content = "确定退出免费书趣小说？";
        } else if(AppHelper.getPackageName().equals("com.yymfxsdqcpa")){
            content = "确定退出书趣免费小说大全？";
        } else {
            content = "确定退出书趣免费小说？";
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        final Map<String, Object> biParams = BiLogManager.getInstance().generateDataFromMap(0, "", params);
        DialogQueue.getInstance().showExitRead(getSupportFragmentManager(),
                content, "", getResources().getString(R.string.tip_confirm_exit),
                0, new SimpleTipDialog.SimpleTipDialogListener() {
            @Override
            public void onConfirm() {
                // On confirm, the speech float setting is switched off and the speech service is
                // stopped before the app-wide exit. Failures in that step are logged and ignored,
                // so the exit still runs.
                BiLogManager.getInstance().saveEvent("30-3-2", "click", biParams);
                try{
                    // 停止TTS服务
                    AppPrefs.saveTtsShowFloatView(false);
                    Intent service = new Intent(MainActivity.this, SpeechService.class);
                    stopService(service);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EvveZaApplication.getInstance().exitApp();
                finish();
            }

            @Override
            public void onCancel() {
                BiLogManager.getInstance().saveEvent("30-3-3", "click", biParams);
            }

            @Override
            public void onViewCreate() {
                BiLogManager.getInstance().saveEvent("30-3-1", "show", biParams);
            }
        });
    }

    /**
     * Hides every fragment, then adds or shows the target for the given tab view id inside one
     * transaction. The welfare and selected slots read a remote jump URL: app-scheme values choose
     * a rank, classify or channel fragment, and other values open a web page. With no config, the
     * two slots fall back to rank and classify.
     */
    @SuppressLint("NonConstantResourceId")
    private void switchToTab(int tab) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        hideAllFragments(trans);

        switch (tab) {
            case R.id.main_tab_0:
                showHomeFragment(trans, R.id.fragment_container);
                // 书架 Tab 显示
                BiLogManager.getInstance().saveEvent("30-2-1", "show", new HashMap<>());
                break;

            case R.id.main_tab_1:
                showBookStoreFragment(trans, R.id.fragment_container);
                break;

            case R.id.main_tab_2:
                // jumpUrlId stays 0 unless the config supplies one; it goes into the analytics
                // data for channel and web pages.
                String jumpUrl;
                int jumpUrlId = 0;
                if (EvveZaApplication.getInstance().welfareTabConfig != null
                        && !TextUtils.isEmpty(EvveZaApplication.getInstance().welfareTabConfig.jumpUrl)) {
                    jumpUrl = EvveZaApplication.getInstance().welfareTabConfig.jumpUrl;
                    jumpUrlId = EvveZaApplication.getInstance().welfareTabConfig.jumpUrlId;
                } else {/*默认走排行榜*/
                    jumpUrl = "evveza://tabV3/rank";
                }

                // The exact rank and classify values are tested before the prefix forms, so a bare
                // rank value opens the default rank list.
                if (jumpUrl.startsWith("evveza://")) {
                    if(jumpUrl.equals("evveza://tabV3/rank")){
                        showRankFragment(trans, R.id.fragment_container, 0, 0, "");

                    } else if(jumpUrl.equals("evveza://tabV3/classify")){
                        showClassifyFragment(trans, R.id.fragment_container, "", "");

                    } else if(jumpUrl.contains("evveza://tabV2/bookStore/single/chan")){
                        // Skips the 36-character channel prefix plus one separator character, so a
                        // suffix such as /12 yields 12. A channel id that is not all digits adds
                        // nothing.
                        String channelId = jumpUrl.substring(37);
                        if(AppHelper.isDigits(channelId)){
                            showTabWebFragment(trans, R.id.fragment_container, channelId);

                            BiLogManager.getInstance().saveEvent("30-2-6", "show", BiLogManager.getInstance().generateData(jumpUrlId, "", ""));
                        }
                    }   else if(jumpUrl.contains("evveza://tabV3/rank")){
                        try {
                            // Skips the 19-character rank prefix plus one separator. Example: a
                            // suffix /3/5 gives "3/5", which is split into 3 and 5 for the current
                            // and second ids. This needs at least two parts with a numeric first
                            // part; a non-numeric second part throws and is caught.
                            String paramRank = jumpUrl.substring(20);
                            String[] ranks = paramRank.split("/");
                            if(ranks.length > 1 && TextUtils.isDigitsOnly(ranks[0])){
                                showRankFragment(trans, R.id.fragment_container, Integer.parseInt(ranks[0]),Integer.parseInt(ranks[1]),"");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Relative paths get the web base prepended and the full-screen flag added.
                    // Example: "/p" ends as "/p?YYFullScreen=1" and "/p?a=1" ends as
                    // "/p?a=1&YYFullScreen=1"; a path that already carries the flag is left as is.
                    // Full http or https URLs are used unchanged.
                    if(!jumpUrl.startsWith("http://") && !jumpUrl.startsWith("https://")){
                        String subUrl = "https://pages.bookapp.example" + jumpUrl;
                        if(!subUrl.contains("YYFullScreen=1")) {
                            if(subUrl.contains("?") && !subUrl.endsWith("?")) {
                                subUrl += "&YYFullScreen=1";
                            } else {
                                subUrl += "?YYFullScreen=1";
                            }
                        }
                        showWebTab(trans, R.id.fragment_container, subUrl);
                    } else {
                        showWebTab(trans, R.id.fragment_container, jumpUrl);
                    }
                    BiLogManager.getInstance().saveEvent("30-2-7", "show", BiLogManager.getInstance().generateData(jumpUrlId, "", ""));
                }
                break;

            // Resolved the same way as the welfare slot but defaulting to classify; the prefix
            // form of classify passes its remainder as the big classify value.
            case R.id.main_tab_3:
                String jumpUrl2;
                int jumpUrlId2 = 0;
                if (EvveZaApplication.getInstance().bookSelectedTabConfig != null
                        && !TextUtils.isEmpty(EvveZaApplication.getInstance().bookSelectedTabConfig.jumpUrl)) {
                    jumpUrl2 = EvveZaApplication.getInstance().bookSelectedTabConfig.jumpUrl;
                    jumpUrlId2 = EvveZaApplication.getInstance().bookSelectedTabConfig.jumpUrlId;
                } else {/*默认走分类*/
                    jumpUrl2 = "evveza://tabV3/classify";
                }

                if (jumpUrl2.startsWith("evveza://")) {
                    if(jumpUrl2.equals("evveza://tabV3/rank")){
                        showRankFragment(trans, R.id.fragment_container, 0, 0, "");

                    } else if(jumpUrl2.equals("evveza://tabV3/classify")){
                        showClassifyFragment(trans, R.id.fragment_container, "", "");

                    } else if(jumpUrl2.contains("evveza://tabV2/bookStore/single/chan")){
                        String channelId = jumpUrl2.substring(37);
                        if(AppHelper.isDigits(channelId)){
                            showSelectedWebFragment(trans, R.id.fragment_container, channelId);

                            BiLogManager.getInstance().saveEvent("30-2-6", "show", BiLogManager.getInstance().generateData(jumpUrlId2, "", ""));
                        }
                    }   else if(jumpUrl2.contains("evveza://tabV3/classify")){
                        // Skips the 23-character classify prefix plus one separator, so a suffix
                        // /7 yields "7". Because classifyFragment is built only once, this value
                        // applies only if no classify fragment exists yet.
                        String paramClassify = jumpUrl2.substring(24);

                        showClassifyFragment(trans, R.id.fragment_container, paramClassify, "");
                    }
                } else {
                    if(!jumpUrl2.startsWith("http://") && !jumpUrl2.startsWith("https://")){
                        String subUrl = "https://pages.bookapp.example" + jumpUrl2;
                        if(!subUrl.contains("YYFullScreen=1")) {
                            if(subUrl.contains("?") && !subUrl.endsWith("?")) {
                                subUrl += "&YYFullScreen=1";
                            } else {
                                subUrl += "?YYFullScreen=1";
                            }
                        }
                        showSecondWebTab(trans, R.id.fragment_container, subUrl);
                    } else {
                        showSecondWebTab(trans, R.id.fragment_container, jumpUrl2);
                    }
                    BiLogManager.getInstance().saveEvent("30-2-7", "show", BiLogManager.getInstance().generateData(jumpUrlId2, "", ""));
                }
                break;

            case R.id.main_tab_4:
                showWelfareFragment(trans, R.id.fragment_container);
                // 我的 Tab 显示
                BiLogManager.getInstance().saveEvent("30-2-5", "show", new HashMap<>());
                break;
        }

        // Commits while allowing state loss, so a switch made after the activity saved its state
        // does not throw.
        trans.commitAllowingStateLoss();
    }

    /**
     * Shows the ad SDK's open-or-install prompt. Return code 0 means no prompt, and when called
     * from back it falls back to the regular exit dialog. Code 1 means the prompt is showing,
     * which is recorded and logged. Any choice in the prompt is logged as confirm for 1 or cancel
     * otherwise, and it finishes the activity when called from back.
     */
    private void showGdtExitDialog(final boolean exitByBack) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("cp", "guangdiantong");
        final Map<String, Object> biParams = BiLogManager.getInstance().generateDataFromMap(0, "", params);
        int code = GDTAdSdk.getGDTAdManger().showOpenOrInstallAppDialog(which -> {
            if (which == 1) {
                BiLogManager.getInstance().saveEvent("30-3-2", "click", biParams);
            } else {
                BiLogManager.getInstance().saveEvent("30-3-3", "click", biParams);
            }
            if(exitByBack){
                finish();
            }
        });
        if (code == 0) {
            // 无弹窗时，调用自定义弹窗
            if(exitByBack) {
                confirmExit();
            }
        } else if (code == 1) {
            // Saved along with the show event; onBackPressed checks hasAppExitGdtCheckChanged
            // before calling this method.
            AppPrefs.saveAppExitGdtCheck();
            BiLogManager.getInstance().saveEvent("30-3-1", "show", biParams);

        }
    }

    /**
     * Profile fragment, created once and only shown after that.
     */
    private void showWelfareFragment(FragmentTransaction trans, int layoutVIewContainerId) {
        if (welfareFragment == null) {
            welfareFragment = PersonalFragment.newInstance();
            trans.add(layoutVIewContainerId, welfareFragment, PersonalFragment.class.getName());

        } else {
            // 如果已存在，直接显示
            trans.show(welfareFragment);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // use to interacts with dialog
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onItemMoreClick(BookShelfRecommend._$5Bean.ListBeanXXX bookInfo, int position, String fromPosition) {
        // Adds the recommended book to the shelf without opening it: a BookInfo is filled from the
        // popup item and stored with its first chapter. A non-numeric first chapter id throws in
        // parseInt, so the add and refresh are skipped.
        BiReporter.reportTopLog(this, "104", "reader", bookInfo.getBookId(), "" + position);

        BookInfo book = new BookInfo();
        book.setName(bookInfo.getBookName());
        book.setSiteBookID(bookInfo.getBookId());
        book.setImageUrl(bookInfo.getBookCover());
        book.setCopyrightName(bookInfo.getCopyrightName());
        book.setAuthor(bookInfo.getAuthor());
        book.setSource(bookInfo.getSource());
        book.setTips(bookInfo.getTips());
        try {
            int firstChapterId = Integer.parseInt(bookInfo.getFirstChapterId());
            BookShelfManager.getInstance().upsertBookSimpleAndUpload(book, firstChapterId, true, true, true);
            bookShelfFragment.refreshView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same shelf add as onItemMoreClick, then opens the shelf entry at index 0 on the UI
     * thread, using the popup position as the trace.
     */
    @Override
    public void onCloseClick(BookShelfRecommend._$5Bean.ListBeanXXX bookInfo, int position, String fromPosition) {
        BiReporter.reportTopLog(this, "104", "reader", bookInfo.getBookId(), "" + position);

        BookInfo book = new BookInfo();
        book.setName(bookInfo.getBookName());
        book.setSiteBookID(bookInfo.getBookId());
        book.setImageUrl(bookInfo.getBookCover());
        book.setCopyrightName(bookInfo.getCopyrightName());
        book.setAuthor(bookInfo.getAuthor());
        book.setSource(bookInfo.getSource());
        book.setTips(bookInfo.getTips());
        try {
            int firstChapterId = Integer.parseInt(bookInfo.getFirstChapterId());
            BookShelfManager.getInstance().upsertBookSimpleAndUpload(book, firstChapterId, true, true, true);

            bookShelfFragment.refreshView();

            runOnUiThread(() -> bookShelfFragment.openBook(0,"read_book_from_dialog",fromPosition));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the item's jump URL with the popup position and reports the click; onActiveClick does
     * the same.
     */
    @Override
    public void onBookClick(BookShelfRecommend._$5Bean.ListBeanXXX bookInfo, int position, String fromPosition) {
        AppHelper.handleSchemeUrl(this, bookInfo.getJumpUrl(), "", fromPosition);
        BiReporter.reportTopLog(this, "104", "click", bookInfo.getBookId(), "" + position);
    }

    @Override
    public void onActiveClick(BookShelfRecommend._$5Bean.ListBeanXXX bookInfo, int position, String fromPosition) {
        AppHelper.handleSchemeUrl(this, bookInfo.getJumpUrl(), "", fromPosition);
        BiReporter.reportTopLog(this, "104", "click", bookInfo.getBookId(), "" + position);
    }

    /**
     * Opening the treasure box starts the reward video.
     */
    @Override
    public void onOpen() {
        showTreasureBoxAd();
    }

    /**
     * Handles a push payload. "web" opens the content as a URL, "read" expects a book id and
     * chapter id separated by a colon, and "tab" expects a number from 1 to 4. A null type, null
     * or empty content, or any exception inside ends handling quietly.
     */
    public void handlePushEvent(String type, String content) {
        try {
            if (type == null || content == null || content.length() <= 0)
                return;

            switch (type) {
                case "web":
                    BiLogManager.getInstance().saveEvent("18-1-2", "click", BiLogManager.getInstance().generateData(0, "18-1-2", ""));
                    WebViewActivity.show(this, content, "unknown", "");
                    break;
                case "read":
                    BiLogManager.getInstance().saveEvent("18-1-1", "click", BiLogManager.getInstance().generateData(0, "18-1-1", ""));
                    // Example: "123:45" gives book 123 and chapter 45, while content without a
                    // colon makes params[1] throw, which the outer catch absorbs. The ids are
                    // written into the builtin fields, which the popup controllers' isShowing()
                    // also reads.
                    String[] params = content.split(":");
                    builtinBookId = params[0];
                    builtinChapterId = params[1];
                    if (builtinBookId == null || builtinChapterId == null)
                        return;

                    // Opens the shelf entry at index 0 once the detail call returns, whatever code
                    // or book comes back.
                    ShelfApi.instance().getBookDetailAddToBookShelf(this, builtinBookId, builtinChapterId, (code, book) -> runOnUiThread(() -> {
                        if (bookShelfFragment != null)  {
                            String deepLinkBiKey = BiLogManager.getInstance().buildTrace("18", "18-1-1", "" + builtinBookId);
                            bookShelfFragment.openBook(0,"read_book_from_push",deepLinkBiKey);
                        }

                    }));
                    break;
                case "tab":
                    BiLogManager.getInstance().saveEvent("18-1-3", "click", BiLogManager.getInstance().generateData(0, "18-1-3", ""));
                    //通知tab
                    int tabPosi = Integer.parseInt(content);

                    // Any number other than 1 to 4 keeps the shelf id, and a non-number throws and
                    // is caught. Going through onClick also logs the tab and updates currentTabId.
                    View tabToolBar = new View(MainActivity.this);
                    tabToolBar.setId(R.id.main_tab_0);

                    if (tabPosi == 1) {
                        tabToolBar.setId(R.id.main_tab_1);
                    } else if (tabPosi == 2) {
                        tabToolBar.setId(R.id.main_tab_2);
                    } else if (tabPosi == 3) {
                        tabToolBar.setId(R.id.main_tab_3);
                    } else if (tabPosi == 4) {
                        tabToolBar.setId(R.id.main_tab_4);
                    }
                    onClick(tabToolBar);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the shelf tab without click analytics and records its id. onCreate uses it, and so
     * do back presses from other tabs.
     */
    public void selectBookshelfTab() {
        View tabToolBar = new View(MainActivity.this);
        tabToolBar.setId(R.id.main_tab_0);
        onTabSelected(tabToolBar);
        currentTabId = tabToolBar.getId();
    }

    /**
     * Called from onCreate right after the shelf tab is selected. The update check runs only for
     * returning users who already got the builtin book. The three install and login reports each
     * fire at most once per process, through static flags on the application class.
     */
    void onShelfShown() {
        tabBar.setVisibility(View.VISIBLE);
        setFloatingViewVisibility(View.VISIBLE);
        if (!isNewUser  && AppPrefs.isBuiltinBookObtained())
            appUpdater.checkUpdate(this, false);

        // The activation report needs isNewUser, which is true only during onCreate on a first
        // start.
        if (isNewUser && !EvveZaApplication.isReportActivateBiEvent) {
            AdReporter.reportEvent(this, builtinSiteId, builtinBookId, builtinBookName);
            EvveZaApplication.isReportActivateBiEvent = true;
        }

        if (!EvveZaApplication.isReportLogin2BiEvent) {
            EvveZaApplication.isReportLogin2BiEvent = true;
            AdReporter.reportSecondary(this, builtinSiteId, builtinBookId, builtinBookName);
        }

        if (!EvveZaApplication.isReportLoginBiEvent)
        {
            EvveZaApplication.isReportLoginBiEvent = true;
            AdReporter.reportPrimary(this, builtinSiteId, builtinBookId, builtinBookName);
        }

        if (AlertWindow.instance != null) {
            AlertWindow.instance.checkShow();
        }
        BiReporter.reportBookshelfButton(this, "home", "show", 0, "");
        AppPrefs.reportCloudyBooks();
    }

    /**
     * Runs when the sign dialog closes and clears both flags that openJumpUrl may have set.
     */
    @Override
    public void dismiss() {
        ViewStateConstants.isShowing = false;
        ViewStateConstants.isRefreshing = false;
    }

    /**
     * Opens the sign dialog's jump URL and sets a flag for the login result. The benefit-login
     * target sets isShowing, a URL containing "cash" sets isRefreshing, and anything else closes
     * the sign dialog at once. The click is logged with the current button type.
     */
    @Override
    public void openJumpUrl(String jumpUrl) {
        if(!TextUtils.isEmpty(jumpUrl)) {
            AppHelper.handleSchemeUrl(this, jumpUrl, null, "30-6-2");
            if(jumpUrl.contains("evveza://login/bookWelfare")){
                ViewStateConstants.isShowing = true;
            } else if(jumpUrl.contains("cash")){
                ViewStateConstants.isRefreshing = true;
            } else {
                NewUserSignDialog signDialog = (NewUserSignDialog)
                        getSupportFragmentManager().findFragmentByTag("cash7SignIn");
                if(signDialog != null && signDialog.isVisible()) {
                    signDialog.dismissSafely();
                }
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("type", "" + SignInDialogHelper.cash7SignInBean.buttonType);
            BiLogManager.getInstance().saveEvent("30-6-2", "click", BiLogManager.getInstance().generateDataFromMap(0, "", params));
        }
    }

    /**
     * On every network change, refreshes the user IP and uploads pending analytics logs; onDestroy
     * unregisters the receiver.
     */
    void registerNetReceiver() {
        NetChangeReceiver.addListener(new NetworkChangeListener() {

            @Override
            public void onNetworkUnavailable() {

            }

            @Override
            public void onNetworkChanged(NetworkUtils.NetworkType status) {
                UserApi.instance().getUserIp(MainActivity.this);
                BiLogManager.getInstance().uploadBiLogs();
            }
        });

        NetChangeReceiver.registerReceiver(this);
    }


    /**
     * Adds one show for the popup id and saves the record. An existing entry is incremented;
     * otherwise a new entry with count 1 and today's date is appended. A null record is replaced
     * by a new one before saving.
     */
    public void recordDialogShown(DialogInfo data, int id) {
        boolean exists = false;
        if (data == null)
            data = new DialogInfo();
        if (data.getDialogList() == null)
            data.setDialogList(new ArrayList<>());
        for (int i = 0; i < data.getDialogList().size(); i++) {
            if (data.getDialogList().get(i).getId() == id) {
                data.getDialogList().get(i).setCount(data.getDialogList().get(i).getCount() + 1);
                exists = true;
                break;
            }
        }
        if (!exists) {
            DialogInfo.DialogListBean bean = new DialogInfo.DialogListBean();
            bean.setId(id);
            bean.setCount(1);
            bean.setDate(AppUtils.getCurrentDate());
            data.getDialogList().add(bean);
        }
        AppPrefs.saveDialogRecord(new Gson().toJson(data));
    }

    /**
     * Request code 101 installs the downloaded update package; other results only reach the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                appUpdater.installDownloadedApk(this);
                break;
        }
    }

    /**
     * Back steps, in order: leave shelf edit mode, close a visible treasure box, return to the
     * shelf from any other tab, then on the shelf show the ad SDK exit prompt or the exit
     * confirmation. The superclass is never called, so back never finishes the activity directly.
     */
    @Override
    public void onBackPressed() {
        if (EvveZaApplication.isEditMenuShow) {
            if (bookShelfFragment != null) {
                bookShelfFragment.exitEditMode();
            }
        } else {
            if(treasureBoxContainer != null && treasureBoxContainer.getVisibility()
                    == View.VISIBLE && treasureBoxContainer.getChildCount() > 0) {
                treasureBoxContainer.removeAllViews();
                treasureBoxContainer.setVisibility(View.GONE);
                return;
            }
            if (currentTabId != R.id.main_tab_0) {
                selectBookshelfTab();
            } else {
                if (AppPrefs.hasAppExitGdtCheckChanged()) {
                    showGdtExitDialog(true);
                    return;
                }
                confirmExit();
            }
        }
    }

    /**
     * Stores nothing and skips the superclass, so no fragment or view state is saved and a
     * recreated activity builds its fragments fresh.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(@NonNull Bundle outState) {
    }

    /**
     * Delivered on a background thread, so each branch posts its tab switch to the UI thread and
     * sets currentTabId there. Rank and welfare events go to tab 2, and both classify events go to
     * tab 3.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBookStoreMessageEvent(BookStoreMessageEvent event) {
        if (event.getEvent() == BookStoreMessageEvent.Event.EVENT_TAB_BOOK_SHELF) {
            runOnUiThread(() -> {
                View tabToolBar = new View(MainActivity.this);
                tabToolBar.setId(R.id.main_tab_0);
                onTabSelected(tabToolBar);
                currentTabId = tabToolBar.getId();
            });
        } else if (event.getEvent() == BookStoreMessageEvent.Event.EVENT_TAB_BOOK_STORE) {
            runOnUiThread(() -> {
                View tabToolBar = new View(MainActivity.this);
                tabToolBar.setId(R.id.main_tab_1);
                onTabSelected(tabToolBar);
                currentTabId = tabToolBar.getId();
                if (bookStoreFragment != null)
                    bookStoreFragment.setChannelTag(event.getChannelTag());
            });
        } else if (event.getEvent() == BookStoreMessageEvent.Event.EVENT_TAB_BOOK_WELFARE) {
            runOnUiThread(() -> {
                View tabToolBar = new View(MainActivity.this);
                tabToolBar.setId(R.id.main_tab_2);
                onTabSelected(tabToolBar);
                currentTabId = tabToolBar.getId();
                if (selectedFragment != null) selectedFragment.setSourceId(event.getChannelTag());
            });
        } else if (event.getEvent() == BookStoreMessageEvent.Event.EVENT_TAB_BOOK_CLASSIFY) {
            runOnUiThread(() -> {
                View tabToolBar = new View(MainActivity.this);
                tabToolBar.setId(R.id.main_tab_3);
                onTabSelected(tabToolBar);
                currentTabId = tabToolBar.getId();
            });
        } else if (event.getEvent() == BookStoreMessageEvent.Event.EVENT_TAB_BOOK_USER_CENTER) {
            runOnUiThread(() -> {
                View tabToolBar = new View(MainActivity.this);
                tabToolBar.setId(R.id.main_tab_4);
                onTabSelected(tabToolBar);
                currentTabId = tabToolBar.getId();
            });
        } else if (event.getEvent() == BookStoreMessageEvent.Event.EVENT_TAB_V3_BOOK_CLASSIFY) {
            runOnUiThread(() -> {
                View tabToolBar = new View(MainActivity.this);
                tabToolBar.setId(R.id.main_tab_3);
                onTabSelected(tabToolBar);
                currentTabId = tabToolBar.getId();
            });
        } else if (event.getEvent() == BookStoreMessageEvent.Event.EVENT_TAB_V3_BOOK_RANK) {
            runOnUiThread(() -> {
                View tabToolBar = new View(MainActivity.this);
                tabToolBar.setId(R.id.main_tab_2);
                onTabSelected(tabToolBar);
                currentTabId = tabToolBar.getId();
            });
        } else if (event.getEvent() == BookStoreMessageEvent.Event.EVENT_BOOK_STORE_CHANNEL) {
            // Switches to the store only if it is not already selected, then sets the channel tag
            // and selects the channel by id.
            runOnUiThread(() -> {
                if (currentTabId != R.id.main_tab_1) {
                    View tabToolBar = new View(MainActivity.this);
                    tabToolBar.setId(R.id.main_tab_1);
                    onTabSelected(tabToolBar);
                    currentTabId = tabToolBar.getId();
                }
                if (bookStoreFragment != null) {
                    bookStoreFragment.setChannelTag(event.getChannelTag());
                    bookStoreFragment.selectChannel(event.getChannelId());
                }
            });
        }
    }

    /**
     * Handles true results by code. Login codes reload the profile after login, show a red-packet
     * sign-in dialog and finish any benefit-login flow. Refresh codes reload data, and pay codes
     * reload after payment. Other codes and false results go to the superclass.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventResult(BooleanValue event) {
        if (event.flag == true) {
            switch (event.code) {
                case 100:
                case 102:
                case 104:
                case 105:
                    if (welfareFragment != null && welfareFragment.isAdded()) {
                        welfareFragment.reloadAfterLogin();
                    }

                    // Sign-in source: 2 on the store tab, 1 on the shelf, 0 elsewhere.
                    int showTab = currentTabId;
                    int fromType = 0;
                    if (showTab == R.id.main_tab_1) fromType = 2;
                    else if (showTab == R.id.main_tab_0) fromType = 1;
                    SignInDialogHelper.showRedPacketSignInDialog(this, fromType);

                    // Set by openJumpUrl for the benefit-login target. After login, the sign
                    // dialog is closed and the benefit page opens with automatic sign-in.
                    if(ViewStateConstants.isShowing) {
                        ViewStateConstants.isLoaded = true;
                        NewUserSignDialog signDialog = (NewUserSignDialog)
                                getSupportFragmentManager().findFragmentByTag("cash7SignIn");
                        if(signDialog != null && signDialog.isVisible()) {
                            signDialog.dismissSafely();
                        }
                        AppHelper.handleSchemeUrl(this, "https://h5.bookapp.example/benefit?YYFullScreen=1&autoCash7SignIn=1", null, null);
                        BiLogManager.getInstance().saveEvent("30-6-4", "show", new HashMap<>());
                    }

                    if(ViewStateConstants.isRefreshing) {
                        NewUserSignDialog signDialog = (NewUserSignDialog)
                                getSupportFragmentManager().findFragmentByTag("cash7SignIn");
                        if(signDialog != null && signDialog.isVisible()) {
                            signDialog.dismissSafely();
                        }
                    }
                    break;
                case 103:
                case 101:
                    if (welfareFragment != null && welfareFragment.isAdded()) {
                        welfareFragment.reloadData();
                    }
                    if(ViewStateConstants.isRefreshing) {
                        NewUserSignDialog signDialog = (NewUserSignDialog)
                                getSupportFragmentManager().findFragmentByTag("cash7SignIn");
                        if(signDialog != null && signDialog.isVisible()) {
                            signDialog.dismissSafely();
                        }
                    }
                    break;
                case 106:
                case 1103:
                    if (welfareFragment != null && welfareFragment.isAdded()) {
                        welfareFragment.reloadAfterPay();
                    }
                    break;
                default:
                    super.onEventResult(event);
                    break;
            }
        } else {
            super.onEventResult(event);
        }
    }

    /**
     * Priority 1 delivers this before default-priority subscribers on the same thread. Code 200
     * passes the code and text to the base login handler, 10 runs the user login event, and 1003
     * refreshes the selected page and the profile gender.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onBusStringEvent(StringValue event) {
        switch (event.code) {
            case 200: {
                loginByWeChat(event.code, event.text);
                break;
            }
            case 10: {
                userLoginEvent();
                break;
            }

            case 1003:
                if (selectedFragment != null && selectedFragment.isAdded()) {
                    selectedFragment.refreshCurrentFragment();
                }
                if (welfareFragment != null && welfareFragment.isAdded()) {
                    welfareFragment.refreshGender();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A tab tap switches first, then logs the tab and its page code. Re-tapping the selected store
     * or selected tab refreshes it. This works because currentTabId still holds the previous id
     * until the last line.
     */
    @Override
    public void onClick(View view) {
        onTabSelected(view);

        if (view.getId() == R.id.main_tab_0) {
            if (tabShelf != null) {
                tabShelf.getClickData();
            }
            NewClickEventHelper.recordPageData(this, "6500");
        } else if (view.getId() == R.id.main_tab_1) {
            if (tabStore != null) {
                tabStore.getClickData();
            }
            NewClickEventHelper.recordPageData(this, "6300");

            if (currentTabId == view.getId()) {
                if (bookStoreFragment !=  null) bookStoreFragment.refreshCurrentPage();
            }
        } else if (view.getId() == R.id.main_tab_2) {
            if (tabWelfare != null) {
                tabWelfare.getClickData();
            }
            NewClickEventHelper.recordPageData(this, "6900");
            EvveZaApplication.isBenefitButtonClicked = true;
        } else if (view.getId() == R.id.main_tab_3) {
            if (tabSelected != null) {
                tabSelected.getClickData();
            }
            NewClickEventHelper.recordPageData(this, "6400");

            if (currentTabId == view.getId()) {
                if (selectedFragment != null && selectedFragment.isAdded()) {
                    selectedFragment.refreshCurrentFragment();
                }
            }
        } else if (view.getId() == R.id.main_tab_4) {
            if (tabProfile != null) {
                tabProfile.getClickData();
            }
            NewClickEventHelper.recordPageData(this, "6600");
        }
        currentTabId = view.getId();
    }

    /**
     * Detaches the current splash view from its parent and forgets it; does nothing when none is
     * held.
     */
    private void removeSplashAd() {
        if (splashAdView != null) {
            AppUtils.removeFromParent(splashAdView);
            splashAdView = null;
        }
    }

    /**
     * Created in onCreate, passed to the delayed welfare dialog and closed in onPause.
     */
    InterstitialAd interstitialAd;
    /**
     * Sets up the window, reads the builtin book extras, configures each tab from the remote
     * config and decides the first-start state. It then selects the start tab and registers
     * EventBus and the network receiver. Last, it handles the deep link, delayed dialogs and any
     * push extras.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        // The transition feature has to be requested before the content view is set, so this runs
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            builtinBookName = bundle.getString("intent_builtin_book_name", "");
            builtinBookId = bundle.getString("intent_builtin_book_id", "");
            builtinChapterId = bundle.getString("intent_builtin_chapter_id", "");
            builtinSiteId = bundle.getString("intent_builtin_site_id", "");
        }
        setContentView(R.layout.activity_main);
        // 清除全屏标志
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Clears only the fullscreen bit and keeps the other window flags.
        layoutParams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(layoutParams);

        AdManager2.getInstance().updateBaiduLayout(this, 15, 95);
        AdManager2.getInstance().attachContext(this);
        StartupHelper.updateBadge(0, this);
        EvveZaApplication.setBadgeNum(0);

        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).autoDarkModeEnable(true).hideBar(BarHide.FLAG_SHOW_BAR).init();
        DbHelper.getInstance(this);
        WechatApi.getInstance().registerApp(this);

        interstitialAd = new InterstitialAd();
        interstitialAd.setActivity(this);

        tabBar = findViewById(R.id.tool_bar);
        adContainer = findViewById(R.id.ad_container_floating_icon);

        tabSelected = findViewById(R.id.main_tab_3);
        tabSelected.setOnClickListener(this);

        tabStore = findViewById(R.id.main_tab_1);
        tabStore.setTrackInfo("30-1-2", 0, "20", new HashMap<>());
        tabStore.setOnClickListener(this);

        tabWelfare = findViewById(R.id.main_tab_2);
        tabWelfare.setOnClickListener(this);

        // Remote tab config: status 1 shows the tab with remote images, text and tracking id, and
        // any other status hides it. Without a config, the tab keeps a built-in image and a
        // separate tracking code.
        if (EvveZaApplication.getInstance().welfareTabConfig != null) {
            if (EvveZaApplication.getInstance().welfareTabConfig.status == 1) {
                tabWelfare.setTrackInfo("30-1-6", EvveZaApplication.getInstance().welfareTabConfig.jumpUrlId, "20", new HashMap<>());
                tabWelfare.setVisibility(View.VISIBLE);
                tabWelfare.setData(EvveZaApplication.getInstance().welfareTabConfig.imageUrl
                        , EvveZaApplication.getInstance().welfareTabConfig.focusImageUrl
                        , EvveZaApplication.getInstance().welfareTabConfig.description
                        , R.drawable.tool_bar_book_welfare_sel);
            } else {
                tabWelfare.setVisibility(View.GONE);
            }
        } else {
            tabWelfare.setTrackInfo("30-1-9", 0, "20", new HashMap<>());
            tabWelfare.setImg(R.drawable.tool_bar_book_welfare_sel);
        }

        if (EvveZaApplication.getInstance().bookSelectedTabConfig != null) {
            if (EvveZaApplication.getInstance().bookSelectedTabConfig.status == 1) {
                tabSelected.setTrackInfo("30-1-7", EvveZaApplication.getInstance().bookSelectedTabConfig.jumpUrlId, "20", new HashMap<>());
                tabSelected.setVisibility(View.VISIBLE);
                tabSelected.setData(EvveZaApplication.getInstance().bookSelectedTabConfig.imageUrl
                        , EvveZaApplication.getInstance().bookSelectedTabConfig.focusImageUrl
                        , EvveZaApplication.getInstance().bookSelectedTabConfig.description
                        , R.drawable.tool_bar_book_select_sel);
            } else {
                tabSelected.setVisibility(View.GONE);
            }
        } else {
            tabSelected.setTrackInfo("30-1-8", 0, "20", new HashMap<>());
            tabSelected.setImg(R.drawable.tool_bar_book_select_sel);
        }

        tabShelf = findViewById(R.id.main_tab_0);
        tabShelf.setTrackInfo("30-1-1", 0, "20", new HashMap<>());
        tabShelf.setOnClickListener(this);

        tabProfile = findViewById(R.id.main_tab_4);
        tabProfile.setTrackInfo("30-1-5", 0, "20", new HashMap<>());
        tabProfile.setOnClickListener(this);
        /*更新我的tab状态*/
        updateProfileRedDot();

        appUpdater.setCallback(new AppUpdater.UpdateCallback() {
            @Override
            public void onUpdateAvailable() {
                // 设置默认值
                ensureDefaultSettings();
                updateProfileRedDot();
            }

            @Override
            public void onNoUpdate() {
                try {
                    if(bookShelfFragment != null && bookShelfFragment.recommend != null)
                        showRecommendDialog(bookShelfFragment.recommend, "1");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Users who already got the builtin book are marked as not first-start here, before the
        // first-start flag is read, so they never count as new.
        if (AppPrefs.isBuiltinBookObtained()){
            AppPrefs.markAppNotFirstStart();
        } else {
            // For a first-time user, a complete builtin book from the extras stores the UNKNOWN
            // name as the source channel.
            if (!TextUtils.isEmpty(builtinBookName) && !TextUtils.isEmpty(builtinBookId)
                    && !TextUtils.isEmpty(builtinChapterId)) {
                AppPrefs.saveBiSourceChannelId(UserSex2.UNKNOWN.getName());
            }
        }
        // 检查是否第一次启动
        isNewUserInit = isNewUser = AppPrefs.isAppFirstStart();
        // isNewUser was just read from the first-start flag. Clearing the flag now means only the
        // first launch sees true; a new user also restarts the read guide and stores the first
        // start time.
        AppPrefs.markAppNotFirstStart();
        if (isNewUser) {
            AppPrefs.saveReadGuideStep(0);
            AppPrefs.saveAppFirstStartTime();
        }

        // The shelf is selected first, then onShelfShown runs its reports while isNewUser still
        // holds the first-start value.
        selectBookshelfTab();
        onShelfShown();

        if (EvveZaApplication.getInstance().welfareTabConfig != null
                && EvveZaApplication.getInstance().welfareTabConfig.status != 1) {
            tabWelfare.setVisibility(View.GONE);
        }

        if (EvveZaApplication.getInstance().bookSelectedTabConfig != null
                && EvveZaApplication.getInstance().bookSelectedTabConfig.status != 1) {
            tabSelected.setVisibility(View.GONE);
        }

        View tabToolBar = new View(MainActivity.this);
        // Start tab from the app-wide checkTabIndex: 2 opens the store, 5 the profile, 6 the
        // welfare slot and 7 the selected slot. Other values stay on the shelf.
        switch (EvveZaApplication.checkTabIndex) {
            case 2:
                currentTabId = R.id.main_tab_1;
                tabToolBar.setId(R.id.main_tab_1);
                onTabSelected(tabToolBar);
                break;
            case 5:
                currentTabId = R.id.main_tab_4;
                tabToolBar.setId(R.id.main_tab_4);
                onTabSelected(tabToolBar);
                break;
            case 6:
                currentTabId = R.id.main_tab_2;
                tabToolBar.setId(R.id.main_tab_2);
                onTabSelected(tabToolBar);
                break;
            case 7:
                currentTabId = R.id.main_tab_3;
                tabToolBar.setId(R.id.main_tab_3);
                onTabSelected(tabToolBar);
                break;
        }

        // From here on isNewUser is false, so the welfare dialog check below relies on
        // isNewUserInit.
        isNewUser = false;
        // 更新登录次数
        String loginCount = AppPrefs.getLoginCount();
        // Launch counter: no value becomes "1" and "1" becomes "n". showRecommendDialog skips
        // popups while it is "1", which covers the whole first launch session.
        if (loginCount == null) {
            AppPrefs.saveLoginCount("1");
        } else if (loginCount.equals("1")) {
            AppPrefs.saveLoginCount("n");
        }

        DownloadService.checkDownloads(this);
        // 注册EventBus消息接收
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // 注册网络状况监听
        registerNetReceiver();

        runOnUiThread(()-> {
            // Caches the notch height once in shared state; a non-zero value is kept.
            if(ViewStateConstants.visibilityState == 0) {
                ViewStateConstants.visibilityState = ImmersionBar.getNotchHeight(this);
            }
        });

        // The deep link is handled after the start tab is set, so a deep-link tab switch replaces
        // it.
        handleDeepLink(bundle);
        // Posted 100 ms later on the welfare tab view's queue; failures are logged and ignored.
        tabWelfare.postDelayed(() -> {
            try {
                AppInfoHolder.getInstance().updateActivityName(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 100);


        // Returning users get the welfare dialog 400 ms later, unless the interstitial has already
        // shown.
        if(!isNewUserInit && !interstitialAd.showed) {
            RaffleDialogManager.getInstance().showWelfareDialogDelayed(this, interstitialAd, 400);
        }

        AdLogUploader.getInstance().uploadRetryFiles();

        if(isNewUser) {
            return;
        }
        try {
            // The push payload arrives in the extras t (type) and s (content).
            if (!getIntent().hasExtra("t")) {
                return;
            }
            handlePushEvent(getIntent().getStringExtra("t"), getIntent().getStringExtra("s"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the alert window, ad manager, window stack, download binding and open dialogs, and
     * saves read seconds before the superclass runs. EventBus and the network receiver are
     * unregistered after it.
     */
    @Override
    protected void onDestroy() {
        if (AlertWindow.instance != null)
            AlertWindow.instance.closeView();
        AdManager2.getInstance().release();
        WindowStack.getInstance().clear();
        DownloadServiceHelper.getInstance().unbindService();

        if (recommendDialog != null)
            recommendDialog.dismiss();

        if (bannerDialog != null)
            bannerDialog.dismiss();

        EvveZaApplication app = (EvveZaApplication) this.getApplicationContext();
        app.saveReadSeconds();
        super.onDestroy();
        // 注销EventBus消息接收
        EventBus.getDefault().unregister(this);
        // 注销网络状况监听
        NetChangeReceiver.unregister(this);
    }

    /**
     * Night-mode events arrive on a background thread, so the mask and the floating view are
     * updated on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onJSMessageEvent(JSMessageEvent event) {
        try {
            if (event.getEvent() == JSMessageEvent.JSEvent.UPDATE_NIGHT_MODE) {
                runOnUiThread(() -> {
                    applyNightMode();
                    setFloatingViewNightMode();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes open popups and replaces the old intent, so getIntent reads the new extras. Then
     * clears the badge, hides the floating view and handles deep link and push extras as onCreate
     * does.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (recommendDialog != null)
            recommendDialog.dismiss();

        if (bannerDialog != null)
            bannerDialog.dismiss();

        setIntent(intent);
        StartupHelper.updateBadge(0, this);
        setFloatingViewVisibility(View.GONE);
        EvveZaApplication.setBadgeNum(0);

        handleDeepLink(intent.getExtras());
        try {
            if (!getIntent().hasExtra("t")) {
                return;
            }
            handlePushEvent(getIntent().getStringExtra("t"), getIntent().getStringExtra("s"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the floating icon ad and closes a shown interstitial when the screen is left.
     */
    @Override
    public void onPause() {
        super.onPause();
        releaseFloatingAd();
        if(interstitialAd != null) {
            interstitialAd.closeIfShown();
        }
    }

    /**
     * Each resume reloads the profile after a recharge, reapplies night mode and refreshes the
     * shelf. It also fetches the raffle config 50 ms later, logs tab shows and settles a pending
     * treasure-box reward.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // rechargeSucceeded is cleared only after a reload, so it stays set while the profile
        // fragment is absent.
        if (rechargeSucceeded && welfareFragment != null && welfareFragment.isAdded()) {
            welfareFragment.reloadAfterResume();
            rechargeSucceeded = false;
        }

        AdManager2.getInstance().onActivityPause(this);
        ImmersionBar.with(this).fullScreen(false).init();
        // 加载设置并应用
        applyNightMode();

        if (bookShelfFragment != null)
            bookShelfFragment.refreshView();

        if (needRefreshTab) {
            setFloatingViewVisibility(View.GONE);
            needRefreshTab = false;
        }

        RaffleDialogManager.getInstance().fetchRaffleConfigDelayed(this, 50);
        refreshTabDots();
        settleTreasureBox();

        // Same splash-float handoff as in handleDeepLink; clearing the flag first makes it run
        // once.
        if(SplashFloatManager.getInstance().zoomedOut) {
            SplashFloatManager.getInstance().zoomedOut = false;
            removeSplashAd();
            SplashFloatManager splashFloatManager = SplashFloatManager.getInstance();
            SplashAD splashAD = splashFloatManager.getSplashAD();
            splashAdView = splashFloatManager.moveFloatToContainer(
                    (ViewGroup) getWindow().getDecorView(),
                    findViewById(android.R.id.content),
                    new SplashFloatManager.AnimationCallback() {
                        @Override
                        public void onEnd() {
                            splashAD.zoomOutAnimationFinish();
                        }

                        @Override
                        public void onStart(int animDuration) {

                        }
                    });
        }
    }

    /**
     * Reports a show for each tab view that exists.
     */
    private void refreshTabDots() {
        if (tabShelf != null)
            tabShelf.reportShow();
        if (tabStore != null)
            tabStore.reportShow();
        if (tabProfile != null)
            tabProfile.reportShow();
        if (tabWelfare != null)
            tabWelfare.reportShow();
        if (tabSelected != null)
            tabSelected.reportShow();
    }

    /**
     * 更新我的tab状态
     */
    private void updateProfileRedDot() {
        // The profile dot shows when the stored dot flag is on, or when the stored link differs
        // from the app's current personTabDot. Opening the profile tab saves the link and turns
        // the flag off, which clears both conditions.
        tabProfile.setRedDotVisibility(View.GONE);
        if (ViewStateConstants.showValue.equals(AppPrefs.getAppRedDot())) {
            tabProfile.setRedDotVisibility(View.VISIBLE);
        }

        if (!EvveZaApplication.personTabDot
                .equals(AppPrefs.getAppRedDotLink()))
            tabProfile.setRedDotVisibility(View.VISIBLE);
    }

    /**
     * 确保默认设置值存在
     */
    private void ensureDefaultSettings() {
        // Seeds both dot flags as shown when they were never stored, so the first available update
        // lights the profile dot.
        if (AppPrefs.getAppRedDot() == null)
            AppPrefs.saveAppRedDotState(ViewStateConstants.showValue);

        if (AppPrefs.getJsNeedShowRedDot() == null)
            AppPrefs.saveJsRedDot(ViewStateConstants.showValue);
    }

    /**
     * Completes the chest flow once the video has finished and the reward event has arrived. The
     * box is removed, a toast reports the coins or the error, and the task is saved.
     * chestSpeechDone and chestSuccess are reset, so the toast appears once per reward event.
     */
    private void settleTreasureBox() {
        if (chestOpened && chestSpeechDone) {
            chestOpened = false;
            chestSpeechDone = false;

            chestOpened = true;

            if (treasureBoxContainer != null) {
                treasureBoxContainer.removeAllViews();
                treasureBoxContainer.setVisibility(View.GONE);
            }

            treasureBox = null;

            String title = "";
            final AppBasicInfo.ChestTaskBean taskBean = EvveZaApplication.getInstance().chestTaskBean;
            if(chestSuccess) {
                // Example: a task worth 50 coins gives a success text ending in 50 and the coin
                // word; a failure with an empty message uses the default failure text.
                title = "成功打开宝箱，获得" + taskBean.coins + "金币";
            } else {
                title = TextUtils.isEmpty(chestErrorMessage) ? "奖励领取失败" : chestErrorMessage;
            }
            chestSuccess = false;

            ToastHelper.show(this, title, Toast.LENGTH_LONG);
            AppPrefs.saveTreasureBox(taskBean);
        }
    }

    /**
     * Accepts only reward events for the current chest task id; with no chest loaded it returns at
     * once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechEvent(RewardAdNotifyEvent event) {
        try {
            if(TextUtils.isEmpty(chestRewardId))
                return;

            if(chestRewardId.equals(event.getTaskId())) {
                chestSpeechDone = true;
                chestSuccess = event.isSuccess();
                chestErrorMessage = event.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBenefitLoginDialogEvent(BenefitLoginEvent event) {
    }

    /**
     * Forwards cloud shelf sync results only when something changed and the shelf fragment exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncCloudyBookMessageEvent(CloudShelfSyncEvent event) {
        if(event.isChanged() && bookShelfFragment != null) {
            bookShelfFragment.onCloudShelfSync(event);
        }
    }

    /**
     * Makes the first-focus work run once per activity instance.
     */
    private boolean hasCheckedWindowFocus;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus losses, and any focus after the first, are ignored.
        if(hasCheckedWindowFocus || !hasFocus) return;

        // 首次获得焦点且非新用户时处理弹窗
        if(!isNewUser) {
            // On first focus, an alert ad is built with a listener that always allows showing, and
            // closeAd is called on it.
            new AlertAd(this, new AlertWindow.AlertWindowListener() {
                @Override
                public boolean canShow() {
                    return true;
                }

                @Override
                public void show() {

                }

                @Override
                public void hide() {

                }
            }).closeAd();
        }
        hasCheckedWindowFocus = true;
    }

    /**
     * Always allows the sign dialog.
     */
    public boolean isCanShowSignDialog() {
        return true;
    }


    public void notifyAdLoading() {}

    /**
     * 应用夜间模式
     * <p>
     * 检查用户设置中的夜间模式偏好，并在需要时应用黑暗主题。
     */
    public void applyNightMode() {
        try {
            ReadSettingInfo settingInfo = AppPrefs.getReadSetting();
            if (settingInfo != null && settingInfo.isNight()) {
                findViewById(R.id.main_mask).setVisibility(View.VISIBLE);
                AppHelper.setNavigationBarColor(R.color.readMenu, this);

            } else {
                findViewById(R.id.main_mask).setVisibility(View.GONE);
                AppHelper.setNavigationBarColor(R.color.color_white, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies only while tab index 2 is selected: type 1 gives light status-bar icons, type 2 dark
     * ones, and other types change nothing.
     */
    public void setStatusBarTextColor( int colorType) {
        if (currentTab == 2) {// 仅福利tab生效
            if (colorType == 1 )
                com.blankj.utilcode.util.BarUtils.setStatusBarLightMode(this, false);
            else if (colorType == 2) {
                com.blankj.utilcode.util.BarUtils.setStatusBarLightMode(this, true);
            }
        }
    }

    /**
     * 显示底部Tab悬浮广告
     */
    public void showFloatingIconAd() {
        // Replaces any floating ad. The old container is hidden, the area is made visible and
        // emptied, and a new controller built with 31 is attached and loaded.
        releaseFloatingAd(); // 先释放之前的
        adContainer.setVisibility(View.VISIBLE);
        adContainer.removeAllViews();
        floatingIconAd  = new FloatingIconAdController(31);
        floatingIconAd.attach(adContainer);
        floatingIconAd.loadDefault();
    }

    /**
     * Looks up the container on each call, puts a new box view in it and shows it.
     * treasureBoxContainer stays null until this runs, which is why the other code checks it for
     * null.
     */
    public void showTreasureBox() {
        treasureBoxContainer = findViewById(R.id.treasure_box_container);
        treasureBox = new TreasureBoxView(this);
        treasureBoxContainer.removeAllViews();
        treasureBoxContainer.addView(treasureBox);
        treasureBoxContainer.setVisibility(View.VISIBLE);
        BiLogManager.getInstance().saveEvent("33-12-4", "show", new HashMap<>());
    }
}
