/*
 * Configures the UMVerifyHelper one-key login page in a day or night style. show() first removes
 * custom views from any earlier call, takes the night flag from the saved read settings, then
 * registers five custom views: qq and wechat buttons and a switch-account label in the page body,
 * and a back icon and a thin divider in the title bar. Taps on the first four go to the
 * AuthListener with the activity the helper passes in, activity results are forwarded too, and
 * everything else on the page is set through one UMAuthUIConfig.
 */
package com.evveza.adreader.ui.user.account.onekey;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.view.UMAuthRegisterViewConfig;
import com.umeng.umverify.view.UMAuthUIConfig;
import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bean.app.ReadSettingInfo;

public class DefaultAuthPage extends BaseAuthPage {
    public DefaultAuthPage(Activity activity, UMVerifyHelper verifyHelper, AuthListener listener) {
        super(activity, verifyHelper, listener);
    }

    /**
     * Label reading switch account, 50 dp tall, 13 sp, centred horizontally with a 310 dp top
     * margin; night only shifts its colour from #333333 to #2a2a2a.
     */
    private View createSwitchButton(boolean night) {
        TextView switchTextView = new TextView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, SizeUtils.dp2px(50));
        lp.setMargins(0, SizeUtils.dp2px(310), 0, 0);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        switchTextView.setText("切换账号");
        switchTextView.setTextColor(Color.parseColor(night ? "#2a2a2a":"#333333"));
        switchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        switchTextView.setLayoutParams(lp);
        return switchTextView;
    }

    /**
     * Back icon 15 dp from the left and centred vertically in a 50 dp row, with 5 px padding; it
     * has no night variant.
     */
    private View createBackButton() {
        ImageView backTv = new ImageView(context);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, SizeUtils.dp2px(50));
        backParams.setMargins(SizeUtils.dp2px(15), 0, 0, 0);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        backTv.setPadding(5,5,5,5);
        // The same drawable name, history_back_icon, is given to the native return and web return
        // buttons in show().
        backTv.setImageResource(R.drawable.history_back_icon);
        backTv.setLayoutParams(backParams);
        return backTv;
    }

    /**
     * Sits bottom right; the right margin is 110 dp through dp2px while the bottom margin of 300
     * is taken as raw pixels.
     */
    private View createWechatButton(boolean night) {
        ImageView weChatLoginIV = new ImageView(activity);
        RelativeLayout.LayoutParams wechatParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        wechatParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        wechatParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        wechatParams.setMargins(0,0,SizeUtils.dp2px(110), 300);
        // Night mode picks a drawable, day mode a mipmap, for the icon.
        weChatLoginIV.setImageResource(night ?R.drawable.icon_wechat_login_night: R.mipmap.icon_wechat_login);
        weChatLoginIV.setLayoutParams(wechatParams);
        return weChatLoginIV;
    }

    /**
     * Mirror of the wechat button: bottom left, 110 dp in from the left edge and 300 px up from
     * the bottom.
     */
    private View createQqButton(boolean night) {
        ImageView quickLoginIV = new ImageView(activity);
        RelativeLayout.LayoutParams qqParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        qqParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        qqParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        qqParams.setMargins(SizeUtils.dp2px(110), 0, 0, 300);
        quickLoginIV.setImageResource(night ? R.drawable.icon_qq_login_night: R.mipmap.icon_qq_login);
        quickLoginIV.setLayoutParams(qqParams);
        return quickLoginIV;
    }

    private View createDivider(boolean night) {
        TextView view = new TextView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, SizeUtils.dp2px(48), 0, 0);
        view.setBackgroundColor(Color.parseColor(night ? "#20000000": "#e7e7e7"));
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // 0.5 dp becomes dp2px pixels, e.g. 1 px at density 2.
        view.setHeight(SizeUtils.dp2px(0.5f));
        view.setLayoutParams(lp);
        return view;
    }

   /**
    * Rebuilds the whole page configuration on each call, so a change to the night setting shows
    * the next time it runs.
    */
   public void show(){
       // Removing first lets show() be called again and start from no custom views.
       verifyHelper.removeAuthRegisterXmlConfig();
       verifyHelper.removeAuthRegisterViewConfig();
       // API 26 (VERSION_CODES.O) gets SCREEN_ORIENTATION_BEHIND, every other version sensor
       // portrait; the value is applied by setScreenOrientation at the end.
       int orientation = Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
       ReadSettingInfo info = AppPrefs.getReadSetting();
       // No saved read setting counts as day mode.
       boolean night = info != null && info.isNight();
       // Each registration has its own key; the root view ID picks body or title bar as the parent
       // of the view.
       verifyHelper.addAuthRegistViewConfig("qqLogin", new UMAuthRegisterViewConfig.Builder()
               .setView(createQqButton(night)).setRootViewId(UMAuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
               .setCustomInterface(context -> {
                   // The helper's context is cast to Activity before reaching the listener; a null
                   // context or no listener skips the call.
                   if (null != context && listener != null) {
                       listener.umengQQLogin((Activity) context);
                   }
               }).build());
       // Same pattern as the qq button: a tap hands the activity to umengWXlogin.
       verifyHelper.addAuthRegistViewConfig("wxLogin", new UMAuthRegisterViewConfig.Builder()
               .setView(createWechatButton(night)).setRootViewId(UMAuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
               .setCustomInterface(context -> {
                   if (null != context && listener != null) {
                       listener.umengWXlogin((Activity) context);
                   }
               }).build());
       verifyHelper.addAuthRegistViewConfig("switch", new UMAuthRegisterViewConfig.Builder()
               .setView(createSwitchButton(night)).setRootViewId(UMAuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
               .setCustomInterface(context -> {
                   if (null != context&& listener != null) {
                       listener.umengSwitch((Activity) context);
                   }
               }).build());

       // The back view goes into the title bar, where the built-in return button is hidden by the
       // config below.
       verifyHelper.addAuthRegistViewConfig("back", new UMAuthRegisterViewConfig.Builder()
               .setView(createBackButton()).setRootViewId(UMAuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_TITLE_BAR)
               .setCustomInterface(context -> {
                   if (null != context && listener != null) {
                       listener.umengBackFinish((Activity) context);
                   }
               })
               .build());
       // The divider only decorates, so its handler is empty.
       verifyHelper.addAuthRegistViewConfig("headLine", new UMAuthRegisterViewConfig.Builder()
               .setView(createDivider(night)).setRootViewId(UMAuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_TITLE_BAR)
               .setCustomInterface(context -> {
               })
               .build());
       // Results reach the listener only when one is set.
       verifyHelper.setActivityResultListener((requestCode, resultCode, intent) -> {
           if (null != listener)
               listener.umengActivityResultListener(requestCode, resultCode, intent);
       });
       // The built-in return button, slogan and switch-account link are hidden, leaving the custom
       // back view and switch label above in their places. Night mode swaps colours and the named
       // day and night drawables, though the web view status bar stays white. The privacy box
       // starts unchecked; the two app agreements open local asset pages, and vendor terms get the
       // same 《 》 brackets. Top to bottom, the logo sits at offset 50 (80 by 80), the number field
       // at 198, the 40-high login button at 250 and the privacy line at 360.
       verifyHelper.setAuthUIConfig(    //控制授权页UI界面顶部标题栏、logo、开发者协议、自定义view配置
               new UMAuthUIConfig.Builder()
                       .setNavHidden(false)//隐藏导航栏
                       .setLogoHidden(false)//隐藏logo
                       .setSloganHidden(true)//隐藏slogan
                       .setSwitchAccHidden(true)//隐藏切换按钮
                       .setPrivacyState(false)//设置隐私条款默认勾选值
                       .setCheckboxHidden(false)//设置隐藏隐私条款默认勾选框
                       .setLightColor(true)//控制应用拉起失败，toast提示的颜色模式，true为浅色，false为深色
                       .setLogBtnToastHidden(true)//控制隐藏运营商页面登录按钮点击后的toast提示
                       .setNavText("登录")//导航栏标题文字
                       .setNavTextSize(18)//导航标题文字大小
                       .setNavTextColor(night ? Color.parseColor("#2a2a2a"):Color.parseColor("#333333"))//导航栏字体颜色
                       .setNavColor(night ? Color.parseColor("#00000000"):Color.parseColor("#ffffff"))//导航栏颜色
                       .setStatusBarColor(night ? Color.parseColor("#90000000"):Color.parseColor("#ffffff"))//状态栏颜色
                       .setNavReturnHidden(true)//导航返回按钮隐藏
                       .setNavReturnImgPath("history_back_icon")//导航返回按钮图标
                       .setPageBackgroundPath(night ? "background_night":"background_white")
                       .setWebViewStatusBarColor(Color.parseColor("#ffffff"))//设置授权页webView方式打开协议的状态栏颜色
                       .setPrivacyOffsetY(360)
                       .setPrivacyTextSize(12)//授权页-隐私栏“ ”视窗中的文字大小
                       .setPrivacyMargin(40)//隐私栏文字布局左右间距
                       .setUncheckedImgPath(night ? "login_check_default_night":"login_check_default")//默认按钮选择图片
                       .setCheckedImgPath(night ? "login_check_checked_night":"login_check_checked")//设置checkbox选中图片
                       .setCheckBoxHeight(22)//隐私条款checkbox 高度单位：dp
                       .setCheckBoxWidth(22)//隐私条款checkbox 宽度 单位：dp
                       .setAppPrivacyOne("《用户协议》", "file:///android_asset/html/agree.html")
                       .setAppPrivacyTwo("《隐私政策》", "file:///android_asset/html/secret.html")
                       .setVendorPrivacyPrefix("《")
                       .setVendorPrivacySuffix("》")
                       .setAppPrivacyColor(night ? Color.parseColor("#4c4c4c"):Color.parseColor("#999999"), night ? Color.parseColor("#7f2426"):Color.parseColor("#fd454a"))
                       .setProtocolGravity(Gravity.LEFT)//协议页面文字显示位置 文字富文本居左
                       .setWebNavTextSize(20)//web 导航标题文字大小
                       .setWebNavColor(!night ?Color.parseColor("#ffffff"):Color.parseColor("#00000000"))//协议页导航栏颜色
                       .setWebNavTextColor(night ? Color.parseColor("#2a2a2a"):Color.parseColor("#333333"))//协议页导航栏标题文字颜色
                       .setWebNavTextSize(18)//协议页导航栏标题文字大小
                       .setWebNavReturnImgPath("history_back_icon")//协议页导航栏“返回”按钮图标
                       .setNumberSize(18)//手机号码字体大小 单位:sp
                       .setNumberColor(!night ? Color.parseColor("#333333"): Color.parseColor("#2a2a2a"))//手机号码字体颜色
                       .setNumFieldOffsetY(198)//手机号码栏相对于屏幕的y偏移量 单位：dp
                       .setNumberLayoutGravity(Gravity.CENTER_HORIZONTAL)//手机号码居中
                       .setLogBtnOffsetY(250)//登录按钮相对于屏幕的y偏移量
                       .setLogBtnTextColor(night ? Color.parseColor("#808080"):Color.parseColor("#ffffff"))//登录按钮文字颜色
                       .setLogBtnTextSize(15)//登录按钮文字大小
                       .setLogBtnText("本机号码一键登录")//登录按钮文字
                       .setLogBtnHeight(40)//登录按钮高度
                       .setLogBtnMarginLeftAndRight(40)//登录按钮左右边距
                       .setLogBtnBackgroundPath(night ? "bg_red_rectangle_button_20_night":"bg_red_rectangle_button_20")//登录按钮背景
                       .setLogoImgPath(night ? "login_logo_night":"icon_login_app_day")//logo图标
                       .setLogoHeight(80)//应⽤图标⾼度  单位：dp
                       .setLogoWidth(80)//应⽤图标宽度  单位：dp
                       .setLogoOffsetY(50)//logo相对于手机屏幕左上角Y偏移量(单位：dp)
                       .setAuthPageActIn("in_activity", "out_activity")
                       .setAuthPageActOut("in_activity", "out_activity")
                       .setScreenOrientation(orientation)
                       .create()
       );
   }

}
