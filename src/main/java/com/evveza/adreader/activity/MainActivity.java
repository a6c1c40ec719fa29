/*
 * Runs the home screen: a bottom bar of ToolBar tabs whose taps, push payloads, deep-link extras
 * and EventBus events all lead to onTabSelected. That method calls switchTab, which hides every
 * tab fragment and then adds or shows the chosen one in a single transaction, updates the tab
 * highlighting and may offer a recommendation popup. Fragments are cached in fields, so each is
 * built once per activity instance and afterwards only shown or hidden. Recommendation popups are
 * rationed per group per day through a JSON DialogInfo stored via q70, which is pruned to today's
 * entries on every load. onCreate selects the bookshelf tab first, so the shelf fragment exists
 * before a stored start tab, a deep link or push data needs it.
 */
package com.evveza.adreader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.umzid.pro.a80;
import com.umeng.umzid.pro.d30;
import com.umeng.umzid.pro.e70;
import com.umeng.umzid.pro.ea0;
import com.umeng.umzid.pro.f70;
import com.umeng.umzid.pro.h20;
import com.umeng.umzid.pro.h70;
import com.umeng.umzid.pro.k70;
import com.umeng.umzid.pro.ma0;
import com.umeng.umzid.pro.n10;
import com.umeng.umzid.pro.n70;
import com.umeng.umzid.pro.o10;
import com.umeng.umzid.pro.p30;
import com.umeng.umzid.pro.p70;
import com.umeng.umzid.pro.q70;
import com.umeng.umzid.pro.r80;
import com.umeng.umzid.pro.s80;
import com.umeng.umzid.pro.t10;
import com.umeng.umzid.pro.z60;
import com.umeng.umzid.pro.z70;
import com.umeng.umzid.pro.za0;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.app.DialogInfo;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.bean.shelf.BookShelfRecommend;
import com.evveza.adreader.fragment.BookSelectedFragment;
import com.evveza.adreader.fragment.BookShelfFragment;
import com.evveza.adreader.fragment.BookStoreFragment;
import com.evveza.adreader.fragment.BookStoreSinglePageFragment;
import com.evveza.adreader.fragment.BookWelfareFragment;
import com.evveza.adreader.fragment.DrainageListener;
import com.evveza.adreader.fragment.PersonalFragment;
import com.evveza.adreader.fragment.WebViewFragment;
import com.evveza.adreader.fragment.upgrade.UpgradeFragment;
import com.evveza.adreader.fragment.upgrade.UpgradeProgressFragment;
import com.evveza.adreader.service.api.ShelfApi;
import com.evveza.adreader.service.api.UserApi;
import com.evveza.adreader.service.download.apk.DownloadService;
import com.evveza.adreader.service.speech.SpeechService;
import com.evveza.adreader.util.NetChangeReceiver;
import com.evveza.adreader.util.NetChangeListener;
import com.evveza.adreader.util.DateUtils;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.GuideUtils;
import com.evveza.adreader.util.ShelfUtils;
import com.evveza.adreader.util.TabDotState;
import com.evveza.adreader.util.TaskScheduler;
import com.evveza.adreader.util.ChannelType;
import com.evveza.adreader.view.BookShelfGuideView;
import com.evveza.adreader.view.ToolBar;
import com.evveza.adreader.view.dlg.AlertWindow;
import com.evveza.adreader.view.dlg.RecommendDialog;
import com.evveza.adreader.view.dlg.ExitDialog;
import com.evveza.adreader.view.dlg.NewUserDialog;
import com.evveza.adreader.wxapi.WechatApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description 首页activity
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bottom bar whose children must be ToolBar views in the order shelf, store, welfare, select,
     * personal; updateTabState casts every child and checks the one whose position equals the tab
     * index.
     */
    public ViewGroup mTabBar;
    /**
     * Container for the floating icon views; updateTabState keeps it visible only while tab index
     * 2 (welfare) is current, and otherwise empties and hides it.
     */
    private ViewGroup floatingIconContainer;

    /**
     * Looked up in initBookShelfGuide and null until then, which is why every other use checks it
     * for null before hiding it.
     */
    private BookShelfGuideView guideView;
    /**
     * Each tab fragment is created the first time its tab is selected and afterwards only shown or
     * hidden; a null field means that page has not been added in this activity instance.
     */
    private BookShelfFragment bookShelfFragment;
    private BookStoreFragment bookStoreFragment;
    private BookSelectedFragment bookSelectFragment;
    private PersonalFragment personalFragment;
    /**
     * storePageFragment serves the welfare tab's single-channel route and storePageFragment2 the
     * book-select tab's; each keeps the channel it was created with.
     */
    private BookStoreSinglePageFragment storePageFragment;
    private BookStoreSinglePageFragment storePageFragment2;
    /**
     * webFragment is the welfare tab's web page and webFragment2 the book-select tab's; the URL
     * passed to the show methods only matters when the fragment is first created.
     */
    private WebViewFragment webFragment;
    private WebViewFragment webFragment2;
    private BookWelfareFragment welfareFragment;

    /**
     * Filled from deep-link extras by handleDeepLink; the pair is read by the openBook callbacks,
     * where both being non-empty counts as a book to open.
     */
    private String deepLinkBookId;
    private String deepLinkChapterId;

    /**
     * Taken from q70.j in onCreate and set back to false at the end of onCreate's tab setup, so it
     * is true only during the early part of a first launch.
     */
    private boolean isFirstLaunch;
    /**
     * k70 instance used by onCreateFragments, by the callbacks registered in onCreate and by
     * onActivityResult for request code 101.
     */
    private final k70 upgradeManager = new k70();

    /**
     * currentTab is the positional index 0 to 4 written by updateTabState; currentTabId is the
     * view id of the selected tab, and it is what back handling, login-tip checks and login
     * results compare against.
     */
    private int currentTab = 0;
    private int currentTabId = 0;
    /**
     * Built-in book extras from the launching intent, defaulting to empty strings so
     * TextUtils.isEmpty checks behave when extras are absent; dealWithPushData also overwrites the
     * id and chapter.
     */
    private String builtinBookName = "", builtinBookId = "", builtinChapterId = "", builtinSiteId = "";

    /**
     * When true, onResume hides the floating view once and resets the flag to false.
     */
    private boolean needRefreshFloating = false;
    /**
     * Makes onWindowFocusChanged do its work only on the first gain of focus.
     */
    private boolean hasWindowFocused;

    private ToolBar bookSelectToolBar;
    private ToolBar personalToolBar;
    private ToolBar welfareToolBar;
    private RecommendDialog recommendDialog;
    private NewUserDialog newUserDialog;
    /**
     * Set when the new-user dialog or a recommendation dialog is shown; while it is true,
     * showRecommendDialog returns at once.
     */
    private boolean newUserDialogShowing = false;

    /**
     * Instance created by showFloatingIconAd; stopFloatingAd stops it on pause and before a
     * replacement is created.
     */
    private d30 floatingAd;

    /**
     * No-op until showFloatingIconAd has run at least once.
     */
    private void stopFloatingAd() {
        if (floatingAd != null) {
            floatingAd.n();
        }
    }

    /**
     * 获取引导弹窗列表
     *
     */
    private DialogInfo loadDialogInfo() {
        // Returns null when nothing is stored (null or empty string); otherwise it parses the
        // JSON, drops every entry whose date is not today and writes the pruned copy back, so
        // counts restart each day. Example: stored entries dated yesterday with count 2 and today
        // with count 1 leave only today's entry, both in the return value and in storage.
        DialogInfo dialogInfoChecked = null;
        String info = q70.u(this);
        if (info != null && info.length() > 0) {
            Gson gson = new Gson();
            dialogInfoChecked = gson.fromJson(info, DialogInfo.class);

            String now = DateUtils.getToday();

            if (dialogInfoChecked != null && dialogInfoChecked.getDialogList() != null) {
                // Iterator.remove lets stale entries be dropped while walking the same list.
                for (Iterator<DialogInfo.DialogListBean> it = dialogInfoChecked.getDialogList().iterator(); it.hasNext(); ) {
                    DialogInfo.DialogListBean dibean = it.next();
                    if (!now.equals(dibean.getDate())) {
                        it.remove();
                    }
                }
                // Only rewritten when the parsed object carries a list; JSON without a dialog list
                // is returned as parsed and not saved again.
                q70.s1(MainActivity.this, new Gson().toJson(dialogInfoChecked));
            }
        }
        return dialogInfoChecked;
    }

    /**
     * channel and classify only reach the fragment when it is first created; later calls just show
     * the existing instance and ignore the new arguments.
     */
    private void showBookSelectFragment(FragmentTransaction mTransaction, int layoutContainerId, String channel, String classify) {

        if (bookSelectFragment == null) {
            bookSelectFragment = BookSelectedFragment.newInstance(false, channel, classify, "");
            mTransaction.add(layoutContainerId, bookSelectFragment, BookSelectedFragment.class.getName());
        } else {
            mTransaction.show(bookSelectFragment);
        }
    }

    private void showBookShelfFragment(FragmentTransaction mTransaction, int layoutContainerId) {
        if (bookShelfFragment == null) {
            // Receives the built-in extras at creation, so onCreate must read them from the intent
            // before initFragment first selects the shelf.
            bookShelfFragment = BookShelfFragment.newInstance(builtinBookName, builtinBookId, builtinChapterId);
            mTransaction.add(layoutContainerId, bookShelfFragment, BookShelfFragment.class.getName());

            // Listener used by the shelf fragment to close the guide and popups, to ask for the
            // login tip, and to learn whether a built-in or deep-linked book is waiting to be
            // opened.
            bookShelfFragment.setDrainageListener(new DrainageListener() {
                @Override
                public void closeGuideView() {
                    // Hides the guide, and passes false to q70.N0, only when it is visible, then
                    // dismisses any recommendation dialog; exceptions are printed and swallowed.
                    try {
                        if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
                            guideView.setVisibility(View.GONE);
                            q70.N0(MainActivity.this, false);
                        }
                        if (recommendDialog != null) {
                            recommendDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void checkShowTipLoginDialog() {
                    // On the shelf the tip also needs q70.z to be true, and GuideUtils gets type
                    // 1; on the store tab only GuideUtils decides, with type 2. When it returns
                    // true, the guide and recommendation dialog are cleared so they do not stack
                    // under the tip.
                    if (currentTabId == R.id.tool_bar_bookshelf && q70.z(MainActivity.this)) {
                        if (GuideUtils.showTipLoginDialog(MainActivity.this, 1)) {
                            if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
                                guideView.setVisibility(View.GONE);
                                q70.N0(MainActivity.this, false);
                            }
                            if (recommendDialog != null) {
                                recommendDialog.dismiss();
                            }
                        }
                    } else if (currentTabId == R.id.tool_bar_book_store) {
                        if (GuideUtils.showTipLoginDialog(MainActivity.this, 2)) {
                            if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
                                guideView.setVisibility(View.GONE);
                                q70.N0(MainActivity.this, false);
                            }
                            if (recommendDialog != null) {
                                recommendDialog.dismiss();
                            }
                        }
                    }
                }

                @Override
                public boolean openBook() {
                    // && binds tighter than ||, so this is true when the full built-in triple
                    // (name, id, chapter) is present or when the deep-link pair is present; for
                    // example an empty built-in name with both deep-link ids set still returns
                    // true.
                    return !TextUtils.isEmpty(builtinBookName) && !TextUtils.isEmpty(builtinBookId) && !TextUtils.isEmpty(builtinChapterId)
                            || !TextUtils.isEmpty(deepLinkBookId) && !TextUtils.isEmpty(deepLinkChapterId);
                }
            });
            // Second listener: lets the shelf fragment set the bottom bar's visibility and request
            // either kind of popup from this activity.
            bookShelfFragment.setInteractionListener(new BookShelfFragment.InteractionListener() {
                @Override
                public void setTabBarVisibility(int visibility) {
                    mTabBar.setVisibility(visibility);
                }

                @Override
                public void showDialog(BookShelfRecommend recommend, String position) {
                    showRecommendDialog(recommend, position);
                }

                @Override
                public void showNewUserDialog(BookShelfRecommend.NewUserBean.NewUserBookBean listBeanX) {
                    // The flag is raised before the dialog is shown, so recommendation popups
                    // asked for afterwards are suppressed; a click opens the book's jumpUrl and
                    // calls f70.w with code 105 and the book id.
                    newUserDialogShowing = true;
                    newUserDialog = NewUserDialog.show(MainActivity.this, listBeanX, listBean -> {
                        AppUtils.openUrl(MainActivity.this, listBean.getJumpUrl(),"","");
                        f70.w(MainActivity.this, "105", "click", listBean.getBookId(), "0");
                    });
                }
            });

        } else {
            mTransaction.show(bookShelfFragment);
        }
    }

    private void showBookStoreFragment(FragmentTransaction mTransaction, int layoutContainerId) {
        if (bookStoreFragment == null) {
            bookStoreFragment = BookStoreFragment.newInstance();
            // Same close and openBook logic as the shelf listener, except that
            // checkShowTipLoginDialog does nothing for this fragment.
            bookStoreFragment.setDrainageListener(new DrainageListener() {
                @Override
                public void closeGuideView() {
                    try {
                        if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
                            guideView.setVisibility(View.GONE);
                            q70.N0(MainActivity.this, false);
                        }
                        if (recommendDialog != null) {
                            recommendDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void checkShowTipLoginDialog() {

                }

                @Override
                public boolean openBook() {
                    return !TextUtils.isEmpty(builtinBookName) && !TextUtils.isEmpty(builtinBookId) && !TextUtils.isEmpty(builtinChapterId)
                            || !TextUtils.isEmpty(deepLinkBookId) && !TextUtils.isEmpty(deepLinkChapterId);
                }
            });
            mTransaction.add(layoutContainerId, bookStoreFragment, BookStoreFragment.class.getName());
        } else {
            mTransaction.show(bookStoreFragment);
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread
     * building the activity, the main thread. Message 3 polls q70.l0 every 100 ms until it returns
     * a non-empty string, then asks the shelf fragment once for its recommendation data; onDestroy
     * removes pending messages, which stops the loop.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3) {
                if(q70.l0(MainActivity.this).length() > 0){
                    if(bookShelfFragment != null){
                        bookShelfFragment.getBookShelfRecommend(false, null);
                    }
                }else{
                    messageHandler.sendEmptyMessageDelayed(3, 100);
                }
            }
        }
    };

    /**
     * Single instance; chan is only applied when the fragment is created, later calls show it as
     * it was built.
     */
    private void showStorePageFragment(FragmentTransaction mTransaction, int layoutContainerId, String chan) {

        if (storePageFragment == null) {
            storePageFragment = BookStoreSinglePageFragment.newInstance(chan);
            mTransaction.add(layoutContainerId, storePageFragment, BookStoreSinglePageFragment.class.getName());
        } else {
            mTransaction.show(storePageFragment);
        }
    }

    private void showStorePageFragment2(FragmentTransaction mTransaction, int layoutContainerId, String chan) {

        if (storePageFragment2 == null) {
            storePageFragment2 = BookStoreSinglePageFragment.newInstance(chan);
            mTransaction.add(layoutContainerId, storePageFragment2, BookStoreSinglePageFragment.class.getName());
        } else {
            mTransaction.show(storePageFragment2);
        }
    }

    /**
     * Welfare page instance shared by both configurable tabs; whichever tab first routes to it
     * creates it.
     */
    private void showWelfareFragment(FragmentTransaction mTransaction, int layoutContainerId) {
        if (welfareFragment == null) {
            welfareFragment = BookWelfareFragment.newInstance();
            mTransaction.add(layoutContainerId, welfareFragment, BookWelfareFragment.class.getName());
        } else {
            mTransaction.show(welfareFragment);
        }
    }


    /**
     * 显示推荐弹窗
     */
    private void showRecommendDialog(BookShelfRecommend bookShelfRecommend, String position) {
        // Checks run in order and each cancels the popup: an upgrade or upgrade-progress fragment
        // is attached, another dialog has set newUserDialogShowing, the data has no popup groups,
        // q70.C reports "1", the one-shot skipGuideFlag is set (and is cleared here), or there is
        // no shelf fragment.
        Fragment upgradeFragment = getSupportFragmentManager().findFragmentByTag(UpgradeFragment.TAG_UPGRADE);
        Fragment upgradeProgressFragment = getSupportFragmentManager().findFragmentByTag(UpgradeProgressFragment.TAG_UPGRADE_PROGRESS);
        if (upgradeFragment != null || upgradeProgressFragment != null) {
            return;
        }
        if (newUserDialogShowing) {
            return;
        }

        if (bookShelfRecommend != null && bookShelfRecommend.getPopupGroups() != null && bookShelfRecommend.getPopupGroups().size() > 0) {

            if ("1".equals(q70.C(this))) {
                return;
            }
            if (GuideUtils.skipGuideFlag) {
                GuideUtils.skipGuideFlag = false;
                return;
            }
            // Loaded once per call and updated in place by setDialogCount, so the count saved
            // below includes the entries from earlier calls today.
            DialogInfo dialogInfo = loadDialogInfo();
            List<BookShelfRecommend.PopupGroupBean> groups = bookShelfRecommend.getPopupGroups();
            if (bookShelfFragment == null) {
                return;
            }
            // Takes the first group whose count today is below popCount and whose popPosition
            // contains this position ("1" shelf, "2" store, "3" select, "4" personal); for example
            // a group with popCount 2, shown once today, with popPosition "1,2" qualifies when
            // position is "2".
            for (int j = 0; j < groups.size(); j++) {
                BookShelfRecommend.PopupGroupBean group = groups.get(j);
                if (getDialogCount(dialogInfo, group.getId()) < group.getPopCount() && group.getPopPosition().contains(position)) {
                    for (int index = 0; index < group.getList().size(); index++) {
                        BookShelfRecommend.PopupGroupBean.PopupItemBean dialogItem = group.getList().get(index);
                        if (dialogItem == null) {
                            continue;
                        }
                        // A bookId of 0 skips the a80 check entirely; a non-zero id is skipped
                        // when a80.J().N returns true for it, and the next item in the group is
                        // tried.
                        if (dialogItem.getBookId() != 0) {
                            if (a80.J().N(dialogItem.getBookId())) {
                                continue;
                            }
                        }
                        // The count is bumped and saved before the dialog is shown, so the showing
                        // counts toward popCount even if the dialog is dismissed at once.
                        setDialogCount(dialogInfo, group.getId());
                        f70.w(MainActivity.this, "104", "show", dialogItem.getBookId(), index + "");
                        n70.n().c("17-1-1", "show", n70.n().g(0, "17", ""));

                        recommendDialog = RecommendDialog.show(this, dialogItem, index, new RecommendDialog.RecommendClickListener() {
                            @Override
                            public void clickJump(BookShelfRecommend.PopupGroupBean.PopupItemBean dialogItem, int index) {
                                n70.n().c("17-1-3", "click", n70.n().g(dialogItem.getBookId(), "17-1-3", ""));
                                String qurey = n70.n().i("17", "17-1-3", "" + dialogItem.getBookId());
                                AppUtils.openUrl(MainActivity.this, dialogItem.getJumpUrl(),"",qurey);
                                f70.w(MainActivity.this, "104", "click", dialogItem.getBookId(), index + "");
                            }

                            @Override
                            public void clickReadButton(BookShelfRecommend.PopupGroupBean.PopupItemBean dialogItem, int index) {
                                f70.w(MainActivity.this, "104", "reader", dialogItem.getBookId(), index + "");

                                // Builds a BookInfo from the popup item and hands it with the
                                // parsed first chapter id to a80.J().v, refreshes the shelf, then
                                // has the shelf fragment call readBook with 0 and source
                                // read_book_from_dialog. A non-numeric first chapter id throws
                                // NumberFormatException, which the catch below absorbs, so nothing
                                // is added or opened.
                                BookInfo bookInfo = new BookInfo();
                                bookInfo.setName(dialogItem.getBookName());
                                bookInfo.setSiteBookID(dialogItem.getBookId());
                                bookInfo.setImageUrl(dialogItem.getBookCover());
                                bookInfo.setCopyrightName(dialogItem.getCopyrightName());
                                bookInfo.setAuthor(dialogItem.getAuthor());
                                bookInfo.setSource(dialogItem.getSource());
                                bookInfo.setTips(dialogItem.getTips());

                                try {
                                    int chapterId = Integer.parseInt(dialogItem.getFirstChapterId());
                                    a80.J().v(bookInfo, chapterId, true, true, true);
                                    // 刷新数据库
                                    bookShelfFragment.onRefresh();
                                    n70.n().c("17-1-2", "click", n70.n().g(dialogItem.getBookId(), "17-1-2", ""));
                                    String qurey = n70.n().i("17", "17-1-2", "" + dialogItem.getBookId());

                                    // readBook is posted with runOnUiThread rather than called
                                    // directly from this callback.
                                    runOnUiThread(() -> {

                                        bookShelfFragment.readBook(0, "read_book_from_dialog", qurey);
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // A shown recommendation dialog also raises newUserDialogShowing, which
                        // blocks further popups; the return limits each call to one dialog.
                        if (recommendDialog != null) {
                            newUserDialogShowing = true;
                        }
                        return;
                    }
                }
            }

        }
    }

    @SuppressLint("NonConstantResourceId")
    private void switchTab(int id) {


        // Every fragment is hidden first and the chosen one added or shown in the same
        // transaction, so at most one tab fragment is visible after the commit; an unknown id, or
        // a route that shows nothing, leaves all of them hidden.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        hideAllFragments(transaction);

        // Overwritten before the guide check and before the commit; onClick keeps the previous
        // value in lastTabId to detect a repeated tap.
        currentTabId = id;
        if (id == R.id.tool_bar_bookshelf) {

            showBookShelfFragment(transaction, R.id.fragment_container);
            n70.n().c("30-2-1", "show", new HashMap<>());
        } else if (id == R.id.tool_bar_book_store) {

            showBookStoreFragment(transaction, R.id.fragment_container);
            n70.n().c("30-2-2", "show", new HashMap<>());
        } else if (id == R.id.tool_bar_book_select) {
            String url = "evveza://tabV2/bookClassify";
            int urlId = 0;
            if (EvveZaApplication.getInstance().bookSelectedTabConfig != null) {
                url = EvveZaApplication.getInstance().bookSelectedTabConfig.jumpUrl;
                urlId = EvveZaApplication.getInstance().bookSelectedTabConfig.jumpUrlId;
            }
            if (url.startsWith("evveza://")) {
                if (url.equals("evveza://tabV2/bookWelfare")) {
                    showWelfareFragment(transaction, R.id.fragment_container);
                    n70.n().c("30-2-3", "show", new HashMap<>());
                } else if (url.equals("evveza://tabV2/bookClassify")) {
                    showBookSelectFragment(transaction, R.id.fragment_container, "", "");
                    n70.n().c("30-2-4", "show", new HashMap<>());
                } else if (url.contains("evveza://tabV2/bookStore/single/chan")) {
                    String chan = url.substring(37);
                    if (AppUtils.isValidChannel(chan)) {
                        showStorePageFragment2(transaction, R.id.fragment_container, chan);
                        n70.n().c("30-2-6", "show", n70.n().g(urlId, "", ""));
                    }
                } else if (url.contains("evveza://tabV2/classify")) {
                    try {
                        String params = url.substring(24);
                        String[] cid = params.split("/");
                        showBookSelectFragment(transaction, R.id.fragment_container, cid[0], cid[1]);
                        n70.n().c("30-2-4", "show", n70.n().g(urlId, "", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                showWebFragment(transaction, R.id.fragment_container, url);
                n70.n().c("30-2-7", "show", n70.n().g(urlId, "", ""));
            } else {
                // The path gets the fixed https host as prefix, and YYFullScreen=1 is added unless
                // already present: "/p" becomes "/p?YYFullScreen=1" and "/p?a=1" becomes
                // "/p?a=1&YYFullScreen=1" after the host.
                String realHttpUrl = "https://reader2.reader.example" + url;
                if (!realHttpUrl.contains("YYFullScreen=1")) {
                    if (realHttpUrl.contains("?") && !realHttpUrl.endsWith("?")) {
                        realHttpUrl += "&YYFullScreen=1";
                    } else {
                        realHttpUrl += "?YYFullScreen=1";
                    }
                }
                showWebFragment(transaction, R.id.fragment_container, realHttpUrl);
                n70.n().c("30-2-7", "show", n70.n().g(urlId, "", ""));
            }
        } else if (id == R.id.tool_bar_book_welfare) {
            // Same routing as the book-select tab, but its default route is the welfare page, and
            // its single-channel and web routes use storePageFragment and webFragment. The welfare
            // and select-page fragments are shared with the other tab.
            String url = "evveza://tabV2/bookWelfare";
            int urlId = 0;
            if (EvveZaApplication.getInstance().welfareTabConfig != null) {
                url = EvveZaApplication.getInstance().welfareTabConfig.jumpUrl;
                urlId = EvveZaApplication.getInstance().welfareTabConfig.jumpUrlId;
            }
            if (url.startsWith("evveza://")) {
                if (url.equals("evveza://tabV2/bookWelfare")) {
                    showWelfareFragment(transaction, R.id.fragment_container);
                    n70.n().c("30-2-3", "show", new HashMap<>());
                } else if (url.equals("evveza://tabV2/bookClassify")) {
                    showBookSelectFragment(transaction, R.id.fragment_container, "", "");
                    n70.n().c("30-2-4", "show", new HashMap<>());
                } else if (url.contains("evveza://tabV2/bookStore/single/chan")) {
                    String chan = url.substring(37);
                    if (AppUtils.isValidChannel(chan)) {
                        showStorePageFragment(transaction, R.id.fragment_container, chan);
                        n70.n().c("30-2-6", "show", n70.n().g(urlId, "", ""));
                    }
                } else if (url.contains("evveza://tabV2/classify")) {
                    try {
                        String params = url.substring(24);
                        String[] cid = params.split("/");
                        showBookSelectFragment(transaction, R.id.fragment_container, cid[0], cid[1]);
                        n70.n().c("30-2-4", "show", n70.n().g(urlId, "", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                showWelfareWebFragment(transaction, R.id.fragment_container, url);
                n70.n().c("30-2-7", "show", n70.n().g(urlId, "", ""));
            } else {
                String realUrl = "https://reader2.reader.example" + url;

                if (!realUrl.contains("YYFullScreen=1")) {
                    if (realUrl.contains("?") && !realUrl.endsWith("?")) {
                        realUrl += "&YYFullScreen=1";
                    } else {
                        realUrl += "?YYFullScreen=1";
                    }
                }
                showWelfareWebFragment(transaction, R.id.fragment_container, realUrl);
                n70.n().c("30-2-7", "show", n70.n().g(urlId, "", ""));
            }

        } else if (id == R.id.tool_bar_persional) {
            showPersonalFragment(transaction, R.id.fragment_container);
            n70.n().c("30-2-5", "show", new HashMap<>());

        }

        // Off the shelf the guide is only hidden. On the shelf it is set up again only when
        // GuideUtils shows no login tip for type 1 and q70.z is false.
        if (id != R.id.tool_bar_bookshelf) {
            if (guideView != null) {
                guideView.setVisibility(View.GONE);
            }
        } else {
            if (!GuideUtils.showTipLoginDialog(this, 1) && !q70.z(this)) {
                initBookShelfGuide();
            }
        }
        // commitAllowingStateLoss does not throw when the activity's state has already been saved,
        // so tab switches triggered from callbacks or events while stopped still apply.
        transaction.commitAllowingStateLoss();

    }

    /**
     * Hides every tab fragment created so far; null fields were never added and are skipped.
     */
    private void hideAllFragments(FragmentTransaction mTransaction) {
        if (bookShelfFragment != null) {
            mTransaction.hide(bookShelfFragment);
        }

        if (bookStoreFragment != null) {
            mTransaction.hide(bookStoreFragment);
        }

        if (welfareFragment != null) {
            mTransaction.hide(welfareFragment);
        }

        if (bookSelectFragment != null) {
            mTransaction.hide(bookSelectFragment);
        }

        if (personalFragment != null) {
            mTransaction.hide(personalFragment);
        }

        if (storePageFragment != null) {
            mTransaction.hide(storePageFragment);
        }

        if (storePageFragment2 != null) {
            mTransaction.hide(storePageFragment2);
        }

        if (webFragment != null) {
            mTransaction.hide(webFragment);
        }

        if (webFragment2 != null) {
            mTransaction.hide(webFragment2);
        }
    }

    private void showPersonalFragment(FragmentTransaction mTransaction, int layoutContainerId) {
        if (personalFragment == null) {
            personalFragment = PersonalFragment.newInstance();
            mTransaction.add(layoutContainerId, personalFragment, PersonalFragment.class.getName());
        } else {
            mTransaction.show(personalFragment);
        }
    }


    /**
     * Single welfare-tab web page; url is read only when the fragment is first created.
     */
    private void showWelfareWebFragment(FragmentTransaction mTransaction, int layoutContainerId, String url) {
        if (webFragment == null) {
            webFragment = WebViewFragment.newInstance(url);
            mTransaction.add(layoutContainerId, webFragment, WebViewFragment.class.getName());
        } else {
            mTransaction.show(webFragment);
        }
    }

    /**
     * Single book-select-tab web page; url is read only when the fragment is first created.
     */
    private void showWebFragment(FragmentTransaction mTransaction, int layoutContainerId, String url) {
        if (webFragment2 == null) {
            webFragment2 = WebViewFragment.newInstance(url);
            mTransaction.add(layoutContainerId, webFragment2, WebViewFragment.class.getName());
        } else {
            mTransaction.show(webFragment2);
        }
    }

    /**
     * Synchronized on the activity. It switches fragments and sets a dark status-bar font, then
     * per tab: updates the positional tab state, hides the store's reading history when leaving
     * for any tab other than the store, and offers the recommendation popup for positions "1" to
     * "4". The welfare tab gets no popup and clears its notices instead.
     */
    private synchronized void onTabSelected(View view) {
        switchTab(view.getId());
        BarUtils.setStatusBarLightMode(this, true);
        if (view.getId() == R.id.tool_bar_bookshelf) {
            if (bookStoreFragment != null) {
                bookStoreFragment.hideHistoryRead();
            }
            updateTabState(0);
            if (bookShelfFragment != null) {
                showRecommendDialog(bookShelfFragment.bookShelfRecommend, "1");
            }
        } else if (view.getId() == R.id.tool_bar_book_store) {
            updateTabState(1);
            if (bookShelfFragment != null) {
                showRecommendDialog(bookShelfFragment.bookShelfRecommend, "2");
            }
        } else if (view.getId() == R.id.tool_bar_book_welfare) {
            if (bookStoreFragment != null) {
                bookStoreFragment.hideHistoryRead();
            }
            updateTabState(2);
            EvveZaApplication.isBenefitButtonClicked = true;
            ma0.j().e("benefit");//去除福利红点
            // Overrides the setting applied at the top of this method, for the welfare tab only.
            BarUtils.setStatusBarLightMode(this, false);
            welfareToolBar.setNoticeVisiblity(View.GONE);
            // Welfare clicks also clear mIsShowWelfareInfo, so onResume no longer shows the notice
            // while welfareState is 2.
            q70.p1(MainActivity.this);
            EvveZaApplication.mIsShowWelfareInfo = false;
        } else if (view.getId() == R.id.tool_bar_book_select) {
            if (bookStoreFragment != null) {
                bookStoreFragment.hideHistoryRead();
            }
            updateTabState(3);
            if (bookShelfFragment != null) {
                showRecommendDialog(bookShelfFragment.bookShelfRecommend, "3");
            }
        } else if (view.getId() == R.id.tool_bar_persional) {
            if (bookStoreFragment != null) {
                bookStoreFragment.hideHistoryRead();
            }
            updateTabState(4);
            if (bookShelfFragment != null) {
                showRecommendDialog(bookShelfFragment.bookShelfRecommend, "4");
            }
            // Stores the current personTabDot through q70.D0 and turns an unread state into read,
            // then recomputes the dot, which therefore clears unless q70.l still differs from
            // personTabDot.
            q70.D0(this, EvveZaApplication.personTabDot);
            if (TabDotState.unread.equals(q70.k(this))) {
                q70.C0(this, TabDotState.read);
            }
            updatePersonalRedDot();
        }
    }

    private void updatePersonalRedDot() {
        // The dot starts hidden and either condition below is enough to show it: q70.k reports
        // unread, or q70.l differs from EvveZaApplication.personTabDot.
        personalToolBar.setRedDotVisibility(View.GONE);
        if (TabDotState.unread.equals(q70.k(this))) {
            personalToolBar.setRedDotVisibility(View.VISIBLE);
        }
        if (!EvveZaApplication.personTabDot.equals(q70.l(this))) {    //个人tab点
            personalToolBar.setRedDotVisibility(View.VISIBLE);
        }
    }

    private void initPersonalTabDot() {
        // Both stored states are seeded as unread only when absent, so a state already marked read
        // is kept.
        if (q70.k(this) == null) {
            q70.C0(this, TabDotState.unread);
        }
        if (q70.B(this) == null) {
            q70.R0(this, TabDotState.unread);
        }
    }

    private void initBookShelfGuide() {
        // Looked up before the early returns, so other methods can still hide the guide even when
        // it was never shown. It stays hidden when showGameState is 0 or when the one-shot
        // skipGuideFlag is set, and the flag is then cleared.
        guideView = findViewById(R.id.book_shelf_guide_view);
        if (EvveZaApplication.getInstance().showGameState == 0) {
            return;
        }
        if (GuideUtils.skipGuideFlag) {
            GuideUtils.skipGuideFlag = false;
            return;
        }
        guideView.setVisibility(View.VISIBLE);
        guideView.setGuideViewListener(new BookShelfGuideView.GuideViewListener() {
            @Override
            public void checkShowTipLoginDialog() {
                // Login tip type 2 on the store tab and 1 on the shelf; on other tabs nothing
                // happens. A shown tip hides the guide and the recommendation dialog.
                if ((currentTabId == R.id.tool_bar_bookshelf || currentTabId == R.id.tool_bar_book_store)
                        && GuideUtils.showTipLoginDialog(MainActivity.this, currentTabId == R.id.tool_bar_book_store ? 2 : 1)) {
                    if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
                        guideView.setVisibility(View.GONE);
                        q70.N0(MainActivity.this, false);
                    }
                    if (recommendDialog != null) {
                        recommendDialog.dismiss();
                    }
                }
            }
        });
        // Tips are turned off when isAdClosed is set or showGameState is 2, and on otherwise.
        if (EvveZaApplication.isAdClosed || EvveZaApplication.getInstance().showGameState == 2) {
            guideView.setTips(false);
        } else {
            guideView.setTips(true);
        }
    }

    private void updateTabState(int index) {
        // index is the position in mTabBar, e.g. 2 checks the third child and unchecks the rest.
        // Only index 2 keeps the floating container visible and asks an added welfare fragment to
        // load; every other index empties and hides it.
        currentTab = index;
        if (index == 2) {
            floatingIconContainer.setVisibility(View.VISIBLE);
            if (welfareFragment != null && welfareFragment.isAdded()) {
                welfareFragment.notifyAdLoading();
            }
        } else {

            floatingIconContainer.removeAllViews();
            floatingIconContainer.setVisibility(View.GONE);
        }
        for (int i = 0; i < mTabBar.getChildCount(); i++) {
            View child = mTabBar.getChildAt(i);
            if (index == i) {
                ((ToolBar) child).setChecked(true);
            } else {
                ((ToolBar) child).setChecked(false);
            }
        }
    }

    void onCreateFragments() {
        // Shows the bar and the floating view, then runs the upgrade check through upgradeManager
        // only on non-first launches where q70.F is true.
        mTabBar.setVisibility(View.VISIBLE);
        setFloatingViewVisibility(View.VISIBLE);
        if (!isFirstLaunch && q70.F(this)) {
            upgradeManager.g(this, false);
        }
        // Static flags on EvveZaApplication limit each e70 call to once per process; the
        // activation call additionally needs a first launch.
        if (isFirstLaunch && !EvveZaApplication.isReportActivateBiEvent) {
            e70.a(this, builtinSiteId, builtinBookId, builtinBookName);
            EvveZaApplication.isReportActivateBiEvent = true;
        }
        if (!EvveZaApplication.isReportLogin2BiEvent) {
            EvveZaApplication.isReportLogin2BiEvent = true;
            e70.g(this, builtinSiteId, builtinBookId, builtinBookName);
        }
        if (!EvveZaApplication.isReportLoginBiEvent) {
            EvveZaApplication.isReportLoginBiEvent = true;
            e70.f(this, builtinSiteId, builtinBookId, builtinBookName);
        }
        // Re-shows an existing AlertWindow instance when the activity is built.
        if (AlertWindow.instance != null) {
            AlertWindow.instance.showView();
        }
        f70.l(MainActivity.this, "home", "show", 0, "");
        q70.z0(this);
    }

    void registerNetListener() {
        // Adds a listener each time this runs: on every reconnection it refreshes the user IP
        // through UserApi and calls n70.n().w(); disconnection is ignored. onDestroy calls
        // NetChangeReceiver.unregister.
        NetChangeReceiver.addListener(new NetChangeListener() {
            @Override
            public void onNetConnected(NetworkUtils.NetworkType type) {
                UserApi.instance().getUserIp(MainActivity.this);
                n70.n().w();
            }

            @Override
            public void onNetDisconnected() {

            }
        });
        NetChangeReceiver.register(this);
    }

    /*函数功能:修改导航栏颜色*/
    public void UpdateNavigationBarColor() {
        try {
            // Night mode comes from the q70.Q settings and null settings count as day; night shows
            // the main_mask overlay and switches the navigation bar colour, and any exception is
            // printed and ignored.
            ReadSettingInfo readSetting = q70.Q(this);
            boolean isNight = readSetting != null && readSetting.isNight();
            if (isNight) {
                findViewById(R.id.main_mask).setVisibility(View.VISIBLE);
                AppUtils.setNavigationBarColor(R.color.readMenu, this);
            } else {
                findViewById(R.id.main_mask).setVisibility(View.GONE);
                AppUtils.setNavigationBarColor(R.color.tt_white, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dealWithPushData(String module, String message) {
        try {
            // Ignores a null module and a null or empty message; unknown modules fall through the
            // switch with no effect.
            if (module != null && message != null && message.length() > 0) {
                switch (module) {
                    case "read":
                        n70.n().c("18-1-1", "click", n70.n().g(0, "18-1-1", ""));
                        // "read" expects "bookId:chapterId": "123:45" sets builtinBookId to "123"
                        // and builtinChapterId to "45", asks ShelfApi to add the book, then opens
                        // it from the shelf on the UI thread. A message without a colon makes
                        // spl[1] throw, which the outer catch absorbs.
                        String[] spl = message.split(":");
                        String bookId = builtinBookId = spl[0];
                        String chapterId = builtinChapterId = spl[1];
                        if (bookId != null && chapterId != null) {
                            // The callback ignores code and data and moves to the UI thread before
                            // touching the fragment.
                            ShelfApi.instance().getBookDetailAddToBookShelf(MainActivity.this, builtinBookId, builtinChapterId, (code, data) -> {
                                runOnUiThread(() -> {
                                    if (bookShelfFragment != null) {
                                        String qurey = n70.n().i("18", "18-1-1", "" + builtinBookId);
                                        bookShelfFragment.readBook(0, "read_book_from_push", qurey);
                                    }
                                });


                            });
                        }
                        break;
                    case "web":
                        n70.n().c("18-1-2", "click", n70.n().g(0, "18-1-2", ""));
                        WebViewActivity.show(MainActivity.this, message, "unknown", "");
                        break;
                    case "tab":
                        n70.n().c("18-1-3", "click", n70.n().g(0, "18-1-3", ""));
                        // Expects a number: 1 store, 2 welfare, 3 select, 4 personal, anything
                        // else keeps the bookshelf id set just above. A non-numeric message throws
                        // and is caught. Going through onClick also runs the per-tab click
                        // handling.
                        int index = Integer.parseInt(message);
                        View fakeTabItem = new View(this);
                        fakeTabItem.setId(R.id.tool_bar_bookshelf);
                        if (index == 1) {
                            fakeTabItem.setId(R.id.tool_bar_book_store);
                        } else if (index == 2) {
                            fakeTabItem.setId(R.id.tool_bar_book_welfare);
                        } else if (index == 3) {
                            fakeTabItem.setId(R.id.tool_bar_book_select);
                        } else if (index == 4) {
                            fakeTabItem.setId(R.id.tool_bar_persional);
                        }
                        onClick(fakeTabItem);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Captured before onTabSelected because switchTab overwrites currentTabId; comparing
        // afterwards lets a second tap on the already-selected select or store tab refresh that
        // page.
        int lastTabId = currentTabId;
        onTabSelected(v);
        if (v.getId() == R.id.tool_bar_book_select) {
            if (EvveZaApplication.getInstance().bookSelectedTabConfig != null) {
                n70.n().c("30-1-7", "click", n70.n().g(EvveZaApplication.getInstance().bookSelectedTabConfig.jumpUrlId, "", ""));
            } else {
                n70.n().c("30-1-4", "click", new HashMap<>());
            }
            // Each tab passes its own code to h70.j: 6400 select, 6300 store, 6900 welfare, 6500
            // shelf, 6600 personal.
            h70.j(this, "6400");
            if (lastTabId == v.getId()) {
                if (bookSelectFragment != null && bookSelectFragment.isAdded()) {
                    bookSelectFragment.refreshBookStorePageItem();
                }
            }
        } else if (v.getId() == R.id.tool_bar_book_store) {
            n70.n().c("30-1-2", "click", new HashMap<>());
            h70.j(this, "6300");
            if (lastTabId == v.getId()) {
                if (bookStoreFragment != null) {
                    bookStoreFragment.refreshBookStorePageItem();
                }
            }
        } else if (v.getId() == R.id.tool_bar_book_welfare) {
            if (EvveZaApplication.getInstance().welfareTabConfig != null) {
                n70.n().c("30-1-6", "click", n70.n().g(EvveZaApplication.getInstance().welfareTabConfig.jumpUrlId, "", ""));
            } else {
                n70.n().c("30-1-3", "click", new HashMap<>());
            }
            h70.j(this, "6900");
            EvveZaApplication.isBenefitButtonClicked = true;
        } else if (v.getId() == R.id.tool_bar_bookshelf) {
            n70.n().c("30-1-1", "click", new HashMap<>());
            h70.j(this, "6500");
        } else if (v.getId() == R.id.tool_bar_persional) {
            n70.n().c("30-1-5", "click", new HashMap<>());
            h70.j(this, "6600");
        }
        currentTabId = v.getId();
    }

    @SuppressLint({"MissingSuperCall", "MissingSuperCall"})
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Read before initFragment, since the shelf fragment captures the built-in extras when it
        // is created.
        if (bundle != null) {
            builtinBookName = bundle.getString("intent_builtin_book_name", "");
            builtinBookId = bundle.getString("intent_builtin_book_id", "");
            builtinChapterId = bundle.getString("intent_builtin_chapter_id", "");
            builtinSiteId = bundle.getString("intent_builtin_site_id", "");
        }


        setContentView(R.layout.activity_main);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Clears only FLAG_FULLSCREEN by ANDing the flags with its complement; all other window
        // flags stay as they were.
        attributes.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attributes);
        z60.q().x0(this);

        ShelfUtils.update(0, this);

        EvveZaApplication.setBadgeNum(0);
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).autoDarkModeEnable(true).hideBar(BarHide.FLAG_SHOW_BAR).init();
        p70.d(this);
        WechatApi.getInstance().registerApp(this);
        mTabBar = findViewById(R.id.tool_bar);
        floatingIconContainer = findViewById(R.id.ad_container_floating_icon);
        bookSelectToolBar = findViewById(R.id.tool_bar_book_select);
        bookSelectToolBar.setOnClickListener(this);
        findViewById(R.id.tool_bar_book_store).setOnClickListener(this);
        welfareToolBar = findViewById(R.id.tool_bar_book_welfare);
        welfareToolBar.setOnClickListener(this);

        // With a config, status 1 shows the tab with the server's images and description and any
        // other status hides it; without a config the bundled drawable is used.
        if (EvveZaApplication.getInstance().welfareTabConfig != null) {
            if (EvveZaApplication.getInstance().welfareTabConfig.status == 1) {

                n70.n().c("30-1-6", "show", n70.n().g(EvveZaApplication.getInstance().welfareTabConfig.jumpUrlId, "", ""));

                welfareToolBar.setVisibility(View.VISIBLE);
                welfareToolBar.setImgUrl(EvveZaApplication.getInstance().welfareTabConfig.imageUrl, EvveZaApplication.getInstance().welfareTabConfig.focusImageUrl, EvveZaApplication.getInstance().welfareTabConfig.description);
            } else {
                welfareToolBar.setVisibility(View.GONE);
            }
        } else {
            welfareToolBar.setImg(R.drawable.tool_bar_book_welfare_sel);
        }
        if (EvveZaApplication.getInstance().bookSelectedTabConfig != null) {
            if (EvveZaApplication.getInstance().bookSelectedTabConfig.status == 1) {

                n70.n().c("30-1-7", "show", n70.n().g(EvveZaApplication.getInstance().bookSelectedTabConfig.jumpUrlId, "", ""));

                bookSelectToolBar.setVisibility(View.VISIBLE);
                bookSelectToolBar.setImgUrl(EvveZaApplication.getInstance().bookSelectedTabConfig.imageUrl, EvveZaApplication.getInstance().bookSelectedTabConfig.focusImageUrl, EvveZaApplication.getInstance().bookSelectedTabConfig.description);
            } else {
                bookSelectToolBar.setVisibility(View.GONE);
            }
        } else {
            bookSelectToolBar.setImg(R.drawable.tool_bar_book_select_sel);
        }

        findViewById(R.id.tool_bar_bookshelf).setOnClickListener(this);
        personalToolBar = findViewById(R.id.tool_bar_persional);
        personalToolBar.setOnClickListener(this);
        updatePersonalRedDot();

        // Cancelling an upgrade offers the shelf popup for position "1" when recommendation data
        // exists; handling it seeds and refreshes the personal tab dot.
        upgradeManager.o(new k70.c() {
            @Override
            public void onCancelUpgrade() {
                try {
                    if (bookShelfFragment != null && bookShelfFragment.bookShelfRecommend != null) {
                        showRecommendDialog(bookShelfFragment.bookShelfRecommend, "1");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHandleUpgrade() {
                initPersonalTabDot();
                updatePersonalRedDot();
            }
        });

        // When q70.F is false and the full built-in triple is present, q70.d1 receives the UNKNOWN
        // channel name; when q70.F is true, q70.o1 is called here as well as just below.
        if (!q70.F(this)) {
            if (!TextUtils.isEmpty(builtinBookName) && !TextUtils.isEmpty(builtinBookId)
                    && !TextUtils.isEmpty(builtinChapterId)) {
                q70.d1(this, ChannelType.UNKNOWN.getName());
            }
        } else {
            q70.o1(this);
        }

        isFirstLaunch = q70.j(this);
        q70.o1(this);

        // Only on a first launch: q70.M0 receives 0 and q70.B0 runs.
        if (isFirstLaunch) {
            q70.M0(this, 0);
            q70.B0(this);
        }
        // Selecting the shelf first creates the shelf fragment before onCreateFragments and before
        // any stored start tab or deep link is applied.
        initFragment();
        onCreateFragments();

        // Visibility is applied again after the tab setup for configs whose status is not 1.
        if (EvveZaApplication.getInstance().welfareTabConfig != null) {

            if (EvveZaApplication.getInstance().welfareTabConfig.status != 1) {
                welfareToolBar.setVisibility(View.GONE);
            }
        }

        if (EvveZaApplication.getInstance().bookSelectedTabConfig != null) {
            if (EvveZaApplication.getInstance().bookSelectedTabConfig.status != 1) {
                bookSelectToolBar.setVisibility(View.GONE);
            }
        }
        View view = new View(this);

        // checkTabIndex picks the start tab: 2 store, 3 welfare (which also calls recordBiLog), 4
        // select, 5 personal; any other value keeps the bookshelf chosen by initFragment.
        switch (EvveZaApplication.checkTabIndex) {
            case 2:
                currentTabId = R.id.tool_bar_book_store;
                view.setId(R.id.tool_bar_book_store);
                onTabSelected(view);
                break;
            case 3:
                currentTabId = R.id.tool_bar_book_welfare;
                view.setId(R.id.tool_bar_book_welfare);
                onTabSelected(view);
                if (welfareFragment != null) {
                    welfareFragment.recordBiLog();
                }
                break;
            case 4:
                currentTabId = R.id.tool_bar_book_select;
                view.setId(R.id.tool_bar_book_select);
                onTabSelected(view);
                break;
            case 5:
                currentTabId = R.id.tool_bar_persional;
                view.setId(R.id.tool_bar_persional);
                onTabSelected(view);
                break;
        }
        isFirstLaunch = false;

        // Stored state moves null to "1" on the first run, then "1" to "n" on the next, and "n"
        // stays "n". Only "n" starts the polling message, so on the first run nothing polls, and
        // showRecommendDialog's "1" check keeps popups away while "1" is stored.
        String newUser = q70.C(this);
        if (newUser == null) {
            q70.x1(this, "1");
            newUser = "1";
        } else if (newUser.equals("1")) {
            q70.x1(this, "n");
            newUser = "n";
        }
        if (newUser.equals("n")) {
            messageHandler.sendEmptyMessage(3);
        }

        DownloadService.checkDownloads(this);
        // The isRegistered guard is needed because EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        registerNetListener();
        // Computes the notch height once and caches it in the static TabDotState.notchHeight;
        // later activities reuse the non-zero value.
        runOnUiThread(() -> {
            if(TabDotState.notchHeight == 0) {
                TabDotState.notchHeight = ImmersionBar.getNotchHeight(this);
            }
        });
        // Runs after the shelf fragment exists, so a path_read deep link can open the book through
        // it.
        handleDeepLink(bundle);
        ea0.d().q(this);
        setFloatingViewEnabled(true);
        if(!isFirstLaunch) {
            try {
                // Push data arrives as extras "t" (module) and "s" (message); without "t" onCreate
                // ends here.
                if (!getIntent().hasExtra("t")) {
                    return;
                }
                dealWithPushData(getIntent().getStringExtra("t"), getIntent().getStringExtra("s"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void handleDeepLink(Bundle bundle) {
        // Stores the deep-link ids even when the path matches no case, so the fragments' openBook
        // checks still see them. path_web opens a non-empty URL in WebViewActivity, the shelf and
        // store paths select those tabs, and path_read adds the book and then opens it.
        if (bundle == null) {
            return;
        }
        String path = bundle.getString("intent_deep_link_path", "");
        String url = bundle.getString("intent_deep_link_uri", "");
        deepLinkBookId = bundle.getString("intent_deep_link_book_id", "");
        deepLinkChapterId = bundle.getString("intent_deep_link_chapter_id", "");
        switch (path) {
            case "path_web":
                if (!TextUtils.isEmpty(url)) {
                    WebViewActivity.show(MainActivity.this, url, "unknown", "");
                }
                break;
            case "path_bookshelf":
                View fakeTabItemShelf = new View(this);
                fakeTabItemShelf.setId(R.id.tool_bar_bookshelf);
                onTabSelected(fakeTabItemShelf);
                currentTabId = fakeTabItemShelf.getId();
                break;
            case "path_bookStore":
                View fakeTabItemStore = new View(this);
                fakeTabItemStore.setId(R.id.tool_bar_book_store);
                onTabSelected(fakeTabItemStore);
                currentTabId = fakeTabItemStore.getId();
                break;
            case "path_read":
                if (!TextUtils.isEmpty(deepLinkBookId) && !TextUtils.isEmpty(deepLinkChapterId)) {
                    if (!EvveZaApplication.mIsAutoOpenBook) {
                        EvveZaApplication.mIsAutoOpenBook = true;
                    }
                    // The book is opened only when the callback's data is non-null, and on the UI
                    // thread through the shelf fragment.
                    ShelfApi.instance().getBookIntoBookShelf(MainActivity.this, deepLinkBookId, deepLinkChapterId, (code, data) -> {

                        if (data != null) {
                            runOnUiThread(() -> {
                                if (bookShelfFragment != null) {
                                    String qurey = n70.n().i("19", "19-1-1", "" + deepLinkBookId);
                                    bookShelfFragment.readBook(0, "read_book_from_deep_link", qurey);
                                }
                            });
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    public void notifyAdLoading() {
        // Forwards only while tab index 2 is current and the welfare fragment is added.
        if (currentTab == 2){
            Fragment fragment = welfareFragment;
            if (fragment != null && fragment.isAdded()) {
                welfareFragment.notifyAdLoading();
            }
        }
    }

    /**
     * 判断福利页面是否在显示中
     */
    public boolean isCanShowSignDialog(){
        // True only when the welfare fragment exists and is not hidden, i.e. after at least one
        // welfare selection and while that tab is in front.
        Fragment bookWelfareFragment=this.welfareFragment;
        if(bookWelfareFragment==null || bookWelfareFragment.isHidden()){
            return false;
        }else {
            return true;
        }
    }

    public void setStatusBarTextColor(int type) {

        // Applies only on the welfare tab: type 1 turns light mode off, type 2 on, and other
        // values change nothing.
        if (currentTab == 2) {
            if (type == 1) {
                BarUtils.setStatusBarLightMode(this, false);
            } else if (type == 2) {
                BarUtils.setStatusBarLightMode(this, true);
            }
        }
    }

    public void setDialogCount(DialogInfo dialogInfo, int id) {
        // A null dialogInfo means nothing was stored, so a fresh object holding only this entry is
        // saved. An existing id has its count raised by one; a new id is appended with count 1 and
        // today's date, and the whole object is saved as JSON.
        if (dialogInfo == null) {
            dialogInfo = new DialogInfo();
        }
        if (dialogInfo.getDialogList() == null) {
            ArrayList<DialogInfo.DialogListBean> beans = new ArrayList<>();
            dialogInfo.setDialogList(beans);
        }
        boolean isInclude = false;
        for (int i = 0; i < dialogInfo.getDialogList().size(); i++) {
            if (dialogInfo.getDialogList().get(i).getId() == id) {
                dialogInfo.getDialogList().get(i).setCount(dialogInfo.getDialogList().get(i).getCount() + 1);
                isInclude = true;
                break;
            }
        }
        if (!isInclude) {
            DialogInfo.DialogListBean bean = new DialogInfo.DialogListBean();
            bean.setId(id);
            bean.setCount(1);
            bean.setDate(DateUtils.getToday());
            dialogInfo.getDialogList().add(bean);
        }
        q70.s1(this, new Gson().toJson(dialogInfo));
    }

    private int getDialogCount(DialogInfo dialogInfo, int id) {
        // Returns 0 when there is no info, the list is null or empty, or the id is absent;
        // otherwise the count of the first entry with that id.
        if (dialogInfo == null) {
            return 0;
        }
        if (dialogInfo.getDialogList() == null || dialogInfo.getDialogList().size() <= 0) {
            return 0;
        }
        for (int i = 0; i < dialogInfo.getDialogList().size(); i++) {
            if (dialogInfo.getDialogList().get(i).getId() == id) {
                return dialogInfo.getDialogList().get(i).getCount();
            }
        }
        return 0;
    }

    public void initFragment() {
        // Selects the shelf through onTabSelected, so the shelf popup for position "1" may appear;
        // used by onCreate and by back handling.
        View fakeTabItem = new View(this);
        fakeTabItem.setId(R.id.tool_bar_bookshelf);
        onTabSelected(fakeTabItem);
        currentTabId = fakeTabItem.getId();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 is forwarded to upgradeManager; result code and data are not
        // examined.
        if(requestCode == 101){
            upgradeManager.f(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in order by: closing the shelf edit menu, a visible guide on the shelf,
        // and returning from any other tab to the shelf. Only on the shelf itself does the exit
        // dialog appear, with a title that depends on the package name.
        if (EvveZaApplication.isEditMenuShow) {
            if (bookShelfFragment != null) {
                bookShelfFragment.exitEditMenu();
            }
            return;
        }
        if (guideView != null && guideView.getVisibility() == View.VISIBLE && currentTabId == R.id.tool_bar_bookshelf) {
            return;
        }
        if (currentTabId != R.id.tool_bar_bookshelf) {
            initFragment();
            return;
        }
        String title = "确定退出墨香免费小说？";
        if (AppUtils.getAppPackageName(this).equals("com.evveza.jisu")) {
            title = "确定退出墨香小说极速版？";
        } else if (AppUtils.getAppPackageName(this).equals("com.evveza.adreaderwp")) {
            title = "确定退出免费墨香小说？";
        }
        za0.e().i(getSupportFragmentManager(), title, "", getResources().getString(R.string.tip_confirm_exit), 0, new ExitDialog.ExitDialogCallback() {
            @Override
            public void onCancel() {
                n70.n().c("30-3-3", "click", new HashMap<>());
            }

            @Override
            public void onConfirm() {
                n70.n().c("30-3-2", "click", new HashMap<>());
                // Confirming passes false to q70.O0 and stops SpeechService before exitApp and
                // finish; a failure there is printed and exit still proceeds.
                try {
                    q70.O0(MainActivity.this, false);
                    Intent intent = new Intent(MainActivity.this, SpeechService.class);
                    stopService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EvveZaApplication.getInstance().exitApp();
                finish();
            }

            @Override
            public void onViewCreate() {
                n70.n().c("30-3-1", "show", new HashMap<>());
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Dismisses both dialogs from the previous intent; newUserDialogShowing keeps its value.
        if (recommendDialog != null) {
            recommendDialog.dismiss();
        }
        if (newUserDialog != null) {
            newUserDialog.dismiss();
        }
        // setIntent makes getIntent return the new intent, which the push-data check below reads.
        setIntent(intent);
        ShelfUtils.update(0, this);
        setFloatingViewVisibility(View.GONE);
        EvveZaApplication.setBadgeNum(0);

        handleDeepLink(intent.getExtras());

        try {
            if (!getIntent().hasExtra("t")) {
                return;
            }
            dealWithPushData(getIntent().getStringExtra("t"), getIntent().getStringExtra("s"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The notice starts hidden with its text refreshed. welfareState 2 shows it while
        // mIsShowWelfareInfo is set, state 1 shows it when q70.q is true, and other states leave
        // it hidden.
        welfareToolBar.setNoticeVisiblity(View.GONE);
        welfareToolBar.setNoticeText(EvveZaApplication.welfareStateText);
        if (EvveZaApplication.welfareState == 2) {
            if (EvveZaApplication.mIsShowWelfareInfo) {
                welfareToolBar.setNoticeVisiblity(View.VISIBLE);
            }
        } else if (EvveZaApplication.welfareState == 1) {
            if (q70.q(this)) {
                welfareToolBar.setNoticeVisiblity(View.VISIBLE);
            }
        }

        UpdateNavigationBarColor();
        if (bookShelfFragment != null) {
            // The shelf refreshes on every resume.
            bookShelfFragment.onRefresh();
        }

        if (needRefreshFloating) {
            setFloatingViewVisibility(View.GONE);
            needRefreshFloating = false;
        }

        // onPause stops the floating ad, so returning to the welfare tab shows the container again
        // and asks the welfare fragment to load.
        if (currentTab == 2 && floatingIconContainer != null) {
            floatingIconContainer.setVisibility(View.VISIBLE);

            if (welfareFragment != null) {
                welfareFragment.notifyAdLoading();
            }
        }

        TaskScheduler.getInstance().start(this, 50);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once: the flag is set on the first focus gain whether or not the p30 popup is
        // created.
        if (!hasWindowFocused && hasFocus) {
            if (!isFirstLaunch) {
                new p30(this, new AlertWindow.Callback() {
                    @Override
                    public void show() {

                    }

                    @Override
                    public void hide() {

                    }

                    @Override
                    public boolean canShow() {
                        return true;
                    }
                }).p();
            }
            hasWindowFocused = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopFloatingAd();
    }

    @Override
    protected void onDestroy() {
        // Pending handler messages are removed so the polling loop cannot touch a destroyed
        // activity; both dialogs are dismissed so their windows do not outlive the activity.
        // EventBus and the network receiver are unregistered after super.onDestroy.
        if (AlertWindow.instance != null) {
            AlertWindow.instance.closeView();
        }
        z60.q().v0();
        ma0.j().n();
        z70.h().j();
        messageHandler.removeCallbacksAndMessages(null);
        if (recommendDialog != null) {
            recommendDialog.dismiss();
        }
        if (newUserDialog != null) {
            newUserDialog.dismiss();
        }
        ((EvveZaApplication) getApplicationContext()).saveReadSeconds();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        NetChangeReceiver.unregister(this);
    }

    public void showFloatingIconAd() {
        // Stops any previous instance and clears the container before binding a new d30 to it, so
        // only one set of floating views is present.
        stopFloatingAd();
        floatingIconContainer.setVisibility(View.VISIBLE);
        floatingIconContainer.removeAllViews();
        floatingAd = new d30(31);
        floatingAd.q(floatingIconContainer);
        floatingAd.r();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBenefitLoginDialogEvent(n10 event) {
        if (event == null) {
            return;
        }
        // Acts only while the welfare fragment is shown; then q70.P0 runs and a dialog is shown
        // whose callback calls userLoginEvent.
        if (welfareFragment == null || welfareFragment.isHidden()) {
            return;
        }
        q70.P0();
        za0.e().m(getSupportFragmentManager(), () -> userLoginEvent());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBookStoreMessageEvent(o10 event) {

        // ThreadMode.BACKGROUND delivers this off the main thread, so every branch does its
        // fragment work inside runOnUiThread. b() selects the action, c() carries the trace and
        // a() the store channel.
        if (event.b() == o10.a.EVENT_TAB_BOOK_SHELF) {
            runOnUiThread(() -> {
                View fakeTabItem = new View(MainActivity.this);
                fakeTabItem.setId(R.id.tool_bar_bookshelf);
                onTabSelected(fakeTabItem);
                currentTabId = fakeTabItem.getId();
            });
        } else if (event.b() == o10.a.EVENT_TAB_BOOK_STORE) {
            runOnUiThread(() -> {
                View fakeTabItem = new View(MainActivity.this);
                fakeTabItem.setId(R.id.tool_bar_book_store);
                onTabSelected(fakeTabItem);
                currentTabId = fakeTabItem.getId();
                if (bookStoreFragment != null) {
                    bookStoreFragment.setTrace(event.c());
                }
            });
        } else if (event.b() == o10.a.EVENT_TAB_BOOK_WELFARE) {
            runOnUiThread(() -> {
                View fakeTabItem = new View(MainActivity.this);
                fakeTabItem.setId(R.id.tool_bar_book_welfare);
                onTabSelected(fakeTabItem);
                currentTabId = fakeTabItem.getId();
                if (bookSelectFragment != null) {
                    bookSelectFragment.setTrace(event.c());
                }

            });
        } else if (event.b() == o10.a.EVENT_TAB_BOOK_CLASSIFY) {
            runOnUiThread(() -> {
                View fakeTabItem = new View(MainActivity.this);
                fakeTabItem.setId(R.id.tool_bar_book_select);
                onTabSelected(fakeTabItem);
                currentTabId = fakeTabItem.getId();
            });

        } else if (event.b() == o10.a.EVENT_TAB_BOOK_USER_CENTER) {
            runOnUiThread(() -> {
                View fakeTabItem = new View(MainActivity.this);
                fakeTabItem.setId(R.id.tool_bar_persional);
                onTabSelected(fakeTabItem);
                currentTabId = fakeTabItem.getId();
            });

        } else if (event.b() == o10.a.EVENT_BOOK_STORE_CHANNEL) {
            runOnUiThread(() -> {
                // Switches to the store only when it is not already selected, so a channel jump on
                // the current store tab does not reset it first.
                if (currentTabId != R.id.tool_bar_book_store) {
                    View fakeTabItem = new View(MainActivity.this);
                    fakeTabItem.setId(R.id.tool_bar_book_store);
                    onTabSelected(fakeTabItem);
                    currentTabId = fakeTabItem.getId();
                }

                if (bookStoreFragment != null) {
                    bookStoreFragment.setTrace(event.c());
                    bookStoreFragment.jumpBookStoreChannel(event.a());
                }
            });
        }

    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventResult(r80 event) {
        // Only events with b set are dispatched. Codes 100, 102, 104 and 105 call loginSuccess and
        // GuideUtils.onLoginSuccess with from 1 on the shelf, 2 on the store and 0 elsewhere; 106
        // calls logoutSuccess; 101 and 103 call bindSuccess. baseBusBooleanEvent then runs for
        // every event, b set or not.
        if (event.b) {
            switch (event.a) {
                case 102:
                case 100:
                case 104:
                case 105:
                    if (welfareFragment != null && welfareFragment.isAdded()) {
                        welfareFragment.loginSuccess();
                    }
                    if (personalFragment != null && personalFragment.isAdded()) {
                        personalFragment.loginSuccess();
                    }
                    int from = 0;
                    if (currentTabId == R.id.tool_bar_bookshelf) from = 1;
                    if (currentTabId == R.id.tool_bar_book_store) from = 2;
                    GuideUtils.onLoginSuccess(this, from);
                    break;
                case 106:
                    if (welfareFragment != null && welfareFragment.isAdded()) {
                        welfareFragment.logoutSuccess();
                    }
                    if (personalFragment != null && personalFragment.isAdded()) {
                        personalFragment.logoutSuccess();
                    }
                    break;
                case 103:
                case 101:
                    if (welfareFragment != null && welfareFragment.isAdded()) {
                        welfareFragment.bindSuccess();
                    }
                    if (personalFragment != null && personalFragment.isAdded()) {
                        personalFragment.bindSuccess();
                    }
                    break;
            }
        }
        baseBusBooleanEvent(event);
    }

    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onBusStringEvent(s80 event) {
        // priority 1 makes EventBus deliver to this method before lower-priority subscribers on
        // the same thread. Code 1003 refreshes an added select page, 200 hands a and b to
        // loginByWeChat, 10 runs userLoginEvent; other codes are ignored.
        if (event.a == 1003) {
            if (bookSelectFragment != null && bookSelectFragment.isAdded()) {
                bookSelectFragment.refreshBookStorePageItem();
            }
        } else if (event.a == 200) {
            loginByWeChat(event.a, event.b);
        } else if (event.a == 10) {
            userLoginEvent();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onJSMessageEvent(t10 event) {
        try {
            // Delivered on a background thread, so the navigation-bar and floating-view night
            // updates are posted to the UI thread.
            if (event.a() == t10.a.UPDATE_NIGHT_MODE) {
                runOnUiThread(() -> {
                    UpdateNavigationBarColor();
                    setFloatingViewNightMode();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncCloudyBookMessageEvent(h20 event) {
        // Acts only when c() is true and the shelf fragment exists.
        if (event.c()) {
            if (bookShelfFragment != null) {
                bookShelfFragment.dealWithCloudyBookshelf(event);
            }
        }
    }
}
