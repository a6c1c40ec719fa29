/*
 * Screen where the user picks a boy or girl reading preference and sends it to the server. Tapping
 * either option runs selectSex, which swaps the check images, stores the choice in the sex field
 * and enables the confirm button. Confirm runs updateSex, which posts that field under the request
 * tag "updateSex". On a code 0 response the screen closes; when the returned data converts, the
 * user info is cached first, the choice is saved and it is posted on EventBus. Any pending request
 * with that tag is cancelled before each new post and when the activity is destroyed.
 */
package com.evveza.adreader.ui.user.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evveza.adreader.R;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bean.user.UserSaveInfo;
import com.evveza.adreader.bus.StringValue;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.ui.base.YYBaseActivity;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.util.cache.AppInfoHolder;
import com.evveza.adreader.util.net.HttpClient;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class UserReadPrefActivity extends YYBaseActivity {

    ImageView girlCheck;
    ImageView boyCheck;
    ProgressBar loadingBar;
    /**
     * Current choice. Empty means nothing has been picked yet, and only then does selectSex leave
     * the confirm button as it was.
     */
    String sex = "";
    /**
     * Preference passed in by start() under the extra "key_coin_sex". It is null when the caller
     * gave none, and selectSex ignores that.
     */
    String coinSex;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_read_pref;
    }

    @Override
    public String getTitleText() {
        return "阅读偏好";
    }

    public void showMessage(final String msg) {
        // Posting through runOnUiThread lets the network callbacks below show a toast whatever
        // thread they run on.
        runOnUiThread(() -> showToast(msg));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any update still pending under the tag that updateSex uses.
        HttpClient.getInstance().cancelByTag("updateSex");
    }

    @Override
    public void initView() {
        loadingBar = findViewById(R.id.pb_loading);

        //获取默认的sex还是有的
        coinSex = getIntent().getStringExtra("key_coin_sex");
        if (sex == null) {
            sex = "";
        }
        // ClickThrottle drops rapid repeat taps, so one tap posts one update. AppHelper.setNoSex
        // runs before the request is sent.
        findViewById(R.id.tv_ok).setOnClickListener(view -> {
            if (ClickThrottle.isFastClick()) return;

            AppHelper.setNoSex();
            updateSex();
        });
        boyCheck = findViewById(R.id.cb_boy_check);
        findViewById(R.id.chose_sex_boy_layout).setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) return;

            selectSex("boy");
        });
        girlCheck = findViewById(R.id.cb_girl_check);
        findViewById(R.id.chose_sex_girl_layout).setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) return;

            selectSex("girl");
        });
        //首次设置性别进来的
        if (AppHelper.isSexUnset()) {
            // With no preference set yet, confirm stays disabled until selectSex enables it. The
            // else branch preselects the passed-in preference, so "girl" marks the girl option.
            findViewById(R.id.tv_ok).setEnabled(false);
        } else {
            selectSex(coinSex);
        }
    }

    /**
     * Null and "unknown" are ignored. A value equal to the current one skips redrawing. "boy" or
     * "girl" checks that option and resets the other image. Any new value is then stored and,
     * being non-empty, enables confirm.
     */
    private void selectSex(String sex) {
        if (sex == null || sex.equals("unknown")) return;
        if (!this.sex.equals(sex)) {
            if ("boy".equals(sex)) {
                boyCheck.setImageResource(R.mipmap.pref_sex_boy_checked);
                girlCheck.setImageResource(R.mipmap.pref_sex_default);
            }
            if ("girl".equals(sex)) {
                girlCheck.setImageResource(R.mipmap.pref_sex_girl_checked);
                boyCheck.setImageResource(R.mipmap.pref_sex_default);
            }
            this.sex = sex;
        }

        if (!TextUtils.isEmpty(this.sex)) {
            findViewById(R.id.tv_ok).setEnabled(true);
        }
    }

    private void updateSex() {
        HttpClient.getInstance().cancelByTag("updateSex");
        HashMap<String, String> params = new HashMap<>();
        // The current choice is sent as the form parameter "updateSex". The same map is also
        // passed to the URL builder.
        params.put("updateSex", sex);

        loadingBar.setVisibility(View.VISIBLE);
        ApiEngine.postFormASyncWithTag("updateSex",
                ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.updateSex, params),
                params, new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
                hideLoading();
                // 网络异常
                showMessage("网络异常，请检查网络。");
            }

            @Override
            public void onResponse(ApiResponse response) {
                hideLoading();
                // code 0 0K ,other failed
                if (response.getCode() == 0) {
                    // The screen closes even when conversion returns null. Caching the user info,
                    // saving the name and posting event 1003 happen only for a converted object.
                    UserSaveInfo userSaveInfo = AppHelper.convertObject(response.getData(),
                            UserSaveInfo.class);
                    if (userSaveInfo != null) {
                        AppInfoHolder.getInstance().setUserInfo(userSaveInfo);
                        AppPrefs.saveSexTypeName(sex);
                        EventBus.getDefault().post(new StringValue(1003, sex));
                    }
                    finish();
                } else {
                    // Any non-zero code shows the server's message and keeps the screen open.
                    showMessage(response.getMsg());
                }
            }
        }, true);
    }

    /**
     * Returns early if initView has not yet bound the bar; otherwise hides the bar on the UI
     * thread.
     */
    void hideLoading() {
        if (loadingBar == null) {
            return;
        }
        runOnUiThread(() -> loadingBar.setVisibility(View.GONE));
    }

    /**
     * Launches this screen with sex as the preselected preference, which initView reads back from
     * the extra.
     */
    public static void start(Context context, String sex) {
        Intent intent = new Intent(context, UserReadPrefActivity.class);
        intent.putExtra("key_coin_sex", sex);
        context.startActivity(intent);
    }
}
