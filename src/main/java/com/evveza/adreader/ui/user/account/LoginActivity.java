/*
 * Phone number and SMS code screen used both to log in (login_type 0) and to bind a phone to the
 * account (login_type 1). The three launch methods set the type and whether a change button shows.
 * initView reads these and wires the fields, checkbox, buttons and policy links, while
 * getTitleText sets the submit label and logs a show event for the type. A shared TextWatcher
 * keeps the get-code and submit buttons in step with the input, a 60-second CountDownTimer limits
 * code requests, and submitLogin sends the code to loginPresenter's loginByPhone or bindPhone. QQ
 * and WeChat login appear only in login mode.
 */
package com.evveza.adreader.ui.user.account;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.bus.BooleanValue;
import com.evveza.adreader.bus.StringValue;
import com.evveza.adreader.ui.base.YYBaseActivity;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.ClickThrottle;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends YYBaseActivity {
    /**
     * Set by the timer's ticks and cleared in onFinish; startCountdown makes no new request while
     * it is true.
     */
    boolean timerRunning;
    /**
     * 0 for login and 1 for binding, read in initView; it picks the submit method, the labels and
     * the analytics event ids.
     */
    int loginType;
    private boolean showChangeBtn;
    private TextView getCodeView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private View okView;
    private View phoneCleanView;
    private ProgressBar progressBar;

    /**
     * Shared by both fields, so an edit to either one re-checks both buttons.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateButtonState();
        }
    };

    /**
     * The get-code button and the clear icon are active only for a valid phone; the submit button
     * is then rechecked with the code field too.
     */
    private void updateButtonState() {
        if (TextUtils.isEmpty(phoneEdit.getText().toString()) || !isValidPhone(phoneEdit.getText().toString())) {
            getCodeView.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.color_999999));
            getCodeView.setEnabled(false);
            phoneCleanView.setVisibility(View.INVISIBLE);
        } else {
            getCodeView.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.color_fd454a));
            getCodeView.setEnabled(true);
            phoneCleanView.setVisibility(View.VISIBLE);
        }

        updateOkButton();
    }

    /**
     * Valid means the number starts with 1 and has exactly 11 characters: 12345678901 passes,
     * while 2345 or a 10-character number fails. Only the first character and the length are
     * checked.
     */
    public boolean isValidPhone(String phone) {
        return phone.startsWith("1") && phone.length() == 11;
    }

    /**
     * Submit is enabled only when both fields are non-empty and the phone passes isValidPhone; the
     * code's length is not checked.
     */
    private boolean isFormValid() {
        return !TextUtils.isEmpty(phoneEdit.getText().toString()) && !TextUtils.isEmpty(codeEdit.getText().toString())
                && isValidPhone(phoneEdit.getText().toString());
    }

    /**
     * The phone is trimmed before sending, and a number made only of spaces sends nothing.
     */
    private void requestPhoneCode() {
        String phone = phoneEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(phone)) {
            AppUtils.hideSoftInput(LoginActivity.this);
            // 开始正常获取验证码
            ensureLoginPresenter();
            loginPresenter.sendPhoneCode(phone);
        }
    }

    /**
     * 登录 绑定
     */
    private void submitLogin() {
        // Checks run in this order: throttle, hide the keyboard, policy agreement, then the event
        // log for the current type, before the fields are read.
        if (ClickThrottle.isFastClick()) return;
        AppUtils.hideSoftInput(LoginActivity.this);
        // agreedToPolicy follows the checkbox through the listener set in initView.
        if (!agreedToPolicy) {
            showToast("请先阅读并同意用户协议");
            return;
        }
        if (loginType == 0) {
            BiLogManager.getInstance().saveEvent("35-1-2", "click", new HashMap<>());
        } else {
            BiLogManager.getInstance().saveEvent("2-7-2", "click", new HashMap<>());
        }
        String code = codeEdit.getText().toString();
        String phone = phoneEdit.getText().toString().trim();
        // Both the code and the trimmed phone must be non-empty, or nothing is sent, although the
        // click has already been logged.
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(phone)) { // 手机号码 验证码登录
            ensureLoginPresenter();
            if (loginType == 0) {
                loginPresenter.loginByPhone(code, phone);
            } else { // 绑定 正常流程
                loginPresenter.bindPhone(code, phone);
            }
        }
    }

    private void updateOkButton() {
        okView.setEnabled(isFormValid());
    }

    /**
     * bind
     */
    public static void launchBind(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("login_type", 1);
        intent.putExtra("show_change_btn", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 开始获取验证码
     */
    private void startCountdown() {
        // The timer starts as soon as the request is handed to requestPhoneCode, whatever that
        // request's outcome.
        if (!timerRunning) {
            requestPhoneCode();
            countDownTimer.start();
        }
    }

    /**
     * login
     */
    public static void launchLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("login_type", 0);
        intent.putExtra("show_change_btn", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * login with change button
     */
    public static void launchLoginWithChange(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("login_type", 0);
        intent.putExtra("show_change_btn", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void loading(boolean isLoading) {
        // progressBar is null until initView runs, so earlier calls are ignored; visibility
        // changes are posted to the UI thread.
        if (progressBar == null) return;
        runOnUiThread(() -> progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE));
    }

    @Override
    public void onBackPressed() {
        // Code 1001 lets listeners such as AccountManagerActivity release their login resources
        // before this screen closes.
        EventBus.getDefault().post(new BooleanValue(1001, true));
        finish();
    }

    @Subscribe(priority = 99, threadMode = ThreadMode.POSTING)
    public void onBusStringEvent(StringValue event) {
        if (event.code == 200) { // 微信授权结果
            EventBus.getDefault().cancelEventDelivery(event);
            loginByWeChat(event.code, event.text);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops its ticks from writing to getCodeView after the screen is
        // gone.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void phoneCode(boolean isSuccess, int code, String message) {
        runOnUiThread(() -> showToast(message));
    }

    /**
     * Counts down 60 seconds in 1-second ticks; millisUntilFinished / 1000 truncates, so a tick at
     * 59,800 ms shows 59s.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60*1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            timerRunning = true;
            getCodeView.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            timerRunning = false;
            getCodeView.setText("获取验证码");
        }
    };

    @Override
    public String getTitleText() {
        // Besides returning the title, this sets the submit button text and logs the show event,
        // so okView must already be assigned when it is called.
        if (loginType == 0) {
            ((TextView) okView).setText("登录");
            BiLogManager.getInstance().saveEvent("35-1-1", "show", new HashMap<>());
        } else {
            ((TextView) okView).setText("绑定");
            BiLogManager.getInstance().saveEvent("2-7-1", "show", new HashMap<>());
        }
        return loginType == 0 ? "登录" : "绑定手机号";
    }

    @Override
    public void initView() {
        // Missing extras default to login mode with no change button.
        loginType = getIntent().getIntExtra("login_type", 0);
        if (loginType == 0) {
            showChangeBtn = getIntent().getBooleanExtra("show_change_btn", false);
            View viewChange = findViewById(R.id.tv_change);
            if (showChangeBtn) {
                viewChange.setVisibility(View.VISIBLE);
                // The change button only closes this screen.
                viewChange.setOnClickListener(v -> {
                    if (ClickThrottle.isFastClick()) {
                        return;
                    }
                    finish();
                });
            }
        }

        getCodeView = findViewById(R.id.tv_get_code);
        phoneEdit = findViewById(R.id.et_phone);
        codeEdit = findViewById(R.id.et_code);
        okView = findViewById(R.id.tv_ok);
        progressBar = findViewById(R.id.pb_loading);

        int drawable = R.drawable.icon_login_app_day;
        // Glide loads the day icon with the application context, so the request is not tied to
        // this activity's lifecycle.
        Glide.with(getBaseContext().getApplicationContext())
                .load(drawable)
                .into((ImageView) findViewById(R.id.iv_app_icon));
        ((CheckBox) findViewById(R.id.cb_check)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            agreedToPolicy = isChecked;
            if (isChecked) {
                if (loginType == 0) {
                    BiLogManager.getInstance().saveEvent("35-1-4", "click", new HashMap<>());
                } else {
                    BiLogManager.getInstance().saveEvent("2-7-3", "click", new HashMap<>());
                }
            }
        });
        // The flag starts from the checkbox's current state, because the listener fires only on
        // later changes.
        agreedToPolicy = ((CheckBox) findViewById(R.id.cb_check)).isChecked();
        codeEdit.addTextChangedListener(textWatcher);
        phoneEdit.addTextChangedListener(textWatcher);
        getCodeView.setOnClickListener(v -> {
            startCountdown();
        });
        okView.setOnClickListener(v -> {
            submitLogin();
        });


        // QQ and WeChat shortcuts exist only in login mode; binding mode hides the whole group.
        if (loginType != 0) {
            // 绑定手机号
            findViewById(R.id.g_qq_wx_login).setVisibility(View.GONE);
        } else {
            // 登录
            findViewById(R.id.g_qq_wx_login).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_qq_login).setOnClickListener(v -> loginWithQq(this));

            findViewById(R.id.tv_wx_login).setOnClickListener(v -> loginWithWeChat());
        }

        phoneCleanView = findViewById(R.id.phone_clean);
        phoneCleanView.setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            phoneEdit.setText("");
        });

        findViewById(R.id.tv_agreement).setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            // Both policy links open fixed web pages, and their event ids depend on loginType.
            if (loginType == 0) {
                BiLogManager.getInstance().saveEvent("35-1-6", "click", new HashMap<>());
            } else {
                BiLogManager.getInstance().saveEvent("2-7-5", "click", new HashMap<>());
            }

            WebViewActivity.show(LoginActivity.this, "https://h5.example/appProtocol.html?protocolType=2&YYFullScreen=1", "unknown", "");
        });

        findViewById(R.id.tv_privacy).setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (loginType == 0) {
                BiLogManager.getInstance().saveEvent("35-1-5", "click", new HashMap<>());
            } else {
                BiLogManager.getInstance().saveEvent("2-7-4", "click", new HashMap<>());
            }

            WebViewActivity.show(LoginActivity.this, "https://h5.example/appProtocol.html?protocolType=1&YYFullScreen=1", "unknown", "");
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

}
