/*
 * Runs the bookshelf screen: a grid or list of shelf books backed by the BookShelfManager
 * singleton, plus a header with sign-in or VIP entry, recommendation banner, floating ads and an
 * edit mode for multi-select delete. onViewCreated wires the views, then starts the built-in book
 * request, the recommendation request and the shelf pull; server callbacks arrive off the UI
 * thread and hop back through runOnUiThread after checking that the fragment is still attached.
 * Becoming visible (onHiddenChanged or onResume) runs onShownRefresh and loadUserSignBenefit,
 * which re-fetch recommendations, ads, VIP and sign data. Edit mode is shared state: selectedBooks
 * plus the global EvveZaApplication.isEditMenuShow flag, which the adapter reads when binding each
 * row.
 */
package com.evveza.adreader.ui.main.bookshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.bus.BookShelfLoadedEvent;
import com.evveza.adreader.bus.CloudShelfSyncEvent;
import com.evveza.adreader.ad.chapter.FloatingIconAd;
import com.evveza.adreader.ad.cache.AdCallback;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.ad.report.CrashReporter;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.shelf.DownloadServiceHelper;
import com.evveza.adreader.activity.BenefitActivity;
import com.evveza.adreader.activity.CloudyBookShelfActivity;
import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.ad.AdBannerToggle;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.bean.cloudyShelf.QueryCloudyShelfBean;
import com.evveza.adreader.bean.shelf.BookShelfRecommend;
import com.evveza.adreader.bean.shelf.UserSignBenefit;
import com.evveza.adreader.bus.StringValue;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.api.CloudyBookShelfApi;
import com.evveza.adreader.service.api.ShelfApi;
import com.evveza.adreader.service.api.UserApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.ui.base.CachedViewFragment;
import com.evveza.adreader.ui.main.MainActivity;
import com.evveza.adreader.ui.main.MainPopAdController;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.util.RaffleDialogManager;
import com.evveza.adreader.util.SignInDialogHelper;
import com.evveza.adreader.util.cache.AdHolder;
import com.evveza.adreader.util.net.ImageLoader;
import com.evveza.adreader.view.BookShelfHeader;
import com.evveza.adreader.view.ClickCallback;
import com.evveza.adreader.view.YYConstraintLayout;
import com.evveza.adreader.view.YYGridLayoutManager;
import com.evveza.adreader.view.YYImageView;
import com.evveza.adreader.view.YYLinearLayout;
import com.evveza.adreader.view.YYTextView;
import com.evveza.adreader.view.banner.BannerLayoutManager;
import com.evveza.adreader.view.banner.BannerPager;
import com.evveza.adreader.view.banner.BannerVerticalAdapter;
import com.evveza.adreader.view.dlg.BookShelfDeleteDialog;
import com.evveza.adreader.view.dlg.CloudyBooksDialog;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;
import com.evveza.adreader.viewHolder.bookShelf.AddMoreViewHolder;
import com.evveza.adreader.viewHolder.bookShelf.AddMoreViewHolderListStyle;
import com.evveza.adreader.viewHolder.bookShelf.BookShelfAdViewHolder;
import com.evveza.adreader.viewHolder.bookShelf.BookShelfAdViewHolderListStyle;
import com.evveza.adreader.viewHolder.bookShelf.BookShelfRenderObject;
import com.evveza.adreader.viewHolder.bookShelf.BookViewHolder;
import com.evveza.adreader.viewHolder.bookShelf.BookViewHolderListStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The adapter, selection map and click handlers all read shelf contents from
 * BookShelfManager.getInstance() rather than from a local list, so every refresh here is just a
 * notifyDataSetChanged on the shared data.
 */
public class BookShelfFragment extends CachedViewFragment {

    /**
     * fragment view
     */
    private RelativeLayout topBarRightLayout;
    /**
     * Shown in place of topBarRightLayout while edit mode is active; tapping it leaves edit mode.
     */
    private TextView topBarEditText;
    private YYImageView searchIcon;
    private YYImageView cloudShelfIcon;
    /**
     * Visible only when the game center icon is visible and AppPrefs reports a changed task red
     * spot; hidden again on click.
     */
    private ImageView gameCenterRedDot;
    private YYImageView moreIcon;
    private RecyclerView recyclerView;
    private YYTextView signButton;
    private ImageView vipFlag;
    private RelativeLayout signLayout;
    private RelativeLayout vipLayout;
    /**
     * Bottom edit bar; its visibility is the single test for "edit mode is on" in onItemClick,
     * enterEditMode and updateFloatingMargins.
     */
    View editMenuView;
    private TextView vipDescText;
    private TextView signTipText;
    private TextView signGoldText;
    private ImageView adBottomIcon;
    private ViewGroup adBottomGroup;
    private ImageView adBottomClose;
    /**
     * Cleared and handed to adLoader each time the shelf is shown, so a fresh floating ad replaces
     * any earlier one.
     */
    private FrameLayout adFloatingContainer;
    private ViewGroup topRlLayout;
    private YYTextView editMenuChoose;
    private YYTextView editMenuCancel;
    private YYImageView editMenuDelete;
    private YYImageView benefitIcon;
    /**
     * Kept GONE from onViewCreated until either the sign-in data or the banner data arrives and
     * makes it visible.
     */
    private ViewGroup topLayout;
    private BannerPager bannerPager;
    private BannerVerticalAdapter bannerAdapter;
    private YYImageView gameCenterIcon;
    private BookShelfHeader shelfHeader;

    /**
     * Created in the constructor so it already exists when onShownRefresh calls init on it.
     */
    private FloatingIconAd adLoader;

    /**
     * Last recommendation payload from the server; also read by the callbacks passed to
     * loadRecommend from onViewCreated, which run after it is set.
     */
    public BookShelfRecommend recommend;
    /**
     * Cached response from loadUserSignBenefit; refreshSignBenefit re-renders from it without a
     * network call.
     */
    private UserSignBenefit userSignBenefit;
    private View noBooksView;
    private View noNetView;

    /**
     * data
     */
    Map<Integer, BookShelfItem> selectedBooks;
    /**
     * These three come from the fragment arguments and are sent with the built-in book request;
     * autoOpenBook blanks them once the built-in book has been opened.
     */
    private String builtinBookName;
    private String builtinBookId;
    private String builtinChapterId;
    /**
     * True while a built-in book request is in flight or once the built-in book is already
     * obtained; loadBuiltinBooks returns early while it is set, and only the no-network retry
     * clears it.
     */
    private boolean loadingBuiltin; // 是否正在加载，防止重复加载
    /**
     * Set through the onOpenFirstBook callback of the built-in book request; decides, together
     * with the book name, whether the first book is opened automatically.
     */
    private boolean openFirstBookCalled;
    /**
     * Lets handleVisibility skip the sign-in dialog on its first pass when the main popup is
     * absent or showing, and run it on every later pass.
     */
    private boolean autoOpenChecked = false;

    // 每次加载在签到与会员入口之间切换
    private boolean firstLoad = true;

    /**
     * Stops onViewCreated from starting a second recommendation request when loadBuiltinBooks'
     * branch has already started one.
     */
    private boolean recommendLoaded = false;

    /**
     * Rebuilt by reloadBookShelf when the display mode changes, because the view holder style is
     * chosen at creation time.
     */
    BookShelfAdapter adapter = null;

    private MainPopAdController mainListener;
    private BookShelfListener bookShelfListener;

    /**
     * Set once banner data has been bound; after that loadRecommend skips the request and only
     * runs its callback.
     */
    private boolean bannerLoaded = false;

    private YYImageView floatingIcon;
    private ViewGroup floatingIconGroup;

    /**
     * Set when the ad loader reports no ad configuration; loadUserSignBenefit then shows the
     * floating icon again if the user had closed it.
     */
    private boolean adShown;

    public BookShelfFragment() {
        adLoader = new FloatingIconAd();
    }

    /**
     * Holds the earliest time the next book open is allowed, not the time of the last click.
     */
    private long lastClickTime = 0L;

    /**
     * Set when the cloud shelf was requested before the user was bound; onResume opens the cloud
     * shelf page once and clears it.
     */
    public boolean openCloudShelf = false;

    /**
     * Removes every book id the manager reports, each removal also being uploaded through
     * removeBookAndUpload.
     */
    public void deleteAllBooks() {
        // 删除所有书籍
        for (int bookId : BookShelfManager.getInstance().getBookIds()) {
            BookShelfManager.getInstance().removeBookAndUpload(bookId);
        }
    }

    /**
     * Re-evaluates the empty or no-network placeholders and then redraws the list; both steps post
     * to the UI thread, so it may be called from network callbacks.
     */
    public void refreshView() {
        updateEmptyView();
        notifyAdapter();
    }

    /**
     * The argument keys written here are the ones onViewCreated reads back into the builtin
     * fields; any of the three may be null.
     */
    public static BookShelfFragment newInstance(String bookName, String bookId, String chapterId) {
        BookShelfFragment fragment = new BookShelfFragment();
        Bundle bundle = new Bundle();
        bundle.putString("intent_builtin_book_name", bookName);
        bundle.putString("intent_builtin_book_id", bookId);
        bundle.putString("intent_builtin_chapter_id", chapterId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.module_fragment_main_book_shelf;
    }

    /**
     * Nothing loads lazily; all loading starts from onViewCreated and the visibility callbacks.
     */
    @Override
    protected void onLazyLoad() {

    }

    /**
     * Implemented by the host screen: it receives the first recommended book to show, the
     * recommendation payload with a tab index of "1" or "2", and requests to show or hide the
     * shared top bar during edit mode.
     */
    public interface BookShelfListener {
        void onRecommendBookShown(BookShelfRecommend._$6Bean.ListBeanXXXX item);

        void updateRecommend(BookShelfRecommend recommend, String tabIndex);

        void setTopBarVisibility(int visibility);
    }

    /**
     * Called on the UI thread once banner data is bound, or immediately if it was bound before.
     */
    public interface SuccessCallback {
        void onSuccess();
    }

    public void setMainListener(MainPopAdController listener) {
        mainListener = listener;
    }

    public void setBookShelfListener(BookShelfListener listener) {
        bookShelfListener = listener;
    }

    /**
     * Changes the alpha of the whole activity window, not just this fragment; showMenuPopup uses
     * it to dim the screen and its dismiss listener restores 1.0.
     */
    public void setWindowAlpha(float alpha) {
        if (getActivity() == null) {
            return;
        }
        WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
        attributes.alpha = alpha;
        getActivity().getWindow().setAttributes(attributes);
    }

    /**
     * Entry point for recommendations: on the first successful call it may auto-add recommended
     * books, then chains into loadBannerToggle, whose result binds the header and banner and runs
     * the callback. A failed or non-zero response ends the chain with the callback unrun and
     * bannerLoaded still false, so the next call tries again.
     */
    public void loadRecommend(boolean show, SuccessCallback callback) {
        recommendLoaded = true;
        if (getActivity() == null) {
            return;
        }
        // Banner data is already on screen, so only the callback is delivered, still on the UI
        // thread for a uniform contract.
        if (bannerLoaded) {
            getActivity().runOnUiThread(() -> {
                if (callback != null) {
                    callback.onSuccess();
                }
            });
            return;
        }
        ShelfApi.instance().getBookShelfRecommend(getActivity(), builtinBookId, 2, getActivity().getPackageName(),
                AppHelper.getChannel(getActivity()), AppHelper.getVersionName(), new ApiListener() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        if (response.getCode() != 0) {
                            return;
                        }

                        // Stored in the field before any further checks, so onBannerToggleLoaded
                        // and the onViewCreated callbacks see the newest payload.
                        recommend = AppHelper.convertObject(response.getData(), BookShelfRecommend.class);
                        if (recommend == null) {
                            return;
                        }
                        if (getActivity() == null) {
                            return;
                        }
                        String loginCount = AppPrefs.getLoginCount();
                        // Removed ids are stored as one string split on the pipe character; for
                        // example "12|34" gives the set {"12", "34"}, which is compared with each
                        // book id turned into a string.
                        String removedIds[] = AppPrefs.getRemovedBookId().split("\\|");
                        Set<String> removedSet = new HashSet<>(Arrays.asList(removedIds));
                        try {
                            // Auto-adding happens at most once per day, and only after the
                            // built-in book has been obtained, when the stored login count equals
                            // "n" and the _$3 list has entries.
                            if (AppPrefs.isBuiltinBookObtained() && !AppPrefs.isRecommendBookToday() && "n".equals(loginCount) && recommend.get_$3() != null && recommend.get_$3().getList().size() > 0) {
                                BookInfo currentBookInfo = new BookInfo();
                                BookShelfRecommend._$3Bean.ListBeanX rec = null;
                                for (int i = 0; i < recommend.get_$3().getList().size(); i++) {
                                    rec = recommend.get_$3().getList().get(i);
                                    currentBookInfo.setName(rec.getBookName());
                                    currentBookInfo.setSiteBookID(rec.getBookId());
                                    currentBookInfo.setImageUrl(rec.getBookCover());
                                    currentBookInfo.setCopyrightName(rec.getCopyrightName());
                                    currentBookInfo.setAuthor(rec.getAuthor());

                                    currentBookInfo.setSource(rec.getSource());
                                    currentBookInfo.setTips(rec.getTips());
                                    currentBookInfo.setChapterCount(rec.getChapterCount());

                                    currentBookInfo.setClassifyTag(rec.getClassifyTag());
                                    currentBookInfo.setScoreReaders(rec.getScoreReaders());
                                    currentBookInfo.setUnit(rec.getUnit());

                                    currentBookInfo.setBottomColour(rec.getBottomColour());
                                    currentBookInfo.setBottomText(rec.getBottomText());
                                    currentBookInfo.setId(rec.getId());
                                    currentBookInfo.setSectionId(rec.getRecomId());

                                    // Books the user removed earlier are never re-added by this
                                    // path.
                                    if (removedSet.contains("" + currentBookInfo.getSiteBookID())) {
                                        continue;
                                    }
                                    // An entry whose first chapter id is not numeric is skipped,
                                    // and the rest of the list is still processed.
                                    int chapterIndex;
                                    try {
                                        chapterIndex = Integer.parseInt(rec.getFirstChapterId());
                                    } catch (NumberFormatException e) {
                                        continue;
                                    }
                                    // Only books not already on the shelf are added; each add
                                    // marks today's recommendation as done, records the id in the
                                    // recommend set, refreshes the shelf and reports a "103" show
                                    // event.
                                    if (!BookShelfManager.getInstance().containsBook(currentBookInfo.getSiteBookID())) {
                                        // 存储今日已经添加过今日推荐书籍
                                        AppPrefs.saveTodayRecommendBook();
                                        currentBookInfo.setIsRead(0);
                                        BookShelfManager.getInstance().upsertBookSimpleAndUpload(currentBookInfo, chapterIndex, true, true, true);
                                        // 更新书架
                                        refreshView();
                                        Set<String> got = AppPrefs.getRecommendBooks();
                                        if (got == null) {
                                            got = new HashSet<>();
                                        }
                                        // HashSet.add returns false for an id already present, so
                                        // prefs are written only when the set actually grows.
                                        if (got.add("" + currentBookInfo.getSiteBookID())) {
                                            AppPrefs.saveRecommendBooks(got);
                                        }

                                        BiReporter.reportTopLog(getActivity(), "103", "show", currentBookInfo.getSiteBookID(), "0");
                                        AppPrefs.saveTwoPartValue("" + rec.getBookId(), "1", rec.getIconUrl());
                                    }
                                }
                            }
                            // Reached whether or not any book was added; an exception in the loop
                            // above jumps past it, leaving the banner unbound and the callback
                            // unrun.
                            loadBannerToggle(show, callback);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                    }
                });
    }

    /**
     * 获取书架Banner展示配置
     */
    private void loadBannerToggle(boolean show, SuccessCallback callback) {
        if (getActivity() == null) {
            return;
        }
        ShelfApi.instance().getShelfBannerToggle(getActivity(), 2, getActivity().getPackageName(), AppHelper.getChannel(getActivity()),
                AppHelper.getVersionName(), new ApiListener() {
                    @Override
                    public void onFailure(int code, String message) {
                        onBannerToggleLoaded(null, show, callback);
                    }

                    @Override
                    public void onResponse(ApiResponse response) {
                        if (response.getCode() != 0) {
                            onBannerToggleLoaded(null, show, callback);
                            return;
                        }
                        AdBannerToggle toggle = AppHelper.convertObject(response.getData(), AdBannerToggle.class);
                        onBannerToggleLoaded(toggle, show, callback);
                    }
                });
    }

    //显示书架推荐书籍
    public void bindBannerRecommend(AdBannerToggle toggle, BookShelfRecommend recommend, boolean show) {
        if (getContext() == null) {
            return;
        }
        topLayout.setVisibility(View.VISIBLE);
        shelfHeader.bindData(getContext(), toggle, recommend);
        if (recommend == null) {
            return;
        }
        BookShelfRecommend._$2Bean bannerRec = recommend.get_$2();
        if (bannerRec == null || bannerRec.getList() == null || bannerRec.getList().size() <= 0) {
            bannerPager.setVisibility(View.GONE);
            return;
        }
        BiReporter.reportTopLog(getContext(), "101", "show", bannerRec.getList().get(0).getBookId(), "0");
        bannerPager.setVisibility(View.VISIBLE);
        bannerAdapter.setItems(bannerRec.getList());
        bannerPager.restart();
        bannerPager.setAutoRun(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        handleVisibility();
        if (!hidden) {
            onShownRefresh();
            // With books present, neither placeholder should remain from an earlier empty state.
            if (BookShelfManager.getInstance().getBookCount() > 0) {
                noBooksView.setVisibility(View.GONE);
                noNetView.setVisibility(View.GONE);
            }
            loadUserSignBenefit();
            if (shelfHeader != null) {
                shelfHeader.onShown();
            }

        } else {
            refreshSignBenefit();
        }
    }

    /**
     * Decides whether to offer the sign-in dialog when the shelf becomes visible. If the main
     * popup controller exists and is not showing, or a previous pass already ran, the dialog
     * helper is asked; when it reports a sign-in, the main popup is shown. Otherwise this pass
     * only sets autoOpenChecked, so the next visibility change goes through the first branch.
     */
    private void handleVisibility() {
        if (isHidden()) {
            return;
        }
        if ((mainListener != null && !mainListener.isShowing()) || autoOpenChecked) {
            boolean doSign = SignInDialogHelper.showSignInDialog((BaseActivity) getActivity(), 1);
            if (doSign) {
                mainListener.show();
            }
        } else {
            autoOpenChecked = true;
        }
    }

    /**
     * Only preloads the main popup when no book has been auto-opened yet in this process, using
     * the same global flag as autoOpenBook and pullBookShelf.
     */
    private void openBookAuto() {
        if (mainListener != null && !EvveZaApplication.mIsAutoOpenBook) {
            mainListener.preload();
        }
    }

    /**
     * Final step of the recommendation chain, run on the UI thread after confirming the fragment
     * is still attached. It marks the banner as loaded, binds header and banner, runs the caller's
     * callback, then tells the host listener, passing "2" when the global checkTabIndex is 2 and
     * "1" otherwise.
     */
    private void onBannerToggleLoaded(AdBannerToggle toggle, boolean show, SuccessCallback callback) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (getActivity() == null || !isAttached) {
                return;
            }
            bannerLoaded = true;
            bindBannerRecommend(toggle, recommend, show);

            if (callback != null) {
                callback.onSuccess();
            }

            if (EvveZaApplication.checkTabIndex == 2) {
                bookShelfListener.updateRecommend(recommend, "2");
            } else {
                bookShelfListener.updateRecommend(recommend, "1");
            }
        });
    }

    /**
     * Saves the ids of real books (ads and the add-more tile excluded) as the recommend set that
     * uploadCloudShelf reads; an empty shelf leaves the stored set untouched rather than
     * overwriting it with nothing.
     */
    final void reportBookIds() {
        Set<String> bookIds = new HashSet<>();
        for (BookShelfRenderObject o : BookShelfManager.getInstance().getShelfItems()) {
            if (o.bookShelfItem.isAd() || o.bookShelfItem.isAddMore()) {
                continue;
            }
            bookIds.add("" + o.bookShelfItem.getBookId());
        }
        if (bookIds.isEmpty()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        AppPrefs.saveRecommendBooks(bookIds);
    }

    /**
     * Ad tiles can't be selected; any other item flips in or out of selectedBooks, and the edit
     * bar and all rows are refreshed so checkmarks and the select-all/cancel buttons match.
     */
    private void toggleBookSelection(BookShelfItem bsi) {
        if (bsi.isAd()) {
            return;
        }
        int bookId = bsi.getBookId();
        if (isBookSelected(bookId)) {
            selectedBooks.remove(bsi.getBookId());
        } else {
            selectedBooks.put(bookId, bsi);
        }
        updateEditMenu();
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear scan over the selection keys; equivalent to a key lookup, with the Integer key
     * unboxed for the comparison.
     */
    private boolean isBookSelected(int bookId) {
        for (Map.Entry<Integer, BookShelfItem> item : selectedBooks.entrySet()) {
            if (item.getKey() == bookId) {
                return true;
            }
        }
        return false;
    }

    /**
     * A bound user goes straight to the cloud shelf. Otherwise an event with value 10 is posted
     * and openCloudShelf is set, so the next onResume opens the cloud shelf if binding has
     * happened by then.
     */
    private void openCloudShelfPage() {
        if (getActivity() == null) {
            return;
        }
        BiReporter.reportBookshelfButton(getActivity(), "home", "click", 0, "");

        if (AppPrefs.isUserBound()) {
            Intent intent = new Intent(getActivity(), CloudyBookShelfActivity.class);
            startActivity(intent);
        } else {
            org.greenrobot.eventbus.EventBus.getDefault().post(new StringValue(10, ""));
            openCloudShelf = true;
        }
    }

    /**
     * Re-renders the header from the cached userSignBenefit without a network call. Its test is
     * the inverse of loadUserSignBenefit's, taken after firstLoad has been flipped: after a first
     * load showed the sign-in row, firstLoad is false, so a non-VIP user sees the VIP row here,
     * which is what the next load will also pick. Unlike the load path, it records no show events.
     */
    private void refreshSignBenefit() {
        if (getActivity() == null) {
            return;
        }
        if (userSignBenefit == null) {
            return;
        }
        // VIP row only for non-VIP users on the alternate turn; a VIP user always gets the sign-in
        // row.
        if (!firstLoad && !AppPrefs.isVipValid()) {
            final UserSignBenefit.VipBenefitBean vipBenefitBean = userSignBenefit.vipBenefit;
            if (vipBenefitBean == null) {
                return;
            }
            getActivity().runOnUiThread(() -> {
                if (getActivity() == null || !isAttached) {
                    return;
                }
                vipLayout.setVisibility(View.VISIBLE);
                signLayout.setVisibility(View.GONE);

                // isFirstVip == 1 selects the first-purchase artwork and the "20-1-10" click
                // event; any other value selects the normal artwork and "20-1-11".
                if (vipBenefitBean.isFirstVip == 1) {
                    vipFlag.setBackgroundResource(R.drawable.vip_first_buy);
                    vipDescText.setText("0.1元限时秒杀");
                } else {
                    vipFlag.setBackgroundResource(R.drawable.vip_normal);
                    vipDescText.setText("开通会员");
                }

                vipLayout.setOnClickListener((v) -> {
                    if (vipBenefitBean.isFirstVip == 1) {
                        String reportKey = BiLogManager.getInstance().buildTrace("", "20-1-10", "0");
                        BiLogManager.getInstance().saveEvent("20-1-10", "click", BiLogManager.getInstance().generateDataFromMap(0, "", new HashMap<>()));
                        AppHelper.handleSchemeUrl(getActivity(), vipBenefitBean.jumpUrl, "", reportKey);
                    } else {
                        String reportKey = BiLogManager.getInstance().buildTrace("", "20-1-11", "0");
                        BiLogManager.getInstance().saveEvent("20-1-11", "click", BiLogManager.getInstance().generateDataFromMap(0, "", new HashMap<>()));
                        AppHelper.handleSchemeUrl(getActivity(), vipBenefitBean.jumpUrl, "", reportKey);
                    }
                });
            });
        } else {
            UserSignBenefit.SignInBean signInBean = userSignBenefit.signIn;
            if (signInBean == null) {
                return;
            }
            getActivity().runOnUiThread(() -> {
                if (getActivity() == null || !isAttached) {
                    return;
                }
                vipLayout.setVisibility(View.GONE);
                signLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                // isGeneral == 0 gives the filled button style and trace "20-1-5"; any other value
                // gives the outlined style and "20-1-6".
                if (signInBean.isGeneral == 0) {
                    signButton.setTrackInfo("20-1-5", 0, title, new HashMap<>());
                    signButton.setTextColor(getResources().getColor(R.color.color_white));
                    signButton.setBackgroundResource(R.drawable.module_book_shelf_sign_button);
                } else {
                    signButton.setTrackInfo("20-1-6", 0, title, new HashMap<>());
                    signButton.setTextColor(getResources().getColor(R.color.color_fd454a));
                    signButton.setBackgroundResource(R.drawable.module_book_shelf_sign_line_button);
                }
                signTipText.setText(signInBean.title);
                signGoldText.setText(signInBean.coinDesc);
                signButton.setText(signInBean.jumpText);
            });
        }
    }

    /**
     * Runs every time the shelf becomes visible. It first restores the floating ad icon if an ad
     * config with a floating icon exists, the icon group was closed, and the ad loader reported no
     * config; then it fetches sign benefits and shows either the sign-in or the VIP row,
     * alternating via firstLoad.
     */
    private void loadUserSignBenefit() {
        if (getActivity() == null) {
            return;
        }
        benefitIcon.reportShow();
        if (AdHolder.getInstance().adInfo != null && AdHolder.getInstance().adInfo.floatingIcon != null) {
            if (floatingIconGroup.getVisibility() == View.GONE) {
                if (adShown) {
                    showFloatingAd();
                }
            }
        }

        // A failed request leaves firstLoad unchanged, so the same row is tried again next time.
        ShelfApi.instance().checkUserSignBenefit(getActivity(), new ApiListener() {

            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onResponse(ApiResponse response) {
                if (getActivity() == null || !isAttached) {
                    return;
                }
                if (response.getCode() != 0) {
                    return;
                }
                userSignBenefit = AppHelper.convertObject(response.getData(), UserSignBenefit.class);
                if (userSignBenefit == null) {
                    return;
                }
                // Same choice as in refreshSignBenefit, but taken before the flip: firstLoad true,
                // or an active VIP, means the sign-in row.
                if (firstLoad || AppPrefs.isVipValid()) {
                    UserSignBenefit.SignInBean signInBean = userSignBenefit.signIn;
                    if (signInBean == null) {
                        return;
                    }
                    getActivity().runOnUiThread(() -> {
                        if (getActivity() == null || !isAttached) {
                            return;
                        }
                        vipLayout.setVisibility(View.GONE);
                        signLayout.setVisibility(View.VISIBLE);
                        topLayout.setVisibility(View.VISIBLE);
                        if (signInBean.isGeneral == 0) {
                            signButton.setTrackInfo("20-1-5", 0, title, new HashMap<>());
                            signButton.setTextColor(getResources().getColor(R.color.color_white));
                            signButton.setBackgroundResource(R.drawable.module_book_shelf_sign_button);
                        } else {
                            signButton.setTrackInfo("20-1-6", 0, title, new HashMap<>());
                            signButton.setTextColor(getResources().getColor(R.color.color_fd454a));
                            signButton.setBackgroundResource(R.drawable.module_book_shelf_sign_line_button);
                        }
                        signTipText.setText(signInBean.title);
                        signGoldText.setText(signInBean.coinDesc);
                        signButton.setText(signInBean.jumpText);
                    });
                } else {
                    final UserSignBenefit.VipBenefitBean vipBenefitBean = userSignBenefit.vipBenefit;
                    if (vipBenefitBean == null) {
                        return;
                    }
                    getActivity().runOnUiThread(() -> {
                        if (getActivity() == null || !isAttached) {
                            return;
                        }
                        vipLayout.setVisibility(View.VISIBLE);
                        signLayout.setVisibility(View.GONE);

                        if (vipBenefitBean.isFirstVip == 1) {
                            vipFlag.setBackgroundResource(R.drawable.vip_first_buy);
                            vipDescText.setText("0.1元限时秒杀");
                            // Show events are recorded here only, once per load in which the VIP
                            // row is rendered.
                            BiLogManager.getInstance().saveEvent("20-1-10", "show", BiLogManager.getInstance().generateDataFromMap(0, "", new HashMap<>()));
                        } else {
                            vipFlag.setBackgroundResource(R.drawable.vip_normal);
                            vipDescText.setText("开通会员");
                            BiLogManager.getInstance().saveEvent("20-1-11", "show", BiLogManager.getInstance().generateDataFromMap(0, "", new HashMap<>()));
                        }

                        vipLayout.setOnClickListener((v) -> {
                            if (vipBenefitBean.isFirstVip == 1) {
                                String reportKey = BiLogManager.getInstance().buildTrace("", "20-1-10", "0");
                                BiLogManager.getInstance().saveEvent("20-1-10", "click", BiLogManager.getInstance().generateDataFromMap(0, "", new HashMap<>()));
                                AppHelper.handleSchemeUrl(getActivity(), vipBenefitBean.jumpUrl, "", reportKey);
                            } else {
                                String reportKey = BiLogManager.getInstance().buildTrace("", "20-1-11", "0");
                                BiLogManager.getInstance().saveEvent("20-1-11", "click", BiLogManager.getInstance().generateDataFromMap(0, "", new HashMap<>()));
                                AppHelper.handleSchemeUrl(getActivity(), vipBenefitBean.jumpUrl, "", reportKey);
                            }
                        });
                    });

                }
                // Reached only after a successful parse with a non-null payload; when signIn or
                // vipBenefit is missing, the early return above skips the flip.
                firstLoad = !firstLoad;
            }
        });
    }

    /**
     * Callers check that AdHolder holds a floating icon config before calling; the image is loaded
     * as a 0.1 thumbnail before the full image, and the group becomes visible immediately.
     */
    private void showFloatingAd() {
        floatingIcon.reportShow();
        ImageLoader.loadImageThumbnail(getContext(), AdHolder.getInstance().adInfo.floatingIcon.imageUrl, floatingIcon, 0.1f);
        floatingIconGroup.setVisibility(View.VISIBLE);
    }

    /**
     * An upload event pushes every shelf book to the cloud. A download event with an empty cloud
     * list saves the local ids instead; a non-empty list only sets the pull flag, so
     * checkCloudyShelf fetches it and offers the import dialog on the next show.
     */
    public void onCloudShelfSync(CloudShelfSyncEvent event) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (getActivity() == null || !isAttached) {
                return;
            }
            QueryCloudyShelfBean bean = event.getShelfBean();
            if (event.isUpload()) {
                uploadCloudShelf();
            } else {
                if (bean == null || bean.getList() == null || bean.getList().size() <= 0) {
                    reportBookIds();
                } else {
                    AppPrefs.saveShowPullCloudyState(true);
                }
            }
        });
    }

    /**
     * Tapping the placeholder retries the built-in book and recommendation loads if the built-in
     * book was never obtained; otherwise it hides itself and lets updateEmptyView pick the right
     * placeholder.
     */
    private void showNoNetView() {
        noNetView.setVisibility(View.VISIBLE);
        noNetView.setOnClickListener((v) -> {
            if (getActivity() == null) {
                return;
            }
            if (!AppPrefs.isBuiltinBookObtained()) {
                // Clears the in-flight guard; without this loadBuiltinBooks would return
                // immediately after an earlier request had set it.
                loadingBuiltin = false;
                retryLoadBooks();
            } else {
                noNetView.setVisibility(View.GONE);
                updateEmptyView();
            }
        });
    }

    /**
     * Runs the built-in book request and a fresh recommendation request side by side; neither
     * waits for the other.
     */
    private void retryLoadBooks() {
        loadBuiltinBooks();
        loadRecommend(true, null);
    }

    /**
     * Counts selectable items (net or local books) on the shelf and compares with the selection
     * size: for example, 3 selectable books with 3 selected shows "cancel", with 2 selected shows
     * "choose all". The delete icon switches to its active image whenever at least one book is
     * selected.
     */
    private void updateEditMenu() {
        int count = 0;
        for (BookShelfRenderObject o : BookShelfManager.getInstance().getShelfItems()) {
            if (o.bookShelfItem.isNetType() || o.bookShelfItem.isLocal()) {
                count++;
            }
        }
        if (selectedBooks.size() == count) {
            editMenuChoose.setVisibility(View.GONE);
            editMenuCancel.setVisibility(View.VISIBLE);
        } else {
            editMenuChoose.setVisibility(View.VISIBLE);
            editMenuCancel.setVisibility(View.GONE);
        }

        if (selectedBooks.size() > 0) {
            editMenuDelete.setBackgroundResource(R.drawable.edit_menu_yixuan);
        } else {
            editMenuDelete.setBackgroundResource(R.drawable.edit_menu_weixuan);
        }
    }

    /**
     * One handler for the three edit bar buttons, told apart by view id: select all, clear
     * selection, or open the delete confirmation. Delete does nothing with an empty selection; the
     * confirmation is handled by ShelfDeleteListener, which receives this fragment.
     */
    private final ClickCallback editMenuListener = (v, payload) -> {
        if (v.getId() == R.id.edit_menu_chose) {
            selectedBooks.clear();
            // Rebuilt from scratch so that ads and the add-more tile, which are neither net nor
            // local, are never selected.
            for (BookShelfRenderObject o : BookShelfManager.getInstance().getShelfItems()) {
                if (o.bookShelfItem.isNetType() || o.bookShelfItem.isLocal()) {
                    selectedBooks.put(o.bookShelfItem.getBookId(), o.bookShelfItem);
                }
            }

            updateEditMenu();
            adapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.edit_menu_cancel) {
            selectedBooks.clear();
            updateEditMenu();
            adapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.edit_menu_delete) {

            if (selectedBooks.size() > 0) {
                // The dialog show event is recorded before the activity check, so it is logged
                // even if the dialog can't open.
                BiLogManager.getInstance().saveEvent("20-15-1", "show", new HashMap<>());
                if (getActivity() == null) {
                    return;
                }
                BookShelfDeleteDialog.showDialog(
                        getActivity(),
                        new ShelfDeleteListener(this)
                ).show();
            }
        }
    };

    /**
     * Work done each time the shelf becomes visible: tracking for the top icons, a full data
     * refresh, a fresh floating ad, the cloud shelf pull check and a raffle config fetch delayed
     * by 50 ms.
     */
    private void onShownRefresh() {
        // Which icons carry show-tracking depends on the same split as in onViewCreated: with the
        // game center visible, the more icon is the menu button ("20-8-1"); otherwise cloud shelf
        // and the style toggle are shown, tracked as "20-6-1" in mode 1 and "20-5-1" otherwise.
        if (gameCenterIcon.getVisibility() == View.VISIBLE) {
            if (gameCenterIcon != null) {
                gameCenterIcon.reportShow();
            }
            if (moreIcon != null) {
                moreIcon.setTrackInfoAndShow("20-8-1", 0, title, new HashMap<>());
            }
        } else {
            if (cloudShelfIcon != null) {
                cloudShelfIcon.setTrackInfoAndShow("20-7-1", 0, title, new HashMap<>());
            }
            if (AppPrefs.getBookShelfShowMode() == 1) {
                if (moreIcon != null) {
                    moreIcon.setTrackInfoAndShow("20-6-1", 0, title, new HashMap<>());
                }
            } else {
                if (moreIcon != null) {
                    moreIcon.setTrackInfoAndShow("20-5-1", 0, title, new HashMap<>());
                }
            }
        }
        if (searchIcon != null) {
            searchIcon.setTrackInfo("20-2-1", 0, title, new HashMap<>());
        }
        refreshAll();
        // The container is emptied before init so repeated shows don't stack ad views.
        adFloatingContainer.setVisibility(View.VISIBLE);
        adFloatingContainer.removeAllViews();
        adLoader.init(adBottomIcon, adBottomGroup, adBottomClose, adFloatingContainer, new AdCallback() {
            // No ad configuration means the floating icon from AdHolder takes its place; adShown
            // lets later loadUserSignBenefit calls bring it back after the user closes it.
            @Override
            public void noADConfig() {
                adShown = true;
                if (getActivity() != null) {
                    if (AdHolder.getInstance().adInfo != null && AdHolder.getInstance().adInfo.floatingIcon != null) {
                        getActivity().runOnUiThread(() -> {
                            showFloatingAd();
                        });
                    }
                }
            }

            @Override
            public void adClick() {

            }

            @Override
            public void showed(AdContent ad) {

            }

            @Override
            public void closed(AdContent ad) {

            }
        });

        checkCloudyShelf();
        if (getActivity() == null) {
            return;
        }
        RaffleDialogManager.getInstance().fetchRaffleConfigDelayed(getActivity(), 50L);
    }

    /**
     * Pulls the cloud shelf only when the pull flag is set and the sign-in dialog is not on
     * screen, so the two dialogs don't overlap. The flag is cleared after a response of any code
     * and after a failure while attached, so one flag set yields at most one completed pull.
     */
    private void checkCloudyShelf() {
        if (getActivity() == null) {
            return;
        }
        if (SignInDialogHelper.signInDialogShown) {
            return;
        }
        if (AppPrefs.isShowPullCloudyState()) {
            CloudyBookShelfApi.instance().getPullCloudyShelf(getActivity(), new ApiListener() {
                @Override
                public void onFailure(int code, String message) {
                    if (getActivity() == null) {
                        return;
                    }
                    AppPrefs.saveShowPullCloudyState(false);
                }

                @Override
                public void onResponse(ApiResponse response) {
                    if (response.getCode() == 0) {
                        try {
                            QueryCloudyShelfBean bean = AppHelper.convertObject(response.getData(), QueryCloudyShelfBean.class);
                            // The import dialog appears only when the cloud returns at least one
                            // book; ShelfCloudCallback receives this fragment and the pulled list.
                            if (bean != null && bean.getList() != null && bean.getList().size() > 0) {
                                if (getActivity() == null) {
                                    return;
                                }
                                getActivity().runOnUiThread(() -> CloudyBooksDialog.show(getActivity(), new ShelfCloudCallback(BookShelfFragment.this, bean)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    AppPrefs.saveShowPullCloudyState(false);
                }
            });
        }
    }

    /**
     * Recommendations first, then the manager rebuilds its display list, checks for updates and
     * clears update flags, then VIP info, placeholders and list redraw, and finally ads with
     * refresh set.
     */
    private void refreshAll() {
        loadRecommend(true, null);
        BookShelfManager.getInstance().rebuildDisplayList();
        BookShelfManager.getInstance().checkBookUpdates();
        BookShelfManager.getInstance().clearUpdateFlags();

        loadVipInfo();
        refreshView();
        loadAds(true);
    }

    /**
     * VIP info is requested only for users whose VIP is not valid.
     */
    private void loadVipInfo() {
        if (getActivity() == null) {
            return;
        }
        if (AppPrefs.isVipValid()) {
            return;
        }
        UserApi.instance().getUserVipInfo(getActivity(), 0, null);
    }

    /**
     * Ads are inserted by the manager into the given RecyclerView; nothing happens when ads are
     * closed app-wide.
     */
    final void loadAds(boolean refresh) {
        if (!EvveZaApplication.isAdClosed) {
            if (getActivity() == null) {
                return;
            }
            BookShelfManager.getInstance().showAds(getActivity(), recyclerView, this, refresh);
        }
    }

    /**
     * Gives the manager the application context and a change callback that redraws the list and
     * placeholders on the UI thread. Also creates selectedBooks, which every selection method and
     * onBindViewHolder dereference, so this must run before the adapter binds.
     */
    private void registerBookChangeListener() {
        BookShelfManager.getInstance().setContext(getActivity().getApplicationContext());
        BookShelfManager.getInstance().init(() -> {
            try {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(() -> {
                    if (getActivity() == null || !isAttached) {
                        return;
                    }
                    updateEmptyView();
                    adapter.notifyDataSetChanged();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        selectedBooks = new HashMap<>();
    }

    /**
     * Includes every render object, ads and the add-more tile as well, unlike reportBookIds;
     * pullBookShelf sends this list.
     */
    public List<Integer> getBookIds() {
        List<Integer> result = new ArrayList<>();
        for (BookShelfRenderObject o : BookShelfManager.getInstance().getShelfItems()) {
            result.add(o.bookShelfItem.getBookId());
        }
        return result;
    }

    public BookShelfItem getBookShelfItem(int position) {
        return BookShelfManager.getInstance().getBookItemAt(position);
    }

    /**
     * Releases the shared manager when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        BookShelfManager.getInstance().release();
    }

    /**
     * Used after the display mode changes. Ad rows are dropped, and a new adapter forces
     * onCreateViewHolder to run again with the new mode and onAttachedToRecyclerView to reinstall
     * the span lookup; ads are then loaded again.
     */
    private void reloadBookShelf() {
        BookShelfManager.getInstance().removeAdItems();
        adapter = new BookShelfAdapter();
        recyclerView.setAdapter(adapter);

        notifyAdapter();
        BookShelfFragment.this.loadAds(true);
    }

    /**
     * Wires all views and click handlers, then starts loading. Order matters:
     * registerBookChangeListener runs before any list interaction to create selectedBooks, and the
     * built-in book request starts before recommendations so the recommendation callback can
     * report the first book.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // "20" is the page id attached to every trace set up in this fragment.
        title = "20";

        Activity act = getActivity();
        if (getActivity() == null) {
            return;
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            builtinBookName = arguments.getString("intent_builtin_book_name");
            builtinBookId = arguments.getString("intent_builtin_book_id");
            builtinChapterId = arguments.getString("intent_builtin_chapter_id");
        }

        signLayout = rootView.findViewById(R.id.rl_sign);
        signTipText = rootView.findViewById(R.id.book_shelf_sign_tip);
        signGoldText = rootView.findViewById(R.id.book_shelf_sign_gold);
        signButton = rootView.findViewById(R.id.book_shelf_sign_button);
        View signView = rootView.findViewById(R.id.book_shelf_sign_view);
        // The sign button's tracking data is passed to the benefit page, opened for a result with
        // request code 23.
        signView.setOnClickListener(v -> {
            String key = signButton.getClickData();
            BenefitActivity.showForResult(getActivity(), 23, key);
        });

        vipLayout = rootView.findViewById(R.id.rl_buy_vip);
        vipFlag = rootView.findViewById(R.id.iv_flag);
        vipDescText = rootView.findViewById(R.id.tv_vip_desc);

        bannerPager = rootView.findViewById(R.id.book_shelf_yy_tt_banner);
        bannerAdapter = new BannerVerticalAdapter(getContext());
        bannerPager.setLayoutManager(new BannerLayoutManager(getContext(), BannerLayoutManager.VERTICAL, 1000.0F));
        bannerPager.setBannerAdapter(bannerAdapter);
        // Each page the banner shows is reported as a "101" show event with its position as the
        // last value.
        bannerPager.addOnPageShowListener((index) -> {
            if (getContext() != null) {
                BiReporter.reportTopLog(getContext(), "101",
                        "show", bannerAdapter.items.get(index).getBookId(), "" + index);
            }
        });

        gameCenterIcon = rootView.findViewById(R.id.iv_top_game_center);
        gameCenterRedDot = rootView.findViewById(R.id.iv_top_game_center_red_dot);
        gameCenterIcon.setTrackInfo("20-4-1", 0, title, new HashMap<>());
        gameCenterRedDot.setVisibility(View.GONE);
        gameCenterIcon.setOnClickListener((v, payload) -> {
            WebViewActivity.show(act, "http://resource.gamecenter.example/", "gameCenter", "");
            gameCenterRedDot.setVisibility(View.GONE);
            AppPrefs.saveTaskRedSpotState();
        });
        cloudShelfIcon = rootView.findViewById(R.id.iv_top_yun_bookshelf);
        cloudShelfIcon.setTrackInfo("20-7-1", 0, title, new HashMap<>());
        cloudShelfIcon.setOnClickListener((v, payload) -> openCloudShelfPage());

        topBarRightLayout = rootView.findViewById(R.id.top_bar_right_layout);
        topBarEditText = rootView.findViewById(R.id.top_bar_right_edittext);
        topBarEditText.setVisibility(View.GONE);
        rootView.findViewById(R.id.top_bar_right_edittext).setOnClickListener((v) -> {
            BiLogManager.getInstance().saveEvent("20-16-1", "click", new HashMap<>());
            exitEditMode();
        });
        searchIcon = rootView.findViewById(R.id.top_bar_r_button);
        searchIcon.setOnClickListener((v, payload) -> {
            AppHelper.handleSchemeUrl(getActivity(), "evveza://bookStore/search/", "", payload);
            CrashReporter.reportSearchClick(act, "0");
        });
        gameCenterIcon.setVisibility(View.GONE);

        if (AppHelper.getAppPackageName().equals("com.evveza.adreader") ||
                AppHelper.getAppPackageName().equals("com.evveza.adreaderwp")) {
            gameCenterIcon.setVisibility(View.VISIBLE);
        }

        // The showGameState value decides the game center icon, and closed ads hide it together
        // with its red dot.
        if (EvveZaApplication.getInstance().showGameState == 1) {
            gameCenterIcon.setVisibility(View.VISIBLE);

        } else {
            gameCenterIcon.setVisibility(View.GONE);

        }
        if (EvveZaApplication.isAdClosed) {
            gameCenterIcon.setVisibility(View.GONE);
            gameCenterRedDot.setVisibility(View.GONE);
        }

        if (AppPrefs.isTaskRedSpotChanged() && gameCenterIcon.getVisibility() == View.VISIBLE) {
            gameCenterRedDot.setVisibility(View.VISIBLE);
        }

        moreIcon = rootView.findViewById(R.id.top_bar_r_more);
        // Without the game center the more icon is a grid/list toggle whose image follows the
        // current mode; with it, the cloud icon is hidden and the more icon opens the popup menu,
        // which offers both the cloud shelf and the style toggle.
        if (gameCenterIcon.getVisibility() == View.GONE) {
            if (AppPrefs.getBookShelfShowMode() == 1)
                moreIcon.setImageResource(R.drawable.bs_top_liebiao);
            else
                moreIcon.setImageResource(R.drawable.bs_top_gongge);
            moreIcon.setOnClickListener((v, payload) -> {
                AppPrefs.toggleBookShelfShowMode();
                if (AppPrefs.getBookShelfShowMode() == 1)
                    moreIcon.setImageResource(R.drawable.bs_top_liebiao);
                else
                    moreIcon.setImageResource(R.drawable.bs_top_gongge);
                reloadBookShelf();
            });
        } else {
            cloudShelfIcon.setVisibility(View.GONE);
            moreIcon.setImageResource(R.drawable.bs_top_caidan);
            moreIcon.setOnClickListener((v, payload) -> showMenuPopup(moreIcon));
        }


        benefitIcon = rootView.findViewById(R.id.iv_benefit);
        benefitIcon.setTrackInfo("20-1-9", 0, "", new HashMap<>());

        Glide.with(this).asGif().load(R.drawable.benefit_icon).into(benefitIcon);

        benefitIcon.setOnClickListener(v -> {
            String reportKey = benefitIcon.getClickData();
            BenefitActivity.startBenefitActivity(getActivity(), reportKey);
        });

        topLayout = rootView.findViewById(R.id.book_shelf_top_ll);
        topLayout.setVisibility(View.GONE);

        shelfHeader = rootView.findViewById(R.id.book_shelf);
        // The header is told the shelf is active only when this fragment is not hidden and the
        // MainActivity host reports itself running.
        shelfHeader.setFragmentStateListener(() -> {
            if (getActivity() == null) {
                return false;
            }
            return !isHidden() && ((MainActivity) getActivity()).isRunning;
        });

        topRlLayout = rootView.findViewById(R.id.rl_top_main);

        recyclerView = rootView.findViewById(R.id.book_shelf_recyclerview);
        // Three columns; the span lookup installed by the adapter makes each item take 1 column in
        // mode 1 (three per row) or all 3 otherwise (one per row).
        int spanCount = 3;
        recyclerView.setHasFixedSize(true);
        YYGridLayoutManager layoutManager = new YYGridLayoutManager(act, spanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookShelfAdapter();
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);


        editMenuView = rootView.findViewById(R.id.edit_menu);
        editMenuChoose = rootView.findViewById(R.id.edit_menu_chose);
        editMenuChoose.setTrackInfo("20-12-1", 0, title, new HashMap<>());
        editMenuChoose.setOnClickListener(editMenuListener);
        editMenuCancel = rootView.findViewById(R.id.edit_menu_cancel);
        editMenuCancel.setTrackInfo("20-13-1", 0, title, new HashMap<>());
        editMenuCancel.setOnClickListener(editMenuListener);
        editMenuDelete = rootView.findViewById(R.id.edit_menu_delete);
        editMenuDelete.setTrackInfo("20-14-1", 0, title, new HashMap<>());
        editMenuDelete.setOnClickListener(editMenuListener);

        // Edit mode starts with "choose all" offered rather than "cancel".
        editMenuChoose.setVisibility(View.VISIBLE);
        editMenuCancel.setVisibility(View.GONE);

        adBottomIcon = rootView.findViewById(R.id.ad_bottom_icon);
        adBottomGroup = rootView.findViewById(R.id.ad_bottom_group);
        adBottomClose = rootView.findViewById(R.id.ad_bottom_close);
        // Closing the bottom ad only hides its group; nothing else is recorded.
        adBottomClose.setOnClickListener(v -> adBottomGroup.setVisibility(View.GONE));
        adFloatingContainer = rootView.findViewById(R.id.ad_container_bookshelf_floating_icon);

        registerBookChangeListener();
        floatingIconGroup = rootView.findViewById(R.id.book_shelf_floating_icon_group);
        floatingIcon = rootView.findViewById(R.id.book_shelf_floating_icon);
        floatingIcon.setTrackInfo("30-7-1", 0, "", new HashMap<>());
        floatingIcon.setOnClickListener(v -> {
            if (getActivity() == null || AdHolder.getInstance().adInfo == null ||
                    AdHolder.getInstance().adInfo.floatingIcon == null) {
                return;
            }
            floatingIcon.getClickData();
            AppHelper.handleSchemeUrl(getActivity(), AdHolder.getInstance().adInfo.floatingIcon.jumpUrl, "", "");
        });

        YYImageView floatingClose = rootView.findViewById(R.id.book_shelf_floating_close);
        floatingClose.setTrackInfo("30-7-2", 0, "", new HashMap<>());
        floatingClose.setOnClickListener(v -> {
            floatingClose.getClickData();
            floatingIconGroup.setVisibility(View.GONE);
        });

        DownloadServiceHelper.getInstance().bindService(act);
        noBooksView = rootView.findViewById(R.id.rl_no_books);
        noNetView = rootView.findViewById(R.id.view_no_net_layout);
        View btnKnow = rootView.findViewById(R.id.rl_no_books_tips_btn);
        btnKnow.setOnClickListener(v -> AppHelper.handleSchemeUrl(act, "evveza://tab/bookStore", "", ""));

        // First paint of the empty state: with no books, a missing built-in book and no network
        // show the retry placeholder, while an obtained built-in book defers to updateEmptyView.
        if (BookShelfManager.getInstance().getBookCount() <= 0) {
            if (!AppPrefs.isBuiltinBookObtained()) {
                if (!NetworkUtils.isConnected()) {
                    showNoNetView();
                }
            } else {
                updateEmptyView();
            }
        }

        // An already obtained built-in book makes loadBuiltinBooks skip its request, and lets
        // onResume run onShownRefresh.
        loadingBuiltin = AppPrefs.isBuiltinBookObtained();

        // On a fresh install the built-in book and the recommendations load together; the callback
        // reports the first _$6 entry as a "105" show event and passes it to the host listener.
        if (!AppPrefs.isBuiltinBookObtained()) {
            loadBuiltinBooks();
            recommendLoaded = true;
            loadRecommend(false, () -> {
                try {
                    if (recommend != null && recommend.get_$6() != null) {
                        List<BookShelfRecommend._$6Bean.ListBeanXXXX> list = recommend.get_$6().getList();
                        if (list != null && list.size() > 0) {
                            BookShelfRecommend._$6Bean.ListBeanXXXX item = list.get(0);
                            if (item == null) {
                                return;
                            }
                            BiReporter.reportTopLog(getActivity(), "105", "show", item.getBookId(), "0");
                            bookShelfListener.onRecommendBookShown(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        // Reached only when the built-in branch above didn't start a request, that is, when the
        // built-in book was already obtained.
        if (!recommendLoaded) {
            loadRecommend(false, () -> {
                try {
                    if (recommend != null && recommend.get_$6() != null) {
                        List<BookShelfRecommend._$6Bean.ListBeanXXXX> list = recommend.get_$6().getList();
                        if (list != null && list.size() > 0) {
                            BookShelfRecommend._$6Bean.ListBeanXXXX item = list.get(0);
                            if (item == null) {
                                return;
                            }
                            BiReporter.reportTopLog(getActivity(), "105", "show", item.getBookId(), "0");
                            bookShelfListener.onRecommendBookShown(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            recommendLoaded = true;
        }

        pullBookShelf();
        BookShelfManager.getInstance().initAdLoaders();
    }


    /**
     * Sends the current shelf ids to the server; its callback opens the returned book in the
     * reader, but only if no book has been auto-opened yet in this process, and then sets that
     * global flag so a later auto-open doesn't repeat it. VIP info is requested as well.
     */
    public void pullBookShelf() {
        if (getActivity() == null) {
            return;
        }
        BookShelfManager.getInstance().scheduleRefresh();
        ShelfApi.instance().getShelfBookPull(getActivity(), getBookIds(), (bookId) -> {
            if (!EvveZaApplication.mIsAutoOpenBook) {
                EvveZaApplication.mIsAutoOpenBook = true;
                String key = BiLogManager.getInstance().buildTrace("20", "20-3-1", "" + bookId);
                Map<String, Object> params = new HashMap<>();
                params.put("keyBookId", bookId);
                params.put("keyIsTmpBookTrace", key);
                AppHelper.startActivity(getActivity(), ReadActivity.class, params);
            }
        });
        UserApi.instance().getUserVipInfo(getActivity(), 0, null);
    }

    /**
     * Sends each shelf book with a positive id to the cloud shelf with its chapter, display offset
     * and last read time; the stored read timer is in seconds and is multiplied by 1000 for the
     * millisecond formatter. Any exception stops the remaining uploads.
     */
    public void uploadCloudShelf() {
        try {
            if (getActivity() == null) {
                return;
            }
            Set<String> uploaded = AppPrefs.getRecommendBooks();
            for (BookShelfRenderObject o : BookShelfManager.getInstance().getShelfItems()) {
                BookShelfItem item = o.bookShelfItem;
                if (item.getBookId() <= 0) {
                    continue;
                }
                if (uploaded != null && uploaded.contains("" + item.getBookId())
                        && item.getChapterIndex() - item.getBookId() < 5) {
                    continue;
                }
                CloudyBookShelfApi.instance().updateCloudyShelf(getActivity(), null, item.getBookId(),
                        item.getChapterIndex(), item.getDisplayOffset(),
                        TimeUtils.millis2String(item.getReadTimer() * 1000L), item.getSource(),
                        true, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The book is upserted locally and placeholders are updated; book ids are uploaded only when
     * upsertBookSimple reports the book as added and the caller asked for it.
     */
    public void addBookToShelf(BookInfo book, int chapterId, boolean isRecommend, boolean isBuiltin, boolean uploadIds) {
        boolean added = BookShelfManager.getInstance().upsertBookSimple(book, chapterId, isRecommend, isBuiltin);
        updateEmptyView();
        if (added && uploadIds) {
            BookShelfManager.getInstance().uploadBookIds();
        }
    }

    /**
     * Leaving edit mode: the shared top bar and right-side icons come back, and the list's bottom
     * margin returns from the 58 dp used to clear the edit bar to 10 dp.
     */
    final void showTopBarMenu() {
        bookShelfListener.setTopBarVisibility(View.VISIBLE);
        topBarRightLayout.setVisibility(View.VISIBLE);
        topBarEditText.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.bottomMargin = AppHelper.dpToPx(10.0F);
        recyclerView.setLayoutParams(layoutParams);
    }

    /**
     * Entering edit mode swaps the right-side icons for the "done" text and hides the host's top
     * bar.
     */
    private void hideTopBarMenu() {
        bookShelfListener.setTopBarVisibility(View.GONE);
        topBarRightLayout.setVisibility(View.GONE);
        topBarEditText.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the UI thread. A shelf whose only items are the add-more tile, or an ad followed by
     * the add-more tile, holds no real book, so it is cleared to count 0; a count of 0 then shows
     * the no-network placeholder when offline and the no-books placeholder otherwise.
     */
    final void updateEmptyView() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {

            noBooksView.setVisibility(View.GONE);
            if (BookShelfManager.getInstance().getBookCount() == 1) {
                if (BookShelfManager.getInstance().getBookItemAt(0).isAddMore()) {
                    BookShelfManager.getInstance().clear();
                }
            } else if (BookShelfManager.getInstance().getBookCount() == 2) {
                BookShelfItem first = BookShelfManager.getInstance().getBookItemAt(0);
                BookShelfItem second = BookShelfManager.getInstance().getBookItemAt(1);
                if (first.isAd() && second.isAddMore()) {
                    BookShelfManager.getInstance().clear();
                }
            }

            if (BookShelfManager.getInstance().getBookCount() <= 0) {
                if (!NetworkUtils.isConnected()) {
                    showNoNetView();
                } else {
                    noBooksView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fetches the built-in book unless it is already effectively present: when the shelf has books
     * and at least one local one, the built-in book is marked obtained without a request.
     * synchronized and the loadingBuiltin guard together keep concurrent callers from starting a
     * second request.
     */
    private synchronized void loadBuiltinBooks() {
        boolean hasLocalBook = false;
        for (BookShelfRenderObject o : BookShelfManager.getInstance().getShelfItems()) {
            if (o.bookShelfItem.isLocal()) {
                hasLocalBook = true;
                break;
            }
        }
        if (getActivity() == null) {
            return;
        }
        if (BookShelfManager.getInstance().getBookCount() > 0 && hasLocalBook) {
            AppPrefs.markBuiltinBookObtained();
            return;
        }
        if (loadingBuiltin) {
            return;
        }
        loadingBuiltin = true;
        // Reset so the finish callback sees only an onOpenFirstBook from this request.
        openFirstBookCalled = false;
        ShelfApi.instance().getBuiltinBookNew(getActivity(), builtinBookName, builtinBookId, builtinChapterId, 0,
                AppPrefs.getSexTypeName(), new ShelfApi.BuiltinBookListener() {
            @Override
            public void onBuiltinBookFinish() {
                // Ids are uploaded before the attachment check so the server learns the new shelf
                // even if the fragment is gone.
                BookShelfManager.getInstance().uploadBookIds();
                if (getActivity() == null) {
                    return;
                }
                AppPrefs.markBuiltinBookObtained();
                getActivity().runOnUiThread(() -> noNetView.setVisibility(View.GONE));
                BookShelfItem first = getBookShelfItem(0);
                if (first != null) {
                    // Chooses between preloading the main popup and opening the first book. The
                    // book is opened when the server asked to open it first, or when the requested
                    // name matches the first shelf item: for example builtinBookName "A" and first
                    // item "A" opens the book, while an empty name or a first item "B" only
                    // preloads.
                    if (!openFirstBookCalled && (TextUtils.isEmpty(builtinBookName) || (!builtinBookName.equals(first.getBookName())))) {
                        openBookAuto();
                    } else {
                        try {
                            getActivity().runOnUiThread(() -> {
                                autoOpenBook();
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    openBookAuto();
                }
                // After the open decision the list is redrawn and the full refresh runs, which
                // also starts recommendations and ads.
                notifyAdapter();
                refreshAll();
            }

            @Override
            public void onOpenFirstBook() {
                markOpenFirstBook();
            }
        });
    }

    /**
     * Invoked from the built-in book listener; loadBuiltinBooks' finish step reads the flag.
     */
    public void markOpenFirstBook() {
        openFirstBookCalled = true;
    }


    /**
     * Opens the first shelf book once per process, guarded by the global mIsAutoOpenBook flag also
     * used by pullBookShelf. The builtin fields are blanked so later requests don't carry them,
     * and the main popup is dismissed so it doesn't cover the reader. When a book was already
     * auto-opened, the main popup is preloaded instead.
     */
    private synchronized void autoOpenBook() {
        try {
            if (!EvveZaApplication.mIsAutoOpenBook) {
                EvveZaApplication.mIsAutoOpenBook = true;

                int bookId = BookShelfManager.getInstance().getBookItemAt(0).getBookId();
                BiLogManager.getInstance().saveEvent("20-17-2", "show", new HashMap<>());
                String key = BiLogManager.getInstance().buildTrace("20", "20-17-2", "" + bookId);

                builtinBookName = "";
                builtinBookId = "";
                builtinChapterId = "";

                if (mainListener != null) {
                    mainListener.dismiss();
                }

                openBook(0, "read_book_from_builtin", key);
            } else {
                openBookAuto();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the reader for the shelf item at the given position; ClickThrottle drops rapid
     * repeats.
     */
    public void openBook(int position, String from, String bookTrace) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        int bookId = BookShelfManager.getInstance().getBookItemAt(position).getBookId();
        Map<String, Object> params = new HashMap<>();
        params.put("keyBookId", bookId);
        params.put("keyIsTmpBookTrace", bookTrace);
        AppHelper.startActivity(getActivity(), ReadActivity.class, params);
    }

    /**
     * Routes a tile tap. A missing user id shows a login error toast. In edit mode a tap toggles
     * selection, except on the grid add-more tile. Otherwise a book opens in the reader and the
     * add-more tile opens the book store; ad taps fall through both branches here.
     */
    private void onItemClick(BookShelfItem item, RecyclerView.ViewHolder holder, String trace) {
        if (item == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (TextUtils.isEmpty(AppPrefs.getUserId())) {
            Toast.makeText(getActivity(), "登录错误，请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }
        if (editMenuView.getVisibility() == View.VISIBLE) {
            if (holder instanceof AddMoreViewHolder) {
                return;
            }
            toggleBookSelection(item);
            return;
        }
        boolean ad = item.isAd();
        String bookTrace = "";
        // Debounce by deadline: a tap at time t opens the book and moves lastClickTime to t + 2000
        // ms, so further book taps within the next two seconds are ignored.
        if (!ad && !item.isAddMore() && System.currentTimeMillis() > lastClickTime) {
            lastClickTime = System.currentTimeMillis() + 2000L;
            int bookId = item.getBookId();
            // The holder's own click handler supplies the trace passed to the reader; other holder
            // types leave it empty.
            if (holder instanceof BookViewHolder) {
                bookTrace = ((BookViewHolder) holder).onViewHolderClick();
            } else if (holder instanceof BookViewHolderListStyle) {
                bookTrace = ((BookViewHolderListStyle) holder).onViewHolderClick();
            }
            Map<String, Object> params = new HashMap<>();
            params.put("keyBookId", bookId);
            params.put("keyIsTmpBookTrace", bookTrace);
            AppHelper.startActivity(getActivity(), ReadActivity.class, params);
        } else if (item.isAddMore()) {
            AppHelper.handleSchemeUrl(getActivity(), "evveza://tab/bookStore", "", trace);
        }
    }

    /**
     * Visibility is set to GONE before updateFloatingMargins because that method picks margins
     * from the edit bar's visibility; the global flag is cleared before the redraw so rows bind
     * without checkboxes.
     */
    public void exitEditMode() {
        editMenuView.setVisibility(View.GONE);
        updateFloatingMargins();
        EvveZaApplication.isEditMenuShow = false;
        adapter.notifyDataSetChanged();
        showTopBarMenu();
    }

    /**
     * Posts the redraw to the UI thread so network callbacks can call it; a failure is printed and
     * sent to CrashReporter.
     */
    public void notifyAdapter() {
        try {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> adapter.notifyDataSetChanged());
        } catch (Exception e) {
            e.printStackTrace();

            CrashReporter.reportError(getActivity(), e);
        }

    }

    /**
     * 显示编辑选项，
     *
     * @param bookItem 长按选中的书籍
     */
    public void enterEditMode(BookShelfItem bookItem) {
        if (editMenuView.getVisibility() == View.VISIBLE) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.bottomMargin = AppHelper.dpToPx(58.0F);
        recyclerView.setLayoutParams(layoutParams);
        selectedBooks.clear();
        selectedBooks.put(bookItem.getBookId(), bookItem);

        editMenuView.setVisibility(View.VISIBLE);
        updateFloatingMargins();
        EvveZaApplication.isEditMenuShow = true;
        adapter.notifyDataSetChanged();
        hideTopBarMenu();
        updateEditMenu();
    }

    /**
     * Shows the top-right menu with a cloud shelf entry and a style toggle whose label and
     * tracking follow the current mode.
     */
    public void showMenuPopup(View anchor) {
        if (getActivity() == null) {
            return;
        }
        YYConstraintLayout layout = (YYConstraintLayout) getLayoutInflater()
                .inflate(R.layout.book_shelf_menu_layout, null);
        layout.setTrackInfoAndShow("20-11-1", 0, title, new HashMap<>());
        try {
            ReadSettingInfo info = AppPrefs.getReadSetting();
            // In night reading mode the window is not dimmed and the popup's own mask layer is
            // shown; otherwise the window is dimmed to half alpha and the mask is hidden.
            if (info != null && info.isNight()) {
                setWindowAlpha(1.0F);
                layout.findViewById(R.id.menu_pop_mask).setVisibility(View.VISIBLE);
            } else {
                setWindowAlpha(0.5F);
                layout.findViewById(R.id.menu_pop_mask).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Places the popup just under the top bar: visible frame top plus bar height, pulled up by
        // 12 dp. For example, a 72 px top, a 150 px bar and a density of 3 give 72 + 150 - 36 =
        // 186 px; the x offset is 6 dp from the right edge.
        int offsetY = rect.top + topRlLayout.getHeight() + AppHelper.dpToPx(-12.0F);
        int offsetX = AppHelper.dip2pxByContext(getActivity(), 6.0F);
        PopupWindow window = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setAnimationStyle(android.R.style.Animation_Dialog);
        window.showAtLocation(anchor, Gravity.TOP | Gravity.END, offsetX, offsetY);
        // Restores full window alpha however the popup closes, whether by an item or by an outside
        // touch.
        window.setOnDismissListener(() -> setWindowAlpha(1.0F));
        YYLinearLayout cloudLayout = layout.findViewById(R.id.menu_pop_cloud);
        cloudLayout.setTrackInfo("20-11-1", 0, title, new HashMap<>());
        cloudLayout.setOnClickListener((v, payload) -> {
            openCloudShelfPage();
            window.dismiss();
        });
        View styleImg = layout.findViewById(R.id.menu_pop_bs_style_img);
        TextView styleTitle = layout.findViewById(R.id.menu_pop_bs_style_title);
        YYLinearLayout styleLayout = layout.findViewById(R.id.menu_pop_bs_style);
        if (AppPrefs.getBookShelfShowMode() == 1) {
            styleImg.setBackgroundResource(R.drawable.bs_pop_caidanliebiao);
            styleTitle.setText("列表样式");
            styleLayout.setTrackInfoAndShow("20-9-1", 0, title, new HashMap<>());
        } else {
            styleImg.setBackgroundResource(R.drawable.bs_pop_caidangongge);
            styleTitle.setText("宫格样式");
            styleLayout.setTrackInfoAndShow("20-10-1", 0, title, new HashMap<>());
        }
        // Flipping the mode needs a new adapter, since holder style is fixed when holders are
        // created.
        styleLayout.setOnClickListener((v, payload) -> {
            AppPrefs.toggleBookShelfShowMode();
            reloadBookShelf();
            window.dismiss();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) {
            return;
        }
        if (!isHidden() && BookShelfManager.getInstance().getBookCount() > 0) {
            noBooksView.setVisibility(View.GONE);
            noNetView.setVisibility(View.GONE);
        }

        handleVisibility();

        if (!isHidden() && loadingBuiltin) {
            onShownRefresh();
        }

        // Completes a cloud shelf open that had to wait for account binding; the flag is cleared
        // first so it runs at most once.
        if (openCloudShelf) {
            openCloudShelf = false;
            if (AppPrefs.isUserBound()) {
                Intent intent = new Intent(getActivity(), CloudyBookShelfActivity.class);
                getActivity().startActivity(intent);
            }
        }
        if (!isHidden()) {
            loadUserSignBenefit();
        }
    }


    /**
     * Converts each cloud book into a BookInfo marked as read, with its read timer derived from
     * the cloud update time, and adds it with id upload. The shelf is then reloaded and redrawn
     * and a BookShelfLoadedEvent carrying TRUE is posted. An exception skips the remaining books
     * and the event.
     */
    public void importCloudShelf(QueryCloudyShelfBean cloudyShelfBean) {
        EvveZaApplication.isLoadingBookFromCloudy = true;
        try {
            List<QueryCloudyShelfBean.ListBean> booksFromCloudy = cloudyShelfBean.getList();
            for (int i = 0; i < booksFromCloudy.size(); i++) {
                BookInfo book = new BookInfo();
                QueryCloudyShelfBean.ListBean cloudBook = booksFromCloudy.get(i);
                book.setName(cloudBook.getBookName());
                book.setSiteBookID(cloudBook.getBookId());
                book.setImageUrl(cloudBook.getBookCover());
                book.setAuthor(cloudBook.getAuthorName());
                book.setCopyrightName(cloudBook.getCopyrightName());
                book.setChapterCount(cloudBook.getChapterCount());
                book.setFullFlag(cloudBook.getFullFlag());
                book.setIsRead(1);
                book.setReadTimer(AppHelper.toReadTimer(TimeUtils.string2Millis(cloudBook.getUpdateTime())));
                addBookToShelf(book, cloudBook.getChapterId(), false, false, true);
            }
            BookShelfManager.getInstance().reloadShelf();
            notifyAdapter();
            org.greenrobot.eventbus.EventBus.getDefault().post(new BookShelfLoadedEvent(Boolean.TRUE));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The ad icon and floating container sit 21 dp and 29 dp above the bottom normally, and 72 dp
     * and 80 dp while the edit bar is visible, so they stay above it.
     */
    public void updateFloatingMargins() {
        RelativeLayout.LayoutParams lpTopIcon = (RelativeLayout.LayoutParams) adBottomIcon.getLayoutParams();
        RelativeLayout.LayoutParams lpBottom = (RelativeLayout.LayoutParams) adFloatingContainer.getLayoutParams();
        if (getActivity() == null) {
            return;
        }
        if (editMenuView.getVisibility() == View.GONE) {
            lpTopIcon.bottomMargin = AppHelper.dpToPx(21.0F);
            lpBottom.bottomMargin = AppHelper.dpToPx(29.0F);
        } else {
            lpTopIcon.bottomMargin = AppHelper.dpToPx(72.0F);
            lpBottom.bottomMargin = AppHelper.dpToPx(80.0F);
        }
        adBottomIcon.setLayoutParams(lpTopIcon);
        adFloatingContainer.setLayoutParams(lpBottom);
    }

    /**
     * Every count, type and item comes from BookShelfManager on each call, so the adapter holds no
     * copy of its own and any change there shows after notifyDataSetChanged.
     */
    public class BookShelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return BookShelfManager.getInstance().getBookCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the item's book type as the view type: 1 and 2 are books, 3 is an ad, 5 is
            // the add-more tile in onCreateViewHolder.
            if (position < BookShelfManager.getInstance().getBookCount()) {
                return BookShelfManager.getInstance().getBookItemAt(position).getBookType();
            }
            return -1;
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView view) {
            super.onAttachedToRecyclerView(view);
            RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
            // The lookup reads the mode on every call, so a mode change takes effect on the next
            // layout; reloadBookShelf still swaps adapters because holders are mode-specific.
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (AppPrefs.getBookShelfShowMode() == 1) {
                            return 1;
                        }
                        return 3;
                    }
                });
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Selection state is looked up by book id from selectedBooks, and the global edit flag
            // tells the holder whether to draw checkboxes.
            BookShelfRenderObject object = BookShelfManager.getInstance().getRenderObjectAt(position);
            boolean selected = selectedBooks.containsKey(object.bookShelfItem.getBookId());
            ((BaseViewHolder) holder).renderView(object, EvveZaApplication.isEditMenuShow, selected,
                    new BaseViewHolder.BookShelfViewHolderListener() {
                        @Override
                        public void onClickListener(Object o, String trace, Object... params) {
                            // Only book and add-more holders forward taps; ad holders handle their
                            // own clicks.
                            if (holder instanceof BookViewHolder || holder instanceof AddMoreViewHolder
                                    || holder instanceof BookViewHolderListStyle || holder instanceof AddMoreViewHolderListStyle) {
                                onItemClick((BookShelfItem) o, holder, trace);
                            }
                        }

                        @Override
                        public void onLongClick(Object o, String trace, Object... params) {
                            // Only book tiles enter edit mode on a long press.
                            if (holder instanceof BookViewHolder || holder instanceof BookViewHolderListStyle) {
                                enterEditMode((BookShelfItem) o);
                            }
                        }

                        @Override
                        @SuppressLint("NotifyDataSetChanged")
                        public void removeAd(Object o) {
                            // The ad holder removes its own render object from the shared list,
                            // and the whole list is redrawn to close the gap.
                            BookShelfManager.getInstance().removeRenderObject((BookShelfRenderObject) o);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onReadBtnClickListener(Object o, String trace, Object... params) {
                        }
                    });
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup group, int viewType) {
            FragmentActivity activity = getActivity();
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Mode 1 builds the grid holders; any other mode builds the list-style holders from
            // the "_ll" layouts.
            int mode = AppPrefs.getBookShelfShowMode();
            BaseViewHolder holder = null;
            if (mode == 1) {
                if (viewType == 1 || viewType == 2) {
                    holder = new BookViewHolder(inflater.inflate(R.layout.fragment_book_shelf_item_book,
                            group, false), activity);
                } else if (viewType == 3) {
                    holder = new BookShelfAdViewHolder(inflater.inflate(R.layout.fragment_book_shelf_item_ad,
                            group, false), activity);
                } else if (viewType == 5) {
                    holder = new AddMoreViewHolder(inflater.inflate(R.layout.fragment_book_shelf_item_add_more,
                            group, false), activity);
                }
                return holder;
            }
            if (viewType == 1 || viewType == 2) {
                holder = new BookViewHolderListStyle(inflater.inflate(R.layout.fragment_book_shelf_item_book_ll,
                        group, false), activity);
            } else if (viewType == 3) {
                holder = new BookShelfAdViewHolderListStyle(inflater.inflate(R.layout.fragment_book_shelf_item_ad_ll,
                        group, false), activity);
            } else if (viewType == 5) {
                holder = new AddMoreViewHolderListStyle(inflater.inflate(R.layout.fragment_book_shelf_item_add_more_ll,
                        group, false), activity);
            }
            return holder;
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            // Lets the holder release its per-row resources when RecyclerView recycles it.
            super.onViewRecycled(holder);
            ((BaseViewHolder) holder).viewRecycled();
        }
    }
}
