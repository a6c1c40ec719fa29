/*
 * Shows a signed-in user's balances and VIP status, and sends taps on to recharge, record and VIP
 * pages. launch packs two amounts, a trimmed VIP end time and four page URLs into Intent extras.
 * onCreate sets up the layout, the night mask and the status bar, then initViews reads those
 * extras back into fields and labels. onClick uses the URL fields, skips any web page whose URL is
 * empty, and logs one analytics event per action. A StringValue with code 2100 updates the first
 * balance both on screen and in the Intent, so later reads of the extras see the new amount.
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
import com.evveza.adreader.activity.BenefitActivity;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.bus.StringValue;
import com.evveza.adreader.ui.record.RecordListActivity;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.ClickThrottle;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountActivity extends BaseActivity {
    /**
     * Page URLs that initViews fills from the Intent; onClick opens a page only when its URL is
     * non-empty.
     */
    String coinListUrl;
    String cashListUrl;
    String rechargeUrl;
    String openVipUrl;
    private void initViews() {
        Intent intent = getIntent();
        rechargeUrl = intent.getStringExtra("recharge_url");
         coinListUrl = intent.getStringExtra("coin_list_url");
         // The cash-record URL travels under the key "cos_list_url", which launch also writes, so
         // the two keys must stay in step.
         cashListUrl = intent.getStringExtra("cos_list_url");
        openVipUrl = intent.getStringExtra("open_vip_url");
        String ybAmount = intent.getStringExtra("key_yb");
        String coinAmount = intent.getStringExtra("key_coin");
        String vipEndTIme = intent.getStringExtra("key_vip_end_time");
        // VIP state comes only from the end-time extra: launch stores null there when isVip is 1,
        // so any non-empty text here selects the renew label.
        boolean isVip = !TextUtils.isEmpty(vipEndTIme);

        ((TextView) findViewById(R.id.tv_account_id)).setText(AppPrefs.getUserId());
        TextView ybV = findViewById(R.id.tv_yb);
        TextView coinV = findViewById(R.id.tv_coin);
        TextView vipV = findViewById(R.id.tv_vip_end);
        TextView openV = findViewById(R.id.tv_open_vip);

        ybV.setText(ybAmount);
        coinV.setText(coinAmount);
        // An empty end time shows a fixed placeholder text instead of a blank label.
        vipV.setText(TextUtils.isEmpty(vipEndTIme)?"未开通":vipEndTIme);

        if (isVip) {
            openV.setText(R.string.vip_renew);
        } else {
            openV.setText(R.string.vip_open);
        }

        // The cash-record entry and its divider line are hidden together when the app label equals
        // one specific name, and shown otherwise.
        if (AppHelper.getAppLabel().equals("Example Reader")) {
            findViewById(R.id.tv_cash_list).setVisibility(View.GONE);
            findViewById(R.id.v_g2_line2).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_cash_list).setVisibility(View.VISIBLE);
            findViewById(R.id.v_g2_line2).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void rechargeSuccess() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Night mode is applied after setContentView because it looks up main_mask in the inflated
        // layout.
        applyNightMode();
        // ImmersionBar sizes the view_temp view to the status bar, so the content starts below a
        // transparent bar.
        ImmersionBar.with(this)
                .statusBarView(findViewById(R.id.view_temp))
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .autoDarkModeEnable(true)
                .init();
        initViews();
    }
    /**
     * A saved reading setting in night mode shows the main_mask overlay and the reading-menu
     * navigation bar colour; a missing setting or day mode hides the mask and uses white.
     */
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
     * Starts the screen with every value as an extra for initViews. An isVip of 1 discards the end
     * time. Any other non-empty end time keeps only the text before its first space plus a fixed
     * suffix, so "day time" becomes "day" followed by that suffix.
     */
    public static void launch(Context context, String yb, String coin, String vipEndTime,
                              String rechargeUrl, String coinListUrl, String cashListUrl, String openVipUrl, int isVip) {
        Intent intent = new Intent(context, AccountActivity.class);
        intent.putExtra("key_yb", yb);
        intent.putExtra("key_coin", coin);
        if (isVip == 1) {
            vipEndTime = null;
        }
        if (!TextUtils.isEmpty(vipEndTime)) {
            String[] endTimes = vipEndTime.split(" ");
            // The length check covers an end time made only of spaces: split returns an empty
            // array for it, and the raw text is then kept unchanged.
            if (endTimes != null && endTimes.length > 0) vipEndTime = endTimes[0]+"到期";
        }
        intent.putExtra("key_vip_end_time", vipEndTime);
        intent.putExtra("recharge_url", rechargeUrl);
        intent.putExtra("coin_list_url", coinListUrl);
        intent.putExtra("cos_list_url", cashListUrl);
        intent.putExtra("open_vip_url", openVipUrl);
        context.startActivity(intent);
    }

    /**
     * Priority 99 with POSTING delivery runs this on the poster's thread ahead of lower-priority
     * subscribers; cancelling the event stops them from seeing code 2100, and EventBus allows that
     * only in POSTING mode.
     */
    @Subscribe(priority = 99, threadMode = ThreadMode.POSTING)
    public void onBusStringEvent(StringValue event) {
        if (event.code == 2100) {
            EventBus.getDefault().cancelEventDelivery(event);
            if (!TextUtils.isEmpty(event.text)) {
                // Writing the new amount back into the Intent keeps the extras in step with the
                // label; an empty text leaves both unchanged.
                getIntent().putExtra("key_yb", event.text);
                TextView textView = findViewById(R.id.tv_yb);
                textView.setText(event.text);
            }
        }
    }

    /**
     * Rapid repeat taps are dropped by ClickThrottle before the view id is matched.
     */
    public void onClick(View view) {
        if (ClickThrottle.isFastClick()) return;
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_yb_group) { // 充值
            if (!TextUtils.isEmpty(rechargeUrl)) {
                BiLogManager.getInstance().saveEvent("2-3-1", "click", new HashMap<>());
                AppHelper.openFullScreenWebView(this, rechargeUrl, "充值", "");
            }
        } else if (id == R.id.tv_recharge_list) { // 充值记录
            BiLogManager.getInstance().saveEvent("2-3-2", "click", new HashMap<>());
            // RecordListActivity takes type 1 here for recharge records, 2 below for consumption
            // records and 0 for VIP records.
            RecordListActivity.startForType(this, 1);
        } else if (id == R.id.tv_cons_list) { // 消费记录
            BiLogManager.getInstance().saveEvent("2-3-3", "click", new HashMap<>());
            RecordListActivity.startForType(this, 2);
        } else if (id == R.id.tv_coin_group) { // 领币
            BiLogManager.getInstance().saveEvent("2-3-4", "click", new HashMap<>());
            // The benefit screen gets a trace built with the same event id that was just logged.
            BenefitActivity.startBenefitActivity(this,
                    BiLogManager.getInstance().buildTraceWithParams(null, "2-3-4", "0", new HashMap<>()));
        } else if (id == R.id.tv_coin_list) { // 金币明细记录
            if (!TextUtils.isEmpty(coinListUrl)) {
                BiLogManager.getInstance().saveEvent("2-3-5", "click", new HashMap<>());
                AppHelper.openFullScreenWebView(this, coinListUrl, "金币明细记录", "");
            }
        } else if (id == R.id.tv_cash_list) { // 金币提现记录
            if (!TextUtils.isEmpty(cashListUrl)) {
                BiLogManager.getInstance().saveEvent("2-3-6", "click", new HashMap<>());
                AppHelper.openFullScreenWebView(this, cashListUrl, "金币提现记录", "");
            }
        } else if (id == R.id.cl_vip) { // 开通/续费VIP
            if (!TextUtils.isEmpty(openVipUrl)) {
                // VIP state is read again from the Intent extra, with the same non-empty test as
                // initViews, to choose both the event id and the page title.
                String vipEndTIme = getIntent().getStringExtra("key_vip_end_time");
                boolean isVip = !TextUtils.isEmpty(vipEndTIme);
                if (isVip) {
                    BiLogManager.getInstance().saveEvent("2-3-8", "click", new HashMap<>());
                } else {
                    BiLogManager.getInstance().saveEvent("2-3-7", "click", new HashMap<>());
                }
                AppHelper.openFullScreenWebView(this, openVipUrl, isVip?"VIP续费":"开通VIP", "");
            }
        } else if (id == R.id.tv_vip_record) {  // VIP开通记录
            BiLogManager.getInstance().saveEvent("2-3-9", "click", new HashMap<>());
            RecordListActivity.startForType(this, 0);
        }
    }

}
