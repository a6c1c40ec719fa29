/*
 * Shows whether the signed-in user has a phone number and a WeChat account bound, and starts
 * binding, login, logout or account cancellation. Bind state comes from the cached user info in
 * AppInfoHolder when the screen is created. It is refreshed later by login results and EventBus
 * events, and the phone number is masked before display. onClick decides what to do from the text
 * now shown in the two state views, so the no-binding text set by the update methods also marks
 * the unbound case. Presenter calls are made only after ensureLoginPresenter.
 */
package com.evveza.adreader.ui.user.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.user.UserSaveInfo;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.bus.BooleanValue;
import com.evveza.adreader.bus.StringValue;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.util.cache.AppInfoHolder;
import com.evveza.adreader.wxapi.WechatApi;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountManagerActivity extends BaseActivity implements AccountView {
    /**
     * Show either the masked phone and the WeChat name or the no-binding string; onClick compares
     * their text with that string.
     */
    TextView phoneStateView;
    TextView wechatStateView;
    /**
     * Cancellation page URL from the Intent; the cancel tap does nothing when it is empty.
     */
    String cancelUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
        // finish() only schedules the close, so the rest of onCreate still runs; refreshBindState
        // returns early on the same null user.
        if (AppInfoHolder.getInstance().getUserInfo() == null) {
            finish();
        }
        applyNightMode();
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .autoDarkModeEnable(true)
                .init();

        phoneStateView = findViewById(R.id.tv_phone_state);
        wechatStateView = findViewById(R.id.tv_wechat_state);
        cancelUrl = getIntent().getStringExtra("account_cancel_url");
        String bindPhoneUrl = getIntent().getStringExtra("bind_phone_url");
        refreshBindState();
    }

    private void applyNightMode() {
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            findViewById(R.id.main_mask).setVisibility(View.VISIBLE);
            AppHelper.setNavigationBarColor(R.color.readMenu, this);
        } else {
            findViewById(R.id.main_mask).setVisibility(View.GONE);
            AppHelper.setNavigationBarColor(R.color.color_white, this);
        }
    }

    /**
     * The regex keeps the first three and last four digits of each run of eleven digits and stars
     * the middle four, so 12345678901 shows as 123****8901; text without such a run is shown
     * unchanged. A non-empty value gets the dark colour, and an empty one shows the grey
     * no-binding string.
     */
    private void updatePhoneState(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            // 隐藏手机号中间四位
            Pattern pattern = Pattern.compile("(\\d{3})\\d{4}(\\d{4})");
            Matcher matcher = pattern.matcher(phone);
            phone = matcher.replaceAll("$1****$2");
            phoneStateView.setTextColor(getResources().getColor(R.color.black333));
        } else {
            phoneStateView.setTextColor(getResources().getColor(R.color.black999));
        }
        phoneStateView.setText(TextUtils.isEmpty(phone) ? getString(R.string.no_binding) : phone);
    }

    /**
     * Pushes the cached phone, WeChat name and isBind flag to the screen; the g_account_manager
     * group is visible only when isBind is 1.
     */
    private void refreshBindState() {
        UserSaveInfo userSaveInfo = AppInfoHolder.getInstance().getUserInfo();
        if (userSaveInfo == null) {
            return;
        }

        String phone = userSaveInfo.phone;
        String weChatName = userSaveInfo.wxName;
        updatePhoneState(phone);
        updateWechatState(weChatName);

        findViewById(R.id.g_account_manager).setVisibility(userSaveInfo.isBind == 1 ? View.VISIBLE : View.GONE);
    }

    private void updateWechatState(String weChatName) {
        if (!TextUtils.isEmpty(weChatName)) {
            wechatStateView.setTextColor(getResources().getColor(R.color.black333));
        } else {
            wechatStateView.setTextColor(getResources().getColor(R.color.black999));
        }
        wechatStateView.setText(TextUtils.isEmpty(weChatName) ? getString(R.string.no_binding) : weChatName);
    }


    /**
     * Puts the cancellation and phone-binding URLs into the extras that onCreate reads.
     */
    public static void launch(Context context, String qqAppId, String wxAppId, String cancelUrl, String bindPhoneUrl) {
        Intent intent = new Intent(context, AccountManagerActivity.class);
        intent.putExtra("account_cancel_url", cancelUrl);
        intent.putExtra("bind_phone_url", bindPhoneUrl);
        context.startActivity(intent);
    }

    @Override
    public void loginFail(boolean loginFail, int errorCode, int code, String message) {
        // The view work is posted with runOnUiThread; re-enabling tv_wechat allows another WeChat
        // attempt after the failure message.
        runOnUiThread(() -> {
            findViewById(R.id.tv_wechat).setEnabled(true);
            showToast(message);
        });
    }

    @Override
    public void loginResult(UserSaveInfo userInfo, int type) {
        // The base handling runs first. Empty names and numbers are skipped so the current display
        // is kept, while the account-manager group always follows isBind.
        super.loginResult(userInfo, type);
        runOnUiThread(() -> {
            if (!TextUtils.isEmpty(userInfo.wxName)) {
                updateWechatState(userInfo.wxName);
            }
            if (!TextUtils.isEmpty(userInfo.phone)) {
                updatePhoneState(userInfo.phone);
            }
            //根据是否绑定显示其他功能
            findViewById(R.id.g_account_manager).setVisibility(userInfo.isBind == 1 ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * Runs on the poster's thread at priority 95. Only code 200 is cancelled, so lower-priority
     * subscribers still receive 107 and 201.
     */
    @Subscribe(priority = 95, threadMode = ThreadMode.POSTING)
    public void onBusStringEvent(StringValue event) {
        if (event.code == 107) {
            updatePhoneState(event.text);
        } else if (event.code == 201) {
            // ensureLoginPresenter must run before loginPresenter is used, here and in onClick.
            ensureLoginPresenter();
            loginPresenter.showError(event.text);
        } else if (event.code == 200) { // 微信授权结果
            EventBus.getDefault().cancelEventDelivery(event);
            loginByWeChat(event.code, event.text);
        }
    }

    @Override
    @Subscribe(priority = 99, threadMode = ThreadMode.MAIN)
    public void onEventResult(BooleanValue event) {
        // A false code 101 re-enables the WeChat row. A true 101 or a true 103 refreshes the phone
        // from the cached user, and is skipped when that user is missing or has no phone.
        if (event.code == 101 && !event.flag) {
            if (!event.flag) findViewById(R.id.tv_wechat).setEnabled(true);
        } else if (event.code == 103 || event.code == 101) {
            if (event.flag) {
                UserSaveInfo userInfo = AppInfoHolder.getInstance().getUserInfo();
                if (userInfo == null || TextUtils.isEmpty(userInfo.phone)) return;
                updatePhoneState(userInfo.phone);
            }
        } else if (event.code == 1002) {
            // Code 1002 posts a true BooleanValue with code 106 before closing this screen.
            EventBus.getDefault().post(new BooleanValue(106, true));
            finish();
        } else if (event.code ==  102 || event.code == 100 || event.code == 104) {
            // Codes 100, 102 and 104 reload all bind state from the cache, but only when the flag
            // is true.
            if (event.flag) refreshBindState();
        } else if (event.code == 1001) {
            // Code 1001, which LoginActivity posts on back press, releases the login resources.
            releaseLoginResources();
        }
    }

    public void onClick(View view) {
        if (ClickThrottle.isFastClick()) {
            return;
        }

        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_phone) { // 手机号
            // The unbound case is found by comparing the shown text with the no-binding string, so
            // what updatePhoneState wrote drives this branch.
            String phone = phoneStateView.getText().toString();
            if (phone.equals(getString(R.string.no_binding))) {
                // 没有绑定手机号
                if (AppInfoHolder.getInstance().getUserInfo().isBind == 1) {
                    BiLogManager.getInstance().saveEvent("2-4-1", "click", new HashMap<>());
                    LoginActivity.launchBind(this);
                } else {
                    BiLogManager.getInstance().saveEvent("2-4-5", "click", new HashMap<>());
                    userLoginEvent();
                }
            } else {
                showToast("当前账号已绑定手机号");
            }
        } else if (id == R.id.tv_wechat) { // 微信
            // WeChat must be installed before either binding or login is tried.
            if (!WechatApi.getInstance().isInstalled()) {
                showToast("请先安装微信");
                return;
            }

            String wxName = wechatStateView.getText().toString();
            if (wxName.equals(getString(R.string.no_binding))) {
                ensureLoginPresenter();
                // 没有绑定微信
                if (AppInfoHolder.getInstance().getUserInfo().isBind == 1) {
                    BiLogManager.getInstance().saveEvent("2-4-2", "click", new HashMap<>());
                    loginPresenter.bindWeChat(false);
                } else {
                    BiLogManager.getInstance().saveEvent("2-4-6", "click", new HashMap<>());
                    userLoginEvent();
                }
            } else {
                showToast("当前账号已绑定微信");
            }
        } else if (id == R.id.tv_logout_account) { // 退出登录
            BiLogManager.getInstance().saveEvent("2-4-4", "click", new HashMap<>());
            ensureLoginPresenter();
            // Logout is passed to the presenter; this branch does not close the screen itself.
            loginPresenter.logout();
        } else if (id == R.id.tv_cancel_account) { // 注销账号
            if (!TextUtils.isEmpty(cancelUrl)) {
                BiLogManager.getInstance().saveEvent("2-4-3", "click", new HashMap<>());
                AppHelper.openFullScreenWebView(this, cancelUrl, "注销账户", "");
            }
        }
    }
}
