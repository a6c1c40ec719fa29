/*
 * Base activity that most screens extend. It pins the font scale, sets a light status bar, and
 * keeps a floating text-to-speech player view in step with EventBus events and AppPrefs. It also
 * hosts every login path: Umeng one-key phone login, QQ, and WeChat. These share a lazily created
 * AccountPresenter, whose results come back through the AccountView callbacks here. The shared
 * login state is the pending flags, agreedToPolicy, umVerifyHelper, oneKeyLoginHelper and
 * umLoginActivity, and releaseLoginResources resets the one-key part of it. The usual sequence is
 * initUmengVerify, which checks the environment, then startOneKeyLogin, then the presenter
 * callbacks. setContentView(int) must run before onPause, because the progress dialog that onPause
 * hides is created there.
 */
package com.evveza.adreader.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.NetworkUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;
import com.evveza.adreader.R;
import com.evveza.adreader.bus.PlayStateEvent;
import com.evveza.adreader.bus.SpeechPermissionEvent;
import com.evveza.adreader.bus.SpeechControlEvent;
import com.evveza.adreader.bus.TaskEvent;
import com.evveza.adreader.bus.VipInfoEvent;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.storage.AdLogUploader;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.user.UserSaveInfo;
import com.evveza.adreader.bus.BooleanValue;
import com.evveza.adreader.bus.StringValue;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.service.api.ShelfApi;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.ui.read.VipDialogActivity;
import com.evveza.adreader.ui.user.account.AccountManagerActivity;
import com.evveza.adreader.ui.user.account.AccountPresenter;
import com.evveza.adreader.ui.user.account.AccountView;
import com.evveza.adreader.ui.user.account.LoginActivity;
import com.evveza.adreader.ui.user.account.LoginCallback;
import com.evveza.adreader.ui.user.account.LoginTypeMapper;
import com.evveza.adreader.ui.user.account.onekey.AuthListener;
import com.evveza.adreader.ui.user.account.onekey.AuthPage;
import com.evveza.adreader.ui.user.account.onekey.BaseAuthPage;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.util.RaffleDialogManager;
import com.evveza.adreader.util.cache.AppInfoHolder;
import com.evveza.adreader.view.FloatingView.FloatingView;
import com.evveza.adreader.view.ToastHelper;
import com.evveza.adreader.view.dlg.ProgressDlg;
import com.evveza.adreader.view.dlg.queue.DialogQueue;
import com.evveza.adreader.view.dlg.CancelWithDrawDialog;
import com.evveza.adreader.view.purchase.BuyManager;
import com.evveza.adreader.viewHolder.bookShelf.BookShelfRenderObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements AccountView {

   /**
    * Makes loginWithWeChat return early while set. loginResult, loginFail, and a BooleanValue
    * event 200/201 whose flag is false all clear it.
    */
   protected boolean wechatLoginPending;
   /**
    * Set just before tencent.login, and makes loginWithQq return early while set. It is cleared by
    * each qqLoginListener outcome except a non-null response, and in that case later by
    * handleQqLoginData, loginResult or loginFail.
    */
   protected boolean qqLoginPending;
   protected boolean rechargeSucceeded;
   /**
    * Obtained in initUmengVerify or startOneKeyLogin and nulled by releaseLoginResources, so each
    * new one-key attempt obtains it again.
    */
   private UMVerifyHelper umVerifyHelper;
   private ProgressDlg progressDialog;
   /**
    * Non-null only while a one-key auth page built by startOneKeyLogin exists. onResume forwards
    * to it and event 1001 releases it.
    */
   private AuthPage oneKeyLoginHelper;
   /**
    * Mirrors the agreement checkbox on the one-key page (UI code 700003). loginWithQq and
    * loginWithWeChat refuse to continue while it is false, and releaseLoginResources resets it to
    * false.
    */
   protected boolean agreedToPolicy;
   /**
    * Created on first use by ensureLoginPresenter, then cancelled and dropped in onDestroy.
    */
   protected LoginCallback loginPresenter;
   private FloatingView floatingView;
   /**
    * Holds a book id, taken from AppPrefs.getTtsBookId or from a PlayStateEvent.
    * onSpeechControlEvent compares a deleted book's id against it.
    */
   private int floatingCount;
   private boolean floatingVisible;
   public boolean isRunning;
   /**
    * The activity that the one-key page passes to its button callbacks; releaseLoginResources
    * clears it.
    */
   public Activity umLoginActivity;
   /**
    * Built once per activity in startOneKeyLogin and kept across releases, because
    * releaseLoginResources does not clear it.
    */
   private UMTokenResultListener umTokenListener;
   /**
    * Used both by tencent.login and by Tencent.onActivityResultData. A non-null response is cast
    * to JSONObject and parsed by handleQqLoginData. Every other outcome only clears qqLoginPending
    * so the user can try again.
    */
   protected IUiListener qqLoginListener = new IUiListener() {
      @Override
      public void onComplete(Object response) {
         if (response != null)
            handleQqLoginData((JSONObject) response);
         else
            qqLoginPending = false;
      }

      @Override
      public void onError(UiError uiError) {
         qqLoginPending = false;
      }

      @Override
      public void onCancel() {
         qqLoginPending = false;
      }

      @Override
      public void onWarning(int code) {
         qqLoginPending = false;
      }
   };

   @Override
   public void setContentView(@LayoutRes int layoutResID) {
      super.setContentView(layoutResID);
      // The progress dialog is created only in this overload. progressDlg() returns null and
      // onPause cannot hide it until a subclass has called setContentView(int).
      progressDialog = new ProgressDlg(this);
      progressDialog.setOwnerActivity(this);
   }

   // Keep text size independent of the system font scale
   @Override
   public Resources getResources() {
      Resources res = super.getResources();
      if (res != null) {
         Configuration config = res.getConfiguration();
         // Any scale other than 1, such as 1.3 from a large system font, is reset to 1 and written
         // back. Text sized in sp then renders as if no font scaling applied. When the scale is
         // already 1 the update is skipped.
         if (config != null && 1 != config.fontScale) {
            config.fontScale = 1;
            res.updateConfiguration(config, res.getDisplayMetrics());
         }
      }
      return res;
   }

   @Override
   public void loading(boolean isLoading) {
   }

   @Override
   public void loginFail(boolean isPhone, int authType, int errCode, final String errMsg) {
      qqLoginPending = false;
      wechatLoginPending = false;
      runOnUiThread(() -> showToast(errMsg));
      if (authType == 7) {
         releaseLoginResources();
         LoginActivity.launchLogin(this);
      }
   }

   @Override
   public void logoutResult(boolean success, int authType, final String msg) {
      if (success) {
         EventBus.getDefault().post(new BooleanValue(106, true));
         if (this instanceof AccountManagerActivity) {
            finish();
         }
      }
      if (TextUtils.isEmpty(msg)) {
         return;
      }
      runOnUiThread(() -> showToast(msg));
   }

   /**
    * With silentPreCheck true, only the AppInfoHolder flag and the page preload are updated. With
    * it false, a good result opens the one-key page and a bad one falls back to LoginActivity
    * through onLoginError.
    */
   protected void initUmengVerify(final boolean silentPreCheck) {
      UMConfigure.init(EvveZaApplication.getContext(), "YOUR_UMENG_APP_KEY", AppHelper.getChannel(EvveZaApplication.getContext()), UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
      umVerifyHelper = UMVerifyHelper.getInstance(EvveZaApplication.getContext(), new UMTokenResultListener() {
         @Override
         public void onTokenSuccess(String json) {
            try {
               UMTokenRet umTokenRet = UMTokenRet.fromJson(json);
               // Code 600024 sets the flag to true and preloads the login page with a 3000 ms
               // timeout. Any other code, or a parse exception, leads to onLoginError("-1", null)
               // unless the check is silent, which opens LoginActivity without a toast.
               if ("600024".equals(umTokenRet.getCode())) {
                  AppInfoHolder.getInstance().setFlag(true);
                  preloadLoginPage(3000);
                  if (!silentPreCheck) {
                     startOneKeyLogin();
                  }
               } else {
                  if (!silentPreCheck)
                     onLoginError("-1", null);
               }
            } catch (Exception e) {
               e.printStackTrace();
               AppInfoHolder.getInstance().setFlag(false);
               if (!silentPreCheck)
                  onLoginError("-1", null);
            }
         }

         @Override
         public void onTokenFailed(String json) {
            try {
               UMTokenRet umTokenRet = UMTokenRet.fromJson(json);
               // A 700000 failure leaves the AppInfoHolder flag as it was. Any other code sets it
               // to false. A parse exception here is only logged.
               if ("700000".equals(umTokenRet.getCode())) {

               } else {
                  AppInfoHolder.getInstance().setFlag(false);
                  if (!silentPreCheck)
                     onLoginError("-1", null);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      });
      umVerifyHelper.setAuthSDKInfo("YOUR_UMVERIFY_AUTH_SDK_INFO");
      // The result of this check arrives in the listener passed to getInstance above, not as a
      // return value.
      umVerifyHelper.checkEnvAvailable(2);
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onAppWelfareSignEvent(TaskEvent event) {
      FragmentManager supportFragmentManager = getSupportFragmentManager();
      DialogQueue.getInstance().showAppWelfare(supportFragmentManager, true, event.getSignDay(), event.getCoins(), event.getTaskId(), event.getExtra(), null);
   }

   public void setFloatingViewVisibility(int state) {
      // The book id is re-read from prefs on each call. The caller's state is applied first, but
      // the float-view preference overrides it with GONE when it is off.
      floatingCount = AppPrefs.getTtsBookId();
      if (floatingView != null) {
         floatingView.setVisibility(state);
         floatingView.setData(floatingCount);
         if (!AppPrefs.isTtsShowFloatView()) {
            floatingView.setVisibility(View.GONE);
         }
      }
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onSpeechFloatingEvent(PlayStateEvent event) {
      try {
         // Stores the event's book id and show flag in the fields before redrawing, so later
         // comparisons in onSpeechControlEvent use this book. Exceptions from the view are only
         // logged.
         floatingCount = event.getBookId();
         floatingVisible = event.isShow();
         updateFloatingView(floatingCount, floatingVisible);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void updateFloatingView(int bookCount, boolean isShow) {
      // Shows the view only for a positive book id with isShow true. For example, (0, true) or (5,
      // false) both take the hide branch. A view is created if none exists, and night mode is
      // reapplied in either branch.
      if (isShow && bookCount > 0) {
         if (floatingView == null) {
            floatingView = new FloatingView(BaseActivity.this);
         }
         floatingView.setData(bookCount);
         floatingView.loadBook(bookCount);
      } else {
         if (floatingView != null) {
            floatingView.hide();
         }
      }
      if (floatingView != null) {
         floatingView.applyNightMode();
      }
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onSpeechControlEvent(SpeechControlEvent event) {
      try {
         // Only the "deleteBook" action is handled. If the deleted book is the one in the floating
         // view, the show preference is switched off and refreshFloatingState then hides the view.
         if ("deleteBook".equals(event.getAction())) {
            runOnUiThread(() -> {
               if (event.getBookId() == floatingCount) {
                  AppPrefs.saveTtsShowFloatView(false);
                  refreshFloatingState();
               }
            });
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onQueryVipInfoEvent(VipInfoEvent event) {

   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onSpeechGetPermissionEvent(SpeechPermissionEvent event) {
      // A "requestPermission" action reloads the floating state from prefs, so the view reflects
      // whatever the permission flow saved.
      if (event.getAction().equals("requestPermission")) {
         refreshFloatingState();
      }
   }

   public void setFloatingViewNightMode() {
      if (floatingView != null) {
         floatingView.refreshNightMode();
      }
   }

   /**
    * Reapplies night mode only; the book and visibility are left untouched.
    */
   public void setFloatingViewResume() {
      if (null != floatingView) {
         floatingView.applyNightMode();
      }
   }

   /**
    * Treats AppPrefs as the source of truth for the book id and visibility. onResume and the
    * delete and permission events call it.
    */
   private void refreshFloatingState() {
      floatingCount = AppPrefs.getTtsBookId();
      floatingVisible = AppPrefs.isTtsShowFloatView();
      updateFloatingView(floatingCount, floatingVisible);
   }

   /**
    * Forwards the drag state to the view. A missing view or an exception from it is ignored apart
    * from logging.
    */
   public void setFloatingViewMoveState(boolean onDrag, boolean isDrag) {
      try {
         if (floatingView != null) {
            floatingView.setDocked(onDrag, isDrag);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void setFloatingViewPosition(boolean isScreenExpand, int targetY) {
      try {
         if (floatingView != null) {
            floatingView.setDockedAt(isScreenExpand, targetY);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // The status bar is set before anything else. Registering with EventBus here, matched by
      // unregistering in onDestroy, lets the @Subscribe methods fire for the activity's whole
      // life. The floating view is created and shown at once. Default night mode is forced off for
      // the whole app on every create.
      super.onCreate(savedInstanceState);
      setupStatusBar();
      EventBus.getDefault().register(this);
      floatingView = new FloatingView(this);
      floatingView.show();
      final String packageName = R.class.getPackage().getName();
      // Push start is skipped only for the com.evveza.adreaderwp package.
      if (!packageName.equals("com.evveza.adreaderwp"))
         PushAgent.getInstance(EvveZaApplication.getContext()).onAppStart();
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
   }

   @Override
   protected void onDestroy() {
      // Login state is released and the presenter cancelled before super.onDestroy. The floating
      // view is removed and EventBus unregistered afterwards.
      releaseLoginResources();
      if (null != loginPresenter) {
         loginPresenter.cancel();
         loginPresenter = null;
      }
      super.onDestroy();
      if (floatingView != null) {
         floatingView.remove();
      }
      EventBus.getDefault().unregister(this);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Results with request code 11101 are handed to the Tencent SDK with qqLoginListener, which
      // is how a QQ login completes. super still receives every result.
      if (requestCode == 11101) {
         Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
      }
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onEventResult(BooleanValue e) {
      // Codes 200/201 clear wechatLoginPending when the flag is false. Codes 1101/1102 call
      // webRefresh in a WebViewActivity that is not a VipDialogActivity, and rechargeSuccess
      // everywhere else. Code 1001, which loginResult itself posts, tears down the one-key state
      // only while its page exists.
      switch (e.code) {
         case 200:
         case 201:
            EventBus.getDefault().cancelEventDelivery(e);
            if (!e.flag)
               wechatLoginPending = false;
            break;
         case 1101:
         case 1102:
            if (this instanceof WebViewActivity && !(this instanceof VipDialogActivity))
               webRefresh();
            else
               rechargeSuccess();
            break;
         case 1001:
            if (oneKeyLoginHelper != null)
               releaseLoginResources();
            break;
         default:
            break;
      }
   }

   protected void webRefresh() {
   }

   /**
    * The base class only records the success; subclasses can override to react.
    */
   protected void rechargeSuccess() {
      rechargeSucceeded = true;
   }

   /**
    * Creates one AccountPresenter with this activity as its view. Every path that uses
    * loginPresenter calls this first.
    */
   protected void ensureLoginPresenter() {
      if (loginPresenter == null) {
         loginPresenter = new AccountPresenter(this);
      }
   }

   /**
    * Each part is null-checked, so the repeated calls from loginResult, onDestroy, the back button
    * and event 1001 do nothing extra. agreedToPolicy is reset, so the next one-key page starts
    * unagreed.
    */
   protected void releaseLoginResources() {
      if (null != oneKeyLoginHelper) {
         oneKeyLoginHelper.release();
         oneKeyLoginHelper = null;
      }
      if (null != umVerifyHelper) {
         umVerifyHelper.hideLoginLoading();
         umVerifyHelper.quitLoginPage();
         umVerifyHelper.setAuthListener(null);
         umVerifyHelper = null;
      }
      umLoginActivity = null;
      agreedToPolicy = false;
   }

   /**
    * On Wi-Fi the user goes straight to LoginActivity. Otherwise the environment check runs
    * non-silently, which either opens the one-key page or falls back to LoginActivity.
    */
   public void userLoginEvent() {
      if (NetworkUtils.isWifiConnected())
         LoginActivity.launchLogin(this);
      else initUmengVerify(false);
   }

   @Override
   public void phoneCode(boolean success, int action, final String msg) {
   }

   private void handleQqLoginData(JSONObject response) {
      // A missing access_token or openid key throws JSONException. Like an empty value, it only
      // clears qqLoginPending. When both are present they go to loginByPassword, with openId as
      // the first argument.
      try {
         final String token = response.getString("access_token");
         final String openId = response.getString("openid");
         if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(openId)) {
            ensureLoginPresenter();
            loginPresenter.loginByPassword(openId, token);
         } else {
            qqLoginPending = false;
         }
      } catch (Exception e) {
         qqLoginPending = false;
      }
   }

   @Override
   public void loginResult(UserSaveInfo userInfo, int loginType) {
      // Status 2 hands off to the cancel-withdraw flow and returns without saving the user or
      // posting any login events.
      if (userInfo.getStatus() == 2) {
         showCancelWithDrawEvent(userInfo.getUserId());
         qqLoginPending = false;
         wechatLoginPending = false;
         return;
      }
      AppPrefs.saveUserInfo(userInfo);
      // Posts, in order: StringValue 1003 with the sex string, the login-type event when
      // LoginTypeMapper gives a positive code, then BooleanValue 1001. Afterwards the one-key
      // state is released and a LoginActivity closes itself.
      EventBus.getDefault().post(new StringValue(1003, sexToString(userInfo.sex)));
      int loginEventCode = LoginTypeMapper.toEventCode(loginType);
      if (loginEventCode > 0) {
         EventBus.getDefault().post(new BooleanValue(loginEventCode, true));
      }
      EventBus.getDefault().post(new BooleanValue(1001, true));
      releaseLoginResources();
      if (this instanceof LoginActivity) {
         finish();
      }
      qqLoginPending = false;
      wechatLoginPending = false;
   }

   /**
    * 1 maps to "girl", 2 to "boy", and any other value, such as 0, to "unknown".
    */
   private String sexToString(int sex) {
      if (sex == 1)
         return "girl";
      if (sex == 2)
         return "boy";
      return "unknown";
   }

   protected void setupStatusBar() {
      // Only on API 23 and above is the status bar made white with dark icons. On older versions
      // the window keeps its theme's status bar.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
         getWindow().setStatusBarColor(Color.WHITE);
         getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Attaches the ad manager to the activity now in front and marks it running. The floating
      // view is then rebuilt from prefs on every resume.
      AdManager2.getInstance().attachContext(this);
      isRunning = true;
      refreshFloatingState();
      // The static flag is cleared before opening the book, so only the first activity resumed
      // after a hot splash reopens the last book.
      if (EvveZaApplication.mIsHotSplash) {
         EvveZaApplication.mIsHotSplash = false;
         openLastShelfBook();
      }
      if (null != oneKeyLoginHelper)
         oneKeyLoginHelper.onResume();
   }

   private void openLastShelfBook() {
      // Returns early unless the built-in book has been obtained. Ad and add-more placeholders are
      // skipped, so only real book ids go to ShelfApi.
      if (!AppPrefs.isBuiltinBookObtained())
         return;
      List<Integer> bookIds = new ArrayList<>();
      List<BookShelfRenderObject> renderObjects = BookShelfManager.getInstance().getShelfItems();
      for (BookShelfRenderObject renderObj : renderObjects) {
         BookShelfItem shelfItem = renderObj.bookShelfItem;
         if (!shelfItem.isAd() && !shelfItem.isAddMore())
            bookIds.add(shelfItem.getBookId());
      }
      ShelfApi.instance().getShelfBookPull(this, bookIds, bookId -> {
         // ShelfApi's callback picks the book id. ReadActivity then opens with that id and a trace
         // built from "21", "21-1-1" and the id.
         String traceId = BiLogManager.getInstance().buildTrace("21", "21-1-1", "" + bookId);
         Map<String, Object> params = new HashMap<>();
         params.put("keyBookId", bookId);
         params.put("keyIsTmpBookTrace", traceId);
         AppHelper.startActivity(this, ReadActivity.class, params);
      });
   }

   @Override
   public void onPause() {
      // isRunning is cleared first; showCancelWithDrawEvent checks it before showing a dialog.
      // Buffered ad logs are flushed on every pause.
      isRunning = false;
      AdLogUploader.getInstance().flushBuffer();
      super.onPause();
      progressDialog.hide();
   }

   protected void loginWithQq(Activity activity) {
      // The checks run in order: click throttle, network, pending flag, then the 35-1-7 click log,
      // QQ installed, and policy agreement. The click is logged even when a later check stops the
      // login. The activity passed in is the one-key page's activity when the page calls this.
      if (ClickThrottle.isFastClick())
         return;
      if (!NetworkUtils.isConnected()) {
         showToast("网络异常，请检查网络。");
         return;
      }
      if (qqLoginPending) {
         return;
      }
      BiLogManager.getInstance().saveEvent("35-1-7", "click", new HashMap<>());
      Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", EvveZaApplication.getContext(),
              EvveZaApplication.getContext().getPackageName() + ".fileprovider");
      if (!tencent.isQQInstalled(EvveZaApplication.getContext())) {
         showToast("请先安装QQ");
         return;
      }
      if (!agreedToPolicy) {
         showToast("请先阅读并同意用户协议");
         return;
      }
      qqLoginPending = true;
      EvveZaApplication.getInstance().setHideOpenAd(true);
      tencent.login(activity, "get_simple_userinfo", qqLoginListener);
   }

   protected void loginWithWeChat() {
      // Uses the same order of checks as loginWithQq, but looks for the launcher package
      // "com.tencent.mm". The WeChat flow itself is left to loginPresenter.bindWeChat(true).
      if (ClickThrottle.isFastClick())
         return;
      if (!NetworkUtils.isConnected()) {
         showToast("网络异常，请检查网络。");
         return;
      }
      if (wechatLoginPending) {
         return;
      }
      BiLogManager.getInstance().saveEvent("35-1-3", "click", new HashMap<>());
      if (!AppUtils.isLauncherPackage(EvveZaApplication.getInstance(), "com.tencent.mm")) {
         showToast("请先安装微信");
         return;
      }
      if (!agreedToPolicy) {
         showToast("请先阅读并同意用户协议");
         return;
      }
      ensureLoginPresenter();
      EvveZaApplication.getInstance().setHideOpenAd(true);
      loginPresenter.bindWeChat(true);
   }

   public void loginByWeChat(int code, String wechatCode) {
      // Only code 200 forwards the WeChat code to sendBindCode; other codes are ignored.
      if (code == 200) {
         ensureLoginPresenter();
         loginPresenter.sendBindCode(wechatCode);
      }
   }

   protected void startOneKeyLogin() {
      // The listener is built once and then reused. If the helper was released it is obtained
      // again with this listener; otherwise the listener is reattached. The auth page is created
      // and shown only if none exists, the UI click listener is installed, and then a token is
      // requested with a 5000 ms timeout.
      if (null == umTokenListener) {
         umTokenListener = new UMTokenResultListener() {
            @Override
            public void onTokenSuccess(String tokenString) {
               UMTokenRet tokenRet = null;
               try {
                  tokenRet = UMTokenRet.fromJson(tokenString);
                  // 600001 only logs the 35-1-8 show event. A 600000 result carries the token,
                  // which goes to the presenter. A parse failure sends the user to LoginActivity
                  // with the code, if one was parsed.
                  if ("600001".equals(tokenRet.getCode())) {
                     BiLogManager.getInstance().saveEvent("35-1-8", "show", new HashMap<>());
                  }
                  if ("600000".equals(tokenRet.getCode())) {
                     ensureLoginPresenter();
                     loginPresenter.loginByWeChatCode(tokenRet.getToken());
                     umVerifyHelper.hideLoginLoading();
                  }
               } catch (Exception e) {
                  onLoginError(tokenRet != null ? tokenRet.getCode() : null, "一键登录失败，请使用动态验证码登陆");
               }
            }

            @Override
            public void onTokenFailed(String tokenString) {
               // The login page is always quit first. 700001 does nothing more, 700000 releases
               // the one-key state, and any other code goes through onLoginError to LoginActivity.
               // The auth page's release runs after every failure.
               umVerifyHelper.quitLoginPage();
               UMTokenRet tokenRet = null;
               try {
                  tokenRet = UMTokenRet.fromJson(tokenString);
                  if ("700001".equals(tokenRet.getCode())) {
                  } else if ("700000".equals(tokenRet.getCode())) {
                     releaseLoginResources();
                  } else {
                     onLoginError(tokenRet.getCode(), "一键登录失败，请使用动态验证码登陆");
                  }
               } catch (Exception e) {
                  onLoginError(tokenRet != null ? tokenRet.getCode() : null, "一键登录失败，请使用动态验证码登陆");
               }
               if (oneKeyLoginHelper != null)
                  oneKeyLoginHelper.release();
            }
         };
      }
      if (null == umVerifyHelper)
         umVerifyHelper = UMVerifyHelper.getInstance(EvveZaApplication.getContext(), umTokenListener);
      else
         umVerifyHelper.setAuthListener(umTokenListener);
      if (null == oneKeyLoginHelper) {
         (oneKeyLoginHelper = BaseAuthPage.create(this, umVerifyHelper, new AuthListener() {
            @Override
            public void umengWXlogin(Activity activity) {
               umLoginActivity = activity;
               loginWithWeChat();
            }

            @Override
            public void umengQQLogin(Activity activity) {
               umLoginActivity = activity;
               loginWithQq(activity);
            }

            @Override
            public void umengBackFinish(Activity activity) {
               if (ClickThrottle.isFastClick())
                  return;
               releaseLoginResources();
            }

            @Override
            public void umengSwitch(Activity activity) {
               // umLoginActivity is stored before the throttle check, so even a throttled switch
               // click updates it.
               umLoginActivity = activity;
               if (ClickThrottle.isFastClick())
                  return;
               startLoginActivity(activity);
            }

            @Override
            public void umengActivityResultListener(int requestCode, int responseCode, Intent data) {
               if (requestCode == 11101) {
                  Tencent.onActivityResultData(requestCode, responseCode, data, qqLoginListener);
               }
            }
         })).show();
      }
      // Clicks on the one-key login page: back, login button, agreement checkbox and protocol links
      umVerifyHelper.setUIClickListener((code, context, jsonString) -> {
         try {
            // Empty payloads are ignored before parsing, and any JSONException is dropped.
            if (TextUtils.isEmpty(jsonString)) {
               return;
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            switch (code) {
               case "700000":
                  umVerifyHelper.quitLoginPage();
                  releaseLoginResources();
                  break;
               case "700001":
                  break;
               case "700002":
                  BiLogManager.getInstance().saveEvent("35-1-9", "click", new HashMap<>());
                  // 700002 logs the login click and warns when the checkbox is off. 700003 updates
                  // agreedToPolicy, the flag the QQ and WeChat paths check. 700004 logs only the
                  // two named agreement links and ignores any other link name.
                  boolean isCheckOn = jsonObject.getBoolean("isChecked");
                  if (!isCheckOn)
                     showToast("请先阅读并同意用户协议");
                  break;
               case "700003":
                  agreedToPolicy = jsonObject.getBoolean("isChecked");
                  break;
               case "700004":
                  String name = jsonObject.getString("name");
                  if (!name.equals("《用户协议》") && !name.equals("《隐私政策》")) {
                     break;
                  }
                  if (name.equals("《用户协议》"))
                     BiLogManager.getInstance().saveEvent("35-1-6", "click", new HashMap<>());
                  else
                     BiLogManager.getInstance().saveEvent("35-1-5", "click", new HashMap<>());
                  break;
            }
         } catch (JSONException e) {
         }
      });
      umVerifyHelper.getLoginToken(this, 5000);
   }

   private void onLoginError(String code, String msg) {
      // Code 600008 or an empty message shows no toast. LoginActivity opens in every case; for
      // example, onLoginError("-1", null) only opens it.
      if ("600008".equals(code)) {
      } else {
         if (!TextUtils.isEmpty(msg))
            showToast(msg);
      }
      LoginActivity.launchLogin(this);
   }

   private void startLoginActivity(Activity activity) {
      // Logs 35-1-10, then launches the login screen from the given activity (the one-key page)
      // rather than from this one.
      BiLogManager.getInstance().saveEvent("35-1-10", "click", new HashMap<>());
      LoginActivity.launchLoginWithChange(activity);
   }

   private void preloadLoginPage(int timeout) {
      // Does nothing once the helper has been released. The preload results are ignored.
      if (umVerifyHelper != null) {
         umVerifyHelper.accelerateLoginPage(timeout, new UMPreLoginResultListener() {
            @Override
            public void onTokenSuccess(String vendor) {
            }

            @Override
            public void onTokenFailed(String vendor, String json) {
            }
         });
      }
   }

   public void showToast(String msg) {
      ToastHelper.show(this, msg, Toast.LENGTH_SHORT);
   }

   public ProgressDlg progressDlg() {
      return progressDialog;
   }

   protected void showRechargeDialog(final String key, final BuyManager.BuySucceedListener listener) {
      // isRepeatClick(1) and a network check guard the call before ChapterApi opens the recharge
      // dialog with this activity and the caller's key and listener.
      if (ClickThrottle.isRepeatClick(1))
         return;
      if (!NetworkUtils.isConnected()) {
         showToast("网络异常，请检查网络状态！");
         return;
      }
      ChapterApi.instance().startRechargeDialog(this, 1, key, listener);
   }

   public void showCancelWithDrawEvent(String userId) {
      // Does nothing while urLsBean is null. In LoginActivity, a dialog is shown only while
      // running, and raffle dialogs are blocked first. The dialog's listener opens the
      // abandon-cancel page. Other activities open that page directly. For example, userId "42"
      // appends "?abandonUserId=42" to abandonCancelAccountUrl.
      if (EvveZaApplication.getInstance().urLsBean == null) {
         return;
      }
      if (this instanceof LoginActivity) {
         if (!isRunning)
            return;
         CancelWithDrawDialog cancelWithDrawDialog = CancelWithDrawDialog.newInstance();
         cancelWithDrawDialog.setListener(() -> AppHelper.openFullScreenWebView(BaseActivity.this, EvveZaApplication.getInstance().urLsBean.abandonCancelAccountUrl + "?abandonUserId=" + userId, "放弃账号注销", ""));
         RaffleDialogManager.getInstance().setRaffleBlocked(true);
         cancelWithDrawDialog.show(getSupportFragmentManager(), CancelWithDrawDialog.cancelDrawTag);
      } else
         AppHelper.openFullScreenWebView(BaseActivity.this, EvveZaApplication.getInstance().urLsBean.abandonCancelAccountUrl + "?abandonUserId=" + userId, "放弃账号注销", "");
   }
}
