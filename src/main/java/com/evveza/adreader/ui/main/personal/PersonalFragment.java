/*
 * Renders the personal-center screen from a PersonData snapshot loaded by a PersonPresenterImpl.
 * onViewCreated looks up the views, wires the click handlers and starts the first load. The
 * presenter answers through showPersonInfo or loadError, which switch to the UI thread and redraw
 * the login header, balances, banner, matrix grid, text-chain list and reading-preference label.
 * The field data holds the latest snapshot, and most click handlers do nothing until a load has
 * filled it. Night mode, push permission, red dots and the floating promo come from AppPrefs, the
 * system and AdHolder rather than from data.
 */
package com.evveza.adreader.ui.main.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.evveza.adreader.R;
import com.evveza.adreader.service.Event.JSMessageEvent;
import com.evveza.adreader.ad.update.AppUpdater;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.activity.BenefitActivity;
import com.evveza.adreader.activity.MatrixListActivity;
import com.evveza.adreader.activity.ReadHistoryActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bus.StringValue;
import com.evveza.adreader.person.PersonPresenter;
import com.evveza.adreader.person.PersonPresenterImpl;
import com.evveza.adreader.person.PersonView;
import com.evveza.adreader.person.model.PersonData;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.ui.base.CachedViewFragment;
import com.evveza.adreader.ui.user.account.AccountActivity;
import com.evveza.adreader.ui.user.account.AccountManagerActivity;
import com.evveza.adreader.ui.user.user.UserReadPrefActivity;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.util.ViewStateConstants;
import com.evveza.adreader.util.cache.AdHolder;
import com.evveza.adreader.util.net.ImageLoader;
import com.evveza.adreader.view.AppRefreshHeaderView;
import com.evveza.adreader.view.PersonListCellView;
import com.evveza.adreader.view.PersonListLineView;
import com.evveza.adreader.view.PersonalMatrixCellView;
import com.evveza.adreader.view.YYImageView;
import com.evveza.adreader.view.ToastHelper;
import com.evveza.adreader.view.banner.BannerIndicator;
import com.evveza.adreader.view.banner.BannerLayoutManager;
import com.evveza.adreader.view.banner.BannerPager;
import com.evveza.adreader.view.dlg.queue.DialogQueue;
import com.evveza.adreader.view.purchase.WindowStack;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements PersonView so the presenter can reach the fragment through setPresenter,
 * showPersonInfo and loadError. All view fields are assigned in onViewCreated, so the refresh
 * methods assume it has already run.
 */
public class PersonalFragment extends CachedViewFragment implements PersonView {

    private ImageView loginPhoto;

    private View vipImg;
    private TextView loginName;
    private TextView readTime;
    private TextView readAllTime;


    private TextView unameText;
    private TextView pushDesc;
    private TextView pushTip;

    private TextView goldText;
    private TextView yyGoldText;

    /**
     * ktvGroup, with ktvTime, and wktGroup are shown one at a time: refreshLoginState shows
     * ktvGroup only when data.ads.readVipStatus is 2 and shows wktGroup in every other case.
     */
    private ViewGroup ktvGroup;
    private TextView ktvTime;
    /**
     * loginGroup is the header for a user whose isBind is 1, and wdlGroup is the guest header used
     * otherwise; refreshLoginState toggles them as a pair.
     */
    private ViewGroup loginGroup;
    private View loginVipImg;
    private ViewGroup wdlGroup;
    private ViewGroup wktGroup;

    private ViewGroup bannerGroup;
    private BannerPager bannerPager;
    private BannerIndicator bannerIndicator;
    private BannerAdapter bannerAdapter;

    private ViewGroup recGroup;
    private TextView recTitle;
    private View recMore;
    /**
     * onViewCreated fills this list with eight cells in layout order. refreshRecommend binds items
     * to cells by index and stops after eight.
     */
    private List<PersonalMatrixCellView> matrixCells = new ArrayList<>();

    private ViewGroup recOtherGroup;
    private boolean bannerClickPending;
    private TextView prefText;

    /**
     * Holds the floating promo icon and its close button. The close button hides it, and
     * showFloatingIcon shows it again.
     */
    private ViewGroup floatingGroup;
    private YYImageView floatingIcon;

    /**
     * Factory used to create the fragment; it attaches an empty argument Bundle.
     */
    public static PersonalFragment newInstance() {
        PersonalFragment fragment = new PersonalFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Assigned through setPresenter when onViewCreated constructs PersonPresenterImpl, and set to
     * null in onDetach after cancel. Callers such as reloadData use it directly, so they need the
     * view created and the fragment still attached.
     */
    private PersonPresenter presenter;
    /**
     * Latest snapshot from showPersonInfo. It stays null until the first successful load, and
     * loadError uses that to decide whether to show a toast.
     */
    private PersonData data;
    private SmartRefreshLayout refreshLayout = null;

    @Override
    protected int getLayoutId() {
        return R.layout.module_fragment_main_personal;
    }

    /**
     * Loading starts in onViewCreated instead, so this hook is left empty.
     */
    @Override
    protected void onLazyLoad() {
    }

    private TextView welfareText;

    /**
     * Reads the system notification permission on every call instead of caching it, so a change
     * made in system settings shows up on the next resume. The show events are logged only while
     * the fragment is resumed, so the call from onViewCreated, which runs before onResume, updates
     * the text without logging.
     */
    private void refreshPushState() {
        if (getActivity() == null) {
            return;
        }
        if (AppHelper.isNotificationEnabled(getActivity())) {
            if (isResumed()) {
                BiLogManager.getInstance().saveEvent("2-1-21", "show", new HashMap<>());
            }
            pushDesc.setText(getResources().getString(R.string.app_push_open));
            pushTip.setVisibility(View.GONE);

        } else {
            if (isResumed()) {
                BiLogManager.getInstance().saveEvent("2-1-22", "show", new HashMap<>());
            }
            pushDesc.setText(getResources().getString(R.string.app_push_close));
            // The hint row is visible only while notifications are off.
            pushTip.setVisibility(View.VISIBLE);
        }
    }

    // 展示悬浮框
    private void showFloatingIcon() {
        // 页面可见且当前未显示时展示
        if (!isHidden() && AdHolder.getInstance().adInfo != null && AdHolder.getInstance().adInfo.personalFloat != null && floatingGroup.getVisibility() != View.VISIBLE && getActivity() != null) {
            // The group must not already be visible, so repeated resumes or unhides do not report
            // a second impression while the icon stays on screen. After the close button hides it,
            // the next resume or unhide shows it and reports it again.
            floatingIcon.reportShow();
            ImageLoader.loadImageThumbnail(getActivity(), AdHolder.getInstance().adInfo.personalFloat.imageUrl, floatingIcon, 0.1f);
            floatingGroup.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("SetTextI18n")
    private void refreshGold() {
        // Needs the whole chain down to acctInfo; if any link is missing, the previous texts stay
        // on screen.
        if (data != null && data.userCenter != null && data.userCenter.user != null && data.userCenter.user.acctInfo != null) {
            // Concatenating with an empty string turns coins and amount into display text; for
            // example, an amount of 12 becomes "12".
            goldText.setText(data.userCenter.user.acctInfo.coins + "");
            yyGoldText.setText(data.userCenter.user.acctInfo.amount + "");
            // Publishes the amount on the default EventBus as a StringValue tagged 2100, once for
            // each successful snapshot that has account info.
            EventBus.getDefault().post(new StringValue(2100, data.userCenter.user.acctInfo.amount + ""));
        }
    }

    @SuppressLint("SetTextI18n")
    private void refreshLoginState() {
        // Needs both the snapshot and an attached activity, because Glide below is given the
        // activity.
        if (data == null || data.userCenter == null || data.userCenter.user == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        // Starts from the guest layout and switches to the bound layout only when isBind is 1. Any
        // other value, 0 included, keeps the guest header, which shows the guest label followed by
        // userId.
        wdlGroup.setVisibility(View.VISIBLE);
        loginGroup.setVisibility(View.GONE);
        unameText.setText("游客" + data.userCenter.user.userId);
        // INVISIBLE rather than GONE keeps the avatar background's space reserved for guests, so
        // the header layout does not shift.
        photoBg.setVisibility(data.userCenter.user.isBind == 1 ? View.VISIBLE : View.INVISIBLE);
        if (data.userCenter.user.isBind == 1) {
            wdlGroup.setVisibility(View.GONE);
            loginGroup.setVisibility(View.VISIBLE);
            // An empty image URL falls back to the bundled default avatar, so the view never keeps
            // a stale photo from an earlier snapshot.
            if (!TextUtils.isEmpty(data.userCenter.user.image)) {
                Glide.with(getActivity()).load(data.userCenter.user.image).into(loginPhoto);
            } else {
                Glide.with(getActivity()).load(R.drawable.person_morentouxiang).into(loginPhoto);
            }
            loginName.setText(data.userCenter.user.nickName);
            readTime.setText(data.userCenter.dailyMsg);
            // When totalMsg is empty, the total reading time and its divider are hidden together;
            // the daily text is still set either way.
            if (TextUtils.isEmpty(data.userCenter.totalMsg)) {
                divider.setVisibility(View.GONE);
                readAllTime.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
                readAllTime.setVisibility(View.VISIBLE);
                readAllTime.setText(data.userCenter.totalMsg);
            }
        }
        // The VIP views are reset to the non-member state before the check. Without this, a
        // snapshot with status 2 followed by one without it would leave the badges and the expiry
        // row showing.
        vipImg.setVisibility(View.GONE);
        loginVipImg.setVisibility(View.GONE);
        wktGroup.setVisibility(View.VISIBLE);
        ktvGroup.setVisibility(View.GONE);
        if (data.ads != null && data.ads.readVipStatus == 2) {
            vipImg.setVisibility(View.VISIBLE);
            loginVipImg.setVisibility(View.VISIBLE);
            wktGroup.setVisibility(View.GONE);
            ktvGroup.setVisibility(View.VISIBLE);
            // Keeps only the part of readVipEndTime before the first space, so a date-and-time
            // value shows just its date part followed by the expiry label.
            ktvTime.setText(data.ads.readVipEndTime.split(" ")[0] + " 会员到期");
        }
    }

    /**
     * Separator between the daily and total reading-time texts; it is shown and hidden together
     * with readAllTime.
     */
    private View divider;

    private void refreshExtraInfo() {
        if (data != null && data.urls != null) {
            String extraUrl = data.urls.accountUrl;
        }
    }

    /**
     * Hides the section first, so a missing or empty list leaves it gone. Each load builds a new
     * adapter instead of reusing the one from onViewCreated, and the indicator gets one dot per
     * item; for example, three banners give three dots. start() begins auto-paging at the delay
     * set in onViewCreated.
     */
    private void refreshBanner() {
        bannerGroup.setVisibility(View.GONE);
        if (data == null || data.retention == null || data.retention.banner == null || data.retention.banner.list == null || data.retention.banner.list.isEmpty()) {
            return;
        }
        bannerGroup.setVisibility(View.VISIBLE);
        bannerAdapter = new BannerAdapter(getActivity());
        bannerAdapter.setAdapterData(data.retention.banner.list);
        bannerPager.setBannerAdapter(bannerAdapter);
        bannerIndicator.setIndicatorCount(data.retention.banner.list.size());
        bannerPager.start();
    }

    private void refreshRecommend() {
        if (getActivity() == null) {
            return;
        }
        // The section is hidden first and shown again only when the matrix list has items. If
        // displayName is empty, the title keeps its previous text.
        recGroup.setVisibility(View.GONE);
        if (data == null || data.retention == null || data.retention.matrix == null
                || data.retention.matrix.list == null || data.retention.matrix.list.isEmpty()) {
            return;
        }
        recGroup.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(data.retention.matrix.displayName)) {
            recTitle.setText(data.retention.matrix.displayName);
        }
        // The "more" entry is shown only when hasMore is true, and its show event is logged only
        // while the fragment is resumed.
        recMore.setVisibility(View.GONE);
        if (data.retention.matrix.hasMore) {
            recMore.setVisibility(View.VISIBLE);
            if (isResumed()) {
                BiLogManager.getInstance().saveEvent("2-1-18", "show", new HashMap<>());
            }
        }
        // The extra cell row appears only when there are more than four items. For example, five
        // items show it with one bound cell and three reset ones.
        recMoreGroup.setVisibility(View.GONE);
        if (data.retention.matrix.list.size() > 4) {
            recMoreGroup.setVisibility(View.VISIBLE);
        }
        // Every cell is reset before binding, so a shorter list than last time does not leave old
        // items in the unused cells.
        for (PersonalMatrixCellView cell : matrixCells) {
            cell.reset();
        }
        int matrixCellIndex = 0;
        for (PersonData.AdsConfig.MatrixConfig.MatrixItem item : data.retention.matrix.list) {
            // The loop stops at eight to match the eight cells in matrixCells. For example, ten
            // items fill all eight cells and the last two are not shown.
            if (matrixCellIndex >= 8) {
                break;
            }
            // Post-increment: the first item goes to cell 0 and the next index becomes 1.
            PersonalMatrixCellView cell = matrixCells.get(matrixCellIndex++);
            if (isResumed()) {
                BiLogManager.getInstance().saveEvent("2-1-12", "show", BiLogManager.getInstance().generateData(item.id, "", ""));
            }
            // item is captured for each iteration, so every cell logs and opens its own jumpUrl
            // with its own displayName as the title.
            cell.bindItem(getActivity(), item, () -> {
                BiLogManager.getInstance().saveEvent("2-1-12", "click", BiLogManager.getInstance().generateData(item.id, "", ""));
                TextUtils.isEmpty(item.description);
                AppHelper.jumpToTarget(getActivity(), item.jumpUrl, item.displayName, "", "");
            });
        }
    }

    /**
     * A non-static inner class, so its click handler can write the fragment's fields. The activity
     * it is given is used for both inflation and Glide.
     */
    private class BannerAdapter extends BannerPager.BannerPageAdapter<BannerPager.BannerPageHolder> {

        Activity activity;

        public BannerAdapter(Activity activity) {
            this.activity = activity;
        }

        /**
         * Adapter-owned list. setAdapterData copies the caller's items into it instead of keeping
         * the caller's list.
         */
        List<PersonData.AdsConfig.BannerConfig.BannerItem> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(BannerPager.BannerPageHolder holder, int position) {
            PersonData.AdsConfig.BannerConfig.BannerItem item = items.get(position);
            // Stores the item on the holder so the scroll listener in onViewCreated can read it
            // back with getData when it logs an impression.
            holder.setData(item);
            ImageView imageView = (ImageView) holder.getView(R.id.personal_banner_item_img);
            // Loads a 0.1-size Glide thumbnail first, then the full image into the same view.
            Glide.with(activity).load(item.imageUrl).thumbnail(0.1f).into(imageView);
            // The listener is set again on every bind, so a recycled holder always opens the item
            // at its current position.
            imageView.setOnClickListener(v -> {
                bannerClickPending = false;
                BiLogManager.getInstance().saveEvent("2-1-11", "click", BiLogManager.getInstance().generateData(item.id, "", ""));
                TextUtils.isEmpty(item.description);
                AppHelper.jumpToTarget(activity, item.jumpUrl, item.displayName, "", "");
            });
        }

        @Override
        public BannerPager.BannerPageHolder onCreateView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.module_fragment_personal_banner_item, parent, false);
            return new BannerPager.BannerPageHolder(view);
        }

        /**
         * Clears first, so null or empty input leaves the adapter empty instead of keeping old
         * items.
         */
        public void setAdapterData(List<PersonData.AdsConfig.BannerConfig.BannerItem> list) {
            items.clear();
            if (list != null && !list.isEmpty()) {
                items.addAll(list);
            }
        }
    }

    private ViewGroup recOtherLayout;

    /**
     * Rebuilds the text-chain rows on every load after removing the old children, and hides the
     * section when the list is missing or empty.
     */
    private void refreshOtherList() {
        recOtherGroup.setVisibility(View.GONE);
        if (data == null || data.retention == null || data.retention.textChain == null || data.retention.textChain.list == null || data.retention.textChain.list.isEmpty()) {
            return;
        }
        recOtherGroup.setVisibility(View.VISIBLE);
        // The item count is used below to put dividers between rows but not after the last one.
        final int count = data.retention.textChain.list.size();
        recOtherLayout.removeAllViews();
        if (getActivity() == null) {
            return;
        }
        int currentIndex = 0;
        for (PersonData.AdsConfig.TextChainConfig.TextChainItem item : data.retention.textChain.list) {
            PersonListCellView cell = new PersonListCellView(getActivity());
            cell.setContent(item.displayName, item.description);
            // The red dot is off by default. It is shown only for an item whose server hash
            // differs from the hash stored for its id in AppPrefs. Items without a hash never get
            // a dot.
            cell.setRedDotVisibility(View.GONE);
            if (item.hash != null) {
                if (!item.hash.equals(AppPrefs.getPersonTextChain(item.id))) {
                    // 下发的值和SP一致 认为不需要红点
                    cell.setRedDotVisibility(View.VISIBLE);
                }
            }
            if (isResumed()) {
                BiLogManager.getInstance().saveEvent("2-1-13", "show", BiLogManager.getInstance().generateData(item.id, "", ""));
            }
            // Tapping saves the current hash for the item id, so the dot stays off on later loads
            // until the server sends a different hash.
            cell.bindItem(item, () -> {
                if (item.hash != null) {
                    AppPrefs.savePersonTextChain(item.id, item.hash);
                }
                cell.setRedDotVisibility(View.GONE);
                BiLogManager.getInstance().saveEvent("2-1-13", "click", BiLogManager.getInstance().generateData(item.id, "", ""));
                TextUtils.isEmpty(item.description);
                AppHelper.jumpToTarget(getActivity(), item.jumpUrl, item.displayName, "", "");
            });
            recOtherLayout.addView(cell);
            currentIndex++;
            // currentIndex already counts the row just added, so a divider goes after every row
            // except the last. For example, three items give row, line, row, line, row.
            if (currentIndex > 0 && currentIndex < count) {
                PersonListLineView lineView = new PersonListLineView(getContext());
                recOtherLayout.addView(lineView);
            }
        }
    }

    /**
     * The ImmersionBar setting is applied to the activity rather than the fragment, so it is
     * applied again on resume while visible and on every unhide: transparent bar, dark icons.
     */
    private void setStatusBarStyle() {
        if (getActivity() == null) {
            return;
        }
        ImmersionBar.with(getActivity())
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .init();
    }

    /**
     * Acts only for guests. Missing data or a bound user (isBind 1) returns early; otherwise it
     * posts a StringValue tagged 10 on the default EventBus. The guest header and the withdraw
     * entry post the same event for guests.
     */
    private void onAccountClick() {
        if (data == null || data.userCenter == null || data.userCenter.user == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (data.userCenter.user.isBind == 1) {
            return;
        }
        EventBus.getDefault().post(new StringValue(10, ""));
    }

    /**
     * Night mode comes from the stored ReadSetting, not from data. With no context or no stored
     * setting, the method reports day mode.
     */
    public boolean isNightMode() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        if (readSettingInfo != null) {
            return readSettingInfo.isNight();
        }
        return false;
    }

    @Override
    public void showPersonInfo(PersonData data) {
        // The snapshot is stored before the activity check, so even when the redraw is skipped,
        // later handlers and loadError see the new data.
        this.data = data;
        if (getActivity() == null) {
            return;
        }
        // runOnUiThread lets the presenter call this from any thread. The attach check inside the
        // posted task covers a detach between posting and running. isAttached is inherited from
        // the base class.
        getActivity().runOnUiThread(() -> {
            if (getActivity() == null || !isAttached) {
                return;
            }
            // Stops the pull-to-refresh spinner before redrawing. The refresh calls that follow
            // each guard against their own missing parts of data.
            refreshLayout.finishRefresh();
            // 登录信息
            refreshLoginState();
            // 所有金币
            refreshGold();
            // banner
            refreshBanner();
            // 矩阵列表
            refreshRecommend();
            refreshOtherList();
            refreshExtraInfo();
            refreshGender();
        });
    }

    /**
     * These entry points only ask the presenter to load again; the screen changes when the result
     * arrives through showPersonInfo. They need a presenter, so they must run between
     * onViewCreated and onDetach.
     */
    public void reloadAfterLogin() {
        presenter.loadPersonInfo();
    }

    public void reloadAfterPay() {
        presenter.loadPersonInfo();
    }

    public void reloadAfterResume() {
        presenter.loadPersonInfo();
    }

    /**
     * If no setting is stored yet, it first builds a default ReadSettingInfo, so the first toggle
     * switches from day to night and saves the whole default set. If the system has no brightness
     * value, the brightness part is skipped and the defaults are still saved.
     */
    public void toggleNightMode() {
        if (getContext() == null) {
            return;
        }

        final ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        ReadSettingInfo settingInfo = (readSettingInfo == null ? new ReadSettingInfo() : readSettingInfo);
        if (readSettingInfo == null) {
            settingInfo.setVersion(AppHelper.getVersionCode(getContext()));
            settingInfo.setFontSize(24);
            settingInfo.setLineSpace(40);
            settingInfo.setNight(false);
            settingInfo.setFlipPageMode(1);
            settingInfo.setCloseScreenTime(1);
            try {
                settingInfo.setBrightness(Settings.System.getInt(getContext().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS));
                settingInfo.setSystemBrightness(true);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Flips the stored flag and saves it before posting the event, so anything that reacts to
        // the event and reads the setting sees the new value.
        settingInfo.setNight(!settingInfo.isNight());
        settingInfo.save();
        // 发送消息 改变Night
        EventBus.getDefault().post(new JSMessageEvent(JSMessageEvent.JSEvent.UPDATE_NIGHT_MODE));
    }

    /**
     * Receives the presenter that onViewCreated constructs. The only other place that assigns the
     * field is onDetach, which clears it.
     */
    @Override
    public void setPresenter(PersonPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loadError(int code, String msg) {
        if (getActivity() == null) {
            return;
        }
        // Always ends the refresh with a failure result. A toast appears only when no snapshot has
        // ever been shown, so a failed pull-to-refresh over existing content stays silent.
        getActivity().runOnUiThread(() -> {
            refreshLayout.finishRefresh(false);
            if (data == null) {
                // A server message is shown as given; an empty one falls back to the generic
                // load-failure text.
                if (!TextUtils.isEmpty(msg)) {
                    ToastHelper.show(getActivity(), msg, Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.show(getActivity(), "获取配置失败，请稍后重试", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Maps the stored sex type to a label: "boy" and "girl" get their own labels, and any other or
     * empty value shows the not-set label. The not-set label is also used whenever the
     * read-preference feature is disabled, whatever is stored. It runs from onViewCreated and from
     * each showPersonInfo, so a change made in UserReadPrefActivity appears after the next load.
     */
    public void refreshGender() {
        if (AppHelper.isReadPrefDisabled()) {
            prefText.setText("未设置");
            return;
        }
        String sex = AppPrefs.getSexTypeName();
        if (!TextUtils.isEmpty(sex)) {
            if ("boy".equals(sex)) {
                prefText.setText("男生");
            } else if ("girl".equals(sex)) {
                prefText.setText("女生");
            } else {
                prefText.setText("未设置");
            }
        } else {
            prefText.setText("未设置");
        }
    }

    @Override
    public void onDetach() {
        // Cancels the presenter's pending work and drops the reference, so later reload calls can
        // no longer reach it.
        if (presenter != null) {
            presenter.cancel();
            presenter = null;
        }
        // Removes the fragment from WindowStack, matching the push near the end of onViewCreated.
        WindowStack.getInstance().remove(this);
        super.onDetach();
    }

    /**
     * Called when a host hides or shows this fragment. On becoming visible, it redraws the
     * night-mode icon and the update red dot from stored state, since they may have changed while
     * it was hidden. It then reloads data and applies the status bar again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Sets the off icon first and switches to the on icon only in night mode, so the icon
            // always matches the stored setting.
            openCloseIcon.setBackgroundResource(R.drawable.person_yejianguan);
            if (isNightMode()) {
                openCloseIcon.setBackgroundResource(R.drawable.person_yejiankai);
            }
            updateCell.setRedDotVisibility(View.GONE);
            if (ViewStateConstants.showValue.equals(AppPrefs.getJsNeedShowRedDot())) {
                updateCell.setRedDotVisibility(View.VISIBLE);
            }
            // 刷新接口
            presenter.loadPersonInfo();
            setStatusBarStyle();
        }


        // Runs on both hide and show; showFloatingIcon checks isHidden itself, so hiding never
        // shows the icon.
        showFloatingIcon();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, because the push row can send the user to system notification
        // settings and the state may change there.
        refreshPushState();
        if (!isHidden()) {
            setStatusBarStyle();
        }
        showFloatingIcon();
    }

    /**
     * Avatar background; refreshLoginState keeps it visible only for bound users.
     */
    private View photoBg;

    private ImageView openCloseIcon;

    /**
     * Looks up views and wires handlers in one pass. It ends by pushing onto WindowStack and
     * starting the first load, so every view exists before showPersonInfo can run.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 构造时通过 setPresenter 回传
        new PersonPresenterImpl(this);
        // Only pull-to-refresh is used: automatic load-more is turned off, onLoadMore does
        // nothing, and onRefresh reloads the whole snapshot.
        refreshLayout = rootView.findViewById(R.id.personal_scrollview_refreshLayout);
        refreshLayout.setRefreshHeader(new AppRefreshHeaderView(getActivity()));
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                presenter.loadPersonInfo();
            }
        });
        wdlGroup = rootView.findViewById(R.id.person_wdl_group);
        unameText = rootView.findViewById(R.id.person_wdl_group_uname);
        photoBg = rootView.findViewById(R.id.iv_photo_bg);
        rootView.findViewById(R.id.person_yk_vip_photo).setOnClickListener(v -> {
            onAccountClick();
        });
        unameText.setOnClickListener(v -> {
            onAccountClick();
        });
        loginGroup = rootView.findViewById(R.id.person_login_group);
        vipImg = rootView.findViewById(R.id.person_yk_vip_img);
        loginPhoto = rootView.findViewById(R.id.person_login_u_photo);
        loginVipImg = rootView.findViewById(R.id.person_login_u_vip_img);
        loginName = rootView.findViewById(R.id.person_login_u_name);
        readTime = rootView.findViewById(R.id.person_login_u_read_time);
        readAllTime = rootView.findViewById(R.id.person_login_u_read_all_time);
        divider = rootView.findViewById(R.id.line1);
        prefText = rootView.findViewById(R.id.person_user_pref_tv_right);
        welfareText = rootView.findViewById(R.id.person_user_welfare);
        // The guest header acts only after a snapshot with a loginUrl has arrived;
        // ClickThrottle.isFastClick drops rapid repeat taps, as in the other handlers.
        rootView.findViewById(R.id.person_wdl_group).setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            if (data == null || data.urls == null || TextUtils.isEmpty(data.urls.loginUrl)) {
                return;
            }
            BiLogManager.getInstance().saveEvent("2-1-19", "click", new HashMap<>());
            EventBus.getDefault().post(new StringValue(10, ""));
        });
        wktGroup = rootView.findViewById(R.id.person_wkt_group);
        // Both VIP rows open the same vipUrl and differ only in page title and event id: wktGroup
        // uses the join title and ktvGroup uses the renew title.
        wktGroup.setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            if (data == null || data.urls == null || TextUtils.isEmpty(data.urls.vipUrl)) {
                return;
            }
            BiLogManager.getInstance().saveEvent("2-1-3", "click", new HashMap<>());
            AppHelper.openWebPage(getActivity(), data.urls.vipUrl, "开通会员", "");
        });
        ktvGroup = rootView.findViewById(R.id.person_ktv_group);
        ktvTime = rootView.findViewById(R.id.person_ktv_time);
        ktvGroup.setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            if (data == null || data.urls == null || TextUtils.isEmpty(data.urls.vipUrl)) {
                return;
            }
            BiLogManager.getInstance().saveEvent("2-1-6", "click", new HashMap<>());
            AppHelper.openWebPage(getActivity(), data.urls.vipUrl, "会员续费", "");
        });
        rootView.findViewById(R.id.person_user_info).setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            // Needs account info and urls. When ads is missing, the VIP end time defaults to an
            // empty string and the status to 0. Amount and coins are passed as strings.
            if (data == null || data.userCenter == null || data.userCenter.user == null || data.userCenter.user.acctInfo == null || data.urls == null) {
                return;
            }
            String readVipEndTime = "";
            if (data.ads != null) {
                readVipEndTime = data.ads.readVipEndTime;
            }
            BiLogManager.getInstance().saveEvent("2-1-4", "click", new HashMap<>());
            AccountActivity.launch(getContext(), data.userCenter.user.acctInfo.amount + "", data.userCenter.user.acctInfo.coins + "", readVipEndTime, data.urls.rechargeUrl, data.urls.coinsUrl, data.urls.withdrewOrdersUrl, data.urls.vipUrl, data.ads == null ? 0 : data.ads.readVipStatus);

        });
        goldText = rootView.findViewById(R.id.person_user_gold);
        yyGoldText = rootView.findViewById(R.id.person_user_yy_gold);
        bannerGroup = rootView.findViewById(R.id.person_banner);
        bannerPager = view.findViewById(R.id.person_banner_pager);
        // Auto-paging delay used once refreshBanner calls start().
        bannerPager.setDelayTime(3000);
        bannerIndicator = view.findViewById(R.id.person_banner_pager_bi);
        // The same manager is given to the pager and used by the scroll listener, so
        // findFirstVisibleItemPosition reports the pager's own positions.
        final BannerLayoutManager manager = new BannerLayoutManager(getActivity());
        bannerPager.setLayoutManager(manager);
        bannerAdapter = new BannerAdapter(getActivity());
        bannerPager.setBannerAdapter(bannerAdapter);
        // Keeps the indicator in step with the page the pager reports.
        bannerPager.setOnPageChangeListener(index -> bannerIndicator.setCurrentIndicator(index));
        bannerPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Logs a banner impression only after scrolling settles, only if the first visible
                // item has a holder, and only while resumed. The pager's on-screen x position must
                // also be strictly between 0 and 100.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int first = manager.findFirstVisibleItemPosition();
                    int[] loc = new int[2];
                    recyclerView.getLocationOnScreen(loc);
                    BannerPager.BannerPageHolder holder = (BannerPager.BannerPageHolder) recyclerView.findViewHolderForAdapterPosition(first);
                    if (holder == null) {
                        return;
                    }
                    if (loc[0] > 0 && loc[0] < 100) {
                        PersonData.AdsConfig.BannerConfig.BannerItem item = (PersonData.AdsConfig.BannerConfig.BannerItem) holder.getData();
                        if (item != null && isResumed()) {
                            BiLogManager.getInstance().saveEvent("2-1-11", "show", BiLogManager.getInstance().generateData(item.id, "", ""));
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        rootView.findViewById(R.id.person_user_history).setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            BiLogManager.getInstance().saveEvent("2-1-14", "click", new HashMap<>());
            getActivity().startActivity(new Intent(getActivity(), ReadHistoryActivity.class));
        });
        // Called before any data arrives because the label depends only on AppPrefs;
        // showPersonInfo calls it again after each load.
        refreshGender();
        rootView.findViewById(R.id.person_user_pref_root).setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            // The row needs sexUrl in the snapshot, but it opens UserReadPrefActivity with the
            // locally stored sex type.
            if (data == null || data.urls == null || TextUtils.isEmpty(data.urls.sexUrl)) {
                return;
            }
            BiLogManager.getInstance().saveEvent("2-1-15", "click", new HashMap<>());
            String sex = AppPrefs.getSexTypeName();
            UserReadPrefActivity.start(getActivity(), sex);
        });
        welfareText.setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            BiLogManager.getInstance().saveEvent("2-1-23", "click", new HashMap<>());
            // BenefitActivity receives the URL that buildTraceWithParams builds for the same event
            // id as the click log.
            String url = BiLogManager.getInstance().buildTraceWithParams(null, "2-1-23", "0", new HashMap<>());
            BenefitActivity.startBenefitActivity(getActivity(), url);
        });
        rootView.findViewById(R.id.person_user_tx).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.person_user_tx).setOnClickListener((v) -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            // Both loginUrl and withdrawUrl must be present. After logging, a guest with isBind 0
            // is sent to the event-10 flow; any other isBind value opens the withdraw page.
            if (data == null || data.urls == null || TextUtils.isEmpty(data.urls.loginUrl) || TextUtils.isEmpty(data.urls.withdrawUrl)) {
                return;
            }
            if (data.userCenter == null || data.userCenter.user == null) {
                return;
            }
            BiLogManager.getInstance().saveEvent("2-1-16", "click", new HashMap<>());

            if (data.userCenter.user.isBind == 0) {
                EventBus.getDefault().post(new StringValue(10, ""));
                return;
            }

            AppHelper.openWebPage(getActivity(), data.urls.withdrawUrl, "提现", "");
        });
        rootView.findViewById(R.id.person_user_account).setOnClickListener((v) -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            if (data == null || data.userCenter == null || data.userCenter.user == null) {
                return;
            }
            BiLogManager.getInstance().saveEvent("2-1-17", "click", new HashMap<>());
            // urls may be missing here, in which case null is passed for the cancel-account and
            // bind-phone URLs.
            AccountManagerActivity.launch(getActivity(), data.userCenter.user.phone, data.userCenter.user.wechatNickName, data.urls == null ? null : data.urls.cancelAccountUrl, data.urls == null ? null : data.urls.bindPhoneUrl);

        });
        recGroup = rootView.findViewById(R.id.person_rec);
        recTitle = rootView.findViewById(R.id.person_rec_title);
        recMore = rootView.findViewById(R.id.person_rec_more);
        recMore.setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (getContext() == null) {
                return;
            }
            // Opens the full matrix list using the section's displayName and id from the latest
            // snapshot.
            if (data == null || data.retention == null || data.retention.matrix == null) {
                return;
            }
            BiLogManager.getInstance().saveEvent("2-1-18", "click", new HashMap<>());
            MatrixListActivity.startMatrixListActivity(getContext(), data.retention.matrix.displayName, data.retention.matrix.id);
        });
        // Second cell row, which refreshRecommend shows only when there are more than four items.
        recMoreGroup = rootView.findViewById(R.id.person_rec_1);
        // The order here sets the binding order in refreshRecommend: item 0 goes to ad0, item 1 to
        // ad1, and so on up to ad7.
        matrixCells.add(rootView.findViewById(R.id.person_rec_ad0));
        matrixCells.add(rootView.findViewById(R.id.person_rec_ad1));
        matrixCells.add(rootView.findViewById(R.id.person_rec_ad2));
        matrixCells.add(rootView.findViewById(R.id.person_rec_ad3));
        matrixCells.add(rootView.findViewById(R.id.person_rec_ad4));
        matrixCells.add(rootView.findViewById(R.id.person_rec_ad5));
        matrixCells.add(rootView.findViewById(R.id.person_rec_ad6));
        matrixCells.add(rootView.findViewById(R.id.person_rec_ad7));
        recOtherGroup = rootView.findViewById(R.id.person_rec_other);
        recOtherLayout = rootView.findViewById(R.id.person_rec_other_layout);
        openCloseIcon = rootView.findViewById(R.id.person_cell_open_close);
        if (isNightMode()) {
            openCloseIcon.setBackgroundResource(R.drawable.person_yejiankai);
        }
        // Logs one of two events based on the state before the toggle, then toggles and redraws
        // the icon from the newly saved setting.
        openCloseIcon.setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (isNightMode()) {
                BiLogManager.getInstance().saveEvent("2-1-7", "click", new HashMap<>());
            } else {
                BiLogManager.getInstance().saveEvent("2-1-20", "click", new HashMap<>());
            }
            toggleNightMode();
            openCloseIcon.setBackgroundResource(R.drawable.person_yejianguan);
            if (isNightMode()) {
                openCloseIcon.setBackgroundResource(R.drawable.person_yejiankai);
            }
        });
        // 推荐icon
        ImageView recommIcon = rootView.findViewById(R.id.person_cell_user_recom);
        // When the flag is off, the switch shows the off icon; otherwise the layout's own
        // background stays. Each tap flips the stored flag and redraws from its new value.
        if (!AppPrefs.isPersonRecommendTag()) {
            recommIcon.setBackgroundResource(R.drawable.person_yejianguan);
        }
        recommIcon.setOnClickListener(v -> {
            AppPrefs.togglePersonRecommendTag();
            recommIcon.setBackgroundResource(R.drawable.person_yejianguan);
            if (AppPrefs.isPersonRecommendTag()) {
                recommIcon.setBackgroundResource(R.drawable.person_yejiankai);
            }
        });
        // 推送
        ViewGroup pushGroup = rootView.findViewById(R.id.person_cell_user_push);
        pushDesc = rootView.findViewById(R.id.person_cell_user_push_des);
        pushTip = rootView.findViewById(R.id.person_cell_user_push_tip);
        refreshPushState();
        // If notifications are on, a tap only shows an explanatory alert through DialogQueue. If
        // they are off, it opens the system notification settings, and the next onResume picks up
        // the change.
        pushGroup.setOnClickListener(v -> {
            if (AppHelper.isNotificationEnabled(getActivity())) {
                BiLogManager.getInstance().saveEvent("2-1-21", "click", new HashMap<>());
                DialogQueue.getInstance().showAlert(getChildFragmentManager(), getResources().getString(R.string.app_push_alert_title),
                        getResources().getString(R.string.app_push_alert_content));
            } else {
                BiLogManager.getInstance().saveEvent("2-1-22", "click", new HashMap<>());
                AppHelper.openNotificationSettings(getActivity());
            }
        });
        PersonListCellView cellFeed = rootView.findViewById(R.id.person_cell_feed_back);
        cellFeed.setContent("意见反馈", "");
        cellFeed.setOnClickListener((v) -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            if (data == null || data.urls == null || TextUtils.isEmpty(data.urls.feedbackUrl)) {
                return;
            }
            BiLogManager.getInstance().saveEvent("2-1-8", "click", new HashMap<>());
            // Opens the feedback page with the noRefresh flag, unlike the other web entries, which
            // use openWebPage.
            AppHelper.openWebPageWithFlag(getActivity(), data.urls.feedbackUrl, "意见反馈", "noRefresh", "");
        });
        updateCell = rootView.findViewById(R.id.person_cell_update);
        updateCell.setContent("版本更新", "");
        // The update red dot shows only while the stored value equals
        // ViewStateConstants.showValue; onHiddenChanged applies the same rule again.
        if (ViewStateConstants.showValue.equals(AppPrefs.getJsNeedShowRedDot())) {
            updateCell.setRedDotVisibility(View.VISIBLE);
        }
        updateCell.setOnClickListener((v) -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            BiLogManager.getInstance().saveEvent("2-1-9", "click", new HashMap<>());
            // A new AppUpdater is created for each tap; it checks with the true flag and is given
            // a StoreTabCallback that holds this fragment.
            getActivity().runOnUiThread(() -> {
                AppUpdater appUpdater = new AppUpdater();
                appUpdater.checkUpdate(getActivity(), true);
                appUpdater.setCallback(new StoreTabCallback(PersonalFragment.this));
            });
        });
        PersonListCellView cellAbout = rootView.findViewById(R.id.person_cell_about);
        cellAbout.setContent("关于我们", "");
        cellAbout.setRedDotVisibility(View.GONE);
        // The about red dot shows until the value stored in AppPrefs equals the application's
        // privacyDotKey.
        if (!EvveZaApplication.getInstance().privacyDotKey.equals(AppPrefs.getPersonAboutRedDot())) {
            cellAbout.setRedDotVisibility(View.VISIBLE);
        }
        cellAbout.setOnClickListener((v) -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            if (data == null || data.urls == null || TextUtils.isEmpty(data.urls.aboutUrl)) {
                return;
            }
            // Tapping clears the dot and stores the current key when it is set and differs from
            // the stored one, so the dot stays off until the application has a new key.
            cellAbout.setRedDotVisibility(View.GONE);
            if (!TextUtils.isEmpty(EvveZaApplication.getInstance().privacyDotKey) && !EvveZaApplication.getInstance().privacyDotKey.equals(AppPrefs.getPersonAboutRedDot())) {
                AppPrefs.savePersonAboutRedDot(EvveZaApplication.getInstance().privacyDotKey);
            }
            BiLogManager.getInstance().saveEvent("2-1-10", "click", new HashMap<>());
            AppHelper.openWebPage(getActivity(), data.urls.aboutUrl, "关于我们", "");
        });

        floatingGroup = rootView.findViewById(R.id.personal_floating_icon_group);
        floatingIcon = rootView.findViewById(R.id.personal_floating_icon);
        floatingIcon.setTrackInfo("30-7-1", 4, "", new HashMap<>());
        // Preloads the promo image; whether the group is visible is left to showFloatingIcon.
        if (AdHolder.getInstance().adInfo != null && AdHolder.getInstance().adInfo.personalFloat != null) {
            ImageLoader.loadImageThumbnail(getActivity(), AdHolder.getInstance().adInfo.personalFloat.imageUrl, floatingIcon, 0.1f);
        }
        floatingIcon.setOnClickListener(v -> {
            if (getActivity() != null) {
                // AdHolder is checked again at tap time, so a promo removed after loading does
                // nothing when tapped.
                if (AdHolder.getInstance().adInfo != null && AdHolder.getInstance().adInfo.personalFloat != null) {
                    floatingIcon.getClickData();
                    AppHelper.jumpToUrl(getActivity(), AdHolder.getInstance().adInfo.personalFloat.linkUrl, "", "");
                }
            }
        });
        YYImageView closeIcon = rootView.findViewById(R.id.personal_floating_close);
        closeIcon.setTrackInfo("30-7-2", 4, "", new HashMap<>());
        // Hides the promo only until the next resume or unhide, because showFloatingIcon shows a
        // hidden group again.
        closeIcon.setOnClickListener(v -> {
            closeIcon.getClickData();
            floatingGroup.setVisibility(View.GONE);
        });
        WindowStack.getInstance().push(this);
        // First load; the result comes back through showPersonInfo or loadError.
        presenter.loadPersonInfo();
    }

    /**
     * Same reload as the other public entry points, with the same need for a set presenter.
     */
    public void reloadData() {
        presenter.loadPersonInfo();
    }

    /**
     * Assigned in onViewCreated from the second matrix row.
     */
    private ViewGroup recMoreGroup;
    /**
     * The version-update row, kept as a field so onHiddenChanged can redraw its red dot.
     */
    PersonListCellView updateCell;
}
