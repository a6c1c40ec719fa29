/*
 * Base activity that puts each screen inside the shared activity_base shell. The shell has a title
 * bar with a back button, an fl_content container for the subclass layout, and a mask shown in
 * night mode. onCreate runs in a fixed order: shell layout, back handler, subclass content, status
 * bar styling, then initView, title and night mode. Because of that order, initView can already
 * find views from the subclass layout. Subclasses supply the layout id, the title text and
 * initView.
 */
package com.evveza.adreader.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bus.BooleanValue;
import com.evveza.adreader.ui.user.account.LoginActivity;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.ClickThrottle;

import org.greenrobot.eventbus.EventBus;

public abstract class YYBaseActivity extends BaseActivity {
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base);
        titleView = findViewById(R.id.tv_title);

        findViewById(R.id.iv_back).setOnClickListener(view -> {
            // Fast repeated taps are dropped, so the event post and finish run once per click.
            if (ClickThrottle.isFastClick()) return;
            if (this instanceof LoginActivity) {
                // Only the login screen posts this event, and it does so before finishing.
                EventBus.getDefault().post(new BooleanValue(1001, true));
            }
            finish();
        });

        addContentLayout(getLayoutId());

        // The view_temp view serves as the status bar placeholder, while the bar itself is made
        // transparent with dark icons.
        ImmersionBar.with(this).statusBarView(findViewById(R.id.view_temp))
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .autoDarkModeEnable(true)
                .init();

        initView();
        setTitleText(getTitleText());
        updateNightMode();
    }

    private void updateNightMode() {
        // Night mode comes from the saved reading settings; if none are saved, the day look is
        // used.
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            findViewById(R.id.main_mask).setVisibility(View.VISIBLE);
            AppHelper.setNavigationBarColor(R.color.readMenu, this);
        } else {
            findViewById(R.id.main_mask).setVisibility(View.GONE);
            AppHelper.setNavigationBarColor(R.color.color_white, this);
        }
    }

    protected void addContentLayout(int layoutId) {
        // A non-positive id lets a subclass show only the shell with no content layout.
        if (layoutId > 0) {
            View view = LayoutInflater.from(this).inflate(layoutId, null);
            FrameLayout contentLayout = findViewById(R.id.fl_content);
            contentLayout.addView(view);
        }
    }

    protected void hideHeadLine() {
        findViewById(R.id.v_head_line).setVisibility(View.GONE);
    }

    /**
     * 负责从id查找控件、绑定事件等初始化操作
     * 在onCreate()中调用
     */
    public abstract void initView();

    /**
     * 获取添加到内容区域(fl_content)的布局id
     */
    public abstract int getLayoutId();

    /**
     * 获取titlebar显示的文字
     */
    public abstract String getTitleText();

    protected void setTitleText(String title) {
        // titleView is assigned in onCreate, so calls made before it do nothing.
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
