/*
 * Runs the splash-screen startup requests and spreads their results into app-wide state. login,
 * loadAdTabType and getAppInfo each post a form under their own tag. All three ignore transport
 * failures, and only login calls back the view, through authLoginSuccess. loadAdTabType stores ad
 * data in AdHolder, while getAppInfo copies one AppBasicInfo into EvveZaApplication fields,
 * ActionUrl VIP addresses, AppPrefs and several manager singletons. The class imposes no order
 * among the three calls, so anything reading this shared state must cope with it arriving late or
 * not at all.
 */
package com.evveza.adreader.splash;

import android.text.TextUtils;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.app.AppBasicInfo;
import com.evveza.adreader.bean.user.UserSaveInfo;
import com.evveza.adreader.capturelog.CaptureLogManager;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.splash.ad.data.AdData;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.RedPacketManager;
import com.evveza.adreader.util.SignInDialogHelper;
import com.evveza.adreader.util.cache.AdHolder;
import com.evveza.adreader.util.cache.AppInfoHolder;

import java.util.HashMap;
import java.util.List;

public class SplashPresenterImpl implements SplashPresenter{
    SplashView view;
    String authLoginKey = "splash_key_auth_login";
    String appInfoKey = "splash_key_app_info";
    String adTabTypeKey = "splash_key_ad_tab_type";

    public SplashPresenterImpl(SplashView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void login() {
        HashMap<String, String> map = new HashMap<>();
        String url = ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.login, map);

        // The trailing flag is false here but true for the other two requests. Its meaning is
        // defined in ApiEngine.
        ApiEngine.postFormASyncWithTag(authLoginKey, url, map, new ApiListener() {
            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onResponse(ApiResponse response) {
                // Codes 0 and 6 both count as success: user data is stored if present and
                // authLoginSuccess fires. Any other code ends silently, like a transport failure.
                if (response.getCode() == 0 || response.getCode() == 6) {
                    // An empty data string skips saving the user but still reports login success
                    // below.
                    if (!TextUtils.isEmpty(response.getData().toString())) {
                        UserSaveInfo saveInfo = AppHelper.convertObject(response.getData(), UserSaveInfo.class);
                        // A server sex of 0 is replaced by whatever transferSex derives from the
                        // sex_type_name preference, which defaults to null.
                        if (saveInfo != null && saveInfo.sex == 0) {
                            saveInfo.sex = saveInfo.transferSex(AppHelper.getStringPref("sex_type_name", null));
                        }
                        AppInfoHolder.getInstance().setUserInfo(saveInfo);
                    }

                    if (view != null) {
                        view.authLoginSuccess();
                    }

                }
            }
        }, false);
    }
    @Override
    public void loadAdTabType() {
        HashMap<String, String> map = new HashMap<>();
        String url = ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.getAdTabType, map);
        ApiEngine.postFormASyncWithTag(adTabTypeKey, url, map, new ApiListener() {
            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onResponse(ApiResponse response) {
                // Non-zero codes return early and leave any earlier adInfo untouched.
                if (response.getCode() != 0) {
                    return;
                }
                AdData adInfo = AppHelper.convertObject(response.getData(), AdData.class);
                // The conversion result is stored as-is, so a null result clears a previous
                // adInfo.
                AdHolder.getInstance().adInfo = adInfo;
            }
        }, true);
    }
    @Override
    public void getAppInfo() {
        HashMap<String, String> map = new HashMap<>();
        String url = ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.getAppInfo, map);
        ApiEngine.postFormASyncWithTag(appInfoKey, url, map, new ApiListener() {
            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onResponse(ApiResponse response) {

                if (response.getCode() == 0) {
                    AppBasicInfo basicInfo = AppHelper.convertObject(response.getData(), AppBasicInfo.class);
                    // A failed conversion stops here, before any global state is touched.
                    if (basicInfo == null) {
                        return;
                    }

                    // vipUrl and urLsBean are overwritten every time, even with null. The tab
                    // index changes only when a reboot tab config exists.
                    EvveZaApplication.getInstance().vipUrl = basicInfo.getVipUrl();
                    if (basicInfo.getRebootTabCfg() != null) {
                        EvveZaApplication.checkTabIndex = basicInfo.getRebootTabCfg().getPosition();
                    }
                    EvveZaApplication.getInstance().urLsBean = basicInfo.urLs;


                    // VIP URLs are rewritten only when isUseVipNewPage is 1, and otherwise
                    // ActionUrl keeps its current values. A URL without "?" gets "?YYFullScreen=1"
                    // appended, while one that already contains "?" gets "&YYFullScreen=1", so the
                    // query stays well formed.
                    if (basicInfo.isUseVipNewPage == 1) {
                        String vipUrl = basicInfo.getVipUrl();
                        if (!TextUtils.isEmpty(vipUrl) && vipUrl.startsWith("http")) {
                            ActionUrl.URL_AD_VIP_BASE = vipUrl;
                            if (vipUrl.contains("?")) {
                                ActionUrl.URL_AD_VIP = vipUrl + "&YYFullScreen=1";
                                ActionUrl.URL_AD_VIP_WITH_CALLBACK =  vipUrl + "&recharge_and_buy=1&YYFullScreen=1";
                            } else {
                                ActionUrl.URL_AD_VIP = vipUrl + "?YYFullScreen=1";
                                ActionUrl.URL_AD_VIP_WITH_CALLBACK =  vipUrl + "?recharge_and_buy=1&YYFullScreen=1";
                            }
                        } else {
                            // A vipUrl that is empty or does not start with http falls back to
                            // fixed default addresses.
                            ActionUrl.URL_AD_VIP_BASE = "https://h5.reader.example/privilegeVIP";
                            ActionUrl.URL_AD_VIP = "https://h5.reader.example/privilegeVIP?YYFullScreen=1";
                            ActionUrl.URL_AD_VIP_WITH_CALLBACK =  "https://h5.reader.example/privilegeVIP?recharge_and_buy=1&YYFullScreen=1";
                        }
                    }

                    // privacyDotKey keeps its previous value when the server sends none.
                    if (basicInfo.getPrivacyDotKey() != null) {
                        EvveZaApplication.getInstance().privacyDotKey = basicInfo.getPrivacyDotKey();
                    }


                    // An exception while storing the raffle and sign-in settings is printed and
                    // skipped, so the remaining config still applies.
                    try {
                        EvveZaApplication.getInstance().setRaffleCfgBean(basicInfo.getCashRaffleCfg());
                        SignInDialogHelper.cashSignInCfg = basicInfo.cashSignInCfg;
                        SignInDialogHelper.cash7SignInBean = basicInfo.cash7SignIn;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // These values are copied straight from the server with no range or null
                    // checks.
                    BookShelfManager.getInstance().shelfLimit = basicInfo.shelfBkUnReadClearDay;
                    EvveZaApplication.isAdClosed = basicInfo.isIsAdClosed();
                    EvveZaApplication.isOpenReconNet = basicInfo.getIsOpenReconNet();

                    // An empty hyperLinkDot keeps the current personTabDot.
                    if (!TextUtils.isEmpty(basicInfo.getHyperLinkDot())) {
                        EvveZaApplication.personTabDot = basicInfo.getHyperLinkDot();
                    }
                    // Appends privacyDotKey only if it is not already present, so repeated
                    // responses don't duplicate it: "ab" with key "c" becomes "abc", and a second
                    // pass leaves "abc". String.contains throws NullPointerException on a null
                    // argument, so this relies on privacyDotKey being set.
                    if (!EvveZaApplication.personTabDot.contains(EvveZaApplication.getInstance().privacyDotKey)) {
                        EvveZaApplication.personTabDot = EvveZaApplication.personTabDot + EvveZaApplication.getInstance().privacyDotKey;
                    }

                    // Diagnostics and benefit settings change only when their config objects are
                    // present.
                    if (basicInfo.getDiagnosesCfg() != null) {
                        CaptureLogManager.getInstance().setConfig(basicInfo.getDiagnosesCfg().isIsEnabe(), basicInfo.getDiagnosesCfg().getIgnoredBizCodes());
                    }

                    AppPrefs.saveAppOldUserComeBookStore(basicInfo.isIsOlder2Store());
                    // 热启动 时间
                    AppPrefs.saveHotStartSplashTime(basicInfo.getHotStartSplashTime());

                    if (basicInfo.getBenefitCfg() != null) {
                        EvveZaApplication.welfareStateText = basicInfo.getBenefitCfg().getDescription();
                        EvveZaApplication.welfareState = basicInfo.getBenefitCfg().getCycle();
                    }

                    AppInfoHolder.getInstance().setAppBasicInfo(basicInfo);
                    // A stored shelf mode of 0 is treated as unset. It becomes 1 if a built-in
                    // book was obtained and the server's shelfStyle otherwise. A stored non-zero
                    // mode is never overridden.
                    if (AppPrefs.getBookShelfShowMode() == 0){
                        if (AppPrefs.isBuiltinBookObtained()) {
                            AppPrefs.saveBookShelfShowMode(1);
                        } else {
                            AppPrefs.saveBookShelfShowMode(basicInfo.getShelfStyle());
                        }
                    }
                    // 缓存 显示样式
                    if (AppPrefs.getBookShelfShowMode() == 0) {
                        // If shelfStyle was also 0, the mode falls back to 1, so it doesn't stay
                        // 0.
                        AppPrefs.saveBookShelfShowMode(1);
                    }

                    EvveZaApplication.getInstance().showGameState = basicInfo.getIsShowGame();
                    EvveZaApplication.getInstance().showAdDownloadDlgState = basicInfo.getIsShowDLPopup();
                    EvveZaApplication.getInstance().showTTAdDlgState = basicInfo.getTouTiaoShowDlPopup();
                    EvveZaApplication.getInstance().chestTaskBean = basicInfo.chestTask;
                    RedPacketManager.getInstance().setRedPacketInfo(basicInfo.bookRedPacket);

                    // Both tab configs are cleared before the scan, so a tab missing from the new
                    // list is dropped rather than kept from an earlier response.
                    EvveZaApplication.getInstance().welfareTabConfig = null;
                    EvveZaApplication.getInstance().bookSelectedTabConfig = null;
                    List<AppBasicInfo.TabConfListBean> tabConfListBeans = basicInfo.tabConfList;
                    if (tabConfListBeans != null) {
                        // Type 3 fills bookSelectedTabConfig and type 4 fills welfareTabConfig.
                        // Other types are ignored, and if a type appears twice the last entry in
                        // the list wins.
                        for (AppBasicInfo.TabConfListBean tabConfListBean : tabConfListBeans) {
                            if (tabConfListBean.type == 3) {
                                EvveZaApplication.getInstance().bookSelectedTabConfig = tabConfListBean;
                            } else if (tabConfListBean.type == 4) {
                                EvveZaApplication.getInstance().welfareTabConfig = tabConfListBean;
                            }
                        }
                    }

                }

            }
        }, true);
    }

}
